/*
 * Exercises finding merchants: text search, the nearby list ordered by a set location, category
 * lists, ratings, outlet reports, recent searches and the empty result. Ratings and reports go to
 * the backend and are read back either from the screens or from BackendServer. The phone's last
 * location is a static cache, so it is cleared after every test.
 */
package my.aj.mykaddiscover.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.backend.BackendServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class MerchantDiscoveryJobTest extends JobTest {

	@After
	public void phoneForgetsWhereItWas() {
		// AppCache.lastLocation is static and outlives the test, and every job test shares one
		// sandbox, so a location set here would otherwise reach the next test.
		AppCache.lastLocation = null;
	}

	@Test
	public void searchTabFindsMerchantsByNameShowsTheDetailAndKeepsTheSearch() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		phone.act("tap tabSearch");
		phone.act("type txtSearchBar kopi");
		phone.act("enter txtSearchBar");
		String results = phone.screen();
		assertTrue(results, results.contains("[lblMerchantName] Kopi Corner"));
		// The search matches by name, so only the matching merchant is listed.
		assertFalse(results, results.contains("FreshMart"));

		phone.act("item searchResultListView 0");
		String detail = phone.screen();
		assertTrue(detail, detail.contains("[lblOutletNameValue] Kopi Corner Bukit Bintang"));
		assertTrue(detail, detail.contains("10% off every Monday"));
		// the gallery starts with the video: its full screen page plays it once downloaded
		phone.act("tap merchantImageView");
		// The gallery's first item is a video, so its full-screen page offers a play icon.
		assertEquals("ViewFullImageActivity", phone.top().getClass().getSimpleName());
		phone.act("tap playIcon");
		assertEquals("ViewFullVideoActivity", phone.top().getClass().getSimpleName());
		// The video is downloaded to external storage under a name taken from its number;
		// ISO-8859-1 maps each byte to one character, so the file's end can be compared as text.
		String video = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "MSS/501.mp4").toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(video, video.endsWith("stand-in video 501"));

		phone.act("tap closeVideoIcon");
		phone.act("back");
		phone.act("back");
		phone.act("back");
		// Three backs return to the search tab, where the query is kept as a recent search.
		assertTrue(phone.screen(), phone.screen().contains("[recentSearchesText] kopi"));
	}

	@Test
	public void nearbyListsTheNearestFirstAndTakesBackTheRatingGivenOnTheDetail() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		// Sets the phone's location before the nearby list is opened, so the list can be sorted by
		// distance from it.
		phone.act("location 3.1180 101.6220"); // Petaling Jaya, beside Bookworm
		phone.act("tap layoutCategoryNearby");
		String nearby = phone.screen();
		int bookworm = nearby.indexOf("[lblMerchantName] Bookworm"), kopi = nearby.indexOf("[lblMerchantName] Kopi Corner");
		// Each name must be present and their indexes must rise, nearest first; a missing later
		// name gives indexOf -1 and fails the comparisons.
		assertTrue(nearby, bookworm >= 0 && bookworm < kopi && kopi < nearby.indexOf("[lblMerchantName] FreshMart"));
		assertTrue(nearby, nearby.contains("[lblLocationDistance] 10.29 km"));

		phone.act("item merchantListView 1");
		// Touching the bar at 75 records one rating, shown as 4.0 with a count of one.
		phone.act("touch ratingBarMerchantDetail 75");
		assertTrue(phone.screen(), phone.screen().contains("[lblRating] 4.0 (1)"));
		phone.act("back");
		// Back on the list, the tapped row shows the new rating without a reload by hand.
		assertTrue(phone.screen(), phone.screen().contains("[lblRating] 4.0"));
	}

	@Test
	public void aRatingGivenFromTheNearbySearchGoesToTheRowThatWasTapped() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		phone.act("tap layoutCategoryNearby");
		phone.act("type txtSearchBar book");
		phone.act("enter txtSearchBar");
		phone.act("item searchResultListView 0");
		phone.act("touch ratingBarMerchantDetail 75");
		phone.act("back");
		String found = phone.screen();
		assertTrue(found, found.contains("[lblMerchantName] Bookworm") && found.contains("[lblRating] 4.0"));
		// Typing nothing clears the search; the list that returns shows no rating, so the rating
		// stayed with the searched row.
		phone.act("type txtSearchBar");
		assertFalse(phone.screen(), phone.screen().contains("[lblRating]"));
	}

	@Test
	public void categoryListShowsItsMerchantsAndAnOutletCanBeReported() throws Exception {
		loginIndonesia();
		// Opens the reward category at index 1 from the home screen.
		phone.act("item getRewardsItemLayout 1");
		String list = phone.screen();
		assertTrue(list, list.contains("[toolbarTitle] Books & Hobbies"));
		assertTrue(list, list.contains("[lblMerchantName] Toko Buku Cerdas"));
		assertFalse(list, list.contains("Warung Sate"));

		phone.act("item merchantListView 0");
		phone.act("tap btnReportOutlet");
		phone.act("type userFeedback Closed although the sign says open");
		phone.act("tap submitButton");
		assertTrue(phone.screen(), phone.screen().contains("Your feedback has been sent."));
		// BackendServer.reports() returns the stored reports as JSON text; the outlet id and the
		// logged-in username must appear side by side.
		String reports = BackendServer.reports();
		assertTrue(reports, reports.contains("\"outlet\":221,\"username\":\"budi@example.com\""));
		assertTrue(reports, reports.contains("Closed although the sign says open"));
	}

	@Test
	public void aSearchInsideACategoryKeepsToThatCategory() throws Exception {
		loginIndonesia();
		phone.act("item getRewardsItemLayout 1");
		// "a" matches many merchants, but only those of the open category may appear.
		phone.act("type txtSearchBar a");
		phone.act("enter txtSearchBar");
		String found = phone.screen();
		assertTrue(found, found.contains("[lblMerchantName] Toko Buku Cerdas"));
		assertFalse(found, found.contains("Warung Sate"));
		// a search without a match, then the search cleared: the category's merchants again
		phone.act("type txtSearchBar zzz");
		phone.act("enter txtSearchBar");
		// Clearing the search after a result-free one must bring the category list back and drop
		// the no-result label.
		phone.act("type txtSearchBar");
		found = phone.screen();
		assertTrue(found, found.contains("[lblMerchantName] Toko Buku Cerdas") && !found.contains("[lblNoResultFound]"));
	}

	@Test
	public void aMemberWhoRatedAnOutletSeesTheirStarsAndCannotRateItAgain() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		phone.act("type txtSearchBar kopi");
		phone.act("enter txtSearchBar");
		phone.act("item searchResultListView 0");
		phone.act("touch ratingBarMerchantDetail 75");
		phone.act("back");
		phone.act("item searchResultListView 0");
		// A second touch, at 95, changes nothing: the rating and the count of one stay as they
		// were.
		phone.act("touch ratingBarMerchantDetail 95");
		assertTrue(phone.screen(), phone.screen().contains("[lblRating] 4.0 (1)"));
	}

	@Test
	public void clearingTheRecentSearchesBringsBackThePopularMerchants() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		phone.act("tap tabSearch");
		phone.act("type txtSearchBar kopi");
		phone.act("enter txtSearchBar");
		phone.act("back");
		// While a recent search is listed, the popular merchants are hidden.
		assertFalse(phone.screen(), phone.screen().contains("[lblItemName] Bookworm"));
		phone.act("tap lblClearRecentSearch");
		phone.act("dialog positive");
		String search = phone.screen();
		assertFalse(search, search.contains("[recentSearchesText]"));
		// With the history cleared and confirmed, the popular merchants show again.
		assertTrue(search, search.contains("[lblItemName] Bookworm"));
	}

	@Test
	public void aSearchWithoutMatchesSaysSo() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		phone.act("type txtSearchBar durian");
		phone.act("enter txtSearchBar");
		String results = phone.screen();
		// A search with no match shows the no-result label and no merchant rows.
		assertTrue(results, results.contains("[lblNoResultFound]"));
		assertFalse(results, results.contains("[lblMerchantName]"));
	}
}
