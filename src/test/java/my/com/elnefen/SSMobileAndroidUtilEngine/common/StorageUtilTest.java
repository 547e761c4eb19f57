/*
 * Checks the library's encrypted shared preferences. A value written under a user key is stored in
 * a form unlike the plain text and is read back only with the same key. Lists round-trip the same
 * way, and clearing the preference file removes them. Robolectric supplies the application context
 * that the library is initialised with before each test.
 */
package my.com.elnefen.SSMobileAndroidUtilEngine.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.Arrays;

import my.com.elnefen.SSMobileAndroidUtilEngine.AndroidUtilAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilTest {

	@Before
	public void setUp() {
		AndroidUtilAPI.init(RuntimeEnvironment.getApplication(), false, false, false, false, false, false, 3, 60000L, 0);
	}

	/** A value stored with the user data key is kept encrypted and only that key reads it back. */
	@Test
	public void encryptedValueOpensOnlyWithItsKey() {
		StorageUtil.SharedPreferences.setString("TEST_USER", "KEY_WALLET_ID", "W000123", "user-key-1");
		// The raw preference file is read directly to see what is actually kept on disk.
		String raw = RuntimeEnvironment.getApplication().getSharedPreferences("TEST_USER", Context.MODE_PRIVATE)
				.getString("KEY_WALLET_ID", null);
		assertNotEquals("W000123", raw);
		assertEquals("W000123", StorageUtil.SharedPreferences.getString("TEST_USER", "KEY_WALLET_ID", "user-key-1"));
		// A different key gives null, not garbled text.
		assertNull(StorageUtil.SharedPreferences.getString("TEST_USER", "KEY_WALLET_ID", "user-key-2"));

		StorageUtil.SharedPreferences.setArrayString("TEST_USER", "KEY_CURRENCIES", Arrays.asList("RM", "SGD"), "user-key-1");
		assertEquals(Arrays.asList("RM", "SGD"), StorageUtil.SharedPreferences.getArrayString("TEST_USER", "KEY_CURRENCIES", "user-key-1"));

		StorageUtil.SharedPreferences.clearAll("TEST_USER");
		assertNull(StorageUtil.SharedPreferences.getString("TEST_USER", "KEY_WALLET_ID", "user-key-1"));
	}
}
