/*
 * Shows the bill payment form for one product passed in as JSON, takes an account number, an
 * amount and a payment method, checks the amount against the product's limits and opens the bill
 * summary screen. onCreate decodes the product, fills the biller label, the limit text and the
 * terms, and stores the limits in cents in minAmount and maxAmount. Each edit of the amount field
 * is trimmed by perfectDecimal, stored in strAmount and drawn onto the amount label through
 * updateAmountUI and getDisplayAmount; the submit handler parses that label, not the field.
 * buttonValidating enables the submit button only when amount, account number and payment method
 * are all set, and a successful result from the summary screen closes this screen with RESULT_OK.
 */
package my.aj.mykaddiscover.android.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.model.ShopProductsDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;

public class BillPaymentDetailActivity extends SwipeBackActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Holds the activity itself so anonymous listeners can pass it where a Context is needed.
     */
    private Context context = this;

    /**
     * Request code for the summary screen; onActivityResult matches on it to close this screen
     * after a successful payment.
     */
    private final int REQUEST_MAKE_BILL_PAYMENT = 111;

    /**
     * Intent extra key whose value is a ShopProductsDTO serialized as JSON with Gson.
     */
    public static final String INTENT_PARAMS_SELECTED_PRODUCT = "selectedProduct";

    /**
     * Text of the spinner item last reported by onItemSelected; null until the spinner reports a
     * selection, and buttonValidating keeps the submit button disabled while it is null.
     */
    private String strPaymentMethod;
    private TextView lblBillerValue, lblDefaultBillPaymentAmount, lblTnCContent;
    private EditText txtAccountNo, txtTotalAmount;
    private CheckBox checkBoxSaveFavourite;
    private Button btnEnterBillingDetail;
    private RelativeLayout layoutTnCContainer;

    private ShopProductsDTO shopProductsDTO;
    /**
     * Set only for wisepay products whose target label contains "Mobile"; passed on as the
     * isPostpaid extra.
     */
    private boolean isPostpaidService = false;
    /**
     * Raw text of the amount field, with "0" standing for empty; getDisplayAmount parses this
     * field rather than its argument.
     */
    private String strAmount = "0";
    /**
     * Product limits in cents. They stay 0 for mobilityone and unknown products, and a max of 0
     * turns off the upper-bound check in the submit handler.
     */
    private long maxAmount, minAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_payment_detail);
        ButterKnife.bind(this);

        // The cache is initialised here because isWalletLogin is read from it below.
        AppCache.init(context);
        Gson gson = new Gson();

        lblBillerValue = (TextView) findViewById(R.id.lblBillerValue);
        TextView lblAccountNoTitle = (TextView) findViewById(R.id.lblAccountNoTitle);
        txtAccountNo = (EditText) findViewById(R.id.txtAccountNo);
        txtTotalAmount = (EditText) findViewById(R.id.txtTotalAmount);
        Spinner spinnerPaymentMethod = (Spinner) findViewById(R.id.spinnerPaymentMethod);
        checkBoxSaveFavourite = (CheckBox) findViewById(R.id.checkBoxSaveFavourite);
        btnEnterBillingDetail = (Button) findViewById(R.id.btnEnterBillingDetail);
        TextView lblBillingAmountDescription = (TextView) findViewById(R.id.lblBillingAmountDescription);
        RelativeLayout layoutBillPayInfo = (RelativeLayout) findViewById(R.id.layoutBillPaymentInfoContainer);
        lblDefaultBillPaymentAmount = (TextView) findViewById(R.id.lblDefaultBillPaymentAmount);
        lblTnCContent = (TextView) findViewById(R.id.lblTnCContent);
        layoutTnCContainer = (RelativeLayout) findViewById(R.id.layoutTnCContainer);

        Toolbar toolbar = findViewById(R.id.toolbarBillPaymentDetail);
        AppImageView toolbarBackIcon = toolbar.findViewById(R.id.toolbarBackIcon);
        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillPaymentDetailActivity.this.finish();
            }
        });
        CustomFontTextView toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.bill_detail_activity_top_bar_title));
        setSupportActionBar(toolbar);
        // The custom toolbar supplies its own back icon and title, so the action bar's up arrow
        // and title are turned off.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        //Change status bar color to white
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(BillPaymentDetailActivity.this, R.color.colorWhite));

        // Lets the user close the screen by swiping in from the left edge.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        spinnerPaymentMethod.setOnItemSelectedListener(this);

        // The wallet option is offered only after a wallet login and is then listed first, so it
        // is the spinner's first item; cash point payment is always listed.
        List<String> categories = new ArrayList<String>();
        if (AppCache.isWalletLogin()) {
            categories.add(getString(R.string.payment_result_activity_payment_method_mss_pay));
        }
        categories.add(getString(R.string.payment_method_value_cash_point_payment));

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(BillPaymentDetailActivity.this, R.layout.spinner_background_color, categories);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinnerPaymentMethod.setAdapter(dataAdapter);

        // Sets the button's first state; with both fields empty it starts disabled. Selecting a
        // spinner item does not call this method, so a new selection only affects the button on
        // the next edit of either text field.
        buttonValidating();


        // Without the product extra the labels stay as laid out and the submit button gets no
        // click listener, so tapping it does nothing.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getStringExtra(INTENT_PARAMS_SELECTED_PRODUCT) != null) {
                shopProductsDTO = gson.fromJson(getIntent().getStringExtra(INTENT_PARAMS_SELECTED_PRODUCT), ShopProductsDTO.class);
                if (shopProductsDTO != null) {
                    if (shopProductsDTO.wisepay_product != null) {
                        lblBillerValue.setText(shopProductsDTO.wisepay_product.name);
                        // The check is case-sensitive; every other label is treated as an
                        // account-number biller.
                        if (shopProductsDTO.wisepay_product.target_label.contains("Mobile")) {
                            lblAccountNoTitle.setText(getString(R.string.bill_detail_activity_mobile_no_title));
                            isPostpaidService = true;
                        }
                        else {
                            lblAccountNoTitle.setText(getString(R.string.bill_detail_activity_account_no));
                            isPostpaidService = false;
                        }
                        // Wisepay limits are shown exactly as the strings received, while the epay
                        // branch below shows them as whole ringgit.
                        lblBillingAmountDescription.setText(String.format(getString(R.string.bill_detail_activity_billing_amount_description) + " RM%s - RM%s", shopProductsDTO.wisepay_product.min_value, shopProductsDTO.wisepay_product.max_value));

                        // Wisepay limits arrive as ringgit strings and are kept in cents,
                        // e.g. "10.50" becomes 1050. A non-numeric string throws here.
                        minAmount = Math.round(Double.parseDouble(shopProductsDTO.wisepay_product.min_value) * 100);
                        maxAmount = Math.round(Double.parseDouble(shopProductsDTO.wisepay_product.max_value) * 100);

                        if (shopProductsDTO.wisepay_product.tnc != null){
                            layoutTnCContainer.setVisibility(View.VISIBLE);
                            lblTnCContent.setText(shopProductsDTO.wisepay_product.tnc);
                        }
                        else {
                            layoutTnCContainer.setVisibility(View.GONE);
                        }
                    }
                    else if (shopProductsDTO.epay_product != null) {
                        lblBillerValue.setText(shopProductsDTO.epay_product.name);

                        // Epay limits already arrive in cents; integer division drops the sen for
                        // display only, e.g. 1050 is shown as RM10 while 1050 is still used for
                        // checking.
                        long min = shopProductsDTO.epay_product.min_value / 100;
                        long max = shopProductsDTO.epay_product.max_value / 100;
                        lblBillingAmountDescription.setText(String.format(getString(R.string.bill_detail_activity_billing_amount_description) + " RM%d - RM%d", min, max));

                        minAmount = shopProductsDTO.epay_product.min_value;
                        maxAmount = shopProductsDTO.epay_product.max_value;

                        if (shopProductsDTO.epay_product.tnc != null){
                            layoutTnCContainer.setVisibility(View.VISIBLE);
                            lblTnCContent.setText(shopProductsDTO.epay_product.tnc);
                        }
                        else {
                            layoutTnCContainer.setVisibility(View.GONE);
                        }
                    }
                    else if (shopProductsDTO.mobilityone_product != null) {
                        // Mobilityone and unknown products hide the limit text and leave minAmount
                        // and maxAmount at 0, so any non-negative amount passes the check; the
                        // terms container is shown but no terms text is set for them.
                        lblBillerValue.setText(shopProductsDTO.mobilityone_product.name);
                        lblBillingAmountDescription.setVisibility(View.GONE);

                        layoutTnCContainer.setVisibility(View.VISIBLE);
                    }
                    else {
                        lblBillerValue.setText(getString(R.string.na_text));
                        lblBillingAmountDescription.setVisibility(View.GONE);

                        layoutTnCContainer.setVisibility(View.VISIBLE);
                    }
                }

                btnEnterBillingDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disabling first stops a second tap while the check runs; each failure
                        // branch turns the button back on, and the success path does so just
                        // before leaving.
                        btnEnterBillingDetail.setEnabled(false);

                        // The label shows a ringgit value with thousands separators, so commas are
                        // removed before parsing. The amount is compared in cents, e.g. "1,234.56"
                        // is compared as 123456.
                        double dAmount = Double.parseDouble(lblDefaultBillPaymentAmount.getText().toString().replace(",",""));
                        long amount = Math.round(dAmount * 100);

                        // The maxAmount > 0 test is needed because 0 means no upper limit; e.g.
                        // with a max of 50000 cents, a label of 600.00 gives 60000 and shows the
                        // too-high alert.
                        if (amount > maxAmount && maxAmount > 0) {
                            Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title),
                                    String.format(getString(R.string.alert_dialog_bill_payment_more_than_max_value_message), getString(R.string.ringgit_malaysia) + StringFormatUtil.formatNumber(maxAmount / 100.0, true)));
                            btnEnterBillingDetail.setEnabled(true);
                        }
                        else if (amount < minAmount) {
                            // Limits are shown back in ringgit by dividing the cents by 100.0,
                            // e.g. 1050 becomes 10.5 before formatting.
                            Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title),
                                    String.format(getString(R.string.alert_dialog_bill_payment_less_than_min_value_message), getString(R.string.ringgit_malaysia) + StringFormatUtil.formatNumber(minAmount / 100.0, true)));
                            btnEnterBillingDetail.setEnabled(true);
                        }
                        else {
                            performNavigateToBillSummary(shopProductsDTO);
                        }
                    }
                });
            }
        }

        // Each edit of the account number re-runs the enable check for the submit button.
        txtAccountNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                buttonValidating();
            }
        });

        txtTotalAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String userInput = txtTotalAmount.getText().toString();
                if (userInput.length() > 0) {
                    // verify if already got 2 digit after "."
                    String newUserInput = perfectDecimal(userInput, 10, 2);
                    // Only a changed result is written back, because setText fires this watcher
                    // again; the second pass finds nothing to trim, which ends the loop. The
                    // cursor is then moved to the end because setText resets it.
                    if (!newUserInput.equals(userInput)) {
                        txtTotalAmount.setText(newUserInput);
                        txtTotalAmount.setSelection(txtTotalAmount.getText().length());
                    }
                }

                buttonValidating();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // onTextChanged runs before afterTextChanged, so the label is first drawn from the
                // untrimmed text and, when trimming rewrites the field, drawn again from the
                // trimmed text during the nested pass.
                String decString = charSequence.toString();
                if (charSequence.toString().equals("")) {
                    strAmount = "0";
                } else {
                    strAmount = decString;
                }
                updateAmountUI();
            }
        });

        // Tapping the info area hides the keyboard and takes focus from both fields.
        layoutBillPayInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtTotalAmount.getWindowToken(), 0);
                txtTotalAmount.clearFocus();
                txtAccountNo.clearFocus();
            }

        });

        // Touching the amount label moves focus to the amount field; the keyboard is requested for
        // whichever view held focus before requestFocus runs.
        lblDefaultBillPaymentAmount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.showSoftInput(getCurrentFocus(), 0);
                }
                txtTotalAmount.requestFocus();
                // Returning false leaves the touch event for the label's other handlers.
                return false;
            }
        });
    }

    /**
     * The label is rewritten for empty or "0", and otherwise only when the text parses as a
     * positive number.
     */
    private void updateAmountUI() {
        if (strAmount.equals("") || strAmount.equals("0")) {
            lblDefaultBillPaymentAmount.setText(getDisplayAmount(strAmount));
        } else {
            try {
                // Text that parses to zero, such as "0.00", also fails this test and leaves the
                // label unchanged.
                if (Double.parseDouble(strAmount) > 0) {
                    lblDefaultBillPaymentAmount.setText(getDisplayAmount(strAmount));
                }
            } catch (NumberFormatException e) {
                // Text such as a lone "." is not a number yet; the label keeps its last value.
            }
        }
    }

    /**
     * Reads the typed digits as cents: the text is divided by 100, so typing 1050 gives 10.5,
     * which is then formatted for the label. The argument decides only the null or empty case;
     * otherwise the strAmount field is parsed, and when called from updateAmountUI it holds the
     * same text.
     */
    private String getDisplayAmount(String stringAmount) {
        String strAmount;
        if (stringAmount == null) {
            strAmount = "0";
        } else if (stringAmount.equals("")) {
            strAmount = "0";
        } else {
            strAmount = this.strAmount;
        }
        // updateAmountUI calls this only with "0" or with text it has already parsed as a number,
        // so the parse here succeeds on those calls.
        double amount = Double.parseDouble(strAmount) / 100;
        return StringFormatUtil.formatNumber(amount, true);
    }

    /**
     * Does the same as the amount label's touch listener: shows the keyboard for the focused view
     * and moves focus to the amount field.
     */
    public void lblOnClicked(View v){

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if(getCurrentFocus()!=null) {
            imm.showSoftInput(getCurrentFocus(), 0);
        }
        txtTotalAmount.requestFocus();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Stores the item's text, not its position; the summary screen receives this text as
        // paymentMethod.
        strPaymentMethod = adapterView.getItemAtPosition(i).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK from the summary screen closes this screen and passes RESULT_OK back to
        // this screen's caller; other results for that request leave the form open and are not
        // passed to super.
        if (requestCode == REQUEST_MAKE_BILL_PAYMENT) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void performNavigateToBillSummary(ShopProductsDTO shopProductsDTO) {
        // The billed amount is taken from the formatted label, the same text the click handler
        // checked, and converted by Util.convertRinggitToCent.
        String strBilledAmount = Util.convertRinggitToCent(lblDefaultBillPaymentAmount.getText().toString());
        Intent intent = new Intent(context, BillPaymentSummaryActivity.class);
        intent.putExtra("billedAmount", strBilledAmount);
        intent.putExtra("biller", lblBillerValue.getText().toString());
        intent.putExtra("paymentMethod", strPaymentMethod);
        intent.putExtra("accountNo", txtAccountNo.getText().toString().trim());
        // The whole product is serialized again so the summary screen gets it in the same JSON
        // form as this screen's input extra.
        intent.putExtra("shopProductModel", new Gson().toJson(shopProductsDTO));


        if (checkBoxSaveFavourite.isChecked()) {
            intent.putExtra("isSaveFavChecked", true);
        } else {
            intent.putExtra("isSaveFavChecked", false);
        }

        // Service type, merchant id and product id come from the first product kind found in this
        // order; when none is present, these three extras are left out.
        if (shopProductsDTO.epay_product != null) {
            intent.putExtra("serviceType", Constants.SERVICE_NAME_EPAY);
            intent.putExtra("fasspayMID", shopProductsDTO.epay_product.fasspay_mid);
            intent.putExtra("productID", shopProductsDTO.epay_product.id);
        }
        else if (shopProductsDTO.wisepay_product != null) {
            intent.putExtra("serviceType", Constants.SERVICE_NAME_WISEPAY);
            intent.putExtra("fasspayMID", shopProductsDTO.wisepay_product.fasspay_mid);
            intent.putExtra("productID", shopProductsDTO.wisepay_product.id);
        }
        else if (shopProductsDTO.mobilityone_product != null) {
            intent.putExtra("serviceType", Constants.SERVICE_NAME_MOBILITY_ONE);
            intent.putExtra("fasspayMID", shopProductsDTO.mobilityone_product.fasspay_mid);
            intent.putExtra("productID", shopProductsDTO.mobilityone_product.id);
        }

        if (isPostpaidService) {
            intent.putExtra("isPostpaid", true);
        }
        else {
            intent.putExtra("isPostpaid", false);
        }

        // Turned back on before leaving so the button works if the user returns from the summary
        // screen.
        btnEnterBillingDetail.setEnabled(true);
        startActivityForResult(intent, REQUEST_MAKE_BILL_PAYMENT);
    }

    /**
     * Both the enabled and disabled states use white text; only the background drawable differs.
     */
    private void buttonValidating() {
        String strTotalAmount = txtTotalAmount.getText().toString();
        String strAccountNo = txtAccountNo.getText().toString();

        if (strTotalAmount.equals("") || strTotalAmount.length() <= 0 ||
                strAccountNo.equals("") || strAccountNo.length() <= 0 ||
                strPaymentMethod == null || strPaymentMethod.length() <= 0) {
            btnEnterBillingDetail.setEnabled(false);
            btnEnterBillingDetail.setTextColor(getResources().getColor(R.color.colorWhite));
            btnEnterBillingDetail.setBackgroundResource(R.drawable.solid_button_gray);
        } else {
            btnEnterBillingDetail.setEnabled(true);
            btnEnterBillingDetail.setTextColor(getResources().getColor(R.color.colorWhite));
            btnEnterBillingDetail.setBackgroundResource(R.drawable.solid_button);
        }
    }

    /**
     * Trims decimal text to at most MAX_BEFORE_POINT characters before the point and MAX_DECIMAL
     * after it, by copying characters until a limit is passed and returning the copied prefix.
     * E.g. with 10 and 2, "123.456" becomes "123.45" and ".5" becomes "0.5". The input must be
     * non-empty because charAt(0) is read first; the amount watcher checks this before calling.
     */
    public String perfectDecimal(String str, int MAX_BEFORE_POINT, int MAX_DECIMAL) {
        // A leading point gets a zero prepended, so the result differs from the input and the
        // watcher writes it back into the field.
        if(str.charAt(0) == '.') str = "0"+str;
        int max = str.length();
        String rFinal = "";
        boolean after = false;
        int i = 0, up = 0, decimal = 0;
        char t;
        while(i < max) {
            t = str.charAt(i);
            if(t != '.' && after == false) {
                up++;
                // Returning at the first excess character drops it and everything after it, e.g.
                // an eleventh digit before the point.
                if(up > MAX_BEFORE_POINT) return rFinal;
            } else if(t == '.') {
                after = true;
            } else {
                decimal++;
                if(decimal > MAX_DECIMAL)
                    return rFinal;
            }
            rFinal = rFinal + t;
            i++;
        }
        return rFinal;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
