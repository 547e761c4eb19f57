package my.aj.mykaddiscover.android;

import static org.junit.Assert.assertTrue;

import my.aj.mykaddiscover.backend.BackendWallet;
import my.com.elnefen.SSMobileWalletSDK.WalletSdkTest;

import org.junit.Test;

public class WalletJobTest extends JobTest {

	/** From the home screen's MSS Pay card: the phone number, its SMS code, the profile, the PIN twice. */
	private void registerWallet() throws Exception {
		phone.act("tap mssPayBalanceCardView");
		phone.act("type walletPhoneNumberRegister 123456789");
		phone.act("tap nextButton");
		phone.act("type otpVerification " + BackendWallet.lastCode("60123456789"));
		phone.act("tap nextButton");
		phone.act("type walletRegFullname Aisyah Rahman");
		phone.act("type walletRegNickname Aisyah");
		phone.act("type walletRegNric 900101145678");
		phone.act("type walletRegEmail aisyah@example.com");
		phone.act("tap walletRegButton");
		phone.act("type cdcvm_pin_entry 135790");
		phone.act("type cdcvm_pin_entry 135790");
		// the app offers the phone's fingerprint sensor; this wallet keeps to its PIN
		phone.act("dialog negative");
	}

	/** RM 50 from the sheet of the home screen's card; the gateway's page in the SDK's web view is approved by sending its form (Robolectric's WebView loads no page itself). */
	private void topUp() throws Exception {
		phone.act("tap mssPayBalanceCardView");
		assertShows("[lblMssPayBalanceBottomSheet] Balance: 0.00");
		phone.act("tap btnMssPayTopUp");
		phone.act("type walletTopUpAmount 5000");
		phone.act("item walletTopUpPaymentTypeGridView 0");
		phone.act("tap btnNextWalletTopUp");
		phone.act("web submit=Pay");
		assertShows("== WalletTopUpSuccessActivity ==", "[lblTopUpAmountValue] RM 50.00", "[lblMssPayBalanceValue] RM 50.00");
		phone.act("tap btnHomeWalletTopUp");
	}

	/** From the home screen: Reload, the first reload type's first product, paid with MSS Pay and its PIN. */
	private void buyReloadPinWithMssPay() throws Exception {
		phone.act("tap layoutCategoryReload");
		phone.act("row reloadTypeListView 0");
		phone.act("item shopOneTimeCategoryGridView 0");
		phone.act("item shopOneTimeProductAmountGridView 0");
		phone.act("tap btnNextShopOneTimeReload");
		phone.act("tap layoutMssPayContainer");
		phone.act("type cdcvm_pin_entry 135790");
	}

	@Test
	public void memberRegistersMssPayTopsItUpPaysAMerchantByQrAndWithdraws() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		registerWallet();
		topUp();

		phone.act("tap mssPayBalanceCardView");
		phone.act("tap btnPayWithMssPay");
		phone.act("type cdcvm_pin_entry 135790");
		phone.act("scan " + WalletSdkTest.merchantQr("MID0111", "Kopi Corner"));
		for (String key : new String[]{"1", "2", "5", "0", "Ok"}) {
			phone.act("tap btnKeyPad" + key);
		}
		phone.act("tap btnSkipReceiptNo");
		assertShows("== WalletSpendingSuccessActivity ==", "[lblPaidAmountValue] RM 12.50", "[lblMssPayBalanceValue] RM 37.50",
				"[lblTrxDetailsPaidToValue] Kopi Corner Bukit Bintang");
		phone.act("tap btnHomeMssPaySuccess");

		phone.act("tap tabProfile");
		phone.act("tap layoutMSSPayUserProfile");
		assertShows("[lblActiveTotalBalanceValue] RM 37.50");
		String screen = phone.screen();
		assertTrue(screen, screen.matches("(?s).*\\[lblSpendingValue\\] RM 12\\.50.*\\[lblSpendingValue\\] RM 50\\.00.*"));

		// a withdrawal to the first bank, with a camera photo of the identity card
		phone.act("tap layoutWithdrawMssPayWalletInfo");
		phone.act("type cdcvm_pin_entry 135790");
		phone.act("type txtWalletWithdrawAmount 20");
		phone.act("tap btnNextWalletWithdraw");
		phone.act("type txtAccountNumberBankDetail 1234567890");
		phone.act("type txtHolderNameBankDetail Aisyah Rahman");
		phone.act("tap btnNextWithdrawBankDetail");
		phone.act("tap cardViewWalletSnapshotFront");
		phone.act("photo");
		phone.act("tap btnNextWithdrawSnapshotIc");
		phone.act("tap btnNextWithdrawSummary");
		phone.act("dialog positive");
		assertShows("== WalletWithdrawSuccessActivity ==", "[lblTotalAmountValueSuccess] RM 21.00", "[lblBankNameValueSuccess] Maybank");
		phone.act("tap btnNextWithdrawSuccess");
		phone.act("tap tabProfile");
		phone.act("tap layoutMSSPayUserProfile");
		assertShows("[lblActiveTotalBalanceValue] RM 16.50");
	}

	/** The SDK knows a phone by the id it stores: the wallet's server doesn't know a new phone, so it asks for the SMS code. */
	@Test
	public void walletOnANewPhoneLogsInWithTheSmsCode() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		registerWallet();
		phone.act("newphone");
		phone.act("allow");
		phone.act("wait 2500");
		phone.act("type txtLoginUsername aisyah@example.com");
		phone.act("type txtLoginPassword Aisyah123");
		phone.act("tap btnLogin");
		phone.act("tap mssPayBalanceCardView");
		assertShows("== WalletOtpValidateActivity ==");
		phone.act("type otpVerification " + BackendWallet.lastCode("60123456789"));
		phone.act("tap nextButton");
		assertShows("== TabHostActivity ==", "[lblMssPayBalanceBottomSheet] Balance: 0.00");
	}

	/** A reload PIN bought with MSS Pay is paid by the wallet alone and kept with its PIN in the history. */
	@Test
	public void reloadPinBoughtWithMssPayIsKeptWithItsPin() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		registerWallet();
		topUp();
		buyReloadPinWithMssPay();
		assertShows("== ShopWithMsspaySummaryActivity ==", "[lblPurchasedAmountValue] RM 10.00", "[lblPaymentMethodValue] MSS Pay");
		phone.act("tap btnHomeMssPayPurchaseSuccess");
		phone.act("tap tabProfile");
		assertShows("[lblCashPointValueUserProfile] 120.00");
		phone.act("tap layoutTrxHistoryUserProfile");
		assertShows("[lblOutletNameValue] CellCo RM10 PIN", "[lblPaymentMethodValue] MSS Pay");
		phone.act("tap btnViewReceipt");
		assertShows("== ReloadVoucherHistoryDetailActivity ==", "[lblPurchaseProductNameTitle] CellCo RM10 PIN");
		assertTrue(phone.screen(), phone.screen().matches("(?s).*\\[lblVoucherPinValue\\] \\d{16}\n.*"));
		phone.act("back");
		phone.act("back");
		phone.act("tap layoutMSSPayUserProfile");
		assertShows("[lblActiveTotalBalanceValue] RM 40.00");
	}

	/** A game voucher bought with MSS Pay: the app sends no player ID with it, it keeps the typed one for the summary. */
	@Test
	public void voucherBoughtWithMssPayShowsItsSummary() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		registerWallet();
		topUp();
		phone.act("tap layoutCategoryVoucher");
		phone.act("row reloadTypeListView 1");
		phone.act("item shopOneTimeCategoryGridView 0");
		phone.act("item shopOneTimeProductAmountGridView 0");
		phone.act("type txtPhoneNumberReloadType 0145556666");
		phone.act("tap btnNextShopOneTimeReload");
		phone.act("tap layoutMssPayContainer");
		phone.act("type cdcvm_pin_entry 135790");
		assertShows("== ShopWithMsspaySummaryActivity ==", "[lblBillerValue] Game Credits", "[lblMobileNoValue] +60 0145556666",
				"[lblPurchasedAmountValue] RM 10.00");
		phone.act("tap btnHomeMssPayPurchaseSuccess");
		phone.act("tap tabProfile");
		phone.act("tap layoutMSSPayUserProfile");
		assertShows("[lblActiveTotalBalanceValue] RM 40.00");
	}

	/** The app's wallet doesn't require the location: with it refused, the SDK reminds of it once, then the purchase goes on. */
	@Test
	public void purchaseWithoutTheLocationGoesOnAfterOneReminder() throws Exception {
		phone.launch((String) null);
		phone.act("deny");
		phone.act("wait 2500");
		phone.act("type txtLoginUsername aisyah@example.com");
		phone.act("type txtLoginPassword Aisyah123");
		phone.act("tap btnLogin");
		registerWallet();
		topUp();
		buyReloadPinWithMssPay();
		assertShows("Location permission is required to continue.[9950]");
		phone.act("dialog positive");
		phone.act("tap btnNextShopOneTimeReload");
		phone.act("tap layoutMssPayContainer");
		phone.act("type cdcvm_pin_entry 135790");
		assertShows("== ShopWithMsspaySummaryActivity ==", "[lblPurchasedAmountValue] RM 10.00");
	}
}
