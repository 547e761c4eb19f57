/*
 * Opens the online store list from home, then a store's detail and its outgoing shop link, and
 * filters the list by a category whose name holds spaces and an ampersand.
 */
package my.aj.mykaddiscover.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OnlineStoreJobTest extends JobTest {

	@Test
	public void memberOpensAStoreFromTheListAndShopsThere() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		phone.act("tap layoutCategoryOnlineStores");
		String list = phone.screen();
		// three active stores, two a page: StyleBox comes with the page of the list's next link
		assertTrue(list, list.contains("[txt_cash_point] 3% Cash Points") && list.contains("[txt_cash_point] 4% Cash Points"));
		assertTrue(list, list.contains("[txt_cash_point] 2.5% Cash Points"));

		// Index 2 is the third store, which exists only after the second page is loaded.
		phone.act("item shopOneTimeCategoryGridView 2");
		String detail = phone.screen();
		assertEquals("OnlineStoreDetailActivity", phone.top().getClass().getSimpleName());
		assertTrue(detail, detail.contains("[txt_shop] StyleBox"));
		assertTrue(detail, detail.contains("[txt_tracked_days] 3 Days") && detail.contains("[txt_confirmed_days] 45 Days"));
		assertTrue(detail, detail.contains("[txt_shop_info] Shoes and bags."));

		phone.act("tap btn_shop_now");
		// Shop now leaves the app; the outgoing intent's data URL ends with the store's redirect
		// path.
		assertTrue(String.valueOf(phone.outside), phone.outside.getDataString().endsWith("/web/go/5"));
	}

	@Test
	public void aCategoryWithSpacesAndAmpersandShowsOnlyItsStores() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		phone.act("tap layoutCategoryOnlineStores");
		// Picks the category at index 2, whose list must hold just its own store.
		phone.act("item productCategoryLayout 2");
		String list = phone.screen();
		assertTrue(list, list.contains("[txt_cash_point] 4% Cash Points"));
		assertFalse(list, list.contains("[txt_cash_point] 3% Cash Points"));
	}
}
