/*
 * Shows the merchants of one category, passed in by intent, in a paged list, and searches within
 * that category from a search bar that swaps the browse panel for a results panel. Both lists are
 * filled by two overloads of retrieveMerchantList, which call the same AppApi.retrieveMerchantList
 * endpoint with separate page counters and a shared loadingMore flag. Scroll listeners request the
 * next page once the bottom row is visible. Tapping a row stores the merchant in AppCache and
 * opens MerchantDetailActivity; the rating it returns is written back into the tapped list item
 * and into the first entry of the cached recently-viewed JSON.
 */
package my.aj.mykaddiscover.android.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltalin.android.http.DataHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.MerchantListAdapter;
import my.aj.mykaddiscover.android.adapter.MerchantListSearchAdapter;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.MerchantInfoDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

/**
 * Swipe-back activity; the left-edge swipe gesture finishes it.
 */
public class MerchantCategoryListActivity extends SwipeBackActivity {
    /**
     * Intent extra keys the caller uses to pass the category id (an int) and the toolbar title (a
     * String).
     */
    public static final String INTENT_PARAMS_MERCHANT_CATEGORY_ID = "merchantCategoryId";
    public static final String INTENT_PARAMS_MERCHANT_CATEGORY_NAME = "merchantCategoryName";
    /**
     * Request code used by both the browse and the search row clicks, so onActivityResult must
     * work out from the panel visibility which list was tapped.
     */
    private static final int REQUEST_VIEW_MERCHANT_DETAIL = 102;
    private static final int REQUEST_CHANGE_STATE = 101;
    private static final int REQUEST_VIEW_FEATURE_MERCHANT_DETAIL = 103;

    private EditText txtSearchBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ContentLoadingProgressBar progressBar;
    private ContentLoadingProgressBar loadingProgressBarSearch;

    private RelativeLayout searchResultLayout;
    private RelativeLayout layoutMerchantListContainer;
    private RelativeLayout layoutMerchantCategoryListContainer;
    private ListView merchantListView;
    private ListView searchResultListView;
    private TextView lblNoResultFound;

    /**
     * Index of the next browse page to request; it only advances after a non-empty page arrives.
     */
    private int pageNo = 0;
    private int pageSize = 50;

    /**
     * Set once a browse page comes back shorter than pageSize, empty or null, which stops scroll
     * paging until the next refresh.
     */
    private boolean noMoreData = false;
    /**
     * Scroll guard shared by both lists: it is set before a page request and cleared in every
     * success or failure callback of either request.
     */
    private boolean loadingMore = true;

    /**
     * Search paging state, reset by each search refresh; searchPageSize stays 50.
     */
    private int searchPageNo = 0;
    private int searchPageSize = 50;
    private boolean searchNoMoreData = false;

    /**
     * Counter for browse requests; each request captures its own value and its callbacks return
     * early unless that value is still the latest.
     */
    private int browseRequestId = 0;

    /**
     * Sent to the API as a string; it keeps -99 only when the intent carries no extras at all.
     */
    private int categorySelectedId = -99;

    //tempPosition to store selected position
    private int tempPosition = -1;
    /**
     * True between onStart and onStop; failure alerts are shown only while it is true.
     */
    private boolean isContextActive = false;

    /**
     * Filters set from the REQUEST_CHANGE_STATE result; null leaves the filter as null in the API
     * call.
     */
    private String regionId;
    private String cityId;
    private String searchText;

    private Context context = this;

    /**
     * Holds DTO values, but the click handler and onActivityResult cast entries to
     * MerchantInfoDTO, so only MerchantInfoDTO objects may be added.
     */
    private ArrayList<DTO> merchantList = new ArrayList<>();
    /**
     * Collects featured merchants from each browse response; it is only read to decide whether to
     * scroll to the top.
     */
    private ArrayList<MerchantInfoDTO> merchantFeaturedList = new ArrayList<>();
    private ArrayList<DTO> merchantSearchesList = new ArrayList<>();
    private MerchantListAdapter merchantListAdapter;
    private MerchantListSearchAdapter merchantListSearchAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_category_list);
        ButterKnife.bind(this);

        // AppCache is initialised here, before the first request reads AppCache.lastLocation.
        AppCache.init(this);

        Window window = getWindow();
        // Clearing the translucent flag and enabling bar-background drawing is needed for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));


        //for swipe to finish (swipe back activity library)
        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);


        txtSearchBar = (EditText) findViewById(R.id.txtSearchBar);
        merchantListView = (ListView) findViewById(R.id.merchantListView);
        progressBar = (ContentLoadingProgressBar) findViewById(R.id.loadingProgressBar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        layoutMerchantListContainer = (RelativeLayout) findViewById(R.id.layoutMerchantListContainer);

        searchResultLayout = (RelativeLayout) findViewById(R.id.searchResultLayout);
        searchResultListView = (ListView) findViewById(R.id.searchResultListView);
        loadingProgressBarSearch = (ContentLoadingProgressBar) findViewById(R.id.loadingProgressBarSearch);
        layoutMerchantCategoryListContainer = (RelativeLayout) findViewById(R.id.layoutMerchantCategoryListContainer);
        lblNoResultFound = (TextView) findViewById(R.id.lblNoResultFound);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBarMerchantCategoryList);
        AppImageView toolbarBackIcon = (AppImageView) toolbar.findViewById(R.id.toolbarBackIcon);
        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CustomFontTextView toolbarTitle = (CustomFontTextView) toolbar.findViewById(R.id.toolbarTitle);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }


        //get param id
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                // If extras exist but lack this key, getIntExtra falls back to 0, not to the -99
                // field default.
                categorySelectedId = getIntent().getIntExtra(INTENT_PARAMS_MERCHANT_CATEGORY_ID, 0);
                toolbarTitle.setText(getIntent().getStringExtra(INTENT_PARAMS_MERCHANT_CATEGORY_NAME));
            }
        }


        //merchant list
        merchantListAdapter = new MerchantListAdapter(context, merchantList);
        merchantListView.setAdapter(merchantListAdapter);
        // Hidden until the first non-empty browse page makes it visible.
        merchantListView.setVisibility(View.GONE);

        //search result list
        merchantListSearchAdapter = new MerchantListSearchAdapter(context, merchantSearchesList);
        searchResultListView.setAdapter(merchantListSearchAdapter);
        searchResultListView.setVisibility(View.GONE);
        // The search spinner appears only when a search is submitted from the keyboard.
        loadingProgressBarSearch.setVisibility(View.GONE);


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh restarts paging from page 0 and passes isChangeCategory false, so
                // the list is not forced back to the top.
                retrieveMerchantList(true, false);
            }
        });

        merchantListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Disabled so a second tap cannot launch another detail screen; onResume enables
                // it again.
                merchantListView.setEnabled(false);
                tempPosition = position;
                MerchantInfoDTO merchantInfoDTO = (MerchantInfoDTO) merchantList.get(position);
                Intent intent;
                intent = new Intent(context, MerchantDetailActivity.class);
                // The detail screen receives the merchant through
                // AppCache.selectedMerchantInfoDTO, not through intent extras.
                AppCache.selectedMerchantInfoDTO = merchantInfoDTO;
                MerchantCategoryListActivity.this.startActivityForResult(intent, REQUEST_VIEW_MERCHANT_DETAIL);
            }
        });

        merchantListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging only starts once the list holds at least one full page, so a short first
                // page never triggers a scroll load. pageSize is 30, set by each browse refresh.
                if (merchantList.size() >= pageSize) {
                    // loadingMore starts true and only a response clears it, so
                    // scrolling cannot request the next page before the first response has
                    // arrived.
                    if (!noMoreData && firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore) {
                        //to avoid multiple calls for last item
                        loadingMore = true;
                        retrieveMerchantList(false, false);
                    }
                }
            }
        });

        //first time retrieve data
        retrieveMerchantList(true, false);


        layoutMerchantCategoryListContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //hide the keyboard
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Tapping the category container hides the keyboard and drops focus from the
                // search bar.
                inputMethodManager.hideSoftInputFromWindow(txtSearchBar.getWindowToken(), 0);
                txtSearchBar.clearFocus();
            }
        });

        //toggle search results when the search bar gains focus
        txtSearchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only gaining focus switches panels; losing focus leaves the current panel as it
                // is.
                if (b) {

                    if (txtSearchBar.getText().toString().equals("")) {
                        searchResultListView.setVisibility(View.GONE);
                        searchResultLayout.setVisibility(View.GONE);
                        layoutMerchantListContainer.setVisibility(View.VISIBLE);
                    } else {
                        //show search results
                        searchResultListView.setVisibility(View.VISIBLE);
                        searchResultLayout.setVisibility(View.VISIBLE);
                        layoutMerchantListContainer.setVisibility(View.GONE);
                    }
                }
            }
        });


        //done search on keyboard input
        txtSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                if (action == EditorInfo.IME_ACTION_SEARCH) {

                    // A search submitted from the browse panel first makes the results panel
                    // visible.
                    if (searchResultLayout.getVisibility() == View.GONE) {
                        searchResultLayout.setVisibility(View.VISIBLE);
                        layoutMerchantListContainer.setVisibility(View.GONE);
                    }

                    //hide the keyboard
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(txtSearchBar.getWindowToken(), 0);


                    //retrieve search merchant list
                    loadingProgressBarSearch.setVisibility(View.VISIBLE);
                    searchResultListView.setVisibility(View.GONE);
                    layoutMerchantListContainer.setVisibility(View.GONE);
                    // The one-argument overload is the search request; true resets the search to
                    // page 0 and clears old results.
                    retrieveMerchantList(true);
                    return true;
                } else {
                    return false;
                }

            }
        });

        //text changed
        txtSearchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the bar returns to browsing: for example, with 0 browse merchants
                // loaded it shows lblNoResultFound instead of an empty list.
                if (txtSearchBar.getText().toString().equals("")) {
                    searchResultListView.setVisibility(View.GONE);
                    searchResultLayout.setVisibility(View.GONE);
                    layoutMerchantListContainer.setVisibility(View.VISIBLE);
                    merchantListView.setVisibility(merchantList.isEmpty() ? View.GONE : View.VISIBLE);
                    lblNoResultFound.setVisibility(merchantList.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    //show search results
                    searchResultListView.setVisibility(View.VISIBLE);
                    searchResultLayout.setVisibility(View.VISIBLE);
                    layoutMerchantListContainer.setVisibility(View.GONE);
                }
            }
        });


        searchResultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Search paging needs at least 50 results loaded, because searchPageSize never
                // changes from 50.
                if (merchantSearchesList.size() >= searchPageSize) {
                    // Shares loadingMore with the browse list's scroll listener.
                    if (!searchNoMoreData && firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore) {
                        //to avoid multiple calls for last item
                        loadingMore = true;
                        // false appends the next search page to the existing results.
                        retrieveMerchantList(false);
                    }
                }
            }
        });

        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Same double-tap guard as the browse list; onResume enables it again.
                searchResultListView.setEnabled(false);
                tempPosition = position;
                MerchantInfoDTO merchantInfoDTO = (MerchantInfoDTO) merchantSearchesList.get(position);

                AppCache.selectedMerchantInfoDTO = merchantInfoDTO;

                Intent intent = new Intent(context, MerchantDetailActivity.class);
                // Shares the browse request code, so the rating write-back looks in
                // merchantSearchesList while the search panel is visible.
                startActivityForResult(intent, REQUEST_VIEW_MERCHANT_DETAIL);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables both lists that a row tap disabled before opening the detail screen.
        if (merchantListView != null) {
            merchantListView.setEnabled(true);
        }

        if (searchResultListView != null) {
            searchResultListView.setEnabled(true);
        }

        isContextActive = true;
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //when region / city changed
        if (requestCode == REQUEST_CHANGE_STATE) {
            // The result changes the region and city filters, then reloads browsing from page 0.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // A missing or empty regionId leaves the previous region unchanged, while the
                    // value "-99" clears it.
                    if (data.getStringExtra("regionId") != null && data.getStringExtra("regionId").length() > 0) {
                        if (data.getStringExtra("regionId").equals("-99")) {
                            regionId = null;
                        } else {
                            regionId = data.getStringExtra("regionId");
                        }
                    }
                    // Unlike regionId, a missing or empty cityId clears the city filter.
                    if (data.getStringExtra("cityId") != null && data.getStringExtra("cityId").length() > 0) {
                        cityId = data.getStringExtra("cityId");
                    } else {
                        cityId = null;
                    }
                } else {
                    regionId = null;
                    cityId = null;
                }
                // isChangeCategory true makes the reply scroll the list back to the top once
                // anything has loaded.
                retrieveMerchantList(true, true);

            }
        }
        //returning from merchant detail
        else if (requestCode == REQUEST_VIEW_MERCHANT_DETAIL) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // tempPosition is set by either list's click handler, so the lookup indexes
                    // the list whose panel is shown.
                    if (tempPosition > -1) {
                        // For example, after tapping row 3 of the search results, the search panel
                        // is still visible, so entry 3 of merchantSearchesList is updated.
                        MerchantInfoDTO merchantInfoDTO = (MerchantInfoDTO) (searchResultLayout.getVisibility() == View.VISIBLE ? merchantSearchesList : merchantList).get(tempPosition);
                        if (merchantInfoDTO.outlets != null) {
                            if (merchantInfoDTO.outlets.size() > 0) {
                                // A missing outletRating extra defaults to 0.
                                merchantInfoDTO.outlets.get(0).rating = data.getDoubleExtra("outletRating", 0);
                            }
                        }
                        if (merchantInfoDTO.outlet != null) {
                            merchantInfoDTO.outlet.rating = data.getDoubleExtra("outletRating", 0);
                        }
                        // Both adapters are notified because the updated entry may belong to
                        // either list.
                        merchantListAdapter.notifyDataSetChanged();
                        merchantListSearchAdapter.notifyDataSetChanged();

                        //also update in last view store cache lastViewCacheList
                        updateLastViewCacheRating(data.getDoubleExtra("outletRating", 0));
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Reads the recently-viewed JSON list from AppCache, sets the given rating on its first
     * entry's outlet and first outlets item, and stores the list back as JSON; an absent, empty or
     * null-parsing value leaves the cache untouched.
     */
    private void updateLastViewCacheRating(double outletRating) {

        if (AppCache.getString("RECENTLY_VIEW_PREF") != null) {
            if (AppCache.getString("RECENTLY_VIEW_PREF").length() > 0) {

                Gson gson = new Gson();
                Type myType = null;

                // The TypeToken supplies the generic list type that Gson needs to build
                // MerchantInfoDTO elements.
                myType = new TypeToken<ArrayList<MerchantInfoDTO>>() {
                }.getType();

                List<MerchantInfoDTO> lastViewCacheList = gson.fromJson(AppCache.getString("RECENTLY_VIEW_PREF"), myType);
                if (lastViewCacheList != null) {
                    if (lastViewCacheList.size() > 0) {
                        MerchantInfoDTO merchantInfoDTO = lastViewCacheList.get(0);
                        if (merchantInfoDTO.outlets != null) {
                            if (merchantInfoDTO.outlets.size() > 0) {
                                merchantInfoDTO.outlets.get(0).rating = outletRating;
                            }
                        }
                        if (merchantInfoDTO.outlet != null) {
                            merchantInfoDTO.outlet.rating = outletRating;
                        }
                        //replace the first entry
                        lastViewCacheList.remove(0);
                        lastViewCacheList.add(0, merchantInfoDTO);

                        //check is it more than 5
                        if (lastViewCacheList.size() > MerchantDetailActivity.RECENTLY_VIEW_MAX_SIZE) {
                            lastViewCacheList.remove(lastViewCacheList.size() - 1);
                        }

                        // Store it
                        AppCache.putString("RECENTLY_VIEW_PREF", gson.toJson(lastViewCacheList));
                    }
                }
            }
        }
    }


    /**
     * Retrieve all merchant list
     *
     * @param isRefresh isRefresh
     */
    private void retrieveMerchantList(boolean isRefresh, final boolean isChangeCategory) {
        // Browse and search share loadingMore; search keeps its own page number, size and
        // noMoreData.
        if (isRefresh) {
            // A browse refresh sets the page size to 30 and clears the list at once, so the old
            // rows vanish before the reply arrives.
            pageNo = 0;
            pageSize = 30;
            noMoreData = false;
            merchantList.clear();
            merchantListAdapter.notifyDataSetChanged();
            merchantFeaturedList.clear();
        }

        String latitude = null;
        String longitude = null;

        if (AppCache.lastLocation != null) {
            // Coordinates are sent as decimal strings; with no last location both stay null.
            latitude = "" + AppCache.lastLocation.getLatitude();
            longitude = "" + AppCache.lastLocation.getLongitude();
        }

        // For example, if page 2 is still pending with id 4 and a pull refresh sends id 5, the
        // reply for id 4 is ignored and cannot append stale rows to the refreshed list.
        final int requestId = ++browseRequestId;
        AppApi.retrieveMerchantList(Constants.MERCHANT_LIST_SORT_BY_DISTANCE, searchText, regionId, cityId, String.valueOf(categorySelectedId), latitude, longitude, -1, pageNo, pageSize, new DataHandler<MerchantInfoDTO>(MerchantInfoDTO.class) {
            @Override
            public void onSuccess(MerchantInfoDTO dto) {
                if (requestId != browseRequestId) {
                    return;
                }

                loadingMore = false;

                if (dto.featuredMerchants != null) {
                    if (dto.featuredMerchants.size() > 0) {
                        for (MerchantInfoDTO merchantInfoDTO : dto.featuredMerchants) {
                            merchantFeaturedList.add(merchantInfoDTO);
                        }
                    }
                }


                if (dto.merchants != null) {
                    if (dto.merchants.size() > 0) {
                        // With pageSize 30, a reply of 12 merchants appends them and sets
                        // noMoreData; a reply of exactly 30 keeps paging open for the next scroll.
                        if (dto.merchants.size() < pageSize) {
                            noMoreData = true;
                        }
                        for (MerchantInfoDTO merchantInfoDTO : dto.merchants) {
                            merchantList.add(merchantInfoDTO);
                        }
                        merchantListView.setVisibility(View.VISIBLE);
                        lblNoResultFound.setVisibility(View.GONE);
                        // pageNo advances only on a non-empty page, so an empty or failed page is
                        // asked for again from the same index.
                        pageNo++;
                    } else {
                        // An empty page after a refresh shows the no-results label; during a
                        // load-more it only stops paging and keeps the rows already shown.
                        noMoreData = true;
                        if (isRefresh) {
                            merchantListView.setVisibility(View.GONE);
                            lblNoResultFound.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    noMoreData = true;
                    if (isRefresh) {
                        merchantListView.setVisibility(View.GONE);
                        lblNoResultFound.setVisibility(View.VISIBLE);
                    }
                }

                // Both refresh indicators are cleared on each successful reply, whether it was a
                // refresh or a load-more.
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);

                merchantListAdapter.notifyDataSetChanged();

                //To avoid list scroll to specific position, we will force scroll to top...
                if ((merchantFeaturedList != null && merchantFeaturedList.size() > 0
                        || merchantList != null && merchantList.size() > 0) && isChangeCategory) {
                    merchantListView.setSelection(0);
                }
            }

            @Override
            public void onFailure(MerchantInfoDTO dto) {
                if (requestId != browseRequestId) {
                    return;
                }
                // On failure the browse list is hidden even when earlier pages were already
                // loaded.
                loadingMore = false;
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                merchantListView.setVisibility(View.GONE);
                merchantListAdapter.notifyDataSetChanged();
                lblNoResultFound.setVisibility(View.VISIBLE);
                // An alert needs a visible window, so it is skipped once the activity has stopped.
                if (isContextActive) {
                    Util.showAlertDialog(MerchantCategoryListActivity.this.context, MerchantCategoryListActivity.this.context.getString(R.string.alert_dialog_info_title), MerchantCategoryListActivity.this.context.getString(R.string.alert_dialog_retrieve_merchants_failed_message));
                }

            }
        });
    }

    /**
     * Retrieve merchant list based on search text
     *
     * @param isRefresh isRefresh
     */
    private void retrieveMerchantList(boolean isRefresh) {
        // Unlike the browse refresh, the cleared search list is not redrawn until the reply calls
        // notifyDataSetChanged.
        if (isRefresh) {
            searchPageNo = 0;
            searchPageSize = 50;
            searchNoMoreData = false;
            merchantSearchesList.clear();
        }

        String latitude = null;
        String longitude = null;

        if (AppCache.lastLocation != null) {
            latitude = "" + AppCache.lastLocation.getLatitude();
            longitude = "" + AppCache.lastLocation.getLongitude();
        }

        // The query is read from the search bar at call time, so a scroll load uses the text
        // showing now, not the text of the first page.
        AppApi.retrieveMerchantList(Constants.MERCHANT_LIST_SORT_BY_DISTANCE, txtSearchBar.getText().toString(), regionId, cityId, String.valueOf(categorySelectedId), latitude, longitude, -1, searchPageNo, searchPageSize, new DataHandler<MerchantInfoDTO>(MerchantInfoDTO.class) {
            @Override
            public void onSuccess(MerchantInfoDTO dto) {
                // Search replies carry no request id, so every reply is applied in the order it
                // arrives.
                loadingMore = false;
                if (dto.merchants != null) {
                    if (dto.merchants.size() > 0) {
                        // With searchPageSize 50, a reply of 20 sets searchNoMoreData; a full 50
                        // keeps search paging open.
                        if (dto.merchants.size() < searchPageSize) {
                            searchNoMoreData = true;
                        }
                        for (MerchantInfoDTO merchantInfoDTO : dto.merchants) {
                            merchantSearchesList.add(merchantInfoDTO);
                        }
                        searchResultListView.setVisibility(View.VISIBLE);
                        merchantListView.setVisibility(View.VISIBLE);
                        lblNoResultFound.setVisibility(View.GONE);
                        // searchPageNo advances only when results arrive, like pageNo for
                        // browsing.
                        searchPageNo++;
                    } else {
                        searchNoMoreData = true;
                        // An empty reply to a refresh shows the shared no-results label; an empty
                        // load-more keeps the results already shown.
                        if (isRefresh) {
                            merchantListView.setVisibility(View.GONE);
                            searchResultListView.setVisibility(View.GONE);
                            lblNoResultFound.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    searchNoMoreData = true;
                    if (isRefresh) {
                        merchantListView.setVisibility(View.GONE);
                        searchResultListView.setVisibility(View.GONE);
                        lblNoResultFound.setVisibility(View.VISIBLE);
                    }
                }

                loadingProgressBarSearch.setVisibility(View.GONE);
                merchantListSearchAdapter.notifyDataSetChanged();
                // Keeps the browse panel hidden while results are being shown.
                layoutMerchantListContainer.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(MerchantInfoDTO dto) {
                // Failure clears the shared paging guard, hides the results list and shows
                // lblNoResultFound, even if earlier pages were already loaded.
                loadingMore = false;
                loadingProgressBarSearch.setVisibility(View.GONE);
                searchResultListView.setVisibility(View.GONE);
                layoutMerchantListContainer.setVisibility(View.GONE);
                lblNoResultFound.setVisibility(View.VISIBLE);
                merchantListSearchAdapter.notifyDataSetChanged();

                // Same visibility gate as the browse failure alert, with the search failure
                // message.
                if (isContextActive) {
                    Util.showAlertDialog(MerchantCategoryListActivity.this.context, MerchantCategoryListActivity.this.getString(R.string.alert_dialog_info_title), MerchantCategoryListActivity.this.getString(R.string.alert_dialog_merchant_searches_failed_message));
                }

            }
        });
    }


}
