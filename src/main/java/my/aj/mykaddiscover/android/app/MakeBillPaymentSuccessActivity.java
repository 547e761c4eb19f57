/*
 * Shows the summary screen after a bill payment: onCreate reads string extras from the launching
 * Intent and fills the summary labels, showing the na_text string wherever an extra is null or
 * empty. The amount extra is passed through Util.convertCentToRinggit before display, and the
 * mobile number and account number share one title/value label pair, with the account number
 * taking priority when both arrive. The toolbar close icon, the home button and the back key all
 * call routeToLanding to bring TabHostActivity up on its home tab, then set RESULT_OK and finish.
 */
package my.aj.mykaddiscover.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

public class MakeBillPaymentSuccessActivity extends AppCompatActivity {
    /**
     * Keys for the Intent extras. Each is read with getStringExtra, so the caller must put String
     * values under exactly these keys or the matching label falls back to na_text.
     */
    public static final String INTENt_PARAMS_CONTENT_MESSAGE = "contentMessage";
    public static final String INTENT_PARAMS_CONTENT_TITLE = "contentTitle";
    public static final String INTENT_PARAMS_TRANSACTION_ID = "transId";
    public static final String INTENt_PARAMS_PRODUCT_AMOUNT = "productAmount";
    public static final String INTENT_PARAMS_PAYMENT_METHOD = "paymentMethod";
    public static final String INTENT_PARAMS_ACCOUNT_NO = "accountNo";
    public static final String INTENT_PARAMS_MOBILE_NO = "mobileNo";

    /**
     * Kept as a field because its own click listener disables it.
     */
    private Button btnHomeBillPaymentPurchaseSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_bill_payment_success);
        // Clearing the translucent flag and adding the system-bar-backgrounds flag are both needed
        // for setStatusBarColor to take effect.
        Window window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolBarBillPaymentSuccess);
        final CustomFontTextView title = (CustomFontTextView) toolbar.findViewById(R.id.toolbarTitle);
        final AppImageView close = (AppImageView) toolbar.findViewById(R.id.toolbarCloseIcon);

        title.setText(getString(R.string.mobile_reload_payment_result_top_bar_title));
        // Same exit sequence as the home button and back key: start the landing screen first, then
        // report RESULT_OK and finish this one.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                routeToLanding();
                setResult(RESULT_OK);
                finish();
            }
        });
        // The toolbar shows its own title view, so the action bar's title and up arrow are turned
        // off after installing it.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        final TextView lblBilledAmount = (TextView) findViewById(R.id.lblBilledAmountValue);
        final TextView lblTotalBilledAmount = (TextView) findViewById(R.id.lblTotalBilledAmountValue);
        final TextView lblBiller = (TextView) findViewById(R.id.lblBillerValue);
        final ImageView imgPaymentMethodLogo = (ImageView) findViewById(R.id.imgPaymentMethodLogo);
        final TextView lblPaymentMethod = (TextView) findViewById(R.id.lblPaymentMethodValue);
        final TextView lblMobileNo = (TextView) findViewById(R.id.lblMobileNoValue);
        final TextView lblMobileNoTitle = (TextView) findViewById(R.id.lblMobileNoTitle);
        final TextView lblTransactionId = (TextView) findViewById(R.id.lblTransactionIdValue);
        final TextView lblTransactionStatus = (TextView) findViewById(R.id.lblTransactionStatusValue);
        btnHomeBillPaymentPurchaseSuccess = (Button) findViewById(R.id.btnHomeBillPaymentPurchaseSuccess);


        // Without extras no label is touched, so every value keeps whatever the layout defines.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getStringExtra(INTENT_PARAMS_CONTENT_TITLE) != null &&
                    getIntent().getStringExtra(INTENT_PARAMS_CONTENT_TITLE).length() > 0) {
                lblTransactionStatus.setText(getIntent().getStringExtra(INTENT_PARAMS_CONTENT_TITLE));
            } else {
                lblTransactionStatus.setText(getString(R.string.na_text));
            }

            // The content message extra is what fills the biller label.
            if (getIntent().getStringExtra(INTENt_PARAMS_CONTENT_MESSAGE) != null &&
                    getIntent().getStringExtra(INTENt_PARAMS_CONTENT_MESSAGE).length() > 0) {
                lblBiller.setText(getIntent().getStringExtra(INTENt_PARAMS_CONTENT_MESSAGE));
            } else {
                lblBiller.setText(getString(R.string.na_text));
            }

            if (getIntent().getStringExtra(INTENT_PARAMS_TRANSACTION_ID) != null &&
                    getIntent().getStringExtra(INTENT_PARAMS_TRANSACTION_ID).length() > 0) {
                lblTransactionId.setText(getIntent().getStringExtra(INTENT_PARAMS_TRANSACTION_ID));
            } else {
                lblTransactionId.setText(getString(R.string.na_text));
            }

            if (getIntent().getStringExtra(INTENt_PARAMS_PRODUCT_AMOUNT) != null &&
                    getIntent().getStringExtra(INTENt_PARAMS_PRODUCT_AMOUNT).length() > 0) {
                // Both labels show the converted amount and differ only in spacing: the billed
                // label joins the currency string and the amount directly, while the total label
                // puts one space between them.
                lblBilledAmount.setText(String.format("%s%s", getString(R.string.ringgit_malaysia), Util.convertCentToRinggit(getIntent().getStringExtra(INTENt_PARAMS_PRODUCT_AMOUNT))));
                lblTotalBilledAmount.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), Util.convertCentToRinggit(getIntent().getStringExtra(INTENt_PARAMS_PRODUCT_AMOUNT))));
            } else {
                lblBilledAmount.setText(getString(R.string.na_text));
                lblTotalBilledAmount.setText(getString(R.string.na_text));
            }

            if (getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD) != null &&
                    getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD).length() > 0) {

                // The extra is compared with localized string resources, so the caller must send
                // that exact resource text. Only the first match shows the logo. An unrecognised
                // value is shown as given, without the logo.
                if (getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD).equals(getString(R.string.payment_result_activity_payment_method_mss_pay))) {
                    imgPaymentMethodLogo.setVisibility(View.VISIBLE);
                    lblPaymentMethod.setText(getString(R.string.payment_result_activity_payment_method_mss_pay));
                } else if (getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD).equals(getString(R.string.payment_result_activity_payment_method_CP))) {
                    imgPaymentMethodLogo.setVisibility(View.GONE);
                    lblPaymentMethod.setText(getString(R.string.payment_result_activity_payment_method_CP));
                } else {
                    imgPaymentMethodLogo.setVisibility(View.GONE);
                    lblPaymentMethod.setText(getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD));
                }
            } else {
                imgPaymentMethodLogo.setVisibility(View.GONE);
                lblPaymentMethod.setText(getString(R.string.na_text));
            }

            // Computed once so the account-number block below can tell whether a mobile number is
            // already on screen.
            boolean hasMobileNo = getIntent().getStringExtra(INTENT_PARAMS_MOBILE_NO) != null &&
                    getIntent().getStringExtra(INTENT_PARAMS_MOBILE_NO).length() > 0;
            if (hasMobileNo) {
                lblMobileNoTitle.setText(getString(R.string.bill_detail_activity_mobile_no_title));
                lblMobileNo.setText(getIntent().getStringExtra(INTENT_PARAMS_MOBILE_NO));
            } else {
                lblMobileNo.setText(getString(R.string.na_text));
            }

            // An account number overrides the mobile number. If both are present, say mobile
            // "0123" and account "A1", the title switches to the account-number text and the value
            // to "A1". If only the mobile number is present, neither branch runs and it stays
            // shown. If neither is present, na_text is set again.
            if (getIntent().getStringExtra(INTENT_PARAMS_ACCOUNT_NO) != null &&
                    getIntent().getStringExtra(INTENT_PARAMS_ACCOUNT_NO).length() > 0) {
                lblMobileNoTitle.setText(getString(R.string.bill_summary_activity_account_no_title));
                lblMobileNo.setText(getIntent().getStringExtra(INTENT_PARAMS_ACCOUNT_NO));
            } else if (!hasMobileNo) {
                // keep the mobile number shown when no account number was given
                lblMobileNo.setText(getString(R.string.na_text));
            }
        }

        btnHomeBillPaymentPurchaseSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling first stops a second tap from launching the landing screen again
                // before finish takes effect.
                btnHomeBillPaymentPurchaseSuccess.setEnabled(false);
                routeToLanding();
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    /**
     * With CLEAR_TOP plus SINGLE_TOP, an existing TabHostActivity in the task has the activities
     * above it finished and receives this intent instead of being recreated. If none exists, a new
     * one starts. The extra asks for the home tab.
     */
    private void routeToLanding() {
            Intent iLanding = new Intent(this, TabHostActivity.class);
            iLanding.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            iLanding.putExtra(Constants.INTENT_MSS_APP_TAB_TYPE, TabHostActivity.TabType.HOME_TAB);
            startActivity(iLanding);
    }

    /**
     * super is not called, so back never returns to the previous screen. It follows the same
     * landing route as the buttons.
     */
    @Override
    public void onBackPressed() {
        routeToLanding();
        setResult(RESULT_OK);
        finish();
    }
}
