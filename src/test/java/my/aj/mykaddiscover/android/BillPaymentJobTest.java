/*
 * Drives the bill payment screens the way a member would. newPostpaidBill walks from the home
 * Bills tile to the summary of a new postpaid bill, and each test then pays, saves or removes
 * favourites and checks the screens and the cash point balance left. The base class resets the
 * backend before every test, so each test starts from the seeded 120.00 cash points and the one
 * seeded favourite. Amounts are typed in sen, so "5000" shows as RM 50.00.
 */
package my.aj.mykaddiscover.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J8: paying a bill with cash points, saving it as a favourite, paying the favourite, removing a favourite. */
public class BillPaymentJobTest extends JobTest {

	/** From the home screen's Bills tile through the biller list to the summary of a CellCo Postpaid bill. */
	private void newPostpaidBill(String cents, boolean saveFavourite) throws Exception {
		// While a favourite exists, the Bills tile opens the favourites screen, so the add-new
		// card is needed to reach the biller list; with no favourite the tile opens the biller
		// list directly, and this helper would fail.
		phone.act("tap layoutCategoryBills");
		phone.act("tap cardViewAddNewBillPaymentLayout");
		// Rows are picked by zero-based index on the same list view, first row 1 and then row 2,
		// to reach the postpaid biller the summary checks name; a change in the seeded biller
		// order changes what these picks open.
		phone.act("item billPaymentProductListView 1");
		phone.act("item billPaymentProductListView 2");
		phone.act("type txtAccountNo 0123456789");
		// The amount field takes sen: "5000" becomes RM 50.00 and "500" becomes RM 5.00.
		phone.act("type txtTotalAmount " + cents);
		// The box is ticked only on request; the first test needs it to find the new bill among
		// the favourites afterwards.
		if (saveFavourite) {
			phone.act("tap checkBoxSaveFavourite");
		}
		// This reaches the summary, or stays on the detail screen with a dialog when the amount is
		// outside the biller's limits.
		phone.act("tap btnEnterBillingDetail");
	}

	@Test
	public void billPaidWithCashPointsIsSavedAndPaidAgainAsFavourite() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		newPostpaidBill("5000", true);
		String screen = phone.screen();
		assertTrue(screen, screen.contains("[lblBillerValue] CellCo Postpaid"));
		assertTrue(screen, screen.contains("[lblTotalBilledAmountValue] RM 50.00"));
		assertTrue(screen, screen.contains("[lblPaymentMethodValue] Cash Point"));
		phone.act("tap btnPayBillPayment");
		assertEquals("MakeBillPaymentSuccessActivity", phone.top().getClass().getSimpleName());
		screen = phone.screen();
		assertTrue(screen, screen.contains("[lblMobileNoValue] 0123456789"));
		assertTrue(screen, screen.contains("[lblTotalBilledAmountValue] RM 50.00"));
		phone.act("tap btnHomeBillPaymentPurchaseSuccess");
		// 120.00 seeded minus the RM 50.00 bill leaves 70.00.
		assertTrue(phone.screen(), phone.screen().contains("[lblCashPointAmount] 70.00"));

		// the saved favourite comes after the seeded one
		phone.act("tap layoutCategoryBills");
		// Zero-based index 1 is the second favourite, the one just saved, after the seeded
		// favourite at index 0.
		phone.act("item favouriteBillPaymentLayout 1");
		screen = phone.screen();
		assertTrue(screen, screen.contains("[lblPayToValue] CellCo Postpaid"));
		assertTrue(screen, screen.contains("[lblAccountNumberValue] 0123456789"));
		// 2000 sen is RM 20.00, so paying it by cash points takes the balance from 70.00 to 50.00.
		phone.act("type txtBillPaymentAmount 2000");
		phone.act("tap btnCashPoint");
		phone.act("tap btnNextBillPayment");
		phone.act("tap btnPayBillPayment");
		assertTrue(phone.screen(), phone.screen().contains("[lblTotalBilledAmountValue] RM 20.00"));
		phone.act("tap btnHomeBillPaymentPurchaseSuccess");
		assertTrue(phone.screen(), phone.screen().contains("[lblCashPointAmount] 50.00"));
	}

	@Test
	public void accountSavedTwiceIsPaidButKeptOnce() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		newPostpaidBill("1000", true);
		phone.act("tap btnPayBillPayment");
		phone.act("tap btnHomeBillPaymentPurchaseSuccess");
		// The same account and amount are saved a second time, which the summary cannot store as a
		// new favourite.
		newPostpaidBill("1000", true);
		phone.act("tap btnPayBillPayment");
		// the summary's dialog that the bill could not be saved is covered by the success screen
		assertTrue(phone.screen(), phone.screen().startsWith("== MakeBillPaymentSuccessActivity ==") && !phone.screen().contains("-- dialog --"));
		phone.act("tap btnHomeBillPaymentPurchaseSuccess");
		// Both RM 10.00 bills were charged: 120.00 minus 20.00 is 100.00.
		assertTrue(phone.screen(), phone.screen().contains("[lblCashPointAmount] 100.00"));
		phone.act("tap layoutCategoryBills");
		String screen = phone.screen();
		// A limit of -1 keeps trailing empty pieces, so the piece count minus one is how often the
		// account number appears; exactly one means the second save added no duplicate row.
		assertEquals(screen, 1, screen.split("0123456789", -1).length - 1);
	}

	@Test
	public void removedFavouriteIsGoneAndBillsOpensTheBillerList() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		phone.act("tap layoutCategoryBills");
		assertTrue(phone.screen(), phone.screen().contains("[billPaymentAccNo] 220001234567"));
		phone.act("tap trashIcon");
		// Confirms the delete dialog that the trash icon opens.
		phone.act("dialog positive");
		assertFalse(phone.screen(), phone.screen().contains("220001234567"));
		phone.act("back");
		phone.act("tap layoutCategoryBills");
		// With the only favourite gone, the Bills tile skips the favourites screen.
		assertEquals("BillPaymentListActivity", phone.top().getClass().getSimpleName());
	}

	@Test
	public void amountsOutsideTheBillersLimitsAreRefused() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		// a new bill under the biller's minimum
		newPostpaidBill("500", false);
		// A refused amount keeps the member on the detail screen.
		assertEquals("BillPaymentDetailActivity", phone.top().getClass().getSimpleName());
		assertTrue(phone.screen(), phone.screen().contains("The amount must be at least RM10."));
		phone.act("dialog positive");
		// over the maximum by its sen
		phone.act("type txtTotalAmount 50050");
		phone.act("tap btnEnterBillingDetail");
		assertEquals("BillPaymentDetailActivity", phone.top().getClass().getSimpleName());
		assertTrue(phone.screen(), phone.screen().contains("The amount must not be more than RM500.00."));
		phone.act("dialog positive");
		// Two backs leave the detail screen and the biller list, returning to the favourites
		// screen.
		phone.act("back");
		phone.act("back");

		// a favourite over its biller's maximum
		phone.act("item favouriteBillPaymentLayout 0");
		// 60000 sen is RM 600.00, over the RM 500.00 limit that the refusal names.
		phone.act("type txtBillPaymentAmount 60000");
		phone.act("tap btnCashPoint");
		phone.act("tap btnNextBillPayment");
		assertEquals("MakeBillPaymentActivity", phone.top().getClass().getSimpleName());
		assertTrue(phone.screen(), phone.screen().contains("RM500.00"));
		// within its limits the seeded favourite is paid
		phone.act("dialog positive");
		// 4500 sen is RM 45.00; the retry taps only Next, without choosing the payment method
		// again.
		phone.act("type txtBillPaymentAmount 4500");
		phone.act("tap btnNextBillPayment");
		phone.act("tap btnPayBillPayment");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("[lblBillerValue] Power Co. Electricity") && screen.contains("[lblTotalBilledAmountValue] RM 45.00"));
	}

	@Test
	public void billTappedOfflineIsPaidOnceOnlineAgain() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		newPostpaidBill("5000", false);
		// The network is removed through Robolectric's shadow of ConnectivityManager, and the
		// previous NetworkInfo is kept so it can be put back.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		phone.act("tap btnPayBillPayment");
		// The refusal comes from the app before any request, so the summary stays open.
		assertTrue(phone.screen(), phone.screen().contains("No internet connection."));
		phone.act("dialog positive");
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// With the network restored, the same summary pays on the next tap.
		phone.act("tap btnPayBillPayment");
		assertEquals("MakeBillPaymentSuccessActivity", phone.top().getClass().getSimpleName());
	}

	@Test
	public void billBeyondTheCashPointsIsRefused() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		// 20000 sen is RM 200.00, more than the 120.00 cash points.
		newPostpaidBill("20000", false);
		phone.act("tap btnPayBillPayment");
		assertEquals("BillPaymentSummaryActivity", phone.top().getClass().getSimpleName());
		assertTrue(phone.screen(), phone.screen().contains("Insufficient cash points."));
		phone.act("tap okButton");
		// Four backs unwind summary, detail, biller list and favourites to the home screen, where
		// the unchanged 120.00 shows that nothing was charged.
		phone.act("back");
		phone.act("back");
		phone.act("back");
		phone.act("back");
		assertTrue(phone.screen(), phone.screen().contains("[lblCashPointAmount] 120.00"));
	}
}
