/*
 * Runs reward-point redemption journeys: browsing a category, choosing a quantity, filling the
 * shipping form, confirming, and then checking the remaining points and the member's redeemed
 * rewards. chooseReward logs in itself and stops on the shipping form. fillShipping fills every
 * field but the state, which each test then picks from the state list before going on.
 */
package my.aj.mykaddiscover.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J7: browsing the rewards, redeeming one with reward points, and the member's redeemed rewards. */
public class RewardsJobTest extends JobTest {

	/** Opens the rewards tab, picks the row of the chosen category and takes it to the shipping form with the quantity. */
	private void chooseReward(int category, int row, int quantity) throws Exception {
		login("aisyah@example.com", "Aisyah123");
		phone.act("tap tabRewards");
		phone.act("item productCategoryLayout " + category);
		phone.act("item productListView " + row);
		// Quantity starts at one, so a quantity of 2 takes one plus tap and 1 takes none.
		for (int i = 1; i < quantity; i++) {
			phone.act("tap btnPlusQuantity");
		}
		phone.act("tap btnRedeemProduct");
	}

	/**
	 * The city is a parameter so a test can leave it empty and check that the form holds back the
	 * next button.
	 */
	private void fillShipping(String city) throws Exception {
		phone.act("type txtUserName Aisyah Rahman");
		phone.act("type txtContactNumber 0123456789");
		phone.act("type txtAddress1 12 Jalan Ampang");
		phone.act("type txtPostcode 50450");
		phone.act("type txtCity " + city);
	}

	@Test
	public void memberRedeemsAVoucherAndHerRewardPointsGoDown() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		phone.act("tap tabRewards");
		// her payments at outlets are no redeemed rewards
		phone.act("tap btnMyRewards");
		assertTrue(phone.screen(), phone.screen().contains("You have not redeemed any rewards yet"));
		phone.act("tap btnBrowseRewards");
		phone.act("item productCategoryLayout 1");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("[lblAvailableRewardPoints] 5,000"));
		assertTrue(screen, screen.contains("[lblRewardItemName] RM10 Dining Voucher"));
		assertFalse(screen, screen.contains("Wireless Earbuds"));

		phone.act("item productListView 0");
		phone.act("tap btnPlusQuantity");
		// One plus tap makes the quantity two, and the summary then totals 500 reward points.
		phone.act("tap btnRedeemProduct");
		fillShipping("Kuala Lumpur");
		phone.act("tap shippingState");
		phone.act("item stateListView 2");
		phone.act("tap btnNextProductShippingInfo");
		screen = phone.screen();
		// The address is joined with commas in the order line, postcode, city, the state picked at
		// row 2, and the country.
		assertTrue(screen, screen.contains("[lblShippingAddress] 12 Jalan Ampang, 50450, Kuala Lumpur, Kelantan, Malaysia"));
		assertTrue(screen, screen.contains("[lblTotalRewardPointValue] 500"));

		phone.act("tap btnConfirmRedeemProduct");
		// 5,000 available less the 500 total leaves 4,500, shown before the redemption is
		// confirmed.
		assertTrue(phone.screen(), phone.screen().contains("Balance after redemption: 4,500 RP"));
		phone.act("dialog positive");
		assertEquals("RedemptionSuccessActivity", phone.top().getClass().getSimpleName());
		screen = phone.screen();
		assertTrue(screen, screen.contains("[lblProductName] RM10 Dining Voucher"));
		assertTrue(screen, screen.contains("[lblTotalRewardPointValue] 500"));

		phone.act("tap btnRedemptionDone");
		assertTrue(phone.screen(), phone.screen().contains("[lblAvailableRewardPoints] 4,500"));
		phone.act("tap btnMyRewards");
		assertTrue(phone.screen(), phone.screen().contains("[lblProductName] RM10 Dining Voucher"));
	}

	@Test
	public void redemptionBeyondTheRewardPointsIsRefused() throws Exception {
		// two pairs of earbuds: 8,000 RP against 5,000
		chooseReward(0, 1, 2);
		fillShipping("Kuala Lumpur");
		phone.act("tap shippingState");
		phone.act("item stateListView 0");
		phone.act("tap btnNextProductShippingInfo");
		phone.act("tap btnConfirmRedeemProduct");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("8,000"));
		// The dialog offers no Proceed button when the total is above the points, so the only way
		// on is to dismiss it.
		assertFalse(screen, screen.contains("Proceed"));
		phone.act("dialog positive");
		phone.act("back");
		phone.act("back");
		// Three steps back lead to the screen with the My Rewards button, where the refused
		// redemption must not appear.
		phone.act("back");
		phone.act("tap btnMyRewards");
		screen = phone.screen();
		assertFalse(screen, screen.contains("Wireless Earbuds"));
	}

	@Test
	public void shippingNeedsEveryFieldButTheSecondAddressLine() throws Exception {
		chooseReward(0, 0, 1);
		fillShipping("");
		phone.act("tap shippingState");
		phone.act("item stateListView 0");
		// With the city empty the next button stays disabled; typing one enables it, while the
		// second address line is never filled.
		assertFalse(phone.view("btnNextProductShippingInfo").isEnabled());
		phone.act("type txtCity Johor Bahru");
		assertTrue(phone.view("btnNextProductShippingInfo").isEnabled());
	}
}
