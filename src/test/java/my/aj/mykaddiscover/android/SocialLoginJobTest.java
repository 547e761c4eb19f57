package my.aj.mykaddiscover.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SocialLoginJobTest extends JobTest {

	@Test
	public void unknownAppleAccountIsLinkedToTheMember() throws Exception {
		phone.launch((String) null);
		phone.act("wait 2500");
		phone.act("tap btnLoginApple");
		phone.act("web apple_id=aisyah.apple@example.com&password=secret");
		String screen = phone.screen();
		assertTrue(screen, screen.startsWith("== LinkMssAccountLoginActivity =="));
		phone.act("type txtLoginUsername aisyah@example.com");
		phone.act("type txtLoginPassword Aisyah123");
		phone.act("tap btnLogin");
		screen = phone.screen();
		assertTrue(screen, screen.startsWith("== TabHostActivity ==") && screen.contains("[lblCashPointAmount] 120.00"));
	}
}
