/*
 * Runs a one-time purchase screen. It loads the subcategories of the category id passed in the
 * intent, or, when there are none, that category's products, and lets the user pick a provider, an
 * amount and an optional phone number before paying. The category, product and amount grids share
 * two lists, and each click updates productName, productAmount and confirmPaymentShopProductsDTO,
 * which buttonValidating reads to enable the Next button. Cash-point payment posts a JSON body to
 * one of three AppApi purchase calls, chosen by which sub-product is set. Wallet payment goes
 * through SSMobileWalletSdk in this order: init (first time or auto-login), login with optional
 * OTP, sync data to find the EMoney card, Cdcvm validation, then in-app purchase, with each SDK
 * payload sent out through Util helpers. A successful purchase opens a result screen, and that
 * screen's RESULT_OK finishes this activity with RESULT_OK as well.
 */
package my.aj.mykaddiscover.android.app;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raltalin.android.http.DataHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.ShopOneTimeAmountGridViewAdapter;
import my.aj.mykaddiscover.android.adapter.ShopOneTimeGridViewAdapter;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.ShopCategoryDTO;
import my.aj.mykaddiscover.android.model.ShopProductsDTO;
import my.aj.mykaddiscover.android.model.SuccessPurchaseInfoDTO;
import my.aj.mykaddiscover.android.model.SuccessPurchaseMobilityOneInfoDTO;
import my.aj.mykaddiscover.android.model.SuccessPurchaseWisepayInfoDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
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

public class ShopOneTimeActivity extends SwipeBackActivity {

    /**
     * Kept as a field so the anonymous listeners and SDK callbacks below can build dialogs,
     * adapters and intents without writing ShopOneTimeActivity.this each time.
     */
    private Context context = this;

    /**
     * Three panels swap in the same area: the category grid, the product grid and the amount
     * panel. navigateToAmountGidView and the provider tab click decide which one is visible, and
     * layoutReloadInformation is shown and hidden together with the amount panel.
     */
    private RelativeLayout shopOneTimeCategoryLayout;
    private RelativeLayout shopOneTimeProductLayout;
    private ContentLoadingProgressBar loadingProgressBar;
    private RelativeLayout shopOneTimeProductAmountLayout;
    private RelativeLayout layoutReloadInformation;
    private RelativeLayout layoutMobileNumberInput;
    private TextView lblProviderName;
    private TextView lblAmountNumber;
    private LinearLayout layoutSelectAmountContainer;
    private View lblSelectProviderBottomLine;
    private View lblSelectAmountBottomLine;
    private EditText txtPhoneNumberReloadType;
    private Button btnNextShopOneTimeReload;

    /**
     * Two adapters of the same type: this one draws shopCategoryList (subcategories), while
     * shopOneTimeGridViewAdapter below draws oneTimePurchaseList (products).
     */
    private ShopOneTimeGridViewAdapter gridViewAdapter;
    private ShopOneTimeGridViewAdapter shopOneTimeGridViewAdapter;
    /**
     * Reads the same oneTimePurchaseList as the product grid, so every product is also an amount
     * tile, and a product fetch must refresh both adapters.
     */
    private ShopOneTimeAmountGridViewAdapter amountGridViewAdapter;

    public static final String INTENT_PARAMS_CATEGORY_ID = "categoryId";
    public static final String INTENT_PARAMS_CATEGORY_NAME = "categoryName";
    /**
     * Starts as the intent's category id (0 when the extra is absent) and is replaced by the
     * subcategory id on a category click, so retrieveOneTimePurchaseProducts always fetches for
     * the latest choice.
     */
    private long categoryId;

    /**
     * Both lists are filled in place (clear, then add) and never reassigned, because the adapters
     * built in onCreate keep a reference to these same list objects.
     */
    private ArrayList<DTO> oneTimePurchaseList = new ArrayList<>();
    private ArrayList<DTO> shopCategoryList = new ArrayList<>();
    /**
     * productName and productAmount are the two values buttonValidating checks. productAmount
     * first holds the raw value of the chosen amount tile; the MSSPAY branches of
     * performConfirmPayment overwrite it with the amount sent to the wallet SDK.
     */
    private String productName;
    private String productAmount;

    /**
     * Request codes for startActivityForResult. onActivityResult finishes this screen with
     * RESULT_OK on 666 or 777, and restarts performSyncData on 888 after OTP validation.
     */
    private final int REQUEST_GET_PRODUCT = 666;
    private final int REQUEST_PURCHASE_PRODUCT = 777;

    private final int REQUEST_LOGIN_OTP_VALIDATE = 888;

    /**
     * Shared progress dialog. The MSSPAY tap and performConfirmPayment create it, and many SDK and
     * API callbacks dismiss it, most of them only while contextActive is true.
     */
    private ProgressDialog progressDialog;
    /**
     * The product whose sub-product (epay, wisepay or mobilityone) decides the payment path. Both
     * the product grid and the amount grid set it, so the last click wins.
     */
    private ShopProductsDTO confirmPaymentShopProductsDTO = null;

    /**
     * Holds Constants.PAYMENT_METHOD_MSSPAY or PAYMENT_METHOD_CASH_POINT. The bottom sheet sets it
     * before performConfirmPayment compares it with equalsIgnoreCase.
     */
    private String paymentMethod;

    /**
     * Request code for the contact picker. onActivityResult has no branch of its own for it; the
     * generic RESULT_OK branch there reads the picked contact.
     */
    private final int REQUEST_CODE = 99;

    /**
     * True when the subcategory fetch returned nothing and products were loaded straight from the
     * intent's category. The provider tab then reopens the product grid instead of the category
     * grid.
     */
    private boolean isShopOneTimeCategory = false;

    /**
     * Set in onStart and onResume and cleared in onStop and onDestroy. Async callbacks check it
     * before showing dialogs or dismissing the progress dialog, so they do not touch a screen that
     * is no longer started.
     */
    private boolean contextActive = false;

    /**
     * Set after initSdkWithAutoLogin repeats itself once on access denied, so it does not repeat
     * again.
     */
    private boolean isAutoLoginRetried = false;

    //for mss
    private String mid;
    /**
     * mid, msisdn, serviceName, productId and transactionType are filled by the MSSPAY branches of
     * performConfirmPayment and read later by onSubmitRequest in performInAppPurchase. cardId is
     * set by performSyncData.
     */
    private String msisdn;
    private String serviceName;
    private long productId;
    private String transactionType;
    private String cardId;


    /**
     * Binds views, wires every click handler and then starts the subcategory fetch. The grids stay
     * hidden behind loadingProgressBar until a fetch callback shows one of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_onetime_category_product);

        ButterKnife.bind(this);
        // AppCache is initialised with this context before any of its getters run in the click
        // handlers below.
        AppCache.init(context);

        // Makes the status bar opaque and white. Translucency must be cleared and system-bar
        // background drawing enabled for setStatusBarColor to take effect.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        lblProviderName = (TextView) findViewById(R.id.lblProviderName);
        lblAmountNumber = (TextView) findViewById(R.id.lblAmountNumber);
        txtPhoneNumberReloadType = (EditText) findViewById(R.id.txtPhoneNumberReloadType);

        ImageView imgContactReloadType = (ImageView) findViewById(R.id.imgContactReloadType);

        LinearLayout layoutSelectedProviderContainer = (LinearLayout) findViewById(R.id.layoutSelectedProviderContainer);
        layoutSelectAmountContainer = (LinearLayout) findViewById(R.id.layoutSelectAmountContainer);

        lblSelectProviderBottomLine = findViewById(R.id.lblSelectProviderBottomLine);
        lblSelectAmountBottomLine = findViewById(R.id.lblSelectAmountBottomLine);

        shopOneTimeCategoryLayout = (RelativeLayout) findViewById(R.id.shopOneTimeCategoryLayout);
        shopOneTimeProductLayout = (RelativeLayout) findViewById(R.id.shopOneTimeProductLayout);
        shopOneTimeProductAmountLayout = (RelativeLayout) findViewById(R.id.shopOneTimeProductAmountLayout);

        GridView shopOneTimeCategoryGridView = (GridView) findViewById(R.id.shopOneTimeCategoryGridView);
        GridView shopOneTimeProductGridView = (GridView) findViewById(R.id.shopOneTimeProductGridView);
        GridView shopOneTimeProductAmountGridView = (GridView) findViewById(R.id.shopOneTimeProductAmountGridView);

        loadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.loadingProgressBar);

        layoutReloadInformation = (RelativeLayout) findViewById(R.id.layoutReloadInformation);
        RelativeLayout layoutShopOneTimeProductContainer = (RelativeLayout) findViewById(R.id.layoutShopOneTimeProductContainer);
        btnNextShopOneTimeReload = (Button) findViewById(R.id.btnNextShopOneTimeReload);
        layoutMobileNumberInput = (RelativeLayout) findViewById(R.id.layoutMobileNumberInput);

        //initially disable button
        isButtonEnable(false);

        //inititalise top bar
        //------------------------
        Toolbar reloadPaymentToolbar = (Toolbar) findViewById(R.id.toolBarShopOneTime);
        final CustomFontTextView toolbarTitle = (CustomFontTextView) reloadPaymentToolbar.findViewById(R.id.toolbarTitle);
        AppImageView toolbarBackIcon = (AppImageView) reloadPaymentToolbar.findViewById(R.id.toolbarBackIcon);

        //default value
        toolbarTitle.setText(getString(R.string.mobile_reload_activity_top_bar_title));

        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only the left edge starts the swipe-back gesture that SwipeBackActivity provides.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        // The amount tab stays disabled until a category or product is picked; both grid click
        // handlers below enable it.
        layoutSelectAmountContainer.setEnabled(false);

        //--------------
        //setData
        //-----------
        if (getIntent() != null && getIntent().getExtras() != null) {

            // A missing or empty category name keeps the default reload title set above.
            if (getIntent().getStringExtra(INTENT_PARAMS_CATEGORY_NAME) != null && getIntent().getStringExtra(INTENT_PARAMS_CATEGORY_NAME).length() > 0) {
                toolbarTitle.setText(getIntent().getStringExtra(INTENT_PARAMS_CATEGORY_NAME));
            }
            // Falls back to 0 when the extra is absent, and that value is passed to
            // AppApi.retrieveSubCategory unchanged.
            categoryId = getIntent().getLongExtra(INTENT_PARAMS_CATEGORY_ID, 0);
        }

        // Tints the loading spinner with the app's primary colour.
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.my_primary_color), PorterDuff.Mode.MULTIPLY);
        gridViewAdapter = new ShopOneTimeGridViewAdapter(context, shopCategoryList);
        shopOneTimeCategoryGridView.setAdapter(gridViewAdapter);

        // The product and amount adapters are both built on oneTimePurchaseList, so they list the
        // same items in the same order, and a position from either grid indexes that one list.
        shopOneTimeGridViewAdapter = new ShopOneTimeGridViewAdapter(context, oneTimePurchaseList);
        shopOneTimeProductGridView.setAdapter(shopOneTimeGridViewAdapter);

        amountGridViewAdapter = new ShopOneTimeAmountGridViewAdapter(context, oneTimePurchaseList);
        shopOneTimeProductAmountGridView.setAdapter(amountGridViewAdapter);

        shopOneTimeCategoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Picking a subcategory switches categoryId to its id, moves to the amount panel
                // and refetches products for it. A previously chosen amount is cleared so the Next
                // button cannot stay enabled with an amount from another subcategory.
                ShopCategoryDTO shopCategoryDTO = (ShopCategoryDTO) shopCategoryList.get(position);
                categoryId = shopCategoryDTO.id;

                gridViewAdapter.updateSelectedGridView(position, true);
                navigateToAmountGidView();

                productName = shopCategoryDTO.name;
                lblProviderName.setText(shopCategoryDTO.name);
                layoutSelectAmountContainer.setEnabled(true);

                // Runs only when an amount has already been set. Clearing the amount and its label
                // lets buttonValidating below disable Next.
                if (productAmount != null) {
                    lblAmountNumber.setText("");
                    productAmount = null;
                    amountGridViewAdapter.updateSelectedGridView(0, false);
                }

                // The fetch is asynchronous, so the amount grid keeps showing the old products
                // until its onSuccess refills the shared list.
                retrieveOneTimePurchaseProducts();
                buttonValidating();
            }
        });

        shopOneTimeProductGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The label is taken from epay first, then wisepay, then mobilityone: the first
                // non-null sub-product supplies it. If all three are null, productName keeps its
                // previous value.
                ShopProductsDTO shopProductsDTO = (ShopProductsDTO) oneTimePurchaseList.get(position);
                shopOneTimeGridViewAdapter.updateSelectedGridView(position, true);

                navigateToAmountGidView();
                confirmPaymentShopProductsDTO = shopProductsDTO;

                layoutSelectAmountContainer.setEnabled(true);
                if (shopProductsDTO.epay_product != null) {
                    productName = shopProductsDTO.epay_product.name;
                    lblProviderName.setText(shopProductsDTO.epay_product.name);
                } else if (shopProductsDTO.wisepay_product != null) {
                    productName = shopProductsDTO.wisepay_product.name;
                    lblProviderName.setText(shopProductsDTO.wisepay_product.name);
                } else if (shopProductsDTO.mobilityone_product != null) {
                    productName = shopProductsDTO.mobilityone_product.name;
                    lblProviderName.setText(shopProductsDTO.mobilityone_product.name);
                }

                // Unlike the category handler, this clears the amount every time, so each product
                // change forces a new amount pick before Next is enabled.
                lblAmountNumber.setText("");
                productAmount = null;
                amountGridViewAdapter.updateSelectedGridView(0, false);

                buttonValidating();
            }
        });

        shopOneTimeProductAmountGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The amount grid indexes the same oneTimePurchaseList, so the position maps
                // straight to a product. That product also becomes the payment target, replacing
                // whatever the product grid set.
                ShopProductsDTO shopProductsDTO = (ShopProductsDTO) oneTimePurchaseList.get(position);
                amountGridViewAdapter.updateSelectedGridView(position, true);

                setValueToTitle(shopProductsDTO);

                confirmPaymentShopProductsDTO = shopProductsDTO;

                // epay values are ints and are stored as their decimal string, e.g. 1000 becomes
                // "1000". wisepay and mobilityone values are already strings and are kept as they
                // are.
                if (shopProductsDTO.epay_product != null) {
                    productAmount = String.valueOf(shopProductsDTO.epay_product.value);
                } else if (shopProductsDTO.wisepay_product != null) {
                    productAmount = shopProductsDTO.wisepay_product.value;
                } else if (shopProductsDTO.mobilityone_product != null) {
                    productAmount = shopProductsDTO.mobilityone_product.value;
                }

                buttonValidating();
            }
        });

        // Reopens the provider choice: the product grid in direct-product mode, the category grid
        // otherwise. The current selections are kept.
        layoutSelectedProviderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                lblSelectProviderBottomLine.setVisibility(View.VISIBLE);
                lblSelectAmountBottomLine.setVisibility(View.INVISIBLE);

                shopOneTimeProductAmountLayout.setVisibility(View.GONE);
                layoutReloadInformation.setVisibility(View.GONE);

                if (isShopOneTimeCategory) {
                    shopOneTimeProductLayout.setVisibility(View.VISIBLE);
                } else {
                    shopOneTimeCategoryLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        layoutSelectAmountContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToAmountGidView();
            }
        });

        // Tapping the product container closes the soft keyboard and takes focus away from the
        // phone field.
        layoutShopOneTimeProductContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtPhoneNumberReloadType.getWindowToken(), 0);
                txtPhoneNumberReloadType.clearFocus();
            }
        });

        txtPhoneNumberReloadType.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Re-checks the Next button on each edit. The check uses only productName and
            // productAmount, so the phone text itself does not enable or disable the button.
            @Override
            public void afterTextChanged(Editable editable) {
                buttonValidating();
            }
        });

        // Each tap builds a fresh bottom sheet listing the payment methods. The chosen handler
        // sets paymentMethod and then either starts the wallet checks or calls
        // performConfirmPayment directly.
        btnNextShopOneTimeReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(ShopOneTimeActivity.this, R.style.BottomSheetDialogTheme);
                View bottomSheetView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_bottom_sheet_reload_payment_method, (RelativeLayout) findViewById(R.id.reloadPaymentMethodBottomSheetContainer));
                Button cancelButton = (Button) bottomSheetView.findViewById(R.id.btnCancelButton);
                final LinearLayout layoutMssPayContainer = (LinearLayout) bottomSheetView.findViewById(R.id.layoutMssPayContainer);
                View bottomDividerMssPay = bottomSheetView.findViewById(R.id.bottomDividerMssPay);

                LinearLayout layoutCashPointContainer = (LinearLayout) bottomSheetView.findViewById(R.id.layoutCashPointContainer);

                //initially make btn enable
                layoutMssPayContainer.setEnabled(true);
                layoutCashPointContainer.setEnabled(true);

                //---------------
                //init event
                //----------

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.cancel();
                    }
                });

                layoutMssPayContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //make button disable to prevent continuous click button
                        layoutMssPayContainer.setEnabled(false);

                        // The progress dialog is created here. If this flow reaches
                        // performConfirmPayment, that method finds the field non-null and does not
                        // create a second dialog.
                        progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                        paymentMethod = Constants.PAYMENT_METHOD_MSSPAY;

                        // Wallet checks run in this order: network, whether the SDK is already
                        // initialised (then pay straight away), the stored rooted-phone flag, and
                        // the session marker. Only a missing session, or one still marked
                        // MSS_SESSION_VALIDATING, leads to initSdkFirstTime; any other marker
                        // value sends the user to login.
                        if (Util.isOnline(ShopOneTimeActivity.this.context)) {

                            if (!AppCache.isSdkInitialized()) {

                                if (!AppCache.getBoolean("ROOTED_PHONE_PREF")) {

                                    if (AppCache.isHaveSession()) {

                                        if (AppCache.getString("MSS_SESSION_PREFERENCE").equals(Constants.MSS_SESSION_VALIDATING)) {
                                            initSdkFirstTime();
                                        } else {
                                            invalidSessionRouteToLogin();
                                        }

                                    } else {
                                        // A first-time session is marked as validating before
                                        // init, so a repeat tap while init is still running takes
                                        // the same initSdkFirstTime branch.
                                        AppCache.putString("MSS_SESSION_PREFERENCE", Constants.MSS_SESSION_VALIDATING);
                                        initSdkFirstTime();
                                    }
                                } else {

                                    // ROOTED_PHONE_PREF is written by the init error handlers when
                                    // the SDK reports the rooted-phone code. Once it is set, every
                                    // later wallet tap stops here without calling the SDK.
                                    progressDialog.dismiss();
                                    getRootedPhoneAlertView();
                                }
                            } else {
                                performConfirmPayment();
                            }

                        } else {
                            // The no-connection alert is shown only while the activity is started.
                            if (ShopOneTimeActivity.this.contextActive) {

                                AlertDialog.Builder shopOneTimeDialog = new AlertDialog.Builder(ShopOneTimeActivity.this.context);
                                shopOneTimeDialog.setCancelable(false);
                                shopOneTimeDialog.setTitle(ShopOneTimeActivity.this.getString(R.string.alert_dialog_info_title));
                                shopOneTimeDialog.setMessage(ShopOneTimeActivity.this.getString(R.string.alert_dialog_no_internet_connection_message));
                                shopOneTimeDialog.setPositiveButton(ShopOneTimeActivity.this.getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                shopOneTimeDialog.show();
                            }
                        }

                        // The sheet is closed whichever branch ran; the wallet flow carries on
                        // through its SDK callbacks.
                        bottomSheetDialog.cancel();
                    }
                });

                layoutCashPointContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cash point skips all wallet checks. performConfirmPayment creates a
                        // progress dialog itself when the field is null and posts the purchase
                        // directly.
                        layoutCashPointContainer.setEnabled(false);

                        paymentMethod = Constants.PAYMENT_METHOD_CASH_POINT;
                        performConfirmPayment();

                        bottomSheetDialog.cancel();
                    }
                });

                // The wallet option is offered only when AppCache reports both a wallet login and
                // a wallet ID, the same pair performSyncData requires before it calls the SDK.
                if (AppCache.isWalletLogin() && AppCache.isHaveWalletID()) {
                    layoutMssPayContainer.setVisibility(View.VISIBLE);
                    bottomDividerMssPay.setVisibility(View.VISIBLE);
                } else {
                    layoutMssPayContainer.setVisibility(View.GONE);
                    bottomDividerMssPay.setVisibility(View.GONE);
                }

                bottomSheetDialog.setContentView(bottomSheetView);
                bottomSheetDialog.show();

            }
        });

        imgContactReloadType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without READ_CONTACTS this tap only requests the permission, with request code
                // 10. The picker opens on a later tap once the permission is granted.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 10);

                } else {

                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // The picked contact comes back with REQUEST_CODE and is read in the generic
                    // RESULT_OK branch of onActivityResult.
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });

        // Starts the screen's data load. Everything stays behind the spinner until this call's
        // callbacks choose between the category grid and direct product loading.
        retrieveOneTimePurchaseSubCategory();
    }

    /**
     * Together with onStart, onStop and onDestroy this keeps contextActive true only between
     * onStart and onStop.
     */
    @Override
    protected void onResume() {

        super.onResume();

        this.contextActive = true;
    }

    @Override
    protected void onStart() {

        super.onStart();

        this.contextActive = true;
    }

    @Override
    protected void onStop() {

        super.onStop();

        this.contextActive = false;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        this.contextActive = false;
    }

    //--------------------
    //user defined
    //----------------
    private void navigateToAmountGidView() {

        // Moves the underline to the amount tab and shows the amount panel with the reload
        // information, hiding both provider grids.
        lblSelectProviderBottomLine.setVisibility(View.INVISIBLE);
        lblSelectAmountBottomLine.setVisibility(View.VISIBLE);

        shopOneTimeProductAmountLayout.setVisibility(View.VISIBLE);
        layoutReloadInformation.setVisibility(View.VISIBLE);
        shopOneTimeProductLayout.setVisibility(View.GONE);
        shopOneTimeCategoryLayout.setVisibility(View.GONE);
    }

    /**
     * Next is enabled only when both a provider name and an amount are set. Each selection handler
     * and the phone text watcher call this after they change those values.
     */
    private void buttonValidating() {

        if ((productAmount != null) && (productName != null)) {
            isButtonEnable(true);
        } else {
            isButtonEnable(false);
        }
    }

    /**
     * Branches on whichever sub-product the chosen product has (epay, then wisepay, then
     * mobilityone) and on paymentMethod. Cash point builds a JSON body and calls an AppApi
     * purchase. MSSPAY stores mid, msisdn, service name, transaction type, product id and amount
     * in fields and continues with performSyncData. confirmPaymentShopProductsDTO is non-null here
     * because Next is enabled only after an amount tile click, and that click also sets it.
     */
    private void performConfirmPayment() {

        if (confirmPaymentShopProductsDTO.epay_product != null) {

            // A dialog is only created when the field holds none yet; the MSSPAY tap has already
            // made one.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
            }

            if (paymentMethod.equalsIgnoreCase(Constants.PAYMENT_METHOD_CASH_POINT)) {
                createPurchaseBody(confirmPaymentShopProductsDTO.epay_product.id);
            } else if (paymentMethod.equalsIgnoreCase(Constants.PAYMENT_METHOD_MSSPAY)) {

                // epay wallet payments send an empty msisdn, use the PIN transaction type and send
                // the product's int value as a string. The other two sub-products instead pass
                // their value through Util.convertRinggitToCent.
                this.mid = confirmPaymentShopProductsDTO.epay_product.fasspay_mid;
                this.msisdn = "";
                this.serviceName = Constants.SERVICE_NAME_EPAY;
                this.transactionType = Constants.SHOP_TRANSACTION_TYPE_PIN;
                this.productId = confirmPaymentShopProductsDTO.epay_product.id;
                this.productAmount = String.valueOf(confirmPaymentShopProductsDTO.epay_product.value);
                performSyncData();
            }

        } else if (confirmPaymentShopProductsDTO.wisepay_product != null) {

            // Non-digits are stripped, so "+60 12-345 6789" becomes "60123456789". A number
            // without a leading 6 gets one added later, e.g. "0123456789" becomes "60123456789".
            String number = txtPhoneNumberReloadType.getText().toString().trim();
            //alaways consider mobile Number in 6016xxxxxx format
            String phoneNumberValue = number.replaceAll("[^0-9]", "");

            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
            }

            // For cash point, the purchase is posted only when the product has a non-empty value;
            // otherwise nothing is sent from this branch.
            if (paymentMethod.equalsIgnoreCase(Constants.PAYMENT_METHOD_CASH_POINT)) {

                //create purchase ap
                if ((confirmPaymentShopProductsDTO.wisepay_product.value != null) && (confirmPaymentShopProductsDTO.wisepay_product.value.length() > 0)) {

                    // The amount argument is always empty here, so the body always carries a JSON
                    // null txt_amt.
                    createPurchaseWisepayProductBody(confirmPaymentShopProductsDTO.wisepay_product.id, "", phoneNumberValue);
                }

            } else if (paymentMethod.equalsIgnoreCase(Constants.PAYMENT_METHOD_MSSPAY)) {

                this.mid = confirmPaymentShopProductsDTO.wisepay_product.fasspay_mid;
                this.serviceName = Constants.SERVICE_NAME_WISEPAY;
                this.transactionType = "";
                this.productId = confirmPaymentShopProductsDTO.wisepay_product.id;
                this.productAmount = Util.convertRinggitToCent(confirmPaymentShopProductsDTO.wisepay_product.value);

                // msisdn gets the same leading-6 rule that createPurchaseWisepayProductBody
                // applies to the cash-point body.
                if (!phoneNumberValue.startsWith("6")) {
                    this.msisdn = "6" + phoneNumberValue;
                } else {
                    this.msisdn = phoneNumberValue;
                }

                performSyncData();
            }

        } else if (confirmPaymentShopProductsDTO.mobilityone_product != null) {

            // Uses the same phone normalisation and the same payment split as the wisepay branch,
            // with the mobilityone service name and purchase call.
            String number = txtPhoneNumberReloadType.getText().toString().trim();
            //alaways consider mobile Number in 6016xxxxxx format
            String phoneNumberValue = number.replaceAll("[^0-9]", "");

            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
            }

            if (paymentMethod.equalsIgnoreCase(Constants.PAYMENT_METHOD_CASH_POINT)) {

                //create purchase ap
                if ((confirmPaymentShopProductsDTO.mobilityone_product.value != null) && (confirmPaymentShopProductsDTO.mobilityone_product.value.length() > 0)) {

                    createPurchaseMobilityOneProductBody(confirmPaymentShopProductsDTO.mobilityone_product.id, "", phoneNumberValue);
                }

            } else if (paymentMethod.equalsIgnoreCase(Constants.PAYMENT_METHOD_MSSPAY)) {

                this.mid = confirmPaymentShopProductsDTO.mobilityone_product.fasspay_mid;
                this.serviceName = Constants.SERVICE_NAME_MOBILITY_ONE;
                this.transactionType = "";
                this.productId = confirmPaymentShopProductsDTO.mobilityone_product.id;
                this.productAmount = Util.convertRinggitToCent(confirmPaymentShopProductsDTO.mobilityone_product.value);

                if (!phoneNumberValue.startsWith("6")) {
                    this.msisdn = "6" + phoneNumberValue;
                } else {
                    this.msisdn = phoneNumberValue;
                }

                performSyncData();
            }
        }
    }

    /**
     * Shown when the stored session marker is not the validating value. Confirming wipes user data
     * through AppCache.clearUserData and opens LoginActivity with CLEAR_TOP and NEW_TASK, so
     * activities above an existing LoginActivity in the task are removed.
     */
    private void invalidSessionRouteToLogin() {

        if (progressDialog != null) progressDialog.dismiss();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(context.getString(R.string.alert_dialog_info_title));
        alertDialog.setMessage(context.getString(R.string.alert_dialog_retrieve_member_profile_failed_message));
        alertDialog.setPositiveButton(context.getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                AppCache.clearUserData();

                dialog.dismiss();

                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        alertDialog.show();
    }

    /**
     * A non-cancelable notice for a device flagged as rooted; dismissing it is the only action.
     */
    private void getRootedPhoneAlertView() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
        alertDialog.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
        alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    //handle bottom button details

    private void isButtonEnable(Boolean isEnable) {

        // Besides setEnabled, the background and text colour are switched so the disabled state
        // looks grey.
        if (isEnable) {
            btnNextShopOneTimeReload.setBackgroundResource(R.drawable.solid_button);
            btnNextShopOneTimeReload.setTextColor(getResources().getColor(R.color.colorWhite));
            btnNextShopOneTimeReload.setEnabled(true);
        } else {
            btnNextShopOneTimeReload.setBackgroundResource(R.drawable.solid_button_gray);
            btnNextShopOneTimeReload.setTextColor(getResources().getColor(R.color.colorLightGray));
            btnNextShopOneTimeReload.setEnabled(false);
        }
    }

    /**
     * Shows the chosen amount in whole units. epay values are ints divided by 100 with integer
     * division, e.g. 1050 shows "10". wisepay and mobilityone values are parsed as floats and
     * printed with no decimals, e.g. "10.00" shows "10" and "10.50" rounds half up to "11".
     */
    private void setValueToTitle(ShopProductsDTO shopProductsDTO) {

        if (shopProductsDTO.epay_product != null) {

            int amount = shopProductsDTO.epay_product.value / 100;

            lblAmountNumber.setText(String.format(Locale.ENGLISH, "%s", amount));

        } else if (shopProductsDTO.wisepay_product != null) {

            float value = Float.parseFloat(String.format(Locale.ENGLISH, "%s", shopProductsDTO.wisepay_product.value));

            lblAmountNumber.setText(String.format(Locale.ENGLISH, "%.0f", value));

        } else if (shopProductsDTO.mobilityone_product != null) {

            float value = Float.parseFloat(String.format(Locale.ENGLISH, "%s", shopProductsDTO.mobilityone_product.value));

            lblAmountNumber.setText(String.format(Locale.ENGLISH, "%.0f", value));
        }

    }

    /**
     * Branches on the request code. Purchase (777) or product (666) results finish this screen
     * with RESULT_OK, but only when the child returned RESULT_OK. OTP validation (888) success
     * resumes the wallet flow at performSyncData. Any other request code with RESULT_OK is read as
     * a contact-picker result, and everything else goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_PURCHASE_PRODUCT) {
            if (resultCode == RESULT_OK) {

                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_GET_PRODUCT) {
            if (resultCode == RESULT_OK) {

                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_LOGIN_OTP_VALIDATE) {

            if (resultCode == RESULT_OK) {
                performSyncData();
            }
        } else if (resultCode == RESULT_OK) {

            // Reads the picked contact's _ID and HAS_PHONE_NUMBER, then queries its phone rows by
            // CONTACT_ID. Each row overwrites the phone field, so the last phone number returned
            // is the one left shown.
            Uri contactData = data.getData();
            Cursor c = null;

            if (contactData != null) {
                c = getContentResolver().query(contactData, null, null, null, null);
            }

            if (c != null && c.moveToFirst()) {
                String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                // HAS_PHONE_NUMBER is stored as the text "1" or "0", so it is parsed before the
                // comparison.
                if (Integer.parseInt(hasPhone) == 1) {
                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                    if (phones != null) {
                        while (phones.moveToNext()) {

                            String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));

                            // The raw contact number is reduced by withoutCountryCode before it
                            // fills the field.
                            String phoneNumber = withoutCountryCode(number);

                            txtPhoneNumberReloadType.setText(phoneNumber);
                        }
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Parses the number with libphonenumber using the default region "CH", then keeps the text
     * after the last "National Number: " in the parsed object's toString, which drops the country
     * code. For example "+60 12-345 6789" parses to country code 60 and returns "123456789". On
     * NumberParseException the input is returned unchanged.
     */
    private String withoutCountryCode(String number) {

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber parsedNumber = null;
        try {
            parsedNumber = phoneUtil.parse(number, "CH");
            Log.d("Debug", String.format("%s", parsedNumber));

            String phoneNumberFormatNational = String.format("%s", parsedNumber);

            int indexPhoneNumber = phoneNumberFormatNational.lastIndexOf("National Number: ");

            phoneNumberFormatNational = phoneNumberFormatNational.substring(indexPhoneNumber);

            number = phoneNumberFormatNational.replace("National Number: ", "");

        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }

        return number;
    }

    /**
     * Shows the given message word for word under the purchase-failed label, in a non-cancelable
     * dialog that only its OK button closes.
     */
    private void showSpecErrorDialog(String errorMessage) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.dialog_purchase_product_failed, null);

        alertDialog.setView(dialogView);

        CustomFontTextView purchaseFailedText = (CustomFontTextView) dialogView.findViewById(R.id.purchaseFailedText);

        CustomFontTextView errorMessageText = (CustomFontTextView) dialogView.findViewById(R.id.errorMessageText);

        Button okButton = (Button) dialogView.findViewById(R.id.okButton);

        final AlertDialog errorDialog = alertDialog.create();
        errorDialog.setCancelable(false);
        errorDialog.show();

        purchaseFailedText.setText(getString(R.string.dialog_purchase_failed_label));

        //update message
        errorMessageText.setText(errorMessage);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
    }

    /**
     * Builds the failure text in three cases. With a transaction id: the failed message, then
     * "Transaction ID: " and the id, then the error in brackets if there is one. Without an id but
     * with an error: the failed message plus the bracketed error. With neither: only the general
     * error message, so showErrorDialog("", "") shows just that.
     */
    private void showErrorDialog(String transId, String errorMessage) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.dialog_purchase_product_failed, null);

        alertDialog.setView(dialogView);

        CustomFontTextView purchaseFailedText = (CustomFontTextView) dialogView.findViewById(R.id.purchaseFailedText);

        CustomFontTextView errorMessageText = (CustomFontTextView) dialogView.findViewById(R.id.errorMessageText);

        Button okButton = (Button) dialogView.findViewById(R.id.okButton);

        final AlertDialog errorDialog = alertDialog.create();
        errorDialog.setCancelable(false);
        errorDialog.show();

        purchaseFailedText.setText(getString(R.string.dialog_purchase_failed_label));

        //update message
        String message;

        if ((transId != null) && (transId.length() > 0)) {

            message = getString(R.string.dialog_purchase_failed_message) + "\n\nTransaction ID: " + transId;

            if ((errorMessage != null) && (errorMessage.length() > 0)) {
                message += "\n\n(" + errorMessage + ")";
            }

        } else {

            message = getString(R.string.dialog_purchase_failed_message);

            if ((errorMessage != null) && (errorMessage.length() > 0)) {
                message += "\n\n(" + errorMessage + ")";
            } else {
                message = getString(R.string.alert_dialog_general_error_message);
            }

        }

        errorMessageText.setText(message);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
    }

    //------------------------
    //Api call
    //----------------

    private void retrieveOneTimePurchaseSubCategory() {

        //Show Sub-Category

        AppApi.retrieveSubCategory(categoryId, new DataHandler<ShopCategoryDTO>(ShopCategoryDTO.class) {

            // A non-empty subcategory list replaces shopCategoryList and shows the category grid.
            // An empty or missing list switches to direct-product mode and fetches products for
            // the intent's categoryId instead, leaving the spinner up until that call returns.
            @Override
            public void onSuccess(ShopCategoryDTO shopCategoryDTO) {

                if ((shopCategoryDTO.resources != null) && (shopCategoryDTO.resources.size() > 0)) {

                    shopCategoryList.clear();

                    for (ShopCategoryDTO dto : shopCategoryDTO.resources) {
                        shopCategoryList.add(dto);
                    }
                    gridViewAdapter.notifyDataSetChanged();
                    amountGridViewAdapter.notifyDataSetChanged();

                    loadingProgressBar.setVisibility(View.GONE);

                    //show One TimeProduct LayoutCategory
                    shopOneTimeCategoryLayout.setVisibility(View.VISIBLE);
                    shopOneTimeProductLayout.setVisibility(View.GONE);

                } else {

                    isShopOneTimeCategory = true;

                    retrieveOneTimePurchaseProducts();
                }
            }

            // On failure the spinner is hidden and, while active, an alert is shown. No grid is
            // made visible, so the screen stays empty.
            @Override
            public void onFailure(ShopCategoryDTO shopCategoryDTO) {

                loadingProgressBar.setVisibility(View.GONE);

                if (contextActive) {
                    Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_retrieve_shop_category_failed_message));
                }
            }
        });
    }

    /**
     * Fetches products for the current categoryId and refills oneTimePurchaseList in place; both
     * the product grid and the amount grid show that list. Called once at start in direct-product
     * mode, and again after every subcategory click.
     */
    private void retrieveOneTimePurchaseProducts() {

        //Show Products
        //----------------

        AppApi.retrievePaymentCategoryProducts(categoryId, new DataHandler<ShopProductsDTO>(ShopProductsDTO.class) {

            @Override
            public void onSuccess(final ShopProductsDTO shopProductsDTO) {

                if ((shopProductsDTO.resources != null) && (shopProductsDTO.resources.size() > 0)) {

                    oneTimePurchaseList.clear();

                    for (ShopProductsDTO dto : shopProductsDTO.resources) {
                        oneTimePurchaseList.add(dto);
                    }

                    gridViewAdapter.notifyDataSetChanged();
                    shopOneTimeGridViewAdapter.notifyDataSetChanged();
                    amountGridViewAdapter.notifyDataSetChanged();

                } else {

                    // An empty product list shows a non-cancelable alert whose OK closes the whole
                    // activity.
                    if (contextActive) {

                        AlertDialog.Builder noProductAlertDialog = new AlertDialog.Builder(context);
                        noProductAlertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                        noProductAlertDialog.setMessage(getString(R.string.alert_dialog_category_and_product_empty_message));
                        noProductAlertDialog.setCancelable(false);
                        noProductAlertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        noProductAlertDialog.show();
                    }
                }

                loadingProgressBar.setVisibility(View.GONE);

                // When subcategories exist (normal mode), the product grid stays hidden because
                // the category click already moved to the amount panel. In direct-product mode the
                // product grid is shown. The category grid is hidden in either case.
                if (shopCategoryList.size() > 0 && !isShopOneTimeCategory) {
                    shopOneTimeProductLayout.setVisibility(View.GONE);
                } else {
                    shopOneTimeProductLayout.setVisibility(View.VISIBLE);
                }
                shopOneTimeCategoryLayout.setVisibility(View.GONE);
            }

            // A failed product fetch only hides the spinner; the lists keep their previous
            // contents.
            @Override
            public void onFailure(ShopProductsDTO shopProductsDTO) {

                loadingProgressBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Asks the SDK to sync wallet data for the stored wallet ID, forwarding each SDK payload to
     * the sync endpoint through Util.callPassingPayload. On completion it replaces the cached
     * wallet data, takes the first card whose account type is EMoney as cardId, and moves on to
     * performCdcvmValidation. Nothing happens unless AppCache reports both a wallet login and a
     * wallet ID.
     */
    private void performSyncData() {

        if (AppCache.isWalletLogin() && AppCache.isHaveWalletID()) {

            try {
                SSMobileWalletSdk.performSyncData(
                        this,
                        AppCache.getString("WALLET_ID_PREF"),
                        new SSWalletSdkSyncDataListener() {
                            @Override
                            public String onSubmitCheckStatusRequest(String payload, String url) {
                                Util.log("*** PerformSyncDataNormal : onSubmitCheckStatusRequest : payloadUrl : " + url);
                                String response = null;
                                // The SDK gets back whatever the server call returned, or null
                                // when it supplied no payload.
                                if (payload != null) {
                                    response = Util.callPassingPayload(payload, url, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                                }

                                return response;
                            }

                            @Override
                            public String onSubmitRequest(String payload, String url) {
                                Util.log("*** PerformSyncDataNormal : onSubmitRequest : payloadUrl : " + url);
                                String response = null;
                                if (payload != null) {
                                    response = Util.callPassingPayload(payload, url, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                                }
                                return response;
                            }

                            @Override
                            public void onResponseCompleted(SSResponseVO ssResponseVO) {

                                SSWalletCardModelVO ssWalletCardModelVO = (SSWalletCardModelVO) ssResponseVO;
                                Util.log("*** PerformSyncDataNormal : onResponseCompleted ***");
                                Util.log("*** SSWalletCardModelVO :: " + new Gson().toJson(ssWalletCardModelVO));

                                // Old wallet info is cleared before the new JSON is saved, so the
                                // cache holds only this sync's cards.
                                AppCache.clearWalletInfo();
                                AppCache.saveUserWalletData(new Gson().toJson(ssWalletCardModelVO));

                                // If no EMoney card is listed, cardId keeps its previous value
                                // (null until a sync has found one), and performInAppPurchase
                                // still sends that value.
                                if (ssWalletCardModelVO.getWalletCardList() != null && ssWalletCardModelVO.getWalletCardList().size() > 0) {
                                    for (SSWalletCardVO ssWalletCardVO : ssWalletCardModelVO.getWalletCardList()) {
                                        if (ssWalletCardVO.getCardAccountType() == SSMobileWalletCoreEnumType.CardAccountType.CardAccountTypeEMoney) {
                                            cardId = ssWalletCardVO.getCardId();
                                            break;
                                        }
                                    }
                                }

                                // Each successful sync goes straight on to Cdcvm validation; the
                                // purchase itself starts only from that step's callback.
                                performCdcvmValidation();
                            }

                            @Override
                            public void onError(SSError ssError) {

                                Util.log("*** PerformSyncDataNormal : onError - " + ssError.getMessage() + " | " + ssError.getCode());

                                if (progressDialog != null && contextActive) {
                                    progressDialog.dismiss();
                                }

                                // Any sync error drops the cached wallet info.
                                if (AppCache.isHaveWalletInfo()) {
                                    AppCache.clearWalletInfo();
                                }

                                // For application-type errors, access denied clears the stored
                                // wallet login ID and re-runs init with auto login; other
                                // application codes end with only the progress dialog dismissed.
                                // Other error types show the SDK message and code, and the OK
                                // button repeats the access-denied handling.
                                if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                        if ((AppCache.getString("WALLET_LOGIN_ID_PREF") != null) && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                            AppCache.clearWalletLoginID();
                                        }
                                        initSdkWithAutoLogin();
                                    }
                                } else {

                                    if (contextActive) {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                        alertDialog.setCancelable(false);
                                        alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                                        alertDialog.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                        alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                    if ((AppCache.getString("WALLET_LOGIN_ID_PREF") != null) && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                                        AppCache.clearWalletLoginID();
                                                    }
                                                    initSdkWithAutoLogin();
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                        alertDialog.show();
                                    }
                                }
                            }

                            @Override
                            public String onSubmitUpdateCdcvmRequest(String payload, String url) {
                                // No Cdcvm update request is forwarded from this flow; the SDK
                                // gets null.
                                return null;
                            }
                        });

            } catch (NullArgumentException nullArgumentException) {

                // A NullArgumentException thrown by the SDK call dismisses the progress dialog,
                // and the flow stops here.
                if (progressDialog != null && contextActive) {
                    progressDialog.dismiss();
                }

                nullArgumentException.printStackTrace();
            }
        }
    }

    /**
     * Builds {"value": null, "target": <phone>} for a mobilityone cash-point purchase. Callers
     * pass an empty amount, so value is always JSON null from them, and a phone without a leading
     * 6 gets one, e.g. "0123456789" becomes "60123456789".
     */
    private void createPurchaseMobilityOneProductBody(long productId, String purchaseAmount, String phone) {

        try {
            JSONObject obj = new JSONObject();

            if ((purchaseAmount == null) || (purchaseAmount.length() == 0)) {
                obj.put("value", JSONObject.NULL);
            }

            if (!phone.startsWith("6")) {
                phone = "6" + phone;
            }

            obj.put("target", phone);

            purchaseMobilityOneProduct(productId, obj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape with wisepay field names: txt_amt is null whenever the amount is empty (always so
     * when called from performConfirmPayment), and txt_mobile carries the phone with the leading-6
     * rule applied.
     */
    private void createPurchaseWisepayProductBody(long productId, String purchaseAmount, String phone) {

        try {
            JSONObject obj = new JSONObject();

            if ((purchaseAmount == null) || (purchaseAmount.length() == 0)) {
                obj.put("txt_amt", JSONObject.NULL);
            }

            if (!phone.startsWith("6")) {
                phone = "6" + phone;
            }

            obj.put("txt_mobile", phone);

            purchaseWisepayProduct(productId, obj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * epay cash-point bodies send null amount and msisdn and only the PIN transaction type; the
     * product id passed to the call identifies what is bought.
     */
    private void createPurchaseBody(long productId) {

        try {

            JSONObject obj = new JSONObject();
            obj.put("amount", JSONObject.NULL);
            obj.put("msisdn", JSONObject.NULL);
            obj.put("transaction_type", Constants.SHOP_TRANSACTION_TYPE_PIN);

            purchaseProduct(productId, obj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats only response_code "00" as success and opens ShopOneTimePurchaseSuccessActivity; that
     * screen's RESULT_OK finishes this one through REQUEST_PURCHASE_PRODUCT. Any other code shows
     * the specific error if one is set, otherwise the transaction reference and the response
     * message.
     */
    private void purchaseProduct(long productId, String requestBody) {

        AppApi.purchaseProduct(productId, requestBody, new DataHandler<SuccessPurchaseInfoDTO>(SuccessPurchaseInfoDTO.class) {
            @Override
            public void onSuccess(SuccessPurchaseInfoDTO successPurchaseInfoDTO) {

                if (successPurchaseInfoDTO != null) {

                    if (successPurchaseInfoDTO.response_code.equals("00")) {

                        Intent intent = new Intent(context, ShopOneTimePurchaseSuccessActivity.class);
                        intent.putExtra("productName", productName);
                        // The purchase info travels through the static
                        // AppCache.successPurchaseInfoDTO field; only productName goes in the
                        // intent extras.
                        AppCache.successPurchaseInfoDTO = successPurchaseInfoDTO;

                        startActivityForResult(intent, REQUEST_PURCHASE_PRODUCT);

                    } else {

                        if ((successPurchaseInfoDTO.error != null) && (successPurchaseInfoDTO.error.length() > 0)) {
                            showSpecErrorDialog(successPurchaseInfoDTO.error);
                        } else {
                            showErrorDialog(successPurchaseInfoDTO.ret_trans_ref, successPurchaseInfoDTO.response_msg);
                        }
                    }

                } else {

                    // A null body on the success path is handled like a failure and shows the
                    // general message.
                    showErrorDialog("", "");
                }

                if (progressDialog != null && contextActive) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(SuccessPurchaseInfoDTO successPurchaseInfoDTO) {

                if (progressDialog != null && contextActive) {
                    progressDialog.dismiss();
                }

                // Failure priority: the specific error first, then the detail text, then the
                // transaction reference with the response message. A null body shows the general
                // message.
                if (successPurchaseInfoDTO == null) {
                    showErrorDialog("", "");
                } else {

                    if ((successPurchaseInfoDTO.error != null) && (successPurchaseInfoDTO.error.length() > 0)) {
                        showSpecErrorDialog(successPurchaseInfoDTO.error);
                    } else if (successPurchaseInfoDTO.detail != null && successPurchaseInfoDTO.detail.length() > 0) {
                        showErrorDialog("", successPurchaseInfoDTO.detail);
                    } else {
                        showErrorDialog(successPurchaseInfoDTO.ret_trans_ref, successPurchaseInfoDTO.response_msg);
                    }
                }
            }
        });
    }

    /**
     * Any success opens WisepayPurchaseProductSuccessActivity with the response as Gson JSON, plus
     * productName and paymentMethod. Unlike purchaseProduct, no response code is checked here.
     */
    private void purchaseWisepayProduct(long productId, String requestBody) {

        AppApi.purchaseWisepayProduct(productId, requestBody, new DataHandler<SuccessPurchaseWisepayInfoDTO>(SuccessPurchaseWisepayInfoDTO.class) {
            @Override
            public void onSuccess(SuccessPurchaseWisepayInfoDTO successPurchaseWisepayInfoDTO) {

                String wisepayJson = new Gson().toJson(successPurchaseWisepayInfoDTO);

                Intent intent = new Intent(context, WisepayPurchaseProductSuccessActivity.class);
                intent.putExtra("productName", productName);
                intent.putExtra("wisepay", wisepayJson);
                intent.putExtra("paymentMethod", paymentMethod);
                startActivityForResult(intent, REQUEST_PURCHASE_PRODUCT);

                if (progressDialog != null && contextActive) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(SuccessPurchaseWisepayInfoDTO errorInfoDTO) {

                if (progressDialog != null && contextActive) {
                    progressDialog.dismiss();
                }

                // Failure priority: the specific error, then the detail, otherwise the general
                // message. No transaction reference is used on this path.
                if (errorInfoDTO == null) {
                    showErrorDialog("", "");
                } else {
                    if ((errorInfoDTO.error != null) && (errorInfoDTO.error.length() > 0)) {
                        showSpecErrorDialog(errorInfoDTO.error);
                    } else if (errorInfoDTO.detail != null && errorInfoDTO.detail.length() > 0) {
                        showErrorDialog("", errorInfoDTO.detail);
                    } else {
                        showErrorDialog("", "");
                    }
                }
            }
        });
    }


    private void purchaseMobilityOneProduct(long productId, String requestBody) {

        AppApi.purchaseMobilityOneProduct(productId, requestBody, new DataHandler<SuccessPurchaseMobilityOneInfoDTO>(SuccessPurchaseMobilityOneInfoDTO.class) {
            @Override
            public void onSuccess(SuccessPurchaseMobilityOneInfoDTO successPurchaseMobilityOneInfoDTO) {

                String mobilityOneJson = new Gson().toJson(successPurchaseMobilityOneInfoDTO);

                if (progressDialog != null && contextActive) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(SuccessPurchaseMobilityOneInfoDTO errorInfoDTO) {

                if (progressDialog != null && contextActive) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    //=============MSS pay===========

    private void initSdkWithAutoLogin() {

        // Re-initialises the SDK for the stored wallet ID, sending init payloads to the init
        // endpoint. On success it clears isAutoLoginRetried and, when AppCache reports no wallet
        // login, starts performLoginWallet. If a login is already recorded, nothing further starts
        // from here.
        final String walletId = AppCache.getString("WALLET_ID_PREF");

        try {
            SSMobileWalletSdk.performInit(
                    this,
                    Constants.MSS_PAY_PMK,
                    walletId,
                    new SSWalletSdkListener() {
                        @Override
                        public String onSubmitRequest(String payload, String url) {
                            Util.log("***** PerformInitWithAutoLogin : onSubmitRequest : payloadUrl : " + url);
                            String encryptedPayload = null;
                            if (payload != null) {
                                encryptedPayload = Util.callPassingPayload(payload, url, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                            }
                            return encryptedPayload;
                        }

                        @Override
                        public void onResponseCompleted(SSResponseVO ssResponseVO) {
                            Util.log("***** PerformInitWithAutoLogin onResponseComplete ******");

                            // Reset on success so that a later access-denied error gets its one
                            // retry again.
                            isAutoLoginRetried = false;

                            if (!AppCache.isWalletLogin()) {
                                performLoginWallet();
                            }
                        }

                        @Override
                        public void onError(SSError ssError) {

                            Util.log("***** PerformInitWithAutoLogin : onError : " + ssError.getMessage() + " | " + ssError.getCode());

                            if (progressDialog != null && contextActive) {
                                progressDialog.dismiss();
                            }

                            // Cached wallet info is dropped on every init error.
                            if (AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }

                            // For application errors, access denied clears the stored login ID and
                            // retries this init once, and a second denial resets the flag and
                            // stops. The rooted-phone code sets ROOTED_PHONE_PREF, so later wallet
                            // taps stop before init. Non-application errors show the SDK message,
                            // and OK on an access-denied code calls this init again without
                            // reading the retry flag.
                            if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                                if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {

                                    if ((AppCache.getString("WALLET_LOGIN_ID_PREF") != null) && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                        AppCache.clearWalletLoginID();
                                    }
                                    // Access denied clears the stored login ID and starts this
                                    // same init again once.
                                    if (!isAutoLoginRetried) {
                                        isAutoLoginRetried = true;
                                        initSdkWithAutoLogin();
                                    } else {
                                        isAutoLoginRetried = false;
                                    }
                                } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)) {

                                    AppCache.putBoolean("ROOTED_PHONE_PREF", true);

                                    if (contextActive) {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                        alertDialog.setCancelable(false);
                                        alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                                        alertDialog.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
                                        alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                if (AppCache.isWalletLogin()) {
                                                    AppCache.clearWalletLoginID();
                                                }

                                                dialog.dismiss();
                                            }
                                        });
                                        alertDialog.show();
                                    }
                                }
                            } else {

                                if (contextActive) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                    alertDialog.setCancelable(false);
                                    alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                                    alertDialog.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                    alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                if ((AppCache.getString("WALLET_LOGIN_ID_PREF") != null) && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                                    AppCache.clearWalletLoginID();
                                                }
                                                initSdkWithAutoLogin();
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }
                        }
                    }
            );

        } catch (NullArgumentException nullArgumentException) {

            if (progressDialog != null && contextActive) {
                progressDialog.dismiss();
            }
            nullArgumentException.printStackTrace();
        }
    }

    /**
     * Logs in with the stored wallet ID as login type LoginTypeWalletId; when that ID is empty,
     * the login model is sent without one. The SDK either asks for OTP, which opens
     * WalletOtpValidateActivity and resumes at performSyncData on RESULT_OK, or completes, which
     * stores the returned login ID and goes on to performCdcvmValidation.
     */
    private void performLoginWallet() {

        SSLoginModelVO ssLoginModelVO = new SSLoginModelVO();

        if ((AppCache.getString("WALLET_ID_PREF") != null) && AppCache.getString("WALLET_ID_PREF").length() > 0) {
            ssLoginModelVO.setLoginId(AppCache.getString("WALLET_ID_PREF"));
            ssLoginModelVO.setLoginType(SSMobileWalletCoreEnumType.LoginType.LoginTypeWalletId);
        }

        try {
            SSMobileWalletSdk.performLogin(
                    this,
                    ssLoginModelVO,
                    new SSWalletSdkLoginListener() {
                        @Override
                        public String onSubmitRequest(String payload, String url) {
                            Util.log("*** PerformLogin : onSubmitRequest : payloadUrl : " + url);
                            String encryptedPayload = null;
                            if (payload != null) {
                                // Login payloads are posted to the same init endpoint that
                                // performInit uses.
                                encryptedPayload = Util.callPassingPayload(payload, url, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                            }
                            return encryptedPayload;
                        }

                        @Override
                        public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {

                            Util.log("*** PerformLogin : shouldPerformOTPValidation ***");
                            Util.log("*** SSOtpModelVO :: " + new Gson().toJson(ssOtpModelVO));

                            Intent intent = new Intent(ShopOneTimeActivity.this, WalletOtpValidateActivity.class);
                            intent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_OTP_MODEL, new Gson().toJson(ssOtpModelVO));
                            intent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_FROM_WHERE, Constants.WALLET_LOGIN_OTP_VALIDATE_FROM_HOME_FRAGMENT);

                            startActivityForResult(intent, REQUEST_LOGIN_OTP_VALIDATE);
                        }

                        @Override
                        public void onResponseCompleted(SSResponseVO ssResponseVO) {

                            SSLoginModelVO ssLoginModelVO = (SSLoginModelVO) ssResponseVO;

                            Util.log("*** PerformLogin : onResponseCompleted ***");
                            Util.log("*** SSLoginModelVO :: " + new Gson().toJson(ssLoginModelVO));

                            if ((ssLoginModelVO.getLoginId() != null) && ssLoginModelVO.getLoginId().length() > 0) {
                                AppCache.putString("WALLET_LOGIN_ID_PREF", ssLoginModelVO.getLoginId());
                            }

                            // Completing login goes straight to validation without another sync,
                            // so cardId keeps whatever an earlier sync set.
                            performCdcvmValidation();
                        }

                        @Override
                        public void onError(SSError ssError) {

                            Util.log("*** PerformLogin : onError - " + ssError.getMessage());

                            if (progressDialog != null && contextActive) {
                                progressDialog.dismiss();
                            }

                            // Only non-application errors are shown to the user; application-type
                            // login errors end after the dialog is dismissed.
                            if (ssError.getType() != SSErrorType.SSErrorTypeApplication) {
                                if (contextActive) {
                                    Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), ssError.getMessage() + "(" + ssError.getCode() + ")");
                                }
                            }
                        }
                    }
            );

        } catch (NullArgumentException nullArgumentException) {

            if (progressDialog != null && contextActive) {
                progressDialog.dismiss();
            }
            nullArgumentException.printStackTrace();
        }
    }

    /**
     * Asks the SDK to verify the user for an in-app purchase, with this activity as the parent for
     * the SDK's screens. A validated result continues to performInAppPurchase; a result that is
     * not validated, or a cancellation, dismisses the progress dialog and stops.
     */
    private void performCdcvmValidation() {

        SSDesignVO ssDesignVO = new SSDesignVO();

        ssDesignVO.setParentActivity(this);
        try {

            SSMobileWalletSdk.performCdcvmValidation(
                    this,
                    AppCache.getString("WALLET_ID_PREF"),
                    ssDesignVO,
                    SSMobileWalletSdkEnum.CdcvmTransactionType.CdcvmTransactionTypeInAppPurchase,
                    new SSWalletSdkCdcvmListener() {
                        // These hooks forward nothing, and the SDK gets null from each of them.
                        @Override
                        public String onSubmitRequest(String s, String s1) {
                            return null;
                        }

                        @Override
                        public String onSubmitUpdateCdcvmRequest(String payload, String url) {
                            return null;
                        }

                        @Override
                        public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {

                        }

                        @Override
                        public void onResponseCompleted(SSResponseVO ssResponseVO) {

                            SSCdcvmVO ssCdcvmVO = (SSCdcvmVO) ssResponseVO;

                            Util.log("*** PerformCdcvmValidation : onResponseCompleted: is validation:" + ssCdcvmVO.isCdcvmValidated());

                            if (ssCdcvmVO.isCdcvmValidated()) {
                                ShopOneTimeActivity.this.performInAppPurchase();
                            } else {
                                if (progressDialog != null) progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onCancelledCdcvm() {

                            Util.log("*** PerformCdcvmValidation : onCancelledCdcvm ***");

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(SSError ssError) {

                            Util.log("*** PerformCdcvmValidation : onError - " + ssError.getMessage() + " | " + ssError.getCode());

                            if (progressDialog != null && contextActive) {
                                progressDialog.dismiss();
                            }

                            // A not-configured error opens PIN setup through performSetupCDCVM;
                            // access denied clears the stored login ID and wallet info. Neither
                            // path calls performInAppPurchase, so the payment has to be started
                            // again from the Next button.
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
                                }
                            } else {

                                if (contextActive) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                    alertDialog.setCancelable(false);
                                    alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                                    alertDialog.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                    alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_CDCVM_NOT_CONFIGURED)) {

                                                performSetupCDCVM();
                                            } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                if (AppCache.isWalletLogin()) {
                                                    AppCache.clearWalletLoginID();
                                                }

                                                if (AppCache.isHaveWalletInfo()) {
                                                    AppCache.clearWalletInfo();
                                                }
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }
                        }
                    }
            );
        } catch (NullArgumentException e) {

            if (progressDialog != null && contextActive) {
                progressDialog.dismiss();
            }

            e.printStackTrace();
        }
    }

    /**
     * Builds the spending request from the stored wallet ID, the cardId from the last sync, and
     * the productAmount and mid set by performConfirmPayment, then submits it. The SDK's payload
     * is sent through Util.callPassingPayloadInAppPurchase together with msisdn, serviceName,
     * productId, transactionType, the wallet ID and mid, so all those fields must be set before
     * this runs.
     */
    private void performInAppPurchase() {

        Util.log("######## CardID : " + this.cardId);
        Util.log("######## Amount : " + this.productAmount);

        SSSpendingModelVO ssSpendingModelVO = new SSSpendingModelVO();

        ssSpendingModelVO.setWalletId(AppCache.getString("WALLET_ID_PREF"));

        SSWalletCardVO walletCard = new SSWalletCardVO();
        walletCard.setCardId(this.cardId); // provide card id which you will get from syncData call
        ssSpendingModelVO.setSelectedWalletCard(walletCard);

        SSSpendingDetailVO ssSpendingDetailVO = new SSSpendingDetailVO();
        ssSpendingDetailVO.setAmount(this.productAmount);

        ssSpendingDetailVO.setMid(this.mid);

        ssSpendingModelVO.setSpendingDetail(ssSpendingDetailVO);

        try {
            SSMobileWalletSdk.performInAppPurchase(
                    this,
                    ssSpendingModelVO,
                    new SSWalletSdkListener() {
                        @Override
                        public String onSubmitRequest(String payload, String url) {

                            Util.log("InAppPurchase: onSubmitRequest :: " + url);

                            String encryptedPayload = null;
                            if (payload != null) {

                                // The empty string fills one positional argument of the helper;
                                // the other extras come from fields that performConfirmPayment
                                // set.
                                encryptedPayload = Util.callPassingPayloadInAppPurchase(
                                        Constants.MSS_SERVER_API_ENDPOINT_IN_APP_PURCHASE,
                                        payload,
                                        url,
                                        "",
                                        msisdn,
                                        serviceName,
                                        productId,
                                        transactionType,
                                        AppCache.getString("WALLET_ID_PREF"),
                                        mid
                                );
                            }
                            return encryptedPayload;
                        }

                        @Override
                        public void onResponseCompleted(SSResponseVO ssResponseVO) {

                            Util.log("InAppPurchase: onResponseCompleted");

                            SSSpendingModelVO ssSpendingModelVO = (SSSpendingModelVO) ssResponseVO;
                            Gson gson = new Gson();

                            Util.log("*** PerformInAppPurchase - onResponseCompleted ***");
                            Util.log("SSSpendingModelVO :: " + gson.toJson(ssSpendingModelVO));

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            // Approved, processing and settled statuses all count as success. Any
                            // other status, or a missing status or response, shows the general
                            // error.
                            if (ssSpendingModelVO != null && ssSpendingModelVO.getStatus() != null) {

                                if (ssSpendingModelVO.getStatus().getCode() == SSMobileWalletCoreEnumType.TransactionStatusType.TransactionStatusTypeApproved.getId()
                                        || ssSpendingModelVO.getStatus().getCode() == SSMobileWalletCoreEnumType.TransactionStatusType.TransactionStatusTypeProcessing.getId()
                                        || ssSpendingModelVO.getStatus().getCode() == SSMobileWalletCoreEnumType.TransactionStatusType.TransactionStatusTypeSettled.getId()) {


                                    // Updates the cached wallet JSON so the first EMoney card
                                    // carries the balance that came back on the response's
                                    // selected card. The cache is left alone when that stored JSON
                                    // is empty.
                                    if ((AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") != null) && (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() > 0)) {

                                        SSWalletCardModelVO walletCardModelVO = gson.fromJson(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF"), SSWalletCardModelVO.class);

                                        if (walletCardModelVO.getWalletCardList() != null && walletCardModelVO.getWalletCardList().size() > 0) {

                                            for (SSWalletCardVO cardVO : walletCardModelVO.getWalletCardList()) {

                                                if (cardVO.getCardAccountType() == SSMobileWalletCoreEnumType.CardAccountType.CardAccountTypeEMoney) {
                                                    cardVO.setCardBalance(ssSpendingModelVO.getSelectedWalletCard().getCardBalance());
                                                    break;
                                                }
                                            }
                                        }

                                        AppCache.saveUserWalletData(gson.toJson(walletCardModelVO));
                                    }

                                    // The transaction time in milliseconds is formatted with the
                                    // pattern "dd MMM yyyy, hh:mm a" in US locale, which gives a
                                    // 12-hour clock with an AM/PM marker.
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US);
                                    Intent intent = new Intent(context, ShopWithMsspaySummaryActivity.class);
                                    intent.putExtra("transId", ssSpendingModelVO.getTransactionId());
                                    intent.putExtra("transDate", sdf.format(new Date(ssSpendingModelVO.getTransactionDateTimeInMilis())));

                                    intent.putExtra("contentMessage", productName);
                                    intent.putExtra("contentTitle", getString(R.string.trans_status_pending_label));
                                    intent.putExtra("productAmount", productAmount);
                                    // The mobileNo extra is added only when the phone field is
                                    // visible and has text.
                                    if (txtPhoneNumberReloadType.getVisibility() == View.VISIBLE && txtPhoneNumberReloadType.getText() != null && txtPhoneNumberReloadType.getText().length() > 0) {
                                        intent.putExtra("mobileNo", txtPhoneNumberReloadType.getText().toString().trim());
                                    }

                                    // Started with REQUEST_PURCHASE_PRODUCT, so a RESULT_OK from
                                    // the summary screen also finishes this activity.
                                    startActivityForResult(intent, REQUEST_PURCHASE_PRODUCT);
                                } else {
                                    showSpecErrorDialog(getString(R.string.alert_dialog_general_error_message));
                                }
                            } else {
                                showSpecErrorDialog(getString(R.string.alert_dialog_general_error_message));
                            }
                        }

                        @Override
                        public void onError(SSError ssError) {

                            Util.log("*** TempErrorTag : onError - " + ssError.getMessage());

                            if (progressDialog != null && contextActive) {
                                progressDialog.dismiss();
                            }

                            // Application-type purchase errors do nothing beyond dismissing the
                            // progress dialog; other types show the SDK message and code.
                            if (ssError.getType() != SSErrorType.SSErrorTypeApplication) {
                                showSpecErrorDialog(ssError.getMessage() + "(" + ssError.getCode() + ")");
                            }
                        }
                    }
            );
        } catch (NullArgumentException e) {

            if (progressDialog != null && contextActive) {
                progressDialog.dismiss();
            }

            e.printStackTrace();
        }
    }

    /**
     * Runs the SDK's PIN setup for the stored wallet. On success it offers fingerprint setup when
     * the device supports it, and otherwise shows the PIN-setup success message. None of these
     * callbacks restarts the purchase.
     */
    private void performSetupCDCVM() {

        SSDesignVO ssDesignVO = new SSDesignVO();
        ssDesignVO.setParentActivity(this);

        try {
            SSMobileWalletSdk.performSetupCdcvmPIN(
                    this,
                    AppCache.getString("WALLET_ID_PREF"),
                    ssDesignVO,
                    new SSWalletSdkCdcvmListener() {
                        @Override
                        public String onSubmitRequest(String s, String s1) {
                            return null;
                        }

                        @Override
                        public String onSubmitUpdateCdcvmRequest(String payload, String url) {
                            return null;
                        }

                        @Override
                        public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {

                        }

                        @Override
                        public void onResponseCompleted(SSResponseVO ssResponseVO) {

                            SSCdcvmVO ssCdcvmVO = (SSCdcvmVO) ssResponseVO;

                            Util.log("*** PerformSetupCdcvmPIN : onResponseCompleted :: is fingerprint supported: " + ssCdcvmVO.getFingerprintSupported());
                            Util.log("*** SSCdcvmVO :: " + new Gson().toJson(ssCdcvmVO));

                            if (ssCdcvmVO.getFingerprintSupported()) {
                                performDialogAskSetupCdcvmFingerprint();
                            } else {
                                Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_setup_cdcvm_pin_success_message));
                            }
                        }

                        @Override
                        public void onCancelledCdcvm() {
                            Util.log("*** PerformSetupCdcvmPIN : onCancelledCdcvm ***");
                        }

                        @Override
                        public void onError(SSError ssError) {

                            Util.log("*** PerformSetupCdcvmPIN : onError - " + ssError.getMessage() + " | " + ssError.getCode());

                            // Non-application errors show a dialog whose OK clears login and
                            // wallet info on access denied. An application-type access denied
                            // clears them at once, with no dialog.
                            if (ssError.getType() != SSErrorType.SSErrorTypeApplication) {

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                alertDialog.setCancelable(false);
                                alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                                alertDialog.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                            if (AppCache.isWalletLogin()) {
                                                AppCache.clearWalletLoginID();
                                            }

                                            if (AppCache.isHaveWalletInfo()) {
                                                AppCache.clearWalletInfo();
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.show();

                            } else {

                                if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {

                                    if (AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }

                                    if (AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }
                                }
                            }
                        }
                    }
            );
        } catch (NullArgumentException nullArgument) {

            nullArgument.printStackTrace();
        }
    }

    /**
     * Posted with runOnUiThread so the dialog is built on the main thread, whatever thread calls
     * this. OK starts fingerprint setup; Cancel shows the PIN-setup success message instead.
     */
    private void performDialogAskSetupCdcvmFingerprint() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShopOneTimeActivity.this);
                alertDialog.setCancelable(false);
                alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                alertDialog.setMessage(getString(R.string.alert_dialog_ask_for_setup_fingerprint_message));
                alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        ShopOneTimeActivity.this.performSetupCdcvmFingerprint();
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.alert_dialog_cancel_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_setup_cdcvm_pin_success_message));
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Calls the SDK's performSetupCdcvmFingerprint for the stored wallet, with true as its flag.
     * Success shows the PIN-setup success message while the activity is started, and errors get
     * the same access-denied clean-up as performSetupCDCVM.
     */
    public void performSetupCdcvmFingerprint() {

        SSDesignVO ssDesignVO = new SSDesignVO();
        ssDesignVO.setParentActivity(this);

        try {
            SSMobileWalletSdk.performSetupCdcvmFingerprint(
                    this,
                    AppCache.getString("WALLET_ID_PREF"),
                    true,
                    ssDesignVO,
                    new SSWalletSdkCdcvmListener() {
                        @Override
                        public String onSubmitRequest(String s, String s1) {
                            return null;
                        }

                        @Override
                        public String onSubmitUpdateCdcvmRequest(String payload, String url) {
                            return null;
                        }

                        @Override
                        public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {

                        }

                        @Override
                        public void onResponseCompleted(SSResponseVO ssResponseVO) {

                            SSCdcvmVO ssCdcvmVO = (SSCdcvmVO) ssResponseVO;

                            Util.log("*** PerformSetupCdcvmFingerprint : onResponseCompleted :: is fingerprint enabled: " + ssCdcvmVO.getEnabledFingerprint());
                            Util.log("*** SSCdcvmVO :: " + new Gson().toJson(ssCdcvmVO));

                            if (contextActive) {
                                Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_setup_cdcvm_pin_success_message));
                            }
                        }

                        @Override
                        public void onCancelledCdcvm() {
                            Util.log("*** PerformSetupCdcvmFingerprint : onCancelledCdcvm ***");
                        }

                        @Override
                        public void onError(SSError ssError) {

                            Util.log("*** PerformSetupCdcvmFingerprint : onError - " + ssError.getMessage() + " | " + ssError.getCode());

                            if (ssError.getType() != SSErrorType.SSErrorTypeApplication) {

                                if (contextActive) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                    alertDialog.setCancelable(false);
                                    alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                                    alertDialog.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                    alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                if (AppCache.isWalletLogin()) {
                                                    AppCache.clearWalletLoginID();
                                                }

                                                if (AppCache.isHaveWalletInfo()) {
                                                    AppCache.clearWalletInfo();
                                                }
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            } else {

                                if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {

                                    if (AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }

                                    if (AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }
                                }
                            }
                        }
                    }
            );
        } catch (NullArgumentException nullArgument) {

            nullArgument.printStackTrace();
        }
    }

    /**
     * First SDK init for this wallet ID. On success it writes the MSS_IS_INITIALIZED_SDK marker
     * and goes straight into performConfirmPayment, which takes the MSSPAY branch because
     * paymentMethod was set before this call.
     */
    private void initSdkFirstTime() {

        final String walletId = AppCache.getString("WALLET_ID_PREF");

        try {
            SSMobileWalletSdk.performInit(
                    this.context,
                    Constants.MSS_PAY_PMK,
                    walletId,
                    new SSWalletSdkListener() {
                        @Override
                        public String onSubmitRequest(String payload, String url) {
                            Util.log("***** PerformInitFirstTime : onSubmitRequest : payloadUrl : " + url);
                            String encryptedPayload = null;
                            if (payload != null) {
                                encryptedPayload = Util.callPassingPayload(payload, url, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                            }
                            return encryptedPayload;
                        }

                        @Override
                        public void onResponseCompleted(SSResponseVO ssResponseVO) {

                            Util.log("***** PerformInitFirstTime onResponseCompleted ******");

                            AppCache.putString("MSS_IS_INITIALIZED_SDK", "MSS_IS_INITIALIZED_SDK");

                            performConfirmPayment();
                        }

                        @Override
                        public void onError(SSError ssError) {

                            Util.log("***** PerformInitFirstTime : onError : " + ssError.getMessage() + " | " + ssError.getCode());

                            // Cached wallet info is dropped on every init error, before the
                            // progress dialog is dismissed.
                            if (AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }

                            if (progressDialog != null && contextActive) {
                                progressDialog.dismiss();
                            }

                            // For application errors, access denied clears the login ID and falls
                            // back to initSdkWithAutoLogin. The rooted-phone code sets
                            // ROOTED_PHONE_PREF and, while active, shows the rooted notice. Any
                            // other code clears the wallet login ID. Non-application errors show
                            // the SDK message, and OK clears the login ID in either of its
                            // branches.
                            if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {

                                if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {

                                    if ((AppCache.getString("WALLET_LOGIN_ID_PREF") != null) && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                        AppCache.clearWalletLoginID();
                                    }
                                    initSdkWithAutoLogin();

                                } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)) {

                                    AppCache.putBoolean("ROOTED_PHONE_PREF", true);

                                    if (contextActive) {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                        alertDialog.setCancelable(false);
                                        alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                                        alertDialog.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
                                        alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AppCache.putBoolean("ROOTED_PHONE_PREF", true);

                                                if (AppCache.isWalletLogin()) {
                                                    AppCache.clearWalletLoginID();
                                                }

                                                dialog.dismiss();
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

                                if (contextActive) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                    alertDialog.setCancelable(false);
                                    alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                                    alertDialog.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                    alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {

                                                if ((AppCache.getString("WALLET_LOGIN_ID_PREF") != null) && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                                    AppCache.clearWalletLoginID();
                                                }
                                            } else {

                                                if (AppCache.isWalletLogin()) {
                                                    AppCache.clearWalletLoginID();
                                                }
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }
                        }
                    }
            );
        } catch (NullArgumentException nullArgumentException) {

            nullArgumentException.printStackTrace();

            if (progressDialog != null && contextActive) {
                progressDialog.dismiss();
            }
        }
    }

}// End ShopOneTimActivity class
