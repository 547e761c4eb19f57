/*
 * Checks the home screen for both country servers and that its banner, tiles and search each lead
 * somewhere. A tile either opens an in-app screen, named by screenName, or hands an intent to
 * another app, read from phone.outside. backHome returns to the tab host between steps, so each
 * step starts from home.
 */
package my.aj.mykaddiscover.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeJobTest extends JobTest {

	@Test
	public void malaysianHomeShowsTheNewestMerchantsAndItsBannersAndTilesOpenTheirScreens() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		String home = phone.screen();
		// Reward points are grouped with a comma: 5000 shows as 5,000.
		assertTrue(home, home.contains("[lblRewardPointAmount] 5,000"));
		// newest: the merchants of the category "New" only
		assertTrue(home, home.contains("[lblItemName] Kopi Corner"));
		// The newest section holds only merchants of the "New" category, so a merchant outside it
		// must not appear.
		assertFalse(home, home.contains("Bookworm"));

		phone.act("tap imageSlide");
		assertTrue(phone.screen(), phone.screen().contains("[toolbarTitle] Double cash points weekend"));
		backHome();
		phone.act("tap layoutCategoryOnlineStores");
		assertEquals("OnlineStoreActivity", screenName());
		backHome();
		phone.act("tap layoutCategoryReload");
		assertEquals("ReloadTypeActivity", screenName());
		backHome();
		phone.act("tap layoutCategoryBills");
		assertTrue(phone.screen(), phone.screen().contains("[billPaymentAccNo] 220001234567"));
		backHome();
		phone.act("type txtSearchBar book");
		phone.act("enter txtSearchBar");
		assertTrue(phone.screen(), phone.screen().contains("[lblMerchantName] Bookworm"));
		backHome();
		phone.act("tap layoutCategoryMssMall");
		// The mall tile opens no in-app screen; the outgoing intent's data URL must end with the
		// mall's web path.
		assertTrue(String.valueOf(phone.outside), phone.outside.getDataString().endsWith("/web/mall"));
	}

	@Test
	public void indonesianHomeShowsBalanceCategoriesAndNewestAndPopularMerchants() throws Exception {
		loginIndonesia();
		String home = phone.screen();
		assertTrue(home, home.contains("[lblUsernameHome] Budi Santoso!"));
		// The Indonesian balance groups digits with a dot: 75.000.
		assertTrue(home, home.contains("[lblCashPointAmountIndo] 75.000"));
		assertTrue(home, home.contains("[lblGetRewards] Books & Hobbies"));
		// Toko Buku Cerdas is popular but not new
		int hotDeals = home.indexOf("Hot deals");
		assertTrue(home, home.indexOf("[lblItemName] Warung Sate Pak Kumis") < hotDeals);
		assertTrue(home, home.indexOf("[lblItemName] Toko Buku Cerdas") > hotDeals);

		phone.act("tap btnQrCodeHome");
		assertTrue(phone.screen(), phone.screen().contains("[lblUserID] budi@example.com"));
		backHome();
		phone.act("tap linkedButtonViewAllOnlineStore");
		assertTrue(String.valueOf(phone.outside), phone.outside.getDataString().endsWith("/web/online-store-id"));
	}

	@Test
	public void offlineATileSaysSoAndOpensNothing() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network, the tile leaves the tab host on top and shows the message
		// instead of opening the store list.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		phone.act("tap layoutCategoryOnlineStores");
		assertEquals("TabHostActivity", screenName());
		assertTrue(phone.screen(), phone.screen().contains("No internet connection."));
	}

	private String screenName() {
		return phone.top().getClass().getSimpleName();
	}

	private void backHome() throws Exception {
		// At most four back presses, stopping once the tab host is on top; the limit ends the loop
		// even if home is never reached.
		for (int i = 0; i < 4 && !screenName().equals("TabHostActivity"); i++) {
			phone.act("back");
		}
	}
}
