/*
 * Shows the outcome of a wallet top-up from an SSTopUpModelVO passed as a JSON string extra. Gson
 * rebuilds the model, and each label for amount, balance, transaction id and status is filled only
 * when its source value is present; otherwise the layout's text remains. The home button, the back
 * image button and the system back key all finish with RESULT_OK, so the caller cannot tell them
 * apart.
 */
package my.aj.mykaddiscover.android.app;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSTopUpModelVO;

public class WalletTopUpSuccessActivity extends AppCompatActivity {

    /**
     * Extra key; its value must be the Gson JSON form of SSTopUpModelVO.
     */
    public static final String INTENT_PARAMS_TOPUP_MODEL_VO = "topUpModelVo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_topup_success);

        ButterKnife.bind(this);

        Window window = this.getWindow();
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorWhite));

        TextView lblTopUpAmountValue = findViewById(R.id.lblTopUpAmountValue);
        TextView lblMssPayBalanceValue = findViewById(R.id.lblMssPayBalanceValue);
        TextView lblTransactionIdValue = findViewById(R.id.lblTransactionIdValue);
        TextView lblTransactionStatusValue = findViewById(R.id.lblTransactionStatusValue);

        Button btnHomeWalletTopUp = findViewById(R.id.btnHomeWalletTopUp);
        ImageButton btnBackWalletTopUpResult = findViewById(R.id.btnBackWalletTopUpResult);

        // A missing or empty extra skips every label update.
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getStringExtra(INTENT_PARAMS_TOPUP_MODEL_VO) != null && getIntent().getStringExtra(INTENT_PARAMS_TOPUP_MODEL_VO).length() > 0) {
            Gson gson = new Gson();
            SSTopUpModelVO topUpModelVO = gson.fromJson(getIntent().getStringExtra(INTENT_PARAMS_TOPUP_MODEL_VO), SSTopUpModelVO.class);

            if (topUpModelVO.getTopUpDetail() != null && (topUpModelVO.getTopUpDetail().getAmount() != null && topUpModelVO.getTopUpDetail().getAmount().length() != 0)) {
                // The amount is in cents and is converted by Util.convertCentToRinggit, then
                // prefixed with the ringgit string through "%s %s".
                String topUpAmount = Util.convertCentToRinggit(topUpModelVO.getTopUpDetail().getAmount());

                lblTopUpAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), topUpAmount));
            }

            // wallet balance
            if (topUpModelVO.getSelectedWalletCard() != null && topUpModelVO.getSelectedWalletCard().getCardBalance() != null && topUpModelVO.getSelectedWalletCard().getCardBalance().length() > 0) {
                // The balance string is in cents and is divided by 100 as a double, so "12345"
                // shows as "123.45"; a non-numeric string makes parseDouble throw
                // NumberFormatException.
                double walletCardBalance = Double.parseDouble(topUpModelVO.getSelectedWalletCard().getCardBalance()) / 100;
                String mssPayBalance = String.format("%.2f", walletCardBalance);
                lblMssPayBalanceValue.setText(getString(R.string.ringgit_malaysia) + " " + mssPayBalance);
            }

            // Set without a null check; String.format renders a null id as "#null".
            lblTransactionIdValue.setText(String.format("#%s", topUpModelVO.getTransactionId()));

            if (topUpModelVO.getStatus() != null && topUpModelVO.getStatus().getMessage() != null && topUpModelVO.getStatus().getMessage().length() > 0) {
                lblTransactionStatusValue.setText(topUpModelVO.getStatus().getMessage());
            }
        }

        // Every exit path sets RESULT_OK before finishing.
        btnHomeWalletTopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });

        btnBackWalletTopUpResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
