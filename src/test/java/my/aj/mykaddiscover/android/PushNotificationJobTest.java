package my.aj.mykaddiscover.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import my.aj.mykaddiscover.android.fcm.MyFirebaseMessagingService;

public class PushNotificationJobTest extends JobTest {

	/** A message as Firebase hands it to the app's messaging service: notification part and data. */
	private void push(String title, String body, String transactionId, String action) {
		Bundle b = new Bundle();
		b.putString("from", "000000000000");
		b.putString("google.message_id", "0:" + System.nanoTime());
		b.putString("gcm.n.e", "1");
		b.putString("gcm.n.title", title);
		b.putString("gcm.n.body", body);
		b.putString("transaction_id", transactionId);
		b.putString("transaction_action", action);
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
	}

	private NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void tappedPaymentNotificationOpensTheConfirmationOfThatPayment() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		push("Confirm your payment", "Kopi Corner Bukit Bintang asks you to confirm a payment of RM 45.00.", "TX000002", "pending_member");
		Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Confirm your payment", shadowOf(shown).getContentTitle().toString());
		assertEquals("Kopi Corner Bukit Bintang asks you to confirm a payment of RM 45.00.", shadowOf(shown).getContentText().toString());
		phone.launch(shadowOf(shown.contentIntent).getSavedIntent());
		String screen = phone.screen();
		assertTrue(screen, screen.startsWith("== PaymentTransactionConfirmationActivity =="));
		assertTrue(screen, screen.contains("[transConfirmationAmount] RM 45.00"));
	}

	@Test
	public void tappedInfoNotificationOpensTheInbox() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		push("Double cash points", "This weekend only.", "", "info");
		Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
		phone.launch(shadowOf(shown.contentIntent).getSavedIntent());
		String screen = phone.screen();
		assertTrue(screen, screen.startsWith("== NotificationInboxActivity =="));
	}

	@Test
	public void nothingIsShownToALoggedOutPhone() throws Exception {
		firstStart();
		push("Confirm your payment", "Kopi Corner Bukit Bintang asks you to confirm a payment of RM 45.00.", "TX000002", "pending_member");
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}
}
