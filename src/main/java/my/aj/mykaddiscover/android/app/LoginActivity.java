/*
 * Signs a member in with a typed member ID or email and password, or with a Facebook, Google or
 * Apple token, then fetches the member profile, stores tokens, profile and wallet data in AppCache
 * and opens TabHostActivity. The password path runs from the login button through optional wallet
 * SDK initialization to callUserLogin and retrieveMemberProfile; social paths reach the same
 * profile step through getTokenWithSocialOauth. The "COUNTRY_PREF" cache value picks the label
 * language, social button visibility, the remember-me store and whether wallet IDs are handled.
 * One shared progressDialog spans each remote chain, and isContextActive keeps dialogs from
 * opening while the activity is stopped.
 */
package my.aj.mykaddiscover.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import butterknife.ButterKnife;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.raltalin.android.http.DataHandler;
import com.webianks.library.scroll_choice.ScrollChoice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.LoginResultDTO;
import my.aj.mykaddiscover.android.model.MemberProfileDTO;
import my.aj.mykaddiscover.android.model.WalletDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletSDK.SSMobileWalletSdk;
import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkLoginListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSyncDataListener;
import my.com.elnefen.SSMobileWalletSDK.vo.SSConfigVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSLoginModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletCardModelVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because initUI passes this activity as the failure
 * listener to GoogleApiClient.Builder.enableAutoManage, which requires one.
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener{

  /**
   * Holds the activity itself so anonymous listeners and SDK callbacks can build dialogs, bottom
   * sheets and intents without qualifying LoginActivity.this.
   */
  private final Context context = this;

  /**
   * Request codes matched in onActivityResult; they must differ from SIGN_IN (1), RC_SIGN_IN (0)
   * and the Facebook SDK's own request code, because any code not matched there is handed to
   * callbackManager as a Facebook result.
   */
  private final int REQUEST_LOGIN_OTP_VALIDATE = 111;
  private final int REQUEST_LINK_MSS_ACCOUNT_LOGIN = 222;
  private final int REQUEST_APPLE_SING_IN_WEBVIEW = 333;

  private EditText txtUsername;
  private EditText txtPassword;
  private EditText txtCountrySelection;
  private Button btnLoginForgotPassword;
  private Button btnLogin;
  private Button btnSignUp;
  private CheckBox checkBoxRememberMe;
  private ProgressDialog progressDialog;
  private ConstraintLayout loginLayoutContainer;
  /**
   * Reset to false each time the country sheet opens and set true only when the scroll wheel
   * reports a selection, so tapping Confirm without scrolling takes the Malaysia default branch.
   */
  private boolean isScrollChoiceSelected;
  /**
   * Written by the scroll wheel listener, overwritten with the country field's text on every login
   * tap, and later passed to the remember-me save calls in retrieveMemberProfile.
   */
  private String selectedCountry;
  /**
   * Set true when Malaysia is confirmed in the country sheet; the login tap then re-initializes
   * the wallet SDK and lets its callback start callUserLogin instead of calling it directly.
   */
  private boolean isSelectedMalaysia = false;
  /**
   * Set true by the login tap just before initializeSdk, so that the SDK callbacks continue to
   * callUserLogin; while it is false, the startup initialization in onCreate does not log anyone
   * in.
   */
  private boolean isLogin = false;
  /**
   * True between onStart/onResume and onStop; asynchronous callbacks check it before showing
   * alerts or dismissing the progress dialog, so results arriving while the screen is stopped do
   * not pop up dialogs.
   */
  private boolean isContextActive = false;
  private TextView lblNotAMember, lblOtherConnect;
  private AppImageView appIcon;
  private View bottomDividerLoginUsername,bottomDividerLoginPassword,bottomDividerLoginCountry;
  private LinearLayout layoutOtherConnect, layoutOtherConnectButtons;

  /**
   * Username and password are captured from the fields at login time, so the wallet SDK callback
   * that calls callUserLogin later uses the same values even if the fields change meanwhile.
   */
  private String strUsername;
  private String strPassword;
  /**
   * Referral ID from a deep link; stays null unless checkDeepLinking finds a non-empty extra, and
   * is forwarded to RegisterActivity and LinkMssAccountLoginActivity only when non-empty.
   */
  private String strReferralId;

  /**
   * Facebook read permission requested together with "public_profile"; loadUserProfile reads the
   * "email" field, which depends on this permission being granted.
   */
  private static final String EMAIL = "email";
  //Google login
  private static final int SIGN_IN = 1;
  /**
   * Used only by googleSignInButton, whose result returns under SIGN_IN and is merely logged in
   * onActivityResult.
   */
  private GoogleApiClient googleApiClient;
  private SignInButton googleSignInButton;
  /**
   * Client behind btnLoginGoogle (result under RC_SIGN_IN, which does start the token exchange)
   * and behind every Google sign-out in this class.
   */
  GoogleSignInClient mGoogleSignInClient;
  //Apple login
  private ImageButton btnLoginApple;
  //Facebook login
  private LoginButton login_button;
  private ImageButton btnLoginFacebook, btnLoginGoogle;
  /**
   * Request code for the mGoogleSignInClient intent; onActivityResult routes it to
   * handleSignInResult. It must stay different from SIGN_IN, which only logs the outcome.
   */
  int RC_SIGN_IN = 0;

  /**
   * Receives every activity result that onActivityResult does not match itself; that is how a
   * Facebook login result reaches the callback registered on login_button.
   */
  private CallbackManager callbackManager;
  /**
   * Provider name for the social login in progress; kept in this field for getTokenWithSocialOauth
   * and also written to "SOCIAL_OAUTH_PROVIDER" in AppCache so socialOAuthLogout can sign out
   * later.
   */
  private String socialOAuthProvider;
  private String socialOAuthTokenFB;
  /**
   * Start as empty strings so the link-account intent always carries non-null name and email
   * values, even when a provider returned none.
   */
  private String strSocialUsername = "";
  private String strSocialEmail = "";
  /**
   * Set true only after a social token exchange yields an access token; retrieveMemberProfile then
   * saves the social display name instead of the typed username.
   */
  private boolean isFromSocialOAuthLogin = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // AppCache.init must run before any AppCache read or write below, since every later branch
    // depends on the cached country and provider values.
    setContentView(R.layout.activity_login);
    ButterKnife.bind(LoginActivity.this);
    AppCache.init(LoginActivity.this);
    AppCache.clearInitializedSdkValue();
    // A saved Malaysia country initializes the wallet SDK at startup; a saved Indonesia country
    // skips it; with no saved country, Malaysia is stored as the default and the SDK is
    // initialized. isLogin is still false here, so these initializations do not trigger a login.
    if (AppCache.isHaveCountry()){
      if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)){
        initializeSdk();
      }
    }else {
      AppCache.putString("COUNTRY_PREF",Constants.COUNTRY_CODE_MALAYSIA);
      initializeSdk();
    }
    // initUI must run before setButtonListener, because the listeners are attached to views that
    // initUI looks up.
    initUI();
    setButtonListener();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Util.applyChangeLanguage(LoginActivity.this);
    // The forgot-password and sign-up handlers disable their buttons on tap to block repeated
    // launches; returning to this screen turns them back on.
    btnLoginForgotPassword.setEnabled(true);
    btnSignUp.setEnabled(true);
    isContextActive = true;
  }

  @Override
  public void onBackPressed() {
    // Sends the whole task to the background instead of finishing, so Back never returns to an
    // earlier screen and the login screen stays alive.
    moveTaskToBack(true);
  }

  @Override
  protected void onStop() {
    super.onStop();
    isContextActive = false;
  }

  @Override
  protected void onStart() {
    super.onStart();
    isContextActive = true;
  }

  private void initUI(){
    // Turns off the translucent status bar and paints it white, which needs the
    // system-bar-background flag to take effect.
    Window window = getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
    txtUsername = findViewById(R.id.txtLoginUsername);
    txtPassword = findViewById(R.id.txtLoginPassword);
    btnLogin = findViewById(R.id.btnLogin);
    btnSignUp = findViewById(R.id.btnLoginSignUp);
    checkBoxRememberMe = findViewById(R.id.checkBoxRememberMe);
    loginLayoutContainer = findViewById(R.id.layout_container);
    appIcon = findViewById(R.id.appIcon);
    btnLoginForgotPassword = findViewById(R.id.btnLoginForgotPassword);
    bottomDividerLoginUsername = findViewById(R.id.bottomDividerLoginUsername);
    bottomDividerLoginPassword = findViewById(R.id.bottomDividerLoginPassword);
    bottomDividerLoginCountry = findViewById(R.id.bottomDividerLoginCountry);
    lblNotAMember = findViewById(R.id.lblNotAMember);
    txtCountrySelection = findViewById(R.id.txtCountrySelection);
    layoutOtherConnectButtons = findViewById(R.id.layoutOtherConnectButtons);
    layoutOtherConnect = findViewById(R.id.layoutOtherConnect);
    lblOtherConnect = findViewById(R.id.lblOtherConnect);
    // Username and password share one focus listener, which re-tints both fields whenever either
    // one changes focus.
    txtUsername.setOnFocusChangeListener(focusListener);
    txtPassword.setOnFocusChangeListener(focusListener);
    // Adds the underline flag to the sign-up text while keeping the paint flags already set.
    btnSignUp.setPaintFlags(btnSignUp.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
    login_button = (LoginButton) findViewById(R.id.login_button);
    btnLoginFacebook = (ImageButton) findViewById(R.id.btnLoginFacebook);
    btnLoginGoogle = findViewById(R.id.btnLoginGoogle);
    googleSignInButton = (SignInButton) findViewById(R.id.google_sign_in);
    btnLoginApple = findViewById(R.id.btnLoginApple);

    // Facebook setup for Login
    login_button.setReadPermissions(Arrays.asList(EMAIL, "public_profile"));
    // The Facebook SDK and its callback manager are set up before login_button can deliver
    // results; callbackManager is what onActivityResult hands Facebook results to.
    FacebookSdk.sdkInitialize(getApplicationContext());
    callbackManager = CallbackManager.Factory.create();

    //Google setup for Login
    GoogleSignInOptions gso =  new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
      .requestIdToken(getString(R.string.default_web_client_id))
      .requestEmail()
      .build();
    // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle and
    // reports connection failures to onConnectionFailed.
    googleApiClient = new GoogleApiClient.Builder(this)
      .enableAutoManage(this, this)
      .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
      .build();
    mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    googleSignInButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(intent,SIGN_IN);
      }
    });

    // When a social provider is cached from an earlier session, it is signed out each time this
    // screen is built, so a new social login starts from a fresh provider session.
    if (AppCache.isHaveSocialProvider()){
      socialOAuthLogout();
    }

    // Callback registration
    login_button.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        Log.d("login_button",loginResult.getAccessToken().getUserId());
        // Only a non-null token starts the profile fetch; the provider is stored in the field for
        // the exchange call and in AppCache for later sign-out.
        if (loginResult.getAccessToken().getToken() != null){
          socialOAuthProvider = Constants.SOCIAL_OAUTH_PROVIDER_FACEBOOK;
          AppCache.putString("SOCIAL_OAUTH_PROVIDER",Constants.SOCIAL_OAUTH_PROVIDER_FACEBOOK);
          socialOAuthTokenFB = loginResult.getAccessToken().getToken();
          loadUserProfile(loginResult.getAccessToken());
        }
      }

      // Cancel and error leave the screen as it was; no progress dialog has been shown yet on this
      // path, so there is nothing to dismiss.
      @Override
      public void onCancel() {
      }

      @Override
      public void onError(FacebookException exception) {
      }
    });

    // On losing focus the field is tinted primary when it has text and light gray when empty; on
    // gaining focus the country sheet opens and the field is tinted primary. A tap that gives the
    // field focus is consumed by focus handling, so the click listener below covers taps while it
    // is already focused.
    txtCountrySelection.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        //add image
        ColorStateList cslInactiveActive = ColorStateList.valueOf(getResources().getColor(R.color.my_primary_color));
        ColorStateList cslInactiveInActive = ColorStateList.valueOf(getResources().getColor(R.color.colorLightGray));
        Drawable countryIcon = getResources().getDrawable(R.drawable.icon_globe_gray);
        countryIcon = DrawableCompat.wrap(countryIcon);
        if (!hasFocus){
          if (!txtCountrySelection.getText().toString().equals("")){
            ViewCompat.setBackgroundTintList(txtCountrySelection,cslInactiveActive);
            DrawableCompat.setTint(countryIcon,getResources().getColor(R.color.my_primary_color));
            bottomDividerLoginCountry.setBackgroundColor(getResources().getColor(R.color.my_primary_color));
          }else {
            ViewCompat.setBackgroundTintList(txtCountrySelection,cslInactiveInActive);
            DrawableCompat.setTint(countryIcon,getResources().getColor(R.color.colorLightGray));
            bottomDividerLoginCountry.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
          }
          txtCountrySelection.setCompoundDrawablesWithIntrinsicBounds(countryIcon, null,null,null);
        }else {
          // focusing the country field opens the country selection sheet
          openCountrySelectionBottomSheet();
          if (txtCountrySelection.hasFocus()){
            ViewCompat.setBackgroundTintList(txtCountrySelection,cslInactiveActive);
            DrawableCompat.setTint(countryIcon,getResources().getColor(R.color.my_primary_color));
            txtCountrySelection.setCompoundDrawablesWithIntrinsicBounds(countryIcon, null,null,null);
            bottomDividerLoginCountry.setBackgroundColor(getResources().getColor(R.color.my_primary_color));
          }
        }
      }
    });

    // Opens the sheet on taps made while the field already has focus; the first tap is handled by
    // the focus listener above.
    txtCountrySelection.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openCountrySelectionBottomSheet();
      }
    });

    // Restores the screen for the saved country. Indonesia fills the fields from the Indonesian
    // remember-me keys and hides social login; Malaysia, any other value and no saved country use
    // the default remember-me keys and show social login.
    if(AppCache.isHaveCountry()){
      if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)){
        appIcon.setImageResource(R.drawable.icon_mss);
        if (AppCache.isIndonesiaRememberMe()){
          txtUsername.setText(AppCache.getString("REMEMBER_ME_USERNAME_INDONESIA"));
          txtPassword.setText(AppCache.getString("REMEMBER_ME_PASSOWRD_INDONESIA"));
          txtCountrySelection.setText(AppCache.getString("REMEMBER_ME_COUNTRY_INDONESIA"));
          checkBoxRememberMe.setChecked(true);
        }
        // The country text is then overwritten with the localized country name, so the remembered
        // country text never stays on screen; changeCountryEditTextState tints the field active
        // because it always has text.
        changeCountryEditTextState();
        txtCountrySelection.setText(getString(R.string.dialog_country_indonesia));
        layoutOtherConnect.setVisibility(View.GONE);
        layoutOtherConnectButtons.setVisibility(View.GONE);
      }else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
        appIcon.setImageResource(R.drawable.icon_mss);
        if (AppCache.isRememberMe()){
          txtUsername.setText(AppCache.getString("REMEMBER_ME_USERNAME"));
          txtPassword.setText(AppCache.getString("REMEMBER_ME_PASSWORD"));
          txtCountrySelection.setText(AppCache.getString("REMEMBER_ME_COUNTRY"));
          checkBoxRememberMe.setChecked(true);
        }
        changeCountryEditTextState();
        txtCountrySelection.setText(getString(R.string.dialog_country_malaysia));
        layoutOtherConnect.setVisibility(View.VISIBLE);
        layoutOtherConnectButtons.setVisibility(View.VISIBLE);
      }else {
        appIcon.setImageResource(R.drawable.icon_mss);
        if (AppCache.isRememberMe()){
          txtUsername.setText(AppCache.getString("REMEMBER_ME_USERNAME"));
          txtPassword.setText(AppCache.getString("REMEMBER_ME_PASSWORD"));
          txtCountrySelection.setText(AppCache.getString("REMEMBER_ME_COUNTRY"));
          checkBoxRememberMe.setChecked(true);
        }
        changeCountryEditTextState();
        txtCountrySelection.setText(getString(R.string.dialog_country_malaysia));
        layoutOtherConnect.setVisibility(View.VISIBLE);
        layoutOtherConnectButtons.setVisibility(View.VISIBLE);
      }
    }else {
      appIcon.setImageResource(R.drawable.icon_mss);
      if (AppCache.isRememberMe()){
        txtUsername.setText(AppCache.getString("REMEMBER_ME_USERNAME"));
        txtPassword.setText(AppCache.getString("REMEMBER_ME_PASSWORD"));
        txtCountrySelection.setText(AppCache.getString("REMEMBER_ME_COUNTRY"));
        checkBoxRememberMe.setChecked(true);
      }
      changeCountryEditTextState();
      txtCountrySelection.setText(getString(R.string.dialog_country_malaysia));
      layoutOtherConnect.setVisibility(View.VISIBLE);
      layoutOtherConnectButtons.setVisibility(View.VISIBLE);
    }

    //add image
    Drawable usernameIcon = getResources().getDrawable(R.drawable.icon_username_grey);
    usernameIcon = DrawableCompat.wrap(usernameIcon);
    if (!txtUsername.getText().toString().trim().equals("")&& txtUsername.getText() != null){
      DrawableCompat.setTint(usernameIcon,getResources().getColor(R.color.my_primary_color));
      bottomDividerLoginUsername.setBackgroundColor(getResources().getColor(R.color.my_primary_color));
    }else {
      DrawableCompat.setTint(usernameIcon,getResources().getColor(R.color.colorLightGray));
      bottomDividerLoginUsername.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
    }
    txtUsername.setCompoundDrawablesWithIntrinsicBounds(usernameIcon, null,null,null);

    Drawable passwordIcon = getResources().getDrawable(R.drawable.icon_lock_gray);
    passwordIcon = DrawableCompat.wrap(passwordIcon);
    if (!txtPassword.getText().toString().trim().equals("")&& txtPassword.getText() != null){
      DrawableCompat.setTint(passwordIcon,getResources().getColor(R.color.my_primary_color));
      bottomDividerLoginPassword.setBackgroundColor(getResources().getColor(R.color.my_primary_color));
    }else {
      DrawableCompat.setTint(passwordIcon,getResources().getColor(R.color.colorLightGray));
      bottomDividerLoginPassword.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
    }
    txtPassword.setCompoundDrawablesWithIntrinsicBounds(passwordIcon, null,null,null);

    Drawable countryIcon = getResources().getDrawable(R.drawable.icon_globe_gray);
    countryIcon = DrawableCompat.wrap(countryIcon);
    if (!txtCountrySelection.getText().toString().trim().equals("")&& txtCountrySelection.getText() != null){
      DrawableCompat.setTint(countryIcon,getResources().getColor(R.color.my_primary_color));
      bottomDividerLoginCountry.setBackgroundColor(getResources().getColor(R.color.my_primary_color));
    }else {
      DrawableCompat.setTint(countryIcon,getResources().getColor(R.color.colorLightGray));
      bottomDividerLoginCountry.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
    }
    txtCountrySelection.setCompoundDrawablesWithIntrinsicBounds(countryIcon, null,null,null);

    // Runs last so any referral ID from the launching intent is captured before the user can start
    // sign-up or a social link.
    checkDeepLinking();
  }

  private void checkDeepLinking() {
    // The referral ID is taken only when the intent has extras and the extra is non-empty;
    // otherwise strReferralId stays as it was.
    if (getIntent() != null && getIntent().getExtras() != null) {
      if (getIntent().getStringExtra(Constants.DEEP_LINK_INTENT_PARAMS_REFERRAL_ID)!=null
      && getIntent().getStringExtra(Constants.DEEP_LINK_INTENT_PARAMS_REFERRAL_ID).length()>0){
        Util.log("***** Deep Link Referral ID : "+getIntent().getStringExtra(Constants.DEEP_LINK_INTENT_PARAMS_REFERRAL_ID));
        strReferralId = getIntent().getStringExtra(Constants.DEEP_LINK_INTENT_PARAMS_REFERRAL_ID);
      }
    }
  }

  //Sign out from the cached social provider
  private void socialOAuthLogout() {
    // Dispatches on the provider string cached in AppCache; when no branch matches, nothing is
    // signed out. The cached provider key itself is left in place.
    if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_FACEBOOK)){
      LoginManager.getInstance().logOut();
      Log.d("Facebook","Logged Out");
    }else if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_GOOGLE)){
      // Google sign-out completes asynchronously; the listener only logs, and callers do not wait
      // for it.
      mGoogleSignInClient.signOut().addOnCompleteListener(LoginActivity.this,
        new OnCompleteListener<Void>() {
          @Override
          public void onComplete(Task<Void> task) {
            Log.d("Google","Logged Out");
          }
        });
    }else if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_APPLE)){
      FirebaseAuth.getInstance().signOut();
      Log.d("Apple","Logged Out");
    }
  }

  //Google get response
  private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
    try {
      // getResult throws ApiException for a failed or cancelled sign-in; that case is only logged,
      // and no progress dialog is open yet to dismiss.
      GoogleSignInAccount account = completedTask.getResult(ApiException.class);
      // An account without an ID token is ignored, because the backend exchange needs that token.
      if (account != null && account.getIdToken() != null){
        // The progress dialog shown here is dismissed by the getTokenWithSocialOauth callbacks or
        // by the profile step they start.
        progressDialog = ProgressDialog.show(LoginActivity.this,"",getString(R.string.alert_dialog_progress_dialog_message),true,false);
        socialOAuthProvider = Constants.SOCIAL_OAUTH_PROVIDER_GOOGLE;
        AppCache.putString("SOCIAL_OAUTH_PROVIDER",Constants.SOCIAL_OAUTH_PROVIDER_GOOGLE);
        if (account.getDisplayName() != null){
          Log.d("GName",account.getDisplayName());
          strSocialUsername = account.getDisplayName();
        }
        if (account.getEmail() != null){
          Log.d("GEmail",account.getEmail());
          strSocialEmail = account.getEmail();
        }
        // The Google ID token is passed as the social token; name and email stay at earlier values
        // when the account lacks them.
        getTokenWithSocialOauth(account.getIdToken(),socialOAuthProvider);
      }
    } catch (ApiException e) {
      Log.d("GLogin","Failed");
    }
  }

  //Facebook get response
  private void loadUserProfile(AccessToken newAccessToken) {
    // The dialog is skipped when the activity is already finishing, since showing a dialog on a
    // finishing activity can fail.
    if (!isFinishing()) {
      progressDialog = ProgressDialog.show(LoginActivity.this,"",getString(R.string.alert_dialog_progress_dialog_message),true,false);
    }
    GraphRequest request = GraphRequest.newMeRequest(
      newAccessToken,
      new GraphRequest.GraphJSONObjectCallback() {
        @Override
        public void onCompleted(JSONObject object, GraphResponse response) {
          try {
            if (object != null){
              // getString throws JSONException when a field is missing, for example when the email
              // permission was not granted; the catch below then dismisses the dialog and the
              // login stops.
              String first_name = object.getString("first_name");
              String last_name = object.getString("last_name");
              String email = object.getString("email");
              String id = object.getString("id");
              Log.d("first_name",first_name);
              Log.d("last_name",last_name);
              Log.d("email",email);
              Log.d("id",id);
              // Joins the names with one space, e.g. "Ana" and "Lee" become "Ana Lee"; this name
              // is later saved as the username and passed to the link-account screen.
              strSocialUsername = first_name + " " + last_name;
              strSocialEmail = email;
              // The exchange uses the Facebook access token captured in the login callback, not
              // anything from the Graph response.
              getTokenWithSocialOauth(socialOAuthTokenFB,socialOAuthProvider);
            }else {
              if (progressDialog != null){
                progressDialog.dismiss();
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            if (progressDialog != null){
              progressDialog.dismiss();
            }
          }
        }
      });

    Bundle parameters = new Bundle();
    // Asks the Graph API for exactly the four fields read in the callback above.
    parameters.putString("fields", "first_name, last_name, email, id");
    request.setParameters(parameters);
    request.executeAsync();
  }

  /**
   * Routes the three custom social buttons by identity. Facebook clicks the hidden LoginButton so
   * its registered callback runs, Google starts the client's intent under RC_SIGN_IN, and Apple
   * opens an in-app web page.
   */
  public void onClick(View v){
    if (v == btnLoginFacebook){
      login_button.performClick();
    }
    else if (v == btnLoginGoogle) {
      Intent signInIntent = mGoogleSignInClient.getSignInIntent();
      startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    else if (v == btnLoginApple) {
      // A fresh random UUID is sent as the state value on each Apple attempt; the authorization
      // page is loaded in InternalWebPageActivity, whose result returns under
      // REQUEST_APPLE_SING_IN_WEBVIEW with the token extra.
      String APPLE_STATE = UUID.randomUUID().toString();
      String strAppleSignInUrl = "https://appleid.apple.com/auth/authorize?" +
        "client_id="+ Constants.SOCIAL_OAUTH_APPLE_SIGN_IN_CLIENT_ID+
        "&redirect_uri="+Constants.SOCIAL_OAUTH_APPLE_SIGN_IN_REDIRECT_URL+
        "&response_type=code" +
        "&scope=name%20email" +
        "&response_mode=form_post" +
        "&state="+APPLE_STATE;
      Intent webIntent = new Intent(context, InternalWebPageActivity.class);
      webIntent.putExtra("webType", InternalWebPageActivity.WEB_TYPE_APPLE_SIGN_IN);
      webIntent.putExtra("webTitle", "");
      webIntent.putExtra("webUrl", strAppleSignInUrl);
      startActivityForResult(webIntent, REQUEST_APPLE_SING_IN_WEBVIEW);
    }
  }

  /**
   * Builds a new sheet on every call, so listener state and isScrollChoiceSelected start fresh
   * each time the field is focused or tapped.
   */
  private void openCountrySelectionBottomSheet() {
    // Create a BottomSheetDialog
    BottomSheetDialog countrySelectionBottomSheet = new BottomSheetDialog(context, R.style.BottomSheetDialogTheme);

    // Inflate the layout for the BottomSheetDialog
    View bottomSheetContainer = LayoutInflater.from(getApplicationContext())
      .inflate(
        R.layout.layout_bottom_sheet_country_selection,
        (RelativeLayout) findViewById(R.id.countrySelectionBottomSheetContainer)
      );

    // Get references to views in the layout
    ScrollChoice lblCountryScrollChoice = bottomSheetContainer.findViewById(R.id.scroll_choice);
    TextView lblBtnCancel = bottomSheetContainer.findViewById(R.id.lblBtnCancel);
    TextView lblBtnConfirm = bottomSheetContainer.findViewById(R.id.lblBtnConfirm);

    List<String> countryList = new ArrayList<>();
    countryList.add("Malaysia");
    countryList.add("Indonesia");
    isScrollChoiceSelected = false;
    // Index 0 makes Malaysia the initial wheel position, which matches the default used when
    // Confirm is tapped without scrolling.
    lblCountryScrollChoice.addItems(countryList, 0);
    lblCountryScrollChoice.setOnItemSelectedListener(new ScrollChoice.OnItemSelectedListener() {
      @Override
      public void onItemSelected(ScrollChoice scrollChoice, int position, String name) {
        selectedCountry = name;
        isScrollChoiceSelected = true;
      }
    });

    // Set click listeners for the buttons
    lblBtnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        countrySelectionBottomSheet.cancel();
      }
    });
    lblBtnConfirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Example: scrolling to "Indonesia" and confirming stores the Indonesia code, switches
        // labels to Indonesian and hides social login; confirming without scrolling takes the else
        // branch and sets Malaysia.
        if (isScrollChoiceSelected){
          if (selectedCountry != null){
            txtCountrySelection.setText(selectedCountry);
            if (selectedCountry.equals("Malaysia")){
              // updateSelectedCountry is used when a country is already stored and putString when
              // none is; the same pattern repeats in each branch below.
              if (AppCache.isHaveCountry()){
                AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_MALAYSIA);
              }else {
                AppCache.putString("COUNTRY_PREF",Constants.COUNTRY_CODE_MALAYSIA);
              }
              localeChanged(true);
              isSelectedMalaysia = true;
              layoutOtherConnectButtons.setVisibility(View.VISIBLE);
              layoutOtherConnect.setVisibility(View.VISIBLE);
            }else if (selectedCountry.equals("Indonesia")){
              if (AppCache.isHaveCountry()){
                AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_INDONESIA);
              }else {
                AppCache.putString("COUNTRY_PREF",Constants.COUNTRY_CODE_INDONESIA);
              }
              localeChanged(false);
              layoutOtherConnectButtons.setVisibility(View.GONE);
              layoutOtherConnect.setVisibility(View.GONE);
            }else if (selectedCountry.equals("Negara")){
              if (AppCache.isHaveCountry()){
                AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_INDONESIA);
              }else {
                AppCache.putString("COUNTRY_PREF",Constants.COUNTRY_CODE_INDONESIA);
              }
              localeChanged(false);
              layoutOtherConnectButtons.setVisibility(View.GONE);
              layoutOtherConnect.setVisibility(View.GONE);
            }
            else {
              // default to Malaysia
              if (AppCache.isHaveCountry()){
                AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_MALAYSIA);
              }else {
                AppCache.putString("COUNTRY_PREF",Constants.COUNTRY_CODE_MALAYSIA);
              }
              localeChanged(true);
              layoutOtherConnectButtons.setVisibility(View.VISIBLE);
              layoutOtherConnect.setVisibility(View.VISIBLE);
            }
          }
        }else {
          // default to Malaysia
          txtCountrySelection.setText("Malaysia");
          selectedCountry = "Malaysia";
          // The default branch writes Malaysia whatever is stored, through updateSelectedCountry
          // when the saved value is Indonesia and putString otherwise.
          if (AppCache.isHaveCountry()){
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
              // change state to malaysia
              AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_MALAYSIA);
            }else {
              AppCache.putString("COUNTRY_PREF",Constants.COUNTRY_CODE_MALAYSIA);
            }
          } else {
            AppCache.putString("COUNTRY_PREF",Constants.COUNTRY_CODE_MALAYSIA);
          }
          localeChanged(true);
          isSelectedMalaysia = true;
          layoutOtherConnectButtons.setVisibility(View.VISIBLE);
          layoutOtherConnect.setVisibility(View.VISIBLE);
        }
        // The sheet is closed after every Confirm, whichever branch ran.
        countrySelectionBottomSheet.cancel();
      }
    });

    // Set the content view of the BottomSheetDialog
    countrySelectionBottomSheet.setContentView(bottomSheetContainer);
    countrySelectionBottomSheet.show();
  }

  //update language to country selected
  private void localeChanged (boolean isMalaysia){
    // Labels are set from literal English or Indonesian text rather than string resources, so
    // switching country relabels the screen at once without recreating the activity.
    if (isMalaysia){
      txtCountrySelection.setHint("Country");
      txtUsername.setHint("Member ID / Email");
      txtPassword.setHint("Password");
      checkBoxRememberMe.setText("Remember Me");
      btnLoginForgotPassword.setText("Forgot Password?");
      btnLogin.setText("Sign In");
      lblNotAMember.setText("Not a member yet?");
      btnSignUp.setText("Sign Up here");
      lblOtherConnect.setText("or connect with");
    }else{
      txtCountrySelection.setHint("Nagara");
      txtUsername.setHint("ID Member / Email");
      txtPassword.setHint("Kata Sandi");
      checkBoxRememberMe.setText("Ingat Saya");
      btnLoginForgotPassword.setText("Lupa kata sandi?");
      btnLogin.setText("Masuk");
      lblNotAMember.setText("Belum menjadi member?");
      btnSignUp.setText("Daftar disini");
      lblOtherConnect.setText("atau terhubung dengan");
    }
  }

  private void setButtonListener(){
    // Sign-up first asks for a country in its own sheet; the chosen country is saved and the login
    // screen is relabeled before RegisterActivity opens.
    btnSignUp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        BottomSheetDialog countryBottomDialog = new BottomSheetDialog(context, R.style.BottomSheetDialogTheme);
        View bottomSheetView = LayoutInflater.from(getApplicationContext())
          .inflate(
            R.layout.layout_bottom_sheet_select_country_before_sign_up,
            (RelativeLayout) findViewById(R.id.layoutBottomSheetSelectCountryBeforeSignUp)
          );
        CustomFontTextView countryMalaysia = bottomSheetView.findViewById(R.id.countryMalaysia);
        CustomFontTextView countryIndonesia = bottomSheetView.findViewById(R.id.countryIndonesia);
        countryMalaysia.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Both options are disabled on the first tap so a double tap cannot save twice or open
            // two registration screens; the sheet is rebuilt next time, so they start enabled
            // again.
            countryMalaysia.setEnabled(false);
            countryIndonesia.setEnabled(false);
            if (AppCache.isHaveCountry()){
              AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_MALAYSIA);
            }else {
              AppCache.putString("COUNTRY_PREF",Constants.COUNTRY_CODE_MALAYSIA);
            }
            countryBottomDialog.cancel();
            localeChanged(true);
            changeCountryEditTextState();
            txtCountrySelection.setText(getString(R.string.dialog_country_malaysia));
            layoutOtherConnectButtons.setVisibility(View.VISIBLE);
            layoutOtherConnect.setVisibility(View.VISIBLE);
            routeToSignUp();
          }
        });
        countryIndonesia.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            countryMalaysia.setEnabled(false);
            countryIndonesia.setEnabled(false);
            if (AppCache.isHaveCountry()){
              AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_INDONESIA);
            }else {
              AppCache.putString("COUNTRY_PREF",Constants.COUNTRY_CODE_INDONESIA);
            }
            countryBottomDialog.cancel();
            localeChanged(false);
            changeCountryEditTextState();
            txtCountrySelection.setText(getString(R.string.dialog_country_indonesia));
            layoutOtherConnectButtons.setVisibility(View.GONE);
            layoutOtherConnect.setVisibility(View.GONE);
            routeToSignUp();
          }
        });
        countryBottomDialog.setContentView(bottomSheetView);
        countryBottomDialog.show();
      }
    });
    btnLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The button stays disabled until a validation dialog's OK, a callUserLogin callback or an
        // SDK initialization exception turns it back on, which blocks overlapping login requests.
        btnLogin.setEnabled(false);
        InputMethodManager inputMethodManager = (InputMethodManager)
          getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
        // Clearing focus fires the focus listeners, so the fields are re-tinted for their final
        // content before login.
        txtUsername.clearFocus();
        txtPassword.clearFocus();
        strUsername = txtUsername.getText().toString().trim();
        strPassword = txtPassword.getText().toString().trim();
        // The country text is mapped back to a country code; text matching neither name leaves the
        // stored country unchanged.
        selectedCountry = txtCountrySelection.getText().toString().trim();
        if (selectedCountry.equals("Malaysia")){
          AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_MALAYSIA);
        }else if (selectedCountry.equals("Indonesia")){
          AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_INDONESIA);
        }
        // Checks run in order username, password, country, and the first empty one shows its alert
        // in the language of the stored country. Each alert's OK re-enables the login button.
        if (strUsername.equals("") || strUsername.length() == 0){
          if (isContextActive){
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
              AlertDialog.Builder builderUsername = new AlertDialog.Builder(context);
              builderUsername.setCancelable(false);
              builderUsername.setTitle("Informasi");
              builderUsername.setMessage("ID member/email tidak boleh kosong");
              builderUsername.setPositiveButton(
                getString(R.string.alert_dialog_ok_text),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    btnLogin.setEnabled(true);
                    dialog.dismiss();
                  }
                });
              builderUsername.show();
            }else {
              AlertDialog.Builder builderUsername = new AlertDialog.Builder(context);
              builderUsername.setCancelable(false);
              builderUsername.setTitle("Info");
              builderUsername.setMessage("Member ID/Email cannot be empty");
              builderUsername.setPositiveButton(
                getString(R.string.alert_dialog_ok_text),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    btnLogin.setEnabled(true);
                    dialog.dismiss();
                  }
                });
              builderUsername.show();
            }
          }
        }else if (strPassword.equals("") || strPassword.length() == 0){
          if (isContextActive){
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
              AlertDialog.Builder builderPassoword = new AlertDialog.Builder(context);
              builderPassoword.setCancelable(false);
              builderPassoword.setTitle("Informasi");
              builderPassoword.setMessage("Kata sandi tidak boleh kosong");
              builderPassoword.setPositiveButton(
                getString(R.string.alert_dialog_ok_text),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    btnLogin.setEnabled(true);
                    dialog.dismiss();
                  }
                });
              builderPassoword.show();
            }else {
              AlertDialog.Builder builderPassoword = new AlertDialog.Builder(context);
              builderPassoword.setCancelable(false);
              builderPassoword.setTitle("Info");
              builderPassoword.setMessage("Password cannot be empty");
              builderPassoword.setPositiveButton(
                getString(R.string.alert_dialog_ok_text),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    btnLogin.setEnabled(true);
                    dialog.dismiss();
                  }
                });
              builderPassoword.show();
            }
          }
        }else if (txtCountrySelection.equals("") || txtCountrySelection.length() == 0){
          if (isContextActive){
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
              AlertDialog.Builder builderCountry = new AlertDialog.Builder(context);
              builderCountry.setCancelable(false);
              builderCountry.setTitle("Informasi");
              builderCountry.setMessage("Negara tidak boleh kosong");
              builderCountry.setPositiveButton(
                getString(R.string.alert_dialog_ok_text),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    btnLogin.setEnabled(true);
                    dialog.dismiss();
                  }
                });
              builderCountry.show();
            }else {
              AlertDialog.Builder builderCountry = new AlertDialog.Builder(context);
              builderCountry.setCancelable(false);
              builderCountry.setTitle("Info");
              builderCountry.setMessage("Country cannot be empty");
              builderCountry.setPositiveButton(
                getString(R.string.alert_dialog_ok_text),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    btnLogin.setEnabled(true);
                    dialog.dismiss();
                  }
                });
              builderCountry.show();
            }
          }
        }else {
          // The progress dialog shown here stays up through the whole chain and is dismissed by
          // whichever callback ends it.
          if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
            progressDialog = ProgressDialog.show(LoginActivity.this,"","Tunggu sebentar...",true,false);
          }else {
            progressDialog = ProgressDialog.show(LoginActivity.this,"","Please wait...",true,false);
          }
          // After a Malaysia choice in the country sheet, the wallet SDK is initialized again with
          // isLogin set, and its completion or error callback calls callUserLogin with the
          // captured credentials.
          if (isSelectedMalaysia){
            isLogin = true;
            initializeSdk();
          }else {
            callUserLogin(strUsername, strPassword);
          }
        }
      }
    });

    // Tapping the background hides the keyboard and clears focus from all three fields, which also
    // re-tints them through their focus listeners.
    loginLayoutContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager)
          getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
        txtUsername.clearFocus();
        txtPassword.clearFocus();
        txtCountrySelection.clearFocus();
      }
    });

    btnLoginForgotPassword.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Disabled to block a second launch; onResume enables it again.
        btnLoginForgotPassword.setEnabled(false);
        Intent intent = new Intent(LoginActivity.this,InternalWebPageActivity.class);
        intent.putExtra("webType", Constants.WEB_FORGOT_PASSWORD_TYPE);
        startActivity(intent);
      }
    });
  }

  /**
   * Forces the active tint on the country field regardless of focus; callers use it after setting
   * the country text in code, where no focus change would re-tint it.
   */
  private void changeCountryEditTextState() {
    ColorStateList cslInactiveActive = ColorStateList.valueOf(getResources().getColor(R.color.my_primary_color));
    Drawable countryIcon = getResources().getDrawable(R.drawable.icon_globe_gray);
    countryIcon = DrawableCompat.wrap(countryIcon);
    ViewCompat.setBackgroundTintList(txtCountrySelection,cslInactiveActive);
    DrawableCompat.setTint(countryIcon,getResources().getColor(R.color.my_primary_color));
    txtCountrySelection.setCompoundDrawablesWithIntrinsicBounds(countryIcon, null,null,null);
    bottomDividerLoginCountry.setBackgroundColor(getResources().getColor(R.color.my_primary_color));
  }

  private void routeToSignUp(){
    Intent registerIntent = new Intent(getBaseContext(), RegisterActivity.class);
    // Referral extras, including the member-get-member flag, are added only when a non-empty
    // referral ID came from a deep link.
    if (strReferralId!=null && strReferralId.length()>0){
      registerIntent.putExtra(RegisterActivity.INTENT_PARAMS_REFERRER_CODE,strReferralId);
      registerIntent.putExtra(RegisterActivity.INTENT_PARAMS_IS_FROM_MGM,true);
    }
    startActivity(registerIntent);
  }

  /**
   * Required by the enableAutoManage setup; connection failures are ignored here.
   */
  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // After OTP validation, a RESULT_OK with data goes straight to the landing screen; RESULT_OK
    // without data reopens or reuses the progress dialog and syncs wallet data first. Any other
    // result code leaves the screen as it is.
    if (requestCode == REQUEST_LOGIN_OTP_VALIDATE){
      if (resultCode == RESULT_OK){
        if (data != null){
          setResult(RESULT_OK);
          routeToLanding();
        }else {
          if (progressDialog != null){
            progressDialog.show();
          }else{
            progressDialog = ProgressDialog.show(LoginActivity.this,"",getString(R.string.alert_dialog_progress_dialog_message),true,false);
          }
          performSyncData();
        }
      }
    }else if (requestCode == SIGN_IN){
      // The result from googleSignInButton is only logged; it does not start the token exchange.
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      if ( result != null) {
        if (result.isSuccess()){
          Log.d("GLogin","isSuccess");
        }
        else{
          Log.d("GLogin","isFailed");
        }
      }
    }
    //google Login
    else if (requestCode == RC_SIGN_IN){
      Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
      handleSignInResult(task);
    }else if (requestCode == REQUEST_LINK_MSS_ACCOUNT_LOGIN){
      // sign out from the social provider when linking was cancelled
      if (resultCode == RESULT_CANCELED){
        if (AppCache.isHaveSocialProvider()){
          if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_GOOGLE)){
            mGoogleSignInClient.signOut().addOnCompleteListener(this,
              new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                  Log.d("Google","Logged Out");
                }
              });
          }else if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_FACEBOOK)){
            LoginManager.getInstance().logOut();
            Log.d("Facebook","Logged Out");
          }else if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_APPLE)){
            FirebaseAuth.getInstance().signOut();
            Log.d("Apple","Logged Out");
          }
        }
      }
    }else if (requestCode == REQUEST_APPLE_SING_IN_WEBVIEW){
      // The dialog is shown before checking the result and dismissed when there is no data or no
      // token; a token with RESULT_OK starts the backend exchange, whose callbacks dismiss it.
      progressDialog = ProgressDialog.show(LoginActivity.this,"",getString(R.string.alert_dialog_progress_dialog_message),true,false);
      if (data != null){
        if (data.getStringExtra(Constants.INTENT_PARAMS_APPLE_AUTH_TOKEN) != null){
          if (resultCode == RESULT_OK){
            socialOAuthProvider = Constants.SOCIAL_OAUTH_PROVIDER_APPLE;
            AppCache.putString("SOCIAL_OAUTH_PROVIDER",Constants.SOCIAL_OAUTH_PROVIDER_APPLE);
            getTokenWithSocialOauth(data.getStringExtra(Constants.INTENT_PARAMS_APPLE_AUTH_TOKEN),socialOAuthProvider);
          }
        }else {
          progressDialog.dismiss();
        }
      }else {
        progressDialog.dismiss();
      }
    }
    else {
      // Results not matched above, including the Facebook login result, go to the Facebook
      // callback manager and then to the default handling.
      callbackManager.onActivityResult(requestCode, resultCode, data);
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * CLEAR_TOP with NEW_TASK brings up TabHostActivity, removing activities above an existing
   * instance; this activity does not finish itself, and callers set RESULT_OK first for whoever
   * started it.
   */
  private void routeToLanding(){
    Intent landingIntent = new Intent(getBaseContext(), TabHostActivity.class);
    landingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    landingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(landingIntent);
  }

  /**
   * Sends the credentials through AppApi. A non-empty access token stores both tokens and
   * continues to retrieveMemberProfile with the progress dialog still showing; a null response or
   * empty token dismisses it and shows a login-failed alert.
   */
  private void callUserLogin(String strUsername, String strPassword){
    AppApi.login(strUsername, strPassword, new DataHandler<LoginResultDTO>(LoginResultDTO.class) {
      @Override
      public void onSuccess(LoginResultDTO response) {
        if (response != null){
          if(response.access_token != null && response.access_token.length() > 0){
            // Update access token
            AppCache.putString("ACCESS_TOKEN_PREF",response.access_token);
            AppCache.putString("REFRESH_TOKEN_PREF",response.refresh_token);
            retrieveMemberProfile();
          }else{
            if (progressDialog != null && isContextActive){
              progressDialog.dismiss();
            }
            if (isContextActive){
              if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                Util.showAlertDialog(LoginActivity.this,"Informasi","Gagal masuk. Silakan coba lagi");
              }else {
                Util.showAlertDialog(LoginActivity.this,getString(R.string.alert_dialog_info_title),"Login failed. Please try again");
              }
            }
          }
        }else{
          if (progressDialog != null && isContextActive){
            progressDialog.dismiss();
          }
          if (isContextActive){
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
              Util.showAlertDialog(LoginActivity.this,"Informasi","Gagal masuk. Silakan coba lagi");
            }else {
              Util.showAlertDialog(LoginActivity.this,"Info","Login failed. Please try again");
            }
          }
        }
        // Every onSuccess path re-enables the login button, including the one that moves on to the
        // profile request.
        btnLogin.setEnabled(true);
      }

      @Override
      public void onFailure(LoginResultDTO response) {
        if (progressDialog != null && isContextActive){
          progressDialog.dismiss();
        }
        btnLogin.setEnabled(true);

        if (isContextActive){
          // Message priority is error_description, then detail, then error_messages, then a
          // generic text. Example: an empty error_description with detail "Invalid" shows
          // "Invalid".
          if (response!=null && response.error_description!=null && response.error_description.length()>0){
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
              Util.showAlertDialog(LoginActivity.this,"Informasi",response.error_description);
            }else {
              Util.showAlertDialog(LoginActivity.this, "Info", response.error_description);
            }
          }else if (response!=null && response.detail!=null && response.detail.length()>0){
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
              Util.showAlertDialog(LoginActivity.this,"Informasi",response.detail);
            }else {
              Util.showAlertDialog(LoginActivity.this, "Info", response.detail);
            }
          }else if (response!=null && response.error_messages!=null && response.error_messages.length()>0){
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
              Util.showAlertDialog(LoginActivity.this,"Informasi",response.error_messages);
            }else {
              Util.showAlertDialog(LoginActivity.this, "Info", response.error_messages);
            }
          }else {
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
              Util.showAlertDialog(LoginActivity.this,"Informasi","Gagal masuk. Silakan coba lagi");
            }else {
              Util.showAlertDialog(LoginActivity.this, "Info", "Login failed. Please try again");
            }
          }
        }
      }
    });
  }

  // Retrieve Member Profile
  private void retrieveMemberProfile(){
    // Loads the profile with the access token stored just before. On success it saves user data,
    // the affiliate ID, remember-me data and the wallet ID, then opens the landing screen; an
    // empty result or failure shows an alert, and outside Indonesia also signs out of the social
    // provider.
    AppApi.retrieveMemberProfile(new DataHandler<MemberProfileDTO>(MemberProfileDTO.class) {
      @Override
      public void onSuccess(MemberProfileDTO response) {
        Util.log("***** Retrieve Member Profile Success *****");
        MemberProfileDTO responseDTO;
        if(response != null && response.resources != null && response.resources.size() > 0){
          // Only the first entry of resources is used; it is serialized with Gson and saved as the
          // member profile JSON.
          responseDTO = response.resources.get(0);
          Gson gson = new Gson();
          String memberProfileInfoJson = gson.toJson(responseDTO);
          // A typed login saves the typed username; a social login saves the social display name,
          // or the profile's name when that is empty. The password field is saved in both cases
          // and is empty after a social login unless typed.
          if (!isFromSocialOAuthLogin){
            AppCache.saveUserData(txtUsername.getText().toString().trim(),txtPassword.getText().toString().trim(),
              memberProfileInfoJson);
          }else {
            if (strSocialUsername != null && !strSocialUsername.equals("")){
              AppCache.saveUserData(strSocialUsername,txtPassword.getText().toString().trim(),
                memberProfileInfoJson);
            }else {
              AppCache.saveUserData(responseDTO.name,txtPassword.getText().toString().trim(),
                memberProfileInfoJson);
            }
          }
          // Update store Affiliate ID
          if (responseDTO.affiliate_id != null && responseDTO.affiliate_id.length() > 0){
            AppCache.putString("AFFILIATE_ID_REF", responseDTO.affiliate_id);
          }

          // Malaysia and any unknown country run the remember-me and wallet steps; Indonesia saves
          // only its own remember-me data and skips wallet handling.
          if (AppCache.isHaveCountry()){
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)){
              // Update stored Wallet ID
              if(checkBoxRememberMe.isChecked()){
                AppCache.saveRememberMeData(
                  txtUsername.getText().toString().trim(),
                  txtPassword.getText().toString().trim(),
                  selectedCountry);
              }else if (AppCache.isRememberMe()){
                AppCache.clearRememberMe();
              }
              // A wallet ID from the server replaces the cached one only when they differ ignoring
              // case, e.g. "AB12" against a cached "ab12" changes nothing; with nothing cached it
              // is simply stored.
              if(responseDTO.fasspay_wallet_id != null && responseDTO.fasspay_wallet_id.length() > 0){
                if(AppCache.isHaveWalletID()){
                  if(!responseDTO.fasspay_wallet_id.equalsIgnoreCase(AppCache.getString("WALLET_ID_PREF"))){
                    AppCache.clearWalletId();
                    AppCache.putString("WALLET_ID_PREF",responseDTO.fasspay_wallet_id);
                  }
                }else{
                  AppCache.putString("WALLET_ID_PREF",responseDTO.fasspay_wallet_id);
                }
              }else{
                // With no server wallet ID, a cached wallet ID and cached wallet JSON send the
                // first card's ID back to the server; that request runs independently and the
                // landing screen opens without waiting for it.
                if(AppCache.isHaveWalletID() && AppCache.isHaveWalletInfo()){
                  String memberMSSInfoString = AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF");
                  SSWalletCardModelVO walletCardModelVO = gson.fromJson(memberMSSInfoString, SSWalletCardModelVO.class);
                  if(walletCardModelVO.getWalletCardList() != null && !walletCardModelVO.getWalletCardList().isEmpty() && walletCardModelVO.getWalletCardList().get(0) != null){
                    createSaveWalletIdBodyString(walletCardModelVO.getWalletCardList().get(0).getCardId());
                  }
                }
              }

              if (progressDialog != null && isContextActive){
                progressDialog.dismiss();
              }
              // RESULT_OK is set for whoever started this activity before the landing screen is
              // opened.
              setResult(RESULT_OK);
              routeToLanding();
            }else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)){
              if(checkBoxRememberMe.isChecked()){
                AppCache.saveIndRememberMeData(
                  txtUsername.getText().toString().trim(),
                  txtPassword.getText().toString().trim(),
                  selectedCountry);
              }else if (AppCache.isIndonesiaRememberMe()){
                AppCache.clearIndRememberMe();
              }
              if (progressDialog != null && isContextActive){
                progressDialog.dismiss();
              }
              setResult(RESULT_OK);
              Intent landingIntent = new Intent(getBaseContext(), TabHostActivity.class);
              landingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              landingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(landingIntent);
            }else {
              // Update stored Wallet ID
              if(checkBoxRememberMe.isChecked()){
                AppCache.saveRememberMeData(
                  txtUsername.getText().toString().trim(),
                  txtPassword.getText().toString().trim(),
                  selectedCountry);
              }else if (AppCache.isRememberMe()){
                AppCache.clearRememberMe();
              }
              if(responseDTO.fasspay_wallet_id != null && responseDTO.fasspay_wallet_id.length() > 0){
                if(AppCache.isHaveWalletID()){
                  if(!responseDTO.fasspay_wallet_id.equalsIgnoreCase(AppCache.getString("WALLET_ID_PREF"))){
                    AppCache.clearWalletId();
                    AppCache.putString("WALLET_ID_PREF",responseDTO.fasspay_wallet_id);
                  }
                }else{
                  AppCache.putString("WALLET_ID_PREF",responseDTO.fasspay_wallet_id);
                }
              }else{
                if(AppCache.isHaveWalletID() && AppCache.isHaveWalletInfo()){
                  String memberMSSInfoString = AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF");
                  SSWalletCardModelVO walletCardModelVO = gson.fromJson(memberMSSInfoString, SSWalletCardModelVO.class);
                  if(walletCardModelVO.getWalletCardList() != null && !walletCardModelVO.getWalletCardList().isEmpty() && walletCardModelVO.getWalletCardList().get(0) != null){
                    createSaveWalletIdBodyString(walletCardModelVO.getWalletCardList().get(0).getCardId());
                  }
                }
              }

              if (progressDialog != null && isContextActive){
                progressDialog.dismiss();
              }
              setResult(RESULT_OK);
              routeToLanding();
            }
          }else {
            // Update stored Wallet ID
            if(checkBoxRememberMe.isChecked()){
              AppCache.saveRememberMeData(
                txtUsername.getText().toString().trim(),
                txtPassword.getText().toString().trim(),
                selectedCountry);
            }else if (AppCache.isRememberMe()){
              AppCache.clearRememberMe();
            }
            if(responseDTO.fasspay_wallet_id != null && responseDTO.fasspay_wallet_id.length() > 0){
              if(AppCache.isHaveWalletID()){
                if(!responseDTO.fasspay_wallet_id.equalsIgnoreCase(AppCache.getString("WALLET_ID_PREF"))){
                  AppCache.clearWalletId();
                  AppCache.putString("WALLET_ID_PREF",responseDTO.fasspay_wallet_id);
                }
              }else{
                AppCache.putString("WALLET_ID_PREF",responseDTO.fasspay_wallet_id);
              }
            }else{
              if(AppCache.isHaveWalletID() && AppCache.isHaveWalletInfo()){
                String memberMSSInfoString = AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF");
                SSWalletCardModelVO walletCardModelVO = gson.fromJson(memberMSSInfoString, SSWalletCardModelVO.class);
                if(walletCardModelVO.getWalletCardList() != null && !walletCardModelVO.getWalletCardList().isEmpty() && walletCardModelVO.getWalletCardList().get(0) != null){
                  createSaveWalletIdBodyString(walletCardModelVO.getWalletCardList().get(0).getCardId());
                }
              }
            }

            if (progressDialog != null && isContextActive){
              progressDialog.dismiss();
            }
            setResult(RESULT_OK);
            routeToLanding();
          }
        }else{
          if (progressDialog != null && isContextActive){
            progressDialog.dismiss();
          }
          if (isContextActive){
            // Both branches show the same failure text in their language; only the non-Indonesian
            // branch also signs out of the social provider.
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
              Util.showAlertDialog(LoginActivity.this, getString(R.string.alert_dialog_info_title), "Gagal masuk. Silakan coba lagi");
            }else {
              socialOAuthLogout();
              Util.showAlertDialog(LoginActivity.this, getString(R.string.alert_dialog_info_title), "Login failed. Please try again");
            }
          }
        }
      }

      @Override
      public void onFailure(MemberProfileDTO response) {
        Util.log("***** Retrieve Member Profile Failed *****");
        if (progressDialog != null && isContextActive){
          progressDialog.dismiss();
        }
        if (isContextActive){
          if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
            Util.showAlertDialog(LoginActivity.this, getString(R.string.alert_dialog_info_title), "Gagal masuk. Silakan coba lagi");
          }else {
            socialOAuthLogout();
            Util.showAlertDialog(LoginActivity.this, getString(R.string.alert_dialog_info_title), "Login failed. Please try again");
          }
        }
      }
    });
  }

  /**
   * Re-tints both username and password on any focus change, not only the view passed in. On blur
   * each field is tinted by whether it has text; on focus only the field that now has focus is
   * tinted active.
   */
  private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      //add image
      ColorStateList cslInactiveActive = ColorStateList.valueOf(getResources().getColor(R.color.my_primary_color));
      ColorStateList cslInactiveInActive = ColorStateList.valueOf(getResources().getColor(R.color.colorLightGray));
      Drawable usernameIcon = getResources().getDrawable(R.drawable.icon_username_grey);
      usernameIcon = DrawableCompat.wrap(usernameIcon);
      Drawable passwordIcon = getResources().getDrawable(R.drawable.icon_lock_gray);
      passwordIcon = DrawableCompat.wrap(passwordIcon);
      // Moving from one field to the other first fires the blur branch for the field being left,
      // so each field ends up tinted for its own state.
      if (!hasFocus){
        if (!txtUsername.getText().toString().equals("")){
          ViewCompat.setBackgroundTintList(txtUsername,cslInactiveActive);
          DrawableCompat.setTint(usernameIcon,getResources().getColor(R.color.my_primary_color));
          bottomDividerLoginUsername.setBackgroundColor(getResources().getColor(R.color.my_primary_color));
        }else {
          ViewCompat.setBackgroundTintList(txtUsername,cslInactiveInActive);
          DrawableCompat.setTint(usernameIcon,getResources().getColor(R.color.colorLightGray));
          bottomDividerLoginUsername.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
        }
        txtUsername.setCompoundDrawablesWithIntrinsicBounds(usernameIcon, null,null,null);
        if (!txtPassword.getText().toString().equals("")){
          ViewCompat.setBackgroundTintList(txtPassword,cslInactiveActive);
          DrawableCompat.setTint(passwordIcon,getResources().getColor(R.color.my_primary_color));
          bottomDividerLoginPassword.setBackgroundColor(getResources().getColor(R.color.my_primary_color));
        }else {
          ViewCompat.setBackgroundTintList(txtPassword,cslInactiveInActive );
          DrawableCompat.setTint(passwordIcon,getResources().getColor(R.color.colorLightGray));
          bottomDividerLoginPassword.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
        }
        txtPassword.setCompoundDrawablesWithIntrinsicBounds(passwordIcon, null,null,null);
      }else {
        if (txtUsername.hasFocus()){
          ViewCompat.setBackgroundTintList(txtUsername,cslInactiveActive);
          DrawableCompat.setTint(usernameIcon,getResources().getColor(R.color.my_primary_color));
          txtUsername.setCompoundDrawablesWithIntrinsicBounds(usernameIcon, null,null,null);
          bottomDividerLoginUsername.setBackgroundColor(getResources().getColor(R.color.my_primary_color));
        }
        if (txtPassword.hasFocus()){
          ViewCompat.setBackgroundTintList(txtPassword,cslInactiveActive);
          DrawableCompat.setTint(passwordIcon,getResources().getColor(R.color.my_primary_color));
          txtPassword.setCompoundDrawablesWithIntrinsicBounds(passwordIcon, null,null,null);
          bottomDividerLoginPassword.setBackgroundColor(getResources().getColor(R.color.my_primary_color));
        }
      }
    }
  };

  /**
   * Initializes the wallet SDK with logging off, the app name and the "en" locale. Completion and
   * error both call callUserLogin when isLogin is set, so an initialization failure does not block
   * a password login.
   */
  private void initializeSdk(){
    SSConfigVO configVO = new SSConfigVO();
    configVO.setApplicationContext(getApplicationContext());
    configVO.setEnableLogging(false);
    configVO.setAppUniqueName(getString(R.string.app_name));
    configVO.setApplicationLocale("en");
    try {
      SSMobileWalletSdk.initializeSdk(configVO, new SSWalletSdkListener() {
        @Override
        public void onResponseCompleted(SSResponseVO responseVO) {
          Util.log("***** FASSPAY sdk initialize success ******");
          if (isLogin){
            callUserLogin(strUsername, strPassword);
          }
        }

        @Override
        public void onError(SSError error) {
          Util.log("***** FASSPAY sdk initialize failed : "+error.getMessage());
          if (isLogin){
            callUserLogin(strUsername, strPassword);
          }
        }

        @Override
        public String onSubmitRequest(String payload, String payloadUrl) {
          // Initialization submits nothing to a server here; returning null leaves the request
          // unanswered.
          return null;
        }
      });
    } catch (NullArgumentException e) {
      btnLogin.setEnabled(true);
      e.printStackTrace();
    }
  }

  /**
   * Runs the wallet SDK's init with the cached wallet ID, relaying its requests through
   * Util.callPassingPayload. On success it moves to performLoginWallet when a wallet ID is cached
   * and otherwise opens the landing screen.
   */
  private void initSdk(){
    String walletID = AppCache.getString("WALLET_ID_PREF");
    try {
      SSMobileWalletSdk.performInit(LoginActivity.this,Constants.MSS_PAY_PMK, walletID, new SSWalletSdkListener() {
        @Override
        public String onSubmitRequest(String payload, String payloadUrl) {
          Util.log("***** PerformInit : onSubmitRequest : payloadUrl : "+payloadUrl);
          String strPayloadURLResponse = null;
          // A null payload is answered with null without calling the server.
          if(payload != null){
            strPayloadURLResponse = Util.callPassingPayload(payload, payloadUrl,Constants.MSS_SERVER_API_ENDPOINT_INIT);
          }
          return strPayloadURLResponse;
        }

        @Override
        public void onResponseCompleted(SSResponseVO responseVO) {
          Util.log("***** PerformInit : onResponseCompleted ******");
          if(AppCache.isHaveWalletID()){
            performLoginWallet();
          }else{
            if (progressDialog != null){
              progressDialog.dismiss();
            }
            setResult(RESULT_OK);
            Intent landingIntent = new Intent(getBaseContext(), TabHostActivity.class);
            landingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            landingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(landingIntent);
          }
        }

        @Override
        public void onError(SSError error) {
          Util.log("***** PerformInit : onError : "+error.getMessage()+" | "+error.getCode());
          if (progressDialog != null){
            progressDialog.dismiss();
          }
          // Application errors: access denied with a stored wallet login ID clears that ID and
          // retries once, since the cleared ID stops a second retry; a rooted device sets
          // ROOTED_PHONE_PREF and alerts before landing; any other code lands directly.
          if (error.getType() == SSErrorType.SSErrorTypeApplication){
            if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)){
              if(AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0){
                AppCache.clearWalletLoginID();
                if (progressDialog != null){
                  progressDialog.show();
                }else{
                  progressDialog = ProgressDialog.show(LoginActivity.this,"",getString(R.string.alert_dialog_progress_dialog_message),true,false);
                }
                initSdk();
              }
            }else if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)){
              AppCache.putBoolean("ROOTED_PHONE_PREF", true);
              AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
              builder.setCancelable(false);
              builder.setTitle(getString(R.string.alert_dialog_info_title));
              builder.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
              builder.setPositiveButton(
                getString(R.string.alert_dialog_ok_text),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setResult(RESULT_OK);
                    routeToLanding();
                  }
                });
              builder.show();
            }else {
              setResult(RESULT_OK);
              routeToLanding();
            }
          }else{
            // Other error types show the message with its code; OK retries init after clearing the
            // login ID for access denied, and opens the landing screen for every other code.
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.alert_dialog_info_title));
            builder.setMessage(error.getMessage()+"("+error.getCode()+")");
            builder.setPositiveButton(
              getString(R.string.alert_dialog_ok_text),
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)){
                    if(AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0){
                      AppCache.clearWalletLoginID();
                    }
                    initSdk();
                  }else {
                    setResult(RESULT_OK);
                    routeToLanding();
                  }
                  dialog.dismiss();
                }
              });
            builder.show();
          }
        }
      });
    } catch (NullArgumentException e) {
      e.printStackTrace();
    }
  }

  /**
   * Logs into the wallet by its cached wallet ID; with no wallet ID cached, the login model is
   * sent without an ID or login type.
   */
  private void performLoginWallet(){
    SSLoginModelVO loginModelVO = new SSLoginModelVO();
    if (AppCache.getString("WALLET_ID_PREF") != null && AppCache.getString("WALLET_ID_PREF").length() > 0){
      String strWalletLoginID = AppCache.getString("WALLET_ID_PREF");
      loginModelVO.setLoginId(strWalletLoginID);
      loginModelVO.setLoginType(SSMobileWalletCoreEnumType.LoginType.LoginTypeWalletId);
    }
    try{
      SSMobileWalletSdk.performLogin(LoginActivity.this, loginModelVO, new SSWalletSdkLoginListener() {
        @Override
        public String onSubmitRequest(String payload, String payloadUrl) {
          Util.log("*** PerformLogin : onSubmitRequest : payloadUrl : " + payloadUrl);
          String responseString = null;
          if(payload != null){
            responseString = Util.callPassingPayload(payload, payloadUrl,Constants.MSS_SERVER_API_ENDPOINT_INIT);
          }
          return responseString;
        }

        @Override
        public void shouldPerformOTPValidation(SSOtpModelVO otpModelVO) {
          Util.log("*** PerformLogin : shouldPerformOTPValidation ***");
          Gson gson = new Gson();
          Util.log("*** SSOtpModelVO :: "+gson.toJson(otpModelVO));
          if (progressDialog != null){
            progressDialog.dismiss();
          }
          Intent otpIntent = new Intent(LoginActivity.this, WalletOtpValidateActivity.class);
          otpIntent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_OTP_MODEL,gson.toJson(otpModelVO));
          otpIntent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_FROM_WHERE,Constants.WALLET_LOGIN_OTP_VALIDATE_FROM_LOGIN_ACTIVITY);
          startActivityForResult(otpIntent,REQUEST_LOGIN_OTP_VALIDATE);
        }

        @Override
        public void onResponseCompleted(SSResponseVO responseVO) {
          // The completed response is cast to SSLoginModelVO; a non-empty login ID is stored
          // before the wallet data sync starts.
          SSLoginModelVO responseLoginModelVO = (SSLoginModelVO)responseVO;
          Util.log("*** PerformLogin : onResponseCompleted ***");
          if (responseLoginModelVO.getLoginId() != null && responseLoginModelVO.getLoginId().length() > 0){
            AppCache.putString("WALLET_LOGIN_ID_PREF", responseLoginModelVO.getLoginId());
          }
          performSyncData();
        }

        @Override
        public void onError(SSError error) {
          Util.log("*** PerformLogin : onError - " + error.getMessage());
          if (progressDialog != null){
            progressDialog.dismiss();
          }
          // Every error path ends at the landing screen, silently for application errors and after
          // an alert for others, so a wallet login failure does not keep the member on this
          // screen.
          if (error.getType() == SSErrorType.SSErrorTypeApplication){
            setResult(RESULT_OK);
            routeToLanding();
          }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.alert_dialog_info_title));
            builder.setMessage(error.getMessage()+"("+error.getCode()+")");
            builder.setPositiveButton(
              getString(R.string.alert_dialog_ok_text),
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  setResult(RESULT_OK);
                  routeToLanding();
                }
              });
            builder.show();
          }
        }
      });
    }catch (NullArgumentException e) {
      if (progressDialog != null){
        progressDialog.dismiss();
      }
      e.printStackTrace();
    }
  }

  /**
   * Syncs wallet card data for the cached wallet ID; both submit hooks relay payloads to the sync
   * endpoint, and the cdcvm update hook answers null.
   */
  private void performSyncData(){
    try {
      SSMobileWalletSdk.performSyncData(LoginActivity.this, AppCache.getString("WALLET_ID_PREF"), new SSWalletSdkSyncDataListener() {
        @Override
        public String onSubmitRequest(String payload, String payloadUrl) {
          Util.log("*** PerformSyncDataNormal : onSubmitRequest : payloadUrl : " + payloadUrl);
          String responseString = null;
          if(payload != null){
            responseString = Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
          }
          return responseString;
        }

        @Override
        public String onSubmitCheckStatusRequest(String payload, String payloadUrl) {
          Util.log("*** PerformSyncData : onSubmitCheckStatusRequest : payloadUrl : " + payloadUrl);
          String responseString = null;
          if(payload != null){
            responseString = Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
          }
          return responseString;
        }

        @Override
        public String onSubmitUpdateCdcvmRequest(String payload, String payloadUrl) {
          return null;
        }

        @Override
        public void onResponseCompleted(SSResponseVO responseVO) {
          SSWalletCardModelVO walletCardModelVO = (SSWalletCardModelVO)responseVO;
          Util.log("*** PerformSyncDataNormal : onResponseCompleted ***");
          Gson gson = new Gson();
          Util.log("*** SSWalletCardModelVO :: "+gson.toJson(walletCardModelVO));
          // Old wallet info is cleared before the new card JSON is saved, so a stale card list
          // never stays beside the new one.
          AppCache.clearWalletInfo();
          AppCache.saveUserWalletData(gson.toJson(walletCardModelVO));
          if (progressDialog != null){
            progressDialog.dismiss();
          }
          setResult(RESULT_OK);
          Intent landingIntent = new Intent(getBaseContext(), TabHostActivity.class);
          landingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          landingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(landingIntent);
        }

        @Override
        public void onError(SSError error) {
          Util.log("*** PerformSyncDataNormal : onError - " + error.getMessage()+" | "+error.getCode());
          // A failed sync removes cached wallet info, then opens the landing screen directly for
          // application errors or after an alert for other types.
          if (AppCache.isHaveWalletInfo()){
            AppCache.clearWalletInfo();
          }
          if (progressDialog != null){
            progressDialog.dismiss();
          }
          if (error.getType() == SSErrorType.SSErrorTypeApplication){
            setResult(RESULT_OK);
            routeToLanding();
          }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.alert_dialog_info_title));
            builder.setMessage(error.getMessage()+"("+error.getCode()+")");
            builder.setPositiveButton(
              getString(R.string.alert_dialog_ok_text),
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  setResult(RESULT_OK);
                  routeToLanding();
                }
              });
            builder.show();
          }
        }
      });
    } catch (NullArgumentException e) {
      e.printStackTrace();
    }
  }

  //Social OAuth remote call to validate social Oauth token
  private void getTokenWithSocialOauth(String socialToken, String providerName) {
    try{
      // Exchanges the provider token for app tokens. A non-empty access token marks the login as
      // social, stores both tokens and loads the profile; otherwise the outcome depends on
      // provider and status_code.
      AppApi.getTokenWithSocialOauth(Constants.MSS_SOCIAL_OAUTH_CLIENT_ID, Constants.SOCIAL_OAUTH_REQUEST_ORIGIN, socialToken, providerName, new DataHandler<LoginResultDTO>(LoginResultDTO.class) {
        @Override
        public void onSuccess(LoginResultDTO response) {
          if (response != null){
            if(response.access_token != null && response.access_token.length() > 0){
              isFromSocialOAuthLogin = true;
              // Update access token
              AppCache.putString("ACCESS_TOKEN_PREF",response.access_token);
              AppCache.putString("REFRESH_TOKEN_PREF",response.refresh_token);
              retrieveMemberProfile();
            }else{
              // The dialog is dismissed here without a null check; every social path shows it
              // before calling this method.
              progressDialog.dismiss();
              // Only Apple results are checked for status codes in onSuccess; other providers with
              // an empty token get the generic failure alert.
              if (providerName.equals(Constants.SOCIAL_OAUTH_PROVIDER_APPLE)){
                if (response.status_code > 0){
                  switch (response.status_code){
                    // Status 210 shows a login-failed alert; outside Indonesia the provider is
                    // also signed out first.
                    case 210:
                      System.out.println("LoginActivity: No application found for the specified client_id");
                      if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                        Util.showAlertDialog(LoginActivity.this,"Informasi","Gagal masuk. Silakan coba lagi");
                      }else {
                        socialOAuthLogout();
                        Util.showAlertDialog(LoginActivity.this, "Info", "Login failed. Please try again");
                      }
                      break;
                    // Status 211 opens LinkMssAccountLoginActivity with the social token,
                    // provider, an empty username and any referral ID; the email is the Apple
                    // email from the response when present, else the stored social email.
                    case 211:
                      Intent linkMssAccountLoginIntent = new Intent(getBaseContext(), LinkMssAccountLoginActivity.class);
                      linkMssAccountLoginIntent.putExtra(LinkMssAccountLoginActivity.INTENT_PARAMS_SOCIAL_TOKEN,socialToken);
                      linkMssAccountLoginIntent.putExtra(LinkMssAccountLoginActivity.INTENT_PARAMS_SOCIAL_PROVIDER,providerName);
                      linkMssAccountLoginIntent.putExtra(LinkMssAccountLoginActivity.INTENT_PARAMS_SOCIAL_USERNAME,"");
                      if (strReferralId!=null && strReferralId.length()>0){
                        linkMssAccountLoginIntent.putExtra(LinkMssAccountLoginActivity.INTENT_PARAMS_REFERRAL_ID,strReferralId);
                      }
                      if (response.apple_email!=null && !response.apple_email.equals("")){
                        linkMssAccountLoginIntent.putExtra(LinkMssAccountLoginActivity.INTENT_PARAMS_SOCIAL_EMAIL,response.apple_email);
                      }else {
                        linkMssAccountLoginIntent.putExtra(LinkMssAccountLoginActivity.INTENT_PARAMS_SOCIAL_EMAIL,strSocialEmail);
                      }
                      startActivityForResult(linkMssAccountLoginIntent,REQUEST_LINK_MSS_ACCOUNT_LOGIN);
                      break;
                    // Status 212 shows the server's message and signs out; any other positive code
                    // only signs out, without an alert.
                    case 212:
                      Util.showAlertDialog(LoginActivity.this, "Info - Error", response.message);
                      socialOAuthLogout();
                      break;
                    default:
                      socialOAuthLogout();
                  }
                }else {
                  if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                    Util.showAlertDialog(LoginActivity.this,"Informasi","Gagal masuk. Silakan coba lagi");
                  }else {
                    socialOAuthLogout();
                    Util.showAlertDialog(LoginActivity.this, getString(R.string.alert_dialog_info_title), "Login failed. Please try again");
                  }
                }
              }else {
                if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                  Util.showAlertDialog(LoginActivity.this,"Informasi","Gagal masuk. Silakan coba lagi");
                }else {
                  socialOAuthLogout();
                  Util.showAlertDialog(LoginActivity.this, getString(R.string.alert_dialog_info_title), "Login failed. Please try again");
                }
              }
            }
          }else{
            if (progressDialog != null){
              progressDialog.dismiss();
            }
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
              Util.showAlertDialog(LoginActivity.this,"Informasi","Gagal masuk. Silakan coba lagi");
            }else {
              socialOAuthLogout();
              Util.showAlertDialog(LoginActivity.this, "Info", "Login failed. Please try again");
            }
          }
        }

        @Override
        public void onFailure(LoginResultDTO response) {
          if (progressDialog != null){
            progressDialog.dismiss();
          }
          btnLogin.setEnabled(true);
          if (response!=null && response.status_code > 0){
            switch (response.status_code){
              case 210:
                System.out.println("LoginActivity: No application found for the specified client_id");
                socialOAuthLogout();
                if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                  Util.showAlertDialog(LoginActivity.this,"Informasi","Gagal masuk. Silakan coba lagi");
                }else {
                  Util.showAlertDialog(LoginActivity.this, "Info", "Login failed. Please try again");
                }
                break;
              case 211:
                Intent linkMssAccountLoginIntent = new Intent(getBaseContext(), LinkMssAccountLoginActivity.class);
                linkMssAccountLoginIntent.putExtra(LinkMssAccountLoginActivity.INTENT_PARAMS_SOCIAL_TOKEN,socialToken);
                linkMssAccountLoginIntent.putExtra(LinkMssAccountLoginActivity.INTENT_PARAMS_SOCIAL_PROVIDER,providerName);
                linkMssAccountLoginIntent.putExtra(LinkMssAccountLoginActivity.INTENT_PARAMS_SOCIAL_USERNAME,strSocialUsername);
                if (strReferralId!=null && strReferralId.length()>0){
                  linkMssAccountLoginIntent.putExtra(LinkMssAccountLoginActivity.INTENT_PARAMS_REFERRAL_ID,strReferralId);
                }
                if (response.apple_email!=null && !response.apple_email.equals("")){
                  linkMssAccountLoginIntent.putExtra(LinkMssAccountLoginActivity.INTENT_PARAMS_SOCIAL_EMAIL,response.apple_email);
                }else {
                  linkMssAccountLoginIntent.putExtra(LinkMssAccountLoginActivity.INTENT_PARAMS_SOCIAL_EMAIL,strSocialEmail);
                }
                startActivityForResult(linkMssAccountLoginIntent,REQUEST_LINK_MSS_ACCOUNT_LOGIN);
                break;
              case 212:
                Util.showAlertDialog(LoginActivity.this, "Info - Error", response.message);
                socialOAuthLogout();
                break;
              default:
                socialOAuthLogout();
            }
          }else {
            socialOAuthLogout();
          }
        }
      });
    }catch (Exception e){
      e.printStackTrace();
      if (progressDialog != null){
        progressDialog.dismiss();
      }
      socialOAuthLogout();
    }
  }

  /**
   * Builds the JSON body with the cached username, cached wallet ID and the given card ID; a
   * JSONException is only logged, and no request is sent.
   */
  private void createSaveWalletIdBodyString(String cardId){
    try {
      JSONObject reqParam = new JSONObject();
      reqParam.put("username",AppCache.getString("USERNAME_NEW_PREF"));
      reqParam.put("wallet_id",AppCache.getString("WALLET_ID_PREF"));
      reqParam.put("card_id",cardId);
      saveWalletIdCardId(reqParam.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Posts the wallet and card IDs; both outcomes are only logged, and nothing in the login flow
   * waits for or reacts to them.
   */
  private void saveWalletIdCardId(String data){
    AppApi.saveWalletId(data, new DataHandler<WalletDTO>(WalletDTO.class) {
      @Override
      public void onSuccess(WalletDTO response) {
        Util.log("*** Save Wallet ID Card ID Success ***");
      }

      @Override
      public void onFailure(WalletDTO response) {
        Util.log("*** Save Wallet ID Card ID Failed ***");
      }
    });
  }
}
