/*
 * Shows paged merchant search results for the text passed in the launching intent, asking the
 * server for results sorted by distance from the cached last location. onCreate wires the list,
 * its adapter and its listeners, then requests the first page. Each server reply appends to
 * merchantSearchesList, and scrolling to the bottom asks for the next page while loadingMore and
 * noMoreData allow it. Tapping a row hands that merchant to MerchantDetailActivity through
 * AppCache. The rating returned is written back both to that row and to the head of the recently
 * viewed list stored as JSON in AppCache.
 */
package my.aj.mykaddiscover.android.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltalin.android.http.DataHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.MerchantListSearchAdapter;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.MerchantInfoDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

public class SearchMerchantResultActivity extends AppCompatActivity {

    /**
     * Intent extra key for the search text; a missing or empty value leaves searchText null, and
     * the null is still passed to every request.
     */
    public static String INTENT_PARAMS_SEARCH_TEXT = "searchText";

    /**
     * Holds the activity itself so anonymous listeners and network callbacks can use it as a
     * Context.
     */
    private Context context;

    private ListView searchResultListView;

    private ContentLoadingProgressBar loadingProgressBar;

    private TextView lblNoResultFound;

    private MerchantListSearchAdapter merchantListAdapter;

    /**
     * Every loaded merchant in display order; this is the list given to the adapter, and row taps
     * and rating updates index into it by list position.
     */
    private ArrayList<DTO> merchantSearchesList = new ArrayList<>();
    /**
     * Set when a reply holds fewer than pageSize merchants or none, which stops scroll-triggered
     * loads until a first-page request clears it again.
     */
    private boolean noMoreData = false;

    /**
     * Zero-based page number to request next; it advances only after a non-empty successful reply,
     * so a failed page is requested again with the same number on the next scroll to the bottom.
     */
    private int pageNo;
    /**
     * Set to 50 by a first-page request and used both as the requested page size and as the
     * full-page test for whether more pages may exist.
     */
    private int pageSize;

    /**
     * Starts true so that no scroll-triggered load fires before the first page's reply arrives.
     * Any reply, successful or failed, sets it to false.
     */
    private boolean loadingMore = true;
    private String region, city, searchText;
    /**
     * Remains -1 until a row is tapped, and onActivityResult only writes a rating back when it is
     * above -1.
     */
    private int tempPosition = -1; // tempPosition used to record position that is selected by from user from the list
    /**
     * Nothing in this class changes this value, so every request sends the string "-99" as its
     * category argument.
     */
    private int categorySelectedId = -99;

    /**
     * Request codes that onActivityResult uses to tell which kind of returning screen it is
     * handling; any other code goes to the superclass.
     */
    private final int REQUEST_VIEW_MERCHANT_DETAIL = 101;
    private final int REQUEST_CACHE_MERCHANT_DETAIL = 102;



    public SearchMerchantResultActivity() {
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // AppCache is initialised here, before any of its fields or stored strings are read in
        // this activity.
        AppCache.init(context);

        Util.applyChangeLanguage(SearchMerchantResultActivity.this);

        setContentView(R.layout.activity_search_merchant_result);

        // Turns off a translucent status bar and draws a white status bar background behind the
        // system icons.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        searchResultListView = (ListView) findViewById(R.id.searchResultListView);
        loadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.loadingProgressBar);
        lblNoResultFound = (TextView) findViewById(R.id.lblNoResultFound);

        Toolbar toolBarTopBar = (Toolbar) findViewById(R.id.toolBarSearchResult);
        AppImageView toolbarBackIcon = (AppImageView) toolBarTopBar.findViewById(R.id.toolbarBackIcon);

        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        CustomFontTextView lblTopBarTitle = (CustomFontTextView) toolBarTopBar.findViewById(R.id.toolbarTitle);

        lblTopBarTitle.setText(getString(R.string.search_result_activity_top_bar_title));

        setSupportActionBar(toolBarTopBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Tints the indeterminate spinner with the primary colour; the spinner stays visible until
        // the first reply, success or failure, hides it.
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.my_primary_color), PorterDuff.Mode.MULTIPLY);

        merchantListAdapter = new MerchantListSearchAdapter(context, merchantSearchesList);

        searchResultListView.setAdapter(merchantListAdapter);


        // Read before the first request at the end of onCreate, because retrieveMerchantList sends
        // searchText as it stands at call time.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getStringExtra(INTENT_PARAMS_SEARCH_TEXT) != null && getIntent().getStringExtra(INTENT_PARAMS_SEARCH_TEXT).length() > 0) {
                searchText = getIntent().getStringExtra(INTENT_PARAMS_SEARCH_TEXT);
            }
        }

        searchResultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page only when the last row is visible, the list holds at least a
                // full page and no short page has been seen. For example, with 50 rows and
                // pageSize 50, reaching row 50 fires a request for pageNo 1.
                if ((merchantSearchesList.size() >= pageSize) && (!noMoreData) && (firstVisibleItem + visibleItemCount == totalItemCount)) {

                    if (!loadingMore) { //flag to control only retrieveMerChantList only when the previous request is completed.
                        // Set before the request so that further scroll events fire no duplicate
                        // loads; the reply callback clears it.
                        loadingMore = true;
                        //retrieve the next page
                        retrieveMerchantList(false);
                    }
                }
            }
        });

        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Blocks a second tap from starting a second detail screen before this one opens.
                searchResultListView.setEnabled(false); //Listview will be re-enable onResume
                tempPosition = position;
                // The cast holds because only MerchantInfoDTO objects are ever added to the list.
                AppCache.selectedMerchantInfoDTO = (MerchantInfoDTO) merchantSearchesList.get(position);
                Intent intent = new Intent(context, MerchantDetailActivity.class);
                startActivityForResult(intent, REQUEST_VIEW_MERCHANT_DETAIL);
            }
        });


        // Runs after the adapter and listeners are in place, so the first reply can update the
        // list.
        retrieveMerchantList(true);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-enables rows that a tap disabled, once the user comes back from the detail screen.
        if(searchResultListView!=null){
            searchResultListView.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VIEW_MERCHANT_DETAIL) {
            // Only an OK result with data and a recorded tap updates the row; a missing
            // "outletRating" extra writes 0.
            if (resultCode == RESULT_OK && data != null && tempPosition > -1) {
                //update the merchant rating in the the adapter
                MerchantInfoDTO currentMerchantInfo = (MerchantInfoDTO) merchantSearchesList.get(tempPosition);

                if (currentMerchantInfo.outlets != null && currentMerchantInfo.outlets.size() > 0) {
                    // The rating is written into both outlets[0] and the single outlet field when
                    // they exist, so the row shows the new value whichever field the adapter
                    // reads.
                    currentMerchantInfo.outlets.get(0).rating = data.getDoubleExtra("outletRating", 0);
                }

                if(currentMerchantInfo.outlet!=null){
                    currentMerchantInfo.outlet.rating = data.getDoubleExtra("outletRating", 0);
                }

                merchantListAdapter.notifyDataSetChanged();

                // Also pushes the same rating into the cached recently viewed list, where the head
                // entry is taken to be the merchant just viewed.
                updateLastViewCacheRating(data.getDoubleExtra("outletRating", 0));
            }
        } else if (requestCode == REQUEST_CACHE_MERCHANT_DETAIL) {
            // Same cache rewrite as updateLastViewCacheRating, with the rating read straight from
            // the result extra; the visible list is not touched here.
            if (resultCode == RESULT_OK && data != null) {


                if (AppCache.getString("RECENTLY_VIEW_PREF") != null && AppCache.getString("RECENTLY_VIEW_PREF").length() > 0) {
                    //retrieve string from SharePrefrence and convert it to List of MerchantInfoDTO
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<MerchantInfoDTO>>() {
                    }.getType();
                    // Deserialises the stored JSON into a list of MerchantInfoDTO; a missing or
                    // empty string skips the whole update.
                    List<MerchantInfoDTO> recentlyViewedMerchants = gson.fromJson(AppCache.getString("RECENTLY_VIEW_PREF"), type);

                    if (recentlyViewedMerchants != null && recentlyViewedMerchants.size() > 0) {

                        //update the MerchantInfoDTO with the lastest rating
                        MerchantInfoDTO merchantInfoDTO = recentlyViewedMerchants.get(0);
                        if (merchantInfoDTO.outlets != null && merchantInfoDTO.outlets.size() > 0) {
                            merchantInfoDTO.outlets.get(0).rating = data.getDoubleExtra("outletRating", 0);
                        }

                        if(merchantInfoDTO.outlet != null){
                            merchantInfoDTO.outlet.rating = data.getDoubleExtra("outletRating", 0);
                        }

                        // Removing the head and reinserting the same object keeps it first, so the
                        // entry order of the list does not change.
                        recentlyViewedMerchants.remove(0);

                        recentlyViewedMerchants.add(0, merchantInfoDTO);

                        // At most one entry, the last and oldest, is dropped, and only when the
                        // list is longer than MerchantDetailActivity.RECENTLY_VIEW_MAX_SIZE.
                        if (recentlyViewedMerchants.size() > MerchantDetailActivity.RECENTLY_VIEW_MAX_SIZE) {
                            //remove oldest data from the last merchantViewList only if the current list contain more than 5 merchantInfo
                            recentlyViewedMerchants.remove(recentlyViewedMerchants.size() - 1);
                        }

                        String listToString = gson.toJson(recentlyViewedMerchants);

                        //update the SharedPref with new list of merchantInfoDTO
                        AppCache.putString("RECENTLY_VIEW_PREF", listToString);

                    }

                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends one page request and lets the callbacks merge its reply into merchantSearchesList.
     * Passing true resets paging and empties the list first, so the reply replaces anything
     * already shown.
     */
    private void retrieveMerchantList(boolean isFirstPage) {

        String latitude = null, longitude = null;

        if (isFirstPage) {
            pageNo = 0;
            pageSize = 50;
            noMoreData = false;
            merchantSearchesList.clear();
        }

        // Without a cached location, latitude and longitude go out as null in the request.
        if (AppCache.lastLocation != null) {
            latitude = String.valueOf(AppCache.lastLocation.getLatitude());
            longitude = String.valueOf(AppCache.lastLocation.getLongitude());
        }

        // Sorted by distance, with the search text, region, city, category, coordinates, the page
        // number and the page size; the fixed -1 argument is passed unchanged.
        AppApi.retrieveMerchantList(Constants.MERCHANT_LIST_SORT_BY_DISTANCE, searchText, region, city, String.valueOf(categorySelectedId), latitude, longitude, -1, pageNo, pageSize, new DataHandler<MerchantInfoDTO>(MerchantInfoDTO.class) {
            @Override
            public void onSuccess(MerchantInfoDTO responseObj) {
                // Cleared first on success, so even an empty reply lets later scrolls trigger
                // loads again, while noMoreData decides whether they actually do.
                loadingMore = false;
                // A reply of exactly pageSize merchants keeps paging on. For example, 50 of 50
                // leaves noMoreData false, while 30 of 50 sets it.
                if (responseObj.merchants != null && responseObj.merchants.size() > 0) {

                    //Compare the retrieved size with the requested size to determine whether it is the last page
                    if (!(responseObj.merchants.size() >= pageSize)) {
                        noMoreData = true;
                    }

                    for (MerchantInfoDTO merchantInfoDTO : responseObj.merchants) {
                        merchantSearchesList.add(merchantInfoDTO);
                    }

                    searchResultListView.setVisibility(View.VISIBLE);

                    // Advances only here, after merchants were appended, so the next scroll asks
                    // for the following page.
                    pageNo++;
                } else {
                    // A null or empty merchant list stops further paging, and shows the no-result
                    // label when nothing has been loaded.
                    if (merchantSearchesList.isEmpty()) {
                        lblNoResultFound.setVisibility(View.VISIBLE);
                        searchResultListView.setVisibility(View.GONE);
                    }
                    noMoreData = true;
                }
                // Hidden on every successful reply, whether or not it held merchants.
                loadingProgressBar.setVisibility(View.GONE);
                merchantListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(MerchantInfoDTO errorResponseObj) {
                // Failure shows an alert dialog, and hides the list and shows the no-result label
                // when nothing has been loaded.
                loadingMore = false;
                loadingProgressBar.setVisibility(View.GONE);
                // Keeps any rows already loaded visible when a later page fails, and switches to
                // the no-result label only when nothing was loaded.
                if (merchantSearchesList.isEmpty()) {
                    lblNoResultFound.setVisibility(View.VISIBLE);
                    searchResultListView.setVisibility(View.GONE);
                }
                merchantListAdapter.notifyDataSetChanged();
                Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_merchant_searches_failed_message));
            }


        });
    }

    /**
     * Rewrites the cached recently viewed JSON so that its first entry carries the given rating in
     * outlets[0] and in outlet, then stores the list back under the same key. A missing or empty
     * stored string, or an empty list, leaves the cache unchanged.
     */
    private void updateLastViewCacheRating(double outletRating) {
        if (AppCache.getString("RECENTLY_VIEW_PREF") != null && AppCache.getString("RECENTLY_VIEW_PREF").length() > 0) {
            //retrieve string from SharePrefrence and convert it to List of MerchantInfoDTO
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<MerchantInfoDTO>>() {
            }.getType();
            List<MerchantInfoDTO> recentlyViewedMerchants = gson.fromJson(AppCache.getString("RECENTLY_VIEW_PREF"), type);

            if (recentlyViewedMerchants != null && recentlyViewedMerchants.size() > 0) {

                //update the MerchantInfoDTO with the lastest rating
                MerchantInfoDTO merchantInfoDTO = recentlyViewedMerchants.get(0);
                if (merchantInfoDTO.outlets != null && merchantInfoDTO.outlets.size() > 0) {
                    merchantInfoDTO.outlets.get(0).rating = outletRating;
                }

                if(merchantInfoDTO.outlet!=null){
                    merchantInfoDTO.outlet.rating = outletRating;
                }

                recentlyViewedMerchants.remove(0);

                recentlyViewedMerchants.add(0, merchantInfoDTO);

                // Only one trailing entry is removed even if the list is longer than the limit by
                // more than one.
                if (recentlyViewedMerchants.size() > MerchantDetailActivity.RECENTLY_VIEW_MAX_SIZE) {
                    //remove oldest data from the last merchantViewList only if the current list contain more than 5 merchantInfo
                    recentlyViewedMerchants.remove(recentlyViewedMerchants.size() - 1);
                }

                String listToString = gson.toJson(recentlyViewedMerchants);

                //update the SharedPref with new list of merchantInfoDTO
                AppCache.putString("RECENTLY_VIEW_PREF", listToString);

            }

        }
    }

}
