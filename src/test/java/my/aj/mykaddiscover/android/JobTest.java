package my.aj.mykaddiscover.android;

import static org.junit.Assert.assertTrue;

import my.aj.mykaddiscover.backend.BackendServer;
import my.aj.mykaddiscover.run.Phone;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Base of the job tests: the app on a Phone, talking to the backend stand-in in this JVM, which starts again from its
 * seed before each test. Every job test keeps this one configuration, so that all share one Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class JobTest {

	static {
		try {
			System.setProperty("mss.server", BackendServer.start(0));
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	protected final Phone phone = new Phone(true);

	@Before
	public void resetBackend() throws Exception {
		BackendServer.reset();
	}

	/** Opens the app for the first time: the person allows the permissions it asks for, then the login screen shows. */
	protected void firstStart() throws Exception {
		phone.launch((String) null);
		phone.act("allow");
		phone.act("wait 2500");
	}

	/** Opens the app and logs in with a seeded member of the given country's server. */
	protected void login(String username, String password) throws Exception {
		firstStart();
		phone.act("type txtLoginUsername " + username);
		phone.act("type txtLoginPassword " + password);
		phone.act("tap btnLogin");
	}

	/** Each text is on the screen (the print of Phone.screen). */
	protected void assertShows(String... texts) {
		String screen = phone.screen();
		for (String text : texts) {
			assertTrue(text + " in\n" + screen, screen.contains(text));
		}
	}

	/** Sends the sign-up form with this phone number, a birth date and the terms agreed to. */
	protected void signUp(String phoneNumber) throws Exception {
		phone.act("type txtSignUpPhoneNumber " + phoneNumber);
		phone.act("tap txtDateOfBirth");
		phone.act("dialog positive");
		phone.act("tap checkBoxSignUpTnC");
		phone.act("tap btnSignUp");
	}

	/** Opens the app, chooses Indonesia on the login screen and logs in with the seeded Indonesian member. */
	protected void loginIndonesia() throws Exception {
		firstStart();
		phone.act("tap txtCountrySelection");
		phone.act("item scroll_choice 1");
		phone.act("tap lblBtnConfirm");
		phone.act("type txtLoginUsername budi@example.com");
		phone.act("type txtLoginPassword Budi12345");
		phone.act("tap btnLogin");
	}
}
