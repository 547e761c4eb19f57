package my.aj.mykaddiscover.android.app;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.BannerAdapter;
import my.aj.mykaddiscover.android.component.MyBannerViewPager;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.MemberProfileDTO;
import my.aj.mykaddiscover.android.model.MerchantCategoryDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.MssViewControlManager;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletCardModelVO;

// This file is an excerpt showing part of the HomeFragmentIndonesia class. This part builds the
// home screen header, handles banner paging, online stores, payment and wallet entry taps,
// and the session and social sign-out flow. It uses these members declared elsewhere in the class:
//   private void updateUserProfile()
//   private void noInternetConnectionAlertView()
//   private void initSdkFirstTime()
//   private void initSdkNormal()
//   private void initSdkWithAutoLogin()
//   private void createSaveWalletIdBodyString(String walletId)
//   private void getRootedPhoneAlertView()
//   private void autoSwipe()
public class HomeFragmentIndonesia extends Fragment {

    protected Activity mActivity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout bannerLayout;
    private MyBannerViewPager bannerViewPager;
    private LinearLayout onlineStoreItemLayout;
    private HorizontalScrollView onlineStoresHorizontalScrollView;
    private int paymentType;
    private ProgressDialog progressDialog;
    private boolean isMssPayCardClicked = false;

    private Gson gson;
    private Handler handler;
    private Runnable runnable;

    private MaterialCardView makePaymentByCashOrCashpointLayout;
    private LinearLayout paymentTypeLayout;
    private MaterialCardView makePaymentByMssPayLayout;
    private ContentLoadingProgressBar mssPayLoadingProgressBar;
    private TextView userMssPayBalance;
    private TextView lblAnnouncement;
    private TextView lblOnlineStore;
    private TextView linkedButtonViewAllOnlineStore;

    private MemberProfileDTO tempMemberProfileDTO;

    private MaterialCardView availablePointsCardViewIndo;

    private BannerAdapter bannerAdapter;
    private ArrayList<DTO> promotionBannerList;
    private ArrayList<DTO> merchantOnlineStoreList;

    private MssViewControlManager.Payment_Type strPaymentMethod;

    GoogleSignInClient mGoogleSignInClient;

    /**
     * Builds the header views and attaches every click and touch listener. It reads
     * promotionBannerList without a null check, so that list must be non-null here.
     */
    private void createHomeHeader() {
        //initialize view's visibility
        if (AppCache.isHaveCountry()) {
            // In Indonesia only the wallet payment card is hidden, and paymentTypeLayout keeps its
            // layout visibility. Every other case, including no country cached, shows
            // paymentTypeLayout.
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                makePaymentByMssPayLayout.setVisibility(View.GONE);
            } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                paymentTypeLayout.setVisibility(View.VISIBLE);
            } else {
                paymentTypeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            paymentTypeLayout.setVisibility(View.VISIBLE);
        }
        mssPayLoadingProgressBar.setVisibility(View.GONE);
        userMssPayBalance.setVisibility(View.VISIBLE);

        //initialize banner's visibility and viewPager
        if (promotionBannerList.size() > 0) {
            bannerLayout.setVisibility(View.VISIBLE);
            lblAnnouncement.setVisibility(View.VISIBLE);
            bannerAdapter = new BannerAdapter(mActivity, promotionBannerList);
            bannerViewPager.setAdapter(bannerAdapter);
            bannerViewPager.setScrollDurationFactor(3.0);
            bannerAdapter.notifyDataSetChanged();
            bannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Drops any pending run of runnable on handler whenever a page is selected, so
                    // a queued advance does not fire straight after the page changes.
                    if (handler != null)
                        handler.removeCallbacks(runnable);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Pull-to-refresh is allowed only while the pager is idle, so a sideways
                    // banner drag is never taken as a refresh gesture.
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
                }
            });
            // Auto scrolling starts only when there is at least one banner.
            autoSwipe(); //auto scroll banner
        } else {
            bannerLayout.setVisibility(View.GONE);
        }

        //disable swipe refresh on left or right scroll
        onlineStoresHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Refresh is turned off while the online-store row is dragged and back on when the
                // finger lifts. Returning false lets the scroll view still handle the touch
                // itself.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    swipeRefreshLayout.setEnabled(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    swipeRefreshLayout.setEnabled(true);
                }
                return false;
            }
        });

        if (mActivity != null) {
            updateUserProfile();
        }

        makePaymentByCashOrCashpointLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card is disabled first, so a second tap cannot start another scan or
                // permission request. Nothing in this handler turns it back on.
                makePaymentByCashOrCashpointLayout.setEnabled(false);
                paymentType = Constants.PAYMENT_TYPE_CASH_OR_CASHPOINT; //Set Payment_Type
                // Camera permission is checked at runtime only from API 23. Below that, the scan
                // starts straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    strPaymentMethod = MssViewControlManager.Payment_Type.paymentTypeCashPoint;
                    if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 888 marks this camera request. The scan is not started
                        // here; it stays unstarted until permission is granted.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 888);
                        return;
                    } else {
                        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(HomeFragmentIndonesia.this);
                        integrator.setCaptureActivity(ScannerActivity.class);
                        integrator.setOrientationLocked(true);
                        integrator.addExtra("PROMPT_MESSAGE", "");
                        integrator.addExtra("PAYMENT_TYPE", MssViewControlManager.Payment_Type.paymentTypeCashPoint);
                        integrator.addExtra("IS_MAKE_PAYMENT", true);
                        integrator.initiateScan();
                    }
                } else {
                    IntentIntegrator integrator = IntentIntegrator.forSupportFragment(HomeFragmentIndonesia.this);
                    integrator.setCaptureActivity(ScannerActivity.class);
                    integrator.setOrientationLocked(true);
                    integrator.addExtra("PROMPT_MESSAGE", "");
                    integrator.addExtra("PAYMENT_TYPE", MssViewControlManager.Payment_Type.paymentTypeCashPoint);
                    integrator.addExtra("IS_MAKE_PAYMENT", true);
                    integrator.initiateScan();
                }
            }
        });

        // This uses the same cash or cash-point scan flow as the card above, started from the
        // points card.
        availablePointsCardViewIndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                availablePointsCardViewIndo.setEnabled(false);
                paymentType = Constants.PAYMENT_TYPE_CASH_OR_CASHPOINT; //Set Payment_Type
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    strPaymentMethod = MssViewControlManager.Payment_Type.paymentTypeCashPoint;
                    if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 888);
                        return;
                    } else {
                        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(HomeFragmentIndonesia.this);
                        integrator.setCaptureActivity(ScannerActivity.class);
                        integrator.setOrientationLocked(true);
                        integrator.addExtra("PROMPT_MESSAGE", "");
                        integrator.addExtra("PAYMENT_TYPE", MssViewControlManager.Payment_Type.paymentTypeCashPoint);
                        integrator.addExtra("IS_MAKE_PAYMENT", true);
                        integrator.initiateScan();
                    }
                } else {
                    IntentIntegrator integrator = IntentIntegrator.forSupportFragment(HomeFragmentIndonesia.this);
                    integrator.setCaptureActivity(ScannerActivity.class);
                    integrator.setOrientationLocked(true);
                    integrator.addExtra("PROMPT_MESSAGE", "");
                    integrator.addExtra("PAYMENT_TYPE", MssViewControlManager.Payment_Type.paymentTypeCashPoint);
                    integrator.addExtra("IS_MAKE_PAYMENT", true);
                    integrator.initiateScan();
                }
            }
        });

        makePaymentByMssPayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The card is disabled and a progress dialog is shown that cannot be cancelled,
                // both before any of the checks below run.
                makePaymentByMssPayLayout.setEnabled(false);
                progressDialog = ProgressDialog.show(getActivity(), "",
                        getString(R.string.alert_dialog_progress_dialog_message), true, false);

                isMssPayCardClicked = true;

                if (getActivity() != null) {
                    if (Util.isOnline(getActivity())) {
                        // Keeps the cached wallet id in line with the profile. When the profile
                        // has an id, it wins: a different cached id is cleared before the new one
                        // is stored. When the profile has none, the card id of the first saved
                        // wallet card is sent through createSaveWalletIdBodyString.
                        if (tempMemberProfileDTO != null) {
                            if (tempMemberProfileDTO.fasspay_wallet_id != null && tempMemberProfileDTO.fasspay_wallet_id.length() > 0) {
                                if (AppCache.isHaveWalletID()) {
                                    if (!tempMemberProfileDTO.fasspay_wallet_id.equalsIgnoreCase(AppCache.getString("WALLET_ID_PREF"))) {
                                        AppCache.clearWalletId();
                                        AppCache.putString("WALLET_ID_PREF", tempMemberProfileDTO.fasspay_wallet_id);
                                    }
                                } else {
                                    AppCache.putString("WALLET_ID_PREF", tempMemberProfileDTO.fasspay_wallet_id);
                                }
                            } else {
                                if (AppCache.isHaveWalletID() && AppCache.isHaveWalletInfo()) {
                                    final SSWalletCardModelVO walletCardModelVO =
                                            gson.fromJson(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF"), SSWalletCardModelVO.class);
                                    if (walletCardModelVO.getWalletCardList() != null && walletCardModelVO.getWalletCardList().get(0) != null) {
                                        createSaveWalletIdBodyString(((SSWalletCardVO) walletCardModelVO.getWalletCardList().get(0)).getCardId());
                                    }
                                }
                            }
                        }

                        // Before the SDK is set up, a phone flagged as rooted only gets the alert.
                        // With no session stored, the session is first set to the validating value
                        // and the first-time init runs. A stored session goes on only when it
                        // holds that validating value; any other value sends the user to login.
                        if (!AppCache.isSdkInitialized()) {
                            // rooted phones are kept away from the wallet SDK
                            if (!AppCache.getBoolean("ROOTED_PHONE_PREF")) {
                                if (AppCache.isHaveSession()) {
                                    if (AppCache.getString("MSS_SESSION_PREFERENCE").equals(Constants.MSS_SESSION_VALIDATING)) {
                                        initSdkFirstTime();
                                    } else {
                                        invalidSessionRouteToLogin();
                                    }
                                } else {
                                    AppCache.putString("MSS_SESSION_PREFERENCE", Constants.MSS_SESSION_VALIDATING);
                                    initSdkFirstTime();
                                }
                            } else {
                                // The dialog is dismissed only while the home tab is current in
                                // either tab host. On any other tab it is left as it is.
                                if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                                    progressDialog.dismiss();
                                }
                                getRootedPhoneAlertView();
                            }
                        } else {
                            // Once the SDK is set up, a wallet login takes the normal init, unless
                            // the phone is rooted. Without a wallet login, a cached wallet id
                            // starts auto-login. With no id, the user goes to wallet registration,
                            // whose result comes back under request code 555.
                            if (AppCache.isWalletLogin()) {
                                if (!AppCache.getBoolean("ROOTED_PHONE_PREF")) {
                                    initSdkNormal();
                                } else {
                                    if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                                        progressDialog.dismiss();
                                    }
                                    getRootedPhoneAlertView();
                                }
                            } else {
                                if (AppCache.getString("WALLET_ID_PREF") != null && AppCache.getString("WALLET_ID_PREF").length() > 0) {
                                    if (progressDialog != null) {
                                        // The dialog from the start of this handler is shown
                                        // again, or a new one is created if it is null, while
                                        // auto-login runs.
                                        progressDialog.show();
                                    } else {
                                        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message),
                                                true, false);
                                    }
                                    initSdkWithAutoLogin();
                                } else {
                                    if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                                        progressDialog.dismiss();
                                    }

                                    Intent intent = new Intent(getActivity(), WalletRegistrationActivity.class);
                                    intent.putExtra(WalletRegistrationActivity.INTENT_PARAMS_FROM_WHERE, Constants.WALLET_REGISTER_FROM_HOME_FRAGMENT);
                                    startActivityForResult(intent, 555);
                                }
                            }
                        }
                    } else {
                        // Offline or detached: the dialog is dismissed and the card is enabled
                        // again, so the user can retry.
                        if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                            progressDialog.dismiss();
                        }
                        makePaymentByMssPayLayout.setEnabled(true);
                        noInternetConnectionAlertView();
                    }
                } else {
                    if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                        progressDialog.dismiss();
                    }
                    makePaymentByMssPayLayout.setEnabled(true);
                }
            }
        });

        if (merchantOnlineStoreList != null && merchantOnlineStoreList.size() > 0) {
            onlineStoresHorizontalScrollView.setVisibility(View.VISIBLE);
            lblOnlineStore.setVisibility(View.VISIBLE);
            linkedButtonViewAllOnlineStore.setVisibility(View.VISIBLE);
            // Old items are removed first, so calling this method again rebuilds the row instead
            // of appending duplicates. Every entry in merchantOnlineStoreList must be a
            // MerchantCategoryDTO, or the cast below fails.
            onlineStoreItemLayout.removeAllViews();
            for (int i = 0; i < merchantOnlineStoreList.size(); i++) {
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                final MerchantCategoryDTO merchantOnlineStoreDTO = (MerchantCategoryDTO) merchantOnlineStoreList.get(i);
                View childLayout = inflater.inflate(R.layout.item_list_online_store, null); //create a item view with data

                ImageView imgOnlineStore = childLayout.findViewById(R.id.imgOnlineStoreItem);
                // The icon path is joined onto the image base URL. For example, an icon of "a.png"
                // loads from imageURL() + "/o/a.png".
                Picasso.get()
                        .load(Util.imageURL() + "/o/" + merchantOnlineStoreDTO.icon)
                        .placeholder(R.drawable.graygrid)
                        .error(R.color.my_black_25_color)
                        .into(imgOnlineStore);
                imgOnlineStore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null or empty url makes the tap do nothing. If no installed app can
                        // view the URI, the ActivityNotFoundException is swallowed and nothing
                        // opens.
                        if (merchantOnlineStoreDTO.url != null) {
                            if (merchantOnlineStoreDTO.url.length() > 0) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(merchantOnlineStoreDTO.url));
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ignore) {
                                }
                            }
                        }
                    }
                });
                onlineStoreItemLayout.addView(childLayout);
            }
        } else {
            onlineStoresHorizontalScrollView.setVisibility(View.GONE);
            lblOnlineStore.setVisibility(View.GONE);
            linkedButtonViewAllOnlineStore.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog appears only while the home tab is current in either tab host, and it cannot be
     * cancelled, so OK is the only way out.
     */
    private void invalidSessionRouteToLogin() {
        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
            alertDialog.setCancelable(false);
            alertDialog.setTitle(getActivity().getString(R.string.alert_dialog_info_title));
            alertDialog.setMessage(getActivity().getString(R.string.alert_dialog_retrieve_member_profile_failed_message));
            alertDialog.setPositiveButton(getActivity().getString(R.string.alert_dialog_ok_text), (dialogInterface, i) -> {
                //logout
                if (AppCache.isHaveSocialProvider()) {
                    socialOAuthLogout();
                }
                // socialOAuthLogout reads the provider from AppCache, so it runs before the cached
                // user data is cleared. The login screen is started with CLEAR_TOP and NEW_TASK
                // only after the profile view has been refreshed for a signed-out state.
                AppCache.clearUserData();
                updateUserProfile();
                dialogInterface.dismiss();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            });
            alertDialog.show();
        }
    }

    /**
     * Signs out of the provider recorded in AppCache. A value matching none of the three constants
     * does nothing. The Google sign-out finishes asynchronously, and its listener is tied to the
     * activity and only logs.
     */
    private void socialOAuthLogout() {
        if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_FACEBOOK)) {
            LoginManager.getInstance().logOut();
            Log.d("Robin Facebook", "Logged Out");
        } else if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_GOOGLE)) {
            mGoogleSignInClient.signOut().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Log.d("Robin Google", "Logged Out");
                }
            });
        } else if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_APPLE)) {
            FirebaseAuth.getInstance().signOut();
            Log.d("Robin Apple", "Logged Out");
        }
    }

}
