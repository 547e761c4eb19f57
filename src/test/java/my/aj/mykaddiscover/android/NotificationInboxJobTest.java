/*
 * Checks that reading an unread notification hides the profile tab's badge and that a deleted
 * notification leaves the inbox. profileBadge reads the badge's visibility on whichever activity
 * is on top, so it must be called while the tab host shows.
 */
package my.aj.mykaddiscover.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class NotificationInboxJobTest extends JobTest {

	private int profileBadge() {
		return phone.top().findViewById(R.id.tabProfileBadge).getVisibility();
	}

	@Test
	public void readingTheUnreadNotificationClearsTheProfileBadge() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		phone.act("tap tabProfile");
		// The seeded unread notification makes the badge show.
		assertEquals(View.VISIBLE, profileBadge());
		phone.act("tap layoutNotificationsUserProfile");
		phone.act("item notificationListView 0");
		String screen = phone.screen();
		assertTrue(screen, screen.startsWith("== NotificationDetailActivity =="));
		assertTrue(screen, screen.contains("[lblNotificationDetailTitle] Confirm your payment"));
		phone.act("back");
		// Two backs return to the tab host, where the badge is read again.
		phone.act("back");
		assertEquals(View.GONE, profileBadge());
	}

	@Test
	public void deletedNotificationIsGoneFromTheInbox() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		phone.act("tap tabProfile");
		phone.act("tap layoutNotificationsUserProfile");
		phone.act("item notificationListView 1");
		phone.act("tap action_delete");
		// Confirms the delete dialog for the notification at index 1.
		phone.act("dialog positive");
		phone.act("back");
		// Reopening the inbox loads the list again, showing only what is left.
		phone.act("tap layoutNotificationsUserProfile");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("[notificationTitle] Confirm your payment"));
		assertFalse(screen, screen.contains("Welcome to MSS"));
	}
}
