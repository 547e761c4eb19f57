/*
 * Loads a list of store categories, shows them as a row of tabs, and fills a grid with catalogue
 * items for the chosen tab. onCreate binds the views and the adapter, then requests the
 * categories. When they arrive, "All" is put first and the tabs are built, and the first build
 * asks for the unfiltered catalogue. A catalogue reply replaces the shared item list, then follows
 * each "next" link page by page, appending to the same list. A counter stamps each fresh catalogue
 * request, so replies and pages from an earlier selection are dropped.
 */
package my.aj.mykaddiscover.android.app;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.ButterKnife;

import com.raltalin.android.http.DataHandler;

import java.util.ArrayList;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.MssOnlineStoreGridViewAdapter;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.MssOnlineStoreCategoryDTO;
import my.aj.mykaddiscover.android.model.MssOnlineStoreDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Util;

public class OnlineStoreActivity extends AppCompatActivity {
    private AppImageView toolbarBack;
    private CustomFontTextView toolbarTitle;
    private LinearLayout productCategoryLayout;
    private GridView shopOneTimeCategoryGridView;
    private TextView lblEmptyMssOnlineList;
    private ContentLoadingProgressBar loadingProgressBar;

    /**
     * Built over mssOnlineStoreItemList itself, so the grid shows whatever that list holds once
     * notifyDataSetChanged is called.
     */
    private MssOnlineStoreGridViewAdapter mssOnlineStoreGridViewAdapter;
    /**
     * Shared by the grid and both catalogue callbacks: the first page of a request clears it and
     * each later page appends to it.
     */
    private ArrayList<MssOnlineStoreDTO> mssOnlineStoreItemList = new ArrayList<>();
    /**
     * Category names with "All" at index 0; each name also serves as the id sent as the catalogue
     * filter.
     */
    private ArrayList<String> mssOnlineCategoryList = new ArrayList<>();
    /**
     * Stays true until the first tab build, which uses it to highlight the first cell and start
     * the unfiltered load exactly once.
     */
    private boolean isFirstLoop = true;
    /**
     * Name of the tab last tapped; null until a tap, so every tab but the first is drawn grey on
     * the first build.
     */
    private String categorySelectedId;
    /**
     * Raised by each new catalogue request and left unchanged by paging, so pages of the current
     * selection pass the staleness check.
     */
    private int catalogueRequestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_store);

        AppCache.init(this);
        ButterKnife.bind(this);

        // Clearing the translucent flag and letting the window draw system bar backgrounds is what
        // makes setStatusBarColor take effect.
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        toolbarBack = findViewById(R.id.toolbarBackIcon);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        productCategoryLayout = findViewById(R.id.productCategoryLayout);
        shopOneTimeCategoryGridView = findViewById(R.id.shopOneTimeCategoryGridView);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
        lblEmptyMssOnlineList = findViewById(R.id.lblEmptyMssOnlineList);

        // The spinner shows from the start until a catalogue reply or a failure hides it.
        loadingProgressBar.setVisibility(View.VISIBLE);
        loadingProgressBar.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(this, R.color.my_primary_color), PorterDuff.Mode.MULTIPLY);

        toolbarTitle.setText(R.string.mss_online_store_detail_online_store_title);

        toolbarBack.setOnClickListener(view -> onBackPressed());

        mssOnlineStoreGridViewAdapter = new MssOnlineStoreGridViewAdapter(this, mssOnlineStoreItemList);
        shopOneTimeCategoryGridView.setAdapter(mssOnlineStoreGridViewAdapter);

        getMssOnlineCategoriesList();

        shopOneTimeCategoryGridView.setOnItemClickListener((adapterView, view, position, id) -> {
            // position indexes the same list the adapter displays, so it maps straight to the
            // tapped item.
            MssOnlineStoreDTO mssOnlineStoreDTO = mssOnlineStoreItemList.get(position);
            mssOnlineStoreGridViewAdapter.updateSelectedGridView(position, mssOnlineStoreDTO.id,true);
        });
    }

    /**
     * Rebuilds the whole tab row from mssOnlineCategoryList; it runs after the categories load and
     * again on every tab tap.
     */
    private void updateMssOnlineCategoryList() {
        if (mssOnlineCategoryList != null && mssOnlineCategoryList.size() > 0) {
            // Old cells are removed first so repeated rebuilds do not stack duplicate tabs.
            productCategoryLayout.removeAllViews();
            for (int col = 0; col < mssOnlineCategoryList.size(); col++) {
                View cellLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_list_product_category, null);
                TextView tvCategoryName = cellLayout.findViewById(R.id.categoryName);
                final View bottomDividerCategory = cellLayout.findViewById(R.id.bottomDividerCategoryName);
                RelativeLayout redemptProductCategoryLayout = cellLayout.findViewById(R.id.redemptProductCategoryLayout);
                tvCategoryName.setText(mssOnlineCategoryList.get(col));

                // The label text doubles as the id, so the filter sent to the server is the
                // category name itself.
                final String categoryId = mssOnlineCategoryList.get(col);

                // Only the first cell of the first build gets here; it is "All", so that tab is
                // highlighted and the "None" filter is requested.
                if (isFirstLoop) {
                    bottomDividerCategory.setVisibility(View.VISIBLE);
                    tvCategoryName.setTextColor(getResources().getColor(R.color.my_primary_color));
                    isFirstLoop = false;
                    getMssOnlineStoreCatalogueList("None");
                } else {
                    // The selected tab is highlighted and disabled, so tapping it again does not
                    // refetch.
                    if (categorySelectedId != null && categorySelectedId.equals(categoryId)) {
                        bottomDividerCategory.setVisibility(View.VISIBLE);
                        tvCategoryName.setTextColor(getResources().getColor(R.color.my_primary_color));
                        redemptProductCategoryLayout.setEnabled(false);
                    } else {
                        bottomDividerCategory.setVisibility(View.INVISIBLE);
                        tvCategoryName.setTextColor(getResources().getColor(R.color.colorLightGray));
                    }
                }

                // A tap hides the grid, shows the spinner, records the selection, rebuilds the row
                // so only this tab is highlighted, and then fetches its items.
                redemptProductCategoryLayout.setOnClickListener(v -> {
                    shopOneTimeCategoryGridView.setVisibility(View.GONE);
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    isFirstLoop = false;
                    categorySelectedId = categoryId;
                    tvCategoryName.setTextColor(getResources().getColor(R.color.my_primary_color));
                    updateMssOnlineCategoryList();

                    // "All" is sent as "None", the same filter the first load uses.
                    if (categorySelectedId.equals("All")) {
                        getMssOnlineStoreCatalogueList("None");
                    } else {
                        getMssOnlineStoreCatalogueList(categoryId);
                    }
                });

                productCategoryLayout.addView(cellLayout);
            }
        }
    }

    private void getMssOnlineCategoriesList() {
        AppApi.getMssOnlineCategoriesList(new DataHandler<MssOnlineStoreCategoryDTO>(MssOnlineStoreCategoryDTO.class) {
            @Override
            public void onSuccess(MssOnlineStoreCategoryDTO mssOnlineStoreCategoryDTO) {
                if (mssOnlineStoreCategoryDTO != null) {
                    System.out.println("MssOnlineStoreCategoryDTO : " + mssOnlineStoreCategoryDTO.categories);
                    // "All" goes in before the server categories so it becomes the first tab, the
                    // one the first build highlights.
                    mssOnlineCategoryList.add("All");
                    mssOnlineCategoryList.addAll(mssOnlineStoreCategoryDTO.categories);
                    updateMssOnlineCategoryList();
                }
            }

            @Override
            public void onFailure(MssOnlineStoreCategoryDTO mssOnlineStoreCategoryDTO) {
                Util.log("getMssOnlineCategoriesList : onFailure");
                lblEmptyMssOnlineList.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.GONE);
                productCategoryLayout.setVisibility(View.GONE);
                shopOneTimeCategoryGridView.setVisibility(View.GONE);
            }
        });
    }

    private void getMssOnlineStoreCatalogueList(String filterName) {
        // Pre-increment gives each request a new id. Example: the first load gets 1 and a tap
        // makes it 2, so a late reply to request 1 sees 1 != 2 and returns.
        final int requestId = ++catalogueRequestId;
        AppApi.getMssOnlineStoreList(filterName, false, new DataHandler<MssOnlineStoreDTO>(MssOnlineStoreDTO.class) {
            @Override
            public void onSuccess(MssOnlineStoreDTO mssOnlineStoreDTO) {
                // A reply for a category that is no longer selected is ignored.
                if (requestId != catalogueRequestId) {
                    return;
                }
                // A null reply or a count of zero shows the empty label instead of the grid.
                if (mssOnlineStoreDTO != null && mssOnlineStoreDTO.count > 0) {
                    // Clearing only here means the first page replaces the previous selection's
                    // items, and later pages add to it.
                    mssOnlineStoreItemList.clear();
                    for (MssOnlineStoreDTO mssOnlineStoreDTO1 : mssOnlineStoreDTO.results) {
                        mssOnlineStoreItemList.add(mssOnlineStoreDTO1);
                    }
                    mssOnlineStoreGridViewAdapter.notifyDataSetChanged();
                    shopOneTimeCategoryGridView.setVisibility(View.VISIBLE);
                    loadingProgressBar.setVisibility(View.GONE);
                    lblEmptyMssOnlineList.setVisibility(View.GONE);

                    if (mssOnlineStoreDTO.next != null && mssOnlineStoreDTO.next.length() > 0) {
                        // Takes the text after the last "?category=" in the next link; a link
                        // ending in "?category=X" yields "X", which is passed on with the paging
                        // flag set.
                        String getPage = mssOnlineStoreDTO.next.substring(mssOnlineStoreDTO.next.lastIndexOf("?category="));
                        getPage = getPage.replace("?category=","");
                        // Starts a chain of page requests that ends when a page has no next link.
                        updateCatalogueListWithPaging(getPage);
                    }
                } else {
                    lblEmptyMssOnlineList.setVisibility(View.VISIBLE);
                    loadingProgressBar.setVisibility(View.GONE);
                    shopOneTimeCategoryGridView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(MssOnlineStoreDTO mssOnlineStoreDTO) {
                Util.log("getMssOnlineStoreList : onFailure");
                lblEmptyMssOnlineList.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.GONE);
                shopOneTimeCategoryGridView.setVisibility(View.GONE);
            }
        });
    }

    private void updateCatalogueListWithPaging(String getPage) {
        // Reuses the current id without raising it, so a page is kept until the user picks another
        // tab and a new request raises the counter.
        final int requestId = catalogueRequestId;
        AppApi.getMssOnlineStoreList(getPage, true, new DataHandler<MssOnlineStoreDTO>(MssOnlineStoreDTO.class) {
            @Override
            public void onSuccess(MssOnlineStoreDTO mssOnlineStoreDTO) {
                // A page for a category that is no longer selected is ignored.
                if (requestId != catalogueRequestId) {
                    return;
                }
                if (mssOnlineStoreDTO != null && mssOnlineStoreDTO.count > 0) {
                    // Pages are appended without clearing, so the grid grows as each page arrives.
                    for (MssOnlineStoreDTO mssOnlineStoreDTO1 : mssOnlineStoreDTO.results) {
                        mssOnlineStoreItemList.add(mssOnlineStoreDTO1);
                    }
                    mssOnlineStoreGridViewAdapter.notifyDataSetChanged();
                    shopOneTimeCategoryGridView.setVisibility(View.VISIBLE);
                    loadingProgressBar.setVisibility(View.GONE);
                    lblEmptyMssOnlineList.setVisibility(View.GONE);

                    if (mssOnlineStoreDTO.next != null && mssOnlineStoreDTO.next.length() > 0) {
                        // Same extraction as the first page: the text after the last "?category="
                        // becomes the next page's argument.
                        String getPageAgain = mssOnlineStoreDTO.next.substring(mssOnlineStoreDTO.next.lastIndexOf("?category="));
                        getPageAgain = getPageAgain.replace("?category=","");
                        updateCatalogueListWithPaging(getPageAgain);
                    }
                } else {
                    // A page with a zero count hides the grid and shows the empty label, whatever
                    // items earlier pages loaded.
                    lblEmptyMssOnlineList.setVisibility(View.VISIBLE);
                    loadingProgressBar.setVisibility(View.GONE);
                    shopOneTimeCategoryGridView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(MssOnlineStoreDTO mssOnlineStoreDTO) {
                Util.log("getMssOnlineStoreList : onFailure");
            }
        });
    }
}
