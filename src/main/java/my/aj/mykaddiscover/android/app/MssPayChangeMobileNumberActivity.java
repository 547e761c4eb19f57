/*
 * Lets a wallet user replace the mobile number registered with the SDK wallet. The screen prefills
 * the current number from the intent and enables its button once the entry reaches a
 * country-dependent minimum length. Pressing the button runs the SDK's cardholder verification
 * (CDCVM); only a validated result leads to the change-number request, whose OTP step is handed to
 * WalletOtpValidateActivity and whose outcome comes back through onActivityResult. When
 * verification is not configured, PIN setup and an optional fingerprint enrolment run instead. The
 * click handler and the validation and change-number callbacks share progressDialog and the
 * button's enabled state, and an access-denied code from the SDK clears the cached wallet login
 * and info and returns that code to the caller with RESULT_OK.
 */
package my.aj.mykaddiscover.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkEnum;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkCdcvmListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkChangeMobileNumberListener;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSCdcvmVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSChangeMobileNumberModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;

/**
 * Extends SwipeBackActivity, so the screen can also be closed by a swipe, limited to the left edge
 * in onCreate.
 */
public class MssPayChangeMobileNumberActivity extends SwipeBackActivity {

    /**
     * Set to this in the constructor and used wherever the anonymous listeners need a Context,
     * because this inside them refers to the listener object.
     */
    private  Context context;
    /**
     * Intent extra key for the current mobile number; the value may carry a "+60" or "60" prefix,
     * which onCreate strips before showing it.
     */
    public static final String INTENT_PARAMS_MOBILE_NO = "mobileNo";

    /**
     * Serves two purposes: logging SDK value objects, and passing the OTP model to the OTP screen
     * as a JSON string.
     */
    private Gson gson;
    /**
     * Shared by the click handler and all SDK callbacks. It is null until the first press, which
     * is why every dismiss is preceded by a null check.
     */
    private ProgressDialog progressDialog;

    private EditText txtMssPayMobileNumber;
    /**
     * Its enabled state doubles as an in-progress marker: the click disables it, and the
     * validation and change-number outcomes enable it again.
     */
    private Button btnUpdateMobileNumber;

    /**
     * Current number with any "+60" or "60" prefix removed. It stays null when the intent has no
     * non-empty extra; in that case any entry of valid length may be submitted without the
     * unchanged-number check.
     */
    private String mobileNo;
    private String formattedMobileNo;

    /**
     * Highest number of characters the field accepts, enforced by an InputFilter.LengthFilter that
     * the text watcher installs: 13 for Indonesia, otherwise 11.
     */
    private int maxLength;
    /**
     * Fewest characters at which the update button is enabled: 11 for Indonesia, otherwise 9.
     */
    private int minLength;

    /**
     * Request code for the OTP screen; onActivityResult matches on it to pick that result out from
     * any other.
     */
    private final int REQUEST_UPDATE_MOBILE_NO_OTP_VALIDATE = 111;

    /**
     * True between onStart/onResume and onStop. SDK callbacks check it before showing dialogs.
     */
    private boolean isContextActive;

    /**
     * Default class constructor.
     */
    public MssPayChangeMobileNumberActivity() {
        context = this;
        // Starts false; onStart and onResume turn it on and onStop turns it off.
        isContextActive = false;
    }

    /**
     * Initialises the activity and sets up its UI components.
     *
     * @param   savedInstanceState   A <code>Bundle</code> containing the activity's previously frozen state, if there was one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mss_pay_change_mobile_number);
        // Binds any ButterKnife-annotated members; the views this class uses are fetched below
        // with findViewById.
        ButterKnife.bind(this);
        // Runs before the country-preference and wallet-id reads that follow, in this method and
        // in the SDK callbacks.
        AppCache.init(context);
        // Limits the swipe-to-close gesture to the left screen edge.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // <editor-fold desc="Custom Tool Bar">
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
        Toolbar toolbar = findViewById(R.id.toolbarMssMobileNumber);
        AppImageView backButton = toolbar.findViewById(R.id.toolbarBackIcon);
        // The toolbar's back icon only finishes the activity without setting a result, so the
        // caller receives RESULT_CANCELED.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CustomFontTextView toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.mss_profile_activity_update_mobile_no_title));
        setSupportActionBar(toolbar);
        // The default title and up arrow are hidden because the layout's own back icon and title
        // view take their place.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // </editor-fold>
        txtMssPayMobileNumber = findViewById(R.id.txtMssPayMobileNumber);
        btnUpdateMobileNumber = findViewById(R.id.btnUpdateMobileNumber);
        // Tapping this container hides the soft keyboard and removes focus from the number field
        // (listener set further down).
        final RelativeLayout layoutMssChangeNumberNoContainer  =   findViewById(R.id.layoutMssChangeNumberNoContainer);
        gson = new Gson();
        // <editor-fold desc="Get intent params form mobile number">
        if ((getIntent() != null) && (getIntent().getExtras() != null) &&
                (getIntent().getStringExtra(INTENT_PARAMS_MOBILE_NO) != null) &&
                (getIntent().getStringExtra(INTENT_PARAMS_MOBILE_NO).length() > 0)) {
            // Only a non-null, non-empty extra is taken. Otherwise mobileNo stays null and the
            // field keeps whatever text the layout gives it.
            mobileNo = getIntent().getStringExtra(INTENT_PARAMS_MOBILE_NO);
            // <editor-fold desc="Format mobile number">
            if (mobileNo.startsWith("+60")) {
                // Example: "+60123456789" becomes "123456789".
                mobileNo = mobileNo.substring(3);
            } else if (mobileNo.startsWith("60")) {
                // Example: "60123456789" also becomes "123456789", so both stored forms compare
                // equal to a typed "123456789".
                mobileNo = mobileNo.substring(2);
            }
            // </editor-fold>
            txtMssPayMobileNumber.setText(mobileNo);
        }
        // </editor-fold>

        // <editor-fold desc="Define Max Length and Min Length">
        if (AppCache.isHaveCountry()) {
            // The stored country preference selects the length bounds. A missing preference, or
            // any country other than Indonesia, falls back to the Malaysian 11/9 pair.
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                // Indonesia: 11 to 13 characters allowed.
                maxLength = 13;
                minLength = 11;
            } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                // Malaysia: 9 to 11 characters, so "123456789" (9 characters) is the shortest
                // entry that enables the button.
                maxLength = 11;
                minLength = 9;
            } else {
                // DEFAULT COUNTRY MALAYSIA
                maxLength = 11;
                minLength = 9;
            }
        } else {
            maxLength = 11;
            minLength = 9;
        }
        // </editor-fold>
        // <editor-fold desc="Mobile Number Length Validation">
        txtMssPayMobileNumber.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Reinstalls the length filter on every change. Because the watcher is attached after
            // the prefilled number is set, the cap and the button state only take effect from the
            // user's first edit.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(maxLength);
                txtMssPayMobileNumber.setFilters(filterArray);
            }

            public void afterTextChanged(Editable s) {
                // With minLength 9, "12345678" leaves the button grey and disabled, while
                // "123456789" makes it active and coloured.
                if ((txtMssPayMobileNumber.getText().toString().equals("")) || (txtMssPayMobileNumber.getText().toString().length() < minLength)) {
                    btnUpdateMobileNumber.setBackgroundResource(R.drawable.solid_button_gray);
                    btnUpdateMobileNumber.setEnabled(false);
                } else {
                    btnUpdateMobileNumber.setBackgroundResource(R.drawable.solid_button);
                    btnUpdateMobileNumber.setEnabled(true);
                }
            }
        });
        // </editor-fold>
        btnUpdateMobileNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so that a second tap cannot start another verification while one
                // is running. Each branch below either enables it again or leaves that to the SDK
                // callbacks.
                btnUpdateMobileNumber.setEnabled(false);
                // With no known current number there is nothing to compare against, so the entry
                // goes straight to verification.
                if (mobileNo == null || mobileNo.isEmpty()) {
                    progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                    performCdcvmValidation();
                } else {
                    // Compares the stripped current number with the trimmed entry. For example, an
                    // intent value "+60123456789" is stored as "123456789", and a typed "123456789
                    // " trims to the same string, so an info dialog appears and no request is
                    // sent.
                    if (mobileNo.equalsIgnoreCase(txtMssPayMobileNumber.getText().toString().trim())) {
                        Util.showAlertDialog(
                                context,
                                getString(R.string.alert_dialog_info_title),
                                getString(R.string.alert_dialog_mss_pay_change_mobile_number_empty_message)
                        );
                        btnUpdateMobileNumber.setEnabled(true);
                    } else {
                        // Shows a non-cancelable, indeterminate progress dialog. It stays up
                        // through verification and, if that succeeds, through the change request,
                        // until one of their callbacks dismisses it.
                        progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                        performCdcvmValidation();
                    }
                }
            }
        });
        // <editor-fold desc="Set Touch Listener">
        layoutMssChangeNumberNoContainer.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtMssPayMobileNumber.getWindowToken(), 0);
                txtMssPayMobileNumber.clearFocus();
            }
        });
        // </editor-fold>
    }

    /**
     * Marks the activity as able to show dialogs. The SDK callbacks and onActivityResult check
     * this flag before building an AlertDialog.
     */
    protected void onResume() {
        super.onResume();
        isContextActive = true;
    }

    /**
     * Also set here, so the flag is already on between onStart and onResume.
     */
    protected void onStart() {
        super.onStart();
        isContextActive = true;
    }

    /**
     * Cleared only in onStop, so the flag stays true while the activity is paused but still
     * started.
     */
    protected void onStop() {
        super.onStop();
        isContextActive = false;
    }

    /**
     * Asks the SDK to verify the cardholder for a change-mobile-number transaction under the
     * cached wallet id. The caller must already have shown progressDialog and disabled the button.
     * A validated response moves on to performChangeMobileNumber with the dialog still showing.
     * Every other outcome dismisses the dialog and enables the button again, including an
     * exception from the call itself.
     */
    private void performCdcvmValidation() {

        // <editor-fold desc="SSDesignVO">
        SSDesignVO ssDesignVO = new SSDesignVO();
        ssDesignVO.setParentActivity(this);
        // </editor-fold>
        try {
            SSMobileWalletSdk.performCdcvmValidation(
                    this,
                    AppCache.getString("WALLET_ID_PREF"),
                    ssDesignVO,
                    SSMobileWalletSdkEnum.CdcvmTransactionType.CdcvmTransactionTypeChangeMobileNo,
                    new SSWalletSdkCdcvmListener() {
                        @Override
                        public String onSubmitRequest(String payload, String payloadUrl) {
                            // Returns null: this listener sends no payload to any server during
                            // verification.
                            return null;
                        }

                        @Override
                        public String onSubmitUpdateCdcvmRequest(String payload, String payloadUrl) {
                            return null;
                        }

                        @Override
                        public void shouldPerformOTPValidation(SSOtpModelVO otpModelVO) {
                        }

                        @Override
                        public void onError(SSError error) {
                            Util.log("*** PerformCdcvmValidation : onError - " + error.getMessage() + " | " + error.getCode());
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // The reset happens before branching on the error type, so every error
                            // path, including the ones that show nothing, leaves the form usable
                            // again.
                            btnUpdateMobileNumber.setEnabled(true);
                            // Application errors are handled by code. An unconfigured CDCVM starts
                            // PIN setup, an access-denied code ends the session, and any other
                            // application code is dropped after the reset above.
                            if (error.getType() == SSErrorType.SSErrorTypeApplication) {
                                if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_CDCVM_NOT_CONFIGURED)) {
                                    performSetupCDCVM();
                                } else if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    // Each cache entry is cleared only if it is present. Then
                                    // RESULT_OK carrying the error code tells the caller the
                                    // wallet session is gone.
                                    if (AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }
                                    if (AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, error.getCode());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            } else {
                                // Non-application errors are shown only while the activity is
                                // started; otherwise they are only logged.
                                if (isContextActive) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setCancelable(false);
                                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                                    builder.setMessage(error.getMessage() + "(" + error.getCode() + ")");
                                    builder.setPositiveButton(
                                            getString(R.string.alert_dialog_ok_text),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // On OK, the same access-denied handling runs when
                                                    // the code matches, so the caller also learns of a
                                                    // lost session that arrives as a non-application
                                                    // error.
                                                    if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                        if (AppCache.isWalletLogin()) {
                                                            AppCache.clearWalletLoginID();
                                                        }
                                                        if (AppCache.isHaveWalletInfo()) {
                                                            AppCache.clearWalletInfo();
                                                        }
                                                        Intent intent = new Intent();
                                                        intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, error.getCode());
                                                        setResult(RESULT_OK, intent);
                                                        finish();
                                                    }
                                                }
                                            }
                                    );
                                    builder.show();
                                }
                            }
                        }

                        @Override
                        public void onResponseCompleted(SSResponseVO responseVO) {
                            // Casts the response to SSCdcvmVO; this listener relies on the SDK
                            // delivering that type for this call.
                            SSCdcvmVO cdcvmVO = (SSCdcvmVO) responseVO;
                            Util.log("*** PerformCdcvmValidation : onResponseCompleted: is validation:" + cdcvmVO.isCdcvmValidated());
                            Util.log("*** SSCdcvmVO :: " + gson.toJson(cdcvmVO));
                            // A validated cardholder goes on to the change request without the
                            // progress dialog being dismissed, so one dialog covers both SDK
                            // calls.
                            if (cdcvmVO.isCdcvmValidated()) {
                                performChangeMobileNumber();
                            } else {
                                // Not validated: the flow stops without a message, and the user
                                // can press the button again.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                btnUpdateMobileNumber.setEnabled(true);
                            }
                        }

                        @Override
                        public void onCancelledCdcvm() {
                            Util.log("*** PerformCdcvmValidation : onCancelledCdcvm ***");
                            // The user cancelled verification. The form is reset the same way as
                            // after a failure, with no message.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            btnUpdateMobileNumber.setEnabled(true);
                        }
                    });
        } catch (NullArgumentException ex) {
            ex.printStackTrace();
            // The SDK call threw instead of reporting through the listener. The form is reset just
            // as for a failed verification.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            btnUpdateMobileNumber.setEnabled(true);
        }
    }

    /**
     * Runs the SDK's CDCVM PIN setup for the cached wallet id and is reached only from a
     * not-configured validation error. The progress dialog and button were reset before this is
     * called, so its callbacks touch neither. Nothing here restarts verification, so after setup
     * the user must press the update button again to change the number.
     */
    private void performSetupCDCVM() {
        // <editor-fold desc="SSDesignVO">
        SSDesignVO ssDesignVO = new SSDesignVO();
        ssDesignVO.setParentActivity(this);
        // </editor-fold>
        try {
            SSMobileWalletSdk.performSetupCdcvmPIN(
                    this,
                    AppCache.getString("WALLET_ID_PREF"),
                    ssDesignVO,
                    new SSWalletSdkCdcvmListener() {
                        @Override
                        public String onSubmitRequest(String payload, String payloadUrl) {
                            return null;
                        }

                        @Override
                        public String onSubmitUpdateCdcvmRequest(String payload, String payloadUrl) {
                            return null;
                        }

                        @Override
                        public void shouldPerformOTPValidation(SSOtpModelVO otpModelVO) {
                        }

                        @Override
                        public void onError(SSError error) {
                            Util.log("*** PerformSetupCdcvmPIN : onError - " + error.getMessage() + " | " + error.getCode());
                            // Among application errors only access-denied is acted on; other
                            // application codes are only logged.
                            if (error.getType() == SSErrorType.SSErrorTypeApplication) {
                                if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    if (AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }
                                    if (AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, error.getCode());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setCancelable(false);
                                builder.setTitle(getString(R.string.alert_dialog_info_title));
                                builder.setMessage(error.getMessage() + "(" + error.getCode() + ")");
                                builder.setPositiveButton(
                                        getString(R.string.alert_dialog_ok_text),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // OK repeats the access-denied handling when the
                                                // non-application error carries that code.
                                                if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                    if (AppCache.isWalletLogin()) {
                                                        AppCache.clearWalletLoginID();
                                                    }
                                                    if (AppCache.isHaveWalletInfo()) {
                                                        AppCache.clearWalletInfo();
                                                    }
                                                    Intent intent = new Intent();
                                                    intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, error.getCode());
                                                    setResult(RESULT_OK, intent);
                                                    finish();
                                                }
                                            }
                                        }
                                );
                                builder.show();
                            }
                        }

                        @Override
                        public void onResponseCompleted(SSResponseVO responseVO) {
                            SSCdcvmVO cdcvmVO = (SSCdcvmVO) responseVO;
                            Util.log("*** PerformSetupCdcvmPIN : onResponseCompleted :: is fingerprint supported: " + cdcvmVO.getFingerprintSupported());
                            Util.log("*** SSCdcvmVO :: " + gson.toJson(cdcvmVO));
                            // If the device supports fingerprints, the user is asked whether to
                            // enrol one; otherwise the PIN-setup success message is shown
                            // directly.
                            if (cdcvmVO.getFingerprintSupported()) {
                                performDialogAskSetupCdcvmFingerprint();
                            } else {
                                Util.showAlertDialog(
                                        context,
                                        getString(R.string.alert_dialog_info_title),
                                        getString(R.string.alert_dialog_setup_cdcvm_pin_success_message)
                                );
                            }
                        }

                        @Override
                        public void onCancelledCdcvm() {
                            // Cancelling setup only logs; the form was already usable again.
                            Util.log("*** PerformSetupCdcvmPIN : onCancelledCdcvm ***");
                        }
                    });
        } catch (NullArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Offers fingerprint enrolment after a successful PIN setup. isContextActive is checked when
     * this method is called, and the dialog is then built inside runOnUiThread, which runs it
     * immediately on the UI thread or posts it there from any other thread.
     */
    private void performDialogAskSetupCdcvmFingerprint() {
        if (isContextActive) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                    builder.setMessage(getString(R.string.alert_dialog_ask_for_setup_fingerprint_message));
                    builder.setPositiveButton(
                            getString(R.string.alert_dialog_ok_text),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Accepting starts enrolment, whose response shows the same
                                    // PIN-setup success text.
                                    dialog.dismiss();
                                    // Perform setup fingerprint
                                    performSetupCdcvmFingerprint();
                                }
                            }
                    );
                    // Declining still reports the PIN-setup success, again only while the activity
                    // is started.
                    builder.setNegativeButton(
                            getString(R.string.alert_dialog_cancel_text),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (isContextActive) {
                                        Util.showAlertDialog(
                                                context,
                                                getString(R.string.alert_dialog_info_title),
                                                getString(R.string.alert_dialog_setup_cdcvm_pin_success_message)
                                        );
                                    }
                                }
                            }
                    );
                    builder.show();
                }
            });
        }
    }

    /**
     * Enrols a fingerprint for the cached wallet id and is reached from the OK button of the
     * enrolment question. Errors follow the same rules as the other SDK calls: application
     * access-denied ends the session, and other types show a dialog while the activity is started.
     * Any completed response shows the PIN-setup success message.
     */
    public void performSetupCdcvmFingerprint() {
        // <editor-fold desc="SSDesignVO">
        SSDesignVO ssDesignVO = new SSDesignVO();
        ssDesignVO.setParentActivity(this);
        // </editor-fold>
        try {
            SSMobileWalletSdk.performSetupCdcvmFingerprint(
                    this,
                    AppCache.getString("WALLET_ID_PREF"),
                    true,
                    ssDesignVO,
                    new SSWalletSdkCdcvmListener() {
                        @Override
                        public String onSubmitRequest(String payload, String payloadUrl) {
                            return null;
                        }

                        @Override
                        public String onSubmitUpdateCdcvmRequest(String payload, String payloadUrl) {
                            return null;
                        }

                        @Override
                        public void shouldPerformOTPValidation(SSOtpModelVO otpModelVO) {
                        }

                        @Override
                        public void onError(SSError error) {
                            Util.log("*** PerformSetupCdcvmFingerprint : onError - " + error.getMessage() + " | " + error.getCode());
                            // As in PIN setup, access-denied is the only application error
                            // handled.
                            if (error.getType() == SSErrorType.SSErrorTypeApplication) {
                                if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    if (AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }
                                    if (AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, error.getCode());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            } else {
                                if (isContextActive) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setCancelable(false);
                                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                                    builder.setMessage(error.getMessage() + "(" + error.getCode() + ")");
                                    builder.setPositiveButton(
                                            getString(R.string.alert_dialog_ok_text),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                        if (AppCache.isWalletLogin()) {
                                                            AppCache.clearWalletLoginID();
                                                        }
                                                        if (AppCache.isHaveWalletInfo()) {
                                                            AppCache.clearWalletInfo();
                                                        }
                                                        Intent intent = new Intent();
                                                        intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, error.getCode());
                                                        setResult(RESULT_OK, intent);
                                                        finish();
                                                    }
                                                }
                                            }
                                    );
                                    builder.show();
                                }
                            }
                        }

                        @Override
                        public void onResponseCompleted(SSResponseVO responseVO) {
                            SSCdcvmVO cdcvmVO = (SSCdcvmVO) responseVO;
                            Util.log("*** PerformSetupCdcvmFingerprint : onResponseCompleted :: is fingerprint enabled: " + cdcvmVO.getEnabledFingerprint());
                            Util.log("*** SSCdcvmVO :: " + gson.toJson(cdcvmVO));
                            // Shows the PIN-setup success text whatever getEnabledFingerprint
                            // reports; that value is only logged.
                            Util.showAlertDialog(
                                    context,
                                    getString(R.string.alert_dialog_info_title),
                                    getString(R.string.alert_dialog_setup_cdcvm_pin_success_message)
                            );
                        }

                        @Override
                        public void onCancelledCdcvm() {
                            // Cancellation only logs.
                            Util.log("*** PerformSetupCdcvmFingerprint : onCancelledCdcvm ***");
                        }
                    });
        } catch (NullArgumentException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sends the new number to the SDK once verification has passed, with the progress dialog still
     * up. The SDK hands payloads to onSubmitRequest, which forwards them over the network, and
     * then reports through shouldPerformOTPValidation, onResponseCompleted or onError. Each of
     * those three dismisses the dialog and enables the button again.
     */
    private void performChangeMobileNumber() {
        String newMobileNo;

        // Builds the number with the Malaysian country code 60. "0123456789" becomes
        // "6"+"0123456789" = "60123456789", and "123456789" becomes "60"+"123456789" =
        // "60123456789". Both forms yield the same value.
        if (txtMssPayMobileNumber.getText().toString().charAt(0) == '0') {
            newMobileNo = "6" + txtMssPayMobileNumber.getText().toString().trim();
        } else {
            newMobileNo = "60" + txtMssPayMobileNumber.getText().toString().trim();
        }

        SSChangeMobileNumberModelVO modelVO = new SSChangeMobileNumberModelVO();
        modelVO.setWalletId(AppCache.getString("WALLET_ID_PREF"));
        modelVO.setNewMobileNo(newMobileNo);
        // The country code is always "MY", whatever the stored country preference; that preference
        // only affects the length limits.
        modelVO.setNewMobileNoCountryCode("MY");
        try {
            SSMobileWalletSdk.performChangeMobileNumber(this,
                    modelVO,
                    new SSWalletSdkChangeMobileNumberListener() {
                        @Override
                        public String onSubmitRequest(String payload, String payloadUrl) {
                            // Logs only the URL, not the payload.
                            Util.log("*** PerformChangeMobileNumber : onSubmitRequest :: " + payloadUrl);
                            // A null payload yields a null response rather than a call.
                            if (payload != null) {
                                // Whatever Util.callPassingPayload returns for this payload, URL
                                // and the init endpoint is handed back to the SDK as the response.
                                return Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                            } else {
                                return null;
                            }
                        }

                        @Override
                        public void shouldPerformOTPValidation(SSOtpModelVO otpModelVO) {
                            // An OTP is required. The form is reset here because control moves to
                            // the OTP screen, and this activity continues in onActivityResult.
                            Util.log("*** PerformChangeMobileNumber : shouldPerformOTPValidation ***");
                            Util.log("*** SSOtpModelVO :: " + gson.toJson(otpModelVO));
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            btnUpdateMobileNumber.setEnabled(true);
                            Intent intent = new Intent(context, WalletOtpValidateActivity.class);
                            // The OTP model travels as Gson JSON, and the from-where extra tells
                            // the OTP screen that the request came from a mobile-number update.
                            intent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_OTP_MODEL, gson.toJson(otpModelVO));
                            intent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_FROM_WHERE, Constants.WALLET_UPDATE_MOBILE_NUMBER);
                            // Uses the request code that onActivityResult matches to handle the
                            // OTP outcome.
                            startActivityForResult(intent, REQUEST_UPDATE_MOBILE_NO_OTP_VALIDATE);
                        }

                        @Override
                        public void onResponseCompleted(SSResponseVO ssWalletSDKResponseVO) {
                            // A response completed without an OTP step only resets the form; this
                            // path shows no success message.
                            Util.log("*** PerformChangeMobileNumber : onResponseCompleted ***");
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            btnUpdateMobileNumber.setEnabled(true);
                        }

                        @Override
                        public void onError(SSError ssError) {
                            Util.log("*** PerformChangeMobileNumber : onError - " + ssError.getMessage() + " | " + ssError.getCode());
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            btnUpdateMobileNumber.setEnabled(true);
                            // Same split as in verification: application errors act only on
                            // access-denied, and other types show a dialog while the activity is
                            // started, with the access-denied check repeated on OK.
                            if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                                if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    if (AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }
                                    if (AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, ssError.getCode());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            } else {
                                if (isContextActive) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setCancelable(false);
                                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                                    builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                    builder.setPositiveButton(
                                            getString(R.string.alert_dialog_ok_text),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                        if (AppCache.isWalletLogin()) {
                                                            AppCache.clearWalletLoginID();
                                                        }
                                                        if (AppCache.isHaveWalletInfo()) {
                                                            AppCache.clearWalletInfo();
                                                        }
                                                        Intent intent = new Intent();
                                                        intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, ssError.getCode());
                                                        setResult(RESULT_OK, intent);
                                                        finish();
                                                    }
                                                }
                                            }
                                    );
                                    builder.show();
                                }
                            }
                        }
                    });
        } catch (NullArgumentException ex) {
            ex.printStackTrace();
            // The SDK call threw; the form is reset so the user can try again.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            btnUpdateMobileNumber.setEnabled(true);
        }

    }

    /**
     * Receives the OTP screen's outcome; for that request code, any result other than RESULT_OK
     * does nothing. With RESULT_OK, an intent carrying a non-empty access-denied code is passed on
     * to this activity's caller, and a null intent means the change succeeded and a success dialog
     * is shown. A non-null intent without the code leads to no action.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_UPDATE_MOBILE_NO_OTP_VALIDATE:
                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        // Forwards the code unchanged with RESULT_OK, the same shape this activity
                        // uses for its own access-denied results, so the caller can handle both
                        // with one check.
                        if ((intent.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR) != null) && (intent.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR).length() > 0)) {
                            Intent i = new Intent();
                            i.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, intent.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR));
                            setResult(RESULT_OK, i);
                            finish();
                        }
                    } else {
                        // The success dialog appears only while the activity is started. Its OK
                        // returns RESULT_OK with no data, which differs from the access-denied
                        // result by the missing extra.
                        if (isContextActive) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(getString(R.string.alert_dialog_update_mobile_number_success_message));
                            builder.setPositiveButton(
                                    getString(R.string.alert_dialog_ok_text),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }
                            );
                            builder.show();
                        }
                    }
                }
                break;
            default:
                // Any other request code is left to the superclass.
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

}
