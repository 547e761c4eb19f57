package my.aj.mykaddiscover.android.app;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import java.util.ArrayList;
import java.util.List;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.BannerAdapter;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.MyBannerViewPager;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.FavouriteBillPaymentDTO;
import my.aj.mykaddiscover.android.model.MemberProfileDTO;
import my.aj.mykaddiscover.android.model.SliderItem;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.MssViewControlManager;
import my.aj.mykaddiscover.android.utils.Util;

public class HomeFragmentIndonesia extends Fragment {
    private View rootView;
    private LinearLayout getRewardsItemLayout;
    private LinearLayout onlineStoreItemLayout;
    private LinearLayout limitedTimeItemLayout;
    private LinearLayout hotDealsItemLayout;
    private TextView lblUsername;
    private TextView lblUserAvailableCashPoint;
    private String cardId;
    private ArrayList<FavouriteBillPaymentDTO> favouriteBillPaymentList = new ArrayList<>();
    private ArrayList<DTO> promotionBannerList = new ArrayList<>();
    private ArrayList<DTO> merchantCategoryList = new ArrayList<>();
    private ArrayList<DTO> merchantOnlineStoreList = new ArrayList<>();
    private ArrayList<DTO> newestMerchantList = new ArrayList<>();
    private ArrayList<DTO> popularMerchantList = new ArrayList<>();
    private List<SliderItem> sliderItems = new ArrayList<>();
    private ArrayList<Integer> defaultRewardListId = new ArrayList<>();
    private ArrayList<Integer> defaultRewardListImages = new ArrayList<>();
    private ArrayList<Integer> defaultRewardListSelectedImages = new ArrayList<>();
    private ArrayList<String> defaultRewardListNames = new ArrayList<>();
    private ProgressDialog progressDialog;
    private TextView lblAnnouncement;
    private HorizontalScrollView getRewardsHorizontalView;
    private HorizontalScrollView onlineStoresHorizontalScrollView;
    private TextView lblOnlineStore;
    private ConstraintLayout layoutHomeComponentsContainer;
    private RelativeLayout layoutTopBarWithCovidScanner;
    private TextView lblGetRewardsTitle;
    private MaterialCardView makePaymentByCashOrCashpointLayout;
    private RelativeLayout layoutHotDeal;
    private LinearLayout paymentTypeLayout;
    private TextView lblHello;
    private ImageView imgCovidTrackerIcon;
    private MaterialCardView availablePointsCardViewIndo;
    private BannerAdapter bannerAdapter;
    private RelativeLayout bannerLayout;
    private MyBannerViewPager bannerViewPager;
    private Button btnSeeMoreHotDeals;
    private String cityId;
    private Gson gson;
    private Handler handler;
    private boolean isWalletTopUp;
    private TextView lblCashPointAmountIndo;
    private TextView lblLimitedTime;
    private HorizontalScrollView limitedTimeHorizontalScrollView;
    private TextView linkedButtonViewAllOnlineStore;
    private ContentLoadingProgressBar loadingProgressBar;
    protected Activity mActivity;
    GoogleSignInClient mGoogleSignInClient;
    private String mainOnlineStoreUrl;
    private MaterialCardView makePaymentByMssPayLayout;
    private ContentLoadingProgressBar mssPayLoadingProgressBar;
    private int pageNo;
    private int pageSize;
    private int paymentType;
    private String regionId;
    private Runnable runnable;
    private String searchText;
    private MssViewControlManager.Payment_Type strPaymentMethod;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MemberProfileDTO tempMemberProfileDTO;
    private TextView userMssPayBalance;
    private ImageButton userQRCode;
    private AppImageView walletTopUpIcon;
    private boolean isMssPayCardClicked = false;
    private int categorySelectedId = -99;
    private int defaultRewardListPosition = -1;
    private boolean noMoreData = false;
    private boolean loadingMore = true;
    /**
     * These request codes must stay distinct so results can be told apart. Fragment request codes
     * must also fit in 16 bits; these all do.
     */
    private final int REQUEST_CREATE_NEW_BILL_PAYMENT = 100;
    private final int REQUEST_VIEW_MERCHANT_DETAIL = 101;
    private final int REQUEST_SIGNIN_SIGNOUT = 222;
    private final int REQUEST_MAKE_PAYMENT = 333;
    private final int REQUEST_LOGIN_OTP_VALIDATE = 444;
    private final int REQUEST_REGISTER_WALLET = 555;
    private final int REQUEST_MSS_PAY = 666;
    private final int REQUEST_WALLET_TOPUP = 777;
    private final int REQUEST_CAMERA_PERMISSION = 888;
    private final int REQUEST_CAMERA_SCANNER_PERMISSION = 999;
    private final int REQUEST_PURCHASE_PRODUCT = 102;
    private boolean isBackFromOTP = false;

    /**
     * This receiver only logs. It is registered with LocalBroadcastManager, so it hears only
     * in-process BROADCAST_MESSAGE_RECEIVED broadcasts.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Util.log("*** Code is running receive push notification ***");
        }
    };

    /**
     * A public no-argument constructor lets the framework re-create the fragment when restoring
     * state.
     */
    public HomeFragmentIndonesia(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs on every call, before the cache check, so the status bar is restyled each
        // time. It relies on mActivity, which onAttach sets before onCreateView is called.
        Window w = mActivity.getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(ContextCompat.getColor(mActivity, R.color.colorWhite));

        // This is also outside the cache check, so the language is applied on every call.
        Util.applyChangeLanguage(getActivity());

        // The view is cached: the first call inflates it, finds the views, registers the receiver
        // and starts the first loads. Later calls return the same view tree, so nothing in this
        // block runs twice for this instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_indonesia, container, false);
            loadingProgressBar = rootView.findViewById(R.id.loadingProgressBar);
            swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
            layoutHomeComponentsContainer = rootView.findViewById(R.id.layoutHomeComponentsContainer);
            layoutTopBarWithCovidScanner = rootView.findViewById(R.id.layoutTopBarWithCovidScanner);
            LocalBroadcastManager.getInstance(mActivity).
                    registerReceiver(broadcastReceiver, new IntentFilter(Constants.BROADCAST_MESSAGE_RECEIVED));

            gson = new Gson();
            AppCache.clearInitializedSdkValue();

            // Home content starts hidden and the loading bar starts visible. Nothing in this
            // method shows the content again.
            layoutHomeComponentsContainer.setVisibility(View.GONE);
            layoutTopBarWithCovidScanner.setVisibility(View.VISIBLE);

            // MULTIPLY tints the spinner's indeterminate drawable with the primary colour.
            loadingProgressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(mActivity, R.color.my_primary_color),
                    PorterDuff.Mode.MULTIPLY);

            loadingProgressBar.setVisibility(View.VISIBLE);

            getRewardsItemLayout = rootView.findViewById(R.id.getRewardsItemLayout);
            getRewardsHorizontalView = rootView.findViewById(R.id.getRewardsHorizontalScrollView);

            onlineStoreItemLayout = rootView.findViewById(R.id.onlineStoreItemLayout);
            limitedTimeItemLayout = rootView.findViewById(R.id.limitedTimeItemLayout);
            hotDealsItemLayout = rootView.findViewById(R.id.hotDealsTimeItemLayout);

            lblUsername = rootView.findViewById(R.id.lblUsernameHome);
            lblUserAvailableCashPoint = rootView.findViewById(R.id.lblCashPointAmount);

            userQRCode = rootView.findViewById(R.id.btnQrCodeHome);

            bannerLayout = rootView.findViewById(R.id.bannerLayout);

            lblAnnouncement = rootView.findViewById(R.id.lblAnnouncement);

            onlineStoresHorizontalScrollView = rootView.findViewById(R.id.onlineStoresHorizontalScrollView);

            lblOnlineStore = rootView.findViewById(R.id.lblOnlineStore);
            lblGetRewardsTitle = rootView.findViewById(R.id.lblGetRewardsTitle);

            mssPayLoadingProgressBar = rootView.findViewById(R.id.mssPayLoadingProgressBar);
            makePaymentByMssPayLayout = rootView.findViewById(R.id.mssPayBalanceCardView);
            makePaymentByCashOrCashpointLayout = rootView.findViewById(R.id.availablePointsCardView);
            walletTopUpIcon = rootView.findViewById(R.id.walletTopUpIcon);

            paymentTypeLayout = rootView.findViewById(R.id.layoutCardViewHome);

            bannerViewPager = rootView.findViewById(R.id.bannerViewPager);

            userMssPayBalance = rootView.findViewById(R.id.userMssPayBalance);
            lblHello = rootView.findViewById(R.id.lblHello);

            imgCovidTrackerIcon = rootView.findViewById(R.id.imgCovidTrackerIcon);

            linkedButtonViewAllOnlineStore = rootView.findViewById(R.id.linkedButtonViewAllOnlineStore);
            btnSeeMoreHotDeals = rootView.findViewById(R.id.btnSeeMoreHotDeals);
            lblLimitedTime = rootView.findViewById(R.id.lblLimitedTime);
            layoutHotDeal = rootView.findViewById(R.id.layoutHotDeal);

            availablePointsCardViewIndo = rootView.findViewById(R.id.availablePointsCardViewIndo);
            lblCashPointAmountIndo = rootView.findViewById(R.id.lblCashPointAmountIndo);
            limitedTimeHorizontalScrollView = rootView.findViewById(R.id.limitedTimeHorizontalScrollView);

            TextView lblAppVersionCode = rootView.findViewById(R.id.lblAppVersionCode);

            imgCovidTrackerIcon.setVisibility(View.GONE);

            lblAppVersionCode.setText(String.format("%s %s", "Version ", "4.2.6"));

            // For Indonesia, only the Indonesian points card is shown. The cash card uses
            // INVISIBLE rather than GONE so it keeps its space in the layout. If no country is
            // cached, the layout's own visibility stays.
            if(AppCache.isHaveCountry()){
                if(AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)){
                    availablePointsCardViewIndo.setVisibility(View.VISIBLE);
                    makePaymentByMssPayLayout.setVisibility(View.GONE);
                    makePaymentByCashOrCashpointLayout.setVisibility(View.INVISIBLE);
                }else{
                    availablePointsCardViewIndo.setVisibility(View.GONE);
                    makePaymentByMssPayLayout.setVisibility(View.VISIBLE);
                    makePaymentByCashOrCashpointLayout.setVisibility(View.VISIBLE);
                }
            }

            // The banner list is fetched with false and the merchant lists with true, the same
            // flags as the first load below.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    retrievePromotionBannerList(false);
                    retrieveNewestMerchantList(true);
                    retrievePopularMerchantList(true);

                    // When offline, the spinner is stopped at once and the gesture stays enabled.
                    // Otherwise it keeps spinning until setRefreshing(false) is called, as
                    // updateHomeFragmentState does.
                    if (mActivity != null) {
                        if (!Util.isOnline(mActivity)) {
                            swipeRefreshLayout.setRefreshing(false);
                            swipeRefreshLayout.setEnabled(true);
                        }
                    }
                }
            });

            retrievePromotionBannerList(false);

            imgCovidTrackerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled so repeated taps cannot launch the scanner twice. onResume turns it
                    // back on.
                    imgCovidTrackerIcon.setEnabled(false);

                    // Set to -1 because this scan is not a payment; IS_MAKE_PAYMENT is false
                    // below.
                    paymentType = -1;

                    // Check permission
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // The fragment's own requestPermissions is used so the answer arrives
                            // in this fragment's onRequestPermissionsResult. There,
                            // REQUEST_CAMERA_SCANNER_PERMISSION reopens the same non-payment scan.
                            requestPermissions(new String[]{Manifest.permission.CAMERA},
                                    REQUEST_CAMERA_SCANNER_PERMISSION);
                            return;
                        } else {
                            // forSupportFragment makes the scan result come back to this fragment
                            // rather than to the host activity.
                            IntentIntegrator integrator = IntentIntegrator.forSupportFragment(HomeFragmentIndonesia.this);
                            integrator.setCaptureActivity(ScannerActivity.class);
                            integrator.setOrientationLocked(true);
                            integrator.addExtra("PROMPT_MESSAGE", "");
                            integrator.addExtra("IS_MAKE_PAYMENT", false);
                            integrator.initiateScan();
                        }
                    } else {
                        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(HomeFragmentIndonesia.this);
                        integrator.setCaptureActivity(ScannerActivity.class);
                        integrator.setOrientationLocked(true);
                        integrator.addExtra("PROMPT_MESSAGE", "");
                        integrator.addExtra("IS_MAKE_PAYMENT", false);
                        integrator.initiateScan();
                    }
                }
            });

            linkedButtonViewAllOnlineStore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);

                    // Only an Indonesia country preference selects the Indonesian store URL. No
                    // cached country, or any other country, opens the default URL.
                    if (AppCache.isHaveCountry()) {
                        if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                            i.setData(Uri.parse(Constants.MSS_ONLINE_STORE_VIEW_MORE_URL_INDONESIA));
                        } else {
                            i.setData(Uri.parse(Constants.MSS_ONLINE_STORE_VIEW_MORE_URL));
                        }
                    } else {
                        i.setData(Uri.parse(Constants.MSS_ONLINE_STORE_VIEW_MORE_URL));
                    }

                    startActivity(i);
                }
            });

            btnSeeMoreHotDeals.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled until onResume so a second tap cannot open the screen twice.
                    btnSeeMoreHotDeals.setEnabled(false);
                    Intent intent = new Intent(getActivity(), BestDealSeeMoreActivity.class);
                    startActivity(intent);
                }
            });

            retrieveNewestMerchantList(true);
            retrievePopularMerchantList(true);

            // The Google client is built only when the cached provider is Google. Otherwise
            // mGoogleSignInClient stays null.
            if (AppCache.isHaveSocialProvider()) {
                if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_GOOGLE)) {
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .build();

                    mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
                }
            }

        }

        return rootView;
    }

    /**
     * Stops the pull-to-refresh spinner, re-enables the gesture and refreshes the profile. The
     * null check covers calls made before the view exists.
     */
    public void updateHomeFragmentState() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setRefreshing(false);
        }

        updateUserProfile();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so code that checks mActivity, such as the refresh listener, sees that
        // no activity is attached.
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This re-enables the controls that click handlers disable. It relies on the views found
        // in onCreateView, which runs before onResume.
        imgCovidTrackerIcon.setEnabled(true);
        makePaymentByCashOrCashpointLayout.setEnabled(true);
        availablePointsCardViewIndo.setEnabled(true);
        userQRCode.setEnabled(true);
        btnSeeMoreHotDeals.setEnabled(true);
        updateOnlineStoreList();

        // Merchant rows are rebuilt only when a list already holds data; an empty or null list
        // leaves the current rows as they are.
        if(newestMerchantList != null && newestMerchantList.size() > 0){
            setNewestMerchantListItem();
        }

        if(popularMerchantList != null && popularMerchantList.size() > 0){
            setPopularMerchantListItem();
        }

        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
            Log.d("Fragment", "Current Tab is HomeFragmentIndonesia");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // REQUEST_CAMERA_PERMISSION opens the scanner as a payment (IS_MAKE_PAYMENT true) with
        // strPaymentMethod. REQUEST_CAMERA_SCANNER_PERMISSION opens it as a plain scan.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // The outcome comes from checkSelfPermission on the first requested permission rather
            // than from grantResults.
            if (ActivityCompat.checkSelfPermission(mActivity, permissions[0])
                    == PackageManager.PERMISSION_GRANTED) {
                IntentIntegrator integrator = IntentIntegrator.forSupportFragment(HomeFragmentIndonesia.this);
                integrator.setCaptureActivity(ScannerActivity.class);
                integrator.setOrientationLocked(true);
                integrator.addExtra("PROMPT_MESSAGE", "");
                integrator.addExtra("PAYMENT_TYPE", strPaymentMethod);
                integrator.addExtra("IS_MAKE_PAYMENT", true);
                integrator.initiateScan();
            } else if (Build.VERSION.SDK_INT >= 23) {
                // After a denial, false here means the system will not show the prompt again, so
                // the user is told instead. The alert shows only while the home tab is current, so
                // it does not appear over another tab.
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    if ((TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                        Util.showAlertDialog(getActivity(), "Info", "Camera permission is required");
                    }
                }
            }
        } else if (requestCode == REQUEST_CAMERA_SCANNER_PERMISSION) {
            if (ActivityCompat.checkSelfPermission(mActivity, permissions[0])
                    == PackageManager.PERMISSION_GRANTED) {
                IntentIntegrator integrator = IntentIntegrator.forSupportFragment(HomeFragmentIndonesia.this);
                integrator.setCaptureActivity(ScannerActivity.class);
                integrator.setOrientationLocked(true);
                integrator.addExtra("PROMPT_MESSAGE", "");
                integrator.addExtra("IS_MAKE_PAYMENT", false);
                integrator.initiateScan();
            } else if (Build.VERSION.SDK_INT >= 23) {
                // This uses the same rule as the payment case: it alerts only when no rationale
                // can be shown and the home tab is current.
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    if ((TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                        Util.showAlertDialog(getActivity(), "Info", "Camera permission is required");
                    }
                }
            }
        }
    }
}
