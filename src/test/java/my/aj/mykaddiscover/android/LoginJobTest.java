package my.aj.mykaddiscover.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginJobTest extends JobTest {

	@Test
	public void seededMemberLogsInAndSeesTheHomeScreen() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		assertEquals("TabHostActivity", phone.top().getClass().getSimpleName());
		String screen = phone.screen();
		// the member's balances, the seeded promotions and the newest merchants
		assertTrue(screen, screen.contains("[lblCashPointAmount] 120.00"));
		assertTrue(screen, screen.contains("[imageSlide]"));
		assertTrue(screen, screen.contains("[lblItemName] FreshMart"));
	}
}
