/*
 * Shows a bill-payment summary built from the launching intent's extras and, when the pay button
 * is tapped, takes one of two payment paths. For the cash point method it posts a JSON body
 * through AppApi: cents for the EPAY service, a two-decimal ringgit string for WISEPAY. For the
 * wallet method it drives the wallet SDK through a chain of callbacks: init if needed, then sync
 * data, then CDCVM validation, then in-app purchase. Login, OTP and CDCVM setup are branches off
 * that chain. A successful payment either saves the bill as a favourite first or goes straight to
 * MakeBillPaymentSuccessActivity, started for result. The fields hold state shared across these
 * asynchronous steps: amount, mid, card id, transaction id, progress dialog and the `active` flag.
 */
package my.aj.mykaddiscover.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.raltalin.android.http.DataHandler;

import java.util.Locale;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.FavouriteBillPaymentDTO;
import my.aj.mykaddiscover.android.model.ShopEpayProductsDTO;
import my.aj.mykaddiscover.android.model.ShopProductsDTO;
import my.aj.mykaddiscover.android.model.ShopWisepayProductsDTO;
import my.aj.mykaddiscover.android.model.SuccessPurchaseInfoDTO;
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

/**
 * Started for a result. The activity finishes with RESULT_CANCELED from the toolbar or system
 * back, and with RESULT_OK only after the success screen it opens returns RESULT_OK. Most fields
 * are written in onCreate or by one asynchronous callback and read by a later one, so the order of
 * the callback chain matters when changing any step.
 */
public class BillPaymentSummaryActivity extends AppCompatActivity {

    /*------------------------------------------------- CONSTANTS --------------------------------------------------*/

    public static final String INTENT_PARAMS_BILLED_AMOUNT = "billedAmount";
    /**
     * Biller text, shown exactly as passed; a missing or empty value shows na_text. The label's
     * text, not the extra, is later sent to the success screen as contentMessage.
     */
    public static final String INTENT_PARAMS_BILLER = "biller";
    /**
     * Accepted as either of two display strings (matched exactly) or either of two Constants
     * values (matched ignoring case). Any other non-empty value shows na_text and leaves
     * strPaymentMethod null.
     */
    public static final String INTENT_PARAMS_PAYMENT_METHOD = "paymentMethod";
    /**
     * Shown in lblAccountNoValue. The label text is what every later request reads as msisdn,
     * txt_mobile or account_number.
     */
    public static final String INTENT_PARAMS_ACCOUNT_NO = "accountNo";
    /**
     * Chooses between the EPAY and WISEPAY handling, compared ignoring case. If absent or empty,
     * serviceType stays null.
     */
    public static final String INTENT_PARAMS_SERVICE_TYPE = "serviceType";
    /**
     * When non-empty it becomes mid directly. Otherwise mid is fetched by product id in
     * getEpayProductInfo or getWisepayProductInfo.
     */
    public static final String INTENT_PARAMS_FASSPAY_MID = "fasspayMID";
    /**
     * Read as a long with default 0. It is used both for the product-info lookup and as
     * billProductId in every purchase call.
     */
    public static final String INTENT_PARAMS_PRODUCT_ID = "productID";
    /**
     * Only affects the service label: true shows the postpaid text, false shows na_text.
     */
    public static final String INTENT_PARAMS_IS_POSTPAID = "isPostpaid";
    /**
     * When true, each successful payment path first posts the bill as a favourite, and the success
     * screen is opened from that request's callback.
     */
    public static final String INTENT_PARAMS_IS_SAVE_FAV_CHECKED = "isSaveFavChecked";
    /**
     * Gson JSON of a ShopProductsDTO, needed by the favourite-saving methods to pick the service
     * name, product id and display details.
     */
    public static final String INTENT_PARAMS_SHOP_PRODUCT_MODEL = "shopProductModel";

    /**
     * Set at construction to this activity so that anonymous listeners, where `this` means the
     * listener, can still build dialogs and intents.
     */
    private Context context = this;

    /**
     * Kept as a field because the success intents read its text back as contentMessage.
     */
    private TextView lblBillerValue;
    /**
     * The text shown here is the single source of the account or mobile number for all payment and
     * favourite requests.
     */
    private TextView lblAccountNoValue;
    /**
     * Disabled on tap to stop a second payment starting while one is in flight. Failure paths set
     * it enabled again, and so does the wallet sync step before validation.
     */
    private Button btnPayBillPayment;

    /**
     * Created on each pay tap and shared by every callback chain. It is non-cancelable, so each
     * terminal path (success screen, error, cancel) must dismiss it.
     */
    private ProgressDialog progressDialog;

    /**
     * Ringgit string produced by Util.convertCentToRinggit from the billed-amount extra. It stays
     * null when that extra is missing or empty. Later steps parse it with Double.parseDouble or
     * turn it back into cents with Util.convertRinggitToCent.
     */
    private String strTotalBilledAmount;
    /**
     * Holds Constants.PAYMENT_METHOD_CASH_POINT or Constants.PAYMENT_METHOD_MSSPAY, and decides
     * which branch the pay button takes.
     */
    private String strPaymentMethod;
    private boolean isPostpaidService;
    /**
     * Filled from the account label only on the wallet path, then passed to the in-app purchase
     * request.
     */
    private String msisdn;
    private String serviceType;
    /**
     * Fasspay MID from the intent or from the product lookup callback. It goes into the SDK
     * spending detail and the in-app purchase request.
     */
    private String mid;
    private long billProductId;
    /**
     * Id of the first wallet card whose account type is CardAccountTypeEMoney, set by the
     * sync-data callback. If no such card is listed, the previous value is kept.
     */
    private String cardId;
    /**
     * Constants.SHOP_TRANSACTION_TYPE_ETU for EPAY and an empty string for any other service. Set
     * only on the wallet path.
     */
    private String transactionType;

    /**
     * Request codes routed in onActivityResult. 111 is the success screen; 222, on the next line,
     * is the OTP validation screen opened during wallet login.
     */
    private final int REQUEST_MAKE_BILL_PAYMENT = 111;
    private final int REQUEST_LOGIN_OTP_VALIDATE = 222;

    /**
     * Copied from the intent; when true, a favourite save is inserted between payment success and
     * the success screen.
     */
    private boolean isSaveFavBillChecked = false;

    /**
     * Set just before the favourite save because that request's callbacks, not the payment
     * callback, build the success intent from these two values.
     */
    private String strTransactionId = null;
    private String strPayWith = null;

    /**
     * Null when the extra is absent or empty. It is passed as-is to performSaveBillAsFavourite.
     */
    private ShopProductsDTO shopProductModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_payment_summary);

        // Must run before the pay handler and the SDK callbacks read session, wallet and
        // rooted-phone values from AppCache.
        AppCache.init(context);

        // ButterKnife binding runs, but every view used below is fetched with findViewById.
        ButterKnife.bind(this);

        final Toolbar toolbar = findViewById(R.id.toolbarBillPaymentSummary);
        final AppImageView btnBackIcon = toolbar.findViewById(R.id.toolbarBackIcon);
        btnBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors onBackPressed so that both exits report RESULT_CANCELED to the caller.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        final CustomFontTextView lblTopBarTitle = toolbar.findViewById(R.id.toolbarTitle);
        lblTopBarTitle.setText(getString(R.string.bill_summary_activity_top_bar_title));
        setSupportActionBar(toolbar);

        // The action bar title is hidden because the toolbar's own title label shows the screen
        // title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what
        // lets setStatusBarColor paint the white status bar.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        final TextView lblBilledAmountValue = findViewById(R.id.lblBilledAmountValue);
        final TextView lblTotalBilledAmountValue = findViewById(R.id.lblTotalBilledAmountValue);
        lblBillerValue = findViewById(R.id.lblBillerValue);
        final TextView lblServiceValue = findViewById(R.id.lblServiceValue);
        final ImageView imgPaymentMethodLogo = findViewById(R.id.imgPaymentMethodLogo);
        final TextView lblPaymentMethodValue = findViewById(R.id.lblPaymentMethodValue);
        lblAccountNoValue = findViewById(R.id.lblAccountNoValue);
        btnPayBillPayment = findViewById(R.id.btnPayBillPayment);

        // Each extra is checked for null and then for empty text. Both cases fall back to na_text,
        // so a partly filled intent still renders.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().getStringExtra(INTENT_PARAMS_BILLED_AMOUNT) != null) {
                    if (getIntent().getStringExtra(INTENT_PARAMS_BILLED_AMOUNT).length() > 0) {
                        // Both labels show the same converted amount; they differ only in the
                        // space between the currency text and the number. strTotalBilledAmount is
                        // set only in this non-empty branch.
                        lblBilledAmountValue.setText(String.format("%s%s",
                                getString(R.string.ringgit_malaysia),
                                Util.convertCentToRinggit(getIntent().getStringExtra(INTENT_PARAMS_BILLED_AMOUNT))));
                        lblTotalBilledAmountValue.setText(String.format("%s %s",
                                getString(R.string.ringgit_malaysia),
                                Util.convertCentToRinggit(getIntent().getStringExtra(INTENT_PARAMS_BILLED_AMOUNT))));
                        this.strTotalBilledAmount = Util.convertCentToRinggit(getIntent().getStringExtra(INTENT_PARAMS_BILLED_AMOUNT));
                    } else {
                        lblBilledAmountValue.setText(getString(R.string.na_text));
                        lblTotalBilledAmountValue.setText(getString(R.string.na_text));
                    }
                } else {
                    lblBilledAmountValue.setText(getString(R.string.na_text));
                    lblTotalBilledAmountValue.setText(getString(R.string.na_text));
                }

                if (getIntent().getStringExtra(INTENT_PARAMS_BILLER) != null) {
                    if (getIntent().getStringExtra(INTENT_PARAMS_BILLER).length() > 0) {
                        lblBillerValue.setText(getIntent().getStringExtra(INTENT_PARAMS_BILLER));
                    } else {
                        lblBillerValue.setText(getString(R.string.na_text));
                    }
                } else {
                    lblBillerValue.setText(getString(R.string.na_text));
                }

                if (getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD) != null) {
                    if (getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD).length() > 0) {
                        // Display strings are tested first with exact equals, then the raw
                        // constants ignoring case. So a caller may pass either the shown label or
                        // the constant. For example, the cash point constant in lower case still
                        // shows the payment_method_value_cash_point_payment text.
                        if (getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD).equals(getString(R.string.payment_result_activity_payment_method_mss_pay))) {
                            // Only the wallet method shows the payment-method logo; the cash point
                            // branches hide it.
                            imgPaymentMethodLogo.setVisibility(View.VISIBLE);
                            lblPaymentMethodValue.setText(getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD));
                            strPaymentMethod = Constants.PAYMENT_METHOD_MSSPAY;
                        } else if (getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD).equals(getString(R.string.payment_method_value_cash_point_payment))) {
                            imgPaymentMethodLogo.setVisibility(View.GONE);
                            lblPaymentMethodValue.setText(getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD));
                            strPaymentMethod = Constants.PAYMENT_METHOD_CASH_POINT;
                        } else if (getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD).equalsIgnoreCase(Constants.PAYMENT_METHOD_CASH_POINT)) {
                            imgPaymentMethodLogo.setVisibility(View.GONE);
                            lblPaymentMethodValue.setText(getString(R.string.payment_method_value_cash_point_payment));
                            strPaymentMethod = Constants.PAYMENT_METHOD_CASH_POINT;
                        } else if (getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD).equalsIgnoreCase(Constants.PAYMENT_METHOD_MSSPAY)) {
                            imgPaymentMethodLogo.setVisibility(View.VISIBLE);
                            lblPaymentMethodValue.setText(getString(R.string.payment_method_value_mss_pay));
                            strPaymentMethod = Constants.PAYMENT_METHOD_MSSPAY;
                        } else {
                            // No strPaymentMethod is set here. The pay handler then matches
                            // neither branch.
                            imgPaymentMethodLogo.setVisibility(View.GONE);
                            lblPaymentMethodValue.setText(getString(R.string.na_text));
                        }
                    }
                }

                if (getIntent().getStringExtra(INTENT_PARAMS_ACCOUNT_NO) != null) {
                    if (getIntent().getStringExtra(INTENT_PARAMS_ACCOUNT_NO).length() > 0) {
                        lblAccountNoValue.setText(getIntent().getStringExtra(INTENT_PARAMS_ACCOUNT_NO));
                    } else {
                        lblAccountNoValue.setText(getString(R.string.na_text));
                    }
                } else {
                    lblAccountNoValue.setText(getString(R.string.na_text));
                }

                if (getIntent().getStringExtra(INTENT_PARAMS_SERVICE_TYPE) != null) {
                    if (getIntent().getStringExtra(INTENT_PARAMS_SERVICE_TYPE).length() > 0) {
                        this.serviceType = getIntent().getStringExtra(INTENT_PARAMS_SERVICE_TYPE);
                    }
                }

                // A non-empty MID extra is used directly. Otherwise the product lookup for the
                // service fills mid later from its success callback.
                if (getIntent().getStringExtra(INTENT_PARAMS_FASSPAY_MID) != null
                        && getIntent().getStringExtra(INTENT_PARAMS_FASSPAY_MID).length() > 0) {
                    this.mid = getIntent().getStringExtra(INTENT_PARAMS_FASSPAY_MID);
                } else {
                    if (serviceType.equalsIgnoreCase(Constants.SERVICE_NAME_EPAY)) {
                        // Uses the same product-id extra, default 0, that becomes billProductId
                        // below.
                        getEpayProductInfo(getIntent().getLongExtra(INTENT_PARAMS_PRODUCT_ID, 0));
                    } else if (serviceType.equalsIgnoreCase(Constants.SERVICE_NAME_WISEPAY)) {
                        getWisepayProductInfo(getIntent().getLongExtra(INTENT_PARAMS_PRODUCT_ID, 0));
                    }
                }

                this.isPostpaidService = getIntent().getBooleanExtra(INTENT_PARAMS_IS_POSTPAID, false);

                if (isPostpaidService) {
                    lblServiceValue.setText(getString(R.string.bill_summary_activity_postpaid_service_value));
                } else {
                    lblServiceValue.setText(getString(R.string.na_text));
                }

                this.isSaveFavBillChecked = getIntent().getBooleanExtra(INTENT_PARAMS_IS_SAVE_FAV_CHECKED, false);

                this.billProductId = getIntent().getLongExtra(INTENT_PARAMS_PRODUCT_ID, 0);
                // Logs the product id that all purchase calls will use.
                Log.d("BillProductId", String.valueOf(billProductId));

                Gson gson = new Gson();

                if (getIntent().getStringExtra(INTENT_PARAMS_SHOP_PRODUCT_MODEL) != null) {
                    if (getIntent().getStringExtra(INTENT_PARAMS_SHOP_PRODUCT_MODEL).length() > 0) {
                        // Parsed with Gson into the DTO; if the extra is missing or empty,
                        // shopProductModel stays null.
                        this.shopProductModel = gson.fromJson(getIntent().getStringExtra(INTENT_PARAMS_SHOP_PRODUCT_MODEL), ShopProductsDTO.class);
                    }
                }
            }
        }

        btnPayBillPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before any network or SDK work starts, so one tap yields at most one
                // payment attempt until a failure path enables it again.
                btnPayBillPayment.setEnabled(false);

                // Arguments are an empty title, an indeterminate style and cancelable=false. The
                // user cannot close it, so the callbacks are responsible for dismissing it.
                progressDialog = ProgressDialog.show(context,
                        "",
                        getString(R.string.alert_dialog_progress_dialog_message),
                        true,
                        false);

                // Turns the stored ringgit string back into a number, e.g. "12.5" becomes 12.5,
                // for the per-service formatting below.
                double dTotalPayable = Double.parseDouble(strTotalBilledAmount);

                if (Util.isOnline(context)) {
                    if (strPaymentMethod.equalsIgnoreCase(Constants.PAYMENT_METHOD_CASH_POINT)) { // point cash wallet payment method selected
                        if (serviceType.equalsIgnoreCase(Constants.SERVICE_NAME_EPAY)) {
                            // EPAY takes the amount in cents. The double is turned into a string,
                            // e.g. 12.5 gives "12.5", before Util.convertRinggitToCent.
                            String strAmountInCent = Util.convertRinggitToCent(String.valueOf(dTotalPayable));

                            createBillPaymentBodyString(strAmountInCent);
                        } else if (serviceType.equalsIgnoreCase(Constants.SERVICE_NAME_WISEPAY)) {
                            // WISEPAY takes ringgit with two decimals: 12.5 gives "12.50" and 7
                            // gives "7.00". Locale.ENGLISH keeps the '.' separator whatever the
                            // device locale.
                            String strAmountInRringgit = String.format(Locale.ENGLISH, "%.2f", dTotalPayable);

                            createWisepayBodyString(strAmountInRringgit);
                        }
                    } else if (strPaymentMethod.equalsIgnoreCase(Constants.PAYMENT_METHOD_MSSPAY)) {
                        // msisdn is read from the label here because only the wallet path sends
                        // it, inside the in-app purchase request.
                        msisdn = lblAccountNoValue.getText().toString();

                        if (serviceType.equalsIgnoreCase(Constants.SERVICE_NAME_EPAY)) {
                            transactionType = Constants.SHOP_TRANSACTION_TYPE_ETU;
                        } else {
                            transactionType = "";
                        }

                        // When the SDK is not yet initialized, the order of checks is rooted flag,
                        // then session. With no session, the session value is marked validating
                        // and init runs. A session already marked validating also inits. Any other
                        // session value routes to login. An initialized SDK skips straight to
                        // sync.
                        if (!AppCache.isSdkInitialized()) {
                            if (!AppCache.getBoolean("ROOTED_PHONE_PREF")) {
                                if(AppCache.isHaveSession()) {
                                    if (AppCache.getString("MSS_SESSION_PREFERENCE").equals(Constants.MSS_SESSION_VALIDATING)) {
                                        initSdkFirstTime();
                                    } else {
                                        invalidSessionRouteToLogin();
                                    }
                                }else {
                                    AppCache.putString("MSS_SESSION_PREFERENCE", Constants.MSS_SESSION_VALIDATING);
                                    initSdkFirstTime();
                                }
                            } else {
                                // The rooted flag is set by an earlier init error. Here the
                                // spinner is closed and the alert shown without calling the SDK.
                                progressDialog.dismiss();
                                getRootedPhoneAlertView();
                            }
                        } else {
                            performSyncData();
                        }
                    }
                } else {
                    // Offline: the button is enabled again at once, and the dialog is shown only
                    // while the activity is in the started state.
                    btnPayBillPayment.setEnabled(true);

                    if (active) {
                        progressDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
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
            }
        });
    }

    /**
     * True from onStart or onResume until onStop. Callbacks check it before showing or dismissing
     * dialogs, so results that arrive while the screen is stopped do not touch its UI.
     */
    private boolean active = false;

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set here as well as in onResume so the flag is already true between onStart and
        // onResume.
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        active = false;
    }

    /**
     * Used when the stored session value is not the validating marker. The spinner is closed and a
     * non-cancelable alert shown; OK clears user data and opens LoginActivity.
     */
    private void invalidSessionRouteToLogin() {
        if (progressDialog != null) {
            if (active) {
                progressDialog.dismiss();
            }
        }

        if (active) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setTitle(context.getString(R.string.alert_dialog_info_title));
            builder.setMessage(context.getString(R.string.alert_dialog_retrieve_member_profile_failed_message));
            builder.setPositiveButton(context.getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // User data is cleared before LoginActivity starts, so the login screen does
                    // not find the old session.
                    AppCache.clearUserData();

                    dialog.dismiss();

                    Intent intent = new Intent(context, LoginActivity.class);
                    // CLEAR_TOP together with NEW_TASK starts the login screen, clearing any
                    // activities above an existing LoginActivity instance in its task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            builder.show();
        }
    }

    /**
     * Plain informational alert; closing it does not clear any cached flags or restart anything.
     */
    private void getRootedPhoneAlertView() {
        // alert to inform user that currently using rooted phone
        if (active) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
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

    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED so the caller can tell a backed-out summary from a completed
        // payment.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the success screen closes this screen with RESULT_OK; any other
        // result leaves the summary open.
        if (requestCode == REQUEST_MAKE_BILL_PAYMENT) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_LOGIN_OTP_VALIDATE) {
            // OTP validated: the wallet flow resumes at sync data, which then leads on to CDCVM
            // validation and purchase. Other results leave the flow where it stopped.
            if (resultCode == RESULT_OK) {
                performSyncData();
            }
        } else {
            // Request codes not owned here go to the superclass, e.g. results aimed at fragments.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows msg exactly as given under the purchase-failed title. Used for error texts from the
     * server or SDK, where no transaction id is added.
     */
    private void showSpecErrorDialog(String msg) {
        if (active) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_purchase_product_failed, null);
            builder.setView(dialogView);

            CustomFontTextView purchaseFailedText = dialogView.findViewById(R.id.purchaseFailedText);
            CustomFontTextView errorMessageText = dialogView.findViewById(R.id.errorMessageText);
            Button okButton = dialogView.findViewById(R.id.okButton);

            // The dialog is shown before its texts are set. This still works because the text
            // views belong to the inflated dialogView it displays.
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();

            purchaseFailedText.setText(getString(R.string.dialog_purchase_failed_label));
            errorMessageText.setText(msg);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Builds the bill-payment-failed text from an optional transaction id and message. With id
     * "T1" and msg "m", the text is the failed message, a blank line, the transaction-id label
     * plus " T1", a blank line, and "(m)". With neither id nor message, the general error message
     * is shown instead.
     */
    private void showErrorDialog(final String strTransId, final String msg) {
        if (active) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_purchase_product_failed, null);
            builder.setView(dialogView);

            CustomFontTextView purchaseFailedText = dialogView.findViewById(R.id.purchaseFailedText);
            CustomFontTextView errorMessageText = dialogView.findViewById(R.id.errorMessageText);
            Button okButton = dialogView.findViewById(R.id.okButton);

            final AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();

            purchaseFailedText.setText(getString(R.string.dialog_bill_payment_failed_label));

            // A null or empty transaction id takes the else branch, so the transaction-id label
            // never appears without a value.
            if ((strTransId != null) && (strTransId.length() > 0)) {
                String errorText = getString(R.string.dialog_bill_payment_failed_message)
                        + "\n\n"
                        + getString(R.string.dialog_bill_payment_failed_transaction_id_text)
                        + " "
                        + strTransId;

                if ((msg != null) && (msg.length() > 0)) {
                    errorText += "\n\n" + "(" + msg + ")";
                }

                errorMessageText.setText(errorText);
            } else {
                String errorText = getString(R.string.dialog_bill_payment_failed_message);

                if ((msg != null) && (msg.length() > 0)) {
                    errorText += "\n\n" + "(" + msg + ")";
                } else {
                    // With no id and no message, the general error text replaces the failed
                    // message entirely, rather than being appended to it.
                    errorText = getString(R.string.alert_dialog_general_error_message);
                }

                errorMessageText.setText(errorText);
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Called from an SDK callback, so the dialog is built on the UI thread. OK starts fingerprint
     * setup. Cancel shows the PIN-setup success message, since the PIN step has already completed.
     */
    private void performDialogAskSetupCdcvmFingerprint() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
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
                        Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_setup_cdcvm_pin_success_message));
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Runs only when no MID came in the intent. On success, mid is set only when fasspay_mid is
     * non-empty. On failure, the server detail (or the general message) is shown and OK finishes
     * the activity without setting a result.
     */
    private void getEpayProductInfo(long productId) {
        AppApi.getEpayProductInfo(productId, new DataHandler<ShopEpayProductsDTO>(ShopEpayProductsDTO.class) {
            @Override
            public void onSuccess(ShopEpayProductsDTO data) {
                if (data != null) {
                    if (data.fasspay_mid != null) {
                        if (data.fasspay_mid.length() > 0) {
                            mid = data.fasspay_mid;
                        }
                    }
                }
            }

            @Override
            public void onFailure(ShopEpayProductsDTO data) {
                String errorMsg = getString(R.string.alert_dialog_general_error_message);
                if (data != null) {
                    if (data.detail != null) {
                        if (data.detail.length() > 0) {
                            errorMsg = data.detail;
                        }
                    }
                }

                if (active) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                    builder.setMessage(errorMsg);
                    builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            finish(); // finish this activity due to failed to get product Info
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Same flow as getEpayProductInfo, but with the WISEPAY lookup and DTO. A failure also ends
     * the screen on OK.
     */
    private void getWisepayProductInfo(long productId) {
        AppApi.getWisePayProductInfo(productId, new DataHandler<ShopWisepayProductsDTO>(ShopWisepayProductsDTO.class) {
            @Override
            public void onSuccess(ShopWisepayProductsDTO data) {
                if (data != null) {
                    if (data.fasspay_mid != null) {
                        if (data.fasspay_mid.length() > 0) {
                            mid = data.fasspay_mid;
                        }
                    }
                }
            }

            @Override
            public void onFailure(ShopWisepayProductsDTO data) {
                String errorMsg = getString(R.string.alert_dialog_general_error_message);
                if (data != null) {
                    if (data.detail != null) {
                        if (data.detail.length() > 0) {
                            errorMsg = data.detail;
                        }
                    }
                }

                if (active) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                    builder.setMessage(errorMsg);
                    builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            finish(); // finish this activity due to failed to get product Info
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Builds the EPAY cash point body with keys amount (cents), msisdn (account label) and
     * transaction_type (ETU constant), then sends it. If JSONObject.put throws, the request is not
     * sent.
     */
    private void createBillPaymentBodyString(String strAmountInCent) {
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("amount", strAmountInCent);
            jsonBody.put("msisdn", lblAccountNoValue.getText().toString());
            jsonBody.put("transaction_type", Constants.SHOP_TRANSACTION_TYPE_ETU);

            makeBillPayment(jsonBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The WISEPAY body uses keys txt_amt and txt_mobile. The ringgit string is also passed on
     * separately to makeWisepayBillPayment.
     */
    private void createWisepayBodyString(String strAmountInRinggit) {
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("txt_amt", strAmountInRinggit);
            jsonBody.put("txt_mobile", lblAccountNoValue.getText().toString());
            makeWisepayBillPayment(jsonBody.toString(), strAmountInRinggit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the cash point purchase for billProductId. A response arriving through onSuccess is
     * still checked for response_code before being treated as paid.
     */
    private void makeBillPayment(String paramJsonBody) {
        AppApi.purchaseProduct(billProductId, paramJsonBody, new DataHandler<SuccessPurchaseInfoDTO>(SuccessPurchaseInfoDTO.class) {
            @Override
            public void onSuccess(SuccessPurchaseInfoDTO data) {
                if (data != null) {
                    // Only response_code "00", compared ignoring case, takes the success path; any
                    // other code is handled as a failed payment.
                    if (data.response_code.equalsIgnoreCase("00")) { // success
                        if (isSaveFavBillChecked) {
                            // Saved for callSaveFavouriteBillPayment, which opens the success
                            // screen with these values once the favourite request returns.
                            strTransactionId = data.ret_trans_ref;
                            strPayWith = getString(R.string.payment_result_activity_payment_method_CP);

                            performSaveBillAsFavourite(shopProductModel);
                        } else {
                            // The spinner is closed before the success screen opens. The amount
                            // sent there is converted back to cents from strTotalBilledAmount.
                            progressDialog.dismiss();

                            Intent intent = new Intent(context, MakeBillPaymentSuccessActivity.class);
                            intent.putExtra("transId", data.ret_trans_ref);
                            intent.putExtra("contentMessage", lblBillerValue.getText().toString());
                            intent.putExtra("contentTitle", getString(R.string.trans_status_processing));
                            intent.putExtra("productAmount", Util.convertRinggitToCent(strTotalBilledAmount));
                            intent.putExtra("accountNo", lblAccountNoValue.getText().toString());
                            intent.putExtra("paymentMethod", getString(R.string.payment_result_activity_payment_method_CP)); // CP == "Cash Point"
                            startActivityForResult(intent, REQUEST_MAKE_BILL_PAYMENT);
                        }
                    } else { // failed
                        progressDialog.dismiss();

                        btnPayBillPayment.setEnabled(true);

                        // A non-empty error field wins and is shown verbatim. Otherwise the
                        // transaction reference and response message go through showErrorDialog's
                        // composition.
                        if (data.error != null && data.error.length() > 0) {
                            if (active) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSpecErrorDialog(data.error);
                                    }
                                });
                            }
                        } else {
                            if (active) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog(data.ret_trans_ref, data.response_msg);
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // With no response body at all, the generic composition is used: empty id and
                    // message give the general error text.
                    btnPayBillPayment.setEnabled(true);

                    progressDialog.dismiss();

                    showErrorDialog("", "");
                }
            }

            // Priority of messages: error field, then detail (shown without an id), then the
            // transaction reference with response_msg.
            @Override
            public void onFailure(SuccessPurchaseInfoDTO data) {
                progressDialog.dismiss();

                btnPayBillPayment.setEnabled(true);

                if (data != null) {
                    if (data.error != null && data.error.length() > 0) {
                        if (active) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSpecErrorDialog(data.error);
                                }
                            });
                        }
                    } else {
                        if (active) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (data.detail != null && data.detail.length() > 0) {
                                        showErrorDialog("", data.detail);
                                    } else {
                                        showErrorDialog(data.ret_trans_ref, data.response_msg);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    showErrorDialog("", "");
                }
            }
        });
    }

    /**
     * On success this only enables the button and closes the spinner; no success screen or
     * favourite save follows on this path.
     */
    private void makeWisepayBillPayment(String jsonBody, final String strAmountInRinggit) {
        AppApi.purchaseWisepayProduct(billProductId, jsonBody, new DataHandler<SuccessPurchaseWisepayInfoDTO>(SuccessPurchaseWisepayInfoDTO.class) {
            @Override
            public void onSuccess(SuccessPurchaseWisepayInfoDTO data) {
                btnPayBillPayment.setEnabled(true);

                progressDialog.dismiss();
            }

            @Override
            public void onFailure(SuccessPurchaseWisepayInfoDTO data) {
                btnPayBillPayment.setEnabled(true);

                progressDialog.dismiss();

                // Message priority is error, then detail, then response_msg, and the first
                // non-empty one is shown. With none, showErrorDialog falls back to the general
                // error text.
                if (data != null) {
                    if (active) {
                        if (data.error != null && data.error.length() > 0) { // force to show error dialog from wisepay
                            showSpecErrorDialog(data.error);
                        } else if (data.detail != null && data.detail.length() > 0) {
                            showErrorDialog("", data.detail);
                        } else if (data.response_msg != null && data.response_msg.length() > 0) {
                            showErrorDialog("", data.response_msg);
                        } else {
                            showErrorDialog("", "");
                        }
                    }
                } else {
                    if (active) {
                        showErrorDialog("", "");
                    }
                }
            }
        });
    }

    /**
     * Runs only when AppCache reports both a wallet login and a wallet id; otherwise it returns
     * without calling the SDK. It is reached after first-time init, from the pay button when
     * already initialized, and after OTP validation.
     */
    private void performSyncData() {
        if (AppCache.isWalletLogin() && AppCache.isHaveWalletID()) {
            try {
                SSMobileWalletSdk.performSyncData(this, AppCache.getString("WALLET_ID_PREF"), new SSWalletSdkSyncDataListener() {
                    @Override
                    public String onSubmitCheckStatusRequest(String payload, String payloadUrl) {
                        Util.log("*** PerformSyncDataNormal : onSubmitCheckStatusRequest : payloadUrl : " + payloadUrl);

                        String response = null;

                        if (payload != null) {
                            response = Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                        }
                        return response;
                    }

                    @Override
                    public String onSubmitRequest(String payload, String payloadUrl) {
                        Util.log("*** PerformSyncDataNormal : onSubmitRequest : payloadUrl : " + payloadUrl);

                        String response = null;

                        if (payload != null) {
                            response = Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                        }
                        return response;
                    }

                    @Override
                    public void onResponseCompleted(SSResponseVO responseVO) {
                        // The completed response is cast to SSWalletCardModelVO, the model this
                        // sync listener receives.
                        SSWalletCardModelVO ssWalletCardModelVO = (SSWalletCardModelVO) responseVO;

                        Util.log("*** PerformSyncDataNormal : onResponseCompleted ***");

                        Gson gson = new Gson();
                        Util.log("*** SSWalletCardModelVO :: " + gson.toJson(ssWalletCardModelVO));

                        // save wallet data into shared preference
                        AppCache.clearWalletInfo();
                        // The old wallet info is cleared first, then the whole synced model is
                        // stored as JSON. The in-app purchase success handler later reads and
                        // updates that JSON.
                        AppCache.saveUserWalletData(gson.toJson(ssWalletCardModelVO));

                        if (ssWalletCardModelVO.getWalletCardList() != null) {
                            if (ssWalletCardModelVO.getWalletCardList().size() > 0) {
                                // The loop stops at the first e-money card, so with several such
                                // cards the earliest listed one pays.
                                for (SSWalletCardVO walletCardVO : ssWalletCardModelVO.getWalletCardList()) {
                                    if (walletCardVO.getCardAccountType() == SSMobileWalletCoreEnumType.CardAccountType.CardAccountTypeEMoney) {
                                        cardId = walletCardVO.getCardId();

                                        break;
                                    }
                                }
                            }
                        }

                        // The button is enabled again here while the spinner stays up through
                        // validation and purchase.
                        btnPayBillPayment.setEnabled(true);

                        // Continues the chain. CDCVM validation must succeed before
                        // performInAppPurchase is called.
                        performCdcvmValidation();
                    }

                    @Override
                    public void onError(SSError ssError) {
                        Util.log("*** PerformSyncDataNormal : onError - " + ssError.getMessage() + " | " + ssError.getCode());

                        btnPayBillPayment.setEnabled(true);

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // Cached wallet data is dropped on any sync error, so no stale card list
                        // survives a failed sync.
                        if (AppCache.isHaveWalletInfo()) {
                            AppCache.clearWalletInfo();
                        }

                        // Application-type errors show no dialog. Only ACCESS_DENIED does
                        // anything: it clears the login id and re-initializes with auto login.
                        // Other error types show "message(code)", and OK repeats the ACCESS_DENIED
                        // handling.
                        if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                            if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null) {
                                    if (AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                        AppCache.clearWalletLoginID();
                                    }
                                }

                                initSdkWithAutoLogin();
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                        if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null) {
                                            if (AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                                AppCache.clearWalletLoginID();
                                            }
                                        }

                                        initSdkWithAutoLogin();
                                    }

                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }


                    // Not used by this listener; returning null gives the SDK no response for that
                    // request.
                    @Override
                    public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                        // not implemented
                        return null;
                    }
                });
            } catch (NullArgumentException e) {
                // Thrown by the SDK call itself: the button and spinner are restored so the user
                // can try again.
                btnPayBillPayment.setEnabled(true);

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the SDK to verify the user for an in-app purchase transaction, with this activity as
     * parent for its UI. Validated leads to performInAppPurchase; not validated only closes the
     * spinner.
     */
    private void performCdcvmValidation() {
        SSDesignVO ssDesignVO = new SSDesignVO();
        ssDesignVO.setParentActivity(this);

        try {
            SSMobileWalletSdk.performCdcvmValidation(this, AppCache.getString("WALLET_ID_PREF"), ssDesignVO, SSMobileWalletSdkEnum.CdcvmTransactionType.CdcvmTransactionTypeInAppPurchase, new SSWalletSdkCdcvmListener() {
                @Override
                public void onResponseCompleted(SSResponseVO responseVO) {
                    SSCdcvmVO ssCdcvmVO = (SSCdcvmVO) responseVO;

                    Util.log("*** PerformCdcvmValidation : onResponseCompleted: is validation:" + ssCdcvmVO.isCdcvmValidated());

                    if (ssCdcvmVO.isCdcvmValidated()) {
                        performInAppPurchase();
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("*** PerformCdcvmValidation : onError - " + ssError.getMessage() + " | " + ssError.getCode());

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                        // A CDCVM_NOT_CONFIGURED code starts PIN setup instead of paying.
                        // ACCESS_DENIED clears the wallet login id and cached wallet info without
                        // a dialog.
                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_CDCVM_NOT_CONFIGURED)) {
                            performSetupCDCVM();
                        } else if(ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if(AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }

                            if(AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }
                        }
                    } else {
                        // Non-application errors show "message(code)". OK applies the same code
                        // handling as the application branch above.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.alert_dialog_info_title));
                        builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                        builder.setPositiveButton(context.getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_CDCVM_NOT_CONFIGURED)) {
                                    performSetupCDCVM();
                                } else if(ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    if(AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }

                                    if(AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }
                                }

                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }

                @Override
                public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {
                }

                // A user cancel ends the flow quietly: the spinner is closed and the button state
                // is left as sync set it.
                @Override
                public void onCancelledCdcvm() {
                    Util.log("*** PerformCdcvmValidation : onCancelledCdcvm ***");

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public String onSubmitRequest(String s, String s1) {
                    // not implemented
                    return null;
                }

                @Override
                public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                    // not implemented
                    return null;
                }
            });
        } catch (NullArgumentException e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            e.printStackTrace();
        }
    }

    /**
     * Limits automatic re-init after ACCESS_DENIED to one extra attempt per chain. It is reset on
     * success and after the retry has been used.
     */
    private boolean isAutoLoginRetried = false;

    /**
     * Re-initializes the SDK with the stored wallet id, for recovery after ACCESS_DENIED. On
     * success it logs in when no wallet login is cached; otherwise the chain stops after init.
     */
    private void initSdkWithAutoLogin() {
        final String strWalletID = AppCache.getString("WALLET_ID_PREF");

        try {
            SSMobileWalletSdk.performInit(context, Constants.MSS_PAY_PMK, strWalletID, new SSWalletSdkListener() {
                @Override
                public String onSubmitRequest(String payload, String payloadUrl) {
                    Util.log("***** PerformInitWithAutoLogin : onSubmitRequest : payloadUrl : " + payloadUrl);

                    String response = null;

                    if (payload != null) {
                        // Init requests use the init endpoint; a null payload yields a null
                        // response to the SDK.
                        response = Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                    }
                    return response;
                }

                @Override
                public void onResponseCompleted(SSResponseVO responseVO) {
                    Util.log("***** PerformInitWithAutoLogin onResponseComplete ******");

                    // Success clears the retry flag so that a later ACCESS_DENIED can retry once
                    // more.
                    isAutoLoginRetried = false;

                    if (!AppCache.isWalletLogin()) {
                        performLoginWallet();
                    }
                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("***** PerformInitWithAutoLogin : onError : " + ssError.getMessage() + " | " + ssError.getCode());

                    // dismiss progress dialog
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    if (AppCache.isHaveWalletInfo()) { // there is stale wallet info, clear it
                        AppCache.clearWalletInfo();
                    }

                    if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null) {
                                if (AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                    AppCache.clearWalletLoginID();
                                }
                            }

                            // call init again
                            if (!isAutoLoginRetried) {
                                isAutoLoginRetried = true;
                                initSdkWithAutoLogin();
                            } else {
                                isAutoLoginRetried = false;
                            }
                        } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)) {
                            // Stored so later pay taps show the rooted alert from the button
                            // handler without calling the SDK again.
                            AppCache.putBoolean("ROOTED_PHONE_PREF", true);

                            // rooted phone
                            if (active) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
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
                        // Non-application errors show "message(code)". Choosing OK on
                        // ACCESS_DENIED calls init again without consulting the retry flag.
                        if (active) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                        if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null) {
                                            if (AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                                AppCache.clearWalletLoginID();
                                            }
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
            if (progressDialog != null) {
                if (active) {
                    progressDialog.dismiss();
                }
            }

            e.printStackTrace();
        }
    }

    /**
     * Logs into the wallet by wallet id. If no non-empty wallet id is cached, the login model is
     * sent without id or type set.
     */
    private void performLoginWallet() {
        SSLoginModelVO loginModelVO = new SSLoginModelVO();

        String strWalletID;

        if (AppCache.getString("WALLET_ID_PREF") != null) {
            if (AppCache.getString("WALLET_ID_PREF").length() > 0) {
                strWalletID = AppCache.getString("WALLET_ID_PREF");
                loginModelVO.setLoginId(strWalletID);
                loginModelVO.setLoginType(SSMobileWalletCoreEnumType.LoginType.LoginTypeWalletId);
            }
        }

        try {
            SSMobileWalletSdk.performLogin(this, loginModelVO, new SSWalletSdkLoginListener() {
                @Override
                public String onSubmitRequest(String payload, String payloadUrl) {
                    Util.log("*** PerformLogin : onSubmitRequest : payloadUrl : " + payloadUrl);

                    String response = null;

                    if (payload != null) {
                        response = Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                    }
                    return response;
                }

                // The SDK asks for OTP: the OTP model is passed as Gson JSON to
                // WalletOtpValidateActivity. Its RESULT_OK comes back under
                // REQUEST_LOGIN_OTP_VALIDATE and resumes at performSyncData.
                @Override
                public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {
                    Util.log("*** PerformLogin : shouldPerformOTPValidation ***");

                    Gson gson = new Gson();
                    Util.log("*** SSOtpModelVO :: " + gson.toJson(ssOtpModelVO));

                    Intent intent = new Intent(context, WalletOtpValidateActivity.class);
                    intent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_OTP_MODEL, new Gson().toJson(ssOtpModelVO));
                    intent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_FROM_WHERE, Constants.WALLET_LOGIN_OTP_VALIDATE_FROM_HOME_FRAGMENT);
                    startActivityForResult(intent, REQUEST_LOGIN_OTP_VALIDATE);
                }

                @Override
                public void onResponseCompleted(SSResponseVO responseVO) {
                    SSLoginModelVO ssLoginModelVO = (SSLoginModelVO) responseVO;

                    Util.log("*** PerformLogin : onResponseCompleted ***");

                    Gson gson = new Gson();
                    Util.log("*** SSLoginModelVO :: " + gson.toJson(ssLoginModelVO));

                    // login success
                    if (ssLoginModelVO.getLoginId() != null) {
                        // The login id is stored only when non-empty; this is the value the error
                        // handlers clear on ACCESS_DENIED.
                        if (ssLoginModelVO.getLoginId().length() > 0) {
                            AppCache.putString("WALLET_LOGIN_ID_PREF", ssLoginModelVO.getLoginId());
                        }
                    }

                    // After login, the chain goes straight to CDCVM validation and does not re-run
                    // sync, so cardId keeps whatever value an earlier sync set.
                    performCdcvmValidation();
                }

                @Override
                public void onError(SSError e) {
                    Util.log("*** PerformLogin : onError - " + e.getMessage());

                    if ((progressDialog != null) && active) {
                        progressDialog.dismiss();
                    }

                    // Application-type login errors close the spinner without any message; other
                    // types show "message(code)" while the screen is active.
                    if (e.getType() == SSErrorType.SSErrorTypeApplication) {
                        // do nothing
                    } else {
                        if (active) {
                            Util.showAlertDialog(context,
                                    getString(R.string.alert_dialog_info_title),
                                    e.getMessage() + "(" + e.getCode() + ")");
                        }
                    }
                }
            });
        } catch (NullArgumentException e) {
            if (progressDialog != null) {
                if (active) {
                    progressDialog.dismiss();
                }
            }

            e.printStackTrace();
        }
    }

    /**
     * Sets up a CDCVM PIN after validation reported it was not configured. Success offers
     * fingerprint setup when the device supports it. The payment itself is not resumed; the user
     * taps pay again.
     */
    private void performSetupCDCVM() {
        SSDesignVO ssDesignVO = new SSDesignVO();
        ssDesignVO.setParentActivity(this);

        try {
            SSMobileWalletSdk.performSetupCdcvmPIN(this, AppCache.getString("WALLET_ID_PREF"),
                    ssDesignVO, new SSWalletSdkCdcvmListener() {
                        @Override
                        public void onResponseCompleted(SSResponseVO responseVO) {
                            SSCdcvmVO ssCdcvmVO = (SSCdcvmVO) responseVO;

                            Util.log("*** PerformSetupCdcvmPIN : onResponseCompleted :: is fingerprint supported: " + ssCdcvmVO.getFingerprintSupported());

                            Gson gson = new Gson();
                            Util.log("*** SSCdcvmVO :: " + gson.toJson(ssCdcvmVO));

                            if (ssCdcvmVO.getFingerprintSupported()) {
                                performDialogAskSetupCdcvmFingerprint();
                            } else {
                                Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_setup_cdcvm_pin_success_message));
                            }
                        }

                        @Override
                        public void onError(SSError ssError) {
                            Util.log("*** PerformSetupCdcvmPIN : onError - " + ssError.getMessage() + " | " + ssError.getCode());

                            // Application-type ACCESS_DENIED clears the login id and wallet info
                            // silently. Other types show "message(code)", then do the same
                            // clean-up on OK.
                            if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                                if(ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    if(AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }

                                    if(AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }
                                }
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setCancelable(false);
                                builder.setTitle(getString(R.string.alert_dialog_info_title));
                                builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                            if(AppCache.isWalletLogin()) {
                                                AppCache.clearWalletLoginID();
                                            }

                                            if(AppCache.isHaveWalletInfo()) {
                                                AppCache.clearWalletInfo();
                                            }
                                        }

                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        }

                        @Override
                        public void onCancelledCdcvm() {
                            Util.log("*** PerformSetupCdcvmPIN : onCancelledCdcvm ***");
                        }

                        @Override
                        public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {
                        }

                        @Override
                        public String onSubmitRequest(String payload, String payloadUrl) {
                            // not implemented
                            return null;
                        }

                        @Override
                        public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                            // not implemented
                            return null;
                        }
                    });
        } catch (NullArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables fingerprint CDCVM (the boolean argument is true). Success always shows the PIN-setup
     * success message; errors follow the same ACCESS_DENIED clean-up as PIN setup.
     */
    public void performSetupCdcvmFingerprint() {
        SSDesignVO ssDesignVO = new SSDesignVO();
        ssDesignVO.setParentActivity(this);

        try {
            SSMobileWalletSdk.performSetupCdcvmFingerprint(this, AppCache.getString("WALLET_ID_PREF"),
                    true, ssDesignVO, new SSWalletSdkCdcvmListener() {
                        @Override
                        public void onResponseCompleted(SSResponseVO responseVO) {
                            SSCdcvmVO ssCdcvmVO = (SSCdcvmVO) responseVO;

                            Util.log("*** PerformSetupCdcvmFingerprint : onResponseCompleted :: is fingerprint enabled: " + ssCdcvmVO.getEnabledFingerprint());

                            Gson gson = new Gson();
                            Util.log("*** SSCdcvmVO :: " + gson.toJson(ssCdcvmVO));

                            Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_setup_cdcvm_pin_success_message));
                        }

                        @Override
                        public void onError(SSError ssError) {
                            Util.log("*** PerformSetupCdcvmFingerprint : onError - " + ssError.getMessage() + " | " + ssError.getCode());

                            // The error branches match performSetupCDCVM, except that this dialog
                            // is shown only while the activity is active.
                            if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                                if(ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    if(AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }

                                    if(AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }
                                }
                            } else {
                                if (active) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setCancelable(false);
                                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                                    builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                    builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if(ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                if(AppCache.isWalletLogin()) {
                                                    AppCache.clearWalletLoginID();
                                                }

                                                if(AppCache.isHaveWalletInfo()) {
                                                    AppCache.clearWalletInfo();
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
                        public void onCancelledCdcvm() {
                            Util.log("*** PerformSetupCdcvmFingerprint : onCancelledCdcvm ***");
                        }

                        @Override
                        public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {
                        }

                        @Override
                        public String onSubmitRequest(String payload, String payloadUrl) {
                            // not implemented
                            return null;
                        }

                        @Override
                        public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                            // not implemented
                            return null;
                        }
                    });
        } catch (NullArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the spending model from the cached wallet id, the e-money cardId from sync, the
     * amount in cents and mid, then calls the SDK purchase. The outcome is judged by the returned
     * transaction status.
     */
    private void performInAppPurchase() {
        Util.log("######## CardID : " + cardId);
        Util.log("######## Amount : " + Util.convertRinggitToCent(strTotalBilledAmount));
        Util.log("######## RM Amount : " + strTotalBilledAmount);

        // A two-decimal ringgit string for the backend request, e.g. "12.5" gives "12.50". The
        // SDK's spending detail receives cents instead.
        final String productAmount = String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(strTotalBilledAmount));

        SSSpendingModelVO ssSpendingModelVO = new SSSpendingModelVO();
        ssSpendingModelVO.setWalletId(AppCache.getString("WALLET_ID_PREF"));

        SSWalletCardVO ssWalletCardVO = new SSWalletCardVO();
        ssWalletCardVO.setCardId(cardId);
        ssSpendingModelVO.setSelectedWalletCard(ssWalletCardVO);

        SSSpendingDetailVO ssSpendingDetailVO = new SSSpendingDetailVO();
        ssSpendingDetailVO.setAmount(Util.convertRinggitToCent(strTotalBilledAmount));
        ssSpendingDetailVO.setMid(mid);
        ssSpendingModelVO.setSpendingDetail(ssSpendingDetailVO);

        try {
            SSMobileWalletSdk.performInAppPurchase(this, ssSpendingModelVO, new SSWalletSdkListener() {
                @Override
                public String onSubmitRequest(String payload, String payloadUrl) {
                    Util.log("InAppPurchase: onSubmitRequest :: " + payloadUrl);

                    String response = null;

                    if (payload != null) {
                        // The SDK payload is forwarded together with the bill details (amount,
                        // msisdn, service, product id, transaction type, wallet id, mid) to the
                        // in-app purchase endpoint.
                        response = Util.callPassingPayloadInAppPurchase(Constants.MSS_SERVER_API_ENDPOINT_IN_APP_PURCHASE, payload, payloadUrl, productAmount, msisdn, serviceType, billProductId, transactionType, AppCache.getString("WALLET_ID_PREF"), mid);
                    }
                    return response;
                }

                @Override
                public void onResponseCompleted(SSResponseVO responseVO) {
                    Util.log("InAppPurchase: onResponseCompleted");

                    SSSpendingModelVO ssSpendingModelVO = (SSSpendingModelVO) responseVO;

                    Gson gson = new Gson();

                    Util.log("*** PerformInAppPurchase - onResponseCompleted ***");
                    Util.log("SSSpendingModelVO :: " + gson.toJson(ssSpendingModelVO));

                    if (ssSpendingModelVO != null && ssSpendingModelVO.getStatus() != null) {
                        // Approved, processing and settled statuses all count as paid. Any other
                        // status code goes to the generic failure dialog.
                        if ((ssSpendingModelVO.getStatus().getCode() == SSMobileWalletCoreEnumType.TransactionStatusType.TransactionStatusTypeApproved.getId())
                                || (ssSpendingModelVO.getStatus().getCode() == SSMobileWalletCoreEnumType.TransactionStatusType.TransactionStatusTypeProcessing.getId())
                                || (ssSpendingModelVO.getStatus().getCode() == SSMobileWalletCoreEnumType.TransactionStatusType.TransactionStatusTypeSettled.getId())) {
                            // successfully purchase product
                            // update the cached MSSPay balance of the e-money card
                            if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") != null) {
                                // Rewrites the balance of the first e-money card in the cached
                                // wallet JSON, using the balance from the returned selected card,
                                // so other screens see the spent amount without a new sync.
                                if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() > 0) {
                                    SSWalletCardModelVO tempSSWalletCardModelVO = gson.fromJson(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF"), SSWalletCardModelVO.class);

                                    if (tempSSWalletCardModelVO.getWalletCardList() != null) {
                                        if (tempSSWalletCardModelVO.getWalletCardList().size() > 0) {
                                            for (SSWalletCardVO walletCardVO : tempSSWalletCardModelVO.getWalletCardList()) {
                                                if (walletCardVO.getCardAccountType() == SSMobileWalletCoreEnumType.CardAccountType.CardAccountTypeEMoney) {
                                                    walletCardVO.setCardBalance(ssSpendingModelVO.getSelectedWalletCard().getCardBalance());
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    AppCache.saveUserWalletData(gson.toJson(tempSSWalletCardModelVO));
                                }
                            }

                            // Same hand-off as the cash point path: the transaction id and wallet
                            // label are stored for the favourite callback, which then opens the
                            // success screen.
                            if (isSaveFavBillChecked) {
                                strTransactionId = ssSpendingModelVO.getTransactionId();
                                strPayWith = getString(R.string.payment_result_activity_payment_method_mss_pay);

                                performSaveBillAsFavourite(shopProductModel);
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                Intent intent = new Intent(context, MakeBillPaymentSuccessActivity.class);
                                intent.putExtra("transId", ssSpendingModelVO.getTransactionId());
                                intent.putExtra("contentMessage", lblBillerValue.getText().toString());
                                intent.putExtra("contentTitle", getString(R.string.trans_status_processing));
                                intent.putExtra("productAmount", Util.convertRinggitToCent(strTotalBilledAmount));
                                intent.putExtra("accountNo", lblAccountNoValue.getText().toString());
                                intent.putExtra("paymentMethod", getString(R.string.payment_result_activity_payment_method_mss_pay));
                                startActivityForResult(intent, REQUEST_MAKE_BILL_PAYMENT);
                            }
                        } else {
                            // The status was not one of the paid values: the button and spinner
                            // are restored and the general error is shown in the purchase-failed
                            // dialog.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            btnPayBillPayment.setEnabled(true);
                            showSpecErrorDialog(getString(R.string.alert_dialog_general_error_message));
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        btnPayBillPayment.setEnabled(true);
                        showSpecErrorDialog(getString(R.string.alert_dialog_general_error_message));
                    }
                }

                @Override
                public void onError(SSError e) {
                    Util.log("*** TempErrorTag : onError - " + e.getMessage());

                    if ((progressDialog != null) && active) {
                        progressDialog.dismiss();
                    }

                    btnPayBillPayment.setEnabled(true);

                    // Application-type purchase errors close the spinner and enable the button
                    // without any message. Other types show "message(code)".
                    if (e.getType() == SSErrorType.SSErrorTypeApplication) {
                        // error of type application
                        // do nothing
                    } else {
                        showSpecErrorDialog(e.getMessage() + "(" + e.getCode() + ")");
                    }
                }
            });
        } catch (NullArgumentException e) {
            if ((progressDialog != null) && active) {
                progressDialog.dismiss();
            }

            btnPayBillPayment.setEnabled(true);

            e.printStackTrace();
        }
    }

    /**
     * Entered only after a successful payment. An empty account label shows an alert and stops
     * there, so no favourite is saved and no success screen opens. The mobile-number text is
     * chosen when the WISEPAY product's target_label contains "Mobile".
     */
    private void performSaveBillAsFavourite(ShopProductsDTO dto) {
        String strAccountNo = lblAccountNoValue.getText().toString().trim();

        // Both conditions test the same thing after trim(): a blank label, e.g. "  ", becomes ""
        // and matches.
        if ((strAccountNo.equals("")) || (strAccountNo.length() == 0)) {
            if (active) {
                if (dto.wisepay_product != null) {
                    if (dto.wisepay_product.target_label.contains("Mobile")) {
                        Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_bill_payment_mobile_number_empty_message));
                    } else {
                        Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_bill_payment_account_number_empty_message));
                    }
                } else {
                    Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_bill_payment_account_number_empty_message));
                }
            }
        } else {
            String tempMobileNumber = strAccountNo;

            if (dto.wisepay_product != null) {
                if (dto.wisepay_product.target_label.contains("Mobile")) {
                    // For WISEPAY mobile targets, non-digits are stripped and a leading 6 is added
                    // when missing. For example, "(01) 23" becomes "0123" and then "60123"; "6012"
                    // is kept as-is.
                    tempMobileNumber = tempMobileNumber.replaceAll("[^0-9]", "");

                    if (!tempMobileNumber.startsWith("6")) {
                        tempMobileNumber = "6" + tempMobileNumber;
                    }
                }
            }

            createFavouriteBillPaymentBody(tempMobileNumber, dto);
        }
    }

    /**
     * service_name and product come from the first non-null product in the order EPAY, WISEPAY,
     * mobilityone. With none set, only account_number is sent.
     */
    private void createFavouriteBillPaymentBody(String strAccountNo, ShopProductsDTO dto) {
        try {
            JSONObject jsonBody = new JSONObject();

            jsonBody.put("account_number", strAccountNo);
            if (dto.epay_product != null) {
                jsonBody.put("service_name", Constants.SERVICE_NAME_EPAY);
                jsonBody.put("product", dto.epay_product.id);
            } else if (dto.wisepay_product != null) {
                jsonBody.put("service_name", Constants.SERVICE_NAME_WISEPAY);
                jsonBody.put("product", dto.wisepay_product.id);
            } else if (dto.mobilityone_product != null) {
                jsonBody.put("service_name", Constants.SERVICE_NAME_MOBILITY_ONE);
                jsonBody.put("product", dto.mobilityone_product.id);
            }

            Util.log("**********\n" + jsonBody.toString() + "\n***********");

            callSaveFavouriteBillPayment(jsonBody.toString(), dto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The payment has already succeeded, so both callbacks open the success screen using
     * strTransactionId and strPayWith. A failed save only adds an info alert about the favourite.
     */
    private void callSaveFavouriteBillPayment(String jsonBody, final ShopProductsDTO shopProductsDTO) {
        AppApi.addFavouritesBillPayment(jsonBody, new DataHandler<FavouriteBillPaymentDTO>(FavouriteBillPaymentDTO.class) {
            @Override
            public void onSuccess(FavouriteBillPaymentDTO data) {
                progressDialog.dismiss();

                if (data != null) {
                    if (data.service_name != null) {
                        if (data.service_name.length() > 0) {
                            Intent intent = new Intent();

                            // Extras depend on the service_name the server echoes back. WISEPAY
                            // min and max are turned into cents with convertRinggitToCent and
                            // Long.parseLong, while EPAY values are copied as they are.
                            if (data.service_name.equalsIgnoreCase(Constants.SERVICE_NAME_EPAY)) {
                                intent.putExtra("productPaymentName", shopProductsDTO.epay_product.name);
                                intent.putExtra("accNum", data.account_number);
                                intent.putExtra("pk", data.id);
                                intent.putExtra("imageUrl", shopProductsDTO.epay_product.image);
                                intent.putExtra("product", data.product);
                                intent.putExtra("minValue", shopProductsDTO.epay_product.min_value);
                                intent.putExtra("maxValue", shopProductsDTO.epay_product.max_value);
                                intent.putExtra("productType", data.service_name);
                                intent.putExtra("fasspayMid", shopProductsDTO.epay_product.fasspay_mid);
                                intent.putExtra("tnc", shopProductsDTO.epay_product.tnc);
                            } else if (data.service_name.equalsIgnoreCase(Constants.SERVICE_NAME_WISEPAY)) {
                                intent.putExtra("productPaymentName", shopProductsDTO.wisepay_product.name);
                                intent.putExtra("accNum", data.account_number);
                                intent.putExtra("pk", data.id);
                                intent.putExtra("imageUrl", shopProductsDTO.wisepay_product.image);
                                intent.putExtra("product", data.product);
                                intent.putExtra("minValue", Long.parseLong(Util.convertRinggitToCent(shopProductsDTO.wisepay_product.min_value)));
                                intent.putExtra("maxValue", Long.parseLong(Util.convertRinggitToCent(shopProductsDTO.wisepay_product.max_value)));
                                intent.putExtra("productType", data.service_name);
                                intent.putExtra("fasspayMid", shopProductsDTO.wisepay_product.fasspay_mid);
                                intent.putExtra("tnc", shopProductsDTO.wisepay_product.tnc);
                            } else if (data.service_name.equalsIgnoreCase(Constants.SERVICE_NAME_MOBILITY_ONE)) {
                                intent.putExtra("productPaymentName", shopProductsDTO.mobilityone_product.name);
                                intent.putExtra("accNum", data.account_number);
                                intent.putExtra("pk", data.id);
                                intent.putExtra("imageUrl", shopProductsDTO.mobilityone_product.image);
                                intent.putExtra("product", data.product);
                                intent.putExtra("productType", data.service_name);
                                intent.putExtra("fasspayMid", shopProductsDTO.mobilityone_product.fasspay_mid);
                            }
                            // The success intent carries the transaction id and payment label
                            // saved by the payment callback, plus the label texts and the amount
                            // in cents.
                            if (shopProductsDTO != null) {
                                Intent intent1 = new Intent(context, MakeBillPaymentSuccessActivity.class);
                                intent1.putExtra("transId", strTransactionId);
                                intent1.putExtra("contentMessage", lblBillerValue.getText().toString());
                                intent1.putExtra("contentTitle", getString(R.string.trans_status_processing));
                                intent1.putExtra("productAmount", Util.convertRinggitToCent(strTotalBilledAmount));
                                intent1.putExtra("accountNo", lblAccountNoValue.getText().toString());
                                intent1.putExtra("paymentMethod", strPayWith);
                                startActivityForResult(intent1, REQUEST_MAKE_BILL_PAYMENT);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(FavouriteBillPaymentDTO dto) {
                if (shopProductsDTO != null) {
                    Intent intent = new Intent(context, MakeBillPaymentSuccessActivity.class);
                    intent.putExtra("transId", strTransactionId);
                    intent.putExtra("contentMessage", lblBillerValue.getText().toString());
                    intent.putExtra("contentTitle", getString(R.string.trans_status_processing));
                    intent.putExtra("productAmount", Util.convertRinggitToCent(strTotalBilledAmount));
                    intent.putExtra("accountNo", lblAccountNoValue.getText().toString());
                    intent.putExtra("paymentMethod", strPayWith);
                    startActivityForResult(intent, REQUEST_MAKE_BILL_PAYMENT);
                }

                // The alert opens after the success screen has been started, and only while this
                // activity is still active.
                if (active) {
                    progressDialog.dismiss();

                    Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_save_favourite_bill_payment_failed_message));
                }
            }
        });
    }

    /**
     * First SDK init for this session. Success stores a marker under MSS_IS_INITIALIZED_SDK and
     * continues to sync data. Errors clear cached wallet info, then branch on type and code.
     */
    private void initSdkFirstTime() {
        final String strWalletID = AppCache.getString("WALLET_ID_PREF");

        try {
            SSMobileWalletSdk.performInit(context, Constants.MSS_PAY_PMK, strWalletID, new SSWalletSdkListener() {
                @Override
                public String onSubmitRequest(String payload, String payloadUrl) {
                    Util.log("***** PerformInitFirstTime : onSubmitRequest : payloadUrl : " + payloadUrl);

                    String response = null;

                    if (payload != null) {
                        response = Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                    }
                    return response;
                }

                @Override
                public void onResponseCompleted(SSResponseVO responseVO) {
                    Util.log("***** PerformInitFirstTime onResponseCompleted ******");

                    // mark the SDK as initialized
                    AppCache.putString("MSS_IS_INITIALIZED_SDK", "MSS_IS_INITIALIZED_SDK");

                    // Init must finish before sync, because performSyncData calls the SDK with the
                    // stored wallet id.
                    performSyncData();
                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("***** PerformInitFirstTime : onError : " + ssError.getMessage() + " | " + ssError.getCode());

                    if (AppCache.isHaveWalletInfo()) {
                        AppCache.clearWalletInfo();
                    }

                    if (progressDialog != null) {
                        if (active) {
                            progressDialog.dismiss();
                        }
                    }

                    if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                        // ACCESS_DENIED here clears the login id and hands over to
                        // initSdkWithAutoLogin, which applies its own one-retry limit.
                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null) {
                                if (AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                    AppCache.clearWalletLoginID();
                                }
                            }

                            // call init again
                            initSdkWithAutoLogin();
                        } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)) {
                            // Set immediately, and set again in the dialog's OK handler, so the
                            // flag is stored even when the screen is not active and no dialog is
                            // shown.
                            AppCache.putBoolean("ROOTED_PHONE_PREF", true);

                            // rooted phone
                            if (active) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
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
                            // any other general error when SDK error occurs
                            if (AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }
                        }
                    } else {
                        // Non-application errors show "message(code)". OK clears the login id for
                        // every code, checking emptiness first for ACCESS_DENIED, and does not
                        // call init again.
                        if (active) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                        if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null) {
                                            if (AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                                AppCache.clearWalletLoginID();
                                            }
                                        }
                                    } else {
                                        // any other general error when SDK error occurs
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
        } catch (NullArgumentException e) {
            // Thrown by performInit itself. The spinner is dismissed only while active, and the
            // pay button is not enabled again on this path.
            e.printStackTrace();

            if (progressDialog != null) {
                if (active) {
                    progressDialog.dismiss();
                }
            }
        }
    }
}
