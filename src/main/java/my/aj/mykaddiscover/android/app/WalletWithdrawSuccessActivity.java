/*
 * Shows a receipt for a finished wallet withdrawal, built from a JSON extra that Gson turns into
 * an SSWithdrawalModelVO. onCreate colours the status bar and sets up the toolbar. Only when the
 * extra is present and non-empty does it fill in the amount, fee, total, bank and account fields.
 * The toolbar close icon, the Next button and the back key all send the same intent to
 * TabHostActivity on its home tab, so every exit from this screen lands there and not on the
 * screen that opened it.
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

import com.google.gson.Gson;

import java.util.Locale;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWithdrawalModelVO;

/**
 * Activity is used to show withdraw success screen.
 */
public class WalletWithdrawSuccessActivity extends AppCompatActivity {

    /**
     * Extra key whose value must be a JSON string matching SSWithdrawalModelVO. An absent or empty
     * value leaves the detail fields as the layout defines them.
     */
    public static final String INTENT_PARAMS_WITHDRAWAL_SUCCESS_MODEL = "withdrawalSuccessModel";

    /**
     * Method is used to initialize activity
     *
     * @param savedInstanceState {@link Bundle} bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw_success);

        // The status bar colour set below only shows once the translucent flag is cleared and the
        // window is told to draw system bar backgrounds.
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        TextView withdrawAmountTextView = (TextView) findViewById(R.id.lblWithdrawAmountValueSuccess);
        TextView processingFeeTextView = (TextView) findViewById(R.id.lblProcessingFeeValueSuccess);
        TextView totalPaymentTextView = (TextView) findViewById(R.id.lblTotalAmountValueSuccess);
        TextView bankNameTextView = (TextView) findViewById(R.id.lblBankNameValueSuccess);
        TextView accountNumeTextView = (TextView) findViewById(R.id.lblAccountNumberValueSuccess);
        TextView accountHolderTextView = (TextView) findViewById(R.id.lblHolderNameValueSuccess);
        Button nextButton = (Button) findViewById(R.id.btnNextWithdrawSuccess);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBarWithdrawWalletSuccessResult);
        CustomFontTextView toolbarTitle = (CustomFontTextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.mss_pay_withdraw_success_activity_top_bar_title));
        AppImageView toolbarCloseIcon = (AppImageView) toolbar.findViewById(R.id.toolbarCloseIcon);
        // With CLEAR_TOP and SINGLE_TOP, if TabHostActivity is already in the task, the activities
        // above it are finished, this one included. The existing instance then gets the intent
        // through onNewIntent and is not recreated.
        toolbarCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WalletWithdrawSuccessActivity.this, TabHostActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(Constants.INTENT_MSS_APP_TAB_TYPE, TabHostActivity.TabType.HOME_TAB);
                startActivity(intent);
            }
        });

        // The built-in title and up arrow are turned off so that only the custom toolbarTitle and
        // close icon appear.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // A missing intent, missing extras or an empty string skips all field filling. The Next
        // button is still wired below, so the user can leave in every case.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getStringExtra(INTENT_PARAMS_WITHDRAWAL_SUCCESS_MODEL) != null
                && getIntent().getStringExtra(INTENT_PARAMS_WITHDRAWAL_SUCCESS_MODEL).length() > 0) {

            // Gson throws a JsonSyntaxException if the extra is not well-formed JSON.
            SSWithdrawalModelVO ssWithdrawalModelVO = new Gson().
                    fromJson(getIntent().getStringExtra(INTENT_PARAMS_WITHDRAWAL_SUCCESS_MODEL), SSWithdrawalModelVO.class);
            Util.log("<<<<< " + ssWithdrawalModelVO.getWithdrawalDetail().getAmount());

            Util.log("<<<<< " + ssWithdrawalModelVO.getWithdrawalDetail().getBankName());
            Util.log("<<<<< " + ssWithdrawalModelVO.getWithdrawalDetail().getBankId());

            Util.log("<<<<< " + ssWithdrawalModelVO.getWithdrawalDetail().getAccountNo());
            Util.log("<<<<< " + ssWithdrawalModelVO.getWithdrawalDetail().getAccountName());

            Util.log("<<<<< " + ssWithdrawalModelVO.getWithdrawalDetail().getWithdrawalCharges());

            withdrawAmountTextView.setText(String.format("%s%s", getString(R.string.ringgit_malaysia), Util.convertCentToRinggit(ssWithdrawalModelVO.getWithdrawalDetail().getAmount())));
            processingFeeTextView.setText(String.format("%s%s", getString(R.string.ringgit_malaysia), Util.convertCentToRinggit(ssWithdrawalModelVO.getWithdrawalDetail().getWithdrawalCharges())));
            double totalAmount = (Double.parseDouble(ssWithdrawalModelVO.getWithdrawalDetail().getAmount()) + Double.parseDouble(ssWithdrawalModelVO.getWithdrawalDetail().getWithdrawalCharges()));
            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale is,
            // and %.2f rounds the result to two places.
            totalPaymentTextView.setText(String.format(Locale.ENGLISH, "RM %.2f", (totalAmount / 100)));
            bankNameTextView.setText(ssWithdrawalModelVO.getWithdrawalDetail().getBankName());
            accountHolderTextView.setText(ssWithdrawalModelVO.getWithdrawalDetail().getAccountName());
            accountNumeTextView.setText(ssWithdrawalModelVO.getWithdrawalDetail().getAccountNo());
        }

        // Next leaves the screen the same way the close icon does, going back to the home tab of
        // TabHostActivity.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WalletWithdrawSuccessActivity.this, TabHostActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(Constants.INTENT_MSS_APP_TAB_TYPE, TabHostActivity.TabType.HOME_TAB);
                startActivity(intent);
            }
        });

    }

    /**
     * super is not called, so the back key does not return to the previous screen. It sends the
     * same home-tab intent, and CLEAR_TOP finishes this activity along the way.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(WalletWithdrawSuccessActivity.this, TabHostActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(Constants.INTENT_MSS_APP_TAB_TYPE, TabHostActivity.TabType.HOME_TAB);
        startActivity(intent);

    }

}
