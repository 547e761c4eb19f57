/*
 * Drives the home tab of the app. On the first view creation it loads promotion banners, then
 * merchant categories and online stores, then the member profile for a logged-in user, as a chain
 * of callbacks in which each step starts the next and the last step reveals the header; a
 * distance-sorted merchant row loads alongside. Taps open stores, search, reload, bill payment and
 * a nearby-merchant fragment, or start a QR scan whose text becomes either a cash-point outlet
 * lookup or a wallet spend. The wallet card drives a multi-step flow over SSMobileWalletSdk (init,
 * login, OTP, sync, PIN or fingerprint setup, spending), choosing each next step from AppCache
 * flags and from fields such as isWalletTopUp, isMssPayCardClicked, paymentType and cardId.
 * onActivityResult and onRequestPermissionsResult pick these flows up again by request code.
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.LoginManager;
import com.github.quadanex.statusbar.StatusBarColorManager;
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
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.raltalin.android.http.DataHandler;
import com.squareup.picasso.Picasso;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.BannerAdapter;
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
 * Nearly every path reads mActivity, which onAttach sets and onDetach clears, so network and SDK
 * callbacks that arrive after detach find it null; many callbacks therefore check mActivity or
 * TabHostActivity.currentTab before showing dialogs. Alerts are shown only while the home tab is
 * current, so a flow that finishes after the user switches tabs ends without any message.
 */
public class HomeFragment extends Fragment {

    /**
     * Set in onAttach from the Context and set to null in onDetach. Most system services, dialogs,
     * inflaters and Intents in this class are built from it, so calls made while detached would
     * use null.
     */
    protected Activity mActivity;

    /**
     * Zero-based page index sent to the merchant list request; a refresh resets it to 0 and each
     * non-empty page moves it on by one.
     */
    private int pageNo;
    /**
     * Page size sent with the merchant list request, set to 50 on each refresh. A returned page
     * shorter than this marks the end of the list through noMoreData.
     */
    private int pageSize;

    private TextView lblOnlineStore;

    private LinearLayout onlineStoreItemLayout;

    private LinearLayout limitedTimeItemLayout;

    /**
     * Shared by all wallet and payment flows: one step shows it and a later callback, often in
     * another method, dismisses it. Several methods call show() on the existing instance instead
     * of creating a new one, so the field always holds the dialog made last.
     */
    private ProgressDialog progressDialog;

    private Gson gson;

    /**
     * Inflated only on the first onCreateView call; later calls return this same view and skip the
     * whole setup block, so listeners and the broadcast receiver are registered once per fragment
     * instance.
     */
    private View rootView;

    private MaterialCardView makePaymentByMssPayLayout;
    private MaterialCardView makePaymentByCashOrCashpointLayout;

    /**
     * Set on every tap of the wallet card and cleared when performLoginWallet's login completes.
     * While it is set, a completed login opens the wallet sheet (syncing first if no wallet JSON
     * is cached) instead of going on to CDCVM validation.
     */
    private boolean isMssPayCardClicked = false;

    private String cityId;

    private String regionId;

    private String searchText;

    private ConstraintLayout layoutHomeComponentsContainer;
    private RelativeLayout layoutSearchBarContainer;

    private ImageView imgMssMallIcon;
    private ImageView imgOnlineStoreIcon;
    private ImageView imgNearbyIcon;
    private ImageView imgReloadIcon;
    private ImageView imgBillsIcon;
    private ImageView imgVoucherIcon;

    private EditText txtSearchBar;

    private RelativeLayout layoutNestedScrollViewContainer;

    private RelativeLayout layoutFeaturedMerchantTitleContainer;

    /**
     * First member record returned by retrieveMemberProfile, null until that call succeeds. The
     * wallet card click reads its fasspay_wallet_id to bring WALLET_ID_PREF in line with the
     * server before choosing an SDK entry point.
     */
    private MemberProfileDTO tempMemberProfileDTO;

    /**
     * Wallet card used for spending. performOpenMssWallet sets it from the first card in the
     * cached wallet JSON, or to "" when no card is found; it stays null until that sheet has been
     * built once in this instance.
     */
    private String cardId;

    private SwipeRefreshLayout swipeRefreshLayout;

    private LinearLayout paymentTypeLayout;

    private RelativeLayout bannerLayout;

    /**
     * Holds the last non-empty online store URL from the category response; a response with a
     * missing or empty URL keeps the earlier value.
     */
    private String mainOnlineStoreUrl;

    /**
     * Payment type given to the scanner as the PAYMENT_TYPE extra. It is stored before a camera
     * permission request so onRequestPermissionsResult can start the same scan once the permission
     * is granted.
     */
    private MssViewControlManager.Payment_Type strPaymentMethod;

    private int categorySelectedId = -99;

    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on these values; a
     * code it does not list, such as REQUEST_VIEW_MERCHANT_DETAIL or REQUEST_PURCHASE_PRODUCT, is
     * passed to the superclass.
     */
    private final int REQUEST_MSS_PAY = 666;

    private final int REQUEST_WALLET_TOPUP = 777;

    private final int REQUEST_CAMERA_PERMISSION = 888;

    private final int REQUEST_PURCHASE_PRODUCT = 102;

    private HorizontalScrollView onlineStoresHorizontalScrollView;
    private HorizontalScrollView limitedTimeHorizontalScrollView;

    private TextView lblUserAvailableCashPoint;
    private TextView lblCashPointAmountIndo;

    private TextView lblRewardPointAmount;

    /**
     * Set by performMssPayTopUp before it starts auto-login, so that a completed login opens the
     * top-up screen instead of continuing the payment flow. It is cleared when login completes,
     * when login fails and when the SDK asks for OTP.
     */
    private boolean isWalletTopUp;

    private final int REQUEST_LOGIN_OTP_VALIDATE = 444;

    private final int REQUEST_MAKE_PAYMENT = 333;

    private final int REQUEST_REGISTER_WALLET = 555;

    private int defaultRewardListPosition = -1;

    private TextView linkedButtonViewAllOnlineStore;

    private TextView lblLimitedTime;

    private MaterialCardView availablePointsCardViewIndo;

    /**
     * Tells onActivityResult how to treat scanned text: PAYMENT_TYPE_CASH_OR_CASHPOINT looks up an
     * outlet, PAYMENT_TYPE_EWALLET starts a wallet spend and -1 opens web links. The cash-point
     * cards and performMssPay set it just before a scan starts.
     */
    private int paymentType;

    /**
     * Banner pager; createHomeHeader gives it a new BannerAdapter each time it runs.
     */
    private MyBannerViewPager bannerViewPager;

    /**
     * Kept so createHomeHeader can remove the previous listener before adding a new one; without
     * it each run would stack another listener on the pager.
     */
    private ViewPager.OnPageChangeListener bannerPageChangeListener;

    private BannerAdapter bannerAdapter;

    /**
     * Handler and pending runnable of the banner auto-advance. autoSwipe replaces both, while
     * onPageSelected and onDestroy remove the pending runnable to stop the cycle.
     */
    private Handler handler;
    private Runnable runnable;

    /**
     * Set when a merchant page comes back empty or shorter than pageSize; reset to false on a
     * refresh.
     */
    private boolean noMoreData = false;

    /**
     * Starts true and is set to false when a merchant page arrives.
     */
    private boolean loadingMore = true;

    private ContentLoadingProgressBar loadingProgressBar;

    private final int REQUEST_CREATE_NEW_BILL_PAYMENT = 100;

    private ArrayList<FavouriteBillPaymentDTO> favouriteBillPaymentList = new ArrayList<>();

    /**
     * Filled from the promotion response and handed to BannerAdapter by createHomeHeader. It is
     * cleared as soon as a banner request starts, so it is empty until the response arrives.
     */
    private ArrayList<DTO> promotionBannerList = new ArrayList<>();

    /**
     * Cleared when a category request starts and refilled from the response's categories array.
     */
    private ArrayList<DTO> merchantCategoryList = new ArrayList<>();

    /**
     * Cleared when a category request starts and refilled from the response's onlineStores array;
     * updateOnlineStoreList and createHomeHeader build the store row from it.
     */
    private ArrayList<DTO> merchantOnlineStoreList = new ArrayList<>();

    /**
     * Collects merchants across pages; a refresh clears it before the request is sent.
     */
    private ArrayList<DTO> newestMerchantList = new ArrayList<>();

    private List<SliderItem> sliderItems = new ArrayList<>();

    private final int REQUEST_VIEW_MERCHANT_DETAIL = 101;

    /**
     * Built in onCreateView only when the stored social provider is Google at that moment;
     * socialOAuthLogout signs out through it.
     */
    GoogleSignInClient mGoogleSignInClient;

    private final int REQUEST_SIGNIN_SIGNOUT = 222;

    /**
     * Set when the OTP screen returns OK so performSyncDataNormal shows a new progress dialog,
     * because performLoginWallet dismissed the old one before opening the OTP screen.
     * performSyncDataNormal clears it again.
     */
    private boolean isBackFromOTP = false;

    /**
     * Set after initSdkWithAutoLogin repeats itself once on access denied, so it does not repeat
     * again.
     */
    private boolean isAutoLoginRetried = false;

    /**
     * Styles the status bar and applies the language on every call, but builds the view, binds
     * widgets, registers the receiver and starts the first load only once, when rootView is still
     * null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The status bar style is chosen by the stored country: Indonesia gets a white bar with
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which draws dark icons; any other country, and no
        // stored country, gets a transparent bar over the toolbar drawable.
        // updateStatusBarBackgroundColor repeats this same choice.
        if (AppCache.isHaveCountry()) {
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                // mActivity is already set here, because onAttach runs before onCreateView in the
                // fragment lifecycle.
                Window window = mActivity.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                StatusBarColorManager statusBarColorManager = new StatusBarColorManager(mActivity);
                statusBarColorManager.setStatusBarColorRes(android.R.color.transparent, false, false);

                statusBarColorManager.setStatusBarBackground(R.drawable.mss_mall_toolbar_background, false, false);

                statusBarColorManager.setLightStatusBar(false);
            }
        } else {
            StatusBarColorManager statusBarColorManager = new StatusBarColorManager(mActivity);
            statusBarColorManager.setStatusBarColorRes(android.R.color.transparent, false, false);

            statusBarColorManager.setStatusBarBackground(R.drawable.mss_mall_toolbar_background, false, false);

            statusBarColorManager.setLightStatusBar(false);
        }

        // Runs on every call, including those that return the cached rootView.
        Util.applyChangeLanguage(getActivity());

        // On later calls the cached view is returned with whatever data and visibility it last
        // had; nothing below is re-run.
        if (rootView == null) {
            // Inflated with attachToRoot false; the FragmentManager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.fragment_home, container, false);

            loadingProgressBar = rootView.findViewById(R.id.loadingProgressBar);

            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

            layoutHomeComponentsContainer = (ConstraintLayout) rootView.findViewById(R.id.layoutHomeComponentsContainer);
            layoutSearchBarContainer = (RelativeLayout) rootView.findViewById(R.id.layoutSearchBarContainer);

            // Register fcm receiver
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(broadcastReceiver, new IntentFilter(Constants.BROADCAST_MESSAGE_RECEIVED));

            // Gson is created here, so code that parses cached JSON, such as updateUserProfile,
            // relies on the first onCreateView having run.
            gson = new Gson();

            // Runs once per inflated view. initSdkFirstTime writes MSS_IS_INITIALIZED_SDK on
            // success, and the wallet card takes the first-time init path while
            // AppCache.isSdkInitialized() is false.
            AppCache.clearInitializedSdkValue();

            // The header and search bar stay hidden behind the spinner until the load chain
            // finishes the first load.
            layoutHomeComponentsContainer.setVisibility(View.GONE);
            layoutSearchBarContainer.setVisibility(View.GONE);

            // Tints the spinner's indeterminate drawable with the primary colour; MULTIPLY blends
            // the colour into the drawable.
            loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mActivity, R.color.my_primary_color), PorterDuff.Mode.MULTIPLY);
            loadingProgressBar.setVisibility(View.VISIBLE);

            onlineStoreItemLayout = rootView.findViewById(R.id.onlineStoreItemLayout);

            limitedTimeItemLayout = rootView.findViewById(R.id.limitedTimeItemLayout);

            lblUserAvailableCashPoint = rootView.findViewById(R.id.lblCashPointAmount);

            bannerLayout = rootView.findViewById(R.id.bannerLayout);

            onlineStoresHorizontalScrollView = rootView.findViewById(R.id.onlineStoresHorizontalScrollView);

            lblOnlineStore = rootView.findViewById(R.id.lblOnlineStore);

            makePaymentByMssPayLayout = rootView.findViewById(R.id.mssPayBalanceCardView);

            makePaymentByCashOrCashpointLayout = rootView.findViewById(R.id.availablePointsCardView);

            paymentTypeLayout = rootView.findViewById(R.id.layoutCardViewHome);

            bannerViewPager = rootView.findViewById(R.id.bannerViewPager);

            linkedButtonViewAllOnlineStore = rootView.findViewById(R.id.linkedButtonViewAllOnlineStore);

            lblLimitedTime = rootView.findViewById(R.id.lblLimitedTime);

            availablePointsCardViewIndo = rootView.findViewById(R.id.availablePointsCardViewIndo);

            lblCashPointAmountIndo = rootView.findViewById(R.id.lblCashPointAmountIndo);

            limitedTimeHorizontalScrollView = rootView.findViewById(R.id.limitedTimeHorizontalScrollView);

            lblRewardPointAmount = rootView.findViewById(R.id.lblRewardPointAmount);

            layoutFeaturedMerchantTitleContainer = rootView.findViewById(R.id.layoutFeaturedMerchantTitleContainer);

            RelativeLayout layoutCategoryMssMall = rootView.findViewById(R.id.layoutCategoryMssMall);
            imgMssMallIcon = rootView.findViewById(R.id.imgMssMallIcon);

            LinearLayout layoutCategoryOnlineStores = rootView.findViewById(R.id.layoutCategoryOnlineStores);
            imgOnlineStoreIcon = rootView.findViewById(R.id.imgOnlineStoreIcon);

            LinearLayout layoutCategoryNearby = rootView.findViewById(R.id.layoutCategoryNearby);
            imgNearbyIcon = rootView.findViewById(R.id.imgNearbyIcon);

            LinearLayout layoutFeaturedListSecondRow = rootView.findViewById(R.id.layoutFeaturedListSecondRow);

            LinearLayout layoutCategoryReload = rootView.findViewById(R.id.layoutCategoryReload);
            imgReloadIcon = rootView.findViewById(R.id.imgReloadIcon);

            LinearLayout layoutCategoryBills = rootView.findViewById(R.id.layoutCategoryBills);
            imgBillsIcon = rootView.findViewById(R.id.imgBillsIcon);

            LinearLayout layoutCategoryVoucher = rootView.findViewById(R.id.layoutCategoryVoucher);
            imgVoucherIcon = rootView.findViewById(R.id.imgVoucherIcon);

            txtSearchBar = rootView.findViewById(R.id.txtSearchBar);

            layoutNestedScrollViewContainer = rootView.findViewById(R.id.layoutNestedScrollViewContainer);

            Button btnSeeMoreFeaturedMerchant = rootView.findViewById(R.id.btnSeeMoreFeaturedMerchant);

            // Payment cards differ by country. Indonesia shows only its own cash-point card,
            // removes the wallet card and second featured row, and leaves the regular cash-point
            // card INVISIBLE so it still takes its space. With no stored country neither branch
            // runs and the visibility from the layout file stays.
            if (AppCache.isHaveCountry()) {
                if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                    availablePointsCardViewIndo.setVisibility(View.VISIBLE);

                    makePaymentByMssPayLayout.setVisibility(View.GONE);

                    makePaymentByCashOrCashpointLayout.setVisibility(View.INVISIBLE);

                    layoutFeaturedListSecondRow.setVisibility(View.GONE);
                } else {
                    availablePointsCardViewIndo.setVisibility(View.GONE);

                    makePaymentByMssPayLayout.setVisibility(View.VISIBLE);

                    makePaymentByCashOrCashpointLayout.setVisibility(View.VISIBLE);

                    layoutFeaturedListSecondRow.setVisibility(View.VISIBLE);
                }
            }
            // A pull reruns the first-load chain with isRefreshing false, so it ends the same way
            // as the first load, building the header and stopping the spinner, and it reloads page
            // 0 of the merchant row.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // setup promotion banner
                    retrievePromotionBannerList(false);

                    // newest merchant list
                    retrieveNewestMerchantList(true);

                    // Offline, a logged-in chain ends in the member-profile step with an alert and
                    // never stops the spinner, so it is stopped here; online, the load chain stops
                    // it.
                    if (mActivity != null) {
                        if (!Util.isOnline(mActivity)) {
                            swipeRefreshLayout.setRefreshing(false);
                            swipeRefreshLayout.setEnabled(true);
                        }
                    }
                }
            });

            // setup promotion banner
            retrievePromotionBannerList(false);

            // Opens the same screen as the online store tile, but does not change any tile icons.
            linkedButtonViewAllOnlineStore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    defaultMerchantSelectionOnClicked(1);
                }
            });

            // newest merchant list
            retrieveNewestMerchantList(true);

            // The Google client exists only if Google was the stored provider when the view was
            // first created; socialOAuthLogout uses it later.
            if (AppCache.isHaveSocialProvider()) {
                if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_GOOGLE)) {
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .build();

                    mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
                }
            }

            // Each tile resets all six icons to white and then sets its own gradient icon, so only
            // the last tapped tile looks selected. The number passed is the case in
            // defaultMerchantSelectionOnClicked.
            layoutCategoryMssMall.setOnClickListener(v -> {
                updateSelectedDefaultMerchantIcon();

                imgMssMallIcon.setImageResource(R.drawable.icon_categories_gradient_mss_mall);

                defaultMerchantSelectionOnClicked(0);
            });

            layoutCategoryOnlineStores.setOnClickListener(v -> {
                updateSelectedDefaultMerchantIcon();

                imgOnlineStoreIcon.setImageResource(R.drawable.icon_categories_gradient_online_store);

                defaultMerchantSelectionOnClicked(1);
            });

            layoutCategoryNearby.setOnClickListener(v -> {
                updateSelectedDefaultMerchantIcon();

                imgNearbyIcon.setImageResource(R.drawable.icon_categories_gradient_nearby);

                defaultMerchantSelectionOnClicked(2);
            });

            layoutCategoryReload.setOnClickListener(v -> {
                updateSelectedDefaultMerchantIcon();

                imgReloadIcon.setImageResource(R.drawable.icon_categories_gradient_prepaid);

                defaultMerchantSelectionOnClicked(3);
            });

            layoutCategoryBills.setOnClickListener(v -> {
                updateSelectedDefaultMerchantIcon();

                imgBillsIcon.setImageResource(R.drawable.icon_categories_gradient_bills);

                defaultMerchantSelectionOnClicked(4);
            });

            layoutCategoryVoucher.setOnClickListener(v -> {
                updateSelectedDefaultMerchantIcon();

                imgVoucherIcon.setImageResource(R.drawable.icon_categories_gradient_voucher);

                defaultMerchantSelectionOnClicked(5);
            });

            // Opens the featured merchant screen directly; unlike the tiles, there is no
            // connectivity check.
            btnSeeMoreFeaturedMerchant.setOnClickListener(view -> {
                // see more featured merchant
                Intent intent = new Intent(mActivity, BestDealSeeMoreActivity.class);
                startActivity(intent);
            });

            // Only the IME search action is handled. When online with non-empty text it hides the
            // keyboard, clears focus, stores searchText, opens the results screen and returns true
            // to consume the action; any other case returns false so the editor keeps its default
            // handling.
            txtSearchBar.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (Util.isOnline(mActivity)) {
                        if (!txtSearchBar.getText().toString().equals("")) {
                            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(txtSearchBar.getWindowToken(), 0);
                            txtSearchBar.clearFocus();

                            // searchText is also passed to retrieveNewestMerchantList, so merchant
                            // list loads after a search are filtered by the last searched text.
                            searchText = txtSearchBar.getText().toString();

                            Intent intent = new Intent(getActivity(),
                                    SearchMerchantResultActivity.class);

                            intent.putExtra(SearchMerchantResultActivity.INTENT_PARAMS_SEARCH_TEXT, txtSearchBar.getText().toString());

                            startActivity(intent);

                            return true;
                        }
                    }
                }
                return false;
            });

            // Tapping the content area hides the keyboard and removes focus from the search bar.
            layoutNestedScrollViewContainer.setOnClickListener(v -> dismissSearchBarKeyboard());
        }

        return rootView;
    }

    /**
     * Repeats onCreateView's status bar styling and makes the search bar and content visible
     * again, undoing the INVISIBLE set when the nearby tile adds NearbyMerchantFragment on top.
     * The null checks let it run before the view has been built.
     */
    public void updateStatusBarBackgroundColor() {
        if (AppCache.isHaveCountry()) {
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                Window window = mActivity.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                StatusBarColorManager statusBarColorManager = new StatusBarColorManager(mActivity);
                statusBarColorManager.setStatusBarColorRes(android.R.color.transparent, false, false);

                statusBarColorManager.setStatusBarBackground(R.drawable.mss_mall_toolbar_background, false, false);

                statusBarColorManager.setLightStatusBar(false);
            }
        } else {
            StatusBarColorManager statusBarColorManager = new StatusBarColorManager(mActivity);
            statusBarColorManager.setStatusBarColorRes(android.R.color.transparent, false, false);

            statusBarColorManager.setStatusBarBackground(R.drawable.mss_mall_toolbar_background, false, false);

            statusBarColorManager.setLightStatusBar(false);
        }

        // Null until onCreateView has bound the views.
        if (layoutSearchBarContainer != null) {
            layoutSearchBarContainer.setVisibility(View.VISIBLE);
        }

        if (layoutNestedScrollViewContainer != null) {
            layoutNestedScrollViewContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets all six tile icons to their white versions; each tile's click handler then sets its
     * own icon to the gradient version.
     */
    private void updateSelectedDefaultMerchantIcon() {
        imgMssMallIcon.setImageResource(R.drawable.icon_categories_white_mss_mall);
        imgOnlineStoreIcon.setImageResource(R.drawable.icon_categories_white_online_store);
        imgNearbyIcon.setImageResource(R.drawable.icon_categories_white_nearby);
        imgReloadIcon.setImageResource(R.drawable.icon_categories_white_prepaid);
        imgBillsIcon.setImageResource(R.drawable.icon_categories_white_bills);
        imgVoucherIcon.setImageResource(R.drawable.icon_categories_white_voucher);
    }

    /**
     * Routes a tile by position: 0 opens MSS_MALL_URL in a browser, 1 opens OnlineStoreActivity, 2
     * stacks the nearby fragment, 3 and 5 open ReloadTypeActivity, and 4 looks up favourite bills
     * to choose a bill screen. Offline only the no-internet alert appears, and a position outside
     * 0 to 5 does nothing.
     */
    private void defaultMerchantSelectionOnClicked(int position) {
        if (!Util.isOnline(mActivity)) {
            noInternetConnectionAlertView();
        } else {
            switch (position) {
                case 0: // MSS Mall
                    // The dialog is dismissed right after startActivity returns, so it shows only
                    // while the Intent is dispatched.
                    progressDialog = ProgressDialog.show(getActivity(), "",
                            getString(R.string.alert_dialog_progress_dialog_message), true,
                            false);

                    Intent mssMallIntent = new Intent(Intent.ACTION_VIEW);
                    mssMallIntent.setData(Uri.parse(Constants.MSS_MALL_URL));
                    startActivity(mssMallIntent);

                    progressDialog.dismiss();
                    break;
                case 1: // online stores
                    // Opens the store list without a progress dialog or result code.
                    Intent intent = new Intent(mActivity, OnlineStoreActivity.class);

                    startActivity(intent);

                    break;

                case 2: // nearby

                    // Hides the home content so the fragment added on top covers it;
                    // updateStatusBarBackgroundColor shows both again.
                    layoutSearchBarContainer.setVisibility(View.INVISIBLE);

                    layoutNestedScrollViewContainer.setVisibility(View.INVISIBLE);

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    // Every back-stack entry is popped first, so at most one nearby fragment is
                    // stacked; the pop is queued and runs before this transaction, and
                    // addToBackStack lets Back remove the new fragment.
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fragmentTransaction.add(R.id.tabContent, new NearbyMerchantFragment(), "NearbyMerchant");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    break;

                // Case 3 has no break and falls into case 5, so reload and voucher open the same
                // screen.
                case 3: // reload

                case 5: // voucher

                    // REQUEST_PURCHASE_PRODUCT is not listed in onActivityResult, so its result
                    // reaches the superclass.
                    startActivityForResult(new Intent(getActivity(), ReloadTypeActivity.class), REQUEST_PURCHASE_PRODUCT);

                    break;
                case 4: // bills

                    // retrieveFavouriteBillPayment dismisses this dialog in both its callbacks
                    // when the home tab is current.
                    progressDialog = ProgressDialog.show(getActivity(), "",
                            getString(R.string.alert_dialog_progress_dialog_message), true,
                            false);

                    retrieveFavouriteBillPayment();

                    break;
            }
        }
    }

    /**
     * Public hook that stops the pull-to-refresh spinner, re-enables pulling and reloads the point
     * labels from the cached member JSON, without any network call.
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
        // Kept until onDetach; the cast assumes the fragment is always attached to an Activity
        // context.
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Late callbacks see null from here on. onDestroy runs before onDetach, so the unregister
        // there still has the activity.
        mActivity = null;
    }

    /**
     * On each resume the cash-point cards that disabled themselves when tapped are enabled again,
     * the online-store and merchant rows are rebuilt, and the keyboard is hidden. It uses views
     * bound in onCreateView, so it relies on that having run.
     */
    @Override
    public void onResume() {
        super.onResume();

        makePaymentByCashOrCashpointLayout.setEnabled(true);
        availablePointsCardViewIndo.setEnabled(true);

        // Rebuilding the store row also replaces any store image that disabled itself when tapped.
        updateOnlineStoreList();

        // The merchant row is rebuilt only when merchants exist; an empty list leaves the row as
        // the last load left it.
        if (newestMerchantList != null && newestMerchantList.size() > 0) {
            setNewestMerchantListItem();
        }

        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
            Log.d("Fragment", "Current Tab is HomeFragment");
        }

        dismissSearchBarKeyboard();
    }

    /**
     * Hides the soft keyboard for the search bar's window and drops the bar's focus; it uses
     * mActivity, so it needs the fragment attached.
     */
    private void dismissSearchBarKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtSearchBar.getWindowToken(), 0);
        txtSearchBar.clearFocus();
    }

    /**
     * Two request codes resume work after a permission dialog: the camera code restarts the
     * pending scan and 111 resumes the wallet payment; other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int grantResults[]) {
        // permissions[0] is the only permission asked for under the camera code. A location grant
        // under 111 resumes the payment.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // A grant starts the scanner with strPaymentMethod, the type stored before the
            // request, and marks the scan as a payment.
            if (ActivityCompat.checkSelfPermission(mActivity, permissions[0])
                    == PackageManager.PERMISSION_GRANTED) {
                IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(this);

                intentIntegrator.setCaptureActivity(ScannerActivity.class);
                intentIntegrator.setOrientationLocked(true);
                intentIntegrator.addExtra(Intents.Scan.PROMPT_MESSAGE, "");
                intentIntegrator.addExtra("PAYMENT_TYPE", strPaymentMethod);
                intentIntegrator.addExtra("IS_MAKE_PAYMENT", true);
                intentIntegrator.initiateScan();
            } else {
                // After a denial nothing is shown while the system would still show a rationale;
                // the alert appears only when shouldShowRequestPermissionRationale is false,
                // meaning the user chose not to be asked again or the request is blocked, and the
                // home tab is current.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                            Util.showAlertDialog(getActivity(),
                                    "Info",
                                    "Camera permission is required");
                        }
                    }
                }
            }
        } else if (requestCode == 111) {
            // Either location grant is enough to resume the payment; a denial of both does
            // nothing.
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                performMssPay();
            }
        }
    }

    /**
     * Removes the pending banner advance so the handler stops posting to the pager, and
     * unregisters the receiver registered in onCreateView. mActivity is still set here because
     * onDetach comes later.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Util.log("*** Code is running onDestroy On HomeFragment ***");

        if (handler != null) {
            handler.removeCallbacks(runnable);
        }

        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Resumes flows by request code: sign-in registers the FCM token, scanner results branch on
     * paymentType, payment and top-up screens reload the labels, OTP and registration results
     * continue the wallet sync, and any other code goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SIGNIN_SIGNOUT) {
            if (resultCode == Activity.RESULT_OK) {
                if (AppCache.isLogin()) {
                    // The device ID is generated once and then reused for both the name and
                    // device_id fields of the payload.
                    if (AppCache.getString("DEVICE_ID_PREF") == null || AppCache.getString("DEVICE_ID_PREF").length() == 0) {
                        AppCache.putString("DEVICE_ID_PREF", Util.generateID(mActivity));
                    }

                    // The token request is asynchronous, so updateUserProfile below runs before it
                    // returns. Binding the listener to mActivity means the Tasks API drops it if
                    // that activity stops first.
                    FirebaseInstanceId.getInstance().getInstanceId()
                            .addOnSuccessListener(mActivity, new OnSuccessListener<InstanceIdResult>() {
                                @Override
                                public void onSuccess(InstanceIdResult instanceIdResult) {
                                    String newToken = instanceIdResult.getToken();

                                    Util.log("FCM TOKEN : " + newToken);

                                    try {
                                        JSONObject payload = new JSONObject();
                                        payload.put("name", AppCache.getString("DEVICE_ID_PREF"));
                                        payload.put("registration_id", instanceIdResult.getToken());
                                        payload.put("type", "android");
                                        payload.put("device_id", AppCache.getString("DEVICE_ID_PREF"));

                                        // The token is sent to the server only when none is stored
                                        // or it differs, ignoring case, from the stored one.
                                        // touch() stores nothing on failure, so a failed send is
                                        // retried next time.
                                        if (AppCache.getString("FCM_NOTIFICATION_TOKEN_PREF") != null &&
                                                AppCache.getString("FCM_NOTIFICATION_TOKEN_PREF").length() > 0) {
                                            if (!instanceIdResult.getToken().equalsIgnoreCase(AppCache.getString("FCM_NOTIFICATION_TOKEN_PREF"))) {
                                                touch(payload.toString(), instanceIdResult.getToken());
                                            }
                                        } else {
                                            touch(payload.toString(), instanceIdResult.getToken());
                                        }
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                }

                updateUserProfile();
            }
        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The request code matches, so parseActivityResult returns a result here;
                // getContents() holds the scanned text.
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

                // Cash-point scans split the text on commas: "MSS,ABC1" looks up "ABC1"; "MSS, "
                // has a blank second part, so the whole text is looked up; "XYZ,ABC1" and ",ABC1"
                // are looked up whole too. Text without a comma goes to the URI branch below.
                if (paymentType == Constants.PAYMENT_TYPE_CASH_OR_CASHPOINT) {
                    if (result.getContents() != null && result.getContents().length() > 0) {
                        //check if QR-Code was from MSS
                        String parsedData[] = result.getContents().split(",");

                        // String.split drops trailing empty strings, so "MSS," gives one element
                        // and is treated as text without a comma.
                        if (parsedData.length > 1) {
                            if (parsedData[0].trim().length() > 0) {
                                if (parsedData[0].trim().equalsIgnoreCase("MSS")) {
                                    if (parsedData[1].trim().length() > 0) {
                                        // The existing dialog is shown again if there is one,
                                        // otherwise a new one is made;
                                        // retrieveMerchantInfoViaQrcode dismisses it in both
                                        // callbacks when the home tab is current.
                                        if (progressDialog != null) {
                                            progressDialog.show();
                                        } else {
                                            progressDialog = ProgressDialog.show(getActivity(), "",
                                                    getString(R.string.alert_dialog_progress_dialog_message), true, false);
                                        }

                                        retrieveMerchantInfoViaQrcode(parsedData[1].trim());
                                    } else {
                                        if (progressDialog != null) {
                                            progressDialog.show();
                                        } else {
                                            progressDialog = ProgressDialog.show(getActivity(), "",
                                                    getString(R.string.alert_dialog_progress_dialog_message), true, false);
                                        }

                                        retrieveMerchantInfoViaQrcode(result.getContents());
                                    }
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.show();
                                    } else {
                                        progressDialog = ProgressDialog.show(getActivity(), "",
                                                getString(R.string.alert_dialog_progress_dialog_message), true, false);
                                    }

                                    retrieveMerchantInfoViaQrcode(result.getContents());
                                }
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.show();
                                } else {
                                    progressDialog = ProgressDialog.show(getActivity(), "",
                                            mActivity.getString(R.string.alert_dialog_progress_dialog_message), true, false);
                                }

                                retrieveMerchantInfoViaQrcode(result.getContents());
                            }
                        } else {
                            try {
                                if (progressDialog != null) {
                                    progressDialog.show();
                                } else {
                                    progressDialog = ProgressDialog.show(getActivity(), "",
                                            getString(R.string.alert_dialog_progress_dialog_message), true, false);
                                }

                                // The four-argument URI constructor percent-encodes characters
                                // that a path may not hold, and getRawPath returns the encoded
                                // form, so "AB 12" is looked up as "AB%2012". A URISyntaxException
                                // is only printed and no lookup is made.
                                URI uri = new URI(null, null, result.getContents(), null);
                                retrieveMerchantInfoViaQrcode(uri.getRawPath());
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Empty or missing scan text shows the invalid QR message, but only on the
                        // home tab.
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                            Util.showAlertDialog(getActivity(),
                                    getString(R.string.alert_dialog_info_title),
                                    getString(R.string.alert_dialog_invalid_qrcode_error_message));
                        }
                    }
                } else if (paymentType == Constants.PAYMENT_TYPE_EWALLET) {
                    // Wallet scans are not parsed here; the raw text goes to the SDK in
                    // performSpending, whose callbacks dismiss this dialog.
                    if (progressDialog != null) {
                        progressDialog.show();
                    } else {
                        progressDialog = ProgressDialog.show(getActivity(), "",
                                mActivity.getString(R.string.alert_dialog_progress_dialog_message), true, false);
                    }

                    performSpending(result.getContents());
                } else if (paymentType == -1) {
                    if (result.getContents() != null && result.getContents().length() > 0) {
                        if (result.getContents().startsWith("http://") || result.getContents().startsWith("https://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(result.getContents()));
                            startActivity(intent);
                        } else {
                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                                Util.showAlertDialog(getActivity(),
                                        getString(R.string.alert_dialog_info_title),
                                        getString(R.string.alert_dialog_invalid_qrcode_error_message));
                            }
                        }

                    } else {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                            Util.showAlertDialog(getActivity(),
                                    getString(R.string.alert_dialog_info_title),
                                    getString(R.string.alert_dialog_invalid_qrcode_error_message));
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_MAKE_PAYMENT) {
            // A completed cash-point payment fetches the member profile again so the point labels
            // update.
            if (resultCode == Activity.RESULT_OK) {
                updateMemberProfile();
            }
        } else if (requestCode == REQUEST_MSS_PAY) {
            // The payment screen reports a lost wallet session through
            // INTENT_PARAMS_ACCESS_DENIED_ERROR; a non-empty value reloads the labels from the
            // cache.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR) != null) {
                        if (data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR).length() > 0) {
                            updateUserProfile();
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_LOGIN_OTP_VALIDATE) {
            // OK continues with a sync, which shows its own dialog because isBackFromOTP is set;
            // CANCELED re-enables the wallet card disabled on tap. Any other result code leaves
            // the card disabled.
            if (resultCode == Activity.RESULT_OK) {
                isBackFromOTP = true;

                performSyncDataNormal();
            } else {
                if (resultCode == Activity.RESULT_CANCELED) {
                    makePaymentByMssPayLayout.setEnabled(true);
                }
            }
        } else if (requestCode == REQUEST_REGISTER_WALLET) {
            // After registration the wallet is synced and its first card ID sent to the server;
            // CANCELED re-enables the wallet card.
            if (resultCode == Activity.RESULT_OK) {
                performSyncDataWithBackFromRegister();
            } else {
                if (resultCode == Activity.RESULT_CANCELED) {
                    makePaymentByMssPayLayout.setEnabled(true);
                }
            }
        } else if (requestCode == REQUEST_WALLET_TOPUP) {
            // Only an OK result that carries data reloads the labels.
            if (resultCode == Activity.RESULT_OK && data != null) {
                updateUserProfile();
            }
        } else if (requestCode == 1000) {
            // Code 1000 only logs, even on RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                Util.log("***** Update User Profile *****");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fills the cash-point and reward labels from MEMBER_JSON_PREF in the cache, not from the
     * network. When logged out or when that JSON is missing or empty, nothing changes and the
     * labels keep their previous text.
     */
    private void updateUserProfile() {
        if (AppCache.isLogin()) {
            if (AppCache.getString("MEMBER_JSON_PREF") != null && AppCache.getString("MEMBER_JSON_PREF").length() > 0) {
                MemberProfileDTO memberProfileDTO = gson.fromJson(AppCache.getString("MEMBER_JSON_PREF"), MemberProfileDTO.class);

                if (memberProfileDTO != null) {
                    try {
                        // A missing or empty cp_available shows N/A in the main label only; the
                        // Indonesian label is not touched.
                        if (memberProfileDTO.cp_available != null && memberProfileDTO.cp_available.length() > 0) {
                            if (AppCache.isHaveCountry()) {
                                if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                                    // Indonesia shows cash points as a whole number. DecimalFormat
                                    // uses the default locale's grouping symbol; in an English
                                    // locale "1234567" becomes "1,234,567", and the replace below
                                    // turns it into "1.234.567". A value with a decimal part is
                                    // rounded to a whole number.
                                    DecimalFormat decimalFormatter = new DecimalFormat("#,###,###");
                                    // DecimalFormat rounds half-even, so "1234.5" shows as "1.234"
                                    // and "1235.5" as "1.236".
                                    String cpAmount = decimalFormatter.format(Double.parseDouble(memberProfileDTO.cp_available));

                                    lblUserAvailableCashPoint.setText(cpAmount.replace(",", "."));
                                    lblCashPointAmountIndo.setText(cpAmount.replace(",", "."));
                                } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                                    // Two decimals with a dot regardless of the device locale:
                                    // "12.5" shows as "12.50". Malaysia, other countries and no
                                    // stored country all use this format.
                                    lblUserAvailableCashPoint.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(memberProfileDTO.cp_available)));
                                } else {
                                    lblUserAvailableCashPoint.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(memberProfileDTO.cp_available)));
                                }
                            } else {
                                lblUserAvailableCashPoint.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(memberProfileDTO.cp_available)));
                            }
                        } else {
                            lblUserAvailableCashPoint.setText(getString(R.string.na_text));
                        }

                        // A zero reward balance shows "0"; any other value gets grouping, with
                        // dots only for Indonesia, so 1234567 shows as "1.234.567" there and
                        // "1,234,567" elsewhere in an English locale.
                        if (memberProfileDTO.rp_balance != 0) {
                            if (AppCache.isHaveCountry()) {
                                if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                                    DecimalFormat decimalFormatter = new DecimalFormat("#,###,###");
                                    String rpAmount = decimalFormatter.format(memberProfileDTO.rp_balance);

                                    lblRewardPointAmount.setText(rpAmount.replace(",", "."));
                                } else {
                                    DecimalFormat decimalFormatter = new DecimalFormat("#,###,###");
                                    String rpAmount = decimalFormatter.format(memberProfileDTO.rp_balance);

                                    lblRewardPointAmount.setText(rpAmount);
                                }
                            } else {
                                DecimalFormat decimalFormatter = new DecimalFormat("#,###,###");
                                String rpAmount = decimalFormatter.format(memberProfileDTO.rp_balance);

                                lblRewardPointAmount.setText(rpAmount);
                            }
                        } else {
                            lblRewardPointAmount.setText(String.valueOf(0));
                        }
                    } catch (Exception ex) {
                        // A cp_available that parseDouble rejects throws NumberFormatException
                        // into this catch, so the reward label is not updated either.
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the merchant row from newestMerchantList. Removing all views first stops repeated
     * calls, one per loaded page and one per onResume, from adding duplicates. Every element is
     * cast to MerchantInfoDTO.
     */
    private void setNewestMerchantListItem() {
        limitedTimeItemLayout.removeAllViews();

        if (newestMerchantList != null && newestMerchantList.size() > 0) {
            for (int i = 0; i < newestMerchantList.size(); i++) {
                LayoutInflater layoutInflater = (LayoutInflater)
                        mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                MerchantInfoDTO merchantInfoDTO = (MerchantInfoDTO) newestMerchantList.get(i);

                final int position = i;

                // Inflating with a null parent means the item's root layout_ attributes are not
                // applied; addView then gives it the LinearLayout's default layout params.
                View listItem = layoutInflater.inflate(R.layout.item_list_limited_time, null);

                ImageView featuredItemImage = listItem.findViewById(R.id.imgLimitedItem);

                ImageView iconBrandName = listItem.findViewById(R.id.iconBrandName);

                TextView lblItemName = listItem.findViewById(R.id.lblItemName);

                TextView lblCashPointValueLimitedTime = listItem.findViewById(R.id.lblCashPointValueLimitedTime);

                TextView lblRewardPointValueLimitedTime = listItem.findViewById(R.id.lblRewardPointValueLimitedTime);

                CardView limitedTimeCardView = listItem.findViewById(R.id.limitedTimeCardView);

                TextView lblBrandNameSmall = listItem.findViewById(R.id.lblBrandNameSmall);

                // A positive logo ID loads the logo from the "/o/" image path; otherwise the
                // merchant name is shown in its place.
                if (merchantInfoDTO.logo > 0) {
                    iconBrandName.setVisibility(View.VISIBLE);
                    lblBrandNameSmall.setVisibility(View.GONE);

                    // A failed logo load leaves the light grey colour in the view.
                    Picasso.get().load(Util.imageURL() + "/o/" + merchantInfoDTO.logo).error(R.color.my_light_gray_color).into(iconBrandName);
                } else {
                    iconBrandName.setVisibility(View.GONE);
                    lblBrandNameSmall.setVisibility(View.VISIBLE);

                    lblBrandNameSmall.setText(merchantInfoDTO.name);
                }

                // The cover image is used first; without one the first gallery image is used, and
                // with neither the grey grid is set directly. Both loads use the "/600/" image
                // path.
                if (merchantInfoDTO.cover > 0) {
                    Picasso.get().load(Util.imageURL() + "/600/" + merchantInfoDTO.cover)
                            .placeholder(R.drawable.graygrid)
                            .error(R.color.my_black_25_color).into(featuredItemImage);
                } else {
                    if (merchantInfoDTO.images != null && merchantInfoDTO.images.size() > 0) {
                        Picasso.get().load(Util.imageURL() + "/600/" + merchantInfoDTO.images.get(0).ID)
                                .placeholder(R.drawable.graygrid)
                                .error(R.color.my_black_25_color).into(featuredItemImage);
                    } else {
                        featuredItemImage.setImageResource(R.drawable.graygrid);
                    }
                }

                // A positive rebate shows its value in colour, then a space and the cash point
                // label; zero or less shows N/A.
                if (merchantInfoDTO.cashPointRebate > 0) {
                    if ((merchantInfoDTO.cashPointRebate) % 1 == 0) {
                        setPointColor(String.valueOf(merchantInfoDTO.cashPointRebate) + " ",
                                getString(R.string.search_fragment_cash_point_label), lblCashPointValueLimitedTime);
                    } else {
                        setPointColor(String.valueOf((merchantInfoDTO.cashPointRebate) * 1.0) + " ",
                                getString(R.string.search_fragment_cash_point_label), lblCashPointValueLimitedTime);
                    }
                } else {
                    lblCashPointValueLimitedTime.setText(String.format("%s", getString(R.string.na_text)));
                }

                // "50 Reward Point" becomes a coloured "50 " followed by " Reward Point" in the
                // plain colour, so the label part is always drawn uncoloured.
                if (merchantInfoDTO.rewardPoints != null && merchantInfoDTO.rewardPoints.length() > 0) {
                    String temp = merchantInfoDTO.rewardPoints.replace("Reward Point", "");

                    setPointColor(temp, " Reward Point", lblRewardPointValueLimitedTime);
                } else {
                    lblRewardPointValueLimitedTime.setText(getString(R.string.na_text));
                }

                lblItemName.setText(merchantInfoDTO.name);

                limitedTimeCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabling the card blocks a second tap while the detail screen opens;
                        // onResume rebuilds the row with new, enabled cards.
                        limitedTimeCardView.setEnabled(false);

                        // The merchant is read from the list by index at tap time, not from the
                        // DTO captured when the row was built.
                        MerchantInfoDTO merchantInfoDTO = (MerchantInfoDTO) newestMerchantList.get(position);

                        Intent intent = new Intent(getActivity(),
                                MerchantDetailActivity.class);

                        // The detail screen gets the merchant through this static AppCache field,
                        // not through the Intent.
                        AppCache.selectedMerchantInfoDTO = merchantInfoDTO;

                        startActivityForResult(intent, REQUEST_VIEW_MERCHANT_DETAIL);
                    }
                });

                limitedTimeItemLayout.addView(listItem);
            }
        }
    }

    /**
     * Builds one spannable text in which only coloredText gets colorPrimary and normalText follows
     * without a span.
     */
    private void setPointColor(String coloredText, String normalText, TextView textView) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        SpannableString spannableString = new SpannableString(coloredText);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorPrimary));
        spannableString.setSpan(foregroundColorSpan, 0, coloredText.length(), 0);

        spannableStringBuilder.append(spannableString);
        spannableStringBuilder.append(normalText);

        textView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Shown only while the home tab is current, so callbacks that finish after the user switches
     * tabs stay silent; it cannot be cancelled and closes only through OK.
     */
    private void noInternetConnectionAlertView() {
        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

            alertDialog.setCancelable(false);
            alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
            alertDialog.setMessage(getString(R.string.alert_dialog_no_internet_connection_message));
            alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });

            alertDialog.show();
        }
    }

    /**
     * First step of the load chain. The list is cleared before the request, so the pager sees an
     * empty list until the response arrives. When not refreshing, both callbacks go on to
     * retrieveMerchantCategory, so a failed banner request still loads the rest of the screen.
     */
    private void retrievePromotionBannerList(boolean isRefreshing) {
        promotionBannerList.clear();

        AppApi.retrievePromotion(new DataHandler<PromotionBannerDTO>(PromotionBannerDTO.class) {
            @Override
            public void onSuccess(PromotionBannerDTO responseDTO) {
                if (responseDTO.resources != null && responseDTO.resources.size() > 0) {
                    for (PromotionBannerDTO promotionBannerDTO : responseDTO.resources) {
                        promotionBannerList.add(promotionBannerDTO);

                        sliderItems.add(new SliderItem(promotionBannerDTO.image));
                    }
                }

                // The refresh branch only notifies the existing adapter and restarts the
                // auto-advance, so it needs createHomeHeader to have created bannerAdapter
                // earlier.
                if (isRefreshing) {
                    if (promotionBannerList.size() > 0) {
                        // notifyDataSetChanged makes the pager read the list again without a new
                        // adapter.
                        bannerAdapter.notifyDataSetChanged();
                        bannerLayout.setVisibility(View.VISIBLE);

                        autoSwipe();
                    } else {
                        bannerLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Categories are requested before createHomeHeader runs; the header is built
                    // again at the end of the chain with the fuller data.
                    retrieveMerchantCategory(isRefreshing);

                    createHomeHeader();
                }
            }

            @Override
            public void onFailure(PromotionBannerDTO responseDTO) {
                if (isRefreshing) {
                    bannerLayout.setVisibility(View.GONE);
                } else {
                    bannerLayout.setVisibility(View.GONE);

                    retrieveMerchantCategory(isRefreshing);

                    // On failure the header is built only when the home tab is current and the
                    // fragment is attached.
                    if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB && mActivity != null) {
                        createHomeHeader();
                    }
                }
            }
        });
    }

    /**
     * Loads one page of merchants sorted by distance, with the last known location when there is
     * one, and appends it to newestMerchantList. A refresh first resets to page 0 with 50 per
     * page, clears noMoreData and empties the list.
     */
    private void retrieveNewestMerchantList(boolean isRefresh) {
        if (isRefresh) {
            pageNo = 0;
            pageSize = 50;
            noMoreData = false;

            newestMerchantList.clear();
        }

        String latitude = null;
        String longitude = null;

        // Without a cached location, latitude and longitude are sent as null.
        if (AppCache.lastLocation != null) {
            latitude = "" + AppCache.lastLocation.getLatitude();
            longitude = "" + AppCache.lastLocation.getLongitude();
        }

        AppApi.retrieveMerchantList(Constants.MERCHANT_LIST_SORT_BY_DISTANCE, searchText, regionId, cityId, "23", latitude, longitude, -1, pageNo, pageSize, new DataHandler<MerchantInfoDTO>(MerchantInfoDTO.class) {
            @Override
            public void onSuccess(MerchantInfoDTO responseDTO) {
                // Cleared on any successful response, empty or not.
                loadingMore = false;

                if (responseDTO.merchants != null && responseDTO.merchants.size() > 0) {
                    // A short page marks the end: 37 merchants with pageSize 50 sets noMoreData
                    // and moves pageNo from 0 to 1.
                    if (responseDTO.merchants.size() < pageSize) {
                        noMoreData = true;
                    }

                    for (MerchantInfoDTO merchantInfoDTO : responseDTO.merchants) {
                        newestMerchantList.add(merchantInfoDTO);
                    }

                    // A non-empty page shows the section label, its title row and the scroll row.
                    lblLimitedTime.setVisibility(View.VISIBLE);

                    layoutFeaturedMerchantTitleContainer.setVisibility(View.VISIBLE);

                    limitedTimeItemLayout.setVisibility(View.VISIBLE);

                    limitedTimeHorizontalScrollView.setVisibility(View.VISIBLE);

                    // pageNo advances only on a non-empty page, so an empty or failed page is
                    // requested again next time.
                    pageNo++;
                } else {
                    // An empty page also marks the end and hides the whole section.
                    noMoreData = true;

                    lblLimitedTime.setVisibility(View.GONE);

                    layoutFeaturedMerchantTitleContainer.setVisibility(View.GONE);

                    limitedTimeItemLayout.setVisibility(View.GONE);

                    limitedTimeHorizontalScrollView.setVisibility(View.GONE);
                }

                // The row is rebuilt after every successful response; on failure the section is
                // hidden and the old item views stay in it.
                setNewestMerchantListItem();
            }

            @Override
            public void onFailure(MerchantInfoDTO responseDTO) {
                lblLimitedTime.setVisibility(View.GONE);

                layoutFeaturedMerchantTitleContainer.setVisibility(View.GONE);

                limitedTimeItemLayout.setVisibility(View.GONE);

                limitedTimeHorizontalScrollView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Second step of the load chain: it fills the category and online-store lists, then passes on
     * to retrieveMemberProfile when logged in, or builds the header and reveals the screen when
     * not.
     */
    private void retrieveMerchantCategory(boolean isRefreshing) {
        merchantCategoryList.clear();

        merchantOnlineStoreList.clear();

        AppApi.retrieveMerchantCategory(new DataHandler<MerchantCategoryDTO>(MerchantCategoryDTO.class) {
            @Override
            public void onSuccess(MerchantCategoryDTO responseDTO) {
                if (responseDTO.categories != null && responseDTO.categories.size() > 0) {
                    for (MerchantCategoryDTO merchantCategoryDTO : responseDTO.categories) {
                        merchantCategoryList.add(merchantCategoryDTO);
                    }
                }

                if (responseDTO.onlineStores != null && responseDTO.onlineStores.size() > 0) {
                    for (MerchantCategoryDTO merchantOnlineStoreDTO : responseDTO.onlineStores) {
                        merchantOnlineStoreList.add(merchantOnlineStoreDTO);
                    }
                }

                if (responseDTO.onlineStoreUrl != null && responseDTO.onlineStoreUrl.length() > 0) {
                    mainOnlineStoreUrl = responseDTO.onlineStoreUrl;
                }

                // The refresh branch rebuilds only the store row and stops the spinner, without
                // calling createHomeHeader.
                if (isRefreshing) {
                    updateOnlineStoreList();

                    if (AppCache.isLogin()) {
                        retrieveMemberProfile(isRefreshing);
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    if (AppCache.isLogin()) {
                        retrieveMemberProfile(isRefreshing);
                    } else {
                        // Logged-out users reach the end of the chain here: the header is built,
                        // the hidden containers are shown and the spinner is hidden.
                        createHomeHeader();

                        layoutHomeComponentsContainer.setVisibility(View.VISIBLE);
                        layoutSearchBarContainer.setVisibility(View.VISIBLE);

                        loadingProgressBar.setVisibility(View.GONE);

                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onFailure(MerchantCategoryDTO responseDTO) {
                if (isRefreshing) {
                    if (AppCache.isLogin()) {
                        retrieveMemberProfile(isRefreshing);
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    // On failure a logged-in user still gets the profile step; createHomeHeader
                    // runs now and again at the end of that step.
                    if (AppCache.isLogin()) {
                        retrieveMemberProfile(isRefreshing);

                        createHomeHeader();
                    } else {
                        // Logged out, a failure hides the spinner but leaves the header and search
                        // bar GONE as onCreateView set them.
                        loadingProgressBar.setVisibility(View.GONE);

                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    /**
     * Last step of the chain for a logged-in user. The first resource is kept in
     * tempMemberProfileDTO and stored as the cached member JSON, and a present affiliate ID is
     * saved; then the header is built and the hidden containers shown.
     */
    private void retrieveMemberProfile(boolean isRefreshing) {
        AppApi.retrieveMemberProfile(new DataHandler<MemberProfileDTO>(MemberProfileDTO.class) {
            @Override
            public void onSuccess(MemberProfileDTO responseDTO) {
                Util.log("*** Retrieve Member Profile Success ***");

                if (responseDTO.resources != null && responseDTO.resources.size() > 0) {
                    tempMemberProfileDTO = responseDTO.resources.get(0);

                    // This stored JSON is what updateUserProfile reads to fill the labels.
                    AppCache.updateMemberProfile(gson.toJson(tempMemberProfileDTO));

                    if (tempMemberProfileDTO.affiliate_id != null && tempMemberProfileDTO.affiliate_id.length() > 0) {
                        AppCache.putString("AFFILIATE_ID_REF", tempMemberProfileDTO.affiliate_id);
                    }
                }

                if (isRefreshing) {
                    if (mActivity != null) {
                        // Offline, only the no-internet alert appears; the spinner and the hidden
                        // containers stay as they are.
                        if (!Util.isOnline(mActivity)) {
                            noInternetConnectionAlertView();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);

                            updateUserProfile();
                        }
                    }
                } else {
                    if (mActivity != null) {
                        if (!Util.isOnline(mActivity)) {
                            noInternetConnectionAlertView();
                        } else {
                            createHomeHeader();

                            layoutHomeComponentsContainer.setVisibility(View.VISIBLE);
                            layoutSearchBarContainer.setVisibility(View.VISIBLE);

                            loadingProgressBar.setVisibility(View.GONE);

                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            }

            // Failure takes the same route as success, so the header is built from whatever the
            // cache already holds.
            @Override
            public void onFailure(MemberProfileDTO responseDTO) {
                Util.log("*** Retrieve Member Profile Failed ***");

                if (isRefreshing) {
                    if (mActivity != null) {
                        if (!Util.isOnline(mActivity)) {
                            noInternetConnectionAlertView();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);

                            updateUserProfile();
                        }
                    }
                } else {
                    if (mActivity != null) {
                        if (!Util.isOnline(mActivity)) {
                            noInternetConnectionAlertView();
                        } else {
                            createHomeHeader();

                            layoutHomeComponentsContainer.setVisibility(View.VISIBLE);
                            layoutSearchBarContainer.setVisibility(View.VISIBLE);

                            loadingProgressBar.setVisibility(View.GONE);

                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the profile again after a cash-point payment and reloads the labels from the
     * refreshed cache.
     */
    public void updateMemberProfile() {
        AppApi.retrieveMemberProfile(new DataHandler<MemberProfileDTO>(MemberProfileDTO.class) {
            @Override
            public void onSuccess(MemberProfileDTO responseDTO) {
                Util.log("*** Retrieve Member Profile Success ***");

                if (responseDTO.resources != null && responseDTO.resources.size() > 0) {
                    // This local variable shadows the field, so tempMemberProfileDTO, which the
                    // wallet card reads, is not changed here.
                    MemberProfileDTO tempMemberProfileDTO = responseDTO.resources.get(0);

                    AppCache.updateMemberProfile(gson.toJson(tempMemberProfileDTO));

                    if (tempMemberProfileDTO.affiliate_id != null && tempMemberProfileDTO.affiliate_id.length() > 0) {
                        AppCache.putString("AFFILIATE_ID_REF", tempMemberProfileDTO.affiliate_id);
                    }
                }

                swipeRefreshLayout.setRefreshing(false);

                updateUserProfile();
            }

            @Override
            public void onFailure(MemberProfileDTO responseDTO) {
                Util.log("*** Retrieve Member Profile Failed ***");

                // On failure the spinner stops and the labels keep their values.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Posts the JSON built by createSaveWalletIdBodyString; both outcomes only log, so a failed
     * post is not retried here.
     */
    private void saveWalletIdCardId(String payload) {
        AppApi.saveWalletId(payload, new DataHandler<WalletDTO>(WalletDTO.class) {
            @Override
            public void onSuccess(WalletDTO walletDTO) {
                Util.log("*** Save Wallet ID Card ID Success ***");
            }

            @Override
            public void onFailure(WalletDTO walletDTO) {
                Util.log("*** Save Wallet ID Card ID Failed ***");
            }
        });
    }

    /**
     * Syncs the wallet's cards through the SDK and opens the wallet sheet on success. It runs only
     * when the wallet is logged in and a wallet ID is stored; otherwise it returns without calling
     * the SDK.
     */
    private void performSyncDataNormal() {
        // After OTP the earlier dialog has been dismissed, so a new one is shown and the flag
        // cleared.
        if (isBackFromOTP) {
            progressDialog = ProgressDialog.show(getActivity(), "",
                    getString(R.string.alert_dialog_progress_dialog_message), true, false);

            isBackFromOTP = false;
        }

        if (AppCache.isWalletLogin() && AppCache.isHaveWalletID()) {
            try {
                SSMobileWalletSdk.performSyncData(mActivity,
                        AppCache.getString("WALLET_ID_PREF"),
                        new SSWalletSdkSyncDataListener() {
                            // The SDK hands each request payload to the app:
                            // Util.callPassingPayload sends it to the sync endpoint and its return
                            // value goes back to the SDK as the response. A null payload returns
                            // null without sending anything.
                            @Override
                            public String onSubmitCheckStatusRequest(String payload, String urlEndPoint) {
                                Util.log("*** PerformSyncDataNormal : onSubmitCheckStatusRequest : payloadUrl : " + urlEndPoint);

                                if (payload != null) {
                                    return Util.callPassingPayload(payload, urlEndPoint, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                                }
                                return null;
                            }

                            @Override
                            public String onSubmitRequest(String payload, String urlEndPoint) {
                                Util.log("*** PerformSyncDataNormal : onSubmitRequest : payloadUrl : " + urlEndPoint);

                                if (payload != null) {
                                    return Util.callPassingPayload(payload, urlEndPoint, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                                }
                                return null;
                            }

                            @Override
                            public void onResponseCompleted(SSResponseVO ssResponseVO) {
                                SSWalletCardModelVO ssWalletCardModelVO = (SSWalletCardModelVO) ssResponseVO;

                                Util.log("*** PerformSyncDataNormal : onResponseCompleted ***");
                                Util.log("*** SSWalletCardModelVO :: " + gson.toJson(ssWalletCardModelVO));

                                // Old wallet data is cleared before the new card list is stored,
                                // so performOpenMssWallet reads only this sync's result.
                                AppCache.clearWalletInfo();

                                AppCache.saveUserWalletData(gson.toJson(ssWalletCardModelVO));

                                // With the wallet logged in, this opens the bottom sheet with the
                                // first card's balance.
                                performOpenMssWallet();
                            }

                            @Override
                            public void onError(SSError ssError) {
                                Util.log("*** PerformSyncDataNormal : onError - " + ssError.getMessage() + " | " + ssError.getCode());

                                // On error any cached wallet info is cleared, the dialog dismissed
                                // and the wallet card enabled again.
                                if (AppCache.isHaveWalletInfo()) {
                                    AppCache.clearWalletInfo();
                                }

                                if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                                    progressDialog.dismiss();
                                }

                                makePaymentByMssPayLayout.setEnabled(true);

                                // Application errors end without a message: access denied clears
                                // the login ID and starts auto-login, and other codes stop. Other
                                // error types show the SDK message with its code in brackets, and
                                // OK repeats the access-denied handling.
                                if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                        if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                            AppCache.clearWalletLoginID();
                                        }

                                        initSdkWithAutoLogin();
                                    }
                                } else {
                                    if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                                        alertDialog.setCancelable(false);
                                        alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                                        alertDialog.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                        alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                    if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                                        AppCache.clearWalletLoginID();
                                                    }

                                                    initSdkWithAutoLogin();
                                                }

                                                dialogInterface.dismiss();
                                            }
                                        });

                                        alertDialog.show();
                                    }
                                }
                            }

                            // Sync does not update CDCVM, so this returns null without sending
                            // anything.
                            @Override
                            public String onSubmitUpdateCdcvmRequest(String payload, String urlEndpoint) {
                                return null;
                            }
                        });
            } catch (NullArgumentException ex) {
                // If performSyncData throws NullArgumentException, the dialog is dismissed and the
                // card re-enabled so the user can tap again.
                ex.printStackTrace();

                if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                    progressDialog.dismiss();
                }

                makePaymentByMssPayLayout.setEnabled(true);
            }
        }
    }

    /**
     * First SDK init in this view's life, chosen by the wallet card while
     * AppCache.isSdkInitialized() is false. On success it stores the initialized marker, then
     * syncs when the wallet is logged in, initialises again to log in when only a wallet ID
     * exists, and otherwise goes to performOpenMssWallet, which then opens registration.
     */
    private void initSdkFirstTime() {
        String walletId = AppCache.getString("WALLET_ID_PREF");

        try {
            SSMobileWalletSdk.performInit(mActivity, Constants.MSS_PAY_PMK, walletId, new SSWalletSdkListener() {
                @Override
                public String onSubmitRequest(String payload, String urlEndPoint) {
                    Util.log("***** PerformInitFirstTime : onSubmitRequest : payloadUrl : " + urlEndPoint);

                    // Same forwarding as in the sync flow, but to the init endpoint.
                    if (payload != null) {
                        return Util.callPassingPayload(payload, urlEndPoint, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                    }
                    return null;
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    Util.log("***** PerformInitFirstTime onResponseCompleted ******");

                    // Stored only after a successful init, so a failed first init leaves the next
                    // tap on this same path.
                    AppCache.putString("MSS_IS_INITIALIZED_SDK", "MSS_IS_INITIALIZED_SDK");

                    if (AppCache.isWalletLogin()) {
                        performSyncDataFirstTime();
                    } else if (AppCache.isHaveWalletID()) {
                        initSdk();
                    } else {
                        performOpenMssWallet();
                    }
                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("***** PerformInitFirstTime : onError : " + ssError.getMessage() + " | " + ssError.getCode());

                    if (AppCache.isHaveWalletInfo()) {
                        AppCache.clearWalletInfo();
                    }

                    if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                        progressDialog.dismiss();
                    }

                    makePaymentByMssPayLayout.setEnabled(true);

                    // Application errors by code: access denied clears the login ID and retries
                    // through initSdkWithAutoLogin; a rooted-phone code stores ROOTED_PHONE_PREF,
                    // which makes later wallet taps show the rooted alert, and shows it now; any
                    // other code clears the login ID without a message.
                    if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                AppCache.clearWalletLoginID();
                            }

                            initSdkWithAutoLogin();
                        } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)) {
                            AppCache.putBoolean("ROOTED_PHONE_PREF", true);

                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                                alertDialog.setCancelable(false);
                                alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                                alertDialog.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
                                alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        AppCache.putBoolean("ROOTED_PHONE_PREF", true);

                                        if (AppCache.isWalletLogin()) {
                                            AppCache.clearWalletLoginID();
                                        }

                                        dialogInterface.dismiss();
                                    }
                                });

                                alertDialog.show();
                            }
                        } else {
                            if (AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }
                        }
                    } else {
                        // Other error types show the message and code; OK retries auto-login on
                        // access denied and otherwise clears the login ID.
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                            alertDialog.setCancelable(false);
                            alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                            alertDialog.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                            alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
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

                                    dialogInterface.dismiss();
                                }
                            });

                            alertDialog.show();
                        }
                    }
                }
            });
        } catch (NullArgumentException ex) {
            ex.printStackTrace();

            if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                progressDialog.dismiss();
            }

            makePaymentByMssPayLayout.setEnabled(true);
        }
    }

    /**
     * Init used when a wallet ID exists but the wallet is not logged in. On success it logs in, or
     * goes to performOpenMssWallet when no wallet ID is stored by then. Unlike the other init
     * methods, its error handler keeps cached wallet info.
     */
    private void initSdk() {
        // An existing dialog object is not shown again here, so whether a spinner is visible
        // depends on what the caller did.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), "",
                    getString(R.string.alert_dialog_progress_dialog_message), true, false);
        }

        String walletId = AppCache.getString("WALLET_ID_PREF");

        try {
            SSMobileWalletSdk.performInit(mActivity, Constants.MSS_PAY_PMK, walletId, new SSWalletSdkListener() {
                @Override
                public String onSubmitRequest(String payload, String urlEndPoint) {
                    Util.log("***** PerformInit : onSubmitRequest : payloadUrl : " + urlEndPoint);

                    if (payload != null) {
                        return Util.callPassingPayload(payload, urlEndPoint, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                    }
                    return null;
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    Util.log("***** PerformInit : onResponseCompleted ******");

                    // The wallet ID is read again after init rather than taken from before the
                    // call.
                    if (AppCache.isHaveWalletID()) {
                        performLoginWallet();
                    } else {
                        performOpenMssWallet();
                    }
                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("***** PerformInit : onError : " + ssError.getMessage() + " | " + ssError.getCode());

                    if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                        progressDialog.dismiss();
                    }

                    makePaymentByMssPayLayout.setEnabled(true);

                    if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                        // Access denied clears a stored wallet login id and calls initSdk again
                        // straight away. With no login id left, access denied ends the flow.
                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                AppCache.clearWalletLoginID();

                                // A new init follows at once, so the dialog dismissed above is
                                // brought back for it.
                                if (progressDialog != null) {
                                    progressDialog.show();
                                } else {
                                    progressDialog = ProgressDialog.show(getActivity(), "",
                                            getString(R.string.alert_dialog_progress_dialog_message), true, false);
                                }

                                initSdk();
                            }
                        } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)) {
                            // The rooted alert's OK only closes it; ROOTED_PHONE_PREF is already
                            // stored.
                            AppCache.putBoolean("ROOTED_PHONE_PREF", true);

                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                                alertDialog.setCancelable(false);
                                alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                                alertDialog.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
                                alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                    }
                                });

                                alertDialog.show();
                            }
                        }
                    } else {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                            alertDialog.setCancelable(false);
                            alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                            alertDialog.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                            alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // OK on an access-denied message clears any stored login ID
                                    // and calls initSdk again, whether or not an ID was stored.
                                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                        if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                            AppCache.clearWalletLoginID();
                                        }

                                        initSdk();
                                    }

                                    dialogInterface.dismiss();
                                }
                            });

                            alertDialog.show();
                        }
                    }
                }
            });
        } catch (NullArgumentException ex) {
            ex.printStackTrace();

            makePaymentByMssPayLayout.setEnabled(true);

            if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Init used by the wallet card when the SDK was initialised before in this view and the wallet
     * is logged in. Success syncs the cards, which then opens the wallet sheet; error handling
     * matches initSdkFirstTime's.
     */
    private void initSdkNormal() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), "",
                    getString(R.string.alert_dialog_progress_dialog_message), true, false);
        }

        String walletId = AppCache.getString("WALLET_ID_PREF");

        try {
            SSMobileWalletSdk.performInit(mActivity, Constants.MSS_PAY_PMK, walletId, new SSWalletSdkListener() {
                @Override
                public String onSubmitRequest(String payload, String urlEndPoint) {
                    Util.log("***** PerformInitNormal : onSubmitRequest : payloadUrl : " + urlEndPoint);

                    if (payload != null) {
                        return Util.callPassingPayload(payload, urlEndPoint, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                    }
                    return null;
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    Util.log("***** PerformInitNormal : onResponseCompleted ******");

                    // Login state is read again here rather than taken from the tap: if it is
                    // gone, a stored wallet ID leads to initSdk and login, and no wallet ID leads
                    // to registration.
                    if (AppCache.isWalletLogin()) {
                        performSyncDataNormal();
                    } else {
                        if (AppCache.isHaveWalletID()) {
                            initSdk();
                        } else {
                            performOpenMssWallet();
                        }
                    }
                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("***** PerformInitNormal : onError : " + ssError.getMessage() + " | " + ssError.getCode());

                    // The card is re-enabled before anything else so a failed init never leaves it
                    // disabled.
                    makePaymentByMssPayLayout.setEnabled(true);

                    if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                        progressDialog.dismiss();
                    }

                    if (AppCache.isHaveWalletInfo()) {
                        AppCache.clearWalletInfo();
                    }

                    if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                AppCache.clearWalletLoginID();
                            }

                            initSdkWithAutoLogin();
                        } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)) {
                            AppCache.putBoolean("ROOTED_PHONE_PREF", true);

                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                                alertDialog.setCancelable(false);
                                alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                                alertDialog.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
                                alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        AppCache.putBoolean("ROOTED_PHONE_PREF", true);

                                        if (AppCache.isWalletLogin()) {
                                            AppCache.clearWalletLoginID();
                                        }

                                        dialogInterface.dismiss();
                                    }
                                });

                                alertDialog.show();
                            }
                        } else {
                            if (AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }
                        }
                    } else {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                            alertDialog.setCancelable(false);
                            alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                            alertDialog.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                            alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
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

                                    dialogInterface.dismiss();
                                }
                            });

                            alertDialog.show();
                        }
                    }
                }
            });
        } catch (NullArgumentException ex) {
            ex.printStackTrace();

            if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                progressDialog.dismiss();
            }

            makePaymentByMssPayLayout.setEnabled(true);
        }
    }

    /**
     * Asks the SDK to verify the cardholder for a spending transaction, with the parent activity
     * set in SSDesignVO. A validated result opens the QR scanner; performMssPay set paymentType
     * beforehand, so onActivityResult hands the scan to performSpending.
     */
    private void performCdcvmValidation() {
        SSDesignVO ssDesignVO = new SSDesignVO();

        ssDesignVO.setParentActivity(getActivity());

        try {
            SSMobileWalletSdk.
                    performCdcvmValidation(mActivity,
                            AppCache.getString("WALLET_ID_PREF"),
                            ssDesignVO,
                            SSMobileWalletSdkEnum.CdcvmTransactionType.CdcvmTransactionTypeSpending,
                            new SSWalletSdkCdcvmListener() {
                                @Override
                                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                                    // The SDK's response is cast to SSCdcvmVO, the result type of
                                    // this call.
                                    SSCdcvmVO ssCdcvmVO = (SSCdcvmVO) ssResponseVO;

                                    Util.log("*** PerformCdcvmValidation : onResponseCompleted: is validation:" + ssCdcvmVO.isCdcvmValidated());

                                    if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                                        progressDialog.dismiss();
                                    }

                                    // A result that is not validated only dismisses the dialog;
                                    // the user has to start the payment again.
                                    if (ssCdcvmVO.isCdcvmValidated()) {
                                        // From API level M (23) camera permission is checked at
                                        // run time; before a request the type is stored in
                                        // strPaymentMethod so onRequestPermissionsResult can start
                                        // the same scan. Below M the permission is held from
                                        // install, so the scan starts at once.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            strPaymentMethod = MssViewControlManager.Payment_Type.paymentTypeMssPay;

                                            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                                                    == PackageManager.PERMISSION_GRANTED) {
                                                IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(HomeFragment.this);

                                                intentIntegrator.setCaptureActivity(ScannerActivity.class);
                                                intentIntegrator.setOrientationLocked(true);
                                                intentIntegrator.addExtra(Intents.Scan.PROMPT_MESSAGE, "");
                                                intentIntegrator.addExtra("IS_MAKE_PAYMENT", true);
                                                intentIntegrator.addExtra("PAYMENT_TYPE", MssViewControlManager.Payment_Type.paymentTypeMssPay);
                                                intentIntegrator.initiateScan();
                                            } else {
                                                // Requesting through the fragment routes the answer
                                                // to this fragment's onRequestPermissionsResult.
                                                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                                            }
                                        } else {
                                            IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(HomeFragment.this);

                                            intentIntegrator.setCaptureActivity(ScannerActivity.class);
                                            intentIntegrator.setOrientationLocked(true);
                                            intentIntegrator.addExtra(Intents.Scan.PROMPT_MESSAGE, "");
                                            intentIntegrator.addExtra("IS_MAKE_PAYMENT", true);
                                            intentIntegrator.addExtra("PAYMENT_TYPE", MssViewControlManager.Payment_Type.paymentTypeMssPay);
                                            intentIntegrator.initiateScan();
                                        }
                                    }
                                }

                                @Override
                                public void onError(SSError ssError) {
                                    Util.log("*** PerformCdcvmValidation : onError - " + ssError.getMessage() + " | " + ssError.getCode());

                                    if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                                        progressDialog.dismiss();
                                    }

                                    // Application errors: CDCVM not configured starts PIN setup;
                                    // access denied clears the wallet login and wallet info and
                                    // reloads the labels; invalid workflow does nothing; any other
                                    // code syncs when no wallet JSON is cached.
                                    if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_CDCVM_NOT_CONFIGURED)) {
                                            performSetupCDCVM();
                                        } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                            if (AppCache.isWalletLogin()) {
                                                AppCache.clearWalletLoginID();
                                            }

                                            if (AppCache.isHaveWalletInfo()) {
                                                AppCache.clearWalletInfo();
                                            }

                                            updateUserProfile();
                                        } else if (!ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_INVALID_WORKFLOW)) {
                                            if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null || AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0) {
                                                performSyncDataNormal();
                                            }
                                        }
                                    } else {
                                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                                            alertDialog.setCancelable(false);
                                            alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                                            alertDialog.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                            alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int which) {
                                                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_CDCVM_NOT_CONFIGURED)) {
                                                        performSetupCDCVM();
                                                    } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                        if (AppCache.isWalletLogin()) {
                                                            AppCache.clearWalletLoginID();
                                                        }

                                                        if (AppCache.isHaveWalletInfo()) {
                                                            AppCache.clearWalletInfo();
                                                        }

                                                        updateUserProfile();
                                                    } else {
                                                        if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null || AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0) {
                                                            performSyncDataNormal();
                                                        }
                                                    }

                                                    dialogInterface.dismiss();
                                                }
                                            });

                                            alertDialog.show();
                                        }
                                    }
                                }

                                @Override
                                public void onCancelledCdcvm() {
                                    Util.log("*** PerformCdcvmValidation : onCancelledCdcvm ***");

                                    // Cancelling only syncs when no wallet JSON is cached; no scan
                                    // starts.
                                    if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null || AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0) {
                                        performSyncDataNormal();
                                    }
                                }

                                // No server step in this flow; the callbacks return null.
                                @Override
                                public String onSubmitRequest(String payload, String urlEndPoint) {
                                    return null;
                                }

                                @Override
                                public String onSubmitUpdateCdcvmRequest(String payload, String urlEndPoint) {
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

    /**
     * Sets up a wallet PIN through the SDK, then offers fingerprint setup when the device supports
     * it. Each outcome that ends here syncs the wallet if no wallet JSON is cached, so the card
     * list is loaded after setup.
     */
    private void performSetupCDCVM() {
        SSDesignVO ssDesignVO = new SSDesignVO();

        ssDesignVO.setParentActivity(getActivity());

        try {
            SSMobileWalletSdk.performSetupCdcvmPIN(mActivity, AppCache.getString("WALLET_ID_PREF"),
                    ssDesignVO, new SSWalletSdkCdcvmListener() {
                        @Override
                        public void onResponseCompleted(SSResponseVO ssResponseVO) {
                            SSCdcvmVO ssCdcvmVO = (SSCdcvmVO) ssResponseVO;

                            Util.log("*** PerformSetupCdcvmPIN : onResponseCompleted :: is fingerprint supported: " + ssCdcvmVO.getFingerprintSupported());
                            Util.log("*** SSCdcvmVO :: " + gson.toJson(ssCdcvmVO));

                            // With fingerprint support the user is asked first; the sync and
                            // success message then come from that dialog's buttons or from
                            // performSetupCdcvmFingerprint.
                            if (ssCdcvmVO.getFingerprintSupported()) {
                                performDialogAskSetupCdcvmFingerprint();
                            } else {
                                if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null || AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0) {
                                    performSyncDataNormal();
                                }

                                // The success message shows only when the home tab is current.
                                if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                                    Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title),
                                            getString(R.string.alert_dialog_setup_cdcvm_pin_success_message));
                                }
                            }
                        }

                        @Override
                        public void onError(SSError ssError) {
                            Util.log("*** PerformSetupCdcvmPIN : onError - " + ssError.getMessage() + " | " + ssError.getCode());

                            // The sync starts before the error is examined, even for access
                            // denied, which then clears the wallet login and wallet info.
                            if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null || AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0) {
                                performSyncDataNormal();
                            }

                            if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                                if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    if (AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }

                                    if (AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }

                                    updateUserProfile();
                                }
                            } else {
                                if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                                    alertDialog.setCancelable(false);
                                    alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                                    alertDialog.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                    alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                if (AppCache.isWalletLogin()) {
                                                    AppCache.clearWalletLoginID();
                                                }

                                                if (AppCache.isHaveWalletInfo()) {
                                                    AppCache.clearWalletInfo();
                                                }

                                                updateUserProfile();
                                            }

                                            dialogInterface.dismiss();
                                        }
                                    });

                                    alertDialog.show();
                                }
                            }
                        }

                        @Override
                        public String onSubmitRequest(String payload, String urlEndPoint) {
                            return null;
                        }

                        @Override
                        public void onCancelledCdcvm() {
                            Util.log("*** PerformSetupCdcvmPIN : onCancelledCdcvm ***");

                            if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null || AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0) {
                                performSyncDataNormal();
                            }
                        }

                        @Override
                        public String onSubmitUpdateCdcvmRequest(String payload, String urlEndPoint) {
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

    /**
     * Sync used right after the first init; success replaces the cached wallet data and opens the
     * wallet, as in performSyncDataNormal. Access denied here only clears the login ID, with no
     * auto-login retry.
     */
    private void performSyncDataFirstTime() {
        if (AppCache.isWalletLogin() && AppCache.isHaveWalletID()) {
            try {
                SSMobileWalletSdk.performSyncData(mActivity,
                        AppCache.getString("WALLET_ID_PREF"),
                        new SSWalletSdkSyncDataListener() {
                            @Override
                            public String onSubmitCheckStatusRequest(String payload, String urlEndPoint) {
                                Util.log("*** PerformSyncDataFirstTime : onSubmitCheckStatusRequest : payloadUrl : " + urlEndPoint);

                                if (payload != null) {
                                    return Util.callPassingPayload(payload, urlEndPoint, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                                }
                                return null;
                            }

                            @Override
                            public String onSubmitRequest(String payload, String urlEndPoint) {
                                Util.log("*** PerformSyncDataFirstTime : onSubmitRequest : payloadUrl : " + urlEndPoint);

                                if (payload != null) {
                                    return Util.callPassingPayload(payload, urlEndPoint, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                                }
                                return null;
                            }

                            @Override
                            public void onResponseCompleted(SSResponseVO ssResponseVO) {
                                SSWalletCardModelVO ssWalletCardModelVO = (SSWalletCardModelVO) ssResponseVO;

                                Util.log("*** PerformSyncDataFirstTime : onResponseCompleted ***");
                                Util.log("*** SSWalletCardModelVO :: " + gson.toJson(ssWalletCardModelVO));

                                // Cleared first so the stored wallet data holds only this sync's
                                // cards.
                                AppCache.clearWalletInfo();

                                AppCache.saveUserWalletData(gson.toJson(ssWalletCardModelVO));

                                performOpenMssWallet();
                            }

                            @Override
                            public void onError(SSError ssError) {
                                Util.log("*** PerformSyncDataFirstTime : onError - " + ssError.getMessage() + " | " + ssError.getCode());

                                if (AppCache.isHaveWalletInfo()) {
                                    AppCache.clearWalletInfo();
                                }

                                if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                                    progressDialog.dismiss();
                                }

                                makePaymentByMssPayLayout.setEnabled(true);

                                if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                        if (AppCache.isWalletLogin()) {
                                            AppCache.clearWalletLoginID();
                                        }
                                    }
                                } else {
                                    if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                                        Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title),
                                                ssError.getMessage() + "(" + ssError.getCode() + ")");
                                    }
                                }
                            }

                            @Override
                            public String onSubmitUpdateCdcvmRequest(String payload, String urlEndPoint) {
                                return null;
                            }
                        });
            } catch (NullArgumentException ex) {
                ex.printStackTrace();

                if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                    progressDialog.dismiss();
                }

                makePaymentByMssPayLayout.setEnabled(true);
            }
        }
    }

    /**
     * Re-initialises the SDK and logs in with the stored wallet ID when the wallet is not logged
     * in. It serves access-denied recovery, top-up and payment when only a wallet ID exists, and
     * the wallet card in the same case.
     */
    private void initSdkWithAutoLogin() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), "",
                    getString(R.string.alert_dialog_progress_dialog_message), true, false);
        }

        String walletId = AppCache.getString("WALLET_ID_PREF");

        try {
            SSMobileWalletSdk.performInit(mActivity, Constants.MSS_PAY_PMK, walletId, new SSWalletSdkListener() {
                @Override
                public String onSubmitRequest(String payload, String urlEndPoint) {
                    Util.log("***** PerformInitWithAutoLogin : onSubmitRequest : payloadUrl : " + urlEndPoint);

                    if (payload != null) {
                        return Util.callPassingPayload(payload, urlEndPoint, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                    }
                    return null;
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    Util.log("***** PerformInitWithAutoLogin onResponseComplete ******");

                    // Success resets the retry flag, so a later access denied can retry once
                    // again.
                    isAutoLoginRetried = false;

                    // When the wallet is already logged in, nothing more runs from here.
                    if (!AppCache.isWalletLogin()) {
                        performLoginWallet();
                    }
                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("***** PerformInitWithAutoLogin : onError : " + ssError.getMessage() + " | " + ssError.getCode());

                    if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                        progressDialog.dismiss();
                    }

                    if (AppCache.isHaveWalletInfo()) {
                        AppCache.clearWalletInfo();
                    }

                    if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                        // Access denied clears the wallet login id and calls this method again
                        // once.
                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                AppCache.clearWalletLoginID();
                            }

                            // Trace: the first access denied finds the flag false, sets it and
                            // calls this method again; the second finds it true, resets it to
                            // false and stops. A chain makes at most two attempts, and the next
                            // chain starts with the flag cleared.
                            if (!isAutoLoginRetried) {
                                isAutoLoginRetried = true;

                                initSdkWithAutoLogin();
                            } else {
                                isAutoLoginRetried = false;
                            }
                        } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)) {
                            AppCache.putBoolean("ROOTED_PHONE_PREF", true);

                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                                alertDialog.setCancelable(false);
                                alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                                alertDialog.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
                                alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        if (AppCache.isWalletLogin()) {
                                            AppCache.clearWalletLoginID();
                                        }

                                        dialogInterface.dismiss();
                                    }
                                });

                                alertDialog.show();
                            }
                        }
                    } else {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                            alertDialog.setCancelable(false);
                            alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                            alertDialog.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                            alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // The OK handler retries without checking isAutoLoginRetried.
                                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                        if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                            AppCache.clearWalletLoginID();
                                        }

                                        initSdkWithAutoLogin();
                                    }

                                    dialogInterface.dismiss();
                                }
                            });

                            alertDialog.show();
                        }
                    }

                }
            });
        } catch (NullArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs in to the wallet SDK as a wallet-ID login with the stored wallet ID. The SDK either
     * asks for OTP, which opens WalletOtpValidateActivity and resumes in onActivityResult, or
     * completes; completion stores the login ID and chooses the next step from isWalletTopUp and
     * isMssPayCardClicked, in that order.
     */
    private void performLoginWallet() {
        SSLoginModelVO ssLoginModelVO = new SSLoginModelVO();

        // Without a stored wallet ID the model is sent with no login ID or login type set.
        if (AppCache.getString("WALLET_ID_PREF") != null && AppCache.getString("WALLET_ID_PREF").length() > 0) {
            ssLoginModelVO.setLoginId(AppCache.getString("WALLET_ID_PREF"));

            ssLoginModelVO.setLoginType(SSMobileWalletCoreEnumType.LoginType.LoginTypeWalletId);
        }

        try {
            SSMobileWalletSdk.performLogin(mActivity, ssLoginModelVO, new SSWalletSdkLoginListener() {
                @Override
                public String onSubmitRequest(String payload, String urlEndPoint) {
                    Util.log("*** PerformLogin : onSubmitRequest : payloadUrl : " + urlEndPoint);

                    if (payload != null) {
                        // Login requests are sent to the init endpoint.
                        return Util.callPassingPayload(payload, urlEndPoint, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                    }
                    return null;
                }

                @Override
                public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {
                    Util.log("*** PerformLogin : shouldPerformOTPValidation ***");
                    Util.log("*** SSOtpModelVO :: " + gson.toJson(ssOtpModelVO));

                    // The dialog is dismissed before the OTP screen opens; isBackFromOTP later
                    // makes the sync show a new one.
                    if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                        progressDialog.dismiss();
                    }

                    // The top-up intent is dropped on the OTP route; after OTP the flow goes
                    // through performSyncDataNormal to the wallet sheet, where top-up can be
                    // chosen again.
                    isWalletTopUp = false;

                    Intent intent = new Intent(getContext(), WalletOtpValidateActivity.class);
                    intent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_OTP_MODEL, gson.toJson(ssOtpModelVO));
                    intent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_FROM_WHERE, Constants.WALLET_LOGIN_OTP_VALIDATE_FROM_HOME_FRAGMENT);
                    startActivityForResult(intent, REQUEST_LOGIN_OTP_VALIDATE);
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    // The SDK's response is cast to SSLoginModelVO, the result type of a login.
                    SSLoginModelVO ssLoginModelVO = (SSLoginModelVO) ssResponseVO;

                    Util.log("*** PerformLogin : onResponseCompleted ***");
                    Util.log("*** SSLoginModelVO :: " + gson.toJson(ssLoginModelVO));

                    // Only a non-empty login ID is stored; an empty one keeps any earlier value.
                    if (ssLoginModelVO.getLoginId() != null && ssLoginModelVO.getLoginId().length() > 0) {
                        AppCache.putString("WALLET_LOGIN_ID_PREF", ssLoginModelVO.getLoginId());
                    }

                    // Top-up takes priority over the card flag, and each flag is cleared when it
                    // is acted on so it cannot steer a later login.
                    if (isWalletTopUp) {
                        if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                            progressDialog.dismiss();
                        }

                        isWalletTopUp = false;

                        // Opened for its result so onActivityResult reloads the labels after a
                        // top-up.
                        startActivityForResult(new Intent(getActivity(), WalletTopUpActivity.class), REQUEST_WALLET_TOPUP);
                    } else {
                        if (isMssPayCardClicked) {
                            isMssPayCardClicked = false;

                            // Card flow: with no cached wallet JSON the cards are synced first and
                            // the sync opens the sheet; with JSON cached the sheet opens at once.
                            if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null || AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0) {
                                performSyncDataNormal();
                            } else {
                                performOpenMssWallet();
                            }
                        } else {
                            // With neither flag set the login goes on to cardholder verification
                            // and then the payment scan.
                            performCdcvmValidation();
                        }
                    }
                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("*** PerformLogin : onError - " + ssError.getMessage());

                    if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                        progressDialog.dismiss();
                    }

                    isWalletTopUp = false;

                    makePaymentByMssPayLayout.setEnabled(true);

                    // Application errors end without a message after the card is re-enabled; other
                    // types show the message with its code.
                    if (ssError.getType() != SSErrorType.SSErrorTypeApplication) {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                            Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title),
                                    ssError.getMessage() + "(" + ssError.getCode() + ")");
                        }
                    }
                }
            });
        } catch (NullArgumentException ex) {
            if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                progressDialog.dismiss();
            }

            ex.printStackTrace();
        }
    }

    /**
     * Sends the FCM registration payload. On success the token echoed back in registration_id is
     * stored, so the check in onActivityResult skips sending the same token again.
     */
    private void touch(String payload, String fcmToken) {
        AppApi.touch(payload, new DataHandler<FcmNotificationDTO>(FcmNotificationDTO.class) {
            @Override
            public void onSuccess(FcmNotificationDTO responseDTO) {
                Util.log("*** Save fcm token success ***");

                if (responseDTO != null) {
                    if (responseDTO.registration_id != null && responseDTO.registration_id.length() > 0) {
                        AppCache.putString("FCM_NOTIFICATION_TOKEN_PREF", responseDTO.registration_id);
                    }
                }
            }

            @Override
            public void onFailure(FcmNotificationDTO responseDTO) {
                Util.log("*** Save fcm token failed ***");
            }
        });
    }

    /**
     * Resolves a scanned cash-point code to an outlet and opens MakePaymentTransactionActivity for
     * a cash point payment; its OK result makes onActivityResult fetch the profile again. Both
     * callbacks dismiss the dialog when the home tab is current.
     */
    private void retrieveMerchantInfoViaQrcode(String qrcode) {
        AppApi.retrieveMerchantInfoViaQrCode(qrcode, new DataHandler<MerchantInfoViaQrCodeDTO>(MerchantInfoViaQrCodeDTO.class) {
            @Override
            public void onSuccess(MerchantInfoViaQrCodeDTO responseDTO) {
                Util.log("*** Retrieve Outlet Info Via QrCode Success ***");

                if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                    progressDialog.dismiss();
                }

                // A success with no body shows the invalid QR message when online and the
                // no-internet message when offline.
                if (responseDTO != null) {
                    Intent intent = new Intent(getActivity(),
                            MakePaymentTransactionActivity.class);

                    // The whole outlet response is passed to the payment screen as JSON.
                    intent.putExtra(MakePaymentTransactionActivity.INTENT_PARAMS_OUTLET_INFO, gson.toJson(responseDTO));

                    intent.putExtra(MakePaymentTransactionActivity.INTENT_PARAMS_PAYMENT_TYPE, Constants.PAYMENT_TYPE_CASH_POINT_PAYMENT);

                    startActivityForResult(intent, REQUEST_MAKE_PAYMENT);
                } else {
                    if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                        if (Util.isOnline(mActivity)) {
                            Util.showAlertDialog(getActivity(),
                                    getString(R.string.alert_dialog_info_title),
                                    getString(R.string.alert_dialog_invalid_qrcode_error_message));
                        } else {
                            Util.showAlertDialog(getActivity(),
                                    getString(R.string.alert_dialog_info_title),
                                    getString(R.string.alert_dialog_no_internet_connection_message));
                        }
                    }
                }
            }

            @Override
            public void onFailure(MerchantInfoViaQrCodeDTO responseDTO) {
                Util.log("*** Retrieve Outlet Info Via QrCode Failed ***");

                if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                    progressDialog.dismiss();
                }

                if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                    // The server's detail text is shown in preference to the generic messages.
                    if (responseDTO.detail != null && responseDTO.detail.length() > 0) {
                        Util.showAlertDialog(getActivity(),
                                getString(R.string.alert_dialog_info_title),
                                responseDTO.detail);
                    } else {
                        if (Util.isOnline(mActivity)) {
                            Util.showAlertDialog(getActivity(),
                                    getString(R.string.alert_dialog_info_title),
                                    getString(R.string.alert_dialog_invalid_qrcode_error_message));
                        } else {
                            Util.showAlertDialog(getActivity(),
                                    getString(R.string.alert_dialog_info_title),
                                    getString(R.string.alert_dialog_no_internet_connection_message));
                        }
                    }
                }
            }
        });
    }

    /**
     * Registered in onCreateView for BROADCAST_MESSAGE_RECEIVED and unregistered in onDestroy; on
     * receipt it only logs.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Util.log("*** Code is running receive push notification ***");
        }
    };

    /**
     * Hands the scanned text to the SDK as barcode data for a spend from the card in cardId. When
     * the SDK reports that an amount is needed, the payment screen opens with the merchant
     * details, barcode and card ID; otherwise the code is treated as invalid.
     */
    private void performSpending(String barcodeData) {
        Util.log("******** Card Id : " + cardId);

        String walletId = AppCache.getString("WALLET_ID_PREF");

        SSSpendingModelVO ssSpendingModelVO = new SSSpendingModelVO();
        ssSpendingModelVO.setWalletId(walletId);

        SSWalletCardVO ssWalletCardVO = new SSWalletCardVO();
        // cardId comes from performOpenMssWallet's sheet; before that sheet is built it is null,
        // and it is "" when no card was cached.
        ssWalletCardVO.setCardId(cardId);
        ssSpendingModelVO.setSelectedWalletCard(ssWalletCardVO);

        SSSpendingDetailVO ssSpendingDetailVO = new SSSpendingDetailVO();
        ssSpendingDetailVO.setBarcodeData(barcodeData);
        ssSpendingModelVO.setSpendingDetail(ssSpendingDetailVO);

        try {
            SSMobileWalletSdk.performSpending(mActivity, ssSpendingModelVO, new SSWalletSdkSpendingListener() {
                @Override
                public void onBarcodeDataProcessed(boolean amountRequired, SSSpendingDetailVO ssSpendingDetailVO) {
                    Util.log("*** PerformSpending : onBarcodeDataProcessed ***");
                    Util.log("*** SSSpendingDetailVO :: " + gson.toJson(ssSpendingDetailVO));
                    Util.log("*** PerformSpending : amountRequired :: " + amountRequired);

                    if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                        progressDialog.dismiss();
                    }

                    // Only a code that needs an amount leads to the payment screen, whose result
                    // returns under REQUEST_MSS_PAY.
                    if (amountRequired) {
                        Intent intent = new Intent(getActivity(),
                                MakePaymentTransactionActivity.class);

                        intent.putExtra(MakePaymentTransactionActivity.INTENT_PARAMS_MERCHANT_INFO, gson.toJson(ssSpendingDetailVO));

                        intent.putExtra(MakePaymentTransactionActivity.INTENT_PARAMS_BARCODE_DATA, barcodeData);

                        intent.putExtra(MakePaymentTransactionActivity.INTENT_PARAMS_PAYMENT_TYPE, Constants.PAYMENT_TYPE_MSS_PAY);

                        intent.putExtra(MakePaymentTransactionActivity.INTENT_PARAMS_WALLET_CARD_ID, cardId);

                        startActivityForResult(intent, REQUEST_MSS_PAY);
                    } else {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                            Util.showAlertDialog(getActivity(),
                                    getString(R.string.alert_dialog_info_title),
                                    getString(R.string.alert_dialog_invalid_qrcode_error_message));
                        }
                    }
                }

                @Override
                public String onSubmitRequest(String payload, String urlEndPoint) {
                    Util.log("*** PerformSpending : onSubmitRequest :: " + urlEndPoint);

                    if (payload != null) {
                        // Spending requests go through Util.callPassingPayloadSpending to the
                        // spending endpoint with the wallet ID; the three further arguments are
                        // passed empty.
                        return Util.callPassingPayloadSpending(payload, urlEndPoint,
                                Constants.MSS_SERVER_API_ENDPOINT_SPENDING,
                                walletId,
                                "",
                                "",
                                "");
                    }
                    return null;
                }

                // The next step is taken in onBarcodeDataProcessed; completion does nothing here.
                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("*** PerformSpending : onError - " + ssError.getMessage() + " | " + ssError.getCode());

                    if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                        progressDialog.dismiss();
                    }

                    // Access denied clears the wallet login and wallet info and reloads the
                    // labels; other application errors end silently. The invalid-QR check sits in
                    // the non-application branch, so only that error type gets the specific
                    // message.
                    if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if (AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }

                            if (AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }

                            updateUserProfile();
                        }
                    } else {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                            if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_INVALID_QRCODE)) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                                alertDialog.setCancelable(false);
                                alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                                alertDialog.setMessage(getString(R.string.alert_dialog_mss_pay_merchant_qrcode_not_valid_message));
                                alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                    }
                                });

                                alertDialog.show();
                            } else {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                                alertDialog.setCancelable(false);
                                alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                                alertDialog.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                            if (AppCache.isWalletLogin()) {
                                                AppCache.clearWalletLoginID();
                                            }

                                            if (AppCache.isHaveWalletInfo()) {
                                                AppCache.clearWalletInfo();
                                            }

                                            updateUserProfile();
                                        }

                                        dialogInterface.dismiss();
                                    }
                                });

                                alertDialog.show();
                            }
                        }
                    }
                }
            });
        } catch (NullArgumentException ex) {
            if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                progressDialog.dismiss();
            }

            ex.printStackTrace();
        }
    }

    /**
     * After registration, syncs the cards, stores them, sends the first card ID with the wallet ID
     * to the server and reloads the labels. No progress dialog and no wallet sheet are involved,
     * and nothing runs unless the wallet is logged in with a stored wallet ID.
     */
    private void performSyncDataWithBackFromRegister() {
        if (AppCache.isWalletLogin() && AppCache.isHaveWalletID()) {
            try {
                SSMobileWalletSdk.performSyncData(mActivity,
                        AppCache.getString("WALLET_ID_PREF"),
                        new SSWalletSdkSyncDataListener() {
                            @Override
                            public String onSubmitCheckStatusRequest(String payload, String urlEndPoint) {
                                Util.log("*** PerformSyncDataWithBackFromRegister : onSubmitCheckStatusRequest : payloadUrl : " + urlEndPoint);

                                if (payload != null) {
                                    return Util.callPassingPayload(payload, urlEndPoint, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                                }
                                return null;
                            }

                            @Override
                            public String onSubmitRequest(String payload, String urlEndPoint) {
                                Util.log("*** PerformSyncDataWithBackFromRegister : onSubmitRequest : payloadUrl : " + urlEndPoint);

                                if (payload != null) {
                                    return Util.callPassingPayload(payload, urlEndPoint, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                                }
                                return null;
                            }

                            @Override
                            public void onResponseCompleted(SSResponseVO ssResponseVO) {
                                // The response is cast to SSWalletCardModelVO, the sync result
                                // type.
                                SSWalletCardModelVO ssWalletCardModelVO = (SSWalletCardModelVO) ssResponseVO;

                                Util.log("*** PerformSyncDataWithBackFromRegister : onResponseCompleted ***");
                                Util.log("*** SSWalletCardModelVO :: " + gson.toJson(ssWalletCardModelVO));

                                AppCache.clearWalletInfo();

                                AppCache.saveUserWalletData(gson.toJson(ssWalletCardModelVO));

                                //create save wallet id body string
                                if (ssWalletCardModelVO.getWalletCardList() != null && ssWalletCardModelVO.getWalletCardList().size() > 0) {
                                    if (ssWalletCardModelVO.getWalletCardList().get(0) != null) {
                                        createSaveWalletIdBodyString(ssWalletCardModelVO.getWalletCardList().get(0).getCardId());
                                    }
                                }

                                updateUserProfile();
                            }

                            @Override
                            public void onError(SSError ssError) {
                                Util.log("*** PerformSyncDataWithBackFromRegister : onError - " + ssError.getMessage() + " | " + ssError.getCode());

                                if (AppCache.isHaveWalletInfo()) {
                                    AppCache.clearWalletInfo();
                                }

                                // The labels are reloaded before the error is examined.
                                updateUserProfile();

                                if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                        if (AppCache.isWalletLogin()) {
                                            AppCache.clearWalletLoginID();
                                        }
                                    }
                                } else {
                                    if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                                        Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title),
                                                ssError.getMessage() + "(" + ssError.getCode() + ")");
                                    }
                                }
                            }

                            @Override
                            public String onSubmitUpdateCdcvmRequest(String payload, String urlEndPoint) {
                                return null;
                            }
                        });
            } catch (NullArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Public; enables fingerprint verification through the SDK, passing true. Each outcome except
     * an access-denied error syncs the wallet when no wallet JSON is cached.
     */
    public void performSetupCdcvmFingerprint() {
        SSDesignVO ssDesignVO = new SSDesignVO();

        ssDesignVO.setParentActivity(getActivity());

        try {
            SSMobileWalletSdk.performSetupCdcvmFingerprint(mActivity, AppCache.getString("WALLET_ID_PREF"), true, ssDesignVO, new SSWalletSdkCdcvmListener() {
                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    SSCdcvmVO ssCdcvmVO = (SSCdcvmVO) ssResponseVO;

                    Util.log("*** PerformSetupCdcvmFingerprint : onResponseCompleted :: is fingerprint enabled: " + ssCdcvmVO.getEnabledFingerprint());
                    Util.log("*** SSCdcvmVO :: " + gson.toJson(ssCdcvmVO));

                    if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null || AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0) {
                        performSyncDataNormal();
                    }

                    if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                        Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title),
                                getString(R.string.alert_dialog_setup_cdcvm_pin_success_message));
                    }
                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("*** PerformSetupCdcvmFingerprint : onError - " + ssError.getMessage() + " | " + ssError.getCode());

                    // Access denied skips the sync, since the handling below clears the wallet
                    // login.
                    if (!ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                        if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null || AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0) {
                            performSyncDataNormal();
                        }
                    }

                    if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if (AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }

                            if (AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }

                            updateUserProfile();
                        }
                    } else {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                            alertDialog.setCancelable(false);
                            alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                            alertDialog.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                            alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                        if (AppCache.isWalletLogin()) {
                                            AppCache.clearWalletLoginID();
                                        }

                                        if (AppCache.isHaveWalletInfo()) {
                                            AppCache.clearWalletInfo();
                                        }

                                        updateUserProfile();
                                    }

                                    dialogInterface.dismiss();
                                }
                            });

                            alertDialog.show();
                        }
                    }
                }

                @Override
                public String onSubmitRequest(String payload, String urlEndPoint) {
                    return null;
                }

                @Override
                public void onCancelledCdcvm() {
                    Util.log("*** PerformSetupCdcvmFingerprint : onCancelledCdcvm ***");

                    if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null || AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0) {
                        performSyncDataNormal();
                    }
                }

                @Override
                public String onSubmitUpdateCdcvmRequest(String payload, String urlEndPoint) {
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

    /**
     * Rebuilds the online-store row from merchantOnlineStoreList, or hides the row, its label and
     * the view-all link when the list is empty. Called from onResume and the refresh path;
     * createHomeHeader builds the same row.
     */
    private void updateOnlineStoreList() {
        if (merchantOnlineStoreList != null && merchantOnlineStoreList.size() > 0) {
            onlineStoresHorizontalScrollView.setVisibility(View.VISIBLE);

            lblOnlineStore.setVisibility(View.VISIBLE);

            linkedButtonViewAllOnlineStore.setVisibility(View.VISIBLE);

            onlineStoreItemLayout.removeAllViews();

            for (int i = 0; i < merchantOnlineStoreList.size(); i++) {
                LayoutInflater layoutInflater = (LayoutInflater)
                        mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                MerchantCategoryDTO merchantOnlineStoreDTO = (MerchantCategoryDTO) merchantOnlineStoreList.get(i);

                View listItem = layoutInflater.inflate(R.layout.item_list_online_store, null);
                ImageView onlineStoreImage = listItem.findViewById(R.id.imgOnlineStoreItem);
                // Each rebuild starts the image enabled, which undoes the disabling done by an
                // earlier tap.
                onlineStoreImage.setEnabled(true);

                Picasso.get()
                        .load(Util.imageURL() + "/o/" + merchantOnlineStoreDTO.icon)
                        .placeholder(R.drawable.graygrid)
                        .error(R.color.my_black_25_color).into(onlineStoreImage);

                onlineStoreImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A store with no URL does nothing when tapped.
                        if (merchantOnlineStoreDTO.url != null && merchantOnlineStoreDTO.url.length() > 0) {
                            // Disabled against repeat taps and enabled again only if no app can
                            // open the URL; otherwise the next rebuild, such as in onResume, gives
                            // a new enabled image.
                            onlineStoreImage.setEnabled(false);

                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(merchantOnlineStoreDTO.url));

                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                onlineStoreImage.setEnabled(true);
                            }
                        }
                    }
                });

                onlineStoreItemLayout.addView(listItem);
            }
        } else {
            onlineStoresHorizontalScrollView.setVisibility(View.GONE);

            lblOnlineStore.setVisibility(View.GONE);

            linkedButtonViewAllOnlineStore.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a JSON object with username, wallet_id and card_id from the cache and the given card
     * ID, and posts it through saveWalletIdCardId; a JSONException is only printed.
     */
    private void createSaveWalletIdBodyString(String cardId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", AppCache.getString("USERNAME_NEW_PREF"));
            jsonObject.put("wallet_id", AppCache.getString("WALLET_ID_PREF"));
            jsonObject.put("card_id", cardId);

            saveWalletIdCardId(jsonObject.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs after each step of the load chain, so it can run several times per load. Every run
     * builds a new banner adapter, replaces the page listener and sets every click handler again.
     */
    private void createHomeHeader() {
        // Indonesia hides the wallet card; other countries, and no stored country, show the
        // payment card row.
        if (AppCache.isHaveCountry()) {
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

        if (promotionBannerList.size() > 0) {
            bannerLayout.setVisibility(View.VISIBLE);

            // Setting a new adapter resets the pager to page 0, and autoSwipe below restarts the
            // cycle from there.
            bannerAdapter = new BannerAdapter(mActivity, promotionBannerList);

            bannerViewPager.setAdapter(bannerAdapter);

            bannerViewPager.setScrollDurationFactor(3);

            bannerAdapter.notifyDataSetChanged();

            // The old listener is removed first so repeated runs leave exactly one listener on the
            // pager.
            if (bannerPageChangeListener != null) {
                bannerViewPager.removeOnPageChangeListener(bannerPageChangeListener);
            }

            bannerPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // A page change removes the pending advance. When the runnable itself changes
                    // the page, the advance it is running is no longer pending and autoSwipe posts
                    // a new one afterwards, so the cycle goes on; a swipe by the user stops it
                    // until autoSwipe is called again.
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (swipeRefreshLayout != null) {
                        // Pull-to-refresh is disabled while the banner is dragged or settling, so
                        // a sideways swipe is not taken as a pull, and enabled again when the
                        // pager is idle.
                        swipeRefreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
                    }
                }
            };

            bannerViewPager.addOnPageChangeListener(bannerPageChangeListener);

            autoSwipe();
        } else {
            bannerLayout.setVisibility(View.GONE);
        }

        // Same for the store row: a move disables pull-to-refresh and lifting the finger enables
        // it; returning false lets the scroll view still handle the touch.
        onlineStoresHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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

        // Cash-point payment: the card disables itself against repeat taps (onResume enables it
        // again), sets paymentType so onActivityResult treats the scan as a cash-point code, and
        // starts the scanner, asking for camera permission first when needed.
        makePaymentByCashOrCashpointLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePaymentByCashOrCashpointLayout.setEnabled(false);

                paymentType = Constants.PAYMENT_TYPE_CASH_OR_CASHPOINT;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    strPaymentMethod = MssViewControlManager.Payment_Type.paymentTypeCashPoint;

                    if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(HomeFragment.this);

                        intentIntegrator.setCaptureActivity(ScannerActivity.class);
                        intentIntegrator.setOrientationLocked(true);
                        intentIntegrator.addExtra(Intents.Scan.PROMPT_MESSAGE, "");
                        intentIntegrator.addExtra("PAYMENT_TYPE", MssViewControlManager.Payment_Type.paymentTypeCashPoint);
                        intentIntegrator.addExtra("IS_MAKE_PAYMENT", true);
                        intentIntegrator.initiateScan();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                } else {
                    IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(HomeFragment.this);

                    intentIntegrator.setCaptureActivity(ScannerActivity.class);
                    intentIntegrator.setOrientationLocked(true);
                    intentIntegrator.addExtra(Intents.Scan.PROMPT_MESSAGE, "");
                    intentIntegrator.addExtra("PAYMENT_TYPE", MssViewControlManager.Payment_Type.paymentTypeCashPoint);
                    intentIntegrator.addExtra("IS_MAKE_PAYMENT", true);
                    intentIntegrator.initiateScan();
                }
            }
        });

        // Same flow for the Indonesian cash-point card.
        availablePointsCardViewIndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                availablePointsCardViewIndo.setEnabled(false);

                paymentType = Constants.PAYMENT_TYPE_CASH_OR_CASHPOINT;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    strPaymentMethod = MssViewControlManager.Payment_Type.paymentTypeCashPoint;

                    if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(HomeFragment.this);

                        intentIntegrator.setCaptureActivity(ScannerActivity.class);
                        intentIntegrator.setOrientationLocked(true);
                        intentIntegrator.addExtra(Intents.Scan.PROMPT_MESSAGE, "");
                        intentIntegrator.addExtra("PAYMENT_TYPE", MssViewControlManager.Payment_Type.paymentTypeCashPoint);
                        intentIntegrator.addExtra("IS_MAKE_PAYMENT", true);
                        intentIntegrator.initiateScan();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                } else {
                    IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(HomeFragment.this);

                    intentIntegrator.setCaptureActivity(ScannerActivity.class);
                    intentIntegrator.setOrientationLocked(true);
                    intentIntegrator.addExtra(Intents.Scan.PROMPT_MESSAGE, "");
                    intentIntegrator.addExtra("PAYMENT_TYPE", MssViewControlManager.Payment_Type.paymentTypeCashPoint);
                    intentIntegrator.addExtra("IS_MAKE_PAYMENT", true);
                    intentIntegrator.initiateScan();
                }
            }
        });

        // Wallet card: disables itself, shows a new progress dialog and sets isMssPayCardClicked;
        // when online it first aligns the stored wallet ID with the profile, then chooses an entry
        // point from the SDK, rooted-phone, session and wallet-login state.
        makePaymentByMssPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makePaymentByMssPayLayout.setEnabled(false);

                // A new dialog replaces progressDialog on each tap, so later steps dismiss this
                // one.
                progressDialog = ProgressDialog.show(getActivity(), "",
                        getString(R.string.alert_dialog_progress_dialog_message), true, false);

                isMssPayCardClicked = true;

                if (getActivity() != null) {
                    if (Util.isOnline(getActivity())) {
                        // A profile wallet ID that differs, ignoring case, from the stored one
                        // makes AppCache.clearWalletId run before the profile's ID is stored; with
                        // no stored ID the profile's ID is stored directly. With no profile wallet
                        // ID, a device holding a wallet ID and cached wallet data posts the first
                        // card's ID to the server.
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
                                    SSWalletCardModelVO ssWalletCardModelVO = gson.fromJson(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF"), SSWalletCardModelVO.class);

                                    if (ssWalletCardModelVO.getWalletCardList() != null && ssWalletCardModelVO.getWalletCardList().size() > 0) {
                                        if (ssWalletCardModelVO.getWalletCardList().get(0) != null) {
                                            createSaveWalletIdBodyString(ssWalletCardModelVO.getWalletCardList().get(0).getCardId());
                                        }
                                    }
                                }
                            }
                        }

                        // SDK not initialised in this view: with no session the session is marked
                        // validating and first-time init starts; a validating session also starts
                        // it; any other session value ends in the invalid-session dialog. A rooted
                        // flag shows the rooted alert instead, whose OK re-enables the card.
                        if (!AppCache.isSdkInitialized()) {
                            if (!AppCache.getBoolean("ROOTED_PHONE_PREF")) {
                                if (AppCache.isHaveSession()) {
                                    if (AppCache.getString("MSS_SESSION_PREFERENCE").equals(Constants.MSS_SESSION_VALIDATING)) {
                                        initSdkFirstTime();
                                    } else {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }

                                        makePaymentByMssPayLayout.setEnabled(true);

                                        // The card is enabled and the dialog dismissed first
                                        // because this dialog leads away to the login screen.
                                        invalidSessionRouteToLogin();
                                    }
                                } else {
                                    AppCache.putString("MSS_SESSION_PREFERENCE", Constants.MSS_SESSION_VALIDATING);

                                    initSdkFirstTime();
                                }
                            } else {
                                if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                                    progressDialog.dismiss();
                                }

                                getRootedPhoneAlertView();
                            }
                        } else {
                            // SDK already initialised: a logged-in wallet re-inits and syncs;
                            // otherwise a stored wallet ID starts auto-login and no wallet ID
                            // opens registration.
                            if (AppCache.isWalletLogin()) {
                                if (!AppCache.getBoolean("ROOTED_PHONE_PREF")) {
                                    initSdkNormal();
                                } else {
                                    if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                                        progressDialog.dismiss();
                                    }

                                    getRootedPhoneAlertView();
                                }
                            } else {
                                if (AppCache.getString("WALLET_ID_PREF") != null && AppCache.getString("WALLET_ID_PREF").length() > 0) {
                                    if (progressDialog != null) {
                                        progressDialog.show();
                                    } else {
                                        progressDialog = ProgressDialog.show(getActivity(), "",
                                                getString(R.string.alert_dialog_progress_dialog_message), true, false);
                                    }

                                    initSdkWithAutoLogin();
                                } else {
                                    if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                                        progressDialog.dismiss();
                                    }

                                    // Registration returns through REQUEST_REGISTER_WALLET, where
                                    // OK syncs the new wallet.
                                    Intent intent = new Intent(getActivity(), WalletRegistrationActivity.class);
                                    intent.putExtra(WalletRegistrationActivity.INTENT_PARAMS_FROM_WHERE, Constants.WALLET_REGISTER_FROM_HOME_FRAGMENT);

                                    startActivityForResult(intent, REQUEST_REGISTER_WALLET);
                                }
                            }
                        }
                    } else {
                        // Offline: the dialog is dismissed, the card enabled and the no-internet
                        // alert shown.
                        if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                            progressDialog.dismiss();
                        }

                        makePaymentByMssPayLayout.setEnabled(true);

                        noInternetConnectionAlertView();
                    }
                } else {
                    // With no activity the tap only undoes its own setup.
                    if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                        progressDialog.dismiss();
                    }

                    makePaymentByMssPayLayout.setEnabled(true);
                }
            }
        });

        // Builds the same store row as updateOnlineStoreList, except that tapped images are not
        // disabled and an ActivityNotFoundException is ignored.
        if (merchantOnlineStoreList != null && merchantOnlineStoreList.size() > 0) {
            onlineStoresHorizontalScrollView.setVisibility(View.VISIBLE);

            lblOnlineStore.setVisibility(View.VISIBLE);

            linkedButtonViewAllOnlineStore.setVisibility(View.VISIBLE);

            onlineStoreItemLayout.removeAllViews();

            for (int i = 0; i < merchantOnlineStoreList.size(); i++) {
                LayoutInflater layoutInflater = (LayoutInflater)
                        mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                MerchantCategoryDTO merchantOnlineStoreDTO = (MerchantCategoryDTO) merchantOnlineStoreList.get(i);

                View listItem = layoutInflater.inflate(R.layout.item_list_online_store, null);
                ImageView onlineStoreImage = listItem.findViewById(R.id.imgOnlineStoreItem);

                Picasso.get()
                        .load(Util.imageURL() + "/o/" + merchantOnlineStoreDTO.icon)
                        .placeholder(R.drawable.graygrid)
                        .error(R.color.my_black_25_color).into(onlineStoreImage);

                onlineStoreImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (merchantOnlineStoreDTO.url != null && merchantOnlineStoreDTO.url.length() > 0) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(merchantOnlineStoreDTO.url));

                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                            }
                        }
                    }
                });

                onlineStoreItemLayout.addView(listItem);
            }
        } else {
            onlineStoresHorizontalScrollView.setVisibility(View.GONE);

            lblOnlineStore.setVisibility(View.GONE);

            linkedButtonViewAllOnlineStore.setVisibility(View.GONE);
        }
    }

    /**
     * Only on the home tab. OK signs out of the stored social provider, clears user data, reloads
     * the labels and opens LoginActivity; CLEAR_TOP removes any activities above an existing
     * LoginActivity in the task.
     */
    private void invalidSessionRouteToLogin() {
        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

            alertDialog.setCancelable(false);
            alertDialog.setTitle(getActivity().getString(R.string.alert_dialog_info_title));
            alertDialog.setMessage(getActivity().getString(R.string.alert_dialog_retrieve_member_profile_failed_message));
            alertDialog.setPositiveButton(getActivity().getString(R.string.alert_dialog_ok_text), (dialog, which) -> {
                if (AppCache.isHaveSocialProvider()) {
                    socialOAuthLogout();
                }

                AppCache.clearUserData();

                updateUserProfile();

                dialog.dismiss();

                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            });

            alertDialog.show();
        }
    }

    /**
     * Signs out of the provider named in SOCIAL_OAUTH_PROVIDER. Google uses the client built in
     * onCreateView, and its sign-out completes asynchronously and only logs; any other provider
     * value does nothing.
     */
    private void socialOAuthLogout() {
        if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_FACEBOOK)) {
            LoginManager.getInstance().logOut();
            Log.d("Facebook", "Logged Out");
        } else if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_GOOGLE)) {
            mGoogleSignInClient.signOut().addOnCompleteListener(getActivity(),
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Log.d("Google", "Logged Out");
                        }
                    });
        } else if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_APPLE)) {
            FirebaseAuth.getInstance().signOut();

            Log.d("Apple", "Logged Out");
        }
    }

    /**
     * Common end of the wallet flows. Logged in: shows a bottom sheet with the first card's
     * balance and Pay and Top Up buttons, and records that card in cardId. Not logged in but with
     * a wallet ID: syncs if wallet info is cached, else initSdk to log in, unless the phone is
     * flagged rooted. No wallet ID: opens registration.
     */
    private void performOpenMssWallet() {
        if (AppCache.isWalletLogin()) {
            if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                progressDialog.dismiss();
            }

            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mActivity, R.style.BottomSheetDialogTheme);
            // LayoutInflater.inflate with a non-null root attaches the layout to that root and
            // returns the root; with a null root it returns the new layout unattached.
            View bottomSheetView = LayoutInflater.from(mActivity).inflate(R.layout.layout_bottom_sheet_mss_pay, (LinearLayout) mActivity.findViewById(R.id.mssPayBottomSheetContainer));

            Button btnPayWithMssPay = bottomSheetView.findViewById(R.id.btnPayWithMssPay);

            Button btnMssPayTopUp = bottomSheetView.findViewById(R.id.btnMssPayTopUp);

            TextView lblMssPayBalanceBottomSheet = bottomSheetView.findViewById(R.id.lblMssPayBalanceBottomSheet);

            btnMssPayTopUp.setVisibility(View.VISIBLE);

            btnPayWithMssPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is cancelled before the payment starts so it does not stay over
                    // the scanner.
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

            if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") != null && AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() > 0) {
                SSWalletCardModelVO ssWalletCardModelVO = gson.fromJson(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF"), SSWalletCardModelVO.class);

                if (ssWalletCardModelVO.getWalletCardList() != null && ssWalletCardModelVO.getWalletCardList().size() > 0) {
                    if (ssWalletCardModelVO.getWalletCardList().get(0) != null) {
                        // Only the first card is used: its balance is formatted by
                        // Util.convertCentToRinggit and its ID becomes cardId.
                        String amount = Util.convertCentToRinggit(ssWalletCardModelVO.getWalletCardList().get(0).getCardBalance());

                        lblMssPayBalanceBottomSheet.setText(String.format("%s %s", getString(R.string.home_fragment_bottom_sheet_lbl_mss_pay_balance), amount));

                        // performSpending later reads this cardId.
                        cardId = ssWalletCardModelVO.getWalletCardList().get(0).getCardId();
                    } else {
                        lblMssPayBalanceBottomSheet.setText(getString(R.string.home_fragment_bottom_sheet_lbl_mss_pay_na));

                        cardId = "";
                    }
                } else {
                    lblMssPayBalanceBottomSheet.setText(getString(R.string.home_fragment_bottom_sheet_lbl_mss_pay_na));

                    cardId = "";
                }
            } else {
                lblMssPayBalanceBottomSheet.setText(getString(R.string.home_fragment_bottom_sheet_lbl_mss_pay_na));

                cardId = "";
            }

            bottomSheetDialog.setContentView(bottomSheetView);
            bottomSheetDialog.show();

            // The card is enabled once the sheet is up, so a later tap can open a new sheet.
            makePaymentByMssPayLayout.setEnabled(true);
        } else if (AppCache.isHaveWalletID()) {
            // With the rooted flag set, this branch does nothing.
            if (!AppCache.getBoolean("ROOTED_PHONE_PREF")) {
                if (AppCache.isHaveWalletInfo()) {
                    performSyncDataNormal();
                } else {
                    initSdk();
                }
            }
        } else {
            if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                progressDialog.dismiss();
            }

            makePaymentByMssPayLayout.setEnabled(true);

            // Opened for its result; OK syncs the new wallet and CANCELED re-enables the card.
            Intent intent = new Intent(getActivity(), WalletRegistrationActivity.class);
            intent.putExtra(WalletRegistrationActivity.INTENT_PARAMS_FROM_WHERE, Constants.WALLET_REGISTER_FROM_HOME_FRAGMENT);
            startActivityForResult(intent, REQUEST_REGISTER_WALLET);
        }
    }

    /**
     * Rooted-phone alert shown only on the home tab; OK enables the wallet card again.
     */
    private void getRootedPhoneAlertView() {
        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

            alertDialog.setCancelable(false);
            alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
            alertDialog.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
            alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    makePaymentByMssPayLayout.setEnabled(true);

                    dialogInterface.dismiss();
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Top-up from the sheet: a rooted phone gets the alert; a logged-in wallet opens
     * WalletTopUpActivity; otherwise isWalletTopUp is set and auto-login starts, and the login
     * completion opens top-up.
     */
    private void performMssPayTopUp() {
        if (AppCache.getBoolean("ROOTED_PHONE_PREF")) {
            getRootedPhoneAlertView();
        } else {
            if (AppCache.isWalletLogin()) {
                startActivityForResult(new Intent(getActivity(), WalletTopUpActivity.class), REQUEST_WALLET_TOPUP);
            } else {
                if (progressDialog != null) {
                    progressDialog.show();
                } else {
                    progressDialog = ProgressDialog.show(getActivity(), "",
                            getString(R.string.alert_dialog_progress_dialog_message), true, false);
                }

                // Set before auto-login so that performLoginWallet's completion opens top-up.
                isWalletTopUp = true;

                initSdkWithAutoLogin();
            }
        }
    }

    /**
     * Pay from the sheet. A rooted phone only gets the alert. Otherwise paymentType becomes
     * e-wallet so the scan goes to performSpending; location permission (from API level M) and
     * location services must be on; then a logged-in wallet goes to cardholder verification, a
     * stored wallet ID to auto-login, and no ID to registration.
     */
    private void performMssPay() {
        if (AppCache.getBoolean("ROOTED_PHONE_PREF")) {
            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                alertDialog.setCancelable(false);
                alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                alertDialog.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
                alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });

                alertDialog.show();
            }
        } else {
            paymentType = Constants.PAYMENT_TYPE_EWALLET;

            int mode = 0;

            try {
                // If the setting is missing, mode stays 0, which equals LOCATION_MODE_OFF, so the
                // user is told to turn location on.
                mode = Settings.Secure.getInt(mActivity.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException ex) {
                ex.printStackTrace();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                    // Location off only shows a message; nothing resumes when the user turns it
                    // on.
                    if (mode == Settings.Secure.LOCATION_MODE_OFF) {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                            Util.showAlertDialog(getActivity(), getActivity().getString(R.string.alert_dialog_info_title),
                                    "Turn On Location Services to allow to determine your location. Please change your Settings.");
                        }
                    } else {
                        if (AppCache.isWalletLogin()) {
                            // Verification success opens the scanner for the wallet payment.
                            performCdcvmValidation();
                        } else {
                            if (AppCache.getString("WALLET_ID_PREF") != null && AppCache.getString("WALLET_ID_PREF").length() > 0) {
                                if (progressDialog != null) {
                                    progressDialog.show();
                                } else {
                                    progressDialog = ProgressDialog.show(getActivity(), "",
                                            getString(R.string.alert_dialog_progress_dialog_message), true, false);
                                }

                                // The login that follows goes on to cardholder verification, since
                                // isWalletTopUp is not set.
                                initSdkWithAutoLogin();
                            } else {
                                Intent intent = new Intent(getActivity(), WalletRegistrationActivity.class);
                                intent.putExtra(WalletRegistrationActivity.INTENT_PARAMS_FROM_WHERE, Constants.WALLET_REGISTER_FROM_HOME_FRAGMENT);

                                startActivityForResult(intent, REQUEST_REGISTER_WALLET);
                            }
                        }
                    }
                } else {
                    // A grant under 111 resumes the payment in onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 111);
                }
            } else {
                if (mode == Settings.Secure.LOCATION_MODE_OFF) {
                    if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                        Util.showAlertDialog(getActivity(), getActivity().getString(R.string.alert_dialog_info_title),
                                "Turn On Location Services to allow to determine your location. Please change your Settings.");
                    }
                } else {
                    if (AppCache.isWalletLogin()) {
                        performCdcvmValidation();
                    } else {
                        if (AppCache.getString("WALLET_ID_PREF") != null && AppCache.getString("WALLET_ID_PREF").length() > 0) {
                            if (progressDialog != null) {
                                progressDialog.show();
                            } else {
                                progressDialog = ProgressDialog.show(getActivity(), "",
                                        getString(R.string.alert_dialog_progress_dialog_message), true, false);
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

    /**
     * Advances the banner one page every 3000 ms and wraps from the last page back to 0. With 3
     * banners the order is 0, 1, 2, 0. With one banner or none, nothing is re-posted and the cycle
     * ends. Each call removes the pending runnable before replacing handler and runnable, so only
     * one cycle runs.
     */
    private void autoSwipe() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }

        // Handler() binds to the Looper of the calling thread, where the runnable then runs.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                if (promotionBannerList != null) {
                    if (promotionBannerList.size() > 1) {
                        // With 3 banners the pager moves 0 to 1 to 2, and at index 2 the test 2 <
                        // 2 fails, so it goes back to 0.
                        if (bannerViewPager.getCurrentItem() < promotionBannerList.size() - 1) {
                            bannerViewPager.setCurrentItem(bannerViewPager.getCurrentItem() + 1);
                        } else {
                            bannerViewPager.setCurrentItem(0);
                        }

                        // Posting again from inside run keeps the cycle going; with fewer than two
                        // banners nothing is posted and the cycle ends.
                        autoSwipe();
                    }
                }
            }
        };

        // The first advance happens 3000 ms after each autoSwipe call.
        handler.postDelayed(runnable, 3000);
    }

    /**
     * Asks whether to add fingerprint after PIN setup. runOnUiThread runs the block at once on the
     * UI thread or posts it there, so it can be called from an SDK callback. Off the home tab
     * nothing runs, including the sync.
     */
    private void performDialogAskSetupCdcvmFingerprint() {
        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                    alertDialog.setMessage(getString(R.string.alert_dialog_ask_for_setup_fingerprint_message));
                    alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();

                            // Fingerprint setup then does the sync and shows its own success
                            // message.
                            performSetupCdcvmFingerprint();
                        }
                    });
                    alertDialog.setNegativeButton(getString(R.string.alert_dialog_cancel_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();

                            // Cancel still syncs when no wallet JSON is cached, then reports PIN
                            // setup as done.
                            if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null || AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0) {
                                performSyncDataNormal();
                            }

                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                                Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title),
                                        getString(R.string.alert_dialog_setup_cdcvm_pin_success_message));
                            }
                        }
                    });
                    alertDialog.show();
                }
            });

        }
    }

    /**
     * With any saved favourites the favourites screen opens, otherwise the bill list; both return
     * under REQUEST_CREATE_NEW_BILL_PAYMENT, which onActivityResult passes to the superclass. A
     * failure only dismisses the dialog.
     */
    private void retrieveFavouriteBillPayment() {
        AppApi.retrieveFavouritesBillPayment(new DataHandler<FavouriteBillPaymentDTO>(FavouriteBillPaymentDTO.class) {
            @Override
            public void onSuccess(FavouriteBillPaymentDTO responseDTO) {
                favouriteBillPaymentList.clear();

                ArrayList<FavouriteBillPaymentDTO> allFavouriteBillPaymentDTOList = new ArrayList<>();

                if (responseDTO.resources != null && responseDTO.resources.size() > 0) {
                    // The dialog from defaultMerchantSelectionOnClicked is dismissed before either
                    // screen opens, when the home tab is current.
                    if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                        progressDialog.dismiss();
                    }

                    Intent intent = new Intent(getActivity(), FavouriteBillPaymentActivity.class);

                    startActivityForResult(intent, REQUEST_CREATE_NEW_BILL_PAYMENT);
                } else {
                    if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                        progressDialog.dismiss();
                    }

                    Intent intent = new Intent(getActivity(), BillPaymentListActivity.class);

                    startActivityForResult(intent, REQUEST_CREATE_NEW_BILL_PAYMENT);
                }

                Map<Long, ArrayList<FavouriteBillPaymentDTO>> groupedList = new LinkedHashMap<Long, ArrayList<FavouriteBillPaymentDTO>>();

                if (allFavouriteBillPaymentDTOList.size() > 0) {
                    for (FavouriteBillPaymentDTO favouriteBillPaymentDTO : allFavouriteBillPaymentDTOList) {
                        if (groupedList.containsKey(favouriteBillPaymentDTO.product)) {
                            favouriteBillPaymentDTO.sameFavouriteList = groupedList.get(favouriteBillPaymentDTO.product);

                            favouriteBillPaymentDTO.sameFavouriteList.add(favouriteBillPaymentDTO);
                        } else {
                            ArrayList<FavouriteBillPaymentDTO> list = new ArrayList<>();
                            list.add(favouriteBillPaymentDTO);
                            favouriteBillPaymentDTO.sameFavouriteList = list;
                            groupedList.put(favouriteBillPaymentDTO.product, favouriteBillPaymentDTO.sameFavouriteList);
                        }
                    }
                }

                for (Map.Entry<Long, ArrayList<FavouriteBillPaymentDTO>> entry : groupedList.entrySet()) {
                    FavouriteBillPaymentDTO favouriteBillPaymentDTO = new FavouriteBillPaymentDTO();
                    favouriteBillPaymentDTO.product = groupedList.get(entry.getKey()).get(0).product;
                    favouriteBillPaymentDTO.sameFavouriteList = groupedList.get(entry.getKey());

                    favouriteBillPaymentList.add(favouriteBillPaymentDTO);
                }
            }

            @Override
            public void onFailure(FavouriteBillPaymentDTO responseDTO) {
                if (progressDialog != null && TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
