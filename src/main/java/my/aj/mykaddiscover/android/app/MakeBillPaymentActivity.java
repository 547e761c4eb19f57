/*
 * Lets the user type a bill amount for one biller and pick one of two payment methods, then checks
 * the amount in cents against the caller's minimum and maximum before opening the bill summary
 * screen. onCreate fills the labels from the launching intent and, when no mid arrives, fetches
 * one by product type. The amount label, redrawn on every keystroke, is what the Next button,
 * navigation and purchase read back. A wallet SDK path chains sync, Cdcvm validation and in-app
 * purchase, branching to re-init, login, OTP or Cdcvm setup on certain errors. isContextActive
 * decides whether callbacks may show dialogs.
 */
package my.aj.mykaddiscover.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.raltalin.android.http.DataHandler;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.ShopEpayProductsDTO;
import my.aj.mykaddiscover.android.model.ShopWisepayProductsDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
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

/**
 * Extending SwipeBackActivity gives this screen a swipe-to-close gesture, which onCreate limits to
 * the left edge.
 */
public class MakeBillPaymentActivity extends SwipeBackActivity
{
    /**
     * Extra keys read in onCreate. Each string extra is used only when it is non-null and
     * non-empty. The min, max and product id extras are read as longs that default to 0, and min
     * and max are treated as cents.
     */
    public static final String INTENT_PARAMS_BILL_PRODUCT_NAME        = "billPorductName";
    public static final String INTENT_PARAMS_BILL_ACC_NO              = "billAccNo";
    public static final String INTENT_PARAMS_BILL_MID                 = "billMid";
    public static final String INTENT_PARAMS_BILL_TERMS_AND_CONDITIONS= "termsAndConditions";
    public static final String INTENT_PARAMS_BILL_MIN_VALUE           = "minValue";
    public static final String INTENT_PARAMS_BILL_MAX_VALUE           = "maxValue";
    public static final String INTENT_PARAMS_BILL_PRODUCT_ID          = "billProductId";
    public static final String INTENT_PARAMS_TNC_CONTENT              = "TnC_Content";
    public static final String INTENT_PARAMS_BILL_PRODUCT_TYPE        = "productType";

    /**
     * Holds the activity itself so anonymous listeners and SDK callbacks can pass it to dialog
     * builders and intents, where a bare this would mean the listener.
     */
    private Context context = this;

    /**
     * Request codes matched in onActivityResult. REQUEST_MAKE_BILL_PAYMENT is used for both the
     * bill summary screen and the wallet purchase summary screen, so an OK result from either one
     * closes this activity.
     */
    private final int                 REQUEST_MAKE_BILL_PAYMENT   = 111;
    private final int                 REQUEST_LOGIN_OTP_VALIDATE  = 222;
    private final int                 REQUEST_PAY_PAYMENT         = 333;

    /**
     * True between onStart/onResume and onStop. Async callbacks check it before building dialogs,
     * and some also check it before dismissing the progress dialog, so nothing is shown on a
     * stopped screen.
     */
    private boolean                   isContextActive             = false;

    /**
     * lblDefaultBillPaymentAmount holds the formatted amount and is the value later parsed for
     * validation, navigation and the purchase request, not the edit field itself.
     */
    private TextView lblPayToValue, lblAccountNumberValue, lblDefaultBillPaymentAmount, lblTnCContent;
    private EditText txtBillPaymentAmount;
    private Button btnCashPoint, btnMssPay, btnNextBillPayment;
    private String                    mid;
    private long                      minValue;
    private long                      maxValue;
    /**
     * Stays null until the cash point or wallet button is tapped. The Next button is enabled only
     * when this and the amount text are both non-empty.
     */
    private String                    paymentMethod;
    /**
     * Read from the intent in onCreate and passed on both to the bill summary screen and to the
     * in-app purchase request.
     */
    private long                      billProductId;
    /**
     * Product type from the intent. It chooses which product endpoint supplies mid, and navigation
     * sends the epay name instead when it is null.
     */
    private String                    serviceType;
    /**
     * Raw text of the amount field, taken as a count of cents. Example: typing 1050 leads to 10.5
     * being formatted into the amount label.
     */
    private String strAmount         = "0";

    private String                    msisdn;
    private String                    transactionType;
    /**
     * Id of the first e-money card found by the last successful data sync. It is sent as the
     * selected card in the purchase request and keeps its previous value if no such card is found.
     */
    private String                    cardId;
    /**
     * Checked for null before each dismiss, so every error and completion path can dismiss it
     * without knowing whether it exists.
     */
    private ProgressDialog            progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_bill_payment);
        ButterKnife.bind(this);
        // AppCache must be set up before the isWalletLogin check below and before any wallet
        // callback reads cached preferences.
        AppCache.init(context);
        Window window = getWindow();
        // Clearing the translucent flag and asking to draw the system bar background lets
        // setStatusBarColor paint the status bar white.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBarMakeBillPayment);
        AppImageView backIcon = (AppImageView) toolbar.findViewById(R.id.toolbarBackIcon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        CustomFontTextView titleLabel = (CustomFontTextView) toolbar.findViewById(R.id.toolbarTitle);
        titleLabel.setText(getString(R.string.favourite_bill_activity_top_bar_title));
        setSupportActionBar(toolbar);
        // The action bar is only switched off after the null check, because setSupportActionBar
        // may not yield one. The toolbar supplies its own back icon and title instead.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        //init GUI
        lblPayToValue            = findViewById(R.id.lblPayToValue);
        lblAccountNumberValue    = findViewById(R.id.lblAccountNumberValue);

        TextView billPaymentMinAmountLabel  = findViewById(R.id.billPaymentMinAmount);
        TextView billPaymentMaxAmountLabel  = findViewById(R.id.billPaymentMaxAmount);
        txtBillPaymentAmount                = findViewById(R.id.txtBillPaymentAmount);

        btnCashPoint            = findViewById(R.id.btnCashPoint);
        btnMssPay               = findViewById(R.id.btnMssPay);
        btnNextBillPayment      = findViewById(R.id.btnNextBillPayment);

        lblTnCContent           = findViewById(R.id.lblTnCContent);
        ImageView imgBillPaymentInfoIcon = findViewById(R.id.imgBillPaymentInfoIcon);
        TextView lblBillPaymentInfoMessage = findViewById(R.id.lblBillPaymentInfoMessage);
        lblDefaultBillPaymentAmount     = findViewById(R.id.lblDefaultBillPaymentAmount);

        // Next starts disabled and gray. It is enabled only once both an amount and a payment
        // method exist, which the watcher and both method buttons check.
        btnNextBillPayment.setEnabled(false);
        btnNextBillPayment.setBackgroundResource(R.drawable.solid_button_gray);

        // The wallet payment button appears only when the cache reports a wallet login. Otherwise
        // it is INVISIBLE, which keeps its layout space, and disabled.
        if(AppCache.isWalletLogin()){
            btnMssPay.setVisibility(View.VISIBLE);
            btnMssPay.setEnabled(true);
        }else{
            btnMssPay.setVisibility(View.INVISIBLE);
            btnMssPay.setEnabled(false);
        }
        // With no extras at all, every label keeps its layout text, mid stays null, and min and
        // max stay 0. A max of 0 means the upper bound check is skipped on Next.
        if(getIntent() != null && getIntent().getExtras() != null)
        {
            if(getIntent().getStringExtra(INTENT_PARAMS_BILL_PRODUCT_NAME) != null && getIntent().getStringExtra(INTENT_PARAMS_BILL_PRODUCT_NAME).length() > 0)
                lblPayToValue.setText(getIntent().getStringExtra(INTENT_PARAMS_BILL_PRODUCT_NAME));

            if(getIntent().getStringExtra(INTENT_PARAMS_BILL_ACC_NO) != null && getIntent().getStringExtra(INTENT_PARAMS_BILL_ACC_NO).length() > 0)
                lblAccountNumberValue.setText(getIntent().getStringExtra(INTENT_PARAMS_BILL_ACC_NO));

            // serviceType is read before mid because the mid fallback below needs it to pick an
            // endpoint.
            if(getIntent().getStringExtra(INTENT_PARAMS_BILL_PRODUCT_TYPE) != null && getIntent().getStringExtra(INTENT_PARAMS_BILL_PRODUCT_TYPE).length()>0){
                serviceType = getIntent().getStringExtra(INTENT_PARAMS_BILL_PRODUCT_TYPE);
            }

            // A mid from the intent wins. Otherwise it is fetched asynchronously, so mid stays
            // null until that call succeeds.
            if (getIntent().getStringExtra(INTENT_PARAMS_BILL_MID) != null && getIntent().getStringExtra(INTENT_PARAMS_BILL_MID).length() > 0) {
                mid = getIntent().getStringExtra(INTENT_PARAMS_BILL_MID);
            }else{
                // If serviceType is null or matches neither name, no fetch is made and mid stays
                // null.
                if(serviceType!=null) {
                    if (serviceType.equalsIgnoreCase(Constants.SERVICE_NAME_EPAY)) {
                        getEpayProductInfo(getIntent().getLongExtra(INTENT_PARAMS_BILL_PRODUCT_ID, 0));
                    }
                    else if (serviceType.equalsIgnoreCase(Constants.SERVICE_NAME_WISEPAY)) {
                        getWisepayProductInfo(getIntent().getLongExtra(INTENT_PARAMS_BILL_PRODUCT_ID, 0));
                    }
                }

            }

            // The terms text, the info icon and the info message are shown or hidden together,
            // depending on whether the TnC extra is non-empty.
            if (getIntent().getStringExtra(INTENT_PARAMS_TNC_CONTENT) != null && getIntent().getStringExtra(INTENT_PARAMS_TNC_CONTENT).length() > 0)
            {
                lblTnCContent.setVisibility(View.VISIBLE);
                imgBillPaymentInfoIcon.setVisibility(View.VISIBLE);
                lblBillPaymentInfoMessage.setVisibility(View.VISIBLE);
                lblTnCContent.setText(getIntent().getStringExtra(INTENT_PARAMS_TNC_CONTENT));
            }
            else
            {
                lblTnCContent.setVisibility(View.GONE);
                lblBillPaymentInfoMessage.setVisibility(View.GONE);
                imgBillPaymentInfoIcon.setVisibility(View.GONE);
            }

            // Product id, min and max default to 0 when the extra is absent. The product id is
            // also read again above, directly from the intent, so this order does not affect the
            // fetch.
            billProductId   = getIntent().getLongExtra(INTENT_PARAMS_BILL_PRODUCT_ID, 0);
            minValue        = getIntent().getLongExtra(INTENT_PARAMS_BILL_MIN_VALUE, 0);
            maxValue        = getIntent().getLongExtra(INTENT_PARAMS_BILL_MAX_VALUE, 0);

            // Both limit labels use the same "label : currency value" pattern. The cent value is
            // passed to Util.convertCentToRinggit as a string.
            billPaymentMinAmountLabel.setText(String.format("%s : %s %s",
                    getString(R.string.wallet_top_up_min_amount_label),
                    getString(R.string.ringgit_malaysia),
                    Util.convertCentToRinggit(String.valueOf(minValue))));

            billPaymentMaxAmountLabel.setText(String.format("%s : %s %s",
                    getString(R.string.wallet_top_up_max_amount_label),
                    getString(R.string.ringgit_malaysia),
                    Util.convertCentToRinggit(String.valueOf(maxValue))));
        }

        // The watcher keeps three things in step: strAmount, the formatted amount label, and
        // whether Next is enabled. The field text is also cut to at most ten whole digits and two
        // decimal places.
        txtBillPaymentAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs before afterTextChanged trims the text, so the label may briefly reflect
                // untrimmed input. The setText in afterTextChanged then fires this method again
                // with the trimmed value.
                String sAmount = s.toString();
                if(s.toString()=="")
                {
                    strAmount="0";
                }
                else {
                    strAmount =sAmount;
                }
                updateAmountUI();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This method is reached only through the watcher. perfectDecimal reads charAt(0),
                // so it is called only inside the length > 0 branch below.
                String amountToBillPayment = txtBillPaymentAmount.getText().toString();
                if(amountToBillPayment.length() > 0)
                {
                    //check payment method
                    if(paymentMethod != null && paymentMethod.length() > 0)
                    {
                        btnNextBillPayment.setEnabled(true);
                        btnNextBillPayment.setBackgroundResource(R.drawable.solid_button);
                    }
                    else
                    {
                        btnNextBillPayment.setEnabled(false);
                        btnNextBillPayment.setBackgroundResource(R.drawable.solid_button_gray);
                    }

                    // Example: "12345678901" becomes "1234567890", ".5" becomes "0.5", and "1.234"
                    // becomes "1.23".
                    String afterEditTxt = perfectDecimal(amountToBillPayment, 10, 2);
                    if (!afterEditTxt.equals(amountToBillPayment))
                    {
                        // setText fires this watcher again. On the second pass the trimmed text
                        // equals its perfectDecimal result, so it stops there. The cursor is moved
                        // to the end, because setText would otherwise place it at the start.
                        txtBillPaymentAmount.setText(afterEditTxt);
                        txtBillPaymentAmount.setSelection(txtBillPaymentAmount.getText().length());
                    }
                }
                else
                {
                    // Clearing the field always disables Next, whatever payment method is chosen.
                    btnNextBillPayment.setEnabled(false);
                    btnNextBillPayment.setBackgroundResource(R.drawable.solid_button_gray);
                }
            }
        });

        // Choosing cash point only needs non-blank amount text to enable Next, because the tap
        // itself sets paymentMethod. The chosen button gets the primary border and the other one
        // gets the gray border.
        btnCashPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(txtBillPaymentAmount.getText().toString().trim().length() > 0)
                {
                    btnNextBillPayment.setEnabled(true);
                    btnNextBillPayment.setBackgroundResource(R.drawable.solid_button);
                }
                else
                {
                    btnNextBillPayment.setEnabled(false);
                    btnNextBillPayment.setBackgroundResource(R.drawable.solid_button_gray);
                }
                btnCashPoint.setBackgroundResource(R.drawable.rounded_background_primary_border);
                btnMssPay.setBackgroundResource(R.drawable.rounded_background_gray_border);
                paymentMethod = Constants.PAYMENT_METHOD_CASH_POINT;
            }
        });

        // Mirror of the cash point handler: same enabling rule, swapped borders, and the wallet
        // method constant stored in paymentMethod.
        btnMssPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(txtBillPaymentAmount.getText().toString().trim().length() > 0)
                {
                    btnNextBillPayment.setEnabled(true);
                    btnNextBillPayment.setBackgroundResource(R.drawable.solid_button);
                }
                else
                {
                    btnNextBillPayment.setEnabled(false);
                    btnNextBillPayment.setBackgroundResource(R.drawable.solid_button_gray);
                }
                btnCashPoint.setBackgroundResource(R.drawable.rounded_background_gray_border);
                btnMssPay.setBackgroundResource(R.drawable.rounded_background_primary_border);
                paymentMethod = Constants.PAYMENT_METHOD_MSSPAY;
            }
        });

        // Validates the formatted amount against minValue and maxValue in cents. Only an amount
        // inside the range opens the bill summary.
        btnNextBillPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first blocks repeat taps. The button comes back only through a
                // dialog's OK button or a RESULT_CANCELED result from the summary screen, so if no
                // dialog is shown it stays disabled.
                btnNextBillPayment.setEnabled(false);
                if(txtBillPaymentAmount.getText() != null)
                {
                    // The amount comes from the formatted label, with commas removed, rather than
                    // from the edit field.
                    double amountRM = Double.parseDouble(lblDefaultBillPaymentAmount.getText().toString().replace(",", ""));
                    // Rounding through "%.0f" guards against binary error. 0.29 * 100 is
                    // 28.999999999999996, which a plain long cast would make 28, while the format
                    // gives "29". The ENGLISH locale keeps the digits parseable by Long.parseLong.
                    long amountCent = Long.parseLong(String.format(Locale.ENGLISH, "%.0f", (amountRM * 100)));

                    // With minValue at 0, any non-negative amount passes this check.
                    if(amountCent < minValue)
                    {
                        // movePointLeft(2) turns cents into ringgit for the message. Example: 150
                        // becomes 1.50, shown as "RM1.50".
                        BigDecimal minValueInDecimal = BigDecimal.valueOf(minValue).movePointLeft(2);
                        if(isContextActive)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(String.format(getString(R.string.alert_dialog_bill_payment_less_than_min_value_message), "RM"+minValueInDecimal));
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    btnNextBillPayment.setEnabled(true);
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                    else if(amountCent > maxValue && maxValue > 0)
                    {
                        BigDecimal maxValueInDecimal = BigDecimal.valueOf(maxValue).movePointLeft(2);
                        if(isContextActive)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(String.format(getString(R.string.alert_dialog_bill_payment_more_than_max_value_message), "RM"+maxValueInDecimal));
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    btnNextBillPayment.setEnabled(true);
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                    else
                    {
                        //GO TO BILL PAYMENT SUMMARY ACTIVITY
                        performNavigateToBillSummary();
                    }
                }
            }
        });

        // Touching the amount label moves focus to the hidden-looking input field and asks for the
        // soft keyboard, so the label acts as the visible input.
        lblDefaultBillPaymentAmount.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(getCurrentFocus() != null)
                    imm.showSoftInput(getCurrentFocus(), 0);
                txtBillPaymentAmount.requestFocus();
                // Returning false leaves the touch unconsumed, so the view's normal click handling
                // still runs.
                return false;
            }
        });

    }
    /**
     * Redraws the amount label from strAmount. Any positive number is formatted. Text that does
     * not parse leaves the label unchanged.
     */
    private void updateAmountUI()
    {
        // Example: "" and "0" take the else branch and show the formatted 0. "250" is positive, so
        // 2.5 is formatted.
        if (!strAmount.equals("") && !strAmount.equals("0"))
        {
            try
            {
                // Only positive values redraw the label, so a parsed zero such as "0.0" keeps the
                // previous text.
                if (Double.parseDouble(strAmount) > 0)
                {
                    lblDefaultBillPaymentAmount.setText(getDisplayAmount(strAmount));
                }
            }
            catch (NumberFormatException e)
            {
                // Text such as a lone "." is not a number yet; the label keeps its last value.
            }
        }
        else
        {
            lblDefaultBillPaymentAmount.setText(getDisplayAmount(strAmount));
        }
    }
    /**
     * Formats the current amount as ringgit. Any non-empty argument makes it use the strAmount
     * field, and an empty or null argument gives 0.
     */
    private String getDisplayAmount(String strDisplayAmount)
    {
        String stringAmount;
        if (strDisplayAmount == null)
            strDisplayAmount = "";

        if (!strDisplayAmount.equals(""))
            stringAmount = strAmount;
        else
            stringAmount = "0";

        // Divides by 100 because strAmount counts cents. Example: "1999" gives 19.99. The true
        // flag is passed to StringFormatUtil.formatNumber as is.
        return StringFormatUtil.formatNumber(Double.parseDouble(stringAmount) / 100, true);
    }
    /**
     * Does the same as the amount label's touch listener: it shows the soft keyboard for the
     * focused view and moves focus to the amount field. Its View parameter fits a click-handler
     * signature.
     */
    public void lblOnClicked(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getCurrentFocus() != null)
            imm.showSoftInput(getCurrentFocus(), 0);
        txtBillPaymentAmount.requestFocus();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // onResume and onStart both set the flag, so dialogs are allowed again as soon as the
        // screen becomes visible.
        isContextActive = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // After onStop, callbacks that check the flag skip their dialogs, and some skip their
        // progress dismissals.
        isContextActive = false;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        isContextActive = true;
    }

    @Override
    public void onBackPressed()
    {
        // finish() runs after the default back handling, so the activity closes even if back
        // handling is overridden elsewhere.
        super.onBackPressed();
        finish();
    }


    /**
     * Routes results from the screens started here. Unknown request codes fall through to the
     * default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == REQUEST_MAKE_BILL_PAYMENT)
        {
            if(resultCode == RESULT_OK)
            {
                // Passes RESULT_OK up to whoever opened this screen, then closes. This applies to
                // both summary screens that share this request code.
                setResult(RESULT_OK);
                finish();
            }
            else if(resultCode == RESULT_CANCELED)
            {
                // A cancelled summary means the user came back to edit, so Next is re-enabled
                // after the click handler disabled it.
                if(btnNextBillPayment != null)
                    btnNextBillPayment.setEnabled(true);
            }
        }
        else if(requestCode == REQUEST_LOGIN_OTP_VALIDATE)
        {
            // A successful OTP validation continues the wallet chain with a data sync. Any other
            // result ends the chain here.
            if(resultCode == RESULT_OK)
                performSyncData();
        }
        else if(requestCode == REQUEST_PAY_PAYMENT) {
            // Only RESULT_OK is acted on for this code, by passing it up and closing.
            if (resultCode == RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }

        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies str one character at a time and stops at the first digit that would exceed
     * MAX_BEFORE_POINT whole digits or MAX_DECIMAL decimal digits, returning the prefix kept so
     * far. str must be non-empty, because charAt(0) is read first.
     */
    public String perfectDecimal(String str, int MAX_BEFORE_POINT, int MAX_DECIMAL){

        // A leading dot gets a zero in front, so ".75" is checked as "0.75".
        if(str.charAt(0) == '.')  str = "0"+str;

        int max = str.length();

        String rFinal = "";
        boolean after = false;
        int i = 0, up = 0, decimal = 0;

        for (; i < max; i++)
        {
            char t = str.charAt(i);

            // Until a dot is seen, every character counts toward the whole-number limit. Once
            // after is true, every non-dot character counts as a decimal digit.
            if (t != '.' && after == false)
            {
                up++;
                // Example with MAX_BEFORE_POINT 10: the 11th whole digit returns the first ten
                // characters.
                if(up > MAX_BEFORE_POINT)  return rFinal;
            }
            else if (t == '.') after = true;
            else
            {
                decimal++;
                // Example with MAX_DECIMAL 2: in "3.456" the third decimal returns "3.45".
                if(decimal > MAX_DECIMAL)  return rFinal;
            }

            rFinal = rFinal + t;

        }

        return rFinal;
    }
    /**
     * Sends everything the bill summary needs as extras. The amount is re-derived from the
     * formatted label and converted to cents by Util.convertRinggitToCent.
     */
    private void performNavigateToBillSummary()
    {
        String sBilledAmount = Util.convertRinggitToCent(lblDefaultBillPaymentAmount.getText().toString());

        Intent intent = new Intent(context, BillPaymentSummaryActivity.class);
        intent.putExtra("billedAmount", sBilledAmount);
        intent.putExtra("biller", lblPayToValue.getText().toString());
        intent.putExtra("paymentMethod", paymentMethod);
        intent.putExtra("accountNo", lblAccountNumberValue.getText().toString().trim());
        // A null serviceType is sent as the epay service name.
        intent.putExtra("serviceType", serviceType != null ? serviceType : Constants.SERVICE_NAME_EPAY);
        // mid may still be null here if the product lookup has not finished or failed, or if no
        // lookup was made.
        intent.putExtra("fasspayMID", mid);
        intent.putExtra("productID", billProductId);
        // Started for a result so that OK closes this screen and cancel re-enables Next.
        startActivityForResult(intent, REQUEST_MAKE_BILL_PAYMENT);
    }

    /**
     * Shows a non-cancelable failure dialog from a custom layout with the given message. The OK
     * button only dismisses it, and nothing is shown when the screen is not active.
     */
    private void showSpecErrorDialog(String message) {
        if(isContextActive)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_purchase_product_failed, null);
            builder.setView(dialogView);

            CustomFontTextView purchaseFailedText = (CustomFontTextView) dialogView.findViewById(R.id.purchaseFailedText);
            CustomFontTextView errorMessageText = (CustomFontTextView) dialogView.findViewById(R.id.errorMessageText);

            Button okButton = (Button) dialogView.findViewById(R.id.okButton);
            final AlertDialog errorDialog = builder.create();
            errorDialog.setCancelable(false);
            // The text is set after show(). This works because the views belong to the inflated
            // dialogView held here.
            errorDialog.show();
            purchaseFailedText.setText(getString(R.string.dialog_purchase_failed_label));
            errorMessageText.setText(message);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });
        }
    }
    /**
     * Looks up the epay product to get a mid when the intent did not supply one. Success only
     * updates mid. Failure shows an error dialog that closes the screen.
     */
    private void getEpayProductInfo(long productId) {

        AppApi.getEpayProductInfo(productId, new DataHandler<ShopEpayProductsDTO>(ShopEpayProductsDTO.class) {
            @Override
            public void onSuccess(ShopEpayProductsDTO data) {
                // A null body or an empty fasspay_mid leaves mid as it was.
                if (data != null) {
                    if (data.fasspay_mid != null && data.fasspay_mid.length() > 0) {
                        mid = data.fasspay_mid;
                    }
                }
            }

            @Override
            public void onFailure(ShopEpayProductsDTO data) {
                // Prefers the server's detail text and falls back to the general error string when
                // there is no body or the detail is empty.
                String errorMessage;

                if (data != null)
                {
                    if (data.detail != null && data.detail.length() > 0)
                        errorMessage = data.detail;
                    else
                        errorMessage = getString(R.string.alert_dialog_general_error_message);
                }
                else
                {
                    errorMessage = getString(R.string.alert_dialog_general_error_message);
                }

                // When the screen is not active, no dialog is shown and the activity stays open
                // with mid unset.
                if(isContextActive)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                    builder.setMessage(errorMessage);
                    builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // Closing the screen on OK means the user cannot go on without a mid
                            // from this lookup.
                            finish();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Same flow as getEpayProductInfo, against the wisepay product endpoint and DTO.
     */
    private void getWisepayProductInfo(long productId) {

        AppApi.getWisePayProductInfo(productId, new DataHandler<ShopWisepayProductsDTO>(ShopWisepayProductsDTO.class) {
            @Override
            public void onSuccess(ShopWisepayProductsDTO data) {
                if (data != null) {
                    if (data.fasspay_mid != null && data.fasspay_mid.length() > 0) {
                        mid = data.fasspay_mid;
                    }
                }
            }

            @Override
            public void onFailure(ShopWisepayProductsDTO data) {
                String errorMessage;

                if (data != null)
                {
                    if (data.detail != null && data.detail.length() > 0)
                        errorMessage = data.detail;
                    else
                        errorMessage = getString(R.string.alert_dialog_general_error_message);
                }
                else
                {
                    errorMessage = getString(R.string.alert_dialog_general_error_message);
                }

                if(isContextActive)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                    builder.setMessage(errorMessage);
                    builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.show();
                }
            }
        });
    }
    /**
     * Asks the wallet SDK to run Cdcvm validation for an in-app purchase, using the wallet id
     * cached under WALLET_ID_PREF. A validated result continues to performInAppPurchase. Any other
     * outcome dismisses the progress dialog and ends the chain.
     */
    private void performCdcvmValidation()
    {
        SSDesignVO ssDesignVO = new SSDesignVO();
        ssDesignVO.setParentActivity(this);
        try {
            SSMobileWalletSdk.performCdcvmValidation(this, AppCache.getString("WALLET_ID_PREF"), ssDesignVO, SSMobileWalletSdkEnum.CdcvmTransactionType.CdcvmTransactionTypeInAppPurchase, new SSWalletSdkCdcvmListener() {
                // Both submit hooks return null, so the SDK is given no server reply from this
                // listener.
                @Override
                public String onSubmitRequest(String s, String s1) {
                    return null;
                }

                @Override
                public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                    return null;
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    // The completed response is cast to SSCdcvmVO. Only isCdcvmValidated decides
                    // between purchasing and stopping.
                    SSCdcvmVO ssCdcvmVO = (SSCdcvmVO) ssResponseVO;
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
                public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {

                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("*** PerformCdcvmValidation : onError - " + ssError.getMessage() + " | " + ssError.getCode());
                    if(progressDialog != null)
                        progressDialog.dismiss();

                    if(ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_CDCVM_NOT_CONFIGURED))
                            performSetupCDCVM();
                        else if(ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED))
                        {
                            // Each clear is guarded by its matching has-check, so only entries
                            // that exist are cleared.
                            if(AppCache.isWalletLogin())
                                AppCache.clearWalletLoginID();

                            if(AppCache.isHaveWalletInfo())
                                AppCache.clearWalletInfo();
                        }
                    }
                    else
                    {
                        if(isContextActive)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_CDCVM_NOT_CONFIGURED))
                                        performSetupCDCVM();
                                    else if(ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED))
                                    {
                                        if(AppCache.isWalletLogin())
                                            AppCache.clearWalletLoginID();

                                        if(AppCache.isHaveWalletInfo())
                                            AppCache.clearWalletInfo();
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
                    Util.log("*** PerformCdcvmValidation : onCancelledCdcvm ***");
                    if(progressDialog != null)
                        progressDialog.dismiss();
                }
            });
        } catch (NullArgumentException e) {
            // A NullArgumentException from the SDK call dismisses the progress dialog only while
            // the screen is active, and is then printed.
            if(progressDialog != null && isContextActive)
                progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Starts the SDK's Cdcvm PIN setup for the cached wallet id. On completion it either offers
     * fingerprint setup when the device supports it or reports success directly. Access denied
     * errors clear the cached login and wallet info.
     */
    private void performSetupCDCVM()
    {
        SSDesignVO ssDesignVO = new SSDesignVO();
        ssDesignVO.setParentActivity(this);
        try {
            SSMobileWalletSdk.performSetupCdcvmPIN(this, AppCache.getString("WALLET_ID_PREF"), ssDesignVO, new SSWalletSdkCdcvmListener() {
                @Override
                public String onSubmitRequest(String s, String s1) {
                    return null;
                }

                @Override
                public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                    return null;
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    SSCdcvmVO ssCdcvmVO = (SSCdcvmVO) ssResponseVO;
                    Util.log("*** PerformSetupCdcvmPIN : onResponseCompleted :: is fingerprint supported: " + ssCdcvmVO.getFingerprintSupported());
                    Util.log("*** SSCdcvmVO :: " + new Gson().toJson(ssCdcvmVO));

                    // Fingerprint support leads to a yes/no prompt. Otherwise the PIN setup
                    // success message is shown.
                    if (ssCdcvmVO.getFingerprintSupported())
                        performDialogAskSetupCdcvmFingerprint();
                    else
                        Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_setup_cdcvm_pin_success_message));
                }

                @Override
                public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {

                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("*** PerformSetupCdcvmPIN : onError - " + ssError.getMessage() + " | " + ssError.getCode());
                    // Application-type errors are handled without a dialog, and only the access
                    // denied code changes the cache. Other types show the message with its code.
                    if(ssError.getType() == SSErrorType.SSErrorTypeApplication)
                    {
                        if(ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED))
                        {
                            if(AppCache.isWalletLogin())
                                AppCache.clearWalletLoginID();

                            if(AppCache.isHaveWalletInfo())
                                AppCache.clearWalletInfo();
                        }
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.alert_dialog_info_title));
                        builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                        builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if(ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED))
                                {
                                    if(AppCache.isWalletLogin())
                                        AppCache.clearWalletLoginID();

                                    if(AppCache.isHaveWalletInfo())
                                        AppCache.clearWalletInfo();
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
            });
        } catch (NullArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to also set up fingerprint. OK starts fingerprint setup, and cancel shows the
     * PIN setup success message, so either choice ends with feedback.
     */
    private void performDialogAskSetupCdcvmFingerprint()
    {
        // Posting to the UI thread lets the dialog be built whichever thread the SDK completion
        // callback runs on.
        this.runOnUiThread(new Runnable() {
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
     * Starts the SDK's fingerprint Cdcvm setup for the cached wallet id. On completion it shows
     * the same success message as PIN setup. Its error handling matches the other Cdcvm listeners.
     */
    public void performSetupCdcvmFingerprint()
    {
        SSDesignVO ssDesignVO = new SSDesignVO();
        ssDesignVO.setParentActivity(this);
        try {
            SSMobileWalletSdk.performSetupCdcvmFingerprint(this, AppCache.getString("WALLET_ID_PREF"), true, ssDesignVO, new SSWalletSdkCdcvmListener() {
                @Override
                public String onSubmitRequest(String s, String s1) {
                    return null;
                }

                @Override
                public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                    return null;
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    SSCdcvmVO ssCdcvmVO = (SSCdcvmVO) ssResponseVO;
                    Util.log("*** PerformSetupCdcvmFingerprint : onResponseCompleted :: is fingerprint enabled: " + ssCdcvmVO.getEnabledFingerprint());
                    Util.log("*** SSCdcvmVO :: " + new Gson().toJson(ssCdcvmVO));

                    // The success message is shown whatever getEnabledFingerprint returns. That
                    // value is only logged.
                    Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_setup_cdcvm_pin_success_message));
                }

                @Override
                public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {

                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("*** PerformSetupCdcvmFingerprint : onError - " + ssError.getMessage() + " | " + ssError.getCode());
                    if(ssError.getType() == SSErrorType.SSErrorTypeApplication)
                    {
                        if(ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED))
                        {
                            if(AppCache.isWalletLogin())
                                AppCache.clearWalletLoginID();

                            if(AppCache.isHaveWalletInfo())
                                AppCache.clearWalletInfo();
                        }
                    }
                    else
                    {
                        if(isContextActive)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if(ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED))
                                    {
                                        if(AppCache.isWalletLogin())
                                            AppCache.clearWalletLoginID();

                                        if(AppCache.isHaveWalletInfo())
                                            AppCache.clearWalletInfo();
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
            });
        } catch (NullArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Syncs wallet card data through the SDK, caches the result, picks the e-money card and then
     * moves on to Cdcvm validation. In this class it is reached after a successful OTP result.
     */
    private void performSyncData()
    {
        // Without both a wallet login and a wallet id in the cache, nothing happens and the chain
        // ends here.
        if(AppCache.isWalletLogin() && AppCache.isHaveWalletID())
        {
            try {
                SSMobileWalletSdk.performSyncData(this, AppCache.getString("WALLET_ID_PREF"), new SSWalletSdkSyncDataListener() {

                    @Override
                    public String onSubmitRequest(String payload, String payloadUrl)
                    {
                        Util.log("*** PerformSyncDataNormal : onSubmitRequest : payloadUrl : " + payloadUrl);

                        // A null payload returns null to the SDK instead of calling the server.
                        if(payload != null)
                            return Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);

                        return null;
                    }

                    @Override
                    public String onSubmitCheckStatusRequest(String payload, String payloadUrl)
                    {
                        Util.log("*** PerformSyncDataNormal : onSubmitCheckStatusRequest : payloadUrl : " + payloadUrl);

                        if(payload != null)
                            return Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);

                        return null;
                    }

                    @Override
                    public void onResponseCompleted(SSResponseVO ssResponseVO)
                    {
                        // The completed response is treated as the wallet card model and
                        // serialized to JSON for the cache.
                        SSWalletCardModelVO ssWalletCardModelVO = (SSWalletCardModelVO) ssResponseVO;
                        Util.log("*** PerformSyncDataNormal : onResponseCompleted ***");
                        Util.log("*** SSWalletCardModelVO :: " + new Gson().toJson(ssWalletCardModelVO));

                        //save the response JSON
                        AppCache.clearWalletInfo();
                        AppCache.saveUserWalletData(new Gson().toJson(ssWalletCardModelVO));

                        // The first card whose account type is e-money sets cardId. If the list is
                        // null, empty or has no e-money card, cardId is not changed.
                        if(ssWalletCardModelVO.getWalletCardList() != null && ssWalletCardModelVO.getWalletCardList().size() > 0)
                        {
                            for(SSWalletCardVO cardVO : ssWalletCardModelVO.getWalletCardList())
                            {
                                if(cardVO.getCardAccountType() == SSMobileWalletCoreEnumType.CardAccountType.CardAccountTypeEMoney)
                                {
                                    cardId = cardVO.getCardId();
                                    break;
                                }
                            }
                        }

                        // Validation follows the sync whether or not an e-money card was found.
                        performCdcvmValidation();
                    }

                    @Override
                    public void onError(SSError ssError)
                    {
                        Util.log("*** PerformSyncDataNormal : onError - " + ssError.getMessage() + " | " + ssError.getCode());
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        if(AppCache.isHaveWalletInfo())
                            AppCache.clearWalletInfo();

                        if(ssError.getType() == SSErrorType.SSErrorTypeApplication)
                        {
                            if(ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED))
                            {
                                if(AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0)
                                    AppCache.clearWalletLoginID();
                                initSdkWithAutoLogin();
                            }
                        }
                        else
                        {
                            if(isContextActive)
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setCancelable(false);
                                builder.setTitle(getString(R.string.alert_dialog_info_title));
                                builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        if(ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED))
                                        {
                                            if(AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0)
                                                AppCache.clearWalletLoginID();
                                            initSdkWithAutoLogin();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        }
                    }

                    @Override
                    public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                        return null;
                    }
                });
            }
            catch (NullArgumentException e) {
                if(progressDialog != null && isContextActive)
                    progressDialog.dismiss();
                e.printStackTrace();
            }
        }
    }
    /**
     * Re-initializes the SDK with the PMK constant and the cached wallet id, forwarding its
     * request to the init endpoint. On completion it starts a login only when the cache shows no
     * wallet login.
     */
    private void initSdkWithAutoLogin(){
        String sWalletID = AppCache.getString("WALLET_ID_PREF");
        try {
            SSMobileWalletSdk.performInit(this, Constants.MSS_PAY_PMK, sWalletID, new SSWalletSdkListener() {
                @Override
                public String onSubmitRequest(String s, String s1) {
                    Util.log("***** PerformInitWithAutoLogin : onSubmitRequest : payloadUrl : " + s1);

                    if(s != null)
                        return Util.callPassingPayload(s, s1, Constants.MSS_SERVER_API_ENDPOINT_INIT);

                    return null;
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    Util.log("***** PerformInitWithAutoLogin onResponseComplete ******");

                    // With a wallet login already cached, completing init does not continue to
                    // login or to any later step.
                    if (!AppCache.isWalletLogin())
                        performLoginWallet();
                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("***** PerformInitWithAutoLogin : onError : " + ssError.getMessage() + " | " + ssError.getCode());

                    if (progressDialog != null && isContextActive)
                        progressDialog.dismiss();

                    if(AppCache.isHaveWalletInfo())
                        AppCache.clearWalletInfo();

                    if(ssError.getType() == SSErrorType.SSErrorTypeApplication)
                    {
                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED))
                        {
                            // The retry is made only when a login id was stored, and that id is
                            // cleared just before, so a denial with no stored id ends the loop
                            // instead of retrying again.
                            if(AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0)
                            {
                                AppCache.clearWalletLoginID();
                                initSdkWithAutoLogin();
                            }
                        }
                        else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE))
                        {
                            if(isContextActive)
                            {
                                AppCache.putBoolean("ROOTED_PHONE_PREF", true);
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setCancelable(false);
                                builder.setTitle(getString(R.string.alert_dialog_info_title));
                                builder.setMessage(getString(R.string.alert_dialog_rooted_phone_message));

                                builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        if(AppCache.isWalletLogin())
                                            AppCache.clearWalletLoginID();
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        }
                    }
                    else
                    {
                        // Non-application errors show the message and code. On OK, an access
                        // denied code clears any stored login id and retries init.
                        if(isContextActive)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if(ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED))
                                    {
                                        if(AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0)
                                            AppCache.clearWalletLoginID();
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
        }
        catch (NullArgumentException e) {
            if(progressDialog != null && isContextActive)
                progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Logs in to the wallet with the cached wallet id as the login id. An OTP request hands off to
     * WalletOtpValidateActivity, whose OK result re-enters the chain at performSyncData. A direct
     * success goes on to Cdcvm validation.
     */
    private void performLoginWallet()
    {
        SSLoginModelVO ssLoginModelVO = new SSLoginModelVO();
        // With no cached wallet id, the login model is sent without a login id or login type.
        if(AppCache.getString("WALLET_ID_PREF") != null && AppCache.getString("WALLET_ID_PREF").length() > 0)
        {
            ssLoginModelVO.setLoginId(AppCache.getString("WALLET_ID_PREF"));
            ssLoginModelVO.setLoginType(SSMobileWalletCoreEnumType.LoginType.LoginTypeWalletId);
        }
        try {
            // The login submit is sent to the init endpoint, not to a separate login endpoint.
            SSMobileWalletSdk.performLogin(this, ssLoginModelVO, new SSWalletSdkLoginListener() {
                @Override
                public String onSubmitRequest(String payload, String payloadUrl) {
                    Util.log("*** PerformLogin : onSubmitRequest : payloadUrl : " + payloadUrl);

                    if(payload != null)
                        return Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_INIT);

                    return null;
                }

                @Override
                public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {
                    Util.log("*** PerformLogin : shouldPerformOTPValidation ***");
                    Util.log("*** SSOtpModelVO :: " + new Gson().toJson(ssOtpModelVO));

                    Intent intent = new Intent(MakeBillPaymentActivity.this, WalletOtpValidateActivity.class);
                    intent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_OTP_MODEL, new Gson().toJson(ssOtpModelVO));
                    intent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_FROM_WHERE, Constants.WALLET_LOGIN_OTP_VALIDATE_FROM_HOME_FRAGMENT);
                    startActivityForResult(intent, REQUEST_LOGIN_OTP_VALIDATE);
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    SSLoginModelVO ssLoginResultVO = (SSLoginModelVO) ssResponseVO;
                    Util.log("*** PerformLogin : onResponseCompleted ***");
                    Util.log("*** SSLoginModelVO :: " + new Gson().toJson(ssLoginResultVO));

                    // A returned login id is stored only when non-empty, and an empty one keeps
                    // the previous value. Cdcvm validation runs either way.
                    if(ssLoginResultVO.getLoginId() != null && ssLoginResultVO.getLoginId().length() > 0)
                        AppCache.putString("WALLET_LOGIN_ID_PREF", ssLoginResultVO.getLoginId());

                    performCdcvmValidation();
                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("*** PerformLogin : onError - " + ssError.getMessage());

                    if(progressDialog != null && isContextActive)
                        progressDialog.dismiss();

                    if(ssError.getType() != SSErrorType.SSErrorTypeApplication)
                    {
                        if(isContextActive)
                            Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), ssError.getMessage() + "(" + ssError.getCode() + ")");
                    }
                }
            });
        }
        catch (NullArgumentException e) {
            if(progressDialog != null && isContextActive)
                progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Builds the SDK spending request from the cached wallet id, cardId, the amount label
     * converted to cents and mid, then runs the in-app purchase. A result with an accepted status
     * updates the cached e-money balance and opens the purchase summary screen.
     */
    private void performInAppPurchase()
    {
        Util.log("######## CardID : " + cardId);
        Util.log("######## Amount : " + Util.convertRinggitToCent(lblDefaultBillPaymentAmount.getText().toString()));
        Util.log("######## RM Amount : " + lblDefaultBillPaymentAmount.getText().toString());

        // The label is comma-stripped and re-formatted to two decimals in the ENGLISH locale.
        // Example: "1,234.5" becomes "1234.50". This ringgit string goes to the purchase endpoint
        // alongside the cent amount in the spending detail.
        final String     productAmount = String.format(Locale.ENGLISH, "%.2f",Double.parseDouble(lblDefaultBillPaymentAmount.getText().toString().replace(",", "")));
        SSSpendingModelVO ssSpendingModelVO = new SSSpendingModelVO();
        ssSpendingModelVO.setWalletId(AppCache.getString("WALLET_ID_PREF"));

        SSWalletCardVO ssWalletCardVO = new SSWalletCardVO();
        // Only the card id is set on the selected card object, taken from the last data sync.
        ssWalletCardVO.setCardId(cardId);

        ssSpendingModelVO.setSelectedWalletCard(ssWalletCardVO);

        SSSpendingDetailVO ssSpendingDetailVO = new SSSpendingDetailVO();
        ssSpendingDetailVO.setAmount(Util.convertRinggitToCent(lblDefaultBillPaymentAmount.getText().toString()));
        ssSpendingDetailVO.setMid(mid);
        ssSpendingModelVO.setSpendingDetail(ssSpendingDetailVO);
        try {
            SSMobileWalletSdk.performInAppPurchase(this, ssSpendingModelVO, new SSWalletSdkListener() {
                @Override
                public String onSubmitRequest(String payload, String payloadUrl) {
                    Util.log("InAppPurchase: onSubmitRequest :: " + payloadUrl);

                    // A null payload returns null to the SDK instead of calling the purchase
                    // endpoint.
                    if (payload != null)
                        return Util.callPassingPayloadInAppPurchase(Constants.MSS_SERVER_API_ENDPOINT_IN_APP_PURCHASE, payload, payloadUrl, productAmount, msisdn, serviceType, billProductId, transactionType, AppCache.getString("WALLET_ID_PREF"), mid);

                    return null;
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    Util.log("InAppPurchase: onResponseCompleted");
                    SSSpendingModelVO ssSpendingResultVO = (SSSpendingModelVO) ssResponseVO;
                    Gson gson = new Gson();

                    Util.log("*** PerformInAppPurchase - onResponseCompleted ***");
                    Util.log("SSSpendingModelVO :: " + gson.toJson(ssSpendingResultVO));
                    if(progressDialog != null)
                        progressDialog.dismiss();

                    if(ssSpendingResultVO != null && ssSpendingResultVO.getStatus() != null)
                    {
                        // Approved, processing and settled are all treated as accepted. Any other
                        // status code shows the general error dialog.
                        if(ssSpendingResultVO.getStatus().getCode() == SSMobileWalletCoreEnumType.TransactionStatusType.TransactionStatusTypeApproved.getId() ||
                                ssSpendingResultVO.getStatus().getCode() == SSMobileWalletCoreEnumType.TransactionStatusType.TransactionStatusTypeProcessing.getId() ||
                                ssSpendingResultVO.getStatus().getCode() == SSMobileWalletCoreEnumType.TransactionStatusType.TransactionStatusTypeSettled.getId())
                        {
                            // If cached wallet JSON exists, the first e-money card takes the
                            // balance of the card returned in the result, and the whole model is
                            // saved back, so other screens reading the cache see the new balance.
                            if(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") != null && AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() > 0)
                            {
                                SSWalletCardModelVO ssWalletCardModelVO = gson.fromJson(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF"), SSWalletCardModelVO.class);
                                if(ssWalletCardModelVO.getWalletCardList() != null && ssWalletCardModelVO.getWalletCardList().size() > 0)
                                {
                                    for(SSWalletCardVO walletCardVO : ssWalletCardModelVO.getWalletCardList())
                                    {
                                        if(walletCardVO.getCardAccountType() == SSMobileWalletCoreEnumType.CardAccountType.CardAccountTypeEMoney)
                                        {
                                            walletCardVO.setCardBalance(ssSpendingResultVO.getSelectedWalletCard().getCardBalance());
                                            break;
                                        }
                                    }
                                }

                                //overwrite the wallet json again
                                AppCache.saveUserWalletData(gson.toJson(ssWalletCardModelVO));
                            }

                            // 12-hour clock with an AM/PM marker. Locale.US keeps month names and
                            // markers in English whatever the device language.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US);

                            // The summary gets the pending title for every accepted status, plus
                            // the biller name as content and the amount in cents.
                            Intent intent = new Intent(context, ShopWithMsspaySummaryActivity.class);
                            intent.putExtra("transId", ssSpendingResultVO.getTransactionId());
                            intent.putExtra("transDate", dateFormat.format(new Date(ssSpendingResultVO.getTransactionDateTimeInMilis())));
                            intent.putExtra("contentMessage", lblPayToValue.getText().toString());
                            intent.putExtra("contentTitle", getString(R.string.trans_status_pending_label));
                            intent.putExtra("productAmount", Util.convertRinggitToCent(lblDefaultBillPaymentAmount.getText().toString()));
                            // Uses REQUEST_MAKE_BILL_PAYMENT, so an OK from this summary also
                            // closes this screen with RESULT_OK.
                            startActivityForResult(intent, REQUEST_MAKE_BILL_PAYMENT);
                        }
                        else
                            showSpecErrorDialog(getString(R.string.alert_dialog_general_error_message));
                    }
                    else
                        showSpecErrorDialog(getString(R.string.alert_dialog_general_error_message));
                    }

                    @Override
                    public void onError(SSError ssError) {
                        Util.log("*** TempErrorTag : onError - " + ssError.getMessage());
                        if(progressDialog != null && isContextActive)
                            progressDialog.dismiss();

                        if(ssError.getType() != SSErrorType.SSErrorTypeApplication)
                            showSpecErrorDialog(ssError.getMessage() + "(" + ssError.getCode() + ")");
                    }
                });
        }
        catch (NullArgumentException e) {
            // A NullArgumentException from building the SDK call dismisses the progress dialog
            // only while the screen is active, and is then printed.
            if(progressDialog != null && isContextActive)
                progressDialog.dismiss();
            e.printStackTrace();
        }
    }
}
