/*
 * Shows the detail of one past WisePay transaction, taken from a JSON extra parsed into
 * TransactionDTO. The product part sets the name and the toolbar title. The transaction part sets
 * the remark, the transaction id and the reference id. When the extra, wisepay_product or
 * wisepay_tx is missing, the matching labels keep their layout text, and the toolbar keeps the
 * default title set on it.
 */
package my.aj.mykaddiscover.android.app;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.util.Locale;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.model.TransactionDTO;

public class WisepayHistoryDetailActivity extends AppCompatActivity {

    public static final String INTENT_PARAMS_WISEPAY_DATA = "wisepayDetail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wisepay_voucher_detail);
        ButterKnife.bind(this);

        // change status bar color
        Window window = WisepayHistoryDetailActivity.this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(WisepayHistoryDetailActivity.this, R.color.colorWhite));

        // data fields
        CustomFontTextView productName = (CustomFontTextView) findViewById(R.id.productName);
        CustomFontTextView transactionId = (CustomFontTextView) findViewById(R.id.transactionId);
        CustomFontTextView referenceId = (CustomFontTextView) findViewById(R.id.referenceId);
        CustomFontTextView remarks = (CustomFontTextView) findViewById(R.id.remarks);

        // toolbar
        Toolbar toolbarPayEntry = (Toolbar) findViewById(R.id.toolbarWisePayVoucherDetail);
        TextView toolbarTitle = (TextView) toolbarPayEntry.findViewById(R.id.toolbarTitle);
        AppImageView toolbarBackIcon = toolbarPayEntry.findViewById(R.id.toolbarBackIcon);
        // Default title, replaced below whenever the DTO carries a wisepay_product.
        toolbarTitle.setText(getString(R.string.voucher_detail_activity_top_bar_title));

        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without setting a result.
                finish();
            }
        });

        setSupportActionBar(toolbarPayEntry);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // get wise pay voucher detail
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The extra must be present and non-empty before Gson parses it.
            if (getIntent().getStringExtra(INTENT_PARAMS_WISEPAY_DATA) != null && getIntent().getStringExtra(INTENT_PARAMS_WISEPAY_DATA).length() > 0) {
                Gson gson = new Gson();
                TransactionDTO dto = gson.fromJson(getIntent().getStringExtra(INTENT_PARAMS_WISEPAY_DATA), TransactionDTO.class);

                if (dto.wisepay_product != null) {
                    // set product name
                    if (dto.wisepay_product.name != null && dto.wisepay_product.name.length() > 0) {
                        // Only a non-empty name is written. Otherwise the layout text stays.
                        productName.setText(dto.wisepay_product.name);
                    }

                    // toolbar title
                    if (dto.wisepay_product.value != null && dto.wisepay_product.value.length() > 0) {
                        // Chosen when the product has a non-empty value. A null or empty value
                        // gives the bill-payment title instead.
                        toolbarTitle.setText(getString(R.string.purchase_product_success_toolbar_title));
                    } else {
                        toolbarTitle.setText(getString(R.string.bill_payment_success_toolbar_title));
                    }
                }

                // Remark, transaction id and reference id are all filled only when wisepay_tx is
                // present.
                if (dto.wisepay_tx != null) {

                    // set remark
                    if (dto.wisepay_tx.response_status) {
                        // A successful response shows final_result, or N/A when that is empty. A
                        // failed response shows the failure message whatever final_result holds.
                        if (dto.wisepay_tx.final_result != null && dto.wisepay_tx.final_result.length() > 0) {
                            remarks.setText(dto.wisepay_tx.final_result);
                        } else {
                            remarks.setText(getString(R.string.na_text));
                        }
                    } else {
                        remarks.setText(getString(R.string.shop_purchase_and_payment_failed_message));
                    }

                    // set transaction id
                    if (dto.wisepay_tx.txid != null && dto.wisepay_tx.txid.length() > 0) {
                        // A null or empty txid falls back to N/A.
                        transactionId.setText(dto.wisepay_tx.txid);
                    } else {
                        transactionId.setText(getString(R.string.na_text));
                    }

                    // set reference id based on reload id, if there is no reload id, then display N/A
                    if (dto.wisepay_tx.reload_id > 0) {
                        // Reached only for a positive reload_id. With reload_id 42 and
                        // final_trans_id ABC the label reads 42 (ABC), and with an empty
                        // final_trans_id it reads 42. Locale.ENGLISH keeps the digits the same on
                        // every device locale.
                        if (dto.wisepay_tx.final_trans_id != null && dto.wisepay_tx.final_trans_id.length() > 0) {
                            referenceId.setText(String.format(Locale.ENGLISH, "%d (%s)", dto.wisepay_tx.reload_id, dto.wisepay_tx.final_trans_id));
                        } else {
                            referenceId.setText(String.format(Locale.ENGLISH, "%d", dto.wisepay_tx.reload_id));
                        }
                    } else {
                        referenceId.setText(getString(R.string.na_text));
                    }
                }
            }
        }
    }
}
