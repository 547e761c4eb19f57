/*
 * Collects a one-time code from the user and either validates it or asks for a new one through the
 * SSMobileWalletSdk, then hands a result back to the screen that started it. The OTP model comes
 * in the launch intent as JSON, is parsed in onCreate and is shared by both SDK calls. Validation
 * writes the typed code into that model, and a successful resend replaces the model with the
 * response, so the next call uses the newest one. The fromWhere extra and AppCache's wallet-login
 * state together decide how leaving the screen behaves. A countdown timer keeps the resend link
 * disabled until the model's allowed resend delay has passed.
 */
package my.aj.mykaddiscover.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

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
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletCardModelVO;

public class WalletOtpValidateActivity extends AppCompatActivity {

    /**
     * Held so that the anonymous listeners and dialog builders can use the activity as their
     * Context without qualifying this.
     */
    private Context context = this;
    /**
     * Extra key for an int naming the launching screen, which the back handlers compare with
     * Constants values; a missing extra is read as 0.
     */
    public static String INTENT_PARAMS_FROM_WHERE = "fromWhere";
    /**
     * Extra key for the OTP model as a Gson JSON string; a null or empty value leaves ssOtpModelVO
     * null and starts no timer.
     */
    public static String INTENT_PARAMS_OTP_MODEL = "otpModel";

    //Request Id for Intent Nav
    private final int REQUEST_EWALLET_CONTINUE_REGISTER = 111;

    //Activity Widget
    private EditText otpVerification;
    /**
     * resendTimer shows the countdown text; resendOtp is disabled while a countdown runs and
     * enabled again by the timer's onFinish or after a failed resend.
     */
    private TextView resendTimer, resendOtp;
    /**
     * Shows the OTP model's PAC number followed by " -", and is set again after each successful
     * resend.
     */
    private CustomFontTextView otpPac;
    /**
     * Turned off while a validation request is in flight and turned back on by each outcome of
     * that request.
     */
    private Button nextButton;

    //Progress Dialog
    private ProgressDialog progressDialog;

    //Resend Countdown Timer
    private CountDownTimer resendCountDownTimer;

    //SS API
    private Gson gson;
    /**
     * Current OTP model passed to both SDK calls; validation copies the typed code into it and a
     * successful resend replaces it with the response.
     */
    private SSOtpModelVO ssOtpModelVO;

    //Indicator of where this screen was opened from
    private int fromWhere;

    /**
     * Wires the screen in order: status bar and views, fonts, the OTP model and origin from the
     * intent, then listeners for back, resend, next, background taps and text changes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_register_otp);

        /** Start - Change Status Bar Color **/
        Window window = getWindow();
        // Clearing the translucent flag and asking to draw system bar backgrounds are both needed
        // for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
        /** End - Change Status Bar Color **/

        //Initialise App Cache
        AppCache.init(context);

        //Initialise ButterKnife
        ButterKnife.bind(this);

        //Gson
        gson = new Gson();

        //Find Activity Widget
        AppImageView backIcon = findViewById(R.id.backIcon);
        otpPac = findViewById(R.id.otpPac);
        otpVerification = findViewById(R.id.otpVerification);
        resendTimer = findViewById(R.id.resendTimer);
        resendOtp = findViewById(R.id.resendOtp);
        nextButton = findViewById(R.id.nextButton);
        // The root layout is used only to hide the keyboard when the user taps outside the input.
        RelativeLayout relativeLayout = findViewById(R.id.layoutMssPayOtpVerification);

        //Initialise Font Style
        Typeface myInputFont = Typeface.createFromAsset(getAssets(),
                "bentonsansregular.otf");
        otpVerification.setTypeface(myInputFont);

        Typeface myLabelFont = Typeface.createFromAsset(getAssets(),
                "bentonsansmedium.otf");
        nextButton.setTypeface(myLabelFont);

        //Disable button first
        nextButton.setBackgroundResource(R.drawable.solid_button_gray);
        // The button starts gray and disabled; the TextWatcher below switches it to the solid
        // style once the field holds text.
        nextButton.setEnabled(false);

        //Get Intent Parameter
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Both a null and an empty extra skip parsing, leaving the PAC text unset and no timer
            // running; fromWhere is still read afterwards.
            if (getIntent().getStringExtra(INTENT_PARAMS_OTP_MODEL) != null &&
                    getIntent().getStringExtra(INTENT_PARAMS_OTP_MODEL).length() > 0) {

                // Parses the JSON extra into the model that validation and resend both send to the
                // SDK.
                ssOtpModelVO = gson.fromJson(getIntent().getStringExtra(INTENT_PARAMS_OTP_MODEL), SSOtpModelVO.class);
                otpPac.setText(ssOtpModelVO.getOtp().getOtpPacNo() + " -");

                // A positive delay starts the countdown with the link greyed and disabled; zero or
                // a negative delay skips the timer and only makes the link visible.
                if (ssOtpModelVO.getOtp().getAllowResendTimerMilliseconds() > 0) {
                    //Init Text Color & disable resendOtp
                    resendOtp.setTextColor(ContextCompat.getColor(context, R.color.my_text_hint_color));
                    resendOtp.setEnabled(false);

                    // Ticks once per second over the model's delay; the same timer setup is built
                    // again after a successful resend.
                    resendCountDownTimer = new CountDownTimer(ssOtpModelVO.getOtp().getAllowResendTimerMilliseconds(), 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {

                            // Splits the remaining time into whole minutes and leftover seconds:
                            // with 125000 ms left, minutes is 2 and seconds is 125 minus 120, so
                            // the text reads 02:05.
                            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                            // The mm:ss text is inserted into a localized format string; %02d pads
                            // single digits, so 5 seconds shows as 05.
                            resendTimer.setText(String.format(getString(R.string.wallet_register_countdown_timer_text), String.format("%02d:%02d", minutes, seconds)));
                        }

                        @Override
                        public void onFinish() {
                            // Sets 00:00 explicitly, because CountDownTimer does not call onTick
                            // once the time left drops below the interval, so the last tick shown
                            // can be above zero.
                            resendTimer.setText(String.format(getString(R.string.wallet_register_countdown_timer_text), "00:00"));

                            //Fall Back Text Color & enable resendOtp
                            resendOtp.setTextColor(ContextCompat.getColor(context, R.color.my_primary_color));
                            // The link becomes clickable again only after the whole delay has
                            // elapsed.
                            resendOtp.setEnabled(true);
                        }
                    }.start();
                } else {
                    //show resend otp
                    resendOtp.setVisibility(View.VISIBLE);
                }
            }
            //Get Indicator where it comes from
            fromWhere = getIntent().getIntExtra(INTENT_PARAMS_FROM_WHERE, 0);
        }

        // The toolbar back icon follows the same decision tree as onBackPressed, so a change to
        // one usually needs the same change in the other.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a wallet login cached, the mobile-number update origin leaves at once; any
                // other origin asks first with the reset-PIN quit message.
                if (AppCache.isWalletLogin()) {

                    if (fromWhere == Constants.WALLET_UPDATE_MOBILE_NUMBER) {
                        finish();
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        // Not cancelable, so tapping outside does nothing and the user must choose
                        // OK or Cancel; only OK closes the screen.
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                        alertDialog.setMessage(getString(R.string.alert_dialog_quit_wallet_reset_pin_message));
                        alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // A confirmed quit returns RESULT_OK with no data intent, unlike
                                // the login-origin exits below, which attach
                                // isBackFromOtpValidate.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        alertDialog.setNegativeButton(getString(R.string.alert_dialog_cancel_text), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                } else {
                    // Without a wallet login, the three login origins leave at once; any other
                    // fromWhere value gets the registration quit dialog.
                    if (fromWhere == Constants.WALLET_LOGIN_OTP_VALIDATE_FROM_HOME_FRAGMENT) {
                        setResult(RESULT_CANCELED);
                        finish();
                    } else if (fromWhere == Constants.WALLET_LOGIN_OTP_VALIDATE_FROM_LOGIN_ACTIVITY) {
                        Intent intent = new Intent();
                        // The login-activity and user-wallet-info origins return the same flag, so
                        // callers can treat them alike.
                        intent.putExtra("isBackFromOtpValidate", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (fromWhere == Constants.WALLET_LOGIN_OTP_VALIDATE_FROM_USER_WALLET_INFO_ACTIVITY) {
                        Intent intent = new Intent();
                        intent.putExtra("isBackFromOtpValidate", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                        alertDialog.setMessage(getString(R.string.alert_dialog_quit_wallet_registration_message));
                        alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        alertDialog.setNegativeButton(getString(R.string.alert_dialog_cancel_text), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                }
            }
        });

        //ResendOTP Listener
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //disable button to avoid user spamming resend
                resendOtp.setEnabled(false);

                //to make sure clear current text
                otpVerification.setText("");

                // Clearing the field above does not disable the next button, because the
                // TextWatcher only enables it. The dialog object is reused when one exists, so
                // after a validation has run, show() reopens that same dialog.
                if (progressDialog != null) {
                    progressDialog.show();
                } else {
                    // Indeterminate and not cancelable, so it stays up until a resend callback or
                    // the catch block dismisses it.
                    progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                }

                //Perform Resend OTP Pin
                performResendOtpValidation();
            }
        });

        //Next Button Listener
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabled first so repeated taps cannot start a second validation while one is
                // running.
                nextButton.setEnabled(false);

                // The TextWatcher never turns the button off again, so after deleting the text it
                // can be enabled with an empty field; this check then just re-enables it and sends
                // nothing.
                if (otpVerification.getText() != null && otpVerification.getText().length() > 0) {

                    // Hides the keyboard before the modal progress dialog covers the screen.
                    dismissKeyboard();

                    //Show Progress Dialog
                    progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);

                    //OTP Validation
                    performOtpValidation();
                } else {
                    //Enable submit button
                    nextButton.setEnabled(true);
                }
            }
        });

        // Taps on the background hide the keyboard and clear focus from the OTP field.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissKeyboard();
            }
        });

        otpVerification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only enables; deleting all text leaves the button solid and enabled, which is
                // why the click handler checks for an empty field again.
                if (!otpVerification.getText().toString().equals("")) {
                    nextButton.setBackgroundResource(R.drawable.solid_button);
                    nextButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Hides the soft keyboard tied to the OTP field's window and removes focus from the field;
     * used before validation and on background taps.
     */
    private void dismissKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(otpVerification.getWindowToken(), 0);
        otpVerification.clearFocus();
    }

    /**
     * Perform OTP Validation
     */
    private void performOtpValidation() {
        // Callers show the progress dialog first; every path out of here, success, error callback
        // or caught NullArgumentException, dismisses it and re-enables the next button.
        try {

            //Set OTP Value
            if (ssOtpModelVO != null && ssOtpModelVO.getOtp() != null) {
                // The typed code is copied into the shared model just before submission; if the
                // model or its otp is null, the model is passed on as it is.
                ssOtpModelVO.getOtp().setOtpValue(otpVerification.getText().toString());
            }

            // The listener supplies the network call through onSubmitRequest and receives the
            // outcome through onResponseCompleted or onError.
            SSMobileWalletSdk.performOTPValidation(WalletOtpValidateActivity.this, ssOtpModelVO, new SSWalletSdkListener() {
                @Override
                public String onSubmitRequest(String payload, String payloadUrl) {
                    Util.log("*** PerformOTPValidation : onSubmitRequest : payloadUrl : " + payloadUrl);
                    if (payload != null) {
                        // Posts the SDK's payload to the given URL with the validation endpoint
                        // constant and returns the server reply to the SDK; a null payload returns
                        // null and makes no call.
                        return Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_OTP_VALIDATION);
                    }
                    return null;
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    Util.log("*** PerformOTPValidation : onResponseCompleted ***");
                    Util.log("*** PerformOTPValidation : SSResponseVo mapper : " + gson.toJson(ssResponseVO));

                    //Dismiss Progress Dialog
                    progressDialog.dismiss();

                    //Enable next button
                    nextButton.setEnabled(true);

                    // The response is cast to SSOtpModelVO and its otp type picks the next step.
                    // The mobile number passed on for registration comes from the original model,
                    // not from this response. A type that matches none of the branches leaves the
                    // screen open with the button enabled.
                    SSOtpModelVO otpModelVO = (SSOtpModelVO) ssResponseVO;

                    //To handle SSOtpModelVO OtpTypeRegistration for continue mobile registration
                    if (otpModelVO.getOtp().getOtpType() == SSMobileWalletCoreEnumType.OtpType.OtpTypeRegistration) {
                        // Registration continues on another screen started for a result;
                        // onActivityResult then decides whether this screen closes as well.
                        Intent nextIntentPin = new Intent(context, WalletContinueRegisterActivity.class);
                        nextIntentPin.putExtra("mobileNo", ssOtpModelVO.getOtp().getOtpMobileNo());
                        startActivityForResult(nextIntentPin, REQUEST_EWALLET_CONTINUE_REGISTER);
                    } else if (otpModelVO.getOtp().getOtpType() == SSMobileWalletCoreEnumType.OtpType.OtpTypeForgotCdcvmPin) {
                        Intent intent = new Intent();
                        // The forgot-PIN flow reports success through a boolean extra on
                        // RESULT_OK.
                        intent.putExtra(Constants.WALLET_OTP_VALIDATE_FORGOT_EPIN_SUCCESS, true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (otpModelVO.getOtp().getOtpType() == SSMobileWalletCoreEnumType.OtpType.OtpTypeLoginSwitchDevice ||
                            otpModelVO.getOtp().getOtpType() == SSMobileWalletCoreEnumType.OtpType.OtpTypeLogin) {

                        // Both login types save the returned login id in AppCache before returning
                        // RESULT_OK.
                        AppCache.putString("WALLET_LOGIN_ID_PREF", otpModelVO.getLoginId());
                        setResult(RESULT_OK);
                        finish();
                    } else if (otpModelVO.getOtp().getOtpType() == SSMobileWalletCoreEnumType.OtpType.OtpTypeChangeMobileNo) {

                        // With wallet info cached, the stored wallet JSON is parsed, its profile's
                        // mobile number is replaced with the new one, and the JSON is written back
                        // after clearWalletInfo, so the updated copy is written last. Without
                        // cached info the result is returned anyway.
                        if (AppCache.isHaveWalletInfo()) {
                            SSWalletCardModelVO newWalletCardModelVO = gson.fromJson(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF"), SSWalletCardModelVO.class);
                            newWalletCardModelVO.getUserProfileVO().setMobileNo(otpModelVO.getNewMobileNo());
                            AppCache.clearWalletInfo();
                            AppCache.putString("MEMBER_MSS_WALLET_JSON_PREF", gson.toJson(newWalletCardModelVO));
                        }

                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("*** PerformOTPValidation onError : " + ssError.getMessage() + " | " + ssError.getCode());

                    //Dismiss Progress Dialog
                    progressDialog.dismiss();

                    //Enable next button
                    nextButton.setEnabled(true);

                    // Any error type other than application shows its message with the code in
                    // parentheses, as in message(code), and keeps the screen open.
                    if (ssError.getType() != SSErrorType.SSErrorTypeApplication) {
                        Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), ssError.getMessage() + "(" + ssError.getCode() + ")");
                        return;
                    }

                    // A CDCVM_VALIDATION_REQUIRED code closes the screen without a result. Access
                    // denied clears the cached login id and wallet info, then returns RESULT_OK
                    // carrying the code. Other application codes leave the screen open and show no
                    // alert.
                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAy_ERROR_CODE_CDCVM_VALIDATION_REQUIRED)) {
                        finish();
                    } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                        if (AppCache.isWalletLogin()) {
                            AppCache.clearWalletLoginID();
                        }
                        if (AppCache.isHaveWalletInfo()) {
                            AppCache.clearWalletInfo();
                        }
                        //access denied error
                        Intent intent = new Intent();
                        intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, ssError.getCode());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        } catch (NullArgumentException e) {
            //Dismiss Progress Dialog
            progressDialog.dismiss();

            //Enable next button
            nextButton.setEnabled(true);

            // Only the stack trace is printed; no message reaches the user for this failure.
            e.printStackTrace();
        }
    }

    /**
     * Perform Resend OTP Validation
     */
    private void performResendOtpValidation() {
        // Follows the same SDK pattern as validation, but uses the resend endpoint and does not
        // write the typed code into the model.
        try {
            SSMobileWalletSdk.performOTPResend(WalletOtpValidateActivity.this, ssOtpModelVO, new SSWalletSdkListener() {
                @Override
                public String onSubmitRequest(String payload, String payloadUrl) {
                    Util.log("*** PerformOTPResend : onSubmitRequest : payloadUrl : " + payloadUrl);
                    if (payload != null) {
                        // Same transport as validation, but routed with the resend endpoint
                        // constant.
                        return Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_OTP_RESEND);
                    }
                    return null;
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    Util.log("*** PerformOTPResend : onResponseCompleted ***");

                    //Dismiss Progress Dialog
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    //disable resendOtp - avoid immediate spam resend otp.
                    resendOtp.setTextColor(ContextCompat.getColor(context, R.color.my_text_hint_color));
                    // Disabled again before the new timer starts, so the link stays off for the
                    // new model's delay.
                    resendOtp.setEnabled(false);

                    SSOtpModelVO otpModelVO = (SSOtpModelVO) ssResponseVO;

                    Util.log("*** SSOtpModelVO :: " + gson.toJson(otpModelVO));

                    //Keep the latest OTP model
                    ssOtpModelVO = otpModelVO;

                    // Reads from ssOtpModelVO, which now holds the response model assigned just
                    // above; later validations and resends both use it.
                    otpPac.setText(ssOtpModelVO.getOtp().getOtpPacNo() + " -");

                    //Init Resend Timer
                    resendCountDownTimer = new CountDownTimer(ssOtpModelVO.getOtp().getAllowResendTimerMilliseconds(), 1000) {

                        // Same mm:ss countdown as in onCreate, but here it always starts, even for
                        // a zero or negative delay, in which case CountDownTimer goes straight to
                        // onFinish.
                        @Override
                        public void onTick(long millisUntilFinished) {

                            // Example: with 59999 ms left, toMinutes gives 0 and toSeconds gives
                            // 59, so the text reads 00:59.
                            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                            resendTimer.setText(String.format(getString(R.string.wallet_register_countdown_timer_text), String.format("%02d:%02d", minutes, seconds)));
                        }

                        @Override
                        public void onFinish() {
                            resendTimer.setText(String.format(getString(R.string.wallet_register_countdown_timer_text), "00:00"));

                            //Fall Back Text Color & enable resendOtp
                            resendOtp.setTextColor(ContextCompat.getColor(context, R.color.my_primary_color));
                            resendOtp.setEnabled(true);
                        }
                    }.start();
                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("*** PerformOTPResend : onError - " + ssError.getMessage() + " | " + ssError.getCode());

                    //Dismiss Progress Dialog
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    //Re-enable resendOtp -  allowing user fail and try resend otp.
                    resendOtp.setEnabled(true);

                    // The link is already re-enabled before this type check, so after every error
                    // the user can ask for a code again; the rest of the handling matches
                    // validation.
                    if (ssError.getType() != SSErrorType.SSErrorTypeApplication) {
                        Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), ssError.getMessage() + "(" + ssError.getCode() + ")");
                        return;
                    }

                    // Same CDCVM and access-denied handling as validation, including clearing the
                    // cached login id and wallet info.
                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAy_ERROR_CODE_CDCVM_VALIDATION_REQUIRED)) {
                        finish();
                    } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                        if (AppCache.isWalletLogin()) {
                            AppCache.clearWalletLoginID();
                        }
                        if (AppCache.isHaveWalletInfo()) {
                            AppCache.clearWalletInfo();
                        }
                        //access denied error
                        Intent intent = new Intent();
                        intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, ssError.getCode());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        } catch (NullArgumentException e) {
            //Dismiss Progress Dialog
            progressDialog.dismiss();

            //Re-enable resendOtp -  allowing user fail and try resend otp.
            resendOtp.setEnabled(true);

            // As with validation, only the stack trace is printed and the user sees no message.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so they no longer update views after the activity is gone; the field
        // is null when no positive delay was given and no resend succeeded.
        if (resendCountDownTimer != null) {
            resendCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the continue-register request is handled here; any other request code goes to the
        // superclass.
        if (requestCode == REQUEST_EWALLET_CONTINUE_REGISTER) {
            // A result other than RESULT_OK leaves this screen open so the user can stay in the
            // OTP step.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // A data intent with isClickBackButton true returns a bare RESULT_OK; a data
                    // intent without it keeps this screen open, while no data at all returns
                    // RESULT_OK with isFinish true.
                    if (data.getBooleanExtra("isClickBackButton", false)) {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("isFinish", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Replaces the default back behavior; in the confirmation dialogs only OK calls finish, so
     * Cancel keeps the user on this screen.
     */
    @Override
    public void onBackPressed() {

        if (AppCache.isWalletLogin()) {

            // Mobile-number update exits without setting a result, so the caller gets the default
            // RESULT_CANCELED.
            if (fromWhere == Constants.WALLET_UPDATE_MOBILE_NUMBER) {
                finish();
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setCancelable(false);
                alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                alertDialog.setMessage(getString(R.string.alert_dialog_quit_wallet_reset_pin_message));
                alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.alert_dialog_cancel_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        } else {
            if (fromWhere == Constants.WALLET_LOGIN_OTP_VALIDATE_FROM_HOME_FRAGMENT) {
                // Finishes without setResult, so the caller receives the default RESULT_CANCELED,
                // the same result the back icon sets explicitly for this origin.
                finish();
            } else if (fromWhere == Constants.WALLET_LOGIN_OTP_VALIDATE_FROM_LOGIN_ACTIVITY) {
                Intent intent = new Intent();
                intent.putExtra("isBackFromOtpValidate", true);
                setResult(RESULT_OK, intent);
                finish();
            } else if (fromWhere == Constants.WALLET_LOGIN_OTP_VALIDATE_FROM_USER_WALLET_INFO_ACTIVITY) {
                Intent intent = new Intent();
                intent.putExtra("isBackFromOtpValidate", true);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setCancelable(false);
                alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                alertDialog.setMessage(getString(R.string.alert_dialog_quit_wallet_registration_message));
                alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.alert_dialog_cancel_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }
    }
}
