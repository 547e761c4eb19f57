/*
 * Runs sign-up journeys on the emulated phone: a plain registration followed by a first login, and
 * sign-ups reached through a referral link. In the referral cases, the referrer id carried in the
 * link's query must reach the sign-up form's affiliate field. Each test begins from a phone with
 * no stored member, since firstStart or launch comes before any tap.
 */
package my.aj.mykaddiscover.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegisterJobTest extends JobTest {

	@Test
	public void newMemberRegistersThenLogsIn() throws Exception {
		firstStart();
		phone.act("tap btnLoginSignUp");
		phone.act("tap countryMalaysia");
		phone.act("type txtSignUpEmail chong@example.com");
		phone.act("type txtSignUpPassword Chong1234");
		phone.act("type txtSignUpConfirmPassword Chong1234");
		phone.act("type txtSignUpFullName Chong Wei");
		signUp("0191234567");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("[message] Registration successful. You can now log in."));
		phone.act("dialog positive");

		phone.act("type txtLoginUsername chong@example.com");
		phone.act("type txtLoginPassword Chong1234");
		phone.act("tap btnLogin");
		// the new member's own (empty) balances
		screen = phone.screen();
		assertTrue(screen, screen.startsWith("== TabHostActivity ==") && screen.contains("[lblCashPointAmount] 0.00"));
	}

	@Test
	public void referralLinkSignsUpUnderTheReferrer() throws Exception {
		firstStart();
		phone.act("reopen https://deeplink-b.example/join?ref=AISYAH01");
		// The wait lets the splash screen finish before the login screen takes taps.
		phone.act("wait 2500");
		phone.act("tap btnLoginSignUp");
		phone.act("tap countryMalaysia");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("[txtAffiliateId] AISYAH01"));
		phone.act("type txtSignUpEmail mei@example.com");
		phone.act("type txtSignUpPassword MeiLing99");
		phone.act("type txtSignUpConfirmPassword MeiLing99");
		phone.act("type txtSignUpFullName Mei Ling");
		signUp("0171234567");
		phone.act("dialog positive");

		// the referrer's cash points grew by the referral bonus
		phone.act("type txtLoginUsername aisyah@example.com");
		phone.act("type txtLoginPassword Aisyah123");
		phone.act("tap btnLogin");
		screen = phone.screen();
		// The referrer logs in with 120.00 cash points in the other tests, so 125.00 means a bonus
		// of 5.00 reached her.
		assertTrue(screen, screen.contains("[lblCashPointAmount] 125.00"));
	}

	/** A referral link that opens the app for the first time: the sign-up form still has the referrer. */
	@Test
	public void referralLinkOfTheFirstStartIsKept() throws Exception {
		phone.launch("https://deeplink-b.example/join?ref=AISYAH01");
		// On a first launch the permission request comes before anything else, so it is answered
		// first; the link must survive that request and the splash.
		phone.act("allow");
		phone.act("wait 2500");
		phone.act("tap btnLoginSignUp");
		phone.act("tap countryMalaysia");
		assertShows("[txtAffiliateId] AISYAH01");
	}
}
