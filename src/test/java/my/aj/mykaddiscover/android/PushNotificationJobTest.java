/*
 * Checks what a pushed message does on the phone: a logged-in member sees it in the notification
 * list, and tapping it opens a screen chosen by its kind, while a phone with no logged-in member
 * shows nothing. Each push command carries a kind, a transaction id or "-", and a title and body
 * split by "|".
 */
package my.aj.mykaddiscover.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PushNotificationJobTest extends JobTest {

	@Test
	public void tappedPaymentNotificationOpensTheConfirmationOfThatPayment() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		// The title and body come back joined by ": " as entry 0 of the list.
		phone.act("push pending_member TX000002 Confirm your payment|Kopi Corner Bukit Bintang asks you to confirm a payment of RM 45.00.");
		assertTrue(phone.screen(), phone.screen().contains("[0] Confirm your payment: Kopi Corner Bukit Bintang asks you to confirm a payment of RM 45.00."));
		phone.act("notification 0");
		String screen = phone.screen();
		assertTrue(screen, screen.startsWith("== PaymentTransactionConfirmationActivity =="));
		assertTrue(screen, screen.contains("[transConfirmationAmount] RM 45.00"));
		assertFalse(screen, screen.contains("-- notifications --"));
	}

	@Test
	public void tappedInfoNotificationOpensTheInbox() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		phone.act("push info - Double cash points|This weekend only.");
		phone.act("notification 0");
		String screen = phone.screen();
		assertTrue(screen, screen.startsWith("== NotificationInboxActivity =="));
	}

	@Test
	public void nothingIsShownToALoggedOutPhone() throws Exception {
		firstStart();
		phone.act("push pending_member TX000002 Confirm your payment|Kopi Corner Bukit Bintang asks you to confirm a payment of RM 45.00.");
		assertFalse(phone.screen(), phone.screen().contains("-- notifications --"));
	}
}
