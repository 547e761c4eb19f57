/*
 * Drives the purchase of mobile prepaid products paid with cash points. It covers choosing a
 * product through the shared chooseReload steps, the success screen with its voucher PIN, the
 * deduction from the home balance, the receipt in the transaction history, and a refusal once the
 * balance is too low. chooseReload must start on the home screen and leaves the app on the payment
 * method sheet, where each test taps the cash point option.
 */
package my.aj.mykaddiscover.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J9: buying a prepaid reload PIN or a direct reload with cash points, and the voucher in the transaction history. */
public class ReloadJobTest extends JobTest {

	/** From the Reload tile to the payment method sheet of a mobile prepaid product (0: the CellCo RM10 PIN, 1: the direct reload) for that number. */
	private void chooseReload(int product, String number) throws Exception {
		phone.act("tap layoutCategoryReload");
		phone.act("row reloadTypeListView 0");
		phone.act("item shopOneTimeCategoryGridView 0");
		phone.act("item shopOneTimeProductAmountGridView " + product);
		// Only the direct reload asks for a number; passing null skips the field for a PIN
		// product.
		if (number != null) {
			phone.act("type txtPhoneNumberReloadType " + number);
		}
		phone.act("tap btnNextShopOneTimeReload");
	}

	@Test
	public void reloadPinBoughtWithCashPointsIsShownAndKeptInTheHistory() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		phone.act("tap layoutCategoryReload");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("[lblTopUpTypeValue] Prepaid Reload"));
		assertFalse(screen, screen.contains("Bill Payment"));
		// Back returns to the home screen, which chooseReload needs as its starting point.
		phone.act("back");

		chooseReload(0, null);
		phone.act("tap layoutCashPointContainer");
		assertEquals("ShopOneTimePurchaseSuccessActivity", phone.top().getClass().getSimpleName());
		// The PIN is read straight from the view so the same value can be matched later on the
		// receipt.
		String pin = ((android.widget.TextView) phone.view("lblVoucherPinValue")).getText().toString();
		assertTrue(pin, pin.matches("\\d{16}"));
		assertTrue(phone.screen(), phone.screen().contains("[lblTnCValueVoucherDetail] PIN valid for 1 year."));

		phone.act("tap btnHomeReloadSuccess");
		// 120.00 before, less the RM10 PIN, gives 110.00.
		assertTrue(phone.screen(), phone.screen().contains("[lblCashPointAmount] 110.00"));
		phone.act("tap tabProfile");
		phone.act("tap layoutTrxHistoryUserProfile");
		phone.act("tap btnViewReceipt");
		assertEquals("ReloadVoucherHistoryDetailActivity", phone.top().getClass().getSimpleName());
		screen = phone.screen();
		assertTrue(screen, screen.contains("[lblPurchaseProductNameTitle] CellCo RM10 PIN"));
		assertTrue(screen, screen.contains("[lblVoucherPinValue] " + pin));
	}

	@Test
	public void directReloadGoesToTheTypedNumber() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		chooseReload(1, "0129876543");
		phone.act("tap layoutCashPointContainer");
		String screen = phone.screen();
		// The typed local number 0129876543 shows with the 60 country code in front, as
		// 60129876543.
		assertTrue(screen, screen.contains("== WisepayPurchaseProductSuccessActivity ==") && screen.contains("[lblMobileNoValue] 60129876543")
				&& screen.contains("[lblPurchasedAmountValue] RM 10.00") && screen.contains("[lblPaymentMethodValue] Cash Point"));
		// its details from the transaction history
		phone.act("tap btnHomeWisePayPurchaseSuccess");
		phone.act("tap tabProfile");
		phone.act("tap layoutTrxHistoryUserProfile");
		phone.act("tap cardViewTransactionHistoryListItem");
		assertShows("== WisepayHistoryDetailActivity ==");
	}

	@Test
	public void reloadBeyondTheCashPointsIsRefused() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		// a bill leaves 5.00 of the 120.00 cash points
		phone.act("tap layoutCategoryBills");
		phone.act("tap cardViewAddNewBillPaymentLayout");
		phone.act("item billPaymentProductListView 1");
		phone.act("item billPaymentProductListView 2");
		phone.act("type txtAccountNo 0123456789");
		// The amount is typed without a decimal point: 11500 becomes 115.00, leaving 5.00, less
		// than the RM10 PIN.
		phone.act("type txtTotalAmount 11500");
		phone.act("tap btnEnterBillingDetail");
		phone.act("tap btnPayBillPayment");
		phone.act("tap btnHomeBillPaymentPurchaseSuccess");

		chooseReload(0, null);
		phone.act("tap layoutCashPointContainer");
		// The refusal keeps the app on the product screen rather than opening a success screen.
		assertEquals("ShopOneTimeActivity", phone.top().getClass().getSimpleName());
		assertTrue(phone.screen(), phone.screen().contains("Insufficient cash points."));
	}
}
