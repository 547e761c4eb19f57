/*
 * Shows a summary of a pending wallet withdrawal read from AppCache, then runs it through the
 * wallet SDK in two phases when the user taps the next button. The first phase, performWithdraw,
 * submits the amount and bank account details. The SDK hands each request payload to
 * onSubmitRequest, which forwards it to the server and returns the reply, and it reports back
 * through shouldPerformConfirmWithdrawal with a transaction request id. A confirmation dialog then
 * drives performConfirmWithdraw, which sends that id back with the wallet and card ids read in
 * onCreate. A completed confirmation that carries a selected card opens a success screen, and that
 * screen's RESULT_OK closes this one with RESULT_OK as well.
 */
package my.aj.mykaddiscover.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.util.Locale;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletSDK.SSMobileWalletSdk;
import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkWithdrawalListener;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWithdrawalDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletCardModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWithdrawalModelVO;

public class WalletWithdrawSummaryActivity extends AppCompatActivity {

    /**
     * Kept so the anonymous listeners below can reach the activity as a Context, because inside
     * them "this" refers to the listener.
     */
    private Context context = this;
    private Gson gson;
    /**
     * Summary detail taken from AppCache in onCreate. It stays null when nothing was cached, and
     * then the next button does nothing.
     */
    private SSWithdrawalDetailVO ssWithdrawalDetailVO;
    private Button btnNextWithdrawSummary;
    private ProgressDialog progressDialog;
    private String walletId;
    private String cardId;
    /**
     * Set by the first phase in shouldPerformConfirmWithdrawal and read by performConfirmWithdraw,
     * so the confirmation must not run before the first phase has reported back.
     */
    private String transactionRequestId;
    /**
     * Request code for the success screen, matched in onActivityResult to decide whether this
     * screen should close.
     */
    private final int REQUEST_WITHDRAW_SUCCESS = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw_summary);
        ButterKnife.bind(this);

        // show white status bar
        Window window = getWindow();
        // Android colours the status bar only when the window draws system bar backgrounds and the
        // translucent status flag is off, so both flag changes must come before setStatusBarColor.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        btnNextWithdrawSummary = findViewById(R.id.btnNextWithdrawSummary);
        TextView lblWithdrawAmountValue = findViewById(R.id.lblWithdrawAmountValueSummary);
        TextView lblProcessingFeeValue = findViewById(R.id.lblProcessingFeeValueSummary);
        TextView lblTotalValue = findViewById(R.id.lblTotalAmountValueSummary);
        TextView lblBankNameValue = findViewById(R.id.lblBankNameValueSummary);
        TextView lblAccountNumberValue = findViewById(R.id.lblAccountNumberValueSummary);
        TextView lblHolderNameValue = findViewById(R.id.lblHolderNameValueSummary);

        // get default toolbar
        Toolbar toolbar = findViewById(R.id.toolBarWithdrawWalletSummary);
        AppImageView toolbarBackIcon = toolbar.findViewById(R.id.toolbarBackIcon);
        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CustomFontTextView toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.mss_pay_withdraw_summary_activity_top_bar_title));

        // The toolbar becomes the action bar, but its own title and up arrow are hidden because
        // the layout supplies a custom title view and back icon.
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // set custom font for Button
        Typeface bentonSansMedium = Typeface.createFromAsset(getAssets(), "bentonsansmedium.otf");
        btnNextWithdrawSummary.setTypeface(bentonSansMedium);

        // initialize the stuff
        if(AppCache.withdrawalDetailVO != null) {
            // The labels are filled only from the cached detail. If the cache is empty they keep
            // their layout defaults and the button click returns early.
            ssWithdrawalDetailVO = AppCache.withdrawalDetailVO;
            Util.log("<<<<< " + ssWithdrawalDetailVO.getAmount());
            Util.log("<<<<< " + ssWithdrawalDetailVO.getBankName());
            Util.log("<<<<< " + ssWithdrawalDetailVO.getBankId());
            Util.log("<<<<< " + ssWithdrawalDetailVO.getAccountNo());
            Util.log("<<<<< " + ssWithdrawalDetailVO.getAccountName());
            Util.log("<<<<< " + ssWithdrawalDetailVO.getWithdrawalCharges());
            // Amount and charges are stored as cent strings, and Util.convertCentToRinggit turns
            // them into the displayed value shown after the currency prefix string.
            lblWithdrawAmountValue.setText(String.format("%s%s", getString(R.string.ringgit_malaysia), Util.convertCentToRinggit(ssWithdrawalDetailVO.getAmount())));
            lblProcessingFeeValue.setText(String.format("%s%s", getString(R.string.ringgit_malaysia), Util.convertCentToRinggit(ssWithdrawalDetailVO.getWithdrawalCharges())));
            // Both values must parse as numbers, because Double.parseDouble throws on a null or
            // non-numeric string. For example, an amount of "1000" and charges of "50" give
            // totalCent 1050, and 1050/100 is shown as "RM 10.50".
            double totalCent = Double.parseDouble(ssWithdrawalDetailVO.getAmount()) + Double.parseDouble(ssWithdrawalDetailVO.getWithdrawalCharges());
            lblTotalValue.setText(String.format(Locale.ENGLISH, "RM %.2f", (totalCent/100)));
            lblBankNameValue.setText(ssWithdrawalDetailVO.getBankName());
            lblHolderNameValue.setText(ssWithdrawalDetailVO.getAccountName());
            lblAccountNumberValue.setText(ssWithdrawalDetailVO.getAccountNo());
        }
        gson = new Gson();

        // walletId stays null if no wallet id is stored, and null is then what both SDK calls
        // receive.
        if(AppCache.isHaveWalletID()) {
            walletId = AppCache.getString("WALLET_ID_PREF");
        }

        // The stored wallet JSON is read twice here and once more for parsing. A null or empty
        // string skips parsing and leaves cardId null.
        if((AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") != null) && (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() > 0)) {
            // json found
            SSWalletCardModelVO ssWalletCardModelVO = gson.fromJson(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF"), SSWalletCardModelVO.class);
            // Only the first card in the wallet card list is used, and the list is expected to
            // hold at least one entry. If the list is null or empty, cardId stays null.
            if((ssWalletCardModelVO.getWalletCardList() != null) && !ssWalletCardModelVO.getWalletCardList().isEmpty() && (ssWalletCardModelVO.getWalletCardList().get(0) != null)) {
                cardId = ssWalletCardModelVO.getWalletCardList().get(0).getCardId();
            }
        }

        btnNextWithdrawSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ssWithdrawalDetailVO == null) {
                    return;
                }
                // The spinner is indeterminate and cannot be cancelled by the user, so only the
                // SDK callbacks or the catch block below can close it.
                progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                // Disabling the button blocks a second submission while the first phase is in
                // flight. Each first-phase callback turns it back on.
                btnNextWithdrawSummary.setEnabled(false);
                performWithdraw();
            }
        });
    }

    /**
     * Sends the first withdrawal request. It copies only the channel type, amount, bank id,
     * account number, identification image and account name into a fresh detail object; the bank
     * name and charges shown on screen are not sent.
     */
    private void performWithdraw() {
        // build the withdrawal model
        SSWithdrawalModelVO ssWithdrawalModelVO = new SSWithdrawalModelVO();
        ssWithdrawalModelVO.setWalletId(walletId);
        SSWalletCardVO ssWalletCardVO = new SSWalletCardVO();
        ssWalletCardVO.setCardId(cardId);
        ssWithdrawalModelVO.setSelectedWalletCard(ssWalletCardVO);

        // copy the summary details into a new withdrawal detail
        SSWithdrawalDetailVO withdrawalDetailVO = new SSWithdrawalDetailVO();
        // Fixes the channel type for every withdrawal from this screen.
        withdrawalDetailVO.setChannelType(SSMobileWalletCoreEnumType.ChannelType.ChannelTypeWithdrawalOwnCASA);
        withdrawalDetailVO.setAmount(ssWithdrawalDetailVO.getAmount());
        withdrawalDetailVO.setBankId(ssWithdrawalDetailVO.getBankId());
        withdrawalDetailVO.setAccountNo(ssWithdrawalDetailVO.getAccountNo());
        withdrawalDetailVO.setIdentificationImage(ssWithdrawalDetailVO.getIdentificationImage());
        withdrawalDetailVO.setAccountName(ssWithdrawalDetailVO.getAccountName());
        ssWithdrawalModelVO.setWithdrawalDetail(withdrawalDetailVO);

        try {
            // The SDK reports back through the listener, and a NullArgumentException from this
            // call is handled in the catch block below.
            SSMobileWalletSdk.performWithdrawal(this, ssWithdrawalModelVO, new SSWalletSdkWithdrawalListener() {
                @Override
                public String onSubmitRequest(String payload, String payloadUrl) {
                    Util.log("*** PerformWithdrawal : onSubmitRequest : payloadUrl : " + payloadUrl);
                    // The SDK treats the returned string as the server's reply. A null payload is
                    // answered with null and nothing is sent to the server.
                    if(payload != null) {
                        return Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_WITHDRAW);
                    } else {
                        return null;
                    }
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    Util.log("*** PerformWithdrawal : onResponseCompleted ***");
                    // The first phase re-enables the button here but leaves the progress dialog
                    // showing.
                    btnNextWithdrawSummary.setEnabled(true);
                }

                @Override
                public void onError(final SSError error) {
                    Util.log("*** PerformWithdrawal : onError - " + error.getMessage() + " | " + error.getCode());
                    // The dialog is not null here, because the button click creates it before
                    // calling performWithdraw.
                    progressDialog.dismiss();
                    btnNextWithdrawSummary.setEnabled(true);
                    // Application errors act on the code at once. An application code that matches
                    // none of the four checks only dismisses the spinner and re-enables the
                    // button, leaving the user on this screen.
                    if(error.getType() == SSErrorType.SSErrorTypeApplication) {
                        // application error
                        if (error.getCode().equalsIgnoreCase(Constants.MSS_PAy_ERROR_CODE_CDCVM_VALIDATION_REQUIRED)) {
                            setResult(RESULT_OK);
                            finish();
                        } else if(error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            // access denied here.
                            if(AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }
                            if(AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, error.getCode());
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else if(error.getCode().equals(Constants.MSS_PAY_ERROR_CODE_4000)) {
                            setResult(RESULT_OK);
                            finish();
                        } else if(error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_20087)) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        // other errors here
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.alert_dialog_info_title));
                        builder.setMessage(error.getMessage() + "(" + error.getCode() + ")");
                        builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if(error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    // access denied here.
                                    if(AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }
                                    if(AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }

                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, error.getCode());
                                    setResult(RESULT_OK, returnIntent);
                                    finish();
                                } else if(error.getCode().equals(Constants.MSS_PAY_ERROR_CODE_4000)) {
                                    setResult(RESULT_OK);
                                    finish();
                                } else if(error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_20087)) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        });
                        builder.show();
                    }
                }

                @Override
                public void shouldPerformConfirmWithdrawal(final SSWithdrawalModelVO ssWithdrawalModelVO) {
                    Util.log("*** PerformWithdrawal : shouldPerformConfirmWithdrawal ***");
                    // First phase succeeded. The id returned by the SDK is kept, and the user must
                    // confirm before anything more is sent.
                    progressDialog.dismiss();
                    btnNextWithdrawSummary.setEnabled(true);
                    transactionRequestId = ssWithdrawalModelVO.getTransactionRequestId();
                    Util.log("*** SSWithdrawalModelVO :: " + gson.toJson(ssWithdrawalModelVO));
                    performDialogAskConfirmationWithdraw();
                }
            });
        } catch(NullArgumentException e) {
            // Restores the screen so the user can try again. No SDK callback is expected after
            // this.
            e.printStackTrace();
            progressDialog.dismiss();
            btnNextWithdrawSummary.setEnabled(true);
        }
    }

    /**
     * Asks the user to confirm the withdrawal in a dialog that cannot be cancelled. Cancel only
     * closes it, leaving the button enabled, and tapping the button again restarts the first
     * phase.
     */
    private void performDialogAskConfirmationWithdraw() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.alert_dialog_confirm_withdraw_title));
        builder.setMessage(getString(R.string.alert_dialog_confirm_withdraw_message));
        builder.setPositiveButton(getString(R.string.alert_dialog_confirm_button_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // confirm the withdrawal
                if(progressDialog != null) {
                    // Reuses the spinner created by the button click, which was dismissed in
                    // shouldPerformConfirmWithdrawal. It must be shown again before the second
                    // phase starts.
                    progressDialog.show();
                }
                performConfirmWithdraw();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.alert_dialog_cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Sends the confirmation. The model carries only the wallet id, the card id and the
     * transaction request id from the first phase, with no withdrawal detail.
     */
    private void performConfirmWithdraw() {
        // build the withdrawal model
        SSWithdrawalModelVO ssWithdrawalModelVO = new SSWithdrawalModelVO();
        ssWithdrawalModelVO.setWalletId(walletId);
        SSWalletCardVO ssWalletCardVO = new SSWalletCardVO();
        ssWalletCardVO.setCardId(cardId);
        ssWithdrawalModelVO.setSelectedWalletCard(ssWalletCardVO);
        ssWithdrawalModelVO.setTransactionRequestId(transactionRequestId);

        try {
            SSMobileWalletSdk.performConfirmWithdrawal(this, ssWithdrawalModelVO, new SSWalletSdkWithdrawalListener() {
                @Override
                public String onSubmitRequest(String payload, String payloadUrl) {
                    Util.log("*** PerformWithdrawalConfirm : onSubmitRequest : payloadUrl : " + payloadUrl);
                    // Same forwarding as in the first phase, but the payload goes to the
                    // confirmation endpoint.
                    if(payload != null) {
                        return Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_WITHDRAW_CONFIRM);
                    } else {
                        return null;
                    }
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    Util.log("*** PerformWithdrawalConfirm : onResponseCompleted ***");
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // The SDK response is cast to the withdrawal model, and a response of any
                    // other type would throw ClassCastException. The success screen opens only
                    // when the result includes a selected wallet card.
                    SSWithdrawalModelVO ssWithdrawalModelVO = (SSWithdrawalModelVO) ssResponseVO;
                    Util.log("*** SSWithdrawalModelVO :: " + gson.toJson(ssWithdrawalModelVO));
                    if(ssWithdrawalModelVO != null && ssWithdrawalModelVO.getSelectedWalletCard() != null) {
                        // Clears the cached detail, so a later opening of this screen finds
                        // nothing to show and its button does nothing.
                        AppCache.withdrawalDetailVO = null;
                        Intent intent = new Intent(context, WalletWithdrawSuccessActivity.class);
                        // Passes the whole confirmed model to the success screen as a JSON string
                        // under "withdrawalSuccessModel".
                        intent.putExtra("withdrawalSuccessModel", gson.toJson(ssWithdrawalModelVO));
                        startActivityForResult(intent, REQUEST_WITHDRAW_SUCCESS);
                    }
                }

                @Override
                public void onError(final SSError error) {
                    Util.log("*** PerformWithdrawalConfirm : onError - " + error.getMessage() + " | " + error.getCode());
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // Uses the same error routing as the first phase. The button is not touched
                    // here because shouldPerformConfirmWithdrawal already re-enabled it.
                    if(error.getType() == SSErrorType.SSErrorTypeApplication) {
                        // application error
                        if (error.getCode().equalsIgnoreCase(Constants.MSS_PAy_ERROR_CODE_CDCVM_VALIDATION_REQUIRED)) {
                            setResult(RESULT_OK);
                            finish();
                        } else if(error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            // access denied here.
                            if(AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }
                            if(AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, error.getCode());
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else if(error.getCode().equals(Constants.MSS_PAY_ERROR_CODE_4000)) {
                            setResult(RESULT_OK);
                            finish();
                        } else if(error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_20087)) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        // other error
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.alert_dialog_info_title));
                        builder.setMessage(error.getMessage() + "(" + error.getCode() + ")");
                        builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if(error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    // access denied here.
                                    if(AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }
                                    if(AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }

                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, error.getCode());
                                    setResult(RESULT_OK, returnIntent);
                                    finish();
                                } else if(error.getCode().equals(Constants.MSS_PAY_ERROR_CODE_4000)) {
                                    setResult(RESULT_OK);
                                    finish();
                                } else if(error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_20087)) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        });
                        builder.show();
                    }
                }

                @Override
                public void shouldPerformConfirmWithdrawal(SSWithdrawalModelVO ssWithdrawalModelVO) {

                }
            });
        } catch (NullArgumentException e) {
            // Only the spinner needs closing here, since the button is already enabled.
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the success screen closes this screen, again with RESULT_OK. Any
        // other result code keeps it open, and other request codes go to the default handling.
        if(requestCode == REQUEST_WITHDRAW_SUCCESS) {
            if(resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
