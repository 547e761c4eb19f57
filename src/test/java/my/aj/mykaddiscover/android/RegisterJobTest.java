package my.aj.mykaddiscover.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegisterJobTest extends JobTest {

	@Test
	public void newMemberRegistersThenLogsIn() throws Exception {
		phone.launch((String) null);
		phone.act("wait 2500");
		phone.act("tap btnLoginSignUp");
		phone.act("tap countryMalaysia");
		phone.act("type txtSignUpEmail chong@example.com");
		phone.act("type txtSignUpPassword Chong1234");
		phone.act("type txtSignUpConfirmPassword Chong1234");
		phone.act("type txtSignUpFullName Chong Wei");
		phone.act("type txtSignUpPhoneNumber 0191234567");
		phone.act("tap txtDateOfBirth");
		phone.act("dialog positive");
		phone.act("tap checkBoxSignUpTnC");
		phone.act("tap btnSignUp");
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
}
