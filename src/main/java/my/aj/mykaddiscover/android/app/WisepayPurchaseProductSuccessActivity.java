/*
 * Shows the outcome of a WisePay product purchase from three intent extras. These are a product
 * name shown as the biller, the WisePay response JSON parsed into SuccessPurchaseWisepayInfoDTO,
 * and a payment method code. The response picks the status text and badge colour and fills the
 * amounts, transaction id and mobile number. The method code picks the payment-method label and
 * whether its logo shows. The close icon, the home button and back all finish with RESULT_OK, so
 * the caller can't tell them apart by result code.
 */
package my.aj.mykaddiscover.android.app;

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

import butterknife.ButterKnife;

import com.google.gson.Gson;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.model.SuccessPurchaseWisepayInfoDTO;
import my.aj.mykaddiscover.android.utils.Constants;

public class WisepayPurchaseProductSuccessActivity extends AppCompatActivity {

    public static final String INTENT_PARAMS_RESPONSE_WISEPAY = "wisepay";
    public static final String INTENT_PARAMS_PRODUCT_NAME = "productName";
    public static final String INTENT_PARAMS_PAYMENT_METHOD = "paymentMethod";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wisepay_purchase_product_success);
        ButterKnife.bind(this);

        //Changing status bar color
        Window window = WisepayPurchaseProductSuccessActivity.this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(WisepayPurchaseProductSuccessActivity.this, R.color.colorWhite));

        TextView lblPurchasedAmountValue = (TextView) findViewById(R.id.lblPurchasedAmountValue);
        TextView lblTotalAmountValue = (TextView) findViewById(R.id.lblTotalAmountValueSuccess);
        TextView lblBiller = (TextView) findViewById(R.id.lblBillerValue);
        ImageView imgPaymentMethodLogo = findViewById(R.id.imgPaymentMethodLogo);
        TextView lblPaymentMethod = findViewById(R.id.lblPaymentMethodValue);
        TextView lblMobileNoValue = (TextView) findViewById(R.id.lblMobileNoValue);
        TextView lblTransactionIdValue = (TextView) findViewById(R.id.lblTransactionIdValue);
        TextView lblTransactionStatusValue = (TextView) findViewById(R.id.lblTransactionStatusValue);
        Button btnHomeWisePayPurchaseSuccess = findViewById(R.id.btnHomeWisePayPurchaseSuccess);

        Toolbar toolbarPayResult = (Toolbar) findViewById(R.id.toolBarWisePayPurchaseSuccess);
        CustomFontTextView textViewTopBarTitle = toolbarPayResult.findViewById(R.id.toolbarTitle);
        AppImageView toolbarCloseIcon = toolbarPayResult.findViewById(R.id.toolbarCloseIcon);
        textViewTopBarTitle.setText(getString(R.string.mobile_reload_payment_result_top_bar_title));

        toolbarCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        setSupportActionBar(toolbarPayResult);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Written to the biller label in every response branch. It is replaced only when the
        // product-name extra is non-empty.
        String billerName = "";

        // With no extras at all, every label below keeps its layout text.
        if (getIntent() != null && getIntent().getExtras() != null) {

            if (getIntent().getStringExtra(INTENT_PARAMS_PRODUCT_NAME) != null && getIntent().getStringExtra(INTENT_PARAMS_PRODUCT_NAME).length() > 0) {
                billerName = getIntent().getStringExtra(INTENT_PARAMS_PRODUCT_NAME);
            }

            if (getIntent().getStringExtra(INTENT_PARAMS_RESPONSE_WISEPAY) != null && getIntent().getStringExtra(INTENT_PARAMS_RESPONSE_WISEPAY).length() > 0) {
                Gson gson = new Gson();
                SuccessPurchaseWisepayInfoDTO dto = gson.fromJson(getIntent().getStringExtra(INTENT_PARAMS_RESPONSE_WISEPAY), SuccessPurchaseWisepayInfoDTO.class);

                // response_status makes the first split. Only a true status lets inferred_status
                // choose the outcome, and a false one is shown as failed whatever inferred_status
                // says.
                if (dto.response_status) {
                    // inferred_status is matched ignoring case: pending gives a yellow badge and
                    // success a green one. Any other value falls through to the failed branch with
                    // a red badge.
                    if (dto.inferred_status.equalsIgnoreCase("pending")) {
                        lblTransactionStatusValue.setText(getString(R.string.trans_status_pending_label));
                        lblBiller.setText(billerName);
                        // The pending and success branches write txid as given, with no N/A
                        // fallback.
                        lblTransactionIdValue.setText(dto.txid);
                        // Purchased and total amounts show the same txt_amt after the ringgit
                        // label and a space, with no conversion of the value.
                        lblPurchasedAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), dto.txt_amt));
                        lblTotalAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), dto.txt_amt));
                        lblTransactionStatusValue.setBackgroundResource(R.drawable.rounded_background_yellow);
                    } else if (dto.inferred_status.equalsIgnoreCase("success")) {
                        lblTransactionStatusValue.setText(getString(R.string.trans_status_success_label));
                        lblBiller.setText(billerName);
                        lblTransactionIdValue.setText(dto.txid);
                        lblPurchasedAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), dto.txt_amt));
                        lblTotalAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), dto.txt_amt));
                        lblTransactionStatusValue.setBackgroundResource(R.drawable.rounded_background_green);
                    } else {
                        lblTransactionStatusValue.setText(getString(R.string.trans_status_failed_label));
                        lblBiller.setText(billerName);
                        lblPurchasedAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), dto.txt_amt));
                        lblTotalAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), dto.txt_amt));
                        lblTransactionStatusValue.setBackgroundResource(R.drawable.rounded_background_red);
                        // A failed result may lack a transaction id, so N/A is shown when it is
                        // null or empty.
                        if (dto.txid != null && dto.txid.length() > 0) {
                            lblTransactionIdValue.setText(dto.txid);
                        } else {
                            lblTransactionIdValue.setText(getString(R.string.na_text));
                        }
                    }
                    // The mobile number is set only inside the successful-response branch. A
                    // failed response leaves its layout text.
                    if (dto.txt_mobile != null && !dto.txt_mobile.equals("")) {
                        lblMobileNoValue.setText(dto.txt_mobile);
                    } else {
                        lblMobileNoValue.setText(getString(R.string.na_text));
                    }
                } else {
                    // Same failed display as the other-status branch above, but the mobile number
                    // is not touched.
                    lblTransactionStatusValue.setText(getString(R.string.trans_status_failed_label));
                    lblBiller.setText(billerName);
                    lblPurchasedAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), dto.txt_amt));
                    lblTotalAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), dto.txt_amt));
                    lblTransactionStatusValue.setBackgroundResource(R.drawable.rounded_background_red);
                    if (dto.txid != null && dto.txid.length() > 0) {
                        lblTransactionIdValue.setText(dto.txid);
                    } else {
                        lblTransactionIdValue.setText(getString(R.string.na_text));
                    }
                }
            }

            // Only a non-empty method extra changes the method label and logo.
            if (getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD) != null && getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD).length() > 0) {
                // The Constants.PAYMENT_METHOD_MSSPAY code shows the logo with its label, and the
                // cash-point code hides the logo. Any other code hides the logo and shows N/A.
                if (getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD).equals(Constants.PAYMENT_METHOD_MSSPAY)) {
                    imgPaymentMethodLogo.setVisibility(View.VISIBLE);
                    lblPaymentMethod.setText(getString(R.string.payment_result_activity_payment_method_mss_pay));
                } else if (getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD).equals(Constants.PAYMENT_METHOD_CASH_POINT)) {
                    imgPaymentMethodLogo.setVisibility(View.GONE);
                    lblPaymentMethod.setText(getString(R.string.payment_result_activity_payment_method_CP));
                } else {
                    imgPaymentMethodLogo.setVisibility(View.GONE);
                    lblPaymentMethod.setText(getString(R.string.na_text));
                }
            }
        }

        // Home closes the screen the same way as the close icon and back.
        btnHomeWisePayPurchaseSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
