package my.aj.mykaddiscover.android.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.gson.Gson;
import com.raltalin.android.http.DataHandler;
import java.util.ArrayList;
import java.util.List;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.BannerAdapter;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.MemberProfileDTO;
import my.aj.mykaddiscover.android.model.MerchantCategoryDTO;
import my.aj.mykaddiscover.android.model.MerchantInfoDTO;
import my.aj.mykaddiscover.android.model.PromotionBannerDTO;
import my.aj.mykaddiscover.android.model.SliderItem;
import my.aj.mykaddiscover.android.model.WalletDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

/**
 * Home screen fragment for the Indonesia tab. The first load is a chain of requests: promotion
 * banners, then merchant categories, then the member profile if logged in. The last step to finish
 * reveals the home layout and hides the progress bar. A pull-to-refresh runs the same chain with
 * isPullToRefresh true, and it ends by stopping the swipe indicator instead.
 */
public class HomeFragmentIndonesia extends Fragment {

    protected Activity mActivity;
    private HorizontalScrollView limitedTimeHorizontalScrollView,getRewardsHorizontalView;
    private LinearLayout limitedTimeItemLayout,hotDealsItemLayout,getRewardsItemLayout;
    private ArrayList<DTO> promotionBannerList, merchantCategoryList,merchantOnlineStoreList;
    private ArrayList<DTO> popularMerchantList,newestMerchantList;
    private List<SliderItem> sliderItems;
    private String searchText;
    /**
     * noMoreData and loadingMore, like pageNo and pageSize, are shared by the newest and popular
     * merchant loaders. A reset or page increment in one affects the next request of the other.
     */
    private boolean noMoreData = false,loadingMore = true;
    private BannerAdapter bannerAdapter;
    private RelativeLayout bannerLayout, layoutHotDeal;
    private TextView lblAnnouncement, lblLimitedTime, lblGetRewardsTitle;
    private int pageSize,pageNo;
    private ConstraintLayout layoutHomeComponentsContainer;
    private RelativeLayout layoutTopBarWithCovidScanner;
    private ImageView imgCovidTrackerIcon;
    private MemberProfileDTO tempMemberProfileDTO;
    private Gson gson;
    private ContentLoadingProgressBar loadingProgressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String cityId,regionId,mainOnlineStoreUrl;


    /**
     * The alert is shown only while the home tab is current, under either tab type. This keeps it
     * off other tabs when a late reply arrives.
     */
    private void noInternetConnectionAlertView(){
        if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB
                || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

            // The dialog cannot be dismissed by back or an outside tap; only OK closes it.
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.alert_dialog_info_title));
            builder.setMessage(getString(R.string.alert_dialog_no_internet_connection_message));
            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    }

    private void retrievePromotionBannerList(final boolean isPullToRefresh) {
        promotionBannerList.clear();

        AppApi.retrievePromotion(new DataHandler<PromotionBannerDTO>(PromotionBannerDTO.class) {
            @Override
            public void onSuccess(PromotionBannerDTO dto) {
                if(dto.resources != null && dto.resources.size() > 0){
                    for(PromotionBannerDTO bannerDTO : dto.resources){
                        promotionBannerList.add(bannerDTO);
                        sliderItems.add(new SliderItem(bannerDTO.image));
                    }
                }

                if (isPullToRefresh) {
                    if(promotionBannerList.size() > 0) {
                        bannerAdapter.notifyDataSetChanged();
                        bannerLayout.setVisibility(View.VISIBLE);
                        lblAnnouncement.setVisibility(View.VISIBLE);
                        // Auto-swiping restarts only when there are banners to show.
                        autoSwipe();
                    }
                    else {
                        bannerLayout.setVisibility(View.GONE);
                        lblAnnouncement.setVisibility(View.GONE);
                    }
                } else {
                    // On the first load this success continues the chain. A pull-to-refresh does
                    // not reload categories from here; it only redraws the banners.
                    retrieveMerchantCategory(isPullToRefresh);
                    createHomeHeader();
                }
            }

            @Override
            public void onFailure(PromotionBannerDTO dto) {
                if (isPullToRefresh) {
                    bannerLayout.setVisibility(View.GONE);
                    lblAnnouncement.setVisibility(View.GONE);
                } else {
                    bannerLayout.setVisibility(View.GONE);
                    lblAnnouncement.setVisibility(View.GONE);
                    retrieveMerchantCategory(isPullToRefresh);
                    if(mActivity != null){
                        // The header is built only if this fragment's tab is showing when the
                        // reply arrives.
                        if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB
                                || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            createHomeHeader();
                        }
                    }
                }
            }
        });
    }

    private void retrieveNewestMerchantList(final boolean isRefresh) {
        if (isRefresh) {
            pageNo = 0;
            pageSize = 50;
            noMoreData = false;
            newestMerchantList.clear();
        }

        String latitude = null;
        String longitude = null;
        if (AppCache.lastLocation != null) {
            // Coordinates are sent only when a location is cached. Otherwise latitude and
            // longitude go to the request as null.
            latitude = "" + AppCache.lastLocation.getLatitude();
            longitude = "" + AppCache.lastLocation.getLongitude();
        }
        // pageNo is shared with retrievePopularMerchantList. Running both without isRefresh
        // advances one counter, so neither list pages independently.
        AppApi.retrieveMerchantList(Constants.MERCHANT_LIST_SORT_BY_DISTANCE, searchText, regionId, cityId, "23", latitude, longitude, -1, pageNo, pageSize, new DataHandler<MerchantInfoDTO>(MerchantInfoDTO.class) {
            @Override
            public void onSuccess(MerchantInfoDTO dto) {
                loadingMore = false;
                if (dto.merchants != null && dto.merchants.size() > 0) {
                    // A short page marks the end. With pageSize 50, a reply of 30 merchants sets
                    // noMoreData, and an empty reply sets it too.
                    if (dto.merchants.size() < pageSize) {
                        noMoreData = true;
                    }
                    for (MerchantInfoDTO merchantInfoDTO : dto.merchants) {
                        newestMerchantList.add(merchantInfoDTO);
                    }
                    lblLimitedTime.setVisibility(View.VISIBLE);
                    limitedTimeItemLayout.setVisibility(View.VISIBLE);
                    limitedTimeHorizontalScrollView.setVisibility(View.VISIBLE);
                    // pageNo advances only after a non-empty page, so a retry after an empty or
                    // failed reply asks for the same page again.
                    pageNo++;
                }
                else {
                    noMoreData = true;
                    lblLimitedTime.setVisibility(View.GONE);
                    limitedTimeItemLayout.setVisibility(View.GONE);
                    limitedTimeHorizontalScrollView.setVisibility(View.GONE);
                }

                setNewestMerchantListItem();
            }

            @Override
            public void onFailure(MerchantInfoDTO dto) {
                lblLimitedTime.setVisibility(View.GONE);
                limitedTimeItemLayout.setVisibility(View.GONE);
                limitedTimeHorizontalScrollView.setVisibility(View.GONE);
            }
        });
    }

    private void retrievePopularMerchantList(final boolean isRefresh) {
        if (isRefresh) {
            pageNo = 0;
            pageSize = 50;
            noMoreData = false;
            popularMerchantList.clear();
        }

        String latitude = null;
        String longitude = null;
        if (AppCache.lastLocation != null) {
            latitude = "" + AppCache.lastLocation.getLatitude();
            longitude = "" + AppCache.lastLocation.getLongitude();
        }
        AppApi.retrieveMerchantList(Constants.MERCHANT_LIST_SORT_BY_DISTANCE, searchText, regionId, cityId, "24", latitude, longitude, -1, pageNo, pageSize, new DataHandler<MerchantInfoDTO>(MerchantInfoDTO.class) {
            @Override
            public void onSuccess(MerchantInfoDTO dto) {
                loadingMore = false;
                if (dto.merchants != null && dto.merchants.size() > 0) {
                    if (dto.merchants.size() < pageSize) {
                        noMoreData = true;
                    }
                    for (MerchantInfoDTO merchantInfoDTO : dto.merchants) {
                        popularMerchantList.add(merchantInfoDTO);
                    }
                    layoutHotDeal.setVisibility(View.VISIBLE);
                    hotDealsItemLayout.setVisibility(View.VISIBLE);
                    pageNo++;
                }
                else
                {
                    noMoreData = true;
                    layoutHotDeal.setVisibility(View.GONE);
                    hotDealsItemLayout.setVisibility(View.GONE);
                }
                // The swipe gesture is re-enabled on success and on failure, so a failed load
                // never leaves pull-to-refresh disabled.
                swipeRefreshLayout.setEnabled(true);
                setPopularMerchantListItem();
            }

            @Override
            public void onFailure(MerchantInfoDTO dto) {
                swipeRefreshLayout.setEnabled(true);
                layoutHotDeal.setVisibility(View.GONE);
                hotDealsItemLayout.setVisibility(View.GONE);
            }
        });
    }

    private void retrieveMerchantCategory(final boolean isPullToRefresh){

        // Both lists are emptied before the request, so a failed reply leaves them empty rather
        // than stale.
        merchantCategoryList.clear();
        merchantOnlineStoreList.clear();

        AppApi.retrieveMerchantCategory(new DataHandler<MerchantCategoryDTO>(MerchantCategoryDTO.class) {
            @Override
            public void onSuccess(MerchantCategoryDTO merchantCategoryDTO) {
                if(merchantCategoryDTO.categories != null && merchantCategoryDTO.categories.size() > 0){
                    for(MerchantCategoryDTO categoryDTO : merchantCategoryDTO.categories){
                        merchantCategoryList.add(categoryDTO);
                    }
                    updateMerchantCategoryList();
                }

                if(merchantCategoryDTO.onlineStores != null && merchantCategoryDTO.onlineStores.size() > 0){
                    for(MerchantCategoryDTO categoryDTO : merchantCategoryDTO.onlineStores){
                        merchantOnlineStoreList.add(categoryDTO);
                    }
                }

                if(merchantCategoryDTO.onlineStoreUrl != null && merchantCategoryDTO.onlineStoreUrl.length() > 0){
                    // An empty or missing URL in the reply keeps the previously stored online
                    // store URL.
                    mainOnlineStoreUrl = merchantCategoryDTO.onlineStoreUrl;
                }

                if(isPullToRefresh) {

                    updateOnlineStoreList();

                    if(merchantCategoryList != null && merchantCategoryList.size() > 0){
                        getRewardsItemLayout.setVisibility(View.VISIBLE);
                        getRewardsHorizontalView.setVisibility(View.VISIBLE);
                        lblGetRewardsTitle.setVisibility(View.VISIBLE);
                    }
                    else{
                        getRewardsItemLayout.setVisibility(View.GONE);
                        getRewardsHorizontalView.setVisibility(View.GONE);
                        lblGetRewardsTitle.setVisibility(View.GONE);
                    }

                    // This call always runs on refresh, even with no categories, so the category
                    // row is rebuilt from the emptied list.
                    updateMerchantCategoryList();
                    if(AppCache.isLogin()) {
                        retrieveMemberProfile(isPullToRefresh);
                    }
                    else{
                        // When logged out, the chain ends here on refresh. When logged in,
                        // retrieveMemberProfile stops the indicator instead.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
                else{
                    if(AppCache.isLogin()) {
                        retrieveMemberProfile(isPullToRefresh);

                        if(merchantCategoryList != null && merchantCategoryList.size() > 0){
                            getRewardsItemLayout.setVisibility(View.VISIBLE);
                            getRewardsHorizontalView.setVisibility(View.VISIBLE);
                            lblGetRewardsTitle.setVisibility(View.VISIBLE);
                        }
                        else{
                            getRewardsItemLayout.setVisibility(View.GONE);
                            getRewardsHorizontalView.setVisibility(View.GONE);
                            lblGetRewardsTitle.setVisibility(View.GONE);
                        }
                    }
                    else {
                        // When logged out, the first load ends here, so the header is built and
                        // the progress bar is hidden in this step.
                        createHomeHeader();
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(MerchantCategoryDTO merchantCategoryDTO) {
                if(isPullToRefresh) {
                    getRewardsItemLayout.setVisibility(View.GONE);
                    getRewardsHorizontalView.setVisibility(View.GONE);
                    lblGetRewardsTitle.setVisibility(View.GONE);
                    if (AppCache.isLogin()) {
                        retrieveMemberProfile(isPullToRefresh);
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
                else{
                    getRewardsItemLayout.setVisibility(View.GONE);
                    getRewardsHorizontalView.setVisibility(View.GONE);
                    lblGetRewardsTitle.setVisibility(View.GONE);
                    if (AppCache.isLogin()) {
                        retrieveMemberProfile(isPullToRefresh);
                        createHomeHeader();
                    } else {
                        // On a failed first load while logged out, only the progress bar is
                        // hidden. The header came from the banner step.
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void retrieveMemberProfile(final boolean isPullToRefresh) {
        AppApi.retrieveMemberProfile(new DataHandler<MemberProfileDTO>(MemberProfileDTO.class) {
            @Override
            public void onSuccess(MemberProfileDTO dto) {
                Util.log("*** Retrieve Member Profile Success ***");
                if (dto.resources != null && dto.resources.size() > 0) {
                    // Only the first resource is used as the member's profile. It is cached as
                    // JSON via gson.
                    tempMemberProfileDTO = dto.resources.get(0);
                    AppCache.updateMemberProfile(gson.toJson(tempMemberProfileDTO));


                    // An empty or missing affiliate id keeps any earlier value stored under
                    // AFFILIATE_ID_REF.
                    if(tempMemberProfileDTO.affiliate_id != null && tempMemberProfileDTO.affiliate_id.length() > 0){
                        AppCache.putString("AFFILIATE_ID_REF",tempMemberProfileDTO.affiliate_id);
                    }
                }

                if (isPullToRefresh) {
                    // After the fragment loses its activity, the reply changes no views.
                    if (mActivity != null) {
                        // When offline, only the alert is shown. The swipe indicator and progress
                        // bar are left as they are.
                        if (!Util.isOnline(mActivity)) {
                            noInternetConnectionAlertView();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            updateUserProfile();
                        }
                    }
                }
                else{
                    if (mActivity != null) {
                        if (!Util.isOnline(mActivity)) {
                            noInternetConnectionAlertView();
                        } else {
                            createHomeHeader();
                            // This is where the first load makes the home layout visible. A
                            // profile failure takes the same path below, so a profile error still
                            // shows the screen.
                            layoutHomeComponentsContainer.setVisibility(View.VISIBLE);
                            layoutTopBarWithCovidScanner.setVisibility(View.VISIBLE);
                            imgCovidTrackerIcon.setVisibility(View.VISIBLE);
                            loadingProgressBar.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(MemberProfileDTO dto) {
                Util.log("*** Retrieve Member Profile Failed ***");
                if (isPullToRefresh) {
                    if (mActivity != null) {
                        if (!Util.isOnline(mActivity)) {
                            noInternetConnectionAlertView();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            updateUserProfile();
                        }
                    }
                }
                else{
                    if (mActivity != null) {
                        if (!Util.isOnline(mActivity)) {
                            noInternetConnectionAlertView();
                        } else {
                            createHomeHeader();
                            layoutHomeComponentsContainer.setVisibility(View.VISIBLE);
                            layoutTopBarWithCovidScanner.setVisibility(View.VISIBLE);
                            imgCovidTrackerIcon.setVisibility(View.VISIBLE);
                            loadingProgressBar.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Re-fetches the profile outside the load chain, refreshes the cache and updates the profile
     * views. On failure it only stops the swipe indicator and keeps the cached profile.
     */
    public void updateMemberProfile(){
        AppApi.retrieveMemberProfile(new DataHandler<MemberProfileDTO>(MemberProfileDTO.class) {
            @Override
            public void onSuccess(MemberProfileDTO dto) {
                Util.log("*** Retrieve Member Profile Success ***");

                if(dto.resources != null && dto.resources.size() > 0){
                    MemberProfileDTO tempMemberProfile = dto.resources.get(0);
                    AppCache.updateMemberProfile(gson.toJson(tempMemberProfile));

                    if(tempMemberProfile.affiliate_id!=null && tempMemberProfile.affiliate_id.length() > 0){
                        AppCache.putString("AFFILIATE_ID_REF",tempMemberProfile.affiliate_id);
                    }
                }

                swipeRefreshLayout.setRefreshing(false);
                updateUserProfile();
            }

            @Override
            public void onFailure(MemberProfileDTO dto) {
                Util.log("*** Retrieve Member Profile Failed ***");
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Sends the wallet card id to the server. The result is only logged, and the UI does not
     * change either way.
     */
    private void saveWalletIdCardId(String walletIdCardId){
        AppApi.saveWalletId(walletIdCardId, new DataHandler<WalletDTO>(WalletDTO.class) {
            @Override
            public void onSuccess(WalletDTO dto) {
                Util.log("*** Save Wallet ID Card ID Success ***");
            }

            @Override
            public void onFailure(WalletDTO dto) {
                Util.log("*** Save Wallet ID Card ID Failed ***");
            }
        });
    }

}
