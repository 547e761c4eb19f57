/*
 * Shows a payment summary built only from string extras of the launching intent; nothing is
 * fetched or read from the cache. Each extra that is present and non-empty fills its label.
 * Transaction ID, amount and mobile number fall back to a not-available text, while title and
 * message keep the layout's text when missing. If the intent has no extras at all, no label is
 * set, not even the payment method. The close icon, home button and back key all call
 * routeToLanding and then finish with RESULT_OK.
 */
package my.aj.mykaddiscover.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

public class ShopWithMsspaySummaryActivity extends AppCompatActivity {

    /**
     * Extra keys read in onCreate; the title goes to the status label and the message to the
     * biller label.
     */
    public static final String INTENT_PARAMS_CONTENT_TITLE = "contentTitle";
    public static final String INTENt_PARAMS_CONTENT_MESSAGE = "contentMessage";
    public static final String INTENT_PARAMS_TRANSACTION_DATE = "transDate";
    public static final String INTENT_PARAMS_MOBILE_NO = "mobileNo";
    public static final String INTENT_PARAMS_TRANSACTION_ID = "transId";
    public static final String INTENt_PARAMS_PRODUCT_AMOUNT = "productAmount";

    public ShopWithMsspaySummaryActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_with_msspay_summary);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        TextView lblPurchasedAmountValue = (TextView) findViewById(R.id.lblPurchasedAmountValue);
        TextView lblTotalAmountValueSuccess = (TextView) findViewById(R.id.lblTotalAmountValueSuccess);
        TextView lblBillerValue = (TextView) findViewById(R.id.lblBillerValue);
        TextView lblPaymentMethodValue = (TextView) findViewById(R.id.lblPaymentMethodValue);
        TextView lblMobileNoValue = (TextView) findViewById(R.id.lblMobileNoValue);
        TextView lblTransactionIdValue = (TextView) findViewById(R.id.lblTransactionIdValue);
        TextView lblTransactionStatusValue = (TextView) findViewById(R.id.lblTransactionStatusValue);
        Button btnHome = (Button) findViewById(R.id.btnHomeMssPayPurchaseSuccess);

        Toolbar toolBarTopBar = (Toolbar) findViewById(R.id.toolBarMssPayPurchaseSuccess);
        CustomFontTextView lblTopBarTitle = (CustomFontTextView) toolBarTopBar.findViewById(R.id.toolbarTitle);
        AppImageView toolbarCloseIcon = (AppImageView) toolBarTopBar.findViewById(R.id.toolbarCloseIcon);

        lblTopBarTitle.setText(getString(R.string.mobile_reload_payment_result_top_bar_title));

        toolbarCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeToLanding();
                setResult(RESULT_OK);
                finish();
            }

        });

        setSupportActionBar(toolBarTopBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The whole block, including the fixed payment-method text, is skipped when the intent
        // carries no extras bundle.
        if (getIntent() != null && getIntent().getExtras() != null) {

            if (getIntent().getStringExtra(INTENT_PARAMS_CONTENT_TITLE) != null && getIntent().getStringExtra(INTENT_PARAMS_CONTENT_TITLE).length() > 0) {
                lblTransactionStatusValue.setText(getIntent().getStringExtra(INTENT_PARAMS_CONTENT_TITLE));
            }

            if (getIntent().getStringExtra(INTENt_PARAMS_CONTENT_MESSAGE) != null && getIntent().getStringExtra(INTENt_PARAMS_CONTENT_MESSAGE).length() > 0) {
                lblBillerValue.setText(getIntent().getStringExtra(INTENt_PARAMS_CONTENT_MESSAGE));
            }

            if (getIntent().getStringExtra(INTENT_PARAMS_TRANSACTION_ID) != null && getIntent().getStringExtra(INTENT_PARAMS_TRANSACTION_ID).length() > 0) {
                lblTransactionIdValue.setText(getIntent().getStringExtra(INTENT_PARAMS_TRANSACTION_ID));
            } else {
                lblTransactionIdValue.setText(getString(R.string.na_text));
            }

            // The amount extra is in cents and goes through Util.convertCentToRinggit, shown with
            // the currency prefix in both the purchased and the total label.
            if (getIntent().getStringExtra(INTENt_PARAMS_PRODUCT_AMOUNT) != null && getIntent().getStringExtra(INTENt_PARAMS_PRODUCT_AMOUNT).length() > 0) {
                lblPurchasedAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), Util.convertCentToRinggit(getIntent().getStringExtra(INTENt_PARAMS_PRODUCT_AMOUNT))));
                lblTotalAmountValueSuccess.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), Util.convertCentToRinggit(getIntent().getStringExtra(INTENt_PARAMS_PRODUCT_AMOUNT))));
            } else {
                lblPurchasedAmountValue.setText(getString(R.string.na_text));
                lblTotalAmountValueSuccess.setText(getString(R.string.na_text));
            }

            // The payment method is always this fixed text whenever extras exist, whatever was
            // passed.
            lblPaymentMethodValue.setText(getString(R.string.payment_result_activity_payment_method_mss_pay));

            if (getIntent().getStringExtra(INTENT_PARAMS_MOBILE_NO) != null && getIntent().getStringExtra(INTENT_PARAMS_MOBILE_NO).length() > 0) {
                // The number is shown after the country-code string and a single space.
                lblMobileNoValue.setText(String.format("%s %s", getString(R.string.mobile_reload_activity_country_code),getIntent().getStringExtra(INTENT_PARAMS_MOBILE_NO)));
            }else
            {
                lblMobileNoValue.setText(getString(R.string.na_text));
            }
        }

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeToLanding();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Brings an existing TabHostActivity to the front with CLEAR_TOP and SINGLE_TOP, closing the
     * screens above it and passing HOME_TAB so it can switch to its home tab.
     */
    private void routeToLanding() {
        Intent intent = new Intent(this, TabHostActivity.class);
        // bring the existing landing screen to the top and clear the activities above it
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(Constants.INTENT_MSS_APP_TAB_TYPE, TabHostActivity.TabType.HOME_TAB);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back routes to the landing screen as the other exits do, rather than returning to the
        // screen that opened this one.
        routeToLanding();
        setResult(RESULT_OK);
        finish();
    }
}
