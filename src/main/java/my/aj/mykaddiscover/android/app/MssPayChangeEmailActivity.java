/*
 * Lets the user change the email on a wallet profile. The screen is prefilled from the email and
 * profileId intent extras. A text watcher enables the update button only when the field has
 * non-blank text. On click, the address is checked against a regex and compared case-insensitively
 * with the current email; only a new, valid address shows a progress dialog and calls
 * performUpdateProfile. That method sends a one-profile update through SSMobileWalletSdk, relaying
 * the SDK payload over HTTP. On success it patches the cached wallet JSON and finishes with
 * RESULT_OK. On access denied it clears the cached login and wallet data and returns the error
 * code to the caller.
 */
package my.aj.mykaddiscover.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletSDK.SSMobileWalletSdk;
import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSUserProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSUpdateProfileModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletCardModelVO;

public class MssPayChangeEmailActivity extends SwipeBackActivity {

    /**
     * Extra keys the caller uses to pass the profile ID and current email into this screen.
     */
    public static String INTENT_PARAMS_PROFILE_ID = "profileId";
    public static String INTENT_PARAMS_EMAIL = "email";

    private EditText txtMssPayEmail;
    private Button btnUpdateMssEmail;

    /**
     * Both stay null when the matching extra is missing or empty. A null email makes any valid
     * address go straight to the update.
     */
    private String profileId, email;
    /**
     * Created just before performUpdateProfile runs. The callbacks and the no-wallet branch
     * dismiss it when it exists.
     */
    private ProgressDialog progressDialog;
    /**
     * Used as the Context for dialogs and AppCache.init. It refers to this activity.
     */
    private Context context = this;
    /**
     * True between onStart and onStop. Dialogs are gated on it so they don't run against a
     * stopped activity.
     */
    private boolean isContextActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mss_pay_change_email);

        ButterKnife.bind(this);
        // AppCache is initialised here, before performUpdateProfile and its callbacks read wallet
        // values from it.
        AppCache.init(context);

        // A swipe from the left screen edge closes the activity, the same as the toolbar back
        // icon.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        Toolbar toolbar = findViewById(R.id.toolbarMssPayChangeEmail);
        AppImageView toolbarBack = toolbar.findViewById(R.id.toolbarBackIcon);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CustomFontTextView toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.mss_profile_activity_update_email_title));
        setSupportActionBar(toolbar);
        // The default title and up arrow are hidden because the custom toolbarBack and
        // toolbarTitle views take their place.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        txtMssPayEmail = findViewById(R.id.txtMssPayEmail);

        btnUpdateMssEmail = findViewById(R.id.btnUpdateMssEmail);
        RelativeLayout mainLayout = findViewById(R.id.layoutMssChangeEmailContainer);

        if(getIntent() != null && getIntent().getExtras() != null){
            // setText runs before the TextWatcher below is attached, so prefilling does not change
            // the button state. The button keeps whatever state the layout gives it.
            if(getIntent().getStringExtra(INTENT_PARAMS_EMAIL) != null && getIntent().getStringExtra(INTENT_PARAMS_EMAIL).length() > 0){
                email = getIntent().getStringExtra(INTENT_PARAMS_EMAIL);
                txtMssPayEmail.setText(email);
            }

            if(getIntent().getStringExtra(INTENT_PARAMS_PROFILE_ID) != null && getIntent().getStringExtra(INTENT_PARAMS_PROFILE_ID).length() > 0){
                profileId = getIntent().getStringExtra(INTENT_PARAMS_PROFILE_ID);
            }
        }

        txtMssPayEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so whitespace-only input counts as empty and gives a gray,
                // disabled button.
                String txtMssPayEmailValue = txtMssPayEmail.getText().toString().trim();
                if(txtMssPayEmailValue.equals("") || txtMssPayEmailValue.length() == 0){
                    btnUpdateMssEmail.setBackgroundResource(R.drawable.solid_button_gray);
                    btnUpdateMssEmail.setEnabled(false);
                }else{
                    btnUpdateMssEmail.setBackgroundResource(R.drawable.solid_button);
                    btnUpdateMssEmail.setEnabled(true);
                }
            }
        });

        btnUpdateMssEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once so repeated taps cannot start a second request.
                // Each branch below, or a callback it leads to, turns it back on.
                btnUpdateMssEmail.setEnabled(false);
                String txtMssPayEmailValue = txtMssPayEmail.getText().toString().trim();
                if(isEmailValid(txtMssPayEmailValue)){
                    if(email == null || email.isEmpty()){
                        // The dialog is indeterminate and not cancelable, so it stays up until a
                        // callback or the no-wallet branch dismisses it.
                        progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                        performUpdateProfile();
                    }else if(email.equalsIgnoreCase(txtMssPayEmailValue)){
                        if(isContextActive){
                            Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_mss_pay_change_email_empty_message));
                        }
                        btnUpdateMssEmail.setEnabled(true);
                    }else{
                        progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                        performUpdateProfile();
                    }
                }else{
                    // For an invalid address, the button is re-enabled only from this dialog's OK
                    // handler. The dialog is built only while isContextActive is true.
                    if(isContextActive){
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setTitle(getString(R.string.alert_dialog_info_title));
                        alertDialogBuilder.setMessage(getString(R.string.alert_dialog_invalid_email_address));
                        alertDialogBuilder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                btnUpdateMssEmail.setEnabled(true);
                                dialog.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                }
            }
        });

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mImm.hideSoftInputFromWindow(txtMssPayEmail.getWindowToken(), 0);
                txtMssPayEmail.clearFocus();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both onResume and onStart set the flag; only onStop clears it.
        isContextActive = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isContextActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isContextActive = false;
    }

    private boolean isEmailValid(String email) {
        String EMAIL_REGEX = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern pattern = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Without cached wallet info, no request is made: the else branch only dismisses the progress
     * dialog and re-enables the button, with no message.
     */
    private void performUpdateProfile(){
        if(AppCache.isHaveWalletInfo()) {
            SSUpdateProfileModelVO sSUpdateProfileModelVO = new SSUpdateProfileModelVO();
            sSUpdateProfileModelVO.setWalletId(AppCache.getString("WALLET_ID_PREF"));

            // refreshAll is set to false, so the block below always runs and builds a partial
            // update: one SSWalletProfileVO carrying profileId and the new email.
            sSUpdateProfileModelVO.setRefreshAll(false);

            if (!sSUpdateProfileModelVO.isRefreshAll()) {
                SSUserProfileVO sSUserProfileVO = new SSUserProfileVO();

                List<SSWalletProfileVO> sSWalletProfileVOArrayList = new ArrayList<>();
                SSWalletProfileVO sSWalletProfileVO = new SSWalletProfileVO();

                sSWalletProfileVO.setProfileId(profileId);
                // The click handler only gets here after isEmailValid passed, so the trimmed text
                // is non-empty on that path.
                if (txtMssPayEmail.getText().toString().trim().length() > 0) {
                    sSWalletProfileVO.setEmail(txtMssPayEmail.getText().toString().trim());
                }

                sSWalletProfileVOArrayList.add(sSWalletProfileVO);

                sSUserProfileVO.setWalletProfileList(sSWalletProfileVOArrayList);

                sSUpdateProfileModelVO.setUserProfile(sSUserProfileVO);
            }

            try {
                // The SDK hands its prepared payload to onSubmitRequest and expects the raw server
                // response string back. It then reports through onResponseCompleted or onError.
                SSMobileWalletSdk.performUpdateProfile(MssPayChangeEmailActivity.this, sSUpdateProfileModelVO, new SSWalletSdkListener() {
                    @Override
                    public String onSubmitRequest(String payload, String payloadUrl) {
                        Util.log("*** PerformUpdateProfile : onSubmitRequest :: " + payloadUrl);
                        //call api
                        String responseJsonString = null;

                        if (payload != null) {
                            // The payload is posted via Util.callPassingPayload against
                            // MSS_SERVER_API_ENDPOINT_INIT. A null payload skips the call and
                            // returns null to the SDK.
                            responseJsonString = Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                        }

                        return responseJsonString;
                    }

                    @Override
                    public void onResponseCompleted(SSResponseVO ssResponseVO) {
                        Util.log("*** PerformUpdateProfile : onResponseCompleted ***");
                        // The response is cast to SSUpdateProfileModelVO, the same type that was
                        // submitted.
                        SSUpdateProfileModelVO sSUpdateProfileModelVO = (SSUpdateProfileModelVO) ssResponseVO;
                        Gson gson = new Gson();
                        Util.log("*** SSUpdateProfileModelVO :: " + gson.toJson(sSUpdateProfileModelVO));

                        // The cached wallet JSON is parsed, its wallet profile list is replaced
                        // with the one returned, the cached wallet info is cleared, and the
                        // patched JSON is stored back under the same key.
                        SSWalletCardModelVO sSWalletCardModelVO =  gson.fromJson(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF"), SSWalletCardModelVO.class);
                        sSWalletCardModelVO.getUserProfileVO().setWalletProfileList(sSUpdateProfileModelVO.getUserProfile().getWalletProfileList());
                        AppCache.clearWalletInfo();
                        AppCache.putString("MEMBER_MSS_WALLET_JSON_PREF", gson.toJson(sSWalletCardModelVO));

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        btnUpdateMssEmail.setEnabled(true);
                        // When the activity is stopped, no dialog is shown: the screen finishes
                        // with RESULT_OK at once, the same result the OK button gives.
                        if (isContextActive) {
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setTitle(getString(R.string.alert_dialog_info_title));
                            alertDialogBuilder.setMessage(getString(R.string.alert_dialog_update_email_success_message));
                            alertDialogBuilder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                            alertDialogBuilder.show();
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onError(SSError sSError) {
                        Util.log("*** PerformUpdateProfile : onError - " + sSError.getMessage() + " | " + sSError.getCode());
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        btnUpdateMssEmail.setEnabled(true);

                        // Application-type errors act only on the access-denied code. They clear
                        // the wallet login and wallet info, then finish with RESULT_OK plus the
                        // code under INTENT_PARAMS_ACCESS_DENIED_ERROR so the caller can tell.
                        // Other application codes end with the dialog dismissed and the button
                        // enabled, and no message.
                        if(sSError.getType() == SSErrorType.SSErrorTypeApplication){
                            if(sSError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)){
                                if(AppCache.isWalletLogin()){
                                    AppCache.clearWalletLoginID();
                                }
                                if(AppCache.isHaveWalletInfo()){
                                    AppCache.clearWalletInfo();
                                }
                                Intent mIntent = new Intent();
                                mIntent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, sSError.getCode());
                                setResult(RESULT_OK, mIntent);
                                finish();
                            }
                        }else{
                           // Non-application errors show the SDK message with its code in
                           // parentheses. The OK handler repeats the access-denied handling in
                           // case that code arrives under another error type.
                           if (isContextActive) {
                                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                alertDialogBuilder.setCancelable(false);
                                alertDialogBuilder.setTitle(getString(R.string.alert_dialog_info_title));
                                alertDialogBuilder.setMessage(sSError.getMessage() + "(" + sSError.getCode() + ")");
                                alertDialogBuilder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if(sSError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)){
                                            if(AppCache.isWalletLogin()){
                                                AppCache.clearWalletLoginID();
                                            }
                                            if(AppCache.isHaveWalletInfo()){
                                                AppCache.clearWalletInfo();
                                            }
                                            Intent mIntent = new Intent();
                                            mIntent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, sSError.getCode());
                                            setResult(RESULT_OK, mIntent);
                                            finish();
                                        }
                                    }
                                });
                                alertDialogBuilder.show();
                            }
                        }
                    }
                });
            } catch (NullArgumentException e) {
                // If the SDK throws NullArgumentException, no callback will run. So the progress
                // dialog and button state are restored here.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                btnUpdateMssEmail.setEnabled(true);
                e.printStackTrace();
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            btnUpdateMssEmail.setEnabled(true);
        }
    }
}
