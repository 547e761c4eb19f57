/*
 * Covers logging in through Apple, Facebook and Google. A social account the server does not know
 * leads either to the linking login screen, where an existing member's password ties it to that
 * member, or to the sign-up form prefilled from the provider. The web and account commands answer
 * the provider's sign-in page and account picker.
 */
package my.aj.mykaddiscover.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SocialLoginJobTest extends JobTest {

	@Test
	public void unknownAppleAccountIsLinkedToTheMember() throws Exception {
		firstStart();
		phone.act("tap btnLoginApple");
		phone.act("web apple_id=aisyah.apple@example.com&password=secret");
		String screen = phone.screen();
		assertTrue(screen, screen.startsWith("== LinkMssAccountLoginActivity =="));
		phone.act("type txtLoginUsername aisyah@example.com");
		phone.act("type txtLoginPassword Aisyah12");
		// A wrong password first, to check that the linking screen reports it and lets the member
		// try again.
		phone.act("tap btnLogin");
		screen = phone.screen();
		assertTrue(screen, screen.contains("[message] This MSS user account does not exist"));
		phone.act("dialog positive");
		phone.act("type txtLoginPassword Aisyah123");
		phone.act("tap btnLogin");
		screen = phone.screen();
		// 120.00 cash points are the existing member's balance, so the Apple account is now tied
		// to her.
		assertTrue(screen, screen.startsWith("== TabHostActivity ==") && screen.contains("[lblCashPointAmount] 120.00"));
	}

	@Test
	public void unknownAppleAccountCreatesANewMember() throws Exception {
		firstStart();
		phone.act("tap btnLoginApple");
		phone.act("web apple_id=farid@example.com&password=secret");
		phone.act("tap btnLoginSignUp");
		// the sign-up form for the social account, with the email the server got from Apple
		String screen = phone.screen();
		assertTrue(screen, screen.startsWith("== RegisterActivity ==") && screen.contains("[txtSignUpEmail] farid@example.com"));
		phone.act("type txtSignUpFullName Farid Hakim");
		signUp("0131234567");
		screen = phone.screen();
		// Sign-up from a social account logs the member in at once, with no separate login step as
		// in the plain registration.
		assertTrue(screen, screen.startsWith("== TabHostActivity ==") && screen.contains("[lblCashPointAmount] 0.00"));
	}

	@Test
	public void newFacebookAccountSignsUpThenSignsInStraight() throws Exception {
		firstStart();
		phone.act("tap btnLoginFacebook");
		phone.act("account farid@example.com Farid Hakim");
		phone.act("tap btnLoginSignUp");
		// the sign-up form with the name and e-mail that Facebook's Graph API gave for the token
		String screen = phone.screen();
		assertTrue(screen, screen.contains("[txtSignUpFullName] Farid Hakim") && screen.contains("[txtSignUpEmail] farid@example.com"));
		signUp("0131234567");
		phone.act("tap tabProfile");
		phone.act("tap layoutLogoutUserProfile");
		phone.act("dialog positive");
		// the same account again (a new access token) is the new member's
		phone.act("tap btnLoginFacebook");
		// No link screen appears this time: the account is already the new member's, so the login
		// goes straight to the main screen.
		phone.act("account farid@example.com Farid Hakim");
		phone.act("tap tabProfile");
		screen = phone.screen();
		assertTrue(screen, screen.startsWith("== TabHostActivity ==") && screen.contains("[lblUsernameUserProfile] Farid Hakim"));
	}

	@Test
	public void unknownGoogleAccountIsLinkedToTheMember() throws Exception {
		firstStart();
		phone.act("tap btnLoginGoogle");
		phone.act("account aisyah.google@example.com Aisyah Rahman");
		String screen = phone.screen();
		assertTrue(screen, screen.startsWith("== LinkMssAccountLoginActivity =="));
		phone.act("type txtLoginUsername aisyah@example.com");
		phone.act("type txtLoginPassword Aisyah123");
		phone.act("tap btnLogin");
		screen = phone.screen();
		assertTrue(screen, screen.startsWith("== TabHostActivity ==") && screen.contains("[lblCashPointAmount] 120.00"));
	}
}
