/*
 * Runs the Indonesian home tab. It builds the home layout once, then loads banners, merchant
 * categories, two merchant carousels and the member profile through AppApi callbacks, and shows
 * the content when that chain ends. The payment cards start a ZXing scan, and onActivityResult
 * uses paymentType to turn the result into a merchant lookup by QR code or a wallet SDK spending
 * call. The wallet card starts a chain of SDK calls (init, login, sync, CDCVM validation or setup)
 * whose callbacks call one another, and AppCache values such as the wallet ID, login ID and cached
 * wallet JSON choose each next step. One shared progressDialog serves all these flows, and the
 * fragment keeps its Activity from onAttach to onDetach.
 */
package my.aj.mykaddiscover.android.app;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.raltalin.android.http.DataHandler;
import com.squareup.picasso.Picasso;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.BannerAdapter;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.MyBannerViewPager;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.FavouriteBillPaymentDTO;
import my.aj.mykaddiscover.android.model.FcmNotificationDTO;
import my.aj.mykaddiscover.android.model.MemberProfileDTO;
import my.aj.mykaddiscover.android.model.MerchantCategoryDTO;
import my.aj.mykaddiscover.android.model.MerchantInfoDTO;
import my.aj.mykaddiscover.android.model.MerchantInfoViaQrCodeDTO;
import my.aj.mykaddiscover.android.model.PromotionBannerDTO;
import my.aj.mykaddiscover.android.model.SliderItem;
import my.aj.mykaddiscover.android.model.WalletDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.MssViewControlManager;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletSDK.SSMobileWalletSdk;
import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkEnum;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkCdcvmListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkLoginListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSpendingListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSyncDataListener;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSCdcvmVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSSpendingDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSLoginModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSpendingModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletCardModelVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the Indonesian home tab. It shows the member's cash point balance and merchant rows, and
 * it acts on the results of activities started for login, QR scanning, OTP, registration and
 * profile screens.
 *
 * The first load is a chain of requests: promotion
 * banners, then merchant categories, then the member profile if logged in. The last step to finish
 * reveals the home layout and hides the progress bar. A pull-to-refresh runs the same chain with
 * isPullToRefresh true, and it ends by stopping the swipe indicator instead.
 *
 * Handles the wallet startup flow:
 * syncing wallet data, initialising the wallet SDK and handling the resulting errors.
 * It starts the wallet SDK, checks CDCVM before a payment scan
 * and sets up the CDCVM PIN. Dialogs from SDK callbacks appear only while a home tab (either tab
 * enum) is current.
 *
 * It drives the wallet SDK through init, login and data sync, and also handles
 * FCM token saving and merchant lookup by QR code. Every SDK network payload goes through
 * Util.callPassingPayload with an endpoint constant, and progress dismissals and alerts happen
 * only while the home tab is current in either tab layout.
 *
 * Home screen strip of reward categories: fixed default entries first, then merchant categories,
 * each row showing either a normal or a highlighted icon.
 *
 * It builds the
 * home screen header, handles banner paging, online stores, payment and wallet entry taps,
 * and the session and social sign-out flow.
 *
 * Handles MSS Pay and wallet access, the promotion
 * banner auto-swipe, the CDCVM fingerprint prompt and the favourite bill
 * payment loading.
 */
public class HomeFragmentIndonesia extends Fragment {
    /**
     * Root view inflated on the first onCreateView and returned unchanged afterwards, so views,
     * listeners and the first requests are set up only once per fragment instance.
     */
    private View rootView;
    /**
     * Rewards row that updateMerchantCategoryList empties and refills, default rows first and then
     * one row per merchant category.
     */
    private LinearLayout getRewardsItemLayout;
    /**
     * Online store icons row, cleared and refilled by both updateOnlineStoreList and
     * createHomeHeader.
     */
    private LinearLayout onlineStoreItemLayout;
    /**
     * Holds the newest merchant cards built by setNewestMerchantListItem.
     */
    private LinearLayout limitedTimeItemLayout;
    /**
     * Holds the popular merchant cards built by setPopularMerchantListItem.
     */
    private LinearLayout hotDealsItemLayout;
    private TextView lblUsername;
    /**
     * Balance label written by updateUserProfile: a dot-grouped whole number for Indonesia, a
     * two-decimal amount for every other case.
     */
    private TextView lblUserAvailableCashPoint;
    /**
     * Wallet card ID taken from the first card in the cached wallet JSON when the wallet sheet
     * opens, or an empty string when there is no card; performSpending sends it with each payment.
     */
    private String cardId;
    /**
     * Rebuilt by retrieveFavouriteBillPayment on each success, with one summary entry per product
     * group.
     */
    private ArrayList<FavouriteBillPaymentDTO> favouriteBillPaymentList = new ArrayList<>();
    /**
     * Banners from the latest promotion response. The BannerAdapter built in createHomeHeader
     * reads this same list, and autoSwipe uses its size to decide when to wrap back to the first
     * page.
     */
    private ArrayList<DTO> promotionBannerList = new ArrayList<>();
    /**
     * Merchant categories from the category response; updateMerchantCategoryList draws them after
     * the default rows.
     */
    private ArrayList<DTO> merchantCategoryList = new ArrayList<>();
    /**
     * Online stores from the category response; empty means the online store section is hidden.
     */
    private ArrayList<DTO> merchantOnlineStoreList = new ArrayList<>();
    /**
     * Accumulates pages of newest merchants; a refresh clears it before the request goes out.
     */
    private ArrayList<DTO> newestMerchantList = new ArrayList<>();
    /**
     * Accumulates pages of popular merchants; a refresh clears it before the request goes out.
     */
    private ArrayList<DTO> popularMerchantList = new ArrayList<>();
    /**
     * Gets one SliderItem for each banner image on every successful banner response.
     */
    private List<SliderItem> sliderItems = new ArrayList<>();
    /**
     * First of four parallel lists: index i of each gives the same default reward row its ID,
     * normal icon, highlighted icon and label. The IDs added are 0, 1 and 2, equal to row
     * positions, which is why defaultRewardListPosition can be compared with an ID.
     */
    private ArrayList<Integer> defaultRewardListId = new ArrayList<>();
    private ArrayList<Integer> defaultRewardListImages = new ArrayList<>();
    private ArrayList<Integer> defaultRewardListSelectedImages = new ArrayList<>();
    private ArrayList<String> defaultRewardListNames = new ArrayList<>();
    /**
     * Single progress dialog shared by the QR lookup, wallet and bill flows. Some paths re-show
     * the existing one, others replace it with a new one, and most callbacks dismiss it only while
     * a home tab is current.
     */
    private ProgressDialog progressDialog;
    private TextView lblAnnouncement;
    /**
     * Scroll view around the rewards row; updateMerchantCategoryList makes it visible on every
     * rebuild.
     */
    private HorizontalScrollView getRewardsHorizontalView;
    private HorizontalScrollView onlineStoresHorizontalScrollView;
    private TextView lblOnlineStore;
    /**
     * Main content container, hidden at first build and revealed when the load chain finishes.
     */
    private ConstraintLayout layoutHomeComponentsContainer;
    private RelativeLayout layoutTopBarWithCovidScanner;
    private TextView lblGetRewardsTitle;
    private MaterialCardView makePaymentByCashOrCashpointLayout;
    private RelativeLayout layoutHotDeal;
    private LinearLayout paymentTypeLayout;
    private TextView lblHello;
    private ImageView imgCovidTrackerIcon;
    private MaterialCardView availablePointsCardViewIndo;
    /**
     * Adapter for the banner pager; createHomeHeader creates a new one each time it runs with
     * banners, and the refresh path of the banner request only notifies it.
     */
    private BannerAdapter bannerAdapter;
    private RelativeLayout bannerLayout;
    private MyBannerViewPager bannerViewPager;
    /**
     * The page listener currently attached to the banner pager, kept so createHomeHeader can
     * remove it before adding a new one.
     */
    private ViewPager.OnPageChangeListener bannerPageChangeListener;
    private Button btnSeeMoreHotDeals;
    /**
     * Passed unchanged, with regionId and searchText, to every merchant list request.
     */
    private String cityId;
    private Gson gson;
    /**
     * Handler and runnable for the banner auto-swipe; autoSwipe replaces both on each step, and
     * onDestroy and a page change remove the pending runnable.
     */
    private Handler handler;
    /**
     * Set when a top-up starts an auto-login, so the login callback opens the top-up screen
     * instead of the payment flow; cleared on OTP, on login completion and on login error.
     */
    private boolean isWalletTopUp;
    private TextView lblCashPointAmountIndo;
    private TextView lblLimitedTime;
    private HorizontalScrollView limitedTimeHorizontalScrollView;
    private TextView linkedButtonViewAllOnlineStore;
    private ContentLoadingProgressBar loadingProgressBar;
    /**
     * Host activity from onAttach, set to null in onDetach; callbacks that may arrive after detach
     * check it before use.
     */
    protected Activity mActivity;
    /**
     * Created in onCreateView only when the cached social provider is Google; socialOAuthLogout
     * uses it to sign out.
     */
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Stored from the category response when the response carries a non-empty URL.
     */
    private String mainOnlineStoreUrl;
    private MaterialCardView makePaymentByMssPayLayout;
    private ContentLoadingProgressBar mssPayLoadingProgressBar;
    /**
     * Page cursor used by both merchant list requests; a refresh resets it to 0 and each non-empty
     * page adds one.
     */
    private int pageNo;
    /**
     * Set to 50 on refresh; a page shorter than this marks noMoreData.
     */
    private int pageSize;
    /**
     * Chooses how onActivityResult treats a scan result: -1 for the top-bar scanner,
     * Constants.PAYMENT_TYPE_CASH_OR_CASHPOINT for the points cards, and
     * Constants.PAYMENT_TYPE_EWALLET once performMssPay has run.
     */
    private int paymentType;
    private String regionId;
    private Runnable runnable;
    private String searchText;
    /**
     * Payment type passed to the scanner when the camera permission result arrives; the points
     * cards set it to cash point and CDCVM validation sets it to the MSS pay type.
     */
    private MssViewControlManager.Payment_Type strPaymentMethod;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Latest member profile from retrieveMemberProfile; the wallet card tap reads its
     * fasspay_wallet_id to update the cached wallet ID.
     */
    private MemberProfileDTO tempMemberProfileDTO;
    private TextView userMssPayBalance;
    private ImageButton userQRCode;
    private AppImageView walletTopUpIcon;
    /**
     * Set by the wallet card tap so the next completed wallet login opens the wallet sheet or
     * syncs instead of running CDCVM validation; cleared when that login completes.
     */
    private boolean isMssPayCardClicked = false;
    /**
     * ID of the highlighted merchant category; -99 highlights none until a row is tapped, and
     * tapping a default row sets it to 0.
     */
    private int categorySelectedId = -99;
    /**
     * Position of the highlighted default row; -1 highlights none, and tapping a merchant category
     * sets it back to -1.
     */
    private int defaultRewardListPosition = -1;
    /**
     * Set when a merchant page is empty or shorter than pageSize; reset by a refresh.
     */
    private boolean noMoreData = false;
    /**
     * Starts true and is set to false by each successful merchant page.
     */
    private boolean loadingMore = true;
    /**
     * Request codes for startActivityForResult and requestPermissions. onActivityResult has
     * branches for sign-in, payment, MSS pay, OTP, wallet registration and top-up; the bill
     * payment, merchant detail and product purchase codes fall through to the Fragment default.
     */
    private final int REQUEST_CREATE_NEW_BILL_PAYMENT = 100;
    private final int REQUEST_VIEW_MERCHANT_DETAIL = 101;
    private final int REQUEST_SIGNIN_SIGNOUT = 222;
    private final int REQUEST_MAKE_PAYMENT = 333;
    private final int REQUEST_LOGIN_OTP_VALIDATE = 444;
    private final int REQUEST_REGISTER_WALLET = 555;
    private final int REQUEST_MSS_PAY = 666;
    private final int REQUEST_WALLET_TOPUP = 777;
    /**
     * REQUEST_CAMERA_PERMISSION is used by payment scans and REQUEST_CAMERA_SCANNER_PERMISSION by
     * the generic top-bar scan, so the permission callback knows which scan to start.
     */
    private final int REQUEST_CAMERA_PERMISSION = 888;
    private final int REQUEST_CAMERA_SCANNER_PERMISSION = 999;
    private final int REQUEST_PURCHASE_PRODUCT = 102;
    /**
     * Set when OTP validation returns OK; performSyncDataNormal reads it to open a fresh progress
     * dialog and then clears it.
     */
    private boolean isBackFromOTP = false;
    /**
     * Set after initSdkWithAutoLogin repeats itself once on access denied, so it does not repeat
     * again.
     */
    private boolean isAutoLoginRetried = false;

    /**
     * Registered on the local broadcast manager in onCreateView for
     * Constants.BROADCAST_MESSAGE_RECEIVED and unregistered in onDestroy; on receipt it only
     * writes a log line.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Util.log("*** Code is running receive push notification ***");
        }
    };

    /**
     * Empty public constructor, which the Fragment class needs so the system can re-create the
     * fragment.
     */
    public HomeFragmentIndonesia(){
    }

    /**
     * Styles the status bar and applies the saved language on every call, but builds the view only
     * when rootView is null. That first build finds the views, registers the receiver, hides the
     * content behind the loading bar, wires the fixed listeners and starts the banner and both
     * merchant requests. The banner chain later reveals the content. Later calls return the same
     * rootView untouched.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is set in onAttach, which runs before onCreateView, so the window can be
        // styled here.
        Window w = mActivity.getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Runs on every onCreateView, so the status bar turns white each time the view is
        // requested, even when rootView is reused.
        w.setStatusBarColor(ContextCompat.getColor(mActivity, R.color.colorWhite));

        Util.applyChangeLanguage(getActivity());

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_indonesia, container, false);
            loadingProgressBar = rootView.findViewById(R.id.loadingProgressBar);
            swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
            layoutHomeComponentsContainer = rootView.findViewById(R.id.layoutHomeComponentsContainer);
            layoutTopBarWithCovidScanner = rootView.findViewById(R.id.layoutTopBarWithCovidScanner);
            // Registration happens only on the first view build, matching the single unregister in
            // onDestroy.
            LocalBroadcastManager.getInstance(mActivity).
                    registerReceiver(broadcastReceiver, new IntentFilter(Constants.BROADCAST_MESSAGE_RECEIVED));

            gson = new Gson();
            // Resets the value that initSdkFirstTime stores on success; the wallet card tap reads
            // AppCache.isSdkInitialized to choose between first-time and normal init.
            AppCache.clearInitializedSdkValue();

            // The content stays hidden behind the loading bar until a chain end in
            // retrieveMerchantCategory or retrieveMemberProfile makes it visible.
            layoutHomeComponentsContainer.setVisibility(View.GONE);
            layoutTopBarWithCovidScanner.setVisibility(View.VISIBLE);

            // Tints the spinner with the primary colour; MULTIPLY mixes that colour with the
            // drawable's own colours.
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

            // The scanner icon stays hidden until the first load gets a member profile response
            // while online.
            imgCovidTrackerIcon.setVisibility(View.GONE);

            // The version text is a fixed string here, not read from the installed package.
            lblAppVersionCode.setText(String.format("%s %s", "Version ", "4.2.6"));

            // Indonesia shows only the Indonesian points card; other countries show the wallet
            // card and the other points card. INVISIBLE keeps the hidden card's space in the
            // layout, and with no country cached the layout defaults stand.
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

            // Pull-to-refresh calls the banner request with false, the first-load path that also
            // re-requests categories and the profile and rebuilds the header, and it reloads both
            // merchant carousels.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    retrievePromotionBannerList(false);
                    retrieveNewestMerchantList(true);
                    retrievePopularMerchantList(true);

                    // The offline check comes after the requests start; when offline it stops the
                    // indicator and keeps pull-to-refresh enabled.
                    if (mActivity != null) {
                        if (!Util.isOnline(mActivity)) {
                            swipeRefreshLayout.setRefreshing(false);
                            swipeRefreshLayout.setEnabled(true);
                        }
                    }
                }
            });

            retrievePromotionBannerList(false);

            // Generic scan from the top-bar icon. The icon is disabled against double taps until
            // onResume enables it again. Without camera permission the request goes out under
            // REQUEST_CAMERA_SCANNER_PERMISSION and the permission callback starts the scan.
            imgCovidTrackerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgCovidTrackerIcon.setEnabled(false);

                    // -1 marks a scan that is not a payment, so onActivityResult opens web links
                    // instead of looking up a merchant.
                    paymentType = -1;

                    // Check permission
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA},
                                    REQUEST_CAMERA_SCANNER_PERMISSION);
                            return;
                        } else {
                            // The integrator is bound to this fragment, so the scanner's result
                            // returns to this fragment's onActivityResult under
                            // IntentIntegrator.REQUEST_CODE.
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

            // Opens the full online store page in a browser; the Indonesian URL is chosen only
            // when the cached country is Indonesia, and the general URL otherwise, including when
            // no country is cached.
            linkedButtonViewAllOnlineStore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);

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

            // Disabled on tap against a double launch; onResume enables it again.
            btnSeeMoreHotDeals.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnSeeMoreHotDeals.setEnabled(false);
                    Intent intent = new Intent(getActivity(), BestDealSeeMoreActivity.class);
                    startActivity(intent);
                }
            });

            // Both carousels load alongside the banner chain, each showing or hiding its own
            // section from its own response.
            retrieveNewestMerchantList(true);
            retrievePopularMerchantList(true);

            // The Google client is built now so socialOAuthLogout can sign out later; other
            // providers need no client here.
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
     * Public hook that stops any pull-to-refresh indicator and then redraws name, balance and QR
     * code from the cached profile JSON.
     */
    public void updateHomeFragmentState() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setRefreshing(false);
        }

        updateUserProfile();
    }

    /**
     * Keeps the host as an Activity; a context that is not an Activity would throw
     * ClassCastException on this cast.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    /**
     * Clearing mActivity lets the many "mActivity != null" checks skip work once the fragment has
     * left its host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Re-enables the buttons that their taps disable, then redraws the online stores and both
     * carousels from the lists already loaded, so cards disabled on tap come back enabled after
     * returning from the detail screen. It uses the views directly, so it relies on onCreateView
     * having built them.
     */
    @Override
    public void onResume() {
        super.onResume();

        imgCovidTrackerIcon.setEnabled(true);
        makePaymentByCashOrCashpointLayout.setEnabled(true);
        availablePointsCardViewIndo.setEnabled(true);
        userQRCode.setEnabled(true);
        btnSeeMoreHotDeals.setEnabled(true);
        updateOnlineStoreList();

        // A carousel is redrawn only when it holds data, so an empty list keeps the visibility its
        // last response set.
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

    /**
     * Resumes the action that asked for permission. REQUEST_CAMERA_PERMISSION starts a payment
     * scan with strPaymentMethod, REQUEST_CAMERA_SCANNER_PERMISSION starts a generic scan, and 111
     * reruns performMssPay when either location permission is granted. Each grant is re-checked
     * with checkSelfPermission rather than read from grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // permissions[0] is the camera permission that the tap requested.
            if (ActivityCompat.checkSelfPermission(mActivity, permissions[0])
                    == PackageManager.PERMISSION_GRANTED) {
                IntentIntegrator integrator = IntentIntegrator.forSupportFragment(HomeFragmentIndonesia.this);
                integrator.setCaptureActivity(ScannerActivity.class);
                integrator.setOrientationLocked(true);
                integrator.addExtra("PROMPT_MESSAGE", "");
                integrator.addExtra("PAYMENT_TYPE", strPaymentMethod);
                integrator.addExtra("IS_MAKE_PAYMENT", true);
                integrator.initiateScan();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    if ((TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                        Util.showAlertDialog(getActivity(), "Info", "Camera permission is required");
                    }
                }
            }
        } else if (requestCode == 111) {
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                performMssPay();
            }
        }
    }

    /**
     * Stops the pending banner swipe and unregisters the receiver. mActivity is still set at this
     * point because onDetach runs after onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Util.log("*** Code is running onDestroy On HomeFragmentIndonesia ***");

        if (handler != null) {
            handler.removeCallbacks(runnable);
        }

        //Remove receiver
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Sends each returning screen to its handler by request code: sign-in saves the FCM token and
     * redraws the header, a scan is handled by paymentType, payment, MSS pay and top-up results
     * refresh the profile, OTP and wallet registration results continue the wallet sync, and 1000
     * only logs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_SIGNIN_SIGNOUT) {

            if (resultCode == Activity.RESULT_OK) {

                // Only a logged-in return registers the FCM token; the header is redrawn on any
                // RESULT_OK.
                if (AppCache.isLogin()) {
                    //New device ID
                    if (AppCache.getString("DEVICE_ID_PREF") == null || AppCache.getString("DEVICE_ID_PREF").length() == 0) {
                        // A device ID is generated only once and then kept; it fills both name and
                        // device_id in the token payload.
                        AppCache.putString("DEVICE_ID_PREF", Util.generateID(mActivity));
                    }

                    //Get device registration for FCM
                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(mActivity, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {

                            Util.log("FCM TOKEN received");

                            try {
                                //Construct json
                                JSONObject jsonObjectParam = new JSONObject();
                                // name and device_id both carry the device ID, registration_id
                                // carries the fresh token, and type is always android.
                                jsonObjectParam.put("name", AppCache.getString("DEVICE_ID_PREF"));
                                jsonObjectParam.put("registration_id", instanceIdResult.getToken());
                                jsonObjectParam.put("type", "android");
                                jsonObjectParam.put("device_id", AppCache.getString("DEVICE_ID_PREF"));

                                // The token is sent only when none is stored, or when it differs
                                // from the stored one ignoring case; touch stores the server's
                                // value on success, so an unchanged token is not sent again.
                                if (AppCache.getString("FCM_NOTIFICATION_TOKEN_PREF") != null && AppCache.getString("FCM_NOTIFICATION_TOKEN_PREF").length() > 0) { //Existing FCM notification token
                                    if (!instanceIdResult.getToken().equalsIgnoreCase(AppCache.getString("FCM_NOTIFICATION_TOKEN_PREF"))) {
                                        //access api
                                        touch(jsonObjectParam.toString(), instanceIdResult.getToken());
                                    }

                                } else { //First time login

                                    //access api
                                    touch(jsonObjectParam.toString(), instanceIdResult.getToken());

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } // end if

                updateUserProfile();
            }

        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                //retrieve scan result
                IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

                // Cash point scan. "MSS,ABC" splits into ["MSS","ABC"] and the lookup uses "ABC".
                // A first part other than MSS, an empty first part or an empty second part such as
                // "MSS, x" with blank x send the whole contents. Contents with no comma, or like
                // "MSS," whose trailing empty piece split drops, take the URI branch below.
                if (paymentType == Constants.PAYMENT_TYPE_CASH_OR_CASHPOINT) { //cash_point

                    // Null or empty contents fall through to the invalid-code alert further down.
                    if (scanningResult.getContents() != null && scanningResult.getContents().length() > 0) {

                        //Split the content
                        String[] codeSplits = scanningResult.getContents().split(",");

                        if (codeSplits.length > 1) {

                            if (codeSplits[0].trim().length() > 0) {

                                // The prefix is compared after trimming and ignoring case, so "
                                // mss ,X" still uses "X".
                                if (codeSplits[0].trim().equalsIgnoreCase("MSS")) {

                                    if (codeSplits[1].trim().length() > 0) {

                                        //Call API
                                        if (progressDialog != null) {
                                            // The shared dialog is re-shown if it exists and
                                            // created otherwise; the lookup callbacks dismiss it.
                                            progressDialog.show();
                                        } else {
                                            progressDialog = ProgressDialog.show(getActivity(),
                                                    "",
                                                    getString(R.string.alert_dialog_progress_dialog_message),
                                                    true,
                                                    false);
                                        }

                                        //Get merchant info
                                        retrieveMerchantInfoViaQrcode(codeSplits[1].trim());
                                    } else {

                                        //Call API
                                        if (progressDialog != null) {
                                            progressDialog.show();
                                        } else {
                                            progressDialog = ProgressDialog.show(getActivity(),
                                                    "",
                                                    getString(R.string.alert_dialog_progress_dialog_message),
                                                    true,
                                                    false);
                                        }

                                        //Get Merchant Info
                                        retrieveMerchantInfoViaQrcode(scanningResult.getContents());
                                    }

                                } else {

                                    //Call API
                                    if (progressDialog != null) {
                                        progressDialog.show();
                                    } else {
                                        progressDialog = ProgressDialog.show(getActivity(),
                                                "",
                                                getString(R.string.alert_dialog_progress_dialog_message),
                                                true,
                                                false);
                                    }

                                    //retrieve merchant via qr code
                                    retrieveMerchantInfoViaQrcode(scanningResult.getContents());
                                }
                            } else {

                                //Call API
                                if (progressDialog != null) {
                                    progressDialog.show();
                                } else {
                                    progressDialog = ProgressDialog.show(getActivity(),
                                            "",
                                            mActivity.getString(R.string.alert_dialog_progress_dialog_message),
                                            true,
                                            false);
                                }

                                //retrieve merchant via qr code
                                retrieveMerchantInfoViaQrcode(scanningResult.getContents());
                            }

                        } else {

                            // The multi-argument URI constructor quotes characters that are not
                            // legal in a path, so "shop 1" is sent as "shop%201" and plain codes
                            // pass unchanged.
                            try {
                                //Call API
                                if (progressDialog != null) {
                                    progressDialog.show();
                                } else {
                                    progressDialog = ProgressDialog.show(getActivity(),
                                            "",
                                            getString(R.string.alert_dialog_progress_dialog_message),
                                            true,
                                            false);
                                }
                                //Get merchant info
                                retrieveMerchantInfoViaQrcode(new URI(null, null, scanningResult.getContents(), null).getRawPath());

                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {

                        // Empty scan contents give an invalid-code alert, shown only on a home
                        // tab.
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_invalid_qrcode_error_message));
                        }
                    }

                } else if (paymentType == Constants.PAYMENT_TYPE_EWALLET) { //ewallet

                    // Wallet scan: the contents go straight to performSpending, whose callbacks
                    // dismiss this dialog.
                    if (progressDialog != null) {
                        progressDialog.show();
                    } else {
                        progressDialog = ProgressDialog.show(getActivity(),
                                "",
                                mActivity.getString(R.string.alert_dialog_progress_dialog_message),
                                true,
                                false);
                    }

                    //perform spending with the scanned code
                    performSpending(scanningResult.getContents());

                } else if (paymentType == -1) {

                    if (scanningResult.getContents() != null && scanningResult.getContents().length() > 0) {

                        if (scanningResult.getContents().startsWith("http://") || scanningResult.getContents().startsWith("https://")) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(scanningResult.getContents()));
                            startActivity(browserIntent);
                        } else {

                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                                Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_invalid_qrcode_error_message));
                            }
                        }
                    } else {

                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_invalid_qrcode_error_message));
                        }
                    }
                }
            }

        } // end for qr code scanner
        else if (requestCode == REQUEST_MAKE_PAYMENT) {
            // A completed payment re-fetches the profile from the server so the balance shown
            // updates.
            if (resultCode == Activity.RESULT_OK) {

                //re-update user profile
                updateMemberProfile();
            }

        } //end if back with result code
        else if (requestCode == REQUEST_MSS_PAY) {

            if (resultCode == Activity.RESULT_OK) {

                //Get extra data if any
                if (data != null && data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR) != null && data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR).length() > 0) {
                    // An MSS pay result redraws the header only when it carries a non-empty
                    // access-denied extra; other results change nothing.
                    updateUserProfile();
                }

            }
        }
        else if (requestCode == REQUEST_LOGIN_OTP_VALIDATE) {

            if (resultCode == Activity.RESULT_OK) {

                // Set before the sync so performSyncDataNormal opens a new progress dialog for it.
                isBackFromOTP = true;
                performSyncDataNormal();

            } else if (resultCode == Activity.RESULT_CANCELED) { //Resume the spending button
                // A cancelled OTP re-enables the wallet card that its tap disabled.
                makePaymentByMssPayLayout.setEnabled(true);
            }
        }
        else if (requestCode == REQUEST_REGISTER_WALLET) {

            // A registration that returns OK syncs the new wallet data; a cancel only re-enables
            // the wallet card.
            if (resultCode == Activity.RESULT_OK) {

                //perform sync
                performSyncDataWithBackFromRegister();

            } else if (resultCode == Activity.RESULT_CANCELED) { //Resume the spending button
                makePaymentByMssPayLayout.setEnabled(true);
            }
        }
        else if (requestCode == REQUEST_WALLET_TOPUP) {

            if (resultCode == Activity.RESULT_OK) { //With result

                // Only a top-up result carrying data redraws the header from the cached profile.
                if (data != null) {

                    //Update first
                    updateUserProfile();
                }

            }
        }
        else if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {

                Util.log("***** Update User Profile *****");
            }
        }
        else {
            // Request codes not matched above, including REQUEST_VIEW_MERCHANT_DETAIL from the
            // merchant cards, are left to the Fragment default.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //update user profile
    private void updateUserProfile() {

        // Runs only when logged in with a cached profile JSON; all values come from that JSON, not
        // from the network. With none, nothing is drawn and the QR button keeps whatever listener
        // it had.
        if (AppCache.isLogin() && AppCache.getString("MEMBER_JSON_PREF") != null && AppCache.getString("MEMBER_JSON_PREF").length() > 0) {
            // gson is created in onCreateView, so this needs the view to have been built first.
            final MemberProfileDTO memberProfileDTO = gson.fromJson(AppCache.getString("MEMBER_JSON_PREF"), MemberProfileDTO.class);

            if (memberProfileDTO != null) {

                //Username
                lblUsername.setText(String.format("%s!", memberProfileDTO.name));

                if (mActivity != null) {
                    // The hello text is set only while attached, since getResources needs a host.
                    lblHello.setText(getResources().getString(R.string.home_fragment_lbl_hello));
                }

                //Available balance
                try {
                    // A missing or empty cp_available shows the N/A text. A value that does not
                    // parse as a number throws, is caught, and leaves the balance label as it was;
                    // the QR code is still drawn after the catch.
                    if (memberProfileDTO.cp_available != null && memberProfileDTO.cp_available.length() > 0) {

                        //get country
                        if (AppCache.isHaveCountry()) {

                            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                                // The Indonesian amount is shown as a whole number: "1234567" formats
                                // as "1,234,567" and is shown as "1.234.567". A value like "12.5"
                                // is rounded to a whole number. The replace only yields dots where
                                // the default locale groups with commas.
                                String cashPointAmount = new DecimalFormat("#,###,###").format(Double.parseDouble(memberProfileDTO.cp_available));
                                // Both the general balance label and the Indonesian card label get
                                // the same dotted text.
                                lblUserAvailableCashPoint.setText(cashPointAmount.replace(",", "."));
                                lblCashPointAmountIndo.setText(cashPointAmount.replace(",", "."));
                            } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                                // Malaysia, any other country and no cached country all use two
                                // decimals with English digits: "12.5" shows as "12.50".
                                lblUserAvailableCashPoint.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(memberProfileDTO.cp_available)));
                            } else {
                                lblUserAvailableCashPoint.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(memberProfileDTO.cp_available)));
                            }

                        } else {
                            lblUserAvailableCashPoint.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(memberProfileDTO.cp_available)));
                        }

                    } else {
                        // The N/A text goes only to the general label; the Indonesian card label
                        // keeps its previous value.
                        lblUserAvailableCashPoint.setText(getString(R.string.na_text));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The QR code on the header button encodes the username.
                generateQrCode(memberProfileDTO.username);

            } //end if member profile dto

            // The listener is replaced on each call and captures this profile. It disables the
            // button until onResume enables it again, and re-enables it at once if the profile was
            // null.
            userQRCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userQRCode.setEnabled(false);

                    if (memberProfileDTO != null) {

                        Intent intent = new Intent(getActivity(), ShowUserQrCodeActivity.class);
                        intent.putExtra("fullname", memberProfileDTO.name);
                        intent.putExtra("username", memberProfileDTO.username);
                        startActivity(intent);

                    } else {
                        userQRCode.setEnabled(true);
                    }
                }
            });

        } //end if login
    }

    //Set newest merchant list item
    private void setNewestMerchantListItem() {

        // Old cards are removed first, so each call redraws the whole list rather than appending
        // to it.
        limitedTimeItemLayout.removeAllViews();

        if (newestMerchantList != null && newestMerchantList.size() > 0) {

            for (int i = 0; i < newestMerchantList.size(); i++) {

                // Each card inflates the limited-time layout with no parent; its layout parameters
                // come from the row when addView runs.
                View v = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_list_limited_time, null);

                final MerchantInfoDTO merchantInfoDTO = (MerchantInfoDTO) newestMerchantList.get(i);

                ImageView limitedItemIV = v.findViewById(R.id.imgLimitedItem);
                ImageView iconBrandName = v.findViewById(R.id.iconBrandName);
                TextView lblItemName = v.findViewById(R.id.lblItemName);
                TextView lblCashPointValueLimitedTime = v.findViewById(R.id.lblCashPointValueLimitedTime);
                TextView lblRewardPointValueLimitedTime = v.findViewById(R.id.lblRewardPointValueLimitedTime);
                CardView limitedTimeCardView = v.findViewById(R.id.limitedTimeCardView);

                TextView lblBrandNameSmall = v.findViewById(R.id.lblBrandNameSmall);

                //Logo
                if (merchantInfoDTO.logo > 0) {

                    // A positive logo ID loads the small logo from the image server's "/o/" path;
                    // zero or less hides the logo and shows the brand name as text.
                    iconBrandName.setVisibility(View.VISIBLE);
                    lblBrandNameSmall.setVisibility(View.GONE);

                    Picasso.get().load(Util.imageURL() + "/o/" + merchantInfoDTO.logo).error(R.color.my_light_gray_color).into(iconBrandName);

                } else {
                    iconBrandName.setVisibility(View.GONE);
                    lblBrandNameSmall.setVisibility(View.VISIBLE);

                    //Brand name
                    lblBrandNameSmall.setText(merchantInfoDTO.name);
                }


                //Cover
                if (merchantInfoDTO.cover > 0) {
                    // The cover prefers the cover ID, then the first gallery image, both from the
                    // "/600/" path; with neither, the grey grid drawable is set directly.
                    Picasso.get().load(Util.imageURL() + "/600/" + merchantInfoDTO.cover).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(limitedItemIV);
                } else {

                    if (merchantInfoDTO.images != null && merchantInfoDTO.images.size() > 0) {
                        Picasso.get().load(Util.imageURL() + "/600/" + merchantInfoDTO.images.get(0).ID).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(limitedItemIV);
                    } else {
                        limitedItemIV.setImageResource(R.drawable.graygrid);
                    }

                }

                //Cashpoint percentage
                if (merchantInfoDTO.cashPointRebate > 0) {

                    // Both branches build the text with String.valueOf, so a rebate of 5 shows as
                    // a coloured "5.0 " and 2.5 as "2.5 ", each followed by the cash point label.
                    if (merchantInfoDTO.cashPointRebate % 1 == 0) {
                        setPointColor(String.valueOf(merchantInfoDTO.cashPointRebate) + " ", getString(R.string.search_fragment_cash_point_label), lblCashPointValueLimitedTime);
                    } else {
                        setPointColor(String.valueOf(merchantInfoDTO.cashPointRebate * 1) + " ", getString(R.string.search_fragment_cash_point_label), lblCashPointValueLimitedTime);
                    }
                } else {
                    lblCashPointValueLimitedTime.setText(String.format("%s", getString(R.string.na_text)));
                }

                //Reward Point
                if (merchantInfoDTO.rewardPoints != null && merchantInfoDTO.rewardPoints.length() > 0) {
                    // "30 Reward Point" is split into a coloured "30 " and the fixed label "
                    // Reward Point".
                    setPointColor(merchantInfoDTO.rewardPoints.replace("Reward Point", ""), " Reward Point", lblRewardPointValueLimitedTime);
                } else {
                    lblRewardPointValueLimitedTime.setText(getString(R.string.na_text));
                }

                //Item name
                lblItemName.setText(merchantInfoDTO.name);

                //Set onclick
                final int finalI = i;
                // The card disables itself on tap against a double launch; onResume rebuilds the
                // cards, which brings them back enabled.
                limitedTimeCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //Disable click
                        limitedTimeCardView.setEnabled(false);

                        // The merchant is read from the list by position when the card is tapped.
                        MerchantInfoDTO selectedMerchantInfoDTO = (MerchantInfoDTO) newestMerchantList.get(finalI);

                        //Redirect
                        Intent intent = new Intent(getActivity(), MerchantDetailActivity.class);
                        // The chosen merchant goes to the detail screen through
                        // AppCache.selectedMerchantInfoDTO, not as an intent extra.
                        AppCache.selectedMerchantInfoDTO = selectedMerchantInfoDTO;
                        startActivityForResult(intent, REQUEST_VIEW_MERCHANT_DETAIL);
                    }
                });

                limitedTimeItemLayout.addView(v);
            }
        }

    }

    /**
     * Colours the whole of point with colorPrimary and appends pointLabel uncoloured: ("5.0 ",
     * label) gives "5.0 " in the primary colour followed by the plain label.
     */
    private void setPointColor(String point, String pointLabel, TextView placeHolder) {

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        SpannableString manySpannableString = new SpannableString(point);
        manySpannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorPrimary)), 0, point.length(), 0);
        stringBuilder.append(manySpannableString);
        stringBuilder.append(pointLabel);
        placeHolder.setText(stringBuilder, TextView.BufferType.SPANNABLE);
    }

    //Set popular merchant list item
    private void setPopularMerchantListItem() {

        // Same card layout and image rules as the newest list, but it fills the hot deals row and
        // writes rebate and reward points as plain text.
        hotDealsItemLayout.removeAllViews();

        if (popularMerchantList != null && popularMerchantList.size() > 0) {

            for (int i = 0; i < popularMerchantList.size(); i++) {

                View v = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_list_limited_time, null);

                final MerchantInfoDTO merchantInfoDTO = (MerchantInfoDTO) popularMerchantList.get(i);

                ImageView limitedItemIV = v.findViewById(R.id.imgLimitedItem);
                ImageView iconBrandName = v.findViewById(R.id.iconBrandName);
                TextView lblItemName = v.findViewById(R.id.lblItemName);
                TextView lblCashPointValueLimitedTime = v.findViewById(R.id.lblCashPointValueLimitedTime);
                TextView lblRewardPointValueLimitedTime = v.findViewById(R.id.lblRewardPointValueLimitedTime);
                CardView limitedTimeCardView = v.findViewById(R.id.limitedTimeCardView);

                TextView lblBrandNameSmall = v.findViewById(R.id.lblBrandNameSmall);

                //Enable button click
                limitedTimeCardView.setEnabled(true);

                //Logo
                if (merchantInfoDTO.logo > 0) {

                    iconBrandName.setVisibility(View.VISIBLE);
                    lblBrandNameSmall.setVisibility(View.GONE);

                    Picasso.get().load(Util.imageURL() + "/o/" + merchantInfoDTO.logo).error(R.color.my_light_gray_color).into(iconBrandName);

                } else {
                    iconBrandName.setVisibility(View.GONE);
                    lblBrandNameSmall.setVisibility(View.VISIBLE);

                    //Brand name
                    lblBrandNameSmall.setText(merchantInfoDTO.name);
                }


                //Cover
                if (merchantInfoDTO.cover > 0) {
                    Picasso.get().load(Util.imageURL() + "/600/" + merchantInfoDTO.cover).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(limitedItemIV);
                } else {

                    if (merchantInfoDTO.images != null && merchantInfoDTO.images.size() > 0) {
                        Picasso.get().load(Util.imageURL() + "/600/" + merchantInfoDTO.images.get(0).ID).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(limitedItemIV);
                    } else {
                        limitedItemIV.setImageResource(R.drawable.graygrid);
                    }

                }

                //Cashpoint percentage
                if (merchantInfoDTO.cashPointRebate > 0) {

                    if (merchantInfoDTO.cashPointRebate % 1 == 0) {
                        // A whole rebate prints with no decimals and a percent sign: 5.0 gives "5%
                        // " plus the label, while 2.5 takes the other branch and gives "2.5% "
                        // plus the label.
                        lblCashPointValueLimitedTime.setText(String.format(Locale.ENGLISH, "%.0f%% %s", merchantInfoDTO.cashPointRebate, getString(R.string.search_fragment_cash_point_label)));
                    } else {
                        lblCashPointValueLimitedTime.setText(String.format("%s%% %s", merchantInfoDTO.cashPointRebate * 1, getString(R.string.search_fragment_cash_point_label)));
                    }
                } else {
                    lblCashPointValueLimitedTime.setText(String.format("%s", getString(R.string.na_text)));
                }

                //Reward Point
                if (merchantInfoDTO.rewardPoints != null && merchantInfoDTO.rewardPoints.length() > 0) {
                    // Reward points are shown exactly as received, without colouring.
                    lblRewardPointValueLimitedTime.setText(merchantInfoDTO.rewardPoints);
                } else {
                    lblRewardPointValueLimitedTime.setText(mActivity.getString(R.string.na_text));
                }

                //Item name
                lblItemName.setText(merchantInfoDTO.name);

                //Set onclick
                final int finalI = i;
                // Disables the card on tap, as in the newest list, and opens the detail screen
                // with the merchant stored in AppCache.
                limitedTimeCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //Disable click
                        limitedTimeCardView.setEnabled(false);

                        MerchantInfoDTO selectedMerchantInfoDTO = (MerchantInfoDTO) popularMerchantList.get(finalI);

                        //Redirect
                        Intent intent = new Intent(getActivity(), MerchantDetailActivity.class);
                        AppCache.selectedMerchantInfoDTO = selectedMerchantInfoDTO;
                        startActivityForResult(intent, REQUEST_VIEW_MERCHANT_DETAIL);

                    }
                });

                hotDealsItemLayout.addView(v);
            }
        }

    }

    private void noInternetConnectionAlertView(){
        // Shows a non-cancellable offline alert only when a home tab is current; OK just closes
        // it.
        if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB
                || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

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

    /**
     * First step of the load chain. Each success appends the banners. With isPullToRefresh false
     * it then requests categories and builds the header. With true it only notifies the existing
     * adapter and restarts the swipe, which needs createHomeHeader to have created bannerAdapter
     * earlier. A failure hides the banner section and, on the first-load path, still continues the
     * chain.
     */
    private void retrievePromotionBannerList(final boolean isPullToRefresh) {
        // Cleared before the request so the list holds only the new response when it arrives.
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

                // On the refresh path the banner section is shown and the swipe restarted only
                // when banners came back; otherwise the section is hidden.
                if (isPullToRefresh) {
                    if(promotionBannerList.size() > 0) {
                        bannerAdapter.notifyDataSetChanged();
                        bannerLayout.setVisibility(View.VISIBLE);
                        lblAnnouncement.setVisibility(View.VISIBLE);
                        autoSwipe();
                    }
                    else {
                        bannerLayout.setVisibility(View.GONE);
                        lblAnnouncement.setVisibility(View.GONE);
                    }
                } else {
                    // The header is built now with the banners, before categories arrive; a later
                    // step in the chain builds it again with the full data.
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
                    // On failure the header is built only when attached and on a home tab; the
                    // success path builds it without those checks.
                    if(mActivity != null){
                        if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB
                                || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            createHomeHeader();
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests one page of merchants sorted by distance, with the last known location when there
     * is one, and appends it to newestMerchantList. A refresh first resets paging and clears the
     * list. A non-empty page shows the section; an empty page or a failure hides it. The cards are
     * redrawn after every success.
     */
    private void retrieveNewestMerchantList(final boolean isRefresh) {
        if (isRefresh) {
            pageNo = 0;
            pageSize = 50;
            noMoreData = false;
            newestMerchantList.clear();
        }

        String latitude = null;
        String longitude = null;
        // Without a cached location both coordinates are sent as null.
        if (AppCache.lastLocation != null) {
            latitude = "" + AppCache.lastLocation.getLatitude();
            longitude = "" + AppCache.lastLocation.getLongitude();
        }
        // The fifth argument is the only request value that differs from the popular list request.
        AppApi.retrieveMerchantList(Constants.MERCHANT_LIST_SORT_BY_DISTANCE, searchText, regionId, cityId, "23", latitude, longitude, -1, pageNo, pageSize, new DataHandler<MerchantInfoDTO>(MerchantInfoDTO.class) {
            @Override
            public void onSuccess(MerchantInfoDTO dto) {
                loadingMore = false;
                if (dto.merchants != null && dto.merchants.size() > 0) {
                    // With pageSize 50, a page of 12 merchants marks the end of the data, while a
                    // page of exactly 50 leaves more possible.
                    if (dto.merchants.size() < pageSize) {
                        noMoreData = true;
                    }
                    for (MerchantInfoDTO merchantInfoDTO : dto.merchants) {
                        newestMerchantList.add(merchantInfoDTO);
                    }
                    lblLimitedTime.setVisibility(View.VISIBLE);
                    limitedTimeItemLayout.setVisibility(View.VISIBLE);
                    limitedTimeHorizontalScrollView.setVisibility(View.VISIBLE);
                    // The page number advances only after a non-empty page.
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

    /**
     * Same request as the newest list except for the fifth argument, the target list and the
     * views. It also re-enables pull-to-refresh on both success and failure.
     */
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
                // Re-enabling here undoes any disable left by a banner or store drag.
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

    /**
     * Second step of the chain. It fills categories and online stores, keeps a non-empty store
     * URL, then branches. On pull-to-refresh it redraws stores and categories and either asks for
     * the profile or stops the indicator. On first load a logged-in user goes on to
     * retrieveMemberProfile, which reveals the content; a logged-out user gets the header, the
     * content and a hidden loading bar here.
     */
    private void retrieveMerchantCategory(final boolean isPullToRefresh){

        // Both lists are cleared before the request so they hold only the new response.
        merchantCategoryList.clear();
        merchantOnlineStoreList.clear();

        AppApi.retrieveMerchantCategory(new DataHandler<MerchantCategoryDTO>(MerchantCategoryDTO.class) {
            @Override
            public void onSuccess(MerchantCategoryDTO merchantCategoryDTO) {
                if(merchantCategoryDTO.categories != null && merchantCategoryDTO.categories.size() > 0){
                    for(MerchantCategoryDTO categoryDTO : merchantCategoryDTO.categories){
                        merchantCategoryList.add(categoryDTO);
                    }
                    // The rewards row is drawn as soon as categories arrive; the refresh branch
                    // draws it again below.
                    updateMerchantCategoryList();
                }

                if(merchantCategoryDTO.onlineStores != null && merchantCategoryDTO.onlineStores.size() > 0){
                    for(MerchantCategoryDTO categoryDTO : merchantCategoryDTO.onlineStores){
                        merchantOnlineStoreList.add(categoryDTO);
                    }
                }

                // An empty or missing URL keeps the previous mainOnlineStoreUrl.
                if(merchantCategoryDTO.onlineStoreUrl != null && merchantCategoryDTO.onlineStoreUrl.length() > 0){
                    mainOnlineStoreUrl = merchantCategoryDTO.onlineStoreUrl;
                }

                if(isPullToRefresh) {

                    // Stores are redrawn here only on refresh; on first load createHomeHeader
                    // draws them.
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

                    updateMerchantCategoryList();
                    // When logged in, the profile request ends the refresh; otherwise the
                    // indicator stops here.
                    if(AppCache.isLogin()) {
                        retrieveMemberProfile(isPullToRefresh);
                    }
                    else{
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
                else{
                    // For a logged-in first load the profile step reveals the content; only the
                    // rewards row visibility is set here.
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
                        // Logged-out first load ends here: the header is drawn with the stores
                        // just loaded and the content is shown. The scanner icon stays hidden,
                        // because only the profile step shows it.
                        createHomeHeader();
                        layoutHomeComponentsContainer.setVisibility(View.VISIBLE);
                        loadingProgressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onFailure(MerchantCategoryDTO merchantCategoryDTO) {
                // A failure hides the rewards row, but the chain still goes on to the profile when
                // logged in.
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
                        // On a failed first load while logged out, the progress bar is hidden
                        // and the swipe indicator stopped. The header came from the banner step.
                        loadingProgressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    /**
     * Last chain step when logged in. A success caches the first profile as JSON in AppCache,
     * keeps it in tempMemberProfileDTO, and stores a non-empty affiliate ID. Success and failure
     * end the same way: offline shows the alert; online ends a refresh with a header redraw, or on
     * first load builds the header, reveals content and the scanner icon and hides the loading
     * bar. Nothing happens once detached.
     */
    private void retrieveMemberProfile(final boolean isPullToRefresh) {
        AppApi.retrieveMemberProfile(new DataHandler<MemberProfileDTO>(MemberProfileDTO.class) {
            @Override
            public void onSuccess(MemberProfileDTO dto) {
                Util.log("*** Retrieve Member Profile Success ***");
                if (dto.resources != null && dto.resources.size() > 0) {
                    tempMemberProfileDTO = dto.resources.get(0);
                    // The profile is serialised back to JSON for AppCache, the form
                    // updateUserProfile reads.
                    AppCache.updateMemberProfile(gson.toJson(tempMemberProfileDTO));


                    if(tempMemberProfileDTO.affiliate_id != null && tempMemberProfileDTO.affiliate_id.length() > 0){
                        AppCache.putString("AFFILIATE_ID_REF",tempMemberProfileDTO.affiliate_id);
                    }
                }

                // Connectivity is checked when the response arrives; an offline result on first
                // load leaves the loading bar visible and the content hidden.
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
     * Public profile re-fetch used after a payment. A success caches the new profile and redraws
     * the header; a failure only stops the indicator. Unlike retrieveMemberProfile it does not set
     * tempMemberProfileDTO.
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
     * Posts the JSON body built by createSaveWalletIdBodyString; both outcomes only log, so no
     * state changes and nothing is retried.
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

    /**
     * Use to sync wallet data of a logged-in wallet
     */
    private void performSyncDataNormal() {
        // After OTP a new dialog replaces the shared one; the flag is then cleared, so later syncs
        // reuse whatever dialog exists.
        if (isBackFromOTP) {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
            isBackFromOTP = false;
        }

        // Runs only with both a wallet login and a wallet ID stored.
        if (AppCache.isWalletLogin() && AppCache.isHaveWalletID()) {
            try {
                // Each request the SDK wants sent is posted by Util.callPassingPayload to the
                // sync-data endpoint, and its response string goes back to the SDK; a null payload
                // returns null.
                SSMobileWalletSdk.performSyncData(mActivity, AppCache.getString("WALLET_ID_PREF"), new SSWalletSdkSyncDataListener() {
                    @Override
                    public String onSubmitRequest(String payloadString, String payloadUrl) {
                        Util.log("*** PerformSyncDataNormal : onSubmitRequest : payloadUrl : " + payloadUrl);
                        if (payloadString != null) {
                            return Util.callPassingPayload(payloadString, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                        }
                        return null;
                    }

                    @Override
                    public String onSubmitCheckStatusRequest(String payloadString, String payloadUrl) {
                        Util.log("*** PerformSyncDataNormal : onSubmitCheckStatusRequest : payloadUrl : " + payloadUrl);
                        if (payloadString != null) {
                            return Util.callPassingPayload(payloadString, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                        }
                        return null;
                    }

                    @Override
                    public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                        return null;
                    }

                    @Override
                    public void onResponseCompleted(SSResponseVO ssResponseVO) {
                        // The sync result is cast to a wallet card model; it replaces the cached
                        // wallet info, and then the wallet sheet opens.
                        SSWalletCardModelVO result = (SSWalletCardModelVO) ssResponseVO;
                        Util.log("*** PerformSyncDataNormal : onResponseCompleted ***");
                        Util.log("*** SSWalletCardModelVO :: " + gson.toJson(result));

                        // Clear / Reset Wallet Info Data into Model
                        AppCache.clearWalletInfo();

                        // Save wallet data result into shared preference
                        AppCache.saveUserWalletData(gson.toJson(result));
                        performOpenMssWallet();
                    }

                    @Override
                    public void onError(SSError ssError) {
                        // Any error drops the cached wallet info, closes the dialog and re-enables
                        // the wallet card. An application access-denied error clears the login ID
                        // and runs auto-login; other application errors end there. Non-application
                        // errors show the message with its code, and OK on an access-denied code
                        // runs the same auto-login.
                        Util.log("*** PerformSyncDataNormal : onError - " + ssError.getMessage() + " | " + ssError.getCode());
                        if (AppCache.isHaveWalletInfo()) {
                            AppCache.clearWalletInfo();
                        }

                        if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                            progressDialog.dismiss();
                        }

                        makePaymentByMssPayLayout.setEnabled(true);
                        if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                            if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                    AppCache.clearWalletLoginID();
                                }
                                initSdkWithAutoLogin();
                            }
                        } else {

                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setCancelable(false);
                                builder.setTitle(getString(R.string.alert_dialog_info_title));
                                builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                            if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                                AppCache.clearWalletLoginID();
                                            }
                                            initSdkWithAutoLogin();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        }
                    }
                });
            } catch (NullArgumentException ex) {
                ex.printStackTrace();
                if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                    progressDialog.dismiss();
                }

                makePaymentByMssPayLayout.setEnabled(true);
            }
        }
    }

    /**
     * Use to initial SDK
     */
    private void initSdkFirstTime() {
        // Starts the SDK for the first time in this view. A NullArgumentException from the call
        // closes the dialog and re-enables the wallet card.
        String walletId = AppCache.getString("WALLET_ID_PREF");
        try {
            SSMobileWalletSdk.performInit(mActivity, Constants.MSS_PAY_PMK, walletId, new SSWalletSdkListener() {
                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    Util.log("***** PerformInitFirstTime onResponseCompleted ******");
                    // Stores the initialised marker in AppCache. Then a wallet login syncs data, a
                    // wallet ID alone goes through initSdk and login, and no ID goes to
                    // performOpenMssWallet, which leads to registration.
                    AppCache.putString("MSS_IS_INITIALIZED_SDK", "MSS_IS_INITIALIZED_SDK");
                    if (AppCache.isWalletLogin()) {
                        performSyncDataFirstTime();
                    } else {
                        if (AppCache.isHaveWalletID()) {
                            initSdk();
                        } else {
                            performOpenMssWallet();
                        }
                    }
                }

                @Override
                public String onSubmitRequest(String payloadString, String payloadUrl) {
                    Util.log("***** PerformInitFirstTime : onSubmitRequest : payloadUrl : " + payloadUrl);
                    if (payloadString != null) {
                        return Util.callPassingPayload(payloadString, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                    }
                    return null;
                }

                @Override
                public void onError(SSError ssError) {
                    // An access-denied error clears the login ID and auto-logs in. A rooted-phone
                    // code sets ROOTED_PHONE_PREF, which the wallet card tap, performMssPay and
                    // performMssPayTopUp check, and shows an alert. Any other application error
                    // only clears the wallet login. Non-application errors show the message and
                    // act on OK.
                    Util.log("***** PerformInitFirstTime : onError : " + ssError.getMessage() + " | " + ssError.getCode());

                    if (AppCache.isHaveWalletInfo()) {
                        AppCache.clearWalletInfo();
                    }

                    if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                        progressDialog.dismiss();
                    }

                    makePaymentByMssPayLayout.setEnabled(true);
                    if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                AppCache.clearWalletLoginID();
                            }
                            initSdkWithAutoLogin();
                        } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)) {
                            // The flag is stored before the alert, so it holds even when no alert
                            // appears because another tab is current.
                            AppCache.putBoolean("ROOTED_PHONE_PREF", true);

                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setCancelable(false);
                                builder.setTitle(getString(R.string.alert_dialog_info_title));
                                builder.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
                                builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppCache.putBoolean("ROOTED_PHONE_PREF", true);
                                        if (AppCache.isWalletLogin()) {
                                            AppCache.clearWalletLoginID();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        } else {
                            if (AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }
                        }
                    } else {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                        if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                            AppCache.clearWalletLoginID();
                                        }
                                        initSdkWithAutoLogin();
                                    } else {
                                        if (AppCache.isWalletLogin()) {
                                            AppCache.clearWalletLoginID();
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                }
            });
        } catch (NullArgumentException ex) {
            ex.printStackTrace();
            if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                progressDialog.dismiss();
            }

            makePaymentByMssPayLayout.setEnabled(true);
        }
    }

    /**
     * Use to initial SDK
     */
    private void initSdk() {
        // Creates the shared dialog only when none exists; an existing one is not re-shown here.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
        }
        String walletId = AppCache.getString("WALLET_ID_PREF");
        try {
            SSMobileWalletSdk.performInit(mActivity, Constants.MSS_PAY_PMK, walletId, new SSWalletSdkListener() {
                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    // Success logs in with the wallet ID when there is one, else goes to
                    // performOpenMssWallet.
                    Util.log("***** PerformInit : onResponseCompleted ******");
                    if (AppCache.isHaveWalletID()) {
                        performLoginWallet();
                    } else {
                        performOpenMssWallet();
                    }
                }

                @Override
                public String onSubmitRequest(String payloadString, String payloadUrl) {
                    Util.log("***** PerformInit : onSubmitRequest : payloadUrl : " + payloadUrl);
                    if (payloadString != null) {
                        return Util.callPassingPayload(payloadString, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                    }
                    return null;
                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("***** PerformInit : onError : " + ssError.getMessage() + " | " + ssError.getCode());
                    if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                        progressDialog.dismiss();
                    }

                    makePaymentByMssPayLayout.setEnabled(true);
                    if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                AppCache.clearWalletLoginID();

                                if (progressDialog != null) {
                                    progressDialog.show();
                                } else {
                                    progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                                }
                                // This calls initSdk again. An access-denied result with no login
                                // ID left ends the flow.
                                initSdk();
                            }
                        } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)) {
                            // Rooted phone: the flag is stored and an alert shown; OK only closes
                            // it.
                            AppCache.putBoolean("ROOTED_PHONE_PREF", true);

                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setCancelable(false);
                                builder.setTitle(getString(R.string.alert_dialog_info_title));
                                builder.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
                                builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        }
                    } else {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // On OK, an access-denied code clears the login ID and runs
                                    // initSdk again.
                                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                        if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                            AppCache.clearWalletLoginID();
                                        }
                                        initSdk();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                }
            });
        } catch (NullArgumentException ex) {
            ex.printStackTrace();
            makePaymentByMssPayLayout.setEnabled(true);
            if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Init used when the SDK was set up before and a wallet login exists. Success syncs data while
     * a login is still stored, else logs in through initSdk when a wallet ID exists, else opens
     * the wallet path that leads to registration. Errors follow initSdkFirstTime, with cached
     * wallet info dropped first.
     */
    private void initSdkNormal() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true,
                    false);
        }
        String walletID = AppCache.getString("WALLET_ID_PREF");
        try {
            SSWalletSdkListener walletSdkListener = new SSWalletSdkListener() {
                @Override
                public String onSubmitRequest(String payload, String url) {
                    Util.log("***** PerformInitNormal : onSubmitRequest : payloadUrl : " + url);
                    if (payload != null) {
                        return Util.callPassingPayload(payload, url, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                    }
                    return null;
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    Util.log("***** PerformInitNormal : onResponseCompleted ******");
                    if (AppCache.isWalletLogin()) {
                        performSyncDataNormal();
                    } else if (AppCache.isHaveWalletID()) {
                        initSdk();
                    } else {
                        performOpenMssWallet();
                    }
                }

                @Override
                public void onError(SSError error) {
                    Util.log("***** PerformInitNormal : onError : " + error.getMessage() + " | " + error.getCode());
                    makePaymentByMssPayLayout.setEnabled(true);
                    if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                        progressDialog.dismiss();
                    }

                    if (AppCache.isHaveWalletInfo()) {
                        AppCache.clearWalletInfo();
                    }
                    if (error.getType() == SSErrorType.SSErrorTypeApplication) {
                        if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if ((AppCache.getString("WALLET_LOGIN_ID_PREF") != null) && (AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0)) {
                                AppCache.clearWalletLoginID();
                            }
                            initSdkWithAutoLogin();
                        } else if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)) {
                            AppCache.putBoolean("ROOTED_PHONE_PREF", true);
                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                                AlertDialog.Builder builder =
                                        new AlertDialog.Builder(mActivity);
                                builder.setCancelable(false);
                                builder.setTitle(getString(R.string.alert_dialog_info_title));
                                builder.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
                                builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new
                                        DialogInterface.OnClickListener
                                                () {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AppCache.putBoolean("ROOTED_PHONE_PREF", true);
                                                if (AppCache.isWalletLogin()) {
                                                    AppCache.clearWalletLoginID();
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                builder.show();
                            }
                        } else {
                            if (AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }
                        }
                    } else {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(mActivity);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(error.getMessage() + "(" + error.getCode() + ")");
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new
                                    DialogInterface.OnClickListener
                                            () {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                if ((AppCache.getString("WALLET_LOGIN_ID_PREF") != null) && (AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0)) {
                                                    AppCache.clearWalletLoginID();
                                                }
                                                initSdkWithAutoLogin();
                                            } else {
                                                if (AppCache.isWalletLogin()) {
                                                    AppCache.clearWalletLoginID();
                                                }
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        }
                    }
                }
            };

            SSMobileWalletSdk.performInit(mActivity, Constants.MSS_PAY_PMK, walletID, walletSdkListener);
        } catch (NullArgumentException exception) {
            exception.printStackTrace();
            if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                progressDialog.dismiss();
            }
            makePaymentByMssPayLayout.setEnabled(true);

        }

    }


    /**
     * Asks the SDK to confirm the user (CDCVM) for a spending. A validated result starts a payment
     * scan, asking for the camera first when needed; when reached through performMssPay,
     * paymentType is already the wallet type, so the scan result goes to performSpending. A result
     * that is not validated only closes the dialog.
     */
    private void performCdcvmValidation() {

        // The current activity is the parent for the screens the SDK shows.
        SSDesignVO designVO = new SSDesignVO();
        designVO.setParentActivity(getActivity());

        try {
            SSWalletSdkCdcvmListener cdcvmValidationListener = new SSWalletSdkCdcvmListener() {

                // No requests are forwarded during validation, so both submit hooks return null.
                @Override
				public String onSubmitRequest(String strData, String strUrl) {
					return null;
				}

                @Override
				public String onSubmitUpdateCdcvmRequest(String strData, String strUrl) {
					return null;
				}

                @Override
				public void onResponseCompleted(SSResponseVO responseVO) {
                    SSCdcvmVO cdcvmVO = (SSCdcvmVO) responseVO;
                    Util.log("*** PerformCdcvmValidation : onResponseCompleted: is validation:" + cdcvmVO.isCdcvmValidated());

                    if ((progressDialog != null) && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                        progressDialog.dismiss();
                    }
                    if (cdcvmVO.isCdcvmValidated()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Records the MSS pay type so the permission callback can start the
                            // same payment scan.
                            strPaymentMethod = MssViewControlManager.Payment_Type.paymentTypeMssPay;

                            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                // The result comes back under REQUEST_CAMERA_PERMISSION, which the
                                // permission callback must match to continue the payment.
                                requestPermissions(new String[]{Manifest
                                        .permission
                                        .CAMERA}, REQUEST_CAMERA_PERMISSION);
                            } else {

                                IntentIntegrator integrator =
                                        IntentIntegrator.forSupportFragment(HomeFragmentIndonesia.this);
                                integrator.setCaptureActivity(ScannerActivity.class);
                                integrator.setOrientationLocked(true);
                                integrator.addExtra("PROMPT_MESSAGE", "");
                                integrator.addExtra("IS_MAKE_PAYMENT", true);
                                integrator.addExtra("PAYMENT_TYPE",
                                        MssViewControlManager
                                                .Payment_Type
                                                .paymentTypeMssPay);
                                integrator.initiateScan();
                            }
                        } else {
                            IntentIntegrator integrator =
                                    IntentIntegrator.forSupportFragment(HomeFragmentIndonesia.this);
                            integrator.setCaptureActivity(
                                    ScannerActivity.class);
                            integrator.setOrientationLocked(true);
                            integrator.addExtra("PROMPT_MESSAGE", "");
                            integrator.addExtra("IS_MAKE_PAYMENT", true);
                            integrator.addExtra("PAYMENT_TYPE",
                                    MssViewControlManager
                                            .Payment_Type
                                            .paymentTypeMssPay);
                            integrator.initiateScan();


                        }
                    }
                }

                @Override
				public void onError(SSError error) {
                    Util.log("*** PerformCdcvmValidation : onError - " + error.getMessage() + " | " + error.getCode());
                    if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                        progressDialog.dismiss();
                    }
                    // Not-configured sets up a CDCVM PIN. Access denied drops login and wallet
                    // info and redraws the header. Other application errors, except invalid
                    // workflow, sync when no wallet JSON is cached. Non-application errors show an
                    // alert that applies the same rules on OK, without the invalid-workflow
                    // exception.
                    if (error.getType() == SSErrorType.SSErrorTypeApplication) {
                        if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_CDCVM_NOT_CONFIGURED)) {
                            performSetupCDCVM();
                        } else if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if (AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }
                            if (AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }
                            updateUserProfile();
                        } else if (!error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_INVALID_WORKFLOW)) {
                            if ((AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null) || (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0)) {
                                performSyncDataNormal();
                            }
                        }
                    } else {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(mActivity);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(error.getMessage() + "(" + error.getCode() + ")");
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new
                                    DialogInterface.OnClickListener
                                            () {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_CDCVM_NOT_CONFIGURED)) {
                                                performSetupCDCVM();
                                            } else if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                if (AppCache.isWalletLogin()) {
                                                    AppCache.clearWalletLoginID();
                                                }
                                                if (AppCache.isHaveWalletInfo()) {
                                                    AppCache.clearWalletInfo();
                                                }
                                                updateUserProfile();
                                            } else {
                                                if ((AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null) || (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0)) {
                                                    performSyncDataNormal();
                                                }
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        }
                    }
                }

				@Override
				public void shouldPerformOTPValidation(SSOtpModelVO otpModelVO) {

				}

                // Cancelling syncs only when no wallet JSON is cached.
                @Override
                public void onCancelledCdcvm() {
                    Util.log("*** PerformCdcvmValidation : onCancelledCdcvm ***");
                    if ((AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null) || (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0)) {
                        performSyncDataNormal();
                    }

                }
            };

            SSMobileWalletSdk.performCdcvmValidation(mActivity, AppCache.getString("WALLET_ID_PREF"), designVO, SSMobileWalletSdkEnum.CdcvmTransactionType.CdcvmTransactionTypeSpending, cdcvmValidationListener);
        } catch (NullArgumentException exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Has the SDK set up a CDCVM PIN. When the result reports fingerprint support, the user is
     * asked about fingerprint next; otherwise a missing wallet JSON triggers a sync and a success
     * alert follows. Errors and a cancel sync when no wallet JSON is cached, and access denied
     * also drops wallet login and info.
     */
    private void performSetupCDCVM() {
        SSDesignVO designVO = new SSDesignVO();
        designVO.setParentActivity(getActivity());
        try {
            SSWalletSdkCdcvmListener cdcvmSetupListener = new SSWalletSdkCdcvmListener() {
                @Override
				public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                    return null;
                }

                @Override
				public String onSubmitRequest(String strData, String strUrl) {
					return null;
				}

                @Override
				public void onResponseCompleted(SSResponseVO responseVO) {
                    SSCdcvmVO cdcvmVO = (SSCdcvmVO) responseVO;
                    Util.log("*** PerformSetupCdcvmPIN : onResponseCompleted :: is fingerprint supported: " + cdcvmVO.getFingerprintSupported());
                    Util.log("*** SSCdcvmVO :: " + gson.toJson(cdcvmVO));

                    if (cdcvmVO.getFingerprintSupported()) {
                        performDialogAskSetupCdcvmFingerprint();
                    } else {

                        if ((AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null) || (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0)) {
                            performSyncDataNormal();
                        }
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            Util.showAlertDialog(getActivity(),
                                    getString(R.string.alert_dialog_info_title),
                                    getString(R.string.alert_dialog_setup_cdcvm_pin_success_message));
                        }
                    }
                }

                @Override
				public void shouldPerformOTPValidation(SSOtpModelVO otpModelVO) {

				}

                @Override
				public void onError(SSError error) {
                    Util.log("*** PerformSetupCdcvmPIN : onError - " + error.getMessage() + " | " + error.getCode());
                    // The sync for a missing wallet JSON runs before the error is classified, so
                    // it happens for every error type.
                    if ((AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null) || (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0)) {
                        performSyncDataNormal();
                    }
                    if (error.getType() == SSErrorType.SSErrorTypeApplication) {
                        if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if (AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }
                            if (AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }
                            updateUserProfile();
                        }
                    } else {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(mActivity);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(error.getMessage() + "(" + error.getCode() + ")");
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new
                                    DialogInterface.OnClickListener
                                            () {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                if (AppCache.isWalletLogin()) {
                                                    AppCache.clearWalletLoginID();
                                                }
                                                if (AppCache.isHaveWalletInfo()) {
                                                    AppCache.clearWalletInfo();
                                                }
                                                updateUserProfile();
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        }
                    }
                }

                @Override
                public void onCancelledCdcvm() {
                    Util.log("*** PerformSetupCdcvmPIN : onCancelledCdcvm ***");
                    if ((AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null) || (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0)) {
                        performSyncDataNormal();
                    }

                }
            };
            /* Set up the CDCVM PIN */
            SSMobileWalletSdk.performSetupCdcvmPIN(mActivity, AppCache.getString("WALLET_ID_PREF"), designVO, cdcvmSetupListener);
        } catch (NullArgumentException exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Sync run straight after first-time init, only with a wallet login and ID. Success replaces
     * the cached wallet data and opens the wallet sheet. Unlike performSyncDataNormal, an
     * access-denied error only clears the login ID with no auto-login, and other errors show a
     * plain alert.
     */
    private void performSyncDataFirstTime() {
        if (AppCache.isWalletLogin() && AppCache.isHaveWalletID()) {
            try {
                SSMobileWalletSdk.performSyncData(mActivity, AppCache.getString("WALLET_ID_PREF"), new SSWalletSdkSyncDataListener() {
                    @Override
                    public String onSubmitCheckStatusRequest(String requestPayload, String url) {
                        Util.log("*** PerformSyncDataFirstTime : onSubmitCheckStatusRequest : payloadUrl : " + url);
                        if (requestPayload != null) {
                            // start / trigger payload to the given URL
                            return Util.callPassingPayload(requestPayload, url, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                        }
                        return null;
                    }

                    @Override
                    public String onSubmitRequest(String requestPayload, String url) {
                        Util.log("*** PerformSyncDataFirstTime : onSubmitRequest : payloadUrl : " + url);
                        if (requestPayload != null) {
                            // start / trigger payload to the given URL
                            return Util.callPassingPayload(requestPayload, url, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                        }
                        return null;
                    }

                    @Override
                    public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                        return null;
                    }

                    @Override
                    public void onResponseCompleted(SSResponseVO vo) {
                        // The result is cast to a wallet card model and stored as JSON after the
                        // old wallet info is cleared.
                        final SSWalletCardModelVO walletCardVo = (SSWalletCardModelVO) vo;
                        Util.log("*** PerformSyncDataFirstTime : onResponseCompleted ***");
                        Util.log("*** SSWalletCardModelVO :: " + gson.toJson(walletCardVo));

                        // Clear current saved Wallet Infos
                        AppCache.clearWalletInfo();
                        AppCache.saveUserWalletData(gson.toJson(walletCardVo));

                        performOpenMssWallet();
                    }

                    @Override
                    public void onError(SSError error) {
                        Util.log("*** PerformSyncDataFirstTime : onError - " + error.getMessage() + " | " + error.getCode());
                        if (AppCache.isHaveWalletInfo()) {
                            AppCache.clearWalletInfo();
                        }
                        if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                            progressDialog.dismiss();
                        }
                        makePaymentByMssPayLayout.setEnabled(true);
                        if (error.getType() == SSErrorType.SSErrorTypeApplication) {
                            if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                if (AppCache.isWalletLogin()) {
                                    AppCache.clearWalletLoginID();
                                }
                            }
                        } else {
                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                                Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), error.getMessage() + "(" + error.getCode() + ")");
                            }
                        }
                    }
                });
            } catch (NullArgumentException e) {
                e.printStackTrace();
                if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                    progressDialog.dismiss();
                }
                makePaymentByMssPayLayout.setEnabled(true);
            }
        }
    }

    /**
     * Inits the SDK with the cached wallet ID and, when no wallet login is stored after success,
     * logs in with that ID. It is the recovery step for access-denied errors in the wallet flows
     * and the entry for top-up and pay without a login. isAutoLoginRetried allows one extra
     * attempt after access denied; success resets it.
     */
    private void initSdkWithAutoLogin() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
        }
        String walletId = AppCache.getString("WALLET_ID_PREF");
        try {
            SSMobileWalletSdk.performInit(mActivity, Constants.MSS_PAY_PMK, walletId, new SSWalletSdkListener() {
                @Override
                public String onSubmitRequest(String requestPayload, String url) {
                    Util.log("***** PerformInitWithAutoLogin : onSubmitRequest : payloadUrl : " + url);
                    if (requestPayload != null) {
                        // start / trigger payload to the given URL
                        return Util.callPassingPayload(requestPayload, url, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                    }
                    return null;
                }

                @Override
                public void onResponseCompleted(SSResponseVO sSResponseVO) {
                    Util.log("***** PerformInitWithAutoLogin onResponseComplete ******");
                    // A success resets the retry flag so a later access-denied error again gets
                    // one retry.
                    isAutoLoginRetried = false;
                    // With a login already stored, the chain ends at init.
                    if (!AppCache.isWalletLogin()) {
                        performLoginWallet();
                    }
                }

                @Override
                public void onError(SSError error) {
                    Util.log("***** PerformInitWithAutoLogin : onError : " + error.getMessage() + " | " + error.getCode());
                    if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                        progressDialog.dismiss();
                    }
                    if (AppCache.isHaveWalletInfo()) {
                        AppCache.clearWalletInfo();
                    }
                    if (error.getType() == SSErrorType.SSErrorTypeApplication) {
                        // Access denied clears any stored login ID and reruns init once. Because the
                        // login ID is now empty, a successful retry goes on to performLoginWallet,
                        // and the existing progress dialog is reused rather than recreated.
                        if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                AppCache.clearWalletLoginID();
                            }
                            // First access denied sets the flag and retries; a second access
                            // denied in a row clears it and stops.
                            if (!isAutoLoginRetried) {
                                isAutoLoginRetried = true;
                                initSdkWithAutoLogin();
                            } else {
                                isAutoLoginRetried = false;
                            }
                        } else if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)) {
                            // Rooted phone: the flag is stored, and the alert's OK clears any
                            // wallet login.
                            AppCache.putBoolean("ROOTED_PHONE_PREF", true);
                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setCancelable(false);
                                builder.setTitle(getString(R.string.alert_dialog_info_title));
                                builder.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
                                builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (AppCache.isWalletLogin()) {
                                            AppCache.clearWalletLoginID();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        }
                    } else {
                        // A non-application error waits for OK; on an access-denied code it then
                        // runs init again without using the retry flag.
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(error.getMessage() + "(" + error.getCode() + ")");
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                        if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                            AppCache.clearWalletLoginID();
                                        }
                                        initSdkWithAutoLogin();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                }
            });
        } catch (NullArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs into the wallet by wallet ID. If the SDK asks for OTP, the OTP screen opens and its OK
     * result comes back as a sync. A completed login stores the returned login ID and then goes to
     * top-up, to the wallet sheet or a sync after a card tap, or to CDCVM validation for a
     * payment. Errors close the dialog and re-enable the card.
     */
    private void performLoginWallet() {
        SSLoginModelVO vo = new SSLoginModelVO();
        // With no wallet ID the model goes out without a login ID or type.
        if (AppCache.getString("WALLET_ID_PREF") != null && AppCache.getString("WALLET_ID_PREF").length() > 0) {
            vo.setLoginId(AppCache.getString("WALLET_ID_PREF"));
            vo.setLoginType(SSMobileWalletCoreEnumType.LoginType.LoginTypeWalletId);
        }
        try {
            SSMobileWalletSdk.performLogin(mActivity, vo, new SSWalletSdkLoginListener() {
                @Override
                public String onSubmitRequest(String requestPayload, String url) {
                    // Login payloads go to the init endpoint, the same one the init calls use.
                    Util.log("*** PerformLogin : onSubmitRequest : payloadUrl : " + url);
                    if (requestPayload != null) {
                        // start / trigger payload to the given URL
                        return Util.callPassingPayload(requestPayload, url, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                    }
                    return null;
                }

                @Override
                public void shouldPerformOTPValidation(SSOtpModelVO sSOtpModelVO) {
                    Util.log("*** PerformLogin : shouldPerformOTPValidation ***");
                    Util.log("*** SSOtpModelVO :: " + gson.toJson(sSOtpModelVO));
                    if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                        progressDialog.dismiss();
                    }

                    // The OTP path drops a pending top-up, so after OTP the sync opens the wallet
                    // sheet instead.
                    isWalletTopUp = false;
                    // The OTP model travels as JSON, together with a marker saying the request
                    // came from this home screen.
                    Intent intent = new Intent(getContext(), WalletOtpValidateActivity.class);
                    intent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_OTP_MODEL, gson.toJson(sSOtpModelVO));
                    intent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_FROM_WHERE, Constants.WALLET_LOGIN_OTP_VALIDATE_FROM_HOME_FRAGMENT);
                    // REQUEST_MAKE_PAYMENT, REQUEST_LOGIN_OTP_VALIDATE and REQUEST_WALLET_TOPUP tell
                    // apart the results of the payment, OTP and top-up screens.
                    startActivityForResult(intent, REQUEST_LOGIN_OTP_VALIDATE);
                }

                @Override
                public void onResponseCompleted(SSResponseVO sSResponseVO) {
                    SSLoginModelVO vo = (SSLoginModelVO) sSResponseVO;
                    Util.log("*** PerformLogin : onResponseCompleted ***");
                    Util.log("*** SSLoginModelVO :: " + gson.toJson(vo));

                    // A non-empty login ID is stored under WALLET_LOGIN_ID_PREF, the key the error
                    // handlers clear.
                    if (vo.getLoginId() != null && vo.getLoginId().length() > 0) {
                        AppCache.putString("WALLET_LOGIN_ID_PREF", vo.getLoginId());
                    }

                    if (isWalletTopUp) {
                        if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                            progressDialog.dismiss();
                        }
                        isWalletTopUp = false;
                        startActivityForResult(new Intent(getActivity(), WalletTopUpActivity.class), REQUEST_WALLET_TOPUP);
                    } else {
                        if (isMssPayCardClicked) {
                            isMssPayCardClicked = false;

                            // A cached wallet JSON opens the sheet at once; without one a sync
                            // fills it first and then opens the sheet.
                            if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") != null && AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() != 0) {
                                performOpenMssWallet();
                            } else {
                                performSyncDataNormal();
                            }
                        } else {
                            performCdcvmValidation();
                        }
                    }
                }

                @Override
                public void onError(SSError error) {
                    Util.log("*** PerformLogin : onError - " + error.getMessage());
                    if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                        progressDialog.dismiss();
                    }
                    isWalletTopUp = false;
                    makePaymentByMssPayLayout.setEnabled(true);
                    // Application errors end with only the dialog and card reset; other errors
                    // also show the message on a home tab.
                    if (error.getType() != SSErrorType.SSErrorTypeApplication) {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), error.getMessage() + "(" + error.getCode() + ")");
                        }
                    }
                }
            });
        } catch (NullArgumentException e) {
            if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                progressDialog.dismiss();
            }
            e.printStackTrace();
        }
    }

    /**
     * Sends the token payload to the server. On success the server's non-empty registration_id is
     * stored; on failure nothing is stored, so the token is sent again at a later login.
     */
    private void touch(String payload, final String fcmToken) {
        AppApi.touch(payload, new DataHandler<FcmNotificationDTO>(FcmNotificationDTO.class) {
            @Override
            public void onSuccess(FcmNotificationDTO fcmNotificationDTO) {
                Util.log("*** Save fcm token success ***");
                if (fcmNotificationDTO != null && fcmNotificationDTO.registration_id != null && fcmNotificationDTO.registration_id.length() > 0) {
                    AppCache.putString("FCM_NOTIFICATION_TOKEN_PREF", fcmNotificationDTO.registration_id);
                }
            }

            @Override
            public void onFailure(FcmNotificationDTO error) {
                Util.log("*** Save fcm token failed ***");
            }
        });
    }

    /**
     * Looks up the outlet for a scanned code. A non-null result opens the payment screen with the
     * outlet JSON and the cash point payment type under REQUEST_MAKE_PAYMENT, whose OK result
     * re-fetches the profile. A null result or a failure shows an alert on a home tab: the
     * server's detail when the failure has one, otherwise invalid code when online or no
     * connection when offline.
     */
    private void retrieveMerchantInfoViaQrcode(String qrCode) {
        AppApi.retrieveMerchantInfoViaQrCode(qrCode, new DataHandler<MerchantInfoViaQrCodeDTO>(MerchantInfoViaQrCodeDTO.class) {
            @Override
            public void onSuccess(MerchantInfoViaQrCodeDTO merchantInfoViaQrCodeDTO) {
                Util.log("*** Retrieve Outlet Info Via QrCode Success ***");
                if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                    progressDialog.dismiss();
                }

                if (merchantInfoViaQrCodeDTO != null) {
                    Intent intent = new Intent(getActivity(), MakePaymentTransactionActivity.class);
                    intent.putExtra(MakePaymentTransactionActivity.INTENT_PARAMS_OUTLET_INFO, gson.toJson(merchantInfoViaQrCodeDTO));
                    intent.putExtra(MakePaymentTransactionActivity.INTENT_PARAMS_PAYMENT_TYPE, Constants.PAYMENT_TYPE_CASH_POINT_PAYMENT);
                    startActivityForResult(intent, REQUEST_MAKE_PAYMENT);
                } else {
                    if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                        if (Util.isOnline(mActivity)) {
                            Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_invalid_qrcode_error_message));
                        } else {
                            Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_no_internet_connection_message));
                        }
                    }
                }
            }

            @Override
            public void onFailure(MerchantInfoViaQrCodeDTO error) {
                Util.log("*** Retrieve Outlet Info Via QrCode Failed ***");
                if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                    progressDialog.dismiss();
                }
                if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                    if (error.detail != null && error.detail.length() > 0) {
                        Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), error.detail);
                    } else {
                        if (Util.isOnline(mActivity)) {
                            Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_invalid_qrcode_error_message));
                        } else {
                            Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_no_internet_connection_message));
                        }
                    }
                }
            }
        });
    }

/********************************************************************************************************************************/
// * PRIVATE METHOD
/********************************************************************************************************************************/

    //Perform Spending Method
    private void performSpending(final String barcodeData) {

        // Builds a spending model from the cached wallet ID, the card ID chosen in the wallet
        // sheet and the scanned barcode, then passes it to the SDK.
        Util.log("******** Card Id : " + cardId);
        final String walletId = AppCache.getString("WALLET_ID_PREF");

        final SSSpendingModelVO spendingModelVo = new SSSpendingModelVO();
        spendingModelVo.setWalletId(walletId);

        SSWalletCardVO walletCardVo = new SSWalletCardVO();
        walletCardVo.setCardId(cardId);
        spendingModelVo.setSelectedWalletCard(walletCardVo);

        SSSpendingDetailVO spendingDetailVo = new SSSpendingDetailVO();
        spendingDetailVo.setBarcodeData(barcodeData);
        spendingModelVo.setSpendingDetail(spendingDetailVo);

        try {

            // The SDK first processes the barcode. When it reports that an amount is needed, the
            // payment screen opens under REQUEST_MSS_PAY with the merchant details, barcode, card
            // ID and wallet payment type; otherwise an invalid-code alert shows.
            SSMobileWalletSdk.performSpending(mActivity, spendingModelVo, new SSWalletSdkSpendingListener() {

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {

                }

                @Override
                public void onBarcodeDataProcessed(boolean amountRequired, SSSpendingDetailVO spendingVo) {

                    //Process the SDK response for barcode ...
                    Util.log("*** PerformSpending : onBarcodeDataProcessed ***");
                    Util.log("*** SSSpendingDetailVO :: " + gson.toJson(spendingVo));
                    Util.log("*** PerformSpending : amountRequired :: " + amountRequired);
                    if(progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID))
                        progressDialog.dismiss();
                    if(amountRequired) {
                        //Provide the SDK response to your own activity
                        Intent i = new Intent(getActivity(), MakePaymentTransactionActivity.class);
                        i.putExtra(MakePaymentTransactionActivity.INTENT_PARAMS_MERCHANT_INFO, gson.toJson(spendingVo));
                        i.putExtra(MakePaymentTransactionActivity.INTENT_PARAMS_BARCODE_DATA, barcodeData);
                        i.putExtra(MakePaymentTransactionActivity.INTENT_PARAMS_PAYMENT_TYPE, Constants.PAYMENT_TYPE_MSS_PAY);
                        i.putExtra(MakePaymentTransactionActivity.INTENT_PARAMS_WALLET_CARD_ID, cardId);
                        startActivityForResult(i, REQUEST_MSS_PAY);
                    } else {
                        //Prompt error message that QR code is invalid
                        if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)
                            Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_invalid_qrcode_error_message));
                    }
                }

                @Override
                public String onSubmitRequest(String encryptData, String urlEndpoint) {

                    Util.log("*** PerformSpending : onSubmitRequest :: " + urlEndpoint);
                    String response = null;
                    // Requests go through Util.callPassingPayloadSpending with the spending
                    // endpoint and the wallet ID; a null payload returns null to the SDK.
                    if(encryptData != null) {
                        //Function here to follow your post payload and return response
                        response = Util.callPassingPayloadSpending(encryptData, urlEndpoint, Constants.MSS_SERVER_API_ENDPOINT_SPENDING, walletId, "", "", "");
                    }

                    //Finally post response back to SDK to continue the process
                    return response;
                }

                @Override
                public void onError(SSError error) {

                    Util.log("*** PerformSpending : onError - " + error.getMessage() + " | " + error.getCode());
                    if(progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID))
                        progressDialog.dismiss();

                    // Application access denied drops login and wallet info and redraws the
                    // header; other application errors only close the dialog. Non-application
                    // errors show a dedicated message for an invalid QR code, else the SDK message
                    // with its code.
                    if (error.getType() == SSErrorType.SSErrorTypeApplication) {
                        if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {

                            if (AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }

                            if (AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }

                            updateUserProfile();

                        }
                    } else {
                        if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {

                            if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_INVALID_QRCODE)) {
                                AlertDialog.Builder invalidQrAlertDialogBuilder = new AlertDialog.Builder(mActivity);
                                invalidQrAlertDialogBuilder.setCancelable(false);
                                invalidQrAlertDialogBuilder.setTitle(getString(R.string.alert_dialog_info_title));
                                invalidQrAlertDialogBuilder.setMessage(getString(R.string.alert_dialog_mss_pay_merchant_qrcode_not_valid_message));
                                invalidQrAlertDialogBuilder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                invalidQrAlertDialogBuilder.show();
                            } else {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);

                                alertDialogBuilder.setCancelable(false);

                                alertDialogBuilder.setTitle(getString(R.string.alert_dialog_info_title));

                                alertDialogBuilder.setMessage(error.getMessage() + "(" + error.getCode() + ")");

                                alertDialogBuilder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {

                                            if (AppCache.isWalletLogin()) {
                                                AppCache.clearWalletLoginID();
                                            }

                                            if (AppCache.isHaveWalletInfo()) {
                                                AppCache.clearWalletInfo();
                                            }

                                            updateUserProfile();
                                        }
                                        dialog.dismiss();
                                    }
                                });

                                alertDialogBuilder.show();

                            }

                        }
                    }
                }
            });

        } catch (NullArgumentException e) {
            if(progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID))
                progressDialog.dismiss();
            e.printStackTrace();
        }

    }

    // Perform Sync Data with registration flow
    private void performSyncDataWithBackFromRegister() {

        // Runs after registration returns OK, only with a wallet login and ID. Success replaces
        // the cached wallet data, saves the first card's ID with the wallet ID on the server, and
        // redraws the header; errors drop wallet info, redraw, and clear the login on access
        // denied.
        if (AppCache.isWalletLogin()) {
            if (AppCache.isHaveWalletID()) {

                try {
                    SSMobileWalletSdk.performSyncData(mActivity, AppCache.getString("WALLET_ID_PREF"), new SSWalletSdkSyncDataListener() {
                        @Override
                        public String onSubmitCheckStatusRequest(String encryptedData, String urlEndpoint) {
                            Util.log("*** PerformSyncDataWithBackFromRegister : onSubmitCheckStatusRequest : payloadUrl : " + urlEndpoint);
                            String response = null;
                            if (encryptedData != null) {
                                response = Util.callPassingPayload(encryptedData, urlEndpoint, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                            }

                            return response;
                        }

                        @Override
                        public String onSubmitUpdateCdcvmRequest(String encryptedData, String urlEndpoint) {
                            return null;
                        }

                        @Override
                        public String onSubmitRequest(String encryptedData, String urlEndpoint) {
                            Util.log("*** PerformSyncDataWithBackFromRegister : onSubmitRequest : payloadUrl : " + urlEndpoint);
                            String response = null;
                            if (encryptedData != null) {
                                response = Util.callPassingPayload(encryptedData, urlEndpoint, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                            }
                            return response;
                        }

                        @Override
                        public void onResponseCompleted(SSResponseVO ssResponseVO) {
                            SSWalletCardModelVO walletCardModelVO = (SSWalletCardModelVO) ssResponseVO;

                            Util.log("*** PerformSyncDataWithBackFromRegister : onResponseCompleted ***");
                            Util.log("*** SSWalletCardModelVO :: " + gson.toJson(walletCardModelVO));

                            AppCache.clearWalletInfo();
                            AppCache.saveUserWalletData(gson.toJson(walletCardModelVO));

                            // Only the first card is saved, and only when the list is non-empty
                            // and that card is not null.
                            if (walletCardModelVO.getWalletCardList() != null && !walletCardModelVO.getWalletCardList().isEmpty())
                                if (walletCardModelVO.getWalletCardList().get(0) != null)
                                    createSaveWalletIdBodyString(walletCardModelVO.getWalletCardList().get(0).getCardId());

                            updateUserProfile();
                        }

                        @Override
                        public void onError(SSError ssError) {
                            Util.log("*** PerformSyncDataWithBackFromRegister : onError - " + ssError.getMessage() + " | " + ssError.getCode());
                            if (AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }
                            updateUserProfile();

                            if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                                if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    if (AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }
                                }
                            } else {
                                if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                                    Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), ssError.getMessage() + "(" + ssError.getCode() + ")");
                                }
                            }
                        }
                    });

                } catch (NullArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //Perform Setup CDCVM
    public void performSetupCdcvmFingerprint() {

        // Asks the SDK to set up fingerprint CDCVM for the cached wallet once the user agrees in
        // performDialogAskSetupCdcvmFingerprint. Completion and cancel sync when no wallet JSON is
        // cached; completion also shows the success alert.
        SSDesignVO ssDesignVo = new SSDesignVO();
        ssDesignVo.setParentActivity(getActivity());

        try {

            SSMobileWalletSdk.performSetupCdcvmFingerprint(mActivity, AppCache.getString("WALLET_ID_PREF"), true, ssDesignVo, new SSWalletSdkCdcvmListener() {
                @Override
                public String onSubmitRequest(String encryptData, String urlEndpoint) {
                    return null;
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {

                    SSCdcvmVO ssCdcvmVO = (SSCdcvmVO) ssResponseVO;
                    Util.log("*** PerformSetupCdcvmFingerprint : onResponseCompleted :: is fingerprint enabled: " + ssCdcvmVO.getEnabledFingerprint());
                    Util.log("*** SSCdcvmVO :: " + gson.toJson(ssCdcvmVO));

                    if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null || AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0) {
                        performSyncDataNormal();
                    }
                    if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)
                        Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_setup_cdcvm_pin_success_message));

                }

                @Override
                public void onError(SSError error) {
                    Util.log("*** PerformSetupCdcvmFingerprint : onError - " + error.getMessage() + " | " + error.getCode());
                    // Every error except access denied syncs when no wallet JSON is cached; access
                    // denied instead drops login and wallet info and redraws the header.
                    if (!error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                        if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null || AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0) {
                            performSyncDataNormal();
                        }

                    }
                    if (error.getType() == SSErrorType.SSErrorTypeApplication) {
                        if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {

                            if (AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }

                            if (AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }

                            updateUserProfile();

                        }
                    } else {
                        if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setTitle(getString(R.string.alert_dialog_info_title));
                            alertDialogBuilder.setMessage(error.getMessage() + "(" + error.getCode() + ")");
                            alertDialogBuilder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                        if (AppCache.isWalletLogin()) {
                                            AppCache.clearWalletLoginID();
                                        }

                                        if (AppCache.isHaveWalletInfo()) {
                                            AppCache.clearWalletInfo();
                                        }

                                        updateUserProfile();
                                    }
                                    dialog.dismiss();
                                }
                            });

                            alertDialogBuilder.show();

                        }
                    }
                }

                @Override
                public void onCancelledCdcvm() {
                    Util.log("*** PerformSetupCdcvmFingerprint : onCancelledCdcvm ***");

                    if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null || AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0) {
                        performSyncDataNormal();
                    }

                }

                @Override
                public String onSubmitUpdateCdcvmRequest(String encryptedPayload, String payloadUrl) {
                    return null;
                }

                @Override
                public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {

                }
            });


        } catch (NullArgumentException ex) {
            ex.printStackTrace();
        }

    }

/********************************************************************************************************************************/
// * PRIVATE METHOD FOR HANDLER
/********************************************************************************************************************************/


    //Update Online Store List
    private void updateOnlineStoreList() {

        // Redraws the store icons from merchantOnlineStoreList, or hides the section when it is
        // empty. Each icon disables itself while its link opens and enables itself again if no app
        // can handle the link; onResume redraws the row, which brings the icons back enabled.
        if (merchantOnlineStoreList != null && merchantOnlineStoreList.size() > 0) {

            onlineStoresHorizontalScrollView.setVisibility(View.VISIBLE);
            lblOnlineStore.setVisibility(View.VISIBLE);
            linkedButtonViewAllOnlineStore.setVisibility(View.VISIBLE);
            onlineStoreItemLayout.removeAllViews();
            for (int i = 0; i < merchantOnlineStoreList.size(); i++) {

                LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final MerchantCategoryDTO merchantOnlineStoreDTO = (MerchantCategoryDTO) merchantOnlineStoreList.get(i);
                final View onlineStoreRowItem = layoutInflater.inflate(R.layout.item_list_online_store, null);

                final ImageView merchantOnlineStoreItemImage = (ImageView) onlineStoreRowItem.findViewById(R.id.imgOnlineStoreItem);
                merchantOnlineStoreItemImage.setEnabled(true);
                // Icons load from the image server's "/o/" path, with the grey grid as
                // placeholder.
                Picasso.get().load(Util.imageURL() + "/o/" + merchantOnlineStoreDTO.icon)
                        .placeholder(R.drawable.graygrid)
                        .error(R.color.my_black_25_color)
                        .into(merchantOnlineStoreItemImage);

                merchantOnlineStoreItemImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Online Store Item Click
                        if (merchantOnlineStoreDTO.url != null && merchantOnlineStoreDTO.url.length() > 0) {
                            // An empty or missing URL ignores the tap and keeps the icon enabled.
                            merchantOnlineStoreItemImage.setEnabled(false);
                            try {
                                Intent onlineStoreUrlIntent = new Intent(Intent.ACTION_VIEW);
                                onlineStoreUrlIntent.setData(Uri.parse(merchantOnlineStoreDTO.url));
                                startActivity(onlineStoreUrlIntent);
                            } catch (ActivityNotFoundException e) {
                                merchantOnlineStoreItemImage.setEnabled(true);
                            }
                        }
                    }
                });


                // Push into online store item layout
                onlineStoreItemLayout.addView(onlineStoreRowItem);

            }
        } else {
            onlineStoresHorizontalScrollView.setVisibility(View.GONE);
            lblOnlineStore.setVisibility(View.GONE);
            linkedButtonViewAllOnlineStore.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds the rewards row: default rows first, then one per merchant category, each row
     * holding a normal and a highlighted icon of which only one is visible. The three defaults are
     * added only outside Indonesia and only while fewer than two names are held, so a rebuild
     * after a tap, which clears the names, adds them again. Taps record the selection and call
     * this method again to move the highlight.
     */
    private void updateMerchantCategoryList()
    {
        getRewardsHorizontalView.setVisibility(View.VISIBLE);

        // All rows are removed first, so each call draws the row from scratch.
        getRewardsItemLayout.removeAllViews();

        if (!AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
            if (defaultRewardListNames.size() < 2) {
                defaultRewardListId.add(0);
                defaultRewardListImages.add(R.drawable.icon_categories_white_mss_mall);
                defaultRewardListSelectedImages.add(R.drawable.icon_categories_gradient_mss_mall);
                defaultRewardListNames.add(getString(R.string.home_fragment_merchant_category_mss_mall));

                defaultRewardListId.add(1);
                defaultRewardListImages.add(R.drawable.icon_categories_white_bills);
                defaultRewardListSelectedImages.add(R.drawable.icon_categories_gradient_bills);
                defaultRewardListNames.add(getString(R.string.home_fragment_merchant_category_bill_payment));

                defaultRewardListId.add(2);
                defaultRewardListImages.add(R.drawable.icon_categories_white_prepaid);
                defaultRewardListSelectedImages.add(R.drawable.icon_categories_gradient_prepaid);
                defaultRewardListNames.add(getString(R.string.home_fragment_merchant_category_reload_voucher));
            }
        }

        for (int i = 0; i < defaultRewardListNames.size(); i++) {
            //Inflate custom layout
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View rowView = inflater.inflate(R.layout.item_list_get_rewards, null);

            final TextView lblGetRewardTitle = (TextView) rowView.findViewById(R.id.lblGetRewards);

            ImageView imgGetReward = (ImageView) rowView.findViewById(R.id.imgGetRewards);

            ImageView imgGetRewardSelected = (ImageView) rowView.findViewById(R.id.imgGetRewardsSelected);

            RelativeLayout layoutGetRewardMerchantItemContainer = (RelativeLayout) rowView.findViewById(R.id.layoutGetRewardMerchantItemContainer);

            // Outside Indonesia the row takes icons and label from the default lists; in Indonesia
            // nothing fills those lists here.
            if (!AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                imgGetReward.setImageResource(defaultRewardListImages.get(i));
                imgGetRewardSelected.setImageResource(defaultRewardListSelectedImages.get(i));
                lblGetRewardTitle.setText(defaultRewardListNames.get(i));


            }

            final int finalI = i;

            imgGetReward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!Util.isOnline(mActivity)) {
                        noInternetConnectionAlertView();
                    } else {
                        // A default row's action is chosen by comparing its label with the string
                        // resources, so the labels added above must match them.
                        if (lblGetRewardTitle.getText().toString().equals(getString(R.string.home_fragment_merchant_category_reload_voucher))) {
                            Intent mobileReload = new Intent(getActivity(), ReloadTypeActivity.class);
                            // Started for a result with REQUEST_PURCHASE_PRODUCT, while the highlighted
                            // icon's handler below uses a plain start.
                            startActivityForResult(mobileReload, REQUEST_PURCHASE_PRODUCT);
                        } else if (lblGetRewardTitle.getText().toString().equals(getString(R.string.home_fragment_merchant_category_bill_payment))) {
                            // Bill payment replaces the shared dialog with a new one that the
                            // favourites callbacks dismiss.
                            progressDialog  = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                            retrieveFavouriteBillPayment();
                        }  else if (lblGetRewardTitle.getText().toString().equals(getString(R.string.home_fragment_merchant_category_mss_mall))) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.MSS_MALL_URL));
                            startActivity(browserIntent);
                        }

                        // categorySelectedId 0 and the row position mark the default selection;
                        // the lists are cleared so the rebuild below adds them again in the same
                        // order.
                        categorySelectedId = 0;
                        defaultRewardListPosition = finalI;

                        defaultRewardListId.clear();
                        defaultRewardListImages.clear();
                        defaultRewardListNames.clear();
                        updateMerchantCategoryList();
                    }
                }
            });

            imgGetRewardSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!Util.isOnline(mActivity)) {
                        noInternetConnectionAlertView();
                    } else {
                        if (lblGetRewardTitle.getText().toString().equals(getString(R.string.home_fragment_merchant_category_reload_voucher))) {
                            Intent mobileReload = new Intent(getActivity(), ReloadTypeActivity.class);
                            startActivity(mobileReload);
                        } else if (lblGetRewardTitle.getText().toString().equals(getString(R.string.home_fragment_merchant_category_bill_payment))) {
                            progressDialog  = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                            retrieveFavouriteBillPayment();
                        }  else if (lblGetRewardTitle.getText().toString().equals(getString(R.string.home_fragment_merchant_category_mss_mall))) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.MSS_MALL_URL));
                            startActivity(browserIntent);
                        }

                        categorySelectedId = 0;
                        defaultRewardListPosition = finalI;

                        defaultRewardListId.clear();
                        defaultRewardListImages.clear();
                        defaultRewardListNames.clear();
                        updateMerchantCategoryList();
                    }
                }
            });

            // IDs 0 to 2 equal the positions, so the row at the remembered position shows the
            // highlighted icon; with -1 none does.
            if (defaultRewardListPosition == defaultRewardListId.get(i)) {
                imgGetReward.setVisibility(View.GONE);
                imgGetRewardSelected.setVisibility(View.VISIBLE);
            } else {
                imgGetReward.setVisibility(View.VISIBLE);
                imgGetRewardSelected.setVisibility(View.GONE);
            }

            getRewardsItemLayout.addView(rowView);
        }

        // Merchant categories follow the defaults in response order.
        if (merchantCategoryList != null) {
            if (merchantCategoryList.size() > 0) {
                getRewardsHorizontalView.setVisibility(View.VISIBLE);

                for (int i = 0; i < merchantCategoryList.size(); i++) {
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    final MerchantCategoryDTO merchantCategoryDTO = (MerchantCategoryDTO) merchantCategoryList.get(i);
                    final View rowView = inflater.inflate(R.layout.item_list_get_rewards, null);


                    final TextView lblGetRewardTitle = (TextView) rowView.findViewById(R.id.lblGetRewards);

                    ImageView imgGetReward = (ImageView) rowView.findViewById(R.id.imgGetRewards);

                    ImageView imgGetRewardSelected = (ImageView) rowView.findViewById(R.id.imgGetRewardsSelected);

                    // A positive ID loads both icons from the image server; otherwise logo and
                    // logoDeselect are used as drawable resource IDs.
                    if (merchantCategoryDTO.ID > 0) {
                        Picasso.get()
                                .load(Util.imageURL() + "/o/" + merchantCategoryDTO.logo)
                                .error(R.color.my_black_25_color).into(imgGetRewardSelected);

                        Picasso.get()
                                .load(Util.imageURL() + "/o/" + merchantCategoryDTO.logoDeselect)
                                .error(R.color.my_black_25_color).into(imgGetReward);

                    } else {
                        imgGetRewardSelected.setImageResource(merchantCategoryDTO.logo);
                        imgGetReward.setImageResource(merchantCategoryDTO.logoDeselect);
                    }

                    final int finalI = i;

                    imgGetReward.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d("Robin Debug Name: ", merchantCategoryDTO.name);
                            Log.d("Robin Position:", String.valueOf(finalI));

                            // Selecting a category clears the default highlight and redraws the
                            // row, then opens the category list with the category's ID and name.
                            categorySelectedId = merchantCategoryDTO.ID;
                            defaultRewardListPosition = -1;

                            defaultRewardListId.clear();
                            defaultRewardListImages.clear();
                            defaultRewardListNames.clear();
                            updateMerchantCategoryList();

                            Intent getRewardIntent = new Intent(getActivity(), MerchantCategoryListActivity.class);
                            getRewardIntent.putExtra("merchantCategoryId", merchantCategoryDTO.ID);
                            getRewardIntent.putExtra("merchantCategoryName", merchantCategoryDTO.name);
                            startActivity(getRewardIntent);
                        }
                    });

                    imgGetRewardSelected.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d("Robin Debug Name: ",  merchantCategoryDTO.name);
                            Log.d("Robin Position:", String.valueOf(finalI));

                            categorySelectedId = merchantCategoryDTO.ID;
                            defaultRewardListPosition = -1;

                            defaultRewardListId.clear();
                            defaultRewardListImages.clear();
                            defaultRewardListNames.clear();
                            updateMerchantCategoryList();

                            Intent getRewardIntent = new Intent(getActivity(), MerchantCategoryListActivity.class);
                            getRewardIntent.putExtra("merchantCategoryId", merchantCategoryDTO.ID);
                            getRewardIntent.putExtra("merchantCategoryName", merchantCategoryDTO.name);
                            startActivity(getRewardIntent);
                        }
                    });

                    // Only the row whose ID equals categorySelectedId shows the highlighted icon.
                    if (categorySelectedId == merchantCategoryDTO.ID) {
                        imgGetReward.setVisibility(View.GONE);
                        imgGetRewardSelected.setVisibility(View.VISIBLE);
                    } else {
                        imgGetReward.setVisibility(View.VISIBLE);
                        imgGetRewardSelected.setVisibility(View.GONE);
                    }

                    lblGetRewardTitle.setText(merchantCategoryDTO.name);

                    getRewardsItemLayout.addView(rowView);
                }
            }
        }
    }

    /**
     * Draws the text as a 400 by 400 QR bitmap on the QR button. Dashes are removed first, so
     * "ab-12" encodes "ab12". Each set module becomes an opaque black pixel and each clear one
     * opaque white. Any exception, such as null text, is logged and leaves the button image as it
     * was.
     */
    private void generateQrCode(String text) {
        try {
            String metadata = null;

            if (text.trim().contains("-")) {
                metadata = text.trim().replace("-", "");
            } else {
                metadata = text.trim();
            }

            // UTF-8 character set and a one-module margin around the code.
            Map<EncodeHintType,Object> hints = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);

            MultiFormatWriter writer = new MultiFormatWriter();

            BitMatrix bm = writer.encode(metadata, BarcodeFormat.QR_CODE, 400, 400, hints);
            Bitmap bitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);

            int width    = bitmap.getWidth();
            int height   = bitmap.getHeight();

            int[] pixels = new int[width * height];

            // Pixels are row-major: the module at (x, y) goes to index y * width + x.
            for (int y = 0; y < height; y++) {
                int offset = y * width;

                for (int x = 0; x < width; x++) {
                    /**
                     * 0xff000000 is black
                     * 0xffffffff is white
                     */
                    pixels[offset + x] = bm.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }

            // The stride of 400 equals the width requested from the encoder.
            bitmap.setPixels(pixels, 0, 400, 0, 0, width, height);
            userQRCode.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {username, wallet_id, card_id} from the cached username and wallet ID plus the given
     * card ID and sends it; a JSONException skips the request.
     */
    private void createSaveWalletIdBodyString(String cardId) {
        JSONObject json = new JSONObject();
        try {
            // Adding the key and value to the
            // JSONObject
            json.put("username",  AppCache.getString("USERNAME_NEW_PREF"));
            json.put("wallet_id", AppCache.getString("WALLET_ID_PREF"));
            json.put("card_id",   cardId);
            saveWalletIdCardId(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the header and wires the payment entry points. It sets payment card visibility by
     * country, recreates the banner adapter and page listener when banners exist, stops the store
     * strip from triggering a refresh during drags, redraws the profile, and sets listeners on the
     * points cards and the wallet card before drawing the online stores. It runs more than once
     * per load, so each listener is replaced.
     */
    private void createHomeHeader() {
        //initialize view's visibility
        if (AppCache.isHaveCountry()) {
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                // In Indonesia only the wallet card is hidden; in every other case the payment
                // card row is shown.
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
            // A new adapter is built on each call from the current banner list.
            bannerAdapter = new BannerAdapter(mActivity, promotionBannerList);
            bannerViewPager.setAdapter(bannerAdapter);
            bannerViewPager.setScrollDurationFactor(3.0);
            bannerAdapter.notifyDataSetChanged();
            // Removing the old listener keeps exactly one attached across repeated calls.
            if (bannerPageChangeListener != null)
                bannerViewPager.removeOnPageChangeListener(bannerPageChangeListener);
            bannerPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // A page change removes the pending swipe. After an automatic move autoSwipe
                    // then posts the next step, but a manual swipe leaves none pending, so
                    // auto-swipe stops until autoSwipe runs again.
                    if (handler != null)
                        handler.removeCallbacks(runnable);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Pull-to-refresh is allowed only while the pager is idle, so a horizontal
                    // banner drag does not start a refresh.
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
                }
            };
            bannerViewPager.addOnPageChangeListener(bannerPageChangeListener);
            autoSwipe(); //auto scroll banner
        } else {
            bannerLayout.setVisibility(View.GONE);
        }

        //disable swipe refresh on left or right scroll
        onlineStoresHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // MOVE disables refresh and UP enables it again; returning false lets the scroll
                // view still handle the event itself.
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

        // Points card: paymentType becomes cash point so the scan result goes to the QR lookup.
        // The card stays disabled until onResume, and without camera permission the scan waits for
        // the permission callback.
        makePaymentByCashOrCashpointLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makePaymentByCashOrCashpointLayout.setEnabled(false);
                paymentType = Constants.PAYMENT_TYPE_CASH_OR_CASHPOINT; //Set Payment_Type
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    strPaymentMethod = MssViewControlManager.Payment_Type.paymentTypeCashPoint;
                    if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // REQUEST_CAMERA_PERMISSION marks this camera request. The scan is not started
                        // here; it stays unstarted until permission is granted.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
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

        // Indonesian points card, with the same scan flow as the other points card; it also
        // disables itself until onResume.
        availablePointsCardViewIndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                availablePointsCardViewIndo.setEnabled(false);
                paymentType = Constants.PAYMENT_TYPE_CASH_OR_CASHPOINT; //Set Payment_Type
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    strPaymentMethod = MssViewControlManager.Payment_Type.paymentTypeCashPoint;
                    if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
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

        // Wallet card: shows a new dialog, brings the cached wallet ID in line with the profile,
        // then picks the next step. If the SDK is not initialised and the phone is not flagged as
        // rooted, a session marked validating runs first-time init; no session at all gets marked
        // and does the same; any other session value routes to login. Offline or detached closes
        // the dialog and re-enables the card.
        makePaymentByMssPayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                makePaymentByMssPayLayout.setEnabled(false);
                progressDialog = ProgressDialog.show(getActivity(), "",
                        getString(R.string.alert_dialog_progress_dialog_message), true, false);

                // Tells the coming login to open the wallet sheet or sync instead of running CDCVM
                // validation.
                isMssPayCardClicked = true;

                if (getActivity() != null) {
                    if (Util.isOnline(getActivity())) {
                        if (tempMemberProfileDTO != null) {
                            // A profile wallet ID that differs from the cached one replaces it.
                            // With no profile wallet ID, a cached wallet card is saved to the
                            // server with its first card ID.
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
                                    if (walletCardModelVO.getWalletCardList() != null && !walletCardModelVO.getWalletCardList().isEmpty() && walletCardModelVO.getWalletCardList().get(0) != null) {
                                        createSaveWalletIdBodyString(walletCardModelVO.getWalletCardList().get(0).getCardId());
                                    }
                                }
                            }
                        }

                        if (!AppCache.isSdkInitialized()) {
                            // rooted phones are kept away from the wallet SDK
                            if (!AppCache.getBoolean("ROOTED_PHONE_PREF")) {
                                if (AppCache.isHaveSession()) {
                                    if (AppCache.getString("MSS_SESSION_PREFERENCE").equals(Constants.MSS_SESSION_VALIDATING)) {
                                        initSdkFirstTime();
                                    } else {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        makePaymentByMssPayLayout.setEnabled(true);
                                        invalidSessionRouteToLogin();
                                    }
                                } else {
                                    // A first tap with no session marks it validating before the
                                    // first-time init.
                                    AppCache.putString("MSS_SESSION_PREFERENCE", Constants.MSS_SESSION_VALIDATING);
                                    initSdkFirstTime();
                                }
                            } else {
                                if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                                    progressDialog.dismiss();
                                }
                                getRootedPhoneAlertView();
                            }
                        } else {
                            // Once the SDK is set up, a wallet login takes the normal init, unless
                            // the phone is rooted. Without a wallet login, a cached wallet id
                            // starts auto-login. With no id, the user goes to wallet registration,
                            // whose result comes back under REQUEST_REGISTER_WALLET.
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
                                // Without a login, a cached wallet ID starts auto-login with the
                                // dialog shown.
                                if (AppCache.getString("WALLET_ID_PREF") != null && AppCache.getString("WALLET_ID_PREF").length() > 0) {
                                    if (progressDialog != null) {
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
                                    startActivityForResult(intent, REQUEST_REGISTER_WALLET);
                                }
                            }
                        }
                    } else {
                        // Offline: the dialog closes, the card is enabled again and the offline
                        // alert shows.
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

        // Same store drawing as updateOnlineStoreList, except that icons stay enabled and a link
        // no app can handle is ignored.
        if (merchantOnlineStoreList != null && merchantOnlineStoreList.size() > 0) {
            onlineStoresHorizontalScrollView.setVisibility(View.VISIBLE);
            lblOnlineStore.setVisibility(View.VISIBLE);
            linkedButtonViewAllOnlineStore.setVisibility(View.VISIBLE);
            onlineStoreItemLayout.removeAllViews();
            for (int i = 0; i < merchantOnlineStoreList.size(); i++) {
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                final MerchantCategoryDTO merchantOnlineStoreDTO = (MerchantCategoryDTO) merchantOnlineStoreList.get(i);
                View childLayout = inflater.inflate(R.layout.item_list_online_store, null); //create a item view with data

                ImageView imgOnlineStore = childLayout.findViewById(R.id.imgOnlineStoreItem);
                Picasso.get()
                        .load(Util.imageURL() + "/o/" + merchantOnlineStoreDTO.icon)
                        .placeholder(R.drawable.graygrid)
                        .error(R.color.my_black_25_color)
                        .into(imgOnlineStore);
                imgOnlineStore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
     * On OK it signs out of the social provider when one is cached, clears user data, redraws the
     * header from what remains, and opens login with CLEAR_TOP and NEW_TASK. The social sign-out
     * comes first because it reads the provider from AppCache.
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
     * Signs out of whichever provider AppCache names: Facebook through LoginManager, Google
     * through the client built in onCreateView, Apple through FirebaseAuth; any other value does
     * nothing.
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

    /**
     * Central next step of the wallet flows. With a wallet login it closes the dialog and shows a
     * bottom sheet with the first card's balance, keeping that card's ID for spending; pay goes to
     * performMssPay and top-up to performMssPayTopUp. With only a wallet ID on a phone not flagged
     * as rooted, it syncs when wallet info is cached, else inits and logs in. With neither it
     * opens registration.
     */
    private void performOpenMssWallet() {
        if(AppCache.isWalletLogin()) {
            if(progressDialog != null) {
                if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)
                    progressDialog.dismiss();
            }
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mActivity, R.style.BottomSheetDialogTheme);
            View bottomSheetView = LayoutInflater.from(mActivity)
                    .inflate(R.layout.layout_bottom_sheet_mss_pay, (LinearLayout) mActivity.findViewById(R.id.mssPayBottomSheetContainer));

            Button btnPayWithMssPay = (Button) bottomSheetView.findViewById(R.id.btnPayWithMssPay);
            Button btnMssPayTopUp = (Button) bottomSheetView.findViewById(R.id.btnMssPayTopUp);
            final TextView balanceTextView = (TextView) bottomSheetView.findViewById(R.id.lblMssPayBalanceBottomSheet);
            // The top-up button is always made visible on the sheet.
            btnMssPayTopUp.setVisibility(View.VISIBLE);

            btnPayWithMssPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the payment flow starts.
                    bottomSheetDialog.cancel();

                    performMssPay();
                }
            });

            btnMssPayTopUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.cancel();
                    performMssPayTopUp();
                }
            });

            if(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") != null && AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() > 0) {
                SSWalletCardModelVO walletCardModelVO = gson.fromJson(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF"), SSWalletCardModelVO.class);

                if (walletCardModelVO.getWalletCardList() != null && walletCardModelVO.getWalletCardList().size() > 0 && walletCardModelVO.getWalletCardList().get(0) != null) {
                    // The card balance goes through Util.convertCentToRinggit before display.
                    String balance = Util.convertCentToRinggit(walletCardModelVO.getWalletCardList().get(0).getCardBalance());
                    balanceTextView.setText(String.format("%s %s", getString(R.string.home_fragment_bottom_sheet_lbl_mss_pay_balance), balance));
                    cardId = walletCardModelVO.getWalletCardList().get(0).getCardId();
                }
                else {
                    balanceTextView.setText(getString(R.string.home_fragment_bottom_sheet_lbl_mss_pay_na));
                    // An empty card ID is what performSpending then sends.
                    cardId = "";
                }
            }
            else {
                balanceTextView.setText(getString(R.string.home_fragment_bottom_sheet_lbl_mss_pay_na));
                cardId = "";
            }

            bottomSheetDialog.setContentView(bottomSheetView);
            bottomSheetDialog.show();
            // The wallet card is enabled again as soon as the sheet is up.
            makePaymentByMssPayLayout.setEnabled(true);
        }
        else if(AppCache.isHaveWalletID()) {

            // A phone flagged as rooted that has a wallet ID gets no action on this path.
            if(!AppCache.getBoolean("ROOTED_PHONE_PREF")) {
                if (AppCache.isHaveWalletInfo()) {
                    performSyncDataNormal();
                } else {
                    initSdk();
                }
            }
        }
        else {
            if(progressDialog != null) {
                if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)
                    progressDialog.dismiss();
            }

            makePaymentByMssPayLayout.setEnabled(true);
            Intent intent = new Intent(getActivity(), WalletRegistrationActivity.class);
            intent.putExtra(WalletRegistrationActivity.INTENT_PARAMS_FROM_WHERE, Constants.WALLET_REGISTER_FROM_HOME_FRAGMENT);
            // REQUEST_REGISTER_WALLET is the request code used for every wallet-registration launch.
            startActivityForResult(intent, REQUEST_REGISTER_WALLET);
        }
    }

    /**
     * Rooted-phone alert, shown only on a home tab; OK enables the wallet card again.
     */
    private void getRootedPhoneAlertView() {
        if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.alert_dialog_info_title));
            builder.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    makePaymentByMssPayLayout.setEnabled(true);
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Top-up entry. Rooted phones get an alert, logged-in wallets open top-up with
     * REQUEST_WALLET_TOPUP, and all others auto-login first.
     */
    private void performMssPayTopUp() {
        if(AppCache.getBoolean("ROOTED_PHONE_PREF")) {
            getRootedPhoneAlertView();
        }
        else {
            if (AppCache.isWalletLogin()) {
                Intent intent = new Intent(getActivity(), WalletTopUpActivity.class);
                startActivityForResult(intent, REQUEST_WALLET_TOPUP);
            }
            else {
                if(progressDialog != null) {
                    progressDialog.show();
                }
                else {
                    progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                }

                // The flag makes the login that follows open the top-up screen.
                isWalletTopUp = true;
                initSdkWithAutoLogin();
            }
        }
    }

    /**
     * Payment entry from the wallet sheet or the location permission callback. A phone flagged as
     * rooted gets an alert. Otherwise paymentType becomes the wallet type, location services must
     * be on, and from API 23 at least one location permission is needed, requested under 111. Then
     * a logged-in wallet validates CDCVM, a wallet ID alone auto-logs in, and no ID opens
     * registration.
     */
    private void performMssPay() {
        if(AppCache.getBoolean("ROOTED_PHONE_PREF")) {
            if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.alert_dialog_info_title));
                builder.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
                builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
        else {
            // Set before the location and permission checks, so a later scan is treated as a
            // wallet payment even if this call stops early.
            paymentType = Constants.PAYMENT_TYPE_EWALLET;
            int locationMode = 0;
            try {
                // A missing setting leaves locationMode at 0, the value of LOCATION_MODE_OFF, so
                // it is treated as off.
                locationMode = Settings.Secure.getInt(mActivity.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                    if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)
                        Util.showAlertDialog(getActivity(), getActivity().getString(R.string.alert_dialog_info_title), "Turn On Location Services to allow to determine your location. Please change your Settings.");
                } else {
                    if (AppCache.isWalletLogin())
                        performCdcvmValidation();
                    else {
                        if (AppCache.getString("WALLET_ID_PREF") != null && AppCache.getString("WALLET_ID_PREF").length() > 0) {
                            if (progressDialog != null) {
                                progressDialog.show();
                            } else {
                                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                            }
                            initSdkWithAutoLogin();
                        } else {
                            Intent intent = new Intent(getActivity(), WalletRegistrationActivity.class);
                            intent.putExtra(WalletRegistrationActivity.INTENT_PARAMS_FROM_WHERE, Constants.WALLET_REGISTER_FROM_HOME_FRAGMENT);
                            startActivityForResult(intent, REQUEST_REGISTER_WALLET);
                        }
                    }
                }
            } else {
                // Location is requested only when neither fine nor coarse is granted; the
                // permission callback reruns this method when either is granted.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 111);
                } else {
                    if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)
                            Util.showAlertDialog(getActivity(), getActivity().getString(R.string.alert_dialog_info_title), "Turn On Location Services to allow to determine your location. Please change your Settings.");
                    } else {
                        if (AppCache.isWalletLogin())
                            performCdcvmValidation();
                        else {
                            if (AppCache.getString("WALLET_ID_PREF") != null && AppCache.getString("WALLET_ID_PREF").length() > 0) {
                                if (progressDialog != null) {
                                    progressDialog.show();
                                } else {
                                    progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                                }
                                initSdkWithAutoLogin();
                            } else {
                                Intent intent = new Intent(getActivity(), WalletRegistrationActivity.class);
                                intent.putExtra(WalletRegistrationActivity.INTENT_PARAMS_FROM_WHERE, Constants.WALLET_REGISTER_FROM_HOME_FRAGMENT);
                                startActivityForResult(intent, REQUEST_REGISTER_WALLET);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts a step every 3000 ms that moves the banner pager one page and wraps, so three banners
     * go 0, 1, 2, 0. Each step calls autoSwipe again, which removes the previous runnable and
     * creates a new Handler and runnable. With one banner or none the step does nothing and posts
     * no further step.
     */
    private void autoSwipe() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                if(promotionBannerList != null && promotionBannerList.size() > 1) {
                    // Moves forward while not on the last page; on the last page it goes back to
                    // the first.
                    if (bannerViewPager.getCurrentItem() < promotionBannerList.size() - 1) {
                        bannerViewPager.setCurrentItem(bannerViewPager.getCurrentItem() + 1);
                    } else {
                        bannerViewPager.setCurrentItem(0);
                    }
                    autoSwipe();
                }
            }
        };


        handler.postDelayed(runnable, 3000);
    }


    /**
     * Asks, only on a home tab, whether to set up fingerprint. The dialog is built inside
     * runOnUiThread, so it is shown on the UI thread whichever thread calls this. OK starts
     * fingerprint setup; cancel syncs when no wallet JSON is cached and shows the success alert.
     */
    private void performDialogAskSetupCdcvmFingerprint() {
        if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                    builder.setMessage(getString(R.string.alert_dialog_ask_for_setup_fingerprint_message));
                    builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            performSetupCdcvmFingerprint();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.alert_dialog_cancel_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null || AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0) {
                                performSyncDataNormal();
                            }
                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)
                                Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_setup_cdcvm_pin_success_message));
                        }
                    });
                    builder.show();
                }
            });
        }
    }


    /**
     * Fetches favourite bills after a bill-payment tap. Either outcome closes the dialog on a home
     * tab. Success opens the favourites screen when the response has entries, else the full bill
     * list, both under REQUEST_CREATE_NEW_BILL_PAYMENT, and then rebuilds favouriteBillPaymentList
     * from the local list.
     */
    private void retrieveFavouriteBillPayment() {
        AppApi.retrieveFavouritesBillPayment(new DataHandler<FavouriteBillPaymentDTO>(FavouriteBillPaymentDTO.class) {
            @Override
            public void onSuccess(FavouriteBillPaymentDTO data) {
                // The stored list is cleared on each success before it is rebuilt.
                favouriteBillPaymentList.clear();
                ArrayList<FavouriteBillPaymentDTO> list = new ArrayList<>();
                // A non-empty favourites list opens the favourites screen; otherwise the full bill
                // list opens. Both use REQUEST_CREATE_NEW_BILL_PAYMENT.
                if(data.resources != null && data.resources.size() > 0) {
                    if(progressDialog != null) {
                        if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)
                            progressDialog.dismiss();
                    }
                    Intent intent = new Intent(getActivity(), FavouriteBillPaymentActivity.class);
                    startActivityForResult(intent, REQUEST_CREATE_NEW_BILL_PAYMENT);
                }
                else {
                    if(progressDialog != null) {
                        if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)
                            progressDialog.dismiss();
                    }
                    Intent intent = new Intent(getActivity(), BillPaymentListActivity.class);
                    startActivityForResult(intent, REQUEST_CREATE_NEW_BILL_PAYMENT);
                }

                // Group favourites by product
                Map<Long, ArrayList<FavouriteBillPaymentDTO>> map = new LinkedHashMap<>();
                // Each entry of list joins a shared sublist for its product in a LinkedHashMap,
                // keeping first-seen order: products 7, 3, 7 would give a group for 7 with two
                // entries, then a group for 3.
                if(list.size() > 0) {
                    for(FavouriteBillPaymentDTO dto : list) {
                        if(map.containsKey(dto.product)) {
                            dto.sameFavouriteList = map.get(dto.product);
                            dto.sameFavouriteList.add(dto);
                        }
                        else {
                            ArrayList<FavouriteBillPaymentDTO> sameFavouriteList = new ArrayList<>();
                            sameFavouriteList.add(dto);
                            dto.sameFavouriteList = sameFavouriteList;
                            map.put(dto.product, dto.sameFavouriteList);
                        }
                    }
                }

                // One summary entry per product carries that product and its full sublist.
                for(Map.Entry<Long, ArrayList<FavouriteBillPaymentDTO>> entry : map.entrySet()) {
                    FavouriteBillPaymentDTO mainFavouriteBillPaymentDTO = new FavouriteBillPaymentDTO();
                    mainFavouriteBillPaymentDTO.product = map.get(entry.getKey()).get(0).product;
                    mainFavouriteBillPaymentDTO.sameFavouriteList = map.get(entry.getKey());
                    favouriteBillPaymentList.add(mainFavouriteBillPaymentDTO);
                }
            }

            @Override
            public void onFailure(FavouriteBillPaymentDTO data) {
                if(progressDialog != null) {
                    if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)
                        progressDialog.dismiss();
                }
            }
        });
    }
}
