/*
 * Shows a paged list of merchants near the last known location, and a separate paged
 * keyword-search list that takes its place while the search bar holds text. The first view
 * creation fetches merchant categories and then, whatever that outcome, loads the first page of
 * the nearby list. Swipe-to-refresh, scrolling to the bottom and the keyboard search action all go
 * through retrieveMerchantList, and the isSearchResult flag sends each call to one of the two
 * lists. Both lists share one set of paging fields. Tapping a row opens the merchant detail screen
 * through AppCache, and the rating it returns is written back into the tapped row and into the
 * cached recently-viewed list.
 */
package my.aj.mykaddiscover.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.quadanex.statusbar.StatusBarColorManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltalin.android.http.DataHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.MerchantListAdapter;
import my.aj.mykaddiscover.android.adapter.MerchantListSearchAdapter;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.MerchantCategoryDTO;
import my.aj.mykaddiscover.android.model.MerchantInfoDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

public class NearbyMerchantFragment extends Fragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; used as the context for adapters,
     * system services and the status bar manager.
     */
    protected Activity mActivity;

    /**
     * Request code that onActivityResult matches to recognise results from the merchant detail
     * screen.
     */
    private static final int REQUEST_VIEW_MERCHANT_DETAIL = 102;

    /**
     * Inflated once and kept, so coming back to this fragment reuses the views, adapters and
     * loaded rows instead of rebuilding them.
     */
    private View rootView;
    private RelativeLayout layoutSearchBarContainer, layoutMerchantListContainer, searchResultLayout, layoutMerchantCategoryListContainer;
    private EditText txtSearchBar;
    private ListView merchantListView, searchResultListView;
    private MerchantListAdapter merchantListAdapter;
    private MerchantListSearchAdapter merchantListSearchAdapter;
    private ContentLoadingProgressBar progressBar, loadingProgressBarSearch;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView lblNoResultFound;

    /**
     * Index of the next page to request; it advances only after a response that holds at least one
     * merchant.
     */
    private int pageNo = 0;
    /**
     * Starts at 50, but every refresh sets it to 30. It is both the size that triggers scroll
     * paging and the size that marks a short, final page.
     */
    private int pageSize = 50;
    /**
     * Shared by both lists; once set, scroll paging stops until a refresh or a cleared search bar
     * resets it.
     */
    private boolean noMoreData = false;
    /**
     * Starts true, so scroll paging stays blocked until the first list response arrives. The
     * scroll listeners set it before paging, and a successful response clears it.
     */
    private boolean loadingMore = true;
    /**
     * Category filter sent as a string with every list request; nothing here changes it from -99.
     */
    private int categorySelectedId = -99;
    private String searchText;

    /**
     * Row index of the last tapped merchant; it stays -1 until a row is tapped.
     */
    private int tempPosition = -1;
    /**
     * Picks the list that the next retrieveMerchantList call fills; every caller sets it right
     * before the call.
     */
    private boolean isSearchResult = false;
    /**
     * Counter raised by each nearby-list request, so that only the newest nearby request's
     * callbacks touch the screen.
     */
    private int listRequestId = 0;

    /**
     * These lists are never replaced, only cleared and refilled, so each adapter keeps its list
     * and shows changes after notifyDataSetChanged.
     */
    private ArrayList<DTO> merchantList = new ArrayList<>();
    private ArrayList<DTO> merchantSearchesList = new ArrayList<>();
    private ArrayList<MerchantCategoryDTO> merchantCategoryList = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The status bar is styled here and again in onResume, which restores it after other
        // screens change it.
        StatusBarColorManager statusBarColorManager = new StatusBarColorManager(mActivity);
        statusBarColorManager.setStatusBarColorRes(android.R.color.transparent, false, false);
        statusBarColorManager.setStatusBarBackground(R.drawable.mss_mall_toolbar_background, false, false);
        statusBarColorManager.setLightStatusBar(false);

        // All setup below, including the first network load, runs only on the first view creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_nearby_merchant, container, false);

            layoutSearchBarContainer = (RelativeLayout) rootView.findViewById(R.id.layoutSearchBarContainer);
            txtSearchBar = (EditText) rootView.findViewById(R.id.txtSearchBar);
            merchantListView = (ListView) rootView.findViewById(R.id.merchantListView);
            searchResultListView = (ListView) rootView.findViewById(R.id.searchResultListView);
            progressBar = (ContentLoadingProgressBar) rootView.findViewById(R.id.loadingProgressBar);
            loadingProgressBarSearch = (ContentLoadingProgressBar) rootView.findViewById(R.id.loadingProgressBarSearch);
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
            lblNoResultFound = (TextView) rootView.findViewById(R.id.lblNoResultFound);
            layoutMerchantListContainer = rootView.findViewById(R.id.layoutMerchantListContainer);
            searchResultLayout = rootView.findViewById(R.id.searchResultLayout);
            layoutMerchantCategoryListContainer = rootView.findViewById(R.id.layoutMerchantCategoryListContainer);

            Util.log("Current Fragment: Nearby Merchant Fragment (onCreateView)");

            merchantListAdapter = new MerchantListAdapter(mActivity, merchantList);
            merchantListView.setAdapter(merchantListAdapter);
            // The nearby list and the search bar stay hidden until the first list response shows
            // them.
            merchantListView.setVisibility(View.GONE);
            layoutSearchBarContainer.setVisibility(View.GONE);

            merchantListSearchAdapter = new MerchantListSearchAdapter(mActivity, merchantSearchesList);
            searchResultListView.setAdapter(merchantListSearchAdapter);
            searchResultListView.setVisibility(View.GONE);
            loadingProgressBarSearch.setVisibility(View.GONE);

            // Pull-to-refresh always reloads the nearby list from page 0, never the search
            // results.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                isSearchResult = false;
                retrieveMerchantList(true);
            });

            merchantListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // Pages only when the list holds at least one page, the last page was full,
                    // the last row is on screen and no request is in flight. With pageSize 30 and
                    // 30 rows, rows 20 to 29 on screen give 20 + 10 == 30, so the next page is
                    // requested.
                    if (merchantList.size() >= pageSize) {
                        if (!noMoreData) {
                            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                                if (!loadingMore) {
                                    // Setting the flag before the request stops repeated onScroll
                                    // calls from asking for the same page twice.
                                    loadingMore = true;
                                    isSearchResult = false;
                                    retrieveMerchantList(false);
                                }
                            }
                        }
                    }
                }
            });

            merchantListView.setOnItemClickListener((parent, view, position, id) -> {
                // Disabled so a second tap cannot open another detail screen; onResume enables it
                // again.
                merchantListView.setEnabled(false);

                // Kept so onActivityResult can find the row whose rating must be updated.
                tempPosition = position;
                MerchantInfoDTO merchantInfoDTO = (MerchantInfoDTO) merchantList.get(position);

                Intent intent = new Intent(mActivity, MerchantDetailActivity.class);
                // The detail screen gets the merchant from AppCache, not from the intent.
                AppCache.selectedMerchantInfoDTO = merchantInfoDTO;
                startActivityForResult(intent, REQUEST_VIEW_MERCHANT_DETAIL);
            });

            // A tap on the category area hides the keyboard and takes focus from the search bar.
            layoutMerchantCategoryListContainer.setOnClickListener(v -> {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtSearchBar.getWindowToken(), 0);
                txtSearchBar.clearFocus();
            });

            /* SearchBar Event */
            txtSearchBar.setOnFocusChangeListener((v, hasFocus) -> {
                // On focus the visible panel follows the text: an empty bar shows the nearby list,
                // otherwise the earlier search results are shown.
                if (hasFocus) {
                    if (txtSearchBar.getText().toString().equals("")) {
                        searchResultListView.setVisibility(View.GONE);
                        searchResultLayout.setVisibility(View.GONE);
                        merchantListView.setVisibility(View.VISIBLE);
                        layoutMerchantListContainer.setVisibility(View.VISIBLE);
                    } else {
                        searchResultListView.setVisibility(View.VISIBLE);
                        searchResultLayout.setVisibility(View.VISIBLE);
                        layoutMerchantListContainer.setVisibility(View.GONE);
                    }
                }
            });

            txtSearchBar.setOnEditorActionListener((v, actionId, event) -> {
                boolean handled = false;
                // Only the keyboard search action starts a search; for other actions it returns
                // false, leaving them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchResultLayout.getVisibility() == View.GONE) {
                        searchResultLayout.setVisibility(View.VISIBLE);
                        layoutMerchantListContainer.setVisibility(View.GONE);
                    }

                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtSearchBar.getWindowToken(), 0);
                    txtSearchBar.clearFocus();

                    // The spinner shows and the results list hides until the response arrives; a
                    // success shows the list again only if merchants came back.
                    loadingProgressBarSearch.setVisibility(View.VISIBLE);
                    searchResultListView.setVisibility(View.GONE);
                    layoutMerchantListContainer.setVisibility(View.GONE);

                    handled = true;
                    isSearchResult = true;
                    // A new search always restarts at page 0 and drops earlier results.
                    retrieveMerchantList(true);
                }
                return handled;
            });

            txtSearchBar.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the text goes back to the nearby list without a new request. Search
                    // paging may have changed the shared paging fields, so they are rebuilt from
                    // the nearby list's size.
                    if (txtSearchBar.getText().toString().equals("")) {
                        searchResultListView.setVisibility(View.GONE);
                        searchResultLayout.setVisibility(View.GONE);
                        merchantListView.setVisibility(View.VISIBLE);
                        layoutMerchantListContainer.setVisibility(View.VISIBLE);
                        lblNoResultFound.setVisibility(merchantList.isEmpty() ? View.VISIBLE : View.GONE);

                        // With pageSize 30, 60 rows give pageNo 2 and noMoreData false; 45 rows
                        // give pageNo 1 and noMoreData true, since 45 % 30 is 15 and marks a short
                        // last page.
                        pageNo = merchantList.size() / pageSize;
                        noMoreData = merchantList.size() % pageSize != 0;

                        merchantListAdapter.notifyDataSetChanged();
                    } else {
                        searchResultListView.setVisibility(View.VISIBLE);
                        searchResultLayout.setVisibility(View.VISIBLE);
                        layoutMerchantListContainer.setVisibility(View.GONE);
                    }
                }
            });

            searchResultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // The same paging rule as the nearby list, using the same shared paging
                    // fields.
                    if (merchantSearchesList.size() >= pageSize) {
                        if (!noMoreData) {
                            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                                if (!loadingMore) {
                                    loadingMore = true;
                                    isSearchResult = true;

                                    retrieveMerchantList(false);
                                }
                            }
                        }
                    }
                }
            });

            searchResultListView.setOnItemClickListener((parent, view, position, id) -> {
                // Disabled against double taps until onResume, as for the nearby list.
                searchResultListView.setEnabled(false);

                tempPosition = position;
                AppCache.selectedMerchantInfoDTO = (MerchantInfoDTO) merchantSearchesList.get(position);

                Intent intent = new Intent(mActivity, MerchantDetailActivity.class);
                startActivityForResult(intent, REQUEST_VIEW_MERCHANT_DETAIL);
            });

            // Categories load first; both of their callbacks then start the first nearby-list
            // load.
            retrieveMerchantCategory();
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only detail-screen results are handled here; other request codes go to the superclass.
        if (requestCode == REQUEST_VIEW_MERCHANT_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing intent, or no tapped row, leaves every list and the cache unchanged.
                if (data != null && tempPosition > -1) {

                    //Sync merchantInfo in the list whose panel is shown with the rating returned from the merchant detail page

                    MerchantInfoDTO merchantInfoDTO = (MerchantInfoDTO) (searchResultLayout.getVisibility() == View.VISIBLE ? merchantSearchesList : merchantList).get(tempPosition);

                    // The returned rating goes to the first outlet and to the single outlet,
                    // whichever is present, and defaults to 0 when the extra is absent.
                    if (merchantInfoDTO.outlets != null && merchantInfoDTO.outlets.size() > 0) {
                        merchantInfoDTO.outlets.get(0).rating = data.getDoubleExtra("outletRating", 0);
                    }
                    if (merchantInfoDTO.outlet != null) {
                        merchantInfoDTO.outlet.rating = data.getDoubleExtra("outletRating", 0);
                    }

                    // Both adapters are refreshed because the changed row may belong to either
                    // list.
                    merchantListAdapter.notifyDataSetChanged();
                    merchantListSearchAdapter.notifyDataSetChanged();
                    // The same rating is copied into the recently-viewed cache.
                    updateLastViewCacheRating(data.getDoubleExtra("outletRating", 0));
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException.
        this.mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detach.
        this.mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.log("Current Fragment: Nearby Merchant Fragment (onResume)");

        // Turns rows back on after the item-click handlers disabled them, for example when coming
        // back from the detail screen.
        if (merchantListView != null) {
            merchantListView.setEnabled(true);
        }
        if (searchResultListView != null) {
            searchResultListView.setEnabled(true);
        }

        StatusBarColorManager statusBarColorManager = new StatusBarColorManager(mActivity);
        statusBarColorManager.setStatusBarColorRes(android.R.color.transparent, false, false);
        statusBarColorManager.setStatusBarBackground(R.drawable.mss_mall_toolbar_background, false, false);
        statusBarColorManager.setLightStatusBar(false);
    }

    /**
     * Writes the rating into the first entry of the recently-viewed list, stored as a JSON array
     * of MerchantInfoDTO under RECENTLY_VIEW_PREF, and saves the list back. A missing or empty
     * value, or one that decodes to an empty list, does nothing.
     */
    private void updateLastViewCacheRating(double rating) {

        if (AppCache.getString("RECENTLY_VIEW_PREF") != null && AppCache.getString("RECENTLY_VIEW_PREF").length() > 0) {

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // MerchantInfoDTO objects rather than maps.
            Type type = new TypeToken<ArrayList<MerchantInfoDTO>>() {
            }.getType();
            List<MerchantInfoDTO> recentlyViewList = gson.fromJson(AppCache.getString("RECENTLY_VIEW_PREF"), type);

            if (recentlyViewList != null && recentlyViewList.size() > 0) {

                MerchantInfoDTO recentlyViewModel = recentlyViewList.get(0);

                if (recentlyViewModel.outlets != null && recentlyViewModel.outlets.size() > 0) {
                    recentlyViewModel.outlets.get(0).rating = rating;
                }
                if (recentlyViewModel.outlet != null) {
                    recentlyViewModel.outlet.rating = rating;
                }

                // Removing and re-adding index 0 leaves the order unchanged; the entry was already
                // changed in place.
                recentlyViewList.remove(0);
                recentlyViewList.add(0, recentlyViewModel);

                // At most one entry is trimmed from the end, so a stored list longer than the
                // limit by two or more stays over it.
                if (recentlyViewList.size() > MerchantDetailActivity.RECENTLY_VIEW_MAX_SIZE) {
                    recentlyViewList.remove(recentlyViewList.size() - 1);
                }

                AppCache.putString("RECENTLY_VIEW_PREF", gson.toJson(recentlyViewList));
            }
        }
    }

    /**
     * Clears and refills the category list from the server; success and failure alike then start
     * the first nearby-list load, so merchants load even when categories fail.
     */
    private void retrieveMerchantCategory() {
        merchantCategoryList.clear();

        AppApi.retrieveMerchantCategory(new DataHandler<MerchantCategoryDTO>(MerchantCategoryDTO.class) {
            @Override
            public void onSuccess(MerchantCategoryDTO dto) {
                // A null response or null categories leave the category list empty.
                if (dto != null) {
                    if (dto.categories != null) {
                        for (MerchantCategoryDTO mCDTO : dto.categories) {
                            merchantCategoryList.add(mCDTO);
                        }
                    }
                }
                isSearchResult = false;
                retrieveMerchantList(true);
            }

            @Override
            public void onFailure(MerchantCategoryDTO dto) {
                isSearchResult = false;
                retrieveMerchantList(true);
            }
        });
    }

    /**
     * Requests one page. With refresh set, it restarts at page 0 and empties only the list
     * selected by isSearchResult. Both callbacks use the value isSearchResult had when the
     * request was sent.
     */
    private void retrieveMerchantList(final boolean refresh) {
        // Captured now because callers change isSearchResult before later requests, and the
        // callbacks must act on the list this request was for.
        final boolean requestForSearch = isSearchResult;
        // Search requests reuse the current id and skip the staleness check. If a nearby request
        // gets id 3 and a refresh then gets 4, the late response for 3 is dropped.
        final int requestId = requestForSearch ? listRequestId : ++listRequestId;

        if (refresh) {
            pageNo = 0;
            // Every refresh sets the page size to 30, for both lists.
            pageSize = 30;
            noMoreData = false;

            // Only the target list is emptied; the other list keeps its rows.
            if (isSearchResult) {
                merchantSearchesList.clear();
            } else {
                merchantList.clear();
            }
        }

        String latitude = null;
        String longitude = null;
        // Results are always sorted by distance.
        String sortBy = Constants.MERCHANT_LIST_SORT_BY_DISTANCE;
        // With no known location, latitude and longitude are sent as null.
        if (AppCache.lastLocation != null) {
            latitude = AppCache.lastLocation.getLatitude() + "";
            longitude = AppCache.lastLocation.getLongitude() + "";
        }

        // Search text is read from the bar at request time and trimmed, so paging requests use the
        // bar's current text. Blank text becomes null, the same as a nearby request.
        if (isSearchResult) {
            if (txtSearchBar.getText().toString().trim().equalsIgnoreCase("")) {
                searchText = null;
            } else {
                searchText = txtSearchBar.getText().toString().trim();
            }
        } else {
            searchText = null;
        }

        // The request sends the current pageNo and pageSize and the category as a string.
        AppApi.retrieveMerchantList(sortBy, searchText, null, null, String.valueOf(categorySelectedId), latitude, longitude, -1, pageNo, pageSize, new DataHandler<MerchantInfoDTO>(MerchantInfoDTO.class) {
            @Override
            public void onSuccess(MerchantInfoDTO dto) {
                // Drops responses to nearby requests that a newer nearby request has replaced.
                if (!requestForSearch && requestId != listRequestId) {
                    return;
                }
                // Any accepted success lets the next scroll-triggered page go out.
                loadingMore = false;

                if (dto.merchants != null && dto.merchants.size() > 0) {
                    // A short page is treated as the last one: 12 merchants with pageSize 30 stop
                    // further paging.
                    if (dto.merchants.size() < pageSize) {
                        noMoreData = true;
                    }

                    if (requestForSearch) {
                        for (MerchantInfoDTO merchantInfoDTO : dto.merchants) {
                            merchantSearchesList.add(merchantInfoDTO);
                        }
                        searchResultListView.setVisibility(View.VISIBLE);
                    } else {
                        for (MerchantInfoDTO merchantInfoDTO : dto.merchants) {
                            merchantList.add(merchantInfoDTO);
                        }
                    }

                    // The nearby list view is made visible after any non-empty page, including a
                    // search page.
                    merchantListView.setVisibility(View.VISIBLE);
                    lblNoResultFound.setVisibility(View.GONE);
                    // The page number advances only here, so an empty page is asked for again on
                    // the next refresh.
                    pageNo++;

                } else {
                    // An empty response ends paging. On a refresh it also shows the no-result label
                    // in place of both lists.
                    noMoreData = true;

                    if (refresh) {
                        merchantListView.setVisibility(View.GONE);
                        searchResultListView.setVisibility(View.GONE);
                        lblNoResultFound.setVisibility(View.VISIBLE);
                    }
                }

                // Each branch hides only its own loading indicator and refreshes only its own
                // adapter.
                if (requestForSearch) {
                    loadingProgressBarSearch.setVisibility(View.GONE);
                    merchantListSearchAdapter.notifyDataSetChanged();
                    layoutMerchantListContainer.setVisibility(View.GONE);

                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    merchantListAdapter.notifyDataSetChanged();
                }

                // The search bar appears after the first response, whether it succeeds or fails.
                layoutSearchBarContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(MerchantInfoDTO dto) {
                // Stale nearby failures are ignored, as with successes.
                if (!requestForSearch && requestId != listRequestId) {
                    return;
                }

                // A failed search, even a paging request, hides the results and shows the
                // no-result label.
                if (requestForSearch) {
                    swipeRefreshLayout.setRefreshing(false);
                    loadingProgressBarSearch.setVisibility(View.GONE);
                    searchResultListView.setVisibility(View.GONE);
                    layoutMerchantListContainer.setVisibility(View.GONE);
                    lblNoResultFound.setVisibility(View.VISIBLE);
                    merchantListSearchAdapter.notifyDataSetChanged();

                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    // A failed nearby paging request keeps the loaded rows on screen; only a
                    // failed refresh shows the no-result label.
                    if (refresh) {
                        merchantListView.setVisibility(View.GONE);
                        lblNoResultFound.setVisibility(View.VISIBLE);
                    }
                    merchantListAdapter.notifyDataSetChanged();
                }

                layoutSearchBarContainer.setVisibility(View.VISIBLE);
            }
        });
    }
}
