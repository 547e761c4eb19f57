/*
 * Covers login for both countries, the forgot-password web page and the message shown after a
 * failed login. Each test starts from a fresh app launch through the base class helpers.
 */
package my.aj.mykaddiscover.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginJobTest extends JobTest {

	@Test
	public void seededMemberLogsInAndSeesTheHomeScreen() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		// A successful login leaves the tab host, the home screen, on top.
		assertEquals("TabHostActivity", phone.top().getClass().getSimpleName());
		String screen = phone.screen();
		// the member's balances, the seeded promotions and the newest merchants
		assertTrue(screen, screen.contains("[lblCashPointAmount] 120.00"));
		assertTrue(screen, screen.contains("[imageSlide]"));
		assertTrue(screen, screen.contains("[lblItemName] FreshMart"));
	}

	@Test
	public void indonesianMemberChoosesTheCountryAndLogsIn() throws Exception {
		loginIndonesia();
		// the Indonesian home screen with the member's name and balance
		String screen = phone.screen();
		assertTrue(screen, screen.startsWith("== TabHostActivity =="));
		assertTrue(screen, screen.contains("[lblUsernameHome] Budi Santoso!") && screen.contains("[lblCashPointAmountIndo] 75.000"));
	}

	@Test
	public void forgotPasswordPageMailsTheResetLinkToAKnownMember() throws Exception {
		firstStart();
		phone.act("tap btnLoginForgotPassword");
		// The expected page line is built from the address the base class stored in mss.server, so
		// it follows wherever the backend was started.
		String page = "[webView] page " + System.getProperty("mss.server") + "/mss/password/reset/";
		// Matching with the trailing newline ensures the page has no query yet.
		assertTrue(phone.screen(), phone.screen().contains(page + "\n"));
		// The form's answer comes back as a query: the address's @ is URL-encoded as %40, an
		// unknown address gets unknown= and a member's gets sent=.
		phone.act("web email=nobody@example.com");
		assertTrue(phone.screen(), phone.screen().contains(page + "?unknown=nobody%40example.com"));
		phone.act("web email=aisyah@example.com");
		assertTrue(phone.screen(), phone.screen().contains(page + "?sent=aisyah%40example.com"));
	}

	@Test
	public void wrongPasswordShowsWhyTheLoginFailed() throws Exception {
		login("aisyah@example.com", "NotMyPassword");
		// the server's error_description comes before the app's own "Login failed" text
		String screen = phone.screen();
		// The screen stays on login and shows the server's own reason for the failure.
		assertTrue(screen, screen.startsWith("== LoginActivity ==") && screen.contains("[message] Invalid credentials given."));
	}
}
