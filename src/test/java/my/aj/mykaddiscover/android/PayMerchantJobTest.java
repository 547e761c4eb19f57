/*
 * Pays outlets by scanning their QR code and keying the amount on the app's keypad.
 * scanAndKeyAmount does the shared steps, and each test then checks the result screen or the
 * refusal and the balance left.
 */
package my.aj.mykaddiscover.android;

import org.junit.Test;

public class PayMerchantJobTest extends JobTest {

	/** On the home screen: taps the cash point card, the camera sees the QR, then the amount is keyed in. */
	private void scanAndKeyAmount(String card, String qr, String digits) throws Exception {
		phone.act("tap " + card);
		phone.act("scan " + qr);
		// One keypad button per character, so the digits must be 0 to 9.
		for (char c : digits.toCharArray()) {
			phone.act("tap btnKeyPad" + c);
		}
		phone.act("tap btnKeyPadOk");
	}

	@Test
	public void memberPaysAnOutletWithCashPointsByScanningItsQr() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		// The keyed 1500 is RM 15.00.
		scanAndKeyAmount("availablePointsCardView", "OUTLET-111", "1500");
		// Keys the receipt number 7 before confirming it.
		phone.act("tap btnKeyPad7");
		phone.act("tap btnOkReceiptNumber");
		assertShows("== WalletSpendingSuccessActivity ==", "[lblPaidAmountValue] RM 15.00", "[lblTrxDetailsPaidToValue] Kopi Corner Bukit Bintang",
				"[lblTrxDetailsPaymentMethodValue] Cash Point", "[lblTrxDetailsStatusValue] Successful", "[lblTrxDetailsRPEarnedValue] 15");
		phone.act("back");
		// 120.00 minus 15.00 is 105.00, and 5,000 plus the 15 earned is 5,015.
		assertShows("== TabHostActivity ==", "[lblCashPointAmount] 105.00", "[lblRewardPointAmount] 5,015");
	}

	@Test
	public void paymentAboveTheBalanceIsRefusedWithTheServersReason() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		// the MSS form of an outlet QR: "MSS,<outlet code>"
		scanAndKeyAmount("availablePointsCardView", "MSS,OUTLET-121", "20000");
		assertShows("[paymentMerchantName] Bookworm SS2");
		phone.act("tap btnSkipReceiptNo");
		assertShows("[alertTitle] Payment Failed", "[message] Insufficient cash points.");
		phone.act("dialog positive");
		phone.act("back");
		phone.act("back");
		// The refused payment leaves the balance as seeded.
		assertShows("[lblCashPointAmount] 120.00");
	}

	@Test
	public void unknownQrShowsTheServersAnswer() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		phone.act("tap availablePointsCardView");
		phone.act("scan NOT-AN-OUTLET");
		// An unknown code opens no payment screen; the server's answer is shown over home.
		assertShows("== TabHostActivity ==", "[message] Not found.");
	}

	@Test
	public void indonesianAmountsAreWholeRupiahFromOneThousand() throws Exception {
		loginIndonesia();
		// Indonesian digits are whole rupiah, so 500 is Rp 500, under the minimum.
		scanAndKeyAmount("availablePointsCardViewIndo", "OUTLET-211", "500");
		assertShows("[message] The minimum payment amount is Rp 1,000.");
		phone.act("dialog positive");
		// The keyed 500 remains after the dialog, so one more 0 makes 5000, shown as 5.000.
		phone.act("tap btnKeyPad0");
		phone.act("tap btnKeyPadOk");
		phone.act("tap btnSkipReceiptNo");
		assertShows("[lblPaidAmountValue] 5.000", "[lblTrxDetailsPaidToValue] Warung Sate Menteng");
		phone.act("back");
		// 75.000 minus 5.000 leaves 70.000.
		assertShows("[lblCashPointAmountIndo] 70.000");
	}
}
