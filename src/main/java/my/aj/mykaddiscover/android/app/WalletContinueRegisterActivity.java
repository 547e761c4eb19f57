/*
 * Collects a full name, NRIC, email and nickname, checks that none is blank, and hands them with
 * the mobile number from the launching intent to the wallet SDK to continue a registration. The
 * SDK's registration listener relays its payload to the server through Util.callPassingPayload. On
 * completion it stores the wallet and login ids in AppCache, then either finishes or starts PIN
 * setup. PIN setup can lead to a prompt for fingerprint setup and then to the fingerprint setup
 * itself. The submit button's enabled state and the progress dialog are shared between the click
 * handler and the SDK callbacks, while isContextActive tracks whether the activity is visible.
 */
package my.aj.mykaddiscover.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletSDK.SSMobileWalletSdk;
import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkCdcvmListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkRegistrationListener;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSCdcvmVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSUserProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSRegisterModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;

/**
 * Screen for the second registration step; a caller reads RESULT_OK plus an optional
 * "isClickBackButton" extra to tell a confirmed quit from the other endings.
 */
public class WalletContinueRegisterActivity extends AppCompatActivity {

    /**
     * Intent extra key read once in onCreate; when the extra is missing or empty, mobileNo stays
     * null and is passed on unchanged to setMobileNo and callPassingPayload.
     */
    public static final String INTENT_PARAMS_MOBILE_NO = "mobileNo";

    /**
     * Holds this activity so anonymous listeners and SDK callbacks can build dialogs and read
     * colours without qualifying the outer class.
     */
    private Context context = this;

    /**
     * True from onStart/onResume until onStop. The SDK callbacks check it before showing alerts,
     * so they don't show one on a stopped activity; the progress dialog is dismissed either way.
     */
    private boolean isContextActive = false;

    /**
     * Set only from the intent in onCreate and read when building the profile and when relaying
     * the SDK payload.
     */
    private String mobileNo;

    private AppImageView backIcon;

    private EditText walletRegFullname;

    private EditText walletRegNric;

    private EditText walletRegEmail;

    private EditText walletRegNickname;

    private Button walletRegButton;

    private TextView termsAndCondition;

    /**
     * Null until the first submission that passes validation; the registration callbacks and the
     * catch block dismiss it, so they check for null first.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_continue_register);
        ButterKnife.bind(this);
        // AppCache is initialised here so the registration callback can later store the wallet ids
        // with putString.
        AppCache.init(context);

        Window window = getWindow();
        // On Android the translucent-status flag must be cleared and the system-bar-background
        // flag added, or setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        this.backIcon = (AppImageView) findViewById(R.id.backIcon);
        this.walletRegFullname = (EditText) findViewById(R.id.walletRegFullname);
        this.walletRegNric = (EditText) findViewById(R.id.walletRegNric);
        this.walletRegEmail = (EditText) findViewById(R.id.walletRegEmail);
        this.walletRegButton = (Button) findViewById(R.id.walletRegButton);
        this.termsAndCondition = (TextView) findViewById(R.id.termsAndCondition);
        this.walletRegNickname = (EditText) findViewById(R.id.walletRegNickname);
        // The same regular-weight asset face is applied to the full name, NRIC and email fields,
        // while the button gets the medium-weight face below.
        Typeface fasspayLightFont = Typeface.createFromAsset(getAssets(), "bentonsansregular.otf");
        walletRegFullname.setTypeface(fasspayLightFont);
        walletRegNric.setTypeface(fasspayLightFont);
        walletRegEmail.setTypeface(fasspayLightFont);

        Typeface fasspayFont = Typeface.createFromAsset(getAssets(), "bentonsansmedium.otf");
        walletRegButton.setTypeface(fasspayFont);

        // The link text is built in two parts and joined. The resource string gets a link over
        // "Fasspay's Terms of Service", and " and Privacy Policy." gets a link over "Privacy
        // Policy.". Appending the second builder carries its span along, shifted to its new
        // position.
        SpannableStringBuilder termAndConditionBuilder = drawlinkableWorld(getString(R.string.wallet_register_terms_and_condition), "Fasspay's Terms of Service");
        termAndConditionBuilder.append(drawlinkablePrivacyWorld(" and Privacy Policy.", "Privacy Policy."));
        termsAndCondition.setText(termAndConditionBuilder);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans, so
        // neither link would open.
        termsAndCondition.setMovementMethod(LinkMovementMethod.getInstance());

        // Each step guards the next: an intent with no extras, a missing key or an empty string
        // all leave mobileNo null rather than throwing.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getStringExtra(WalletContinueRegisterActivity.INTENT_PARAMS_MOBILE_NO) != null && getIntent().getStringExtra(WalletContinueRegisterActivity.INTENT_PARAMS_MOBILE_NO).length() > 0) {
            mobileNo = getIntent().getStringExtra(WalletContinueRegisterActivity.INTENT_PARAMS_MOBILE_NO);
        }

        // Same confirmation as onBackPressed; only the positive button leaves the screen, and
        // cancel just closes the dialog.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.alert_dialog_info_title));
                builder.setMessage(getString(R.string.alert_dialog_quit_wallet_registration_message));
                builder.setPositiveButton(
                        getString(R.string.alert_dialog_ok_text),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                // This extra marks a user-confirmed quit. The INVALID_WORKFLOW
                                // error path sends the same result, so the caller treats both
                                // alike.
                                intent.putExtra("isClickBackButton", true);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                builder.setNegativeButton(
                        getString(R.string.alert_dialog_cancel_text),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        });

        walletRegButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled first so repeated taps cannot start several registrations. Each
                // validation alert's OK re-enables it, as do the SDK callbacks and the
                // NullArgumentException catch.
                walletRegButton.setEnabled(false);

                String walletFullname = walletRegFullname.getText().toString().trim();
                String walletRegNricText = walletRegNric.getText().toString().trim();
                String walletEmail = walletRegEmail.getText().toString().trim();
                String nickname = walletRegNickname.getText().toString().trim();

                // Fields are checked in screen order and only the first blank one is reported;
                // because the values were trimmed, a field holding only spaces counts as blank.
                // Both tests are true for exactly the same strings.
                if (walletFullname.equals("") || walletFullname.length() == 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                    builder.setMessage("Fullname is required");
                    builder.setPositiveButton(
                            getString(R.string.alert_dialog_ok_text),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    walletRegButton.setEnabled(true);
                                    dialog.dismiss();
                                }
                            });
                    builder.show();

                } else if (walletRegNricText.equals("") || walletRegNricText.length() == 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                    builder.setMessage("NRIC is required");
                    builder.setPositiveButton(
                            getString(R.string.alert_dialog_ok_text),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    walletRegButton.setEnabled(true);
                                    dialog.dismiss();
                                }
                            });
                    builder.show();


                } else if (walletEmail.equals("") || walletEmail.length() == 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                    builder.setMessage("Email is required");
                    builder.setPositiveButton(
                            getString(R.string.alert_dialog_ok_text),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    walletRegButton.setEnabled(true);
                                    dialog.dismiss();
                                }
                            });
                    builder.show();

                } else if (nickname.equals("") || nickname.length() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                    builder.setMessage("Nickname is required");
                    builder.setPositiveButton(
                            getString(R.string.alert_dialog_ok_text),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    walletRegButton.setEnabled(true);
                                    dialog.dismiss();
                                }
                            });
                    builder.show();

                } else {

                    // The last two arguments make the dialog indeterminate and not cancelable, so
                    // it stays until a registration callback or the catch block dismisses it.
                    progressDialog = ProgressDialog.show(context, "", context.getString(R.string.alert_dialog_progress_dialog_message), true,
                            false);

                    // The values sent are read from the fields again, without the trim used for
                    // the checks above.
                    performWalletContinueRegister();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set again in onResume and cleared in onStop, so it is true only while the activity is
        // visible; the registration error callback and the catch block read it.
        isContextActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.isContextActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isContextActive = true;
    }

    /**
     * Returns a builder holding wholeString and puts an underlined blue link over the first
     * occurrence of linkedString. A tap on that link opens the terms URL with an ACTION_VIEW
     * intent. If linkedString is blank or absent, the text comes back with no span; for example, a
     * resource string that lacks the phrase gives indexOf -1 and plain text.
     */
    private SpannableStringBuilder drawlinkableWorld(final String wholeString, String linkedString) {

        SpannableStringBuilder spannable = new SpannableStringBuilder();

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.FASSPAY_TERMS_AND_CONDITIONS_URL));
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Calls super first so the span keeps the paint's other defaults, then forces
                // underline and the app's blue regardless of the TextView's own link colour.
                ds.setUnderlineText(true);
                ds.setColor(ContextCompat.getColor(context, R.color.my_blue_color));
            }
        };

        // A blank linkedString is rejected early because indexOf("") would return 0 and produce an
        // empty span at the start.
        if (linkedString.trim().isEmpty() || linkedString.length() <= 0)
            return spannable.append(wholeString);

        // indexOf finds only the first match, so a phrase that appears twice is linked once; end
        // is exclusive, matching SPAN_EXCLUSIVE_EXCLUSIVE.
        final int start = wholeString.indexOf(linkedString);
        final int end = start + linkedString.length();

        if (start < 0 || end < 0)
            return spannable.append(wholeString);

        spannable.append(wholeString);

        spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;

    }

    /**
     * Works like drawlinkableWorld but opens the privacy URL. With the call in onCreate, " and
     * Privacy Policy." gives start 5 and end 20, so the span covers "Privacy Policy." including
     * the full stop.
     */
    private SpannableStringBuilder drawlinkablePrivacyWorld(final String wholeString, String linkedString) {

        SpannableStringBuilder spannable = new SpannableStringBuilder();

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.FASSPAY_PRIVACY_URL));

                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {

                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(ContextCompat.getColor(context, R.color.my_blue_color));
            }
        };

        if (linkedString.trim().isEmpty() || linkedString.length() <= 0)
            return spannable.append(wholeString);

        final int start = wholeString.indexOf(linkedString);
        final int end = start + linkedString.length();

        if (start < 0 || end < 0)
            return spannable.append(wholeString);

        // Always true at this point, since the check above has already returned for negative
        // values.
        if (start >= 0 && end >= 0) {
            spannable.append(wholeString);
            spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Builds the profile sent to the SDK. The country codes are fixed to "MY" and the
     * identification type to NRIC, so the NRIC field is the identification number.
     */
    private void performWalletContinueRegister() {

        SSRegisterModelVO registerModelVO = new SSRegisterModelVO();
        SSUserProfileVO walletUserProfile = new SSUserProfileVO();
        walletUserProfile.setMobileNo(mobileNo);
        walletUserProfile.setMobileNoCountryCode("MY");
        walletUserProfile.setEmail(this.walletRegEmail.getText().toString());
        walletUserProfile.setFullName(this.walletRegFullname.getText().toString());
        walletUserProfile.setNickName(this.walletRegNickname.getText().toString());
        walletUserProfile.setIdentificationType(SSMobileWalletCoreEnumType.IdentificationType.IdentificationTypeNRIC);
        walletUserProfile.setIdentificationNo(this.walletRegNric.getText().toString());
        walletUserProfile.setNationalityCountryCode("MY");
        registerModelVO.setUserProfile(walletUserProfile);

        try {

            // The SDK drives the exchange through the listener: it asks onSubmitRequest for the
            // server reply, then reports through onResponseCompleted or onError. A
            // NullArgumentException from the call itself is caught below.
            SSMobileWalletSdk.performRegisterContinue(this, registerModelVO,
                    new SSWalletSdkRegistrationListener() {

                        /*
                         * Passes the SDK payload on to the server
                         */
                        @Override
                        public String onSubmitRequest(String payload, String payloadUrl) {

                            Util.log("*** PerformRegisterContinue : onSubmitRequest : payloadUrl : " + payloadUrl);

                            // Every relayed payload goes to this fixed endpoint, together with the
                            // mobile number and the current NRIC, name and email field values.
                            String apiUrl = Constants.MSS_SERVER_API_ENDPOINT_REGISTER_CONTINUE;
                            String dataXML = null;

                            // The server is only called when the SDK supplies a payload.
                            // Otherwise null is returned to the SDK as the reply.
                            if (payload != null)
                                dataXML = Util.callPassingPayload(payload, payloadUrl, apiUrl, mobileNo, walletRegNric.getText().toString(), walletRegFullname.getText().toString(), walletRegEmail.getText().toString());

                            return dataXML;
                        }

                        @Override
                        public void onResponseCompleted(SSResponseVO responseVO) {

                            // The cast assumes the SDK passes an SSRegisterModelVO to this
                            // listener and would throw ClassCastException otherwise.
                            SSRegisterModelVO registerModelVO = (SSRegisterModelVO) responseVO;

                            Util.log("*** PerformRegisterContinue : onResponseCompleted ***");
                            Gson gson = new Gson();
                            Util.log("*** SSRegisterModelVO :: " + gson.toJson(registerModelVO));

                            if (progressDialog != null)
                                progressDialog.dismiss();

                            walletRegButton.setEnabled(true);

                            // The ids are cached before branching, so they are stored whether or
                            // not CDCVM setup follows.
                            AppCache.putString("WALLET_ID_PREF", registerModelVO.getWalletId());
                            AppCache.putString("WALLET_LOGIN_ID_PREF", registerModelVO
                                    .getLoginId());

                            // When no CDCVM setup is required, the registration is complete, as
                            // at the end of that setup.
                            if (registerModelVO.isCDCVMSetupRequired()) {
                                performSetupCDCVM(registerModelVO.getWalletId());
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }

                        /*
                         * Will be called if there is error throws from SDK
                         */
                        @Override
                        public void onError(SSError error) {

                            Util.log("*** PerformRegisterContinue : onError - " + error.getMessage() + " | "
                                    + error.getCode());

                            if (progressDialog != null)
                                progressDialog.dismiss();
                            walletRegButton.setEnabled(true);

                            // An application error finishes the screen only when its code matches
                            // INVALID_WORKFLOW, case-insensitively. Any other application error
                            // closes the progress dialog and re-enables the button, showing
                            // nothing so the user can retry. Errors of other types are shown in an
                            // alert only while the activity is visible.
                            if (error.getType() == SSErrorType.SSErrorTypeApplication) {

                                String applicationErrorCode = error.getCode();

                                if (applicationErrorCode
                                        .equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_INVALID_WORKFLOW)) {

                                    Intent intent = new Intent();
                                    intent.putExtra("isClickBackButton", true);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                            } else {
                                if (isContextActive)
                                    Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title),
                                            error.getMessage() + "(" + error.getCode() + ")");
                            }
                        }

                        // Left empty, so no OTP step is handled during this registration step.
                        @Override
                        public void shouldPerformOTPValidation(SSOtpModelVO otpModelVO) {
                        }
                    });

        } catch (NullArgumentException exception) {

            // The progress dialog is dismissed only while the activity is visible, but the button
            // is re-enabled either way so the form stays usable.
            if (isContextActive) {

                if (progressDialog != null)
                    progressDialog.dismiss();
            }

            walletRegButton.setEnabled(true);

            exception.printStackTrace();
        }
    }

    /**
     * Starts PIN setup for the given wallet id, with this activity as the SDK's parent for its
     * screens. Every callback except the fingerprint-supported branch ends the screen with
     * RESULT_OK, immediately or after an alert. A NullArgumentException is only printed and leaves
     * the activity open.
     */
    private void performSetupCDCVM(String walletId) {
        SSDesignVO designVO = new SSDesignVO();
        designVO.setParentActivity(this);

        // A final copy of walletId, so the anonymous listener can pass it to the fingerprint
        // prompt.
        final String id = walletId;
        try {
            SSMobileWalletSdk.performSetupCdcvmPIN(this, walletId, designVO, new SSWalletSdkCdcvmListener() {
                @Override
                public void onResponseCompleted(SSResponseVO responseVO) {

                    SSCdcvmVO cdcvmvo = (SSCdcvmVO) responseVO;
                    Util.log("*** PerformSetupCdcvmPIN : onResponseCompleted :: is fingerprint supported: " + cdcvmvo
                            .getFingerprintSupported());

                    Gson gson = new Gson();

                    Util.log("*** SSCdcvmVO :: " + gson.toJson(cdcvmvo));

                    // If the device supports fingerprints, the screen stays open and asks whether
                    // to enrol one; otherwise PIN setup alone ends registration.
                    boolean isFingerPrintSupported = cdcvmvo.getFingerprintSupported();
                    if (isFingerPrintSupported) {
                        performDialogAskSetupCdcvmFingerprint(id);
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onError(SSError error) {

                    Util.log("*** PerformSetupCdcvmPIN : onError - " + error.getMessage() + " | " + error.getCode());

                    // Application errors end the flow at once without telling the user. Other
                    // errors show an alert whose OK ends the flow; this builder keeps the default
                    // cancelable setting, so closing it with back or an outside tap skips the OK
                    // handler and leaves the screen open.
                    if (error.getType() == SSErrorType.SSErrorTypeApplication) {

                        setResult(RESULT_OK);
                        finish();

                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(getString(R.string.alert_dialog_info_title));
                        builder.setMessage(error.getMessage() + " (" + error.getCode() + ")");
                        builder.setPositiveButton(
                                getString(R.string.alert_dialog_ok_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                        builder.show();
                    }
                }

                @Override
                public void onCancelledCdcvm() {

                    Util.log("*** PerformSetupCdcvmPIN : onCancelledCdcvm ***");

                    setResult(RESULT_OK);
                    finish();
                }

                // Returns null and sends nothing to a server from this listener.
                @Override
                public String onSubmitRequest(String payload, String payloadUrl) {
                    return null;
                }

                @Override
                public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                    return null;
                }

                @Override
                public void shouldPerformOTPValidation(SSOtpModelVO otpModelVO) {
                }
            });
        } catch (
                NullArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only after the user accepts the prompt from performDialogAskSetupCdcvmFingerprint.
     * Completion, cancellation and application errors all end the screen with RESULT_OK; other
     * errors do so after the alert's OK.
     */
    public void performSetupCdcvmFingerprint(final String wid) {

        SSDesignVO designVO = new SSDesignVO();
        designVO.setParentActivity(this);

        // Fixed at true because this method is reached only after PIN setup reported fingerprint
        // support.
        boolean isFingerprintSupported = true;

        try {

            SSMobileWalletSdk.performSetupCdcvmFingerprint(this, wid, isFingerprintSupported, designVO,
                    new SSWalletSdkCdcvmListener() {
                        @Override
                        public void onResponseCompleted(SSResponseVO responseVO) {

                            SSCdcvmVO cdcvmvo = (SSCdcvmVO) responseVO;
                            Util.log("*** PerformSetupCdcvmFingerprint : onResponseCompleted :: is fingerprint enabled: " + cdcvmvo.getEnabledFingerprint());

                            Gson gson = new Gson();

                            Util.log("*** SSCdcvmVO :: " + gson.toJson(cdcvmvo));

                            // Finishes whether or not getEnabledFingerprint is true; the flag is
                            // only logged.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(SSError error) {

                            Util.log("*** PerformSetupCdcvmFingerprint : onError - " + error.getMessage() + " | " + error.getCode());

                            // Same split as in PIN setup: application errors finish silently, and
                            // other types show an alert whose OK finishes.
                            if (error.getType() == SSErrorType.SSErrorTypeApplication) {

                                setResult(RESULT_OK);
                                finish();

                            } else {

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(getString(R.string.alert_dialog_info_title));
                                builder.setMessage(error.getMessage() + " (" + error.getCode() + ")");
                                builder.setPositiveButton(
                                        getString(R.string.alert_dialog_ok_text),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        });
                                builder.show();
                            }
                        }

                        @Override
                        public void onCancelledCdcvm() {

                            Util.log("*** PerformSetupCdcvmFingerprint : onCancelledCdcvm ***");

                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public String onSubmitRequest(String payload, String payloadUrl) {
                            return null;
                        }

                        @Override
                        public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                            return null;
                        }

                        @Override
                        public void shouldPerformOTPValidation(SSOtpModelVO otpModelVO) {
                        }
                    });
        } catch (
                NullArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread so the dialog is built there, whatever thread the SDK's PIN-setup
     * callback runs on.
     */
    private void performDialogAskSetupCdcvmFingerprint(final String wid) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Not cancelable, so the user must choose: OK starts fingerprint setup, and cancel
                // ends registration with RESULT_OK and no back-button extra.
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.alert_dialog_info_title));
                builder.setMessage(getString(R.string.alert_dialog_ask_for_setup_fingerprint_message));
                builder.setPositiveButton(
                        getString(R.string.alert_dialog_ok_text),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                performSetupCdcvmFingerprint(wid);
                            }
                        });
                builder.setNegativeButton(
                        getString(R.string.alert_dialog_cancel_text),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                builder.show();
            }
        });
    }

    @Override
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.alert_dialog_info_title));
        builder.setMessage(getString(R.string.alert_dialog_quit_wallet_registration_message));
        builder.setPositiveButton(
                getString(R.string.alert_dialog_ok_text),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("isClickBackButton", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
        builder.setNegativeButton(
                getString(R.string.alert_dialog_cancel_text),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }
}
