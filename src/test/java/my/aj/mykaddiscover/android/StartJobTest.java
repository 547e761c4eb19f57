/*
 * Checks what happens as the app starts: the splash and permission request on a first start, a
 * stored session going straight to the main screen, deep links opening a merchant, and the update
 * prompt when the backend lists a newer store version. Both link forms, an https address and a
 * custom scheme, carry the merchant's id.
 */
package my.aj.mykaddiscover.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import my.aj.mykaddiscover.backend.BackendServer;

import org.junit.Test;

public class StartJobTest extends JobTest {

	@Test
	public void firstStartShowsTheSplashThenTheLoginScreen() throws Exception {
		// A null link launches the app as from its icon.
		phone.launch((String) null);
		assertEquals("SplashScreenActivity", phone.top().getClass().getSimpleName());
		// the first start asks for the permissions; the answer goes on to the login screen
		assertTrue(phone.screen(), phone.screen().contains("-- permission request (allow or deny) --\n  ACCESS_COARSE_LOCATION,"));
		phone.act("deny");
		phone.act("wait 2500");
		// the store lists the installed 4.2.6: no update dialog
		String screen = phone.screen();
		assertTrue(screen, screen.startsWith("== LoginActivity ==") && !screen.contains("-- dialog --"));
		assertTrue(screen, screen.contains("[txtLoginUsername]"));
	}

	@Test
	public void storedMemberStartsOnTheMainScreen() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		// Reopen keeps the stored login, so no credentials are typed again.
		phone.act("reopen");
		phone.act("wait 2500");
		String screen = phone.screen();
		assertTrue(screen, screen.startsWith("== TabHostActivity =="));
		assertTrue(screen, screen.contains("[lblCashPointAmount] 120.00"));
	}

	@Test
	public void deepLinksOpenTheirMerchant() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		phone.act("reopen https://deeplink-a.example/12");
		phone.act("wait 2500");
		String screen = phone.screen();
		assertTrue(screen, screen.startsWith("== MerchantDetailActivity =="));
		assertTrue(screen, screen.contains("[lblMerchantName] Bookworm"));

		phone.act("reopen mysmartshopper://merchant?m=11");
		phone.act("wait 2500");
		screen = phone.screen();
		assertTrue(screen, screen.startsWith("== MerchantDetailActivity =="));
		assertTrue(screen, screen.contains("[lblMerchantName] Kopi Corner"));
	}

	@Test
	public void newerStoreVersionOffersTheUpdate() throws Exception {
		// The version must be published before launch, since the check runs while the app starts.
		BackendServer.publishVersion("my.aj.mykaddiscover.android", "4.3.0", 430);
		phone.launch((String) null);
		String screen = phone.screen();
		assertTrue(screen, screen.contains("-- dialog --") && screen.contains("A new version of the app is available. Update now?"));
		phone.act("dialog negative");
		// Here the negative button is the one that sends the member out to the store page for the
		// package.
		assertEquals("market://details?id=my.aj.mykaddiscover.android", String.valueOf(phone.outside.getData()));
	}
}
