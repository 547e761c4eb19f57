/*
 * Collects a phone number, starts wallet registration through the wallet SDK, and routes the
 * results of the follow-up screens back to the caller. The Next button stays disabled until the
 * field has text. A tap then rejects numbers starting with "0", or shows a blocking progress
 * dialog and calls performRegisterMssPay. The SDK's registration listener sends each payload to
 * the server through Util.callPassingPayload, and when OTP validation is needed it opens
 * WalletOtpValidateActivity for a result. onActivityResult then initialises the SDK, returns to
 * the caller, or opens UserWalletInfoActivity and relays its wallet balance, while
 * isContextActive, set by the lifecycle methods, gates the alerts.
 */
package my.aj.mykaddiscover.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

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
import my.com.elnefen.SSMobileWalletSDK.SSMobileWalletSdk;
import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkRegistrationListener;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSUserProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSRegisterModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;

public class WalletRegistrationActivity extends AppCompatActivity {

  /**
   * The activity itself serves as the Context for the cache, dialogs, alerts and intents below.
   */
  private Context context = WalletRegistrationActivity.this;

  /**
   * Intent extra key for an int that is compared with Constants.WALLET_REGISTER_FROM_HOME_FRAGMENT
   * once the OTP screen finishes.
   */
  public static String INTENT_PARAMS_FROM_WHERE = "fromWhere";

  // Progress Dialog
  private ProgressDialog progressDialog;

  private int fromWhere;

  private EditText walletPhoneNumberRegister;

  /**
   * Request codes that tell the two child screens apart in onActivityResult; any other code is
   * passed to super.
   */
  private final int REQUEST_VALIDATE_OTP = 222;
  private final int REQUEST_EWALLET_INFO = 333;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wallet_register);

    ButterKnife.bind(this);

    // AppCache must be initialised here because performInit later reads WALLET_ID_PREF from it.
    AppCache.init(context);

    // The translucent flag is cleared and the system-bar-background flag added so that the white
    // status bar colour takes effect.
    Window window = this.getWindow();
    window.clearFlags(
        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorWhite));

    AppImageView closeIcon = findViewById(R.id.closeIcon);
    walletPhoneNumberRegister = findViewById(R.id.walletPhoneNumberRegister);
    Button nextButton = findViewById(R.id.nextButton);

    Typeface myTypeface = Typeface.createFromAsset(getAssets(), "bentonsansregular.otf");
    walletPhoneNumberRegister.setTypeface(myTypeface);

    Typeface btnTypeface = Typeface.createFromAsset(getAssets(), "bentonsansmedium.otf");
    nextButton.setTypeface(btnTypeface);

    // The button starts gray and disabled; only the text watcher below switches it to the solid
    // style and enables it.
    nextButton.setBackgroundResource(R.drawable.solid_button_gray);
    nextButton.setEnabled(false);

    // fromWhere is read only when extras exist; otherwise it keeps its default of 0.
    if (getIntent() != null && getIntent().getExtras() != null) {
      fromWhere = getIntent().getIntExtra(INTENT_PARAMS_FROM_WHERE, 0);
    }

    closeIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
      }
    });

    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // An empty field makes the tap do nothing; a leading "0" only shows an alert (when the
        // screen is active); any other input, such as "123456789", starts registration.
        if (WalletRegistrationActivity.this.walletPhoneNumberRegister.getText() != null && WalletRegistrationActivity.this.walletPhoneNumberRegister.getText().length() > 0) {
          if (WalletRegistrationActivity.this.walletPhoneNumberRegister.getText().toString().startsWith("0")) {
            if (isContextActive) {
              Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_register_msspay_phone_number_error_message));
            }
          } else {
            // Indeterminate and not cancelable, so the user cannot tap Next again until an SDK
            // callback dismisses it.
            progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);

            performRegisterMssPay();
          }

        }
      }
    });

    walletPhoneNumberRegister.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
        // No branch disables the button again, so after the text is cleared the button stays
        // enabled and the length check in the click handler ignores the tap.
        if (!WalletRegistrationActivity.this.walletPhoneNumberRegister.getText().toString().equals("")) {
          nextButton.setBackgroundResource(R.drawable.solid_button);
          nextButton.setEnabled(true);
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start,
                                int before, int count) {
      }
    });
  }

  /**
   * True from onStart/onResume until onStop. SDK callbacks check it before showing alerts.
   */
  private boolean isContextActive = false;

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

  @Override
  protected void onResume() {
    super.onResume();

    isContextActive = true;
  }

  /**
   * Back behaves like the close icon and hands RESULT_CANCELED to the caller.
   */
  @Override
  public void onBackPressed() {
    setResult(RESULT_CANCELED);
    finish();
  }

  /**
   * Initialises the SDK with Constants.MSS_PAY_PMK and the cached wallet id; it runs only when the
   * OTP screen returns RESULT_OK with no data, and success is only logged.
   */
  private void performInit() {
    String walletId = AppCache.getString("WALLET_ID_PREF");
    try {
      SSMobileWalletSdk.performInit(context, Constants.MSS_PAY_PMK, walletId, new SSWalletSdkListener() {
        @Override
        public String onSubmitRequest(String payload, String payloadUrl) {
          Util.log("***** FASSPAY performInit onSubmitRequest ******");
          Util.log("***** FASSPAY request payload : " + payload);
          Util.log("***** FASSPAY payloadUrl : " + payloadUrl);

          // A null payload returns null to the SDK without a server call; otherwise the server's
          // response string is handed back to the SDK.
          String response = null;
          if (payload != null)
            response = Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_INIT);

          return response;
        }

        @Override
        public void onResponseCompleted(SSResponseVO sdkResponse) {
          Util.log("***** FASSPAY performInit success ******");
        }

        @Override
        public void onError(SSError sdkError) {
          Util.log("***** FASSPAY performInit onError : " + sdkError.getMessage());

          // Errors of type SSErrorTypeApplication are only logged; other types show the message
          // with the code in parentheses, as "message(code)", if the screen is active.
          if (sdkError.getType() != SSErrorType.SSErrorTypeApplication) {
            if (isContextActive) {
              Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), sdkError.getMessage() + "(" + sdkError.getCode() + ")");
            }
          }
        }
      });
    } catch (NullArgumentException e) {
      e.printStackTrace();
    }
  }

  private void performRegisterMssPay() {
    SSRegisterModelVO registerModelVO = new SSRegisterModelVO();

    // The trimmed text is prefixed with "60", so "123456789" becomes "60123456789"; a leading zero
    // was already rejected by the click handler.
    String phoneNumber = "60"+WalletRegistrationActivity.this.walletPhoneNumberRegister.getText().toString().trim();

    SSUserProfileVO userProfileVO = new SSUserProfileVO();
    userProfileVO.setMobileNo(phoneNumber);
    userProfileVO.setMobileNoCountryCode("MY");
    registerModelVO.setUserProfile(userProfileVO);

    try {
      SSMobileWalletSdk.performRegister(WalletRegistrationActivity.this, registerModelVO, new SSWalletSdkRegistrationListener() {

        @Override
        public void shouldPerformOTPValidation(SSOtpModelVO otpModel) {
          Util.log("*** Perform register - shouldPerformOTPValidation");

          // The OTP model crosses to the next screen as a JSON string extra, so the same Gson
          // instance serialises it for the log and the intent.
          Gson gson = new Gson();

          Util.log("*** SSOtpModelVO :: " + gson.toJson(otpModel));

          progressDialog.dismiss();

          Intent intent = new Intent(context, WalletOtpValidateActivity.class);
          intent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_OTP_MODEL, gson.toJson(otpModel));

          startActivityForResult(intent, REQUEST_VALIDATE_OTP);

          // The field is cleared after the OTP screen starts, so returning shows an empty field;
          // the watcher sees an empty string and leaves the button as it was.
          WalletRegistrationActivity.this.walletPhoneNumberRegister.setText("");

        }

        @Override
        public String onSubmitRequest(String payload, String payloadUrl) {
          Util.log("*** Perform register onSubmitRequest : payloadUrl : " + payloadUrl );

          String response = null;
          // Same pattern as in performInit, but posted to the register endpoint.
          if (payload != null)
            response = Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_REGISTER);

          return response;
        }

        @Override
        public void onResponseCompleted(SSResponseVO ssResponseVO) {

          Util.log("*** Perform register onResponseCompleted ***");

          // The dialog is dismissed whenever it exists, also while the screen is stopped.
          if (WalletRegistrationActivity.this.progressDialog != null) {
            WalletRegistrationActivity.this.progressDialog.dismiss();
          }

        }

        @Override
        public void onError(SSError sdkError) {
          Util.log("*** Perform register wallet error : " + sdkError.getMessage() + " | " + sdkError.getCode());

          // The dialog is dismissed on every error, before any alert, so the screen becomes usable
          // again even when no alert is shown.
          if (WalletRegistrationActivity.this.progressDialog != null) {
            WalletRegistrationActivity.this.progressDialog.dismiss();
          }

          if (sdkError.getType() != SSErrorType.SSErrorTypeApplication) {
            if (isContextActive) {
              Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), sdkError.getMessage() + "(" + sdkError.getCode() + ")");
            }
          }
        }
      });
    } catch (NullArgumentException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // With RESULT_OK from the OTP screen, no data triggers performInit and the screen stays open;
    // isFinish true either returns RESULT_OK (from the home fragment) or opens wallet info; other
    // results are ignored.
    if (requestCode == REQUEST_VALIDATE_OTP) {
      if (resultCode == RESULT_OK) {
        if (intent == null) {
          // No result data returned: initialise the wallet SDK
          performInit();
        } else {
          if (intent.getBooleanExtra("isFinish", false)) {
            if (fromWhere == Constants.WALLET_REGISTER_FROM_HOME_FRAGMENT) {
              Util.log("******** Back To Home Fragment ********");

              setResult(RESULT_OK);
              finish();
            } else {
              Intent newIntent = new Intent(context, UserWalletInfoActivity.class);
              newIntent.putExtra("isFromRegister", true);
              startActivityForResult(newIntent, REQUEST_EWALLET_INFO);
            }
          }
        }
      }

    } else if (requestCode == REQUEST_EWALLET_INFO) {
      // Only a non-empty balance closes this screen, passing it on as "regWalletBalance"; without
      // one the activity stays open.
      if (resultCode == RESULT_OK && intent != null) {
        if (intent.getStringExtra(Constants.WALLET_BALANCE) != null && intent.getStringExtra(Constants.WALLET_BALANCE).length() > 0) {

          Intent regIntent = new Intent();
          regIntent.putExtra("regWalletBalance", intent.getStringExtra(Constants.WALLET_BALANCE));
          setResult(RESULT_OK, regIntent);

          finish();
        }
      }
    } else {
      super.onActivityResult(requestCode, resultCode, intent);
    }
  }
}
