/*
 * Shows the details of a single wallet transaction that the history list passes in as Gson JSON
 * under INTENT_PARAMS_TRANSACTION_VO. onCreate sets up the status bar and toolbar, then parses the
 * extra into an SSTransactionVO. From it, onCreate fills the receipt, date and transaction id
 * fields, then chooses titles and values by transaction type: top-up, withdrawal or spending.
 * Missing values show a shared placeholder string. If the extra is absent or empty, every label
 * keeps its layout text.
 */
package my.aj.mykaddiscover.android.app;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSTransactionVO;

public class WalletTransactionHistoryDetailActivity extends SwipeBackActivity {

    /**
     * Intent extra key; the sender must store the transaction as Gson JSON, because it is read
     * back with Gson into SSTransactionVO.
     */
    public static final String INTENT_PARAMS_TRANSACTION_VO = "transactionVO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_transaction_history_detail);
        ButterKnife.bind(this);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        // Draw the status bar background in white
        Window window = getWindow();
        // The translucent flag is cleared and system bar backgrounds are drawn because
        // setStatusBarColor only takes effect with that window setup.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        // One Gson instance decodes the intent extra below.
        Gson gson = new Gson();

        // Set Reference
        TextView lblTransactionHistoryDetail = (TextView) findViewById(R.id.lblTransactionHistoryTitle);
        TextView lblTotalAmountTitle = (TextView) findViewById(R.id.lblTotalAmountTitle);
        TextView lblTotalAmountValue = (TextView) findViewById(R.id.lblTotalAmountValue);
        TextView lblOutletOrTopUpViaTitle = (TextView) findViewById(R.id.lblOutletOrTopUpViaTitle);
        TextView lblOutletOrTopUpViaValue = (TextView) findViewById(R.id.lblOutletOrTopUpViaValue);
        TextView lblDateTimeValue = (TextView) findViewById(R.id.lblDateTimeValue);
        TextView lblTransactionIDValue = (TextView) findViewById(R.id.lblTransactionIDValue);
        TextView lblReceiptNoTitle = (TextView) findViewById(R.id.lblReceiptNoTitle);
        TextView lblReceiptNoValue = (TextView) findViewById(R.id.lblReceiptNoValue);

        // Set custom toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarWalletTrxHistoryDetail);

        AppImageView backButton = (AppImageView) toolbar.findViewById(R.id.toolbarBackIcon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                WalletTransactionHistoryDetailActivity.this.finish();
            }
        });
        CustomFontTextView toolbarTitle = (CustomFontTextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.trx_history_detail_activity_top_bar_title));

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The extra must be present and non-empty; otherwise nothing is parsed and every label
        // keeps the text from the layout.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getStringExtra(INTENT_PARAMS_TRANSACTION_VO) != null &&
                getIntent().getStringExtra(INTENT_PARAMS_TRANSACTION_VO).length() > 0) {

            SSTransactionVO item = gson.fromJson(getIntent().getStringExtra(INTENT_PARAMS_TRANSACTION_VO), SSTransactionVO.class);

            // The receipt row is shown from the spending detail's product description and hidden
            // when there is none, whatever transaction type the switch below selects.
            if (item.getSpendingDetail() != null && item.getSpendingDetail().getProductDesc() != null && item.getSpendingDetail().getProductDesc().length() > 0) {
                lblReceiptNoTitle.setVisibility(View.VISIBLE);
                lblReceiptNoValue.setVisibility(View.VISIBLE);
                lblReceiptNoValue.setText(item.getSpendingDetail().getProductDesc());
            } else {
                lblReceiptNoTitle.setVisibility(View.GONE);
                lblReceiptNoValue.setVisibility(View.GONE);
            }

            if (item.getTransactionDateTime() != null) {
                // The stored date-time string is parsed as epoch milliseconds and formatted with
                // Constants.formatedDateTime; the replace calls then upper-case the day-part
                // markers, so 3:05 pm becomes 3:05 PM.
                String formatedDate = DateFormat.format(Constants.formatedDateTime, Long.parseLong(item.getTransactionDateTime())).toString();
                formatedDate = formatedDate.replace("am","AM").replace("pm","PM");
                lblDateTimeValue.setText(formatedDate);
            } else {
                lblDateTimeValue.setText(getString(R.string.trx_history_detail_activity_null_value));
            }

            if (item.getTransactionId() != null) {
                // The transaction id is shown as given, with the placeholder only when it is null.
                lblTransactionIDValue.setText(item.getTransactionId());
            } else {
                lblTransactionIDValue.setText(getString(R.string.trx_history_detail_activity_null_value));
            }

            // Without a transaction type, the title, amount and method labels keep their layout
            // text.
            if (item.getTransactionType() != null) {
                // The id is mapped to the SDK enum so the switch can choose labels; the history
                // list only opens this screen for the three types handled below.
                SSMobileWalletCoreEnumType.TransactionType transactionType = SSMobileWalletCoreEnumType.TransactionType.fromId(item.getTransactionType().getId());

                switch (transactionType) {
                    case TransactionTypeTopUp:
                        lblTransactionHistoryDetail.setText(getString(R.string.trx_history_detail_activity_top_up_title));
                        lblTotalAmountTitle.setText(getString(R.string.trx_history_detail_activity_top_up_amount_title));
                        lblOutletOrTopUpViaTitle.setText(getString(R.string.trx_history_detail_activity_top_up_via_title));

                        // If the type's detail object is null, only the titles change and both
                        // value labels keep their layout text; inside it, each null field gets the
                        // placeholder.
                        if (item.getTopUpDetail() != null) {
                            if (item.getTopUpDetail().getAmountAuthorized() != null) {
                                // The amount reads as the ringgit_malaysia string, a space, then
                                // Util.convertCentToRinggit applied to the authorized amount.
                                lblTotalAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), Util.convertCentToRinggit(item.getTopUpDetail().getAmountAuthorized())));
                            } else {
                                lblTotalAmountValue.setText(getString(R.string.trx_history_detail_activity_null_value));
                            }

                            if (item.getTopUpDetail().getTopUpMethod() != null) {
                                // String.valueOf renders the top-up method through its own
                                // toString.
                                lblOutletOrTopUpViaValue.setText(String.valueOf(item.getTopUpDetail().getTopUpMethod()));
                            } else {
                                lblOutletOrTopUpViaValue.setText(getString(R.string.trx_history_detail_activity_null_value));
                            }
                        }
                        break;
                    case TransactionTypeWithdrawal:
                        lblTransactionHistoryDetail.setText(getString(R.string.trx_history_detail_activity_withdraw_details_title));
                        lblTotalAmountTitle.setText(getString(R.string.trx_history_detail_activity_withdraw_amount_title));
                        lblOutletOrTopUpViaTitle.setText(getString(R.string.trx_history_detail_activity_withdraw_method_title));

                        if (item.getWithdrawalDetail() != null) {
                            if (item.getWithdrawalDetail().getAmountAuthorized() != null) {
                                lblTotalAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), Util.convertCentToRinggit(item.getWithdrawalDetail().getAmountAuthorized())));
                            } else {
                                lblTotalAmountValue.setText(getString(R.string.trx_history_detail_activity_null_value));
                            }

                            if (item.getWithdrawalDetail().getBankName() != null) {
                                // For a withdrawal, the method row shows the bank name.
                                lblOutletOrTopUpViaValue.setText(String.valueOf(item.getWithdrawalDetail().getBankName()));
                            } else {
                                lblOutletOrTopUpViaValue.setText(getString(R.string.trx_history_detail_activity_null_value));
                            }
                        }
                        break;
                    case TransactionTypeSpending:
                        lblTransactionHistoryDetail.setText(getString(R.string.trx_history_detail_activity_spending_details_title));
                        lblTotalAmountTitle.setText(getString(R.string.trx_history_detail_activity_spending_amount_title));
                        lblOutletOrTopUpViaTitle.setText(getString(R.string.trx_history_detail_activity_outlet_title));

                        if (item.getSpendingDetail() != null) {
                            if (item.getSpendingDetail().getAmountAuthorized() != null) {
                                lblTotalAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), Util.convertCentToRinggit(item.getSpendingDetail().getAmountAuthorized())));
                            } else {
                                lblTotalAmountValue.setText(getString(R.string.trx_history_detail_activity_null_value));
                            }

                            if (item.getSpendingDetail().getMerchantName() != null) {
                                // For spending, the outlet row shows the merchant name.
                                lblOutletOrTopUpViaValue.setText(String.valueOf(item.getSpendingDetail().getMerchantName()));
                            } else {
                                lblOutletOrTopUpViaValue.setText(getString(R.string.trx_history_detail_activity_null_value));
                            }
                        }

                        // If its voided
                        if(item.getTransactionStatus().equals(SSMobileWalletCoreEnumType.TransactionStatusType.TransactionStatusTypeVoided)) {
                            // A voided spending keeps its amount and merchant, but its title
                            // replaces the spending title set above; this check runs even when the
                            // spending detail is null.
                            lblTransactionHistoryDetail.setText(getString(R.string.trx_history_detail_activity_spending_voided_title));
                        }
                        break;
                    // Any other type leaves the title, amount and method labels at their layout
                    // text.
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key returns RESULT_OK, the same as the toolbar back icon.
        setResult(RESULT_OK);
        WalletTransactionHistoryDetailActivity.this.finish();
    }
}
