/*
 * Shows a paged list of merchants fetched from AppApi sorted by distance, with the list view
 * hidden until the first response arrives. onCreate sets up the window, toolbar, adapter and
 * listeners, then requests page zero. The scroll listener asks for each further page when the
 * bottom row is reached. retrievePopularMerchantList appends each response to popularMerchantList,
 * which backs the adapter, and advances pageNo. The loadingMore flag stops overlapping requests,
 * noMoreData stops paging after a short or empty page, and isContextActive, kept by onStart and
 * onStop, decides whether a failure dialog may be shown.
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.raltalin.android.http.DataHandler;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.MerchantListAdapter;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.MerchantInfoDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

public class BestDealSeeMoreActivity extends SwipeBackActivity {
    // intent request code
    private static final int REQUEST_VIEW_MERCHANT_DETAIL = 102;

    private Context context = this;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView merchantListView;
    private ContentLoadingProgressBar loadingProgressBar;
    private MerchantListAdapter merchantListAdapter;
    /**
     * Zero-based index of the next page to request; it moves forward only after a success that
     * returned merchants.
     */
    private int pageNo = 0;
    /**
     * Requested page length, also used by the scroll listener as the minimum list size before
     * paging starts.
     */
    private int pageSize = 50;
    /**
     * Backing list given to MerchantListAdapter; every change is followed by notifyDataSetChanged.
     */
    private ArrayList<DTO> popularMerchantList = new ArrayList<>();
    /**
     * Row position of the most recent click, -1 before any click.
     */
    private int tempPosition = -1;

    private String searchText;
    private String regionId, cityId;
    /**
     * Set once a page comes back shorter than pageSize or empty, and cleared only by a first
     * retrieve.
     */
    private boolean noMoreData = false;
    // whether a page is being loaded, and whether the activity is currently started
    private boolean loadingMore = true, isContextActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_best_deal_see_more);

        AppCache.init(context);

        ButterKnife.bind(this);

        // change status bar color
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        // sets touch trackable edge
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        // tool bar
        Toolbar toolbar = findViewById(R.id.toolBarMerchantCategoryList);
        // set toolbar view
        AppImageView backButton = toolbar.findViewById(R.id.toolbarBackIcon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close btn clicked, close current window
                finish();
            }
        });
        CustomFontTextView toolbarTitleText = toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitleText.setText(getString(R.string.home_fragment_lbl_limited_time_title));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // findViewById
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        merchantListView = findViewById(R.id.merchantListView);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
        // Tints the indeterminate spinner with the primary colour using MULTIPLY blending.
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.my_primary_color),
                PorterDuff.Mode.MULTIPLY);

        // setup appropriate adapter
        merchantListAdapter = new MerchantListAdapter(context, popularMerchantList);
        merchantListView.setAdapter(merchantListAdapter);
        // Made visible by either callback of the first request, so an empty list never flashes
        // before data arrives.
        merchantListView.setVisibility(View.GONE); // make the list view hidden first

        // listener
        merchantListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // store as temp position
                tempPosition = position;

                // The cast holds because only MerchantInfoDTO items are ever added to the list.
                // The selection reaches MerchantDetailActivity through AppCache rather than intent
                // extras.
                MerchantInfoDTO merchantInfoDTO = (MerchantInfoDTO) popularMerchantList.get(position);
                Intent merchantDetailIntent = new Intent(context, MerchantDetailActivity.class);
                AppCache.selectedMerchantInfoDTO = merchantInfoDTO;
                startActivityForResult(merchantDetailIntent, REQUEST_VIEW_MERCHANT_DETAIL);
            }
        });
        merchantListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // check whether at least one full page has been loaded
                if (popularMerchantList.size() >= pageSize) {
                    if (!noMoreData) {
                        // Make sure the we are on the bottom of the list and we are not already loading
                        if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loadingMore) {
                            loadingMore = true;
                            // retrieve the next page of merchants
                            retrievePopularMerchantList(false);
                        }
                    }
                }
            }
        });

        // loadingMore starts as true, so the scroll listener cannot start a second request before
        // this first one returns.
        retrievePopularMerchantList(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isContextActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isContextActive = false;
    }

    /**
     * This method is used for retrieve list of merchants
     * @param isFirstRetrieve whether to reset paging and load from the first page
     */
    private void retrievePopularMerchantList(boolean isFirstRetrieve) {
        // Resets paging and empties the list. The adapter is not notified until a callback calls
        // notifyDataSetChanged.
        if (isFirstRetrieve) {
            pageNo = 0;
            pageSize = 50;
            noMoreData = false;
            popularMerchantList.clear();
        }

        // Coordinates are sent as strings and stay null when no last location has been cached.
        String latitude = null, longitude = null;
        // retrieve current location coordinate now
        if (AppCache.lastLocation != null) {
            latitude = AppCache.lastLocation.getLatitude() + "";
            longitude = AppCache.lastLocation.getLongitude() + "";
        }

        // Requests the page at the current pageNo with pageSize rows.
        AppApi.retrieveMerchantList(Constants.MERCHANT_LIST_SORT_BY_DISTANCE, searchText, regionId, cityId,
                "23", latitude, longitude, -1, pageNo, pageSize, new DataHandler<MerchantInfoDTO>(MerchantInfoDTO.class) {
            @Override
            public void onSuccess(MerchantInfoDTO response) {
                // Cleared first so the next scroll to the bottom can request the following page.
                loadingMore = false;

                if (response.merchants != null && response.merchants.size() > 0) {
                    // A short page marks the end; e.g. with 50 requested and 20 returned, no
                    // further page is requested.
                    if (response.merchants.size() < pageSize) {
                        noMoreData = true;
                    }
                    for (MerchantInfoDTO m : response.merchants) {
                        popularMerchantList.add(m);
                    }
                    // Advancing only here means a failed or empty response leaves pageNo on the
                    // same page.
                    pageNo++;
                } else {
                    // A null or empty merchant list also ends paging.
                    noMoreData = true;
                }
                swipeRefreshLayout.setRefreshing(false);
                loadingProgressBar.setVisibility(View.GONE);

                merchantListAdapter.notifyDataSetChanged();
                merchantListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(MerchantInfoDTO errorResponse) {
                // On failure the list is still revealed with whatever it already holds, and pageNo
                // is unchanged, so the next scroll to the bottom retries the same page.
                loadingMore = false;
                swipeRefreshLayout.setRefreshing(false);
                loadingProgressBar.setVisibility(View.GONE);
                merchantListView.setVisibility(View.VISIBLE);
                merchantListAdapter.notifyDataSetChanged();

                // The dialog is shown only while the activity is started; a failure that arrives
                // after onStop is silent.
                if (isContextActive) {
                    Util.showAlertDialog(context, context.getString(R.string.alert_dialog_info_title),
                            context.getString(R.string.alert_dialog_retrieve_merchants_failed_message));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }
}
