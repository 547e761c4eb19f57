/*
 * Follows the member's side of merchant transactions. A pending payment is confirmed from the
 * transaction history, which leads to the giveaway game, and a merchant's void is accepted from a
 * pushed notification. Each flow is checked by the statuses and balances it leaves.
 */
package my.aj.mykaddiscover.android;

import org.junit.Test;

public class MerchantTransactionJobTest extends JobTest {

	@Test
	public void memberConfirmsAMerchantsPaymentFromTheTransactionHistory() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		phone.act("tap tabProfile");
		phone.act("tap layoutTrxHistoryUserProfile");
		// The history lists the seeded payment as waiting for the member.
		assertShows("== TransactionHistoryActivity ==", "[lblTransactionIdValue] #TX000002", "[lblTransactionStatusValue] Pending Member Confirmation",
				"[lblPaymentMethodValue] Cash Card");
		phone.act("tap cardViewTransactionHistoryListItem");
		assertShows("== PaymentTransactionConfirmationActivity ==", "[transConfirmationMerchantName] Kopi Corner Bukit Bintang", "[transConfirmationAmount] RM 45.00");
		// Accepting sends the confirmation and answers with a message dialog.
		phone.act("tap acceptButton");
		assertShows("[message] The payment has been accepted.");
		phone.act("dialog positive");
		// a confirmed payment may give a go at the giveaway game: the treasure holds the prize
		assertShows("== GameRevampActivity ==");
		// Tapping the treasure reveals the prize.
		phone.act("tap imgGameTreasure");
		assertShows("== GameResultRevampActivity ==", "[message] You have won 50 Reward Points!");
		phone.act("dialog positive");
		assertShows("== TransactionHistoryActivity ==", "[lblTransactionStatusValue] Successful");
		// only transactions waiting for the member open a screen
		phone.act("tap cardViewTransactionHistoryListItem");
		// A transaction no longer waiting for the member opens nothing, so the history stays on
		// top.
		assertShows("== TransactionHistoryActivity ==");
		phone.act("back");
		// From the seeded 120.00 and 5,000, cash points rise by 2.25 and reward points by 95,
		// which includes the game's 50.
		assertShows("[lblCashPointValueUserProfile] 122.25", "[lblRewardPointValueUserProfile] 5,095");
	}

	@Test
	public void memberAcceptsTheMerchantsVoidOpenedFromItsNotification() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		// Delivers a pending_void notification for a transaction; "notification 0" then opens the
		// first notification shown.
		phone.act("push pending_void TX000003 Void requested|Bookworm SS2 asks you to accept the void of RM 30.00.");
		phone.act("notification 0");
		assertShows("== PaymentTransactionVoidConfirmationActivity ==", "[transVoidConfirmationAmount] RM 30.00",
				"[transVoidConfirmationMerchantName] Bookworm SS2");
		phone.act("tap voidButton");
		assertShows("[message] The payment has been voided.");
		phone.act("dialog positive");
		// the points the voided payment earned are taken back
		assertShows("== TabHostActivity ==", "[lblCashPointAmount] 119.25", "[lblRewardPointAmount] 4,940");
	}
}
