/*
 * Runs a login screen that links a username/password account to a social OAuth token handed in
 * through intent extras, then loads the member profile and opens the tabbed landing screen.
 * onCreate binds the views and sets the label language through localeChanged. It restores
 * remembered credentials from AppCache and wires every button. Pressing login validates the input,
 * shows a progress dialog, and then either initializes the wallet SDK first (when
 * isSelectedMalaysia is set) or calls requestSocialOAuthLink directly. A successful link caches
 * the tokens. retrieveMemberProfile then stores the profile, remember-me data and wallet id before
 * routing to TabHostActivity. The sign-up path forwards the same social extras to
 * RegisterActivity, and onActivityResult closes this screen when registration reports success. The
 * click handler and the asynchronous callbacks share strUsername, strPassword, selectedCountry,
 * isLogin and progressDialog.
 */
package my.aj.mykaddiscover.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.raltalin.android.http.DataHandler;
import com.webianks.library.scroll_choice.ScrollChoice;

import java.util.ArrayList;
import java.util.List;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.LoginResultDTO;
import my.aj.mykaddiscover.android.model.MemberProfileDTO;
import my.aj.mykaddiscover.android.model.WalletDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletSDK.SSMobileWalletSdk;
import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.vo.SSConfigVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletCardModelVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers that start this activity for a result receive RESULT_CANCELED on back press and after a
 * successful registration. A successful login instead starts the landing screen without setting
 * any result.
 */
public class LinkMssAccountLoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener{

    /**
     * Holds the activity itself, so the anonymous listeners below can pass an activity context to
     * dialog and bottom-sheet builders without qualifying the outer class.
     */
    private Context context = this;

    private RelativeLayout layout_container;
    private EditText txtCountrySelection;
    private EditText txtLoginUsername;
    private EditText txtLoginPassword;
    private View bottomDividerLoginCountry;
    private View bottomDividerLoginUsername;
    private View bottomDividerLoginPassword;
    private CheckBox checkBoxRememberMe;
    private Button btnLoginForgotPassword;
    private Button btnLogin;
    private Button btnLoginSignUp;
    /**
     * Captured, trimmed, when login is pressed. The SDK listener and the link request read them
     * later instead of receiving them as arguments, so they keep the values from the most recent
     * valid click.
     */
    private String strUsername, strPassword, selectedCountry;
    /**
     * Decides in the login click whether initializeSdk runs before the link request. It is set to
     * true in onCreate and again when the country sheet confirms "Malaysia" or falls back to it.
     */
    private boolean isSelectedMalaysia = false;
    /**
     * Created only once login validation passes. The link and profile callbacks dismiss it, so it
     * stays null until the first valid login attempt.
     */
    private ProgressDialog progressDialog;
    /**
     * isScrollChoiceSelected tells the country sheet's confirm button whether the picker reported
     * a selection. isLogin makes the SDK init callbacks go on into requestSocialOAuthLink and is
     * set just before initializeSdk is called; both start false.
     */
    private boolean isScrollChoiceSelected, isLogin = false;

    /**
     * Extra keys that a caller uses to hand over the social sign-in result and an optional
     * referral id. onCreate reads each key only when it is present and leaves the matching field
     * null otherwise.
     */
    public static String INTENT_PARAMS_SOCIAL_TOKEN = "socialToken";
    public static String INTENT_PARAMS_SOCIAL_PROVIDER = "socialProvider";
    public static String INTENT_PARAMS_SOCIAL_USERNAME = "socialUsername";
    public static String INTENT_PARAMS_SOCIAL_EMAIL = "socialEmail";
    public static String INTENT_PARAMS_REFERRAL_ID = "referralId";
    /**
     * Passed unchanged to the link request and to RegisterActivity. Null means the extra was
     * absent, and the forwarding code then skips that extra.
     */
    private String strSocialToken, strSocialProvider, strSocialUsername, strSocialEmail, strReferralId;

    /**
     * Request code for the registration screen. onActivityResult matches it to close this activity
     * with RESULT_CANCELED once registration returns RESULT_OK.
     */
    private final int REQUEST_MEMBER_REGISTRATION = 111;
    private final int REQUEST_CAMERA_SCANNER_PERMISSION = 222;

    /**
     * Builds the whole screen in order: view lookups, status bar, default country, remembered
     * credentials, initial tints and every click handler. localeChanged and the remember-me
     * restore write into views, so the findViewById calls must come before them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_mss_account_login);
        ButterKnife.bind(this);

        // AppCache is initialized with this context before anything else, because every later step
        // in this method reads or writes it.
        AppCache.init(context);
        // Clears the SDK-initialized value held in AppCache, so a later login that reaches
        // initializeSdk starts without it.
        AppCache.clearInitializedSdkValue();

        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
        // setStatusBarColor take effect; with a translucent status bar the color is ignored.
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        layout_container = findViewById(R.id.layout_container);
        txtCountrySelection = findViewById(R.id.txtCountrySelection);
        txtLoginUsername = findViewById(R.id.txtLoginUsername);
        txtLoginPassword = findViewById(R.id.txtLoginPassword);
        bottomDividerLoginCountry = findViewById(R.id.bottomDividerLoginCountry);
        bottomDividerLoginUsername = findViewById(R.id.bottomDividerLoginUsername);
        bottomDividerLoginPassword = findViewById(R.id.bottomDividerLoginPassword);
        checkBoxRememberMe = findViewById(R.id.checkBoxRememberMe);
        btnLoginForgotPassword = findViewById(R.id.btnLoginForgotPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnLoginSignUp = findViewById(R.id.btnLoginSignUp);

        // Username and password share one listener. Whenever either field loses focus, the
        // listener recolors both fields from their current text.
        txtLoginUsername.setOnFocusChangeListener(focusListener);
        txtLoginPassword.setOnFocusChangeListener(focusListener);

        //social OAuth
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Each extra is copied only when it is non-null, so a missing key leaves its field
            // null. routeToSignUp and onActivityResult then treat a null field as nothing to
            // forward.
            if (getIntent().getStringExtra(INTENT_PARAMS_SOCIAL_TOKEN) != null) {
                strSocialToken = getIntent().getStringExtra(INTENT_PARAMS_SOCIAL_TOKEN);
            }
            if (getIntent().getStringExtra(INTENT_PARAMS_SOCIAL_PROVIDER) != null) {
                strSocialProvider = getIntent().getStringExtra(INTENT_PARAMS_SOCIAL_PROVIDER);
            }
            if (getIntent().getStringExtra(INTENT_PARAMS_SOCIAL_USERNAME) != null) {
                strSocialUsername = getIntent().getStringExtra(INTENT_PARAMS_SOCIAL_USERNAME);
            }
            if (getIntent().getStringExtra(INTENT_PARAMS_SOCIAL_EMAIL) != null) {
                strSocialEmail = getIntent().getStringExtra(INTENT_PARAMS_SOCIAL_EMAIL);
            }
            if (getIntent().getStringExtra(INTENT_PARAMS_REFERRAL_ID) != null) {
                strReferralId = getIntent().getStringExtra(INTENT_PARAMS_REFERRAL_ID);
            }
        }

        // Every visit starts on Malaysia whatever was cached, so the branch below always runs. It
        // writes the Malaysia code into COUNTRY_PREF, through updateSelectedCountry when a country
        // is already stored or putString when none is.
        selectedCountry = "Malaysia";
        txtCountrySelection.setText("Malaysia");
        if (selectedCountry.equals("Malaysia")) {
            if (AppCache.isHaveCountry()) {
                AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_MALAYSIA);
            } else {
                AppCache.putString("COUNTRY_PREF", Constants.COUNTRY_CODE_MALAYSIA);
            }
            // Sets the English hints and labels before the remember-me block below may replace the
            // field texts.
            localeChanged(true);
            isSelectedMalaysia = true;
        }

        // Country field styling. On blur, the background tint, globe icon and underline turn
        // primary when the field has text and light gray when it is empty (untrimmed). On gaining
        // focus they turn primary. A new wrapped globe drawable is built and set on each call.
        txtCountrySelection.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.my_primary_color));
                ColorStateList lightGrayColorStateList = ColorStateList.valueOf(getResources().getColor(R.color.colorLightGray));
                // DrawableCompat.wrap returns a tintable wrapper, so setTint works on older
                // platform versions. The wrapper must be set back on the field for the tint to
                // show.
                Drawable drawableGlob = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_globe_gray));

                if (!b) {
                    if (!txtCountrySelection.getText().toString().equals("")) {
                        ViewCompat.setBackgroundTintList(txtCountrySelection, colorStateList);
                        DrawableCompat.setTint(drawableGlob, getResources().getColor(R.color.my_primary_color));
                        bottomDividerLoginCountry.setBackgroundColor(getResources().getColor(R.color.my_primary_color));
                    } else {
                        ViewCompat.setBackgroundTintList(txtCountrySelection, lightGrayColorStateList);
                        DrawableCompat.setTint(drawableGlob, getResources().getColor(R.color.colorLightGray));
                        bottomDividerLoginCountry.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
                    }
                    txtCountrySelection.setCompoundDrawablesWithIntrinsicBounds(drawableGlob, null, null, null);
                } else if (txtCountrySelection.hasFocus()) {
                    ViewCompat.setBackgroundTintList(txtCountrySelection, colorStateList);
                    DrawableCompat.setTint(drawableGlob, getResources().getColor(R.color.my_primary_color));
                    txtCountrySelection.setCompoundDrawablesWithIntrinsicBounds(drawableGlob, null, null, null);
                    bottomDividerLoginCountry.setBackgroundColor(getResources().getColor(R.color.my_primary_color));
                }
            }
        });

        // Restores remembered credentials. A stored Indonesia code reads the separate
        // REMEMBER_ME_*_INDONESIA keys, guarded by isIndonesiaRememberMe. Every other stored code,
        // and the case with no stored country, reads the plain REMEMBER_ME_* keys guarded by
        // isRememberMe.
        if (AppCache.isHaveCountry()) {
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                if (AppCache.isIndonesiaRememberMe()) {
                    txtLoginUsername.setText(AppCache.getString("REMEMBER_ME_USERNAME_INDONESIA"));
                    txtLoginPassword.setText(AppCache.getString("REMEMBER_ME_PASSOWRD_INDONESIA"));
                    // Replaces the default "Malaysia" text with the remembered country label,
                    // which the login click later maps back to a code.
                    txtCountrySelection.setText(AppCache.getString("REMEMBER_ME_COUNTRY_INDONESIA"));
                    checkBoxRememberMe.setChecked(true);
                }
            } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                if (AppCache.isRememberMe()) {
                    txtLoginUsername.setText(AppCache.getString("REMEMBER_ME_USERNAME"));
                    txtLoginPassword.setText(AppCache.getString("REMEMBER_ME_PASSWORD"));
                    txtCountrySelection.setText(AppCache.getString("REMEMBER_ME_COUNTRY"));
                    checkBoxRememberMe.setChecked(true);
                }
            } else {
                if (AppCache.isRememberMe()) {
                    txtLoginUsername.setText(AppCache.getString("REMEMBER_ME_USERNAME"));
                    txtLoginPassword.setText(AppCache.getString("REMEMBER_ME_PASSWORD"));
                    txtCountrySelection.setText(AppCache.getString("REMEMBER_ME_COUNTRY"));
                    checkBoxRememberMe.setChecked(true);
                }
            }
        } else {
            if (AppCache.isRememberMe()) {
                txtLoginUsername.setText(AppCache.getString("REMEMBER_ME_USERNAME"));
                txtLoginPassword.setText(AppCache.getString("REMEMBER_ME_PASSWORD"));
                txtCountrySelection.setText(AppCache.getString("REMEMBER_ME_COUNTRY"));
                checkBoxRememberMe.setChecked(true);
            }
        }

        //username
        Drawable drawableUsername = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_username_grey));
        // The three blocks below set the starting underline and icon tint from whatever text the
        // restore left. Trimmed empty text gives light gray and anything else gives primary; for
        // example, a remembered username " ab " trims to "ab" and turns primary.
        if (txtLoginUsername.getText().toString().trim().equals("") || txtLoginUsername.getText() == null) {
            DrawableCompat.setTint(drawableUsername, getResources().getColor(R.color.colorLightGray));
            bottomDividerLoginUsername.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
        } else {
            DrawableCompat.setTint(drawableUsername, getResources().getColor(R.color.my_primary_color));
            bottomDividerLoginUsername.setBackgroundColor(getResources().getColor(R.color.my_primary_color));
        }
        // Puts the tinted icon at the start edge of the field, using the drawable's own size as
        // its bounds.
        txtLoginUsername.setCompoundDrawablesWithIntrinsicBounds(drawableUsername, null, null, null);

        //password
        Drawable drawablePassword = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_lock_gray));
        if (txtLoginPassword.getText().toString().trim().equals("") || txtLoginPassword.getText() == null) {
            DrawableCompat.setTint(drawablePassword, getResources().getColor(R.color.colorLightGray));
            bottomDividerLoginPassword.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
        } else {
            DrawableCompat.setTint(drawablePassword, getResources().getColor(R.color.my_primary_color));
            bottomDividerLoginPassword.setBackgroundColor(getResources().getColor(R.color.my_primary_color));
        }
        txtLoginPassword.setCompoundDrawablesWithIntrinsicBounds(drawablePassword, null, null, null);

        //country
        Drawable drawableGlob = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_globe_gray));
        // Same rule for the country field. Since the field was filled with "Malaysia" or a
        // remembered label, it normally starts out primary.
        if (txtCountrySelection.getText().toString().trim().equals("") || txtCountrySelection.getText() == null) {
            DrawableCompat.setTint(drawableGlob, getResources().getColor(R.color.colorLightGray));
            bottomDividerLoginCountry.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
        } else {
            DrawableCompat.setTint(drawableGlob, getResources().getColor(R.color.my_primary_color));
            bottomDividerLoginCountry.setBackgroundColor(getResources().getColor(R.color.my_primary_color));
        }
        txtCountrySelection.setCompoundDrawablesWithIntrinsicBounds(drawableGlob, null, null, null);

        //signup
        btnLoginSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so a double tap cannot open registration twice. It is
                // re-enabled by routeToSignUp, by either country choice in the sheet, or right
                // after the sheet is shown.
                btnLoginSignUp.setEnabled(false);

                // When the country field has text, the user goes straight to registration.
                // Otherwise a bottom sheet asks for Malaysia or Indonesia first, so COUNTRY_PREF
                // is set before leaving.
                if (!txtCountrySelection.getText().toString().equals("")) {
                    routeToSignUp();
                } else {
                    // A new sheet and new listeners are built on each tap, so no state carries
                    // over from an earlier sheet.
                    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialogTheme);
                    View bottomSheetView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_bottom_sheet_select_country_before_sign_up, (RelativeLayout) findViewById(R.id.layoutBottomSheetSelectCountryBeforeSignUp));

                    final CustomFontTextView countryMalaysia = bottomSheetView.findViewById(R.id.countryMalaysia);
                    final CustomFontTextView countryIndonesia = bottomSheetView.findViewById(R.id.countryIndonesia);

                    countryMalaysia.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both options are disabled on the first tap, so a second tap on
                            // either cannot call routeToSignUp again.
                            btnLoginSignUp.setEnabled(true);
                            countryMalaysia.setEnabled(false);
                            countryIndonesia.setEnabled(false);

                            // Persists the Malaysia code before leaving. Later reads of
                            // COUNTRY_PREF, such as the language choice for login dialogs, then
                            // see it.
                            if (AppCache.isHaveCountry()) {
                                AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_MALAYSIA);
                            } else {
                                AppCache.putString("COUNTRY_PREF", Constants.COUNTRY_CODE_MALAYSIA);
                            }

                            bottomSheetDialog.cancel();
                            localeChanged(true);
                            // The field is about to hold text, so it gets the primary focused look
                            // even though it does not have focus.
                            changeCountryEditTextState();
                            txtCountrySelection.setText(getString(R.string.dialog_country_malaysia));

                            routeToSignUp();
                        }
                    });

                    countryIndonesia.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            btnLoginSignUp.setEnabled(true);
                            countryMalaysia.setEnabled(false);
                            countryIndonesia.setEnabled(false);

                            // Same as the Malaysia option, but it stores the Indonesia code and
                            // switches the labels to the Indonesian wording through
                            // localeChanged(false).
                            if (AppCache.isHaveCountry()) {
                                AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_INDONESIA);
                            } else {
                                AppCache.putString("COUNTRY_PREF", Constants.COUNTRY_CODE_INDONESIA);
                            }

                            bottomSheetDialog.cancel();
                            localeChanged(false);
                            changeCountryEditTextState();
                            txtCountrySelection.setText(getString(R.string.dialog_country_indonesia));

                            routeToSignUp();
                        }
                    });

                    bottomSheetDialog.setContentView(bottomSheetView);
                    bottomSheetDialog.show();

                    // Re-enables sign-up while the sheet is showing, so the button works again if
                    // the sheet is dismissed without a choice.
                    btnLoginSignUp.setEnabled(true);
                }
            }
        });

        // Tapping the background hides the keyboard and clears focus from all three fields. This
        // fires their focus listeners with b false and so refreshes their colors from the current
        // text.
        layout_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Any view in the window gives the same window token; the password field's token
                // is used here.
                imm.hideSoftInputFromWindow(txtLoginPassword.getWindowToken(), 0);
                txtLoginUsername.clearFocus();
                txtLoginPassword.clearFocus();
                txtCountrySelection.clearFocus();
            }
        });

        btnLoginForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until onResume re-enables it when the user returns, so rapid taps
                // open only one web page.
                btnLoginForgotPassword.setEnabled(false);
                Intent intent = new Intent(LinkMssAccountLoginActivity.this, InternalWebPageActivity.class);
                intent.putExtra("webType", Constants.WEB_FORGOT_PASSWORD_TYPE);
                startActivity(intent);
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays disabled until a validation dialog is acknowledged or a request fails. On
                // full success it stays disabled while the landing screen opens.
                btnLogin.setEnabled(false);

                // The keyboard is hidden and focus cleared first, so the fields are recolored
                // before any dialog or progress indicator covers them.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtLoginPassword.getWindowToken(), 0);
                txtLoginUsername.clearFocus();
                txtLoginPassword.clearFocus();

                // Stored in fields because the SDK listener later calls requestSocialOAuthLink
                // with them rather than getting them as arguments.
                strUsername = txtLoginUsername.getText().toString().trim();
                strPassword = txtLoginPassword.getText().toString().trim();
                selectedCountry = txtCountrySelection.getText().toString().trim();

                // Maps the shown label to a country code. Any other label leaves COUNTRY_PREF
                // unchanged, and the dialogs below then choose their language from that unchanged
                // value.
                if (selectedCountry.equals("Malaysia")) {
                    AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_MALAYSIA);
                } else if (selectedCountry.equals("Indonesia")) {
                    AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_INDONESIA);
                }

                // Validation runs in a fixed order, username then password then country, and shows
                // one dialog for the first empty value only. The dialog is in Indonesian when
                // COUNTRY_PREF holds the Indonesia code and in English otherwise. Each dialog is
                // non-cancelable, so its OK button is the only way out, and that button re-enables
                // login.
                if (strUsername.equals("") || strUsername.length() == 0) {
                    if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        dialog.setCancelable(false);
                        dialog.setTitle("Informasi");
                        dialog.setMessage("ID member/email tidak boleh kosong");
                        dialog.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        btnLogin.setEnabled(true);
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        dialog.setCancelable(false);
                        dialog.setTitle("Info");
                        dialog.setMessage("Member ID/Email cannot be empty");
                        dialog.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        btnLogin.setEnabled(true);
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    }
                } else if (strPassword.equals("") || strPassword.length() == 0) {
                    if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        dialog.setCancelable(false);
                        dialog.setTitle("Informasi");
                        dialog.setMessage("Kata sandi tidak boleh kosong");
                        dialog.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        btnLogin.setEnabled(true);
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        dialog.setCancelable(false);
                        dialog.setTitle("Info");
                        dialog.setMessage("Password cannot be empty");
                        dialog.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        btnLogin.setEnabled(true);
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    }
                } else if (txtCountrySelection.getText().toString().equals("") || txtCountrySelection.length() == 0) {
                    if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        dialog.setCancelable(false);
                        dialog.setTitle("Informasi");
                        dialog.setMessage("Negara tidak boleh kosong");
                        dialog.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        btnLogin.setEnabled(true);
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        dialog.setCancelable(false);
                        dialog.setTitle("Info");
                        dialog.setMessage("Country cannot be empty");
                        dialog.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        btnLogin.setEnabled(true);
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    }
                } else {
                    // All inputs are present. A modal, indeterminate, non-cancelable progress
                    // dialog in the matching language covers the request until one of the
                    // callbacks dismisses it.
                    if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                        progressDialog = ProgressDialog.show(LinkMssAccountLoginActivity.this, "", "Tunggu sebentar...", true, false);
                    } else {
                        progressDialog = ProgressDialog.show(LinkMssAccountLoginActivity.this, "", "Please wait...", true, false);
                    }

                    // isLogin is set before initializeSdk because both SDK callbacks check it to
                    // decide whether to continue into the link request.
                    if (isSelectedMalaysia) {
                        isLogin = true;
                        initializeSdk();
                    } else {
                        requestSocialOAuthLink(strUsername, strPassword);
                    }
                }
            }
        });
    }

    /**
     * Handles two results. A barcode scan from IntentIntegrator opens registration with the
     * scanned code, and a successful registration closes this screen. Any other request code goes
     * to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The content is logged before the null check below, so it is read as soon as the
                // scan returns.
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                Util.log("result = " + result.getContents());

                if (result.getContents() != null && result.getContents().length() > 0) {
                    // Keeps only the text after the last slash as the referrer code, so
                    // "host/ref/ABC123" gives "ABC123". Content with no slash is kept whole,
                    // because lastIndexOf returns -1 and the substring starts at 0.
                    String qrCodeResult = result.getContents().substring(result.getContents().lastIndexOf("/") + 1);
                    Log.d("QR Code", qrCodeResult);

                    Intent intent = new Intent(getBaseContext(), RegisterActivity.class);
                    intent.putExtra(RegisterActivity.INTENT_PARAMS_REFERRER_CODE, qrCodeResult);
                    if (strSocialUsername != null) {
                        intent.putExtra(RegisterActivity.INTENT_PARAMS_SOCIAL_USERNAME, strSocialUsername);
                    }
                    if (strSocialEmail != null) {
                        intent.putExtra(RegisterActivity.INTENT_PARAMS_SOCIAL_EMAIL, strSocialEmail);
                    }
                    if (strSocialProvider != null) {
                        intent.putExtra(RegisterActivity.INTENT_PARAMS_SOCIAL_PROVIDER, strSocialProvider);
                    }
                    if (strSocialToken != null) {
                        intent.putExtra(RegisterActivity.INTENT_PARAMS_SOCIAL_TOKEN, strSocialToken);
                    }
                    // A non-empty referral id from the launch intent replaces the scanned code
                    // under the same extra key, since the later putExtra wins. It also sets
                    // INTENT_PARAMS_IS_FROM_MGM.
                    if (strReferralId != null && strReferralId.length() > 0) {
                        intent.putExtra(RegisterActivity.INTENT_PARAMS_REFERRER_CODE, strReferralId);
                        intent.putExtra(RegisterActivity.INTENT_PARAMS_IS_FROM_MGM, true);
                    }
                    startActivity(intent);
                } else {
                    // Empty scan content shows the invalid-code alert and keeps the user on this
                    // screen.
                    Util.showAlertDialog(LinkMssAccountLoginActivity.this, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_invalid_qrcode_error_message));
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled scan closes this screen entirely, with no result set here.
                finish();
            }
        } else if (requestCode == REQUEST_MEMBER_REGISTRATION) {
            if (resultCode == RESULT_OK) {
                // A successful registration ends this screen with RESULT_CANCELED, and that is
                // what the original caller receives. Other result codes from registration keep the
                // user here.
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen and undoes the disable made when forgot-password
        // opened the web page. The login and sign-up buttons are not touched here.
        btnLoginForgotPassword.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED to the caller before finishing.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Shows a scroll picker of country names. Confirming writes the chosen label to the field,
     * stores the matching code in COUNTRY_PREF and sets the label language. The list built here
     * holds one entry, "Malaysia", at index 0.
     */
    private void openCountrySelectionBottomSheet() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialogTheme);
        View bottomSheetView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_bottom_sheet_country_selection, (RelativeLayout) findViewById(R.id.countrySelectionBottomSheetContainer));

        ScrollChoice scrollChoice = bottomSheetView.findViewById(R.id.scroll_choice);
        TextView btnCancel = bottomSheetView.findViewById(R.id.lblBtnCancel);
        TextView btnConfirm = bottomSheetView.findViewById(R.id.lblBtnConfirm);

        List<String> data = new ArrayList<>();
        data.add("Malaysia");

        // Reset each time the sheet opens, so a selection made in an earlier sheet does not count
        // for this one.
        isScrollChoiceSelected = false;
        scrollChoice.addItems(data, 0);
        scrollChoice.setOnItemSelectedListener(new ScrollChoice.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ScrollChoice scrollChoice, int position, String name) {
                // Records the picked name in selectedCountry, the same field the login click
                // overwrites from the country text.
                selectedCountry = name;
                isScrollChoiceSelected = true;
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.cancel();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm maps the picked name to a code. "Indonesia" and "Negara" store the
                // Indonesia code with Indonesian labels; "Malaysia" and any other name store the
                // Malaysia code with English labels. Only the "Malaysia" branch sets
                // isSelectedMalaysia.
                if (isScrollChoiceSelected) {
                    if (selectedCountry != null) {
                        txtCountrySelection.setText(selectedCountry);

                        if (selectedCountry.equals("Malaysia")) {
                            if (AppCache.isHaveCountry()) {
                                AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_MALAYSIA);
                            } else {
                                AppCache.putString("COUNTRY_PREF", Constants.COUNTRY_CODE_MALAYSIA);
                            }
                            localeChanged(true);
                            isSelectedMalaysia = true;
                        } else if (selectedCountry.equals("Indonesia")) {
                            if (AppCache.isHaveCountry()) {
                                AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_INDONESIA);
                            } else {
                                AppCache.putString("COUNTRY_PREF", Constants.COUNTRY_CODE_INDONESIA);
                            }
                            localeChanged(false);
                        } else if (selectedCountry.equals("Negara")) {
                            if (AppCache.isHaveCountry()) {
                                AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_INDONESIA);
                            } else {
                                AppCache.putString("COUNTRY_PREF", Constants.COUNTRY_CODE_INDONESIA);
                            }
                            localeChanged(false);
                        } else {
                            if (AppCache.isHaveCountry()) {
                                AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_MALAYSIA);
                            } else {
                                AppCache.putString("COUNTRY_PREF", Constants.COUNTRY_CODE_MALAYSIA);
                            }
                            localeChanged(true);
                        }
                    }
                } else {
                    // Reached when the listener never fired. It falls back to Malaysia: a stored
                    // Indonesia code goes through updateSelectedCountry, while any other stored
                    // code, or none, is written directly with putString.
                    txtCountrySelection.setText("Malaysia");
                    selectedCountry = "Malaysia";

                    if (AppCache.isHaveCountry()) {
                        if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                            AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_MALAYSIA);
                        } else {
                            AppCache.putString("COUNTRY_PREF", Constants.COUNTRY_CODE_MALAYSIA);
                        }
                    } else {
                        AppCache.putString("COUNTRY_PREF", Constants.COUNTRY_CODE_MALAYSIA);
                    }
                    localeChanged(true);
                    isSelectedMalaysia = true;
                }

                // The sheet closes on every confirm, whichever branch ran.
                bottomSheetDialog.cancel();
            }
        });

        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
    }

    /**
     * Switches hint and button text between English (true) and Indonesian (false) using literal
     * strings rather than string resources, so the device language has no effect. The username
     * hint is the same in both.
     */
    private void localeChanged(boolean isMalaysia) {
        if (isMalaysia) {
            txtCountrySelection.setHint("Country");
            txtLoginUsername.setHint("MSS ID");
            txtLoginPassword.setHint("Password");
            checkBoxRememberMe.setText("Remember Me");
            btnLoginForgotPassword.setText("Forgot Password?");
            btnLogin.setText("Sign In");
            btnLoginSignUp.setText("Create a new Account");
        } else {
            txtCountrySelection.setHint("Nagara");
            txtLoginUsername.setHint("MSS ID");
            txtLoginPassword.setHint("Kata Sandi");
            checkBoxRememberMe.setText("Ingat Saya");
            btnLoginForgotPassword.setText("Lupa kata sandi?");
            btnLogin.setText("Masuk");
            btnLoginSignUp.setText("Daftar disini");
        }
    }

    /**
     * Starts registration for a result, so onActivityResult can close this screen after success.
     * Social values are forwarded only when non-null, and the referral id only when non-empty,
     * together with INTENT_PARAMS_IS_FROM_MGM.
     */
    private void routeToSignUp() {
        Intent intent = new Intent(getBaseContext(), RegisterActivity.class);
        if (strSocialUsername != null) {
            intent.putExtra(RegisterActivity.INTENT_PARAMS_SOCIAL_USERNAME, strSocialUsername);
        }
        if (strSocialEmail != null) {
            intent.putExtra(RegisterActivity.INTENT_PARAMS_SOCIAL_EMAIL, strSocialEmail);
        }
        if (strSocialProvider != null) {
            intent.putExtra(RegisterActivity.INTENT_PARAMS_SOCIAL_PROVIDER, strSocialProvider);
        }
        if (strSocialToken != null) {
            intent.putExtra(RegisterActivity.INTENT_PARAMS_SOCIAL_TOKEN, strSocialToken);
        }
        if (strReferralId != null && strReferralId.length() > 0) {
            intent.putExtra(RegisterActivity.INTENT_PARAMS_REFERRER_CODE, strReferralId);
            intent.putExtra(RegisterActivity.INTENT_PARAMS_IS_FROM_MGM, true);
        }
        // Re-enabled before leaving, so the button works when the user comes back.
        btnLoginSignUp.setEnabled(true);
        startActivityForResult(intent, REQUEST_MEMBER_REGISTRATION);
    }

    /**
     * Applies the focused look (primary background tint, globe icon and underline) to the country
     * field whether or not it has focus. It is used right after a sheet choice fills the field.
     */
    private void changeCountryEditTextState() {
        ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.my_primary_color));
        Drawable drawableGlob = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_globe_gray));
        ViewCompat.setBackgroundTintList(txtCountrySelection, colorStateList);
        DrawableCompat.setTint(drawableGlob, getResources().getColor(R.color.my_primary_color));
        txtCountrySelection.setCompoundDrawablesWithIntrinsicBounds(drawableGlob, null, null, null);
        bottomDividerLoginCountry.setBackgroundColor(getResources().getColor(R.color.my_primary_color));
    }

    // Login after initialize SDK
    private void initializeSdk() {
        // Configures the SDK with the application context, logging turned off, the app name as the
        // unique name, and an English locale whatever country was selected.
        SSConfigVO configVO = new SSConfigVO();
        configVO.setApplicationContext(this.getApplicationContext());
        configVO.setEnableLogging(false);
        configVO.setAppUniqueName(getString(R.string.app_name));
        configVO.setApplicationLocale("en");

        /**
         * Calling SDK function
         */
        try {
            // Both the success and error callbacks continue into requestSocialOAuthLink when
            // isLogin is set. A failed SDK init therefore still lets the account link go ahead.
            SSMobileWalletSdk.initializeSdk(configVO, new SSWalletSdkListener() {
                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    Util.log("***** FASSPAY sdk initialize success ******");
                    if (isLogin) {
                        requestSocialOAuthLink(strUsername, strPassword);
                    }
                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("***** FASSPAY sdk initialize failed : " + ssError.getMessage());
                    if (isLogin) {
                        requestSocialOAuthLink(strUsername, strPassword);
                    }
                }

                @Override
                public String onSubmitRequest(String payload, String payloadUrl) {
                    return null;
                }
            });
        } catch (NullArgumentException e) {
            // A null-argument exception stops the flow before any request is sent, and login is
            // re-enabled so the user can try again.
            btnLogin.setEnabled(true);
            e.printStackTrace();
        }
    }

    // social OAuth link
    private void requestSocialOAuthLink(String username, String password) {
        // Sends the client id, request origin, the social token and provider from the launch
        // intent, and the typed credentials. A non-empty access_token means success. Both tokens
        // go into AppCache before retrieveMemberProfile starts, so they are stored before the
        // profile request.
        AppApi.socialOAuthLink(Constants.MSS_SOCIAL_OAUTH_CLIENT_ID, Constants.SOCIAL_OAUTH_REQUEST_ORIGIN, strSocialToken, strSocialProvider, username, password, new DataHandler<LoginResultDTO>(LoginResultDTO.class) {
            @Override
            public void onSuccess(LoginResultDTO dto) {
                if (dto != null) {
                    if (dto.access_token != null && dto.access_token.length() > 0) {
                        AppCache.putString("ACCESS_TOKEN_PREF", dto.access_token);
                        AppCache.putString("REFRESH_TOKEN_PREF", dto.refresh_token);

                        // retrieve member profile
                        retrieveMemberProfile();
                    } else {
                        // A reply without an access token counts as a failed login: the button is
                        // re-enabled, the progress dialog is dismissed and the generic failure
                        // message is shown.
                        btnLogin.setEnabled(true);
                        progressDialog.dismiss();
                        Util.showAlertDialog(LinkMssAccountLoginActivity.this, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_login_failed_message));
                    }
                }
            }

            @Override
            public void onFailure(LoginResultDTO dto) {
                btnLogin.setEnabled(true);
                // Null-guarded because this callback can be reached when no progress dialog has
                // been created.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Maps known status codes to messages. 210 prints the server message and shows the
                // generic login-failed text; 212 to 215 show fixed English texts about an expired
                // social token, a missing account, or an account already linked elsewhere. Any
                // other code, a zero code or a null dto only re-enables login and closes the
                // dialog.
                if (dto != null && dto.status_code > 0) {
                    switch (dto.status_code) {
                        case 210:
                            System.out.println(dto.message);
                            Util.showAlertDialog(LinkMssAccountLoginActivity.this, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_login_failed_message));
                            break;
                        case 212:
                            Util.showAlertDialog(LinkMssAccountLoginActivity.this, "Info - Error", "User social token has expired/Could not verify user social credentials");
                            break;
                        case 213:
                            Util.showAlertDialog(LinkMssAccountLoginActivity.this, "Info - Error", "This MSS user account does not exist");
                            break;
                        case 214:
                            Util.showAlertDialog(LinkMssAccountLoginActivity.this, "Info - Error", "This MSS account\u2019s been linked to another social account");
                            break;
                        case 215:
                            Util.showAlertDialog(LinkMssAccountLoginActivity.this, "Info - Error", "This social account has been linked to another MSS account");
                            break;
                    }
                }
            }
        });
    }

    /**
     * Fetches the profile and uses only the first entry of dto.resources; a null or empty list
     * counts as a failed login. The profile is serialized with Gson and saved with the trimmed
     * field credentials before any country branch runs.
     */
    private void retrieveMemberProfile() {
        AppApi.retrieveMemberProfile(new DataHandler<MemberProfileDTO>(MemberProfileDTO.class) {
            @Override
            public void onSuccess(MemberProfileDTO dto) {
                Util.log("***** Retrieve Member Profile Success *****");
                if (dto.resources != null && dto.resources.size() > 0) {
                    MemberProfileDTO profile = dto.resources.get(0);

                    Gson gson = new Gson();
                    String memberJson = gson.toJson(profile);

                    // Reads the credentials again from the fields rather than strUsername and
                    // strPassword; both are trimmed the same way.
                    AppCache.saveUserData(txtLoginUsername.getText().toString().trim(), txtLoginPassword.getText().toString().trim(), memberJson);
                    // Has three branches: the Malaysia code, the Indonesia code, and any other
                    // value, which is also handled when no country is stored. Malaysia and other
                    // do the same work: save or clear remember-me under the plain keys, reconcile
                    // the wallet id, then route to the landing screen. Indonesia uses its own
                    // remember-me keys and skips the wallet steps.
                    if (AppCache.isHaveCountry()) {
                        if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                            // An unchecked box erases remembered data only when some exists, so an
                            // earlier save is removed when the user logs in without the box.
                            if (checkBoxRememberMe.isChecked()) {
                                // saving username and password to cache
                                AppCache.saveRememberMeData(txtLoginUsername.getText().toString().trim(), txtLoginPassword.getText().toString().trim(), selectedCountry);
                            } else {
                                if (AppCache.isRememberMe()) {
                                    AppCache.clearRememberMe();
                                }
                            }

                            // When the profile carries a wallet id, it replaces a cached id that
                            // differs, compared without case, and clearWalletId runs first; cached
                            // "abc" and profile "ABC" leave the cache unchanged. When the profile
                            // has none, but the cache holds both an id and wallet JSON, the first
                            // card id is sent to the server with the cached id.
                            if (profile.fasspay_wallet_id != null && profile.fasspay_wallet_id.length() > 0) {
                                if (AppCache.isHaveWalletID()) {
                                    if (!profile.fasspay_wallet_id.equalsIgnoreCase(AppCache.getString("WALLET_ID_PREF"))) {
                                        AppCache.clearWalletId();
                                        AppCache.putString("WALLET_ID_PREF", profile.fasspay_wallet_id);
                                    }
                                } else {
                                    AppCache.putString("WALLET_ID_PREF", profile.fasspay_wallet_id);
                                }
                            } else {
                                if (AppCache.isHaveWalletID() && AppCache.isHaveWalletInfo()) {
                                    // The cached wallet JSON is parsed back into the SDK model
                                    // only to take the first card's id. A null first entry sends
                                    // nothing.
                                    SSWalletCardModelVO walletCardModelVO = gson.fromJson(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF"), SSWalletCardModelVO.class);
                                    if (walletCardModelVO.getWalletCardList() != null && !walletCardModelVO.getWalletCardList().isEmpty()) {
                                        if (walletCardModelVO.getWalletCardList().get(0) != null) {
                                            createSaveWalletIdBodyString(walletCardModelVO.getWalletCardList().get(0).getCardId());
                                        }
                                    }
                                }
                            }

                            // The profile and remember-me writes finish before navigation. The
                            // wallet save may still be running in the background, and its result
                            // is only logged.
                            progressDialog.dismiss();
                            routeToLanding();
                        } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                            if (checkBoxRememberMe.isChecked()) {
                                // saving username and password to cache
                                AppCache.saveIndRememberMeData(txtLoginUsername.getText().toString().trim(), txtLoginPassword.getText().toString().trim(), selectedCountry);
                            } else {
                                if (AppCache.isIndonesiaRememberMe()) {
                                    AppCache.clearIndRememberMe();
                                }
                            }

                            progressDialog.dismiss();
                            // Builds the same intent and flags as routeToLanding.
                            Intent intent = new Intent(getBaseContext(), TabHostActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }  else {
                            if (checkBoxRememberMe.isChecked()) {
                                // saving username and password to cache
                                AppCache.saveRememberMeData(txtLoginUsername.getText().toString().trim(), txtLoginPassword.getText().toString().trim(), selectedCountry);
                            } else {
                                if (AppCache.isRememberMe()) {
                                    AppCache.clearRememberMe();
                                }
                            }

                            if (profile.fasspay_wallet_id != null && profile.fasspay_wallet_id.length() > 0) {
                                if (AppCache.isHaveWalletID()) {
                                    if (!profile.fasspay_wallet_id.equalsIgnoreCase(AppCache.getString("WALLET_ID_PREF"))) {
                                        AppCache.clearWalletId();
                                        AppCache.putString("WALLET_ID_PREF", profile.fasspay_wallet_id);
                                    }
                                } else {
                                    AppCache.putString("WALLET_ID_PREF", profile.fasspay_wallet_id);
                                }
                            } else {
                                if (AppCache.isHaveWalletID() && AppCache.isHaveWalletInfo()) {
                                    SSWalletCardModelVO walletCardModelVO = gson.fromJson(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF"), SSWalletCardModelVO.class);
                                    if (walletCardModelVO.getWalletCardList() != null && !walletCardModelVO.getWalletCardList().isEmpty()) {
                                        if (walletCardModelVO.getWalletCardList().get(0) != null) {
                                            createSaveWalletIdBodyString(walletCardModelVO.getWalletCardList().get(0).getCardId());
                                        }
                                    }
                                }
                            }

                            progressDialog.dismiss();
                            routeToLanding();
                        }
                    } else {
                        if (checkBoxRememberMe.isChecked()) {
                            // saving username and password to cache
                            AppCache.saveRememberMeData(txtLoginUsername.getText().toString().trim(), txtLoginPassword.getText().toString().trim(), selectedCountry);
                        } else {
                            if (AppCache.isRememberMe()) {
                                AppCache.clearRememberMe();
                            }
                        }

                        if (profile.fasspay_wallet_id != null && profile.fasspay_wallet_id.length() > 0) {
                            if (AppCache.isHaveWalletID()) {
                                if (!profile.fasspay_wallet_id.equalsIgnoreCase(AppCache.getString("WALLET_ID_PREF"))) {
                                    AppCache.clearWalletId();
                                    AppCache.putString("WALLET_ID_PREF", profile.fasspay_wallet_id);
                                }
                            } else {
                                AppCache.putString("WALLET_ID_PREF", profile.fasspay_wallet_id);
                            }
                        } else {
                            if (AppCache.isHaveWalletID() && AppCache.isHaveWalletInfo()) {
                                SSWalletCardModelVO walletCardModelVO = gson.fromJson(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF"), SSWalletCardModelVO.class);
                                if (walletCardModelVO.getWalletCardList() != null && !walletCardModelVO.getWalletCardList().isEmpty()) {
                                    if (walletCardModelVO.getWalletCardList().get(0) != null) {
                                        createSaveWalletIdBodyString(walletCardModelVO.getWalletCardList().get(0).getCardId());
                                    }
                                }
                            }
                        }

                        progressDialog.dismiss();
                        routeToLanding();
                    }
                } else {
                    // A profile with no entries is treated as a failed login, the same as
                    // onFailure.
                    btnLogin.setEnabled(true);
                    progressDialog.dismiss();
                    Util.showAlertDialog(LinkMssAccountLoginActivity.this, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_login_failed_message));
                }
            }

            @Override
            public void onFailure(MemberProfileDTO dto) {
                Util.log("***** Retrieve Member Profile Failed *****");
                // Only the button and dialog are reset here. The tokens saved by
                // requestSocialOAuthLink stay in AppCache.
                btnLogin.setEnabled(true);
                progressDialog.dismiss();
                Util.showAlertDialog(LinkMssAccountLoginActivity.this, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_login_failed_message));
            }
        });
    }

    /**
     * Opens TabHostActivity with CLEAR_TOP and NEW_TASK. With CLEAR_TOP, if a TabHostActivity is
     * already running in the task, the activities above it are closed.
     */
    private void routeToLanding() {
        Intent intent = new Intent(getBaseContext(), TabHostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Builds the body {username, wallet_id, card_id} from the cached username, the cached wallet
     * id and the given card id. JSONObject.put with a null value removes that key, so a null value
     * is left out of the body.
     */
    private void createSaveWalletIdBodyString(String cardId) {
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("username", AppCache.getString("USERNAME_NEW_PREF"));
            jObj.put("wallet_id", AppCache.getString("WALLET_ID_PREF"));
            jObj.put("card_id", cardId);

            saveWalletIdCardId(jObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Neither callback touches the UI or the cache; they only log the outcome, so navigation never
     * waits on this request.
     */
    private void saveWalletIdCardId(String requestBody) {
        AppApi.saveWalletId(requestBody, new DataHandler<WalletDTO>(WalletDTO.class) {
            @Override
            public void onSuccess(WalletDTO dto) {
                Util.log("*** Save Wallet ID Card ID Success ***");
            }

            @Override
            public void onFailure(WalletDTO dto) {
                Util.log("*** Save Wallet ID Card ID Failed ***");
            }
        });
    }

    /**
     * Shared by the username and password fields. Any blur recolors both fields from their current
     * untrimmed text: primary when non-empty, light gray when empty, so a single space counts as
     * text. On focus, only the field that holds focus turns primary. New wrapped drawables are
     * created on every call.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.my_primary_color));
            ColorStateList lightGrayColorStateList = ColorStateList.valueOf(getResources().getColor(R.color.colorLightGray));
            Drawable drawableUsername = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_username_grey));
            Drawable drawablePassword = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_lock_gray));

            if (!b) {
                if (!txtLoginUsername.getText().toString().equals("")) {
                    ViewCompat.setBackgroundTintList(txtLoginUsername, colorStateList);
                    DrawableCompat.setTint(drawableUsername, getResources().getColor(R.color.my_primary_color));
                    bottomDividerLoginUsername.setBackgroundColor(getResources().getColor(R.color.my_primary_color));
                } else {
                    ViewCompat.setBackgroundTintList(txtLoginUsername, lightGrayColorStateList);
                    DrawableCompat.setTint(drawableUsername, getResources().getColor(R.color.colorLightGray));
                    bottomDividerLoginUsername.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
                }
                txtLoginUsername.setCompoundDrawablesWithIntrinsicBounds(drawableUsername, null, null, null);

                if (!txtLoginPassword.getText().toString().equals("")) {
                    ViewCompat.setBackgroundTintList(txtLoginPassword, colorStateList);
                    DrawableCompat.setTint(drawablePassword, getResources().getColor(R.color.my_primary_color));
                    bottomDividerLoginPassword.setBackgroundColor(getResources().getColor(R.color.my_primary_color));
                } else {
                    ViewCompat.setBackgroundTintList(txtLoginPassword, lightGrayColorStateList);
                    DrawableCompat.setTint(drawablePassword, getResources().getColor(R.color.colorLightGray));
                    bottomDividerLoginPassword.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
                }
                txtLoginPassword.setCompoundDrawablesWithIntrinsicBounds(drawablePassword, null, null, null);
            } else {
                if (txtLoginUsername.hasFocus()) {
                    ViewCompat.setBackgroundTintList(txtLoginUsername, colorStateList);
                    DrawableCompat.setTint(drawableUsername, getResources().getColor(R.color.my_primary_color));
                    txtLoginUsername.setCompoundDrawablesWithIntrinsicBounds(drawableUsername, null, null, null);
                    bottomDividerLoginUsername.setBackgroundColor(getResources().getColor(R.color.my_primary_color));
                }
                if (txtLoginPassword.hasFocus()) {
                    ViewCompat.setBackgroundTintList(txtLoginPassword, colorStateList);
                    DrawableCompat.setTint(drawablePassword, getResources().getColor(R.color.my_primary_color));
                    txtLoginPassword.setCompoundDrawablesWithIntrinsicBounds(drawablePassword, null, null, null);
                    bottomDividerLoginPassword.setBackgroundColor(getResources().getColor(R.color.my_primary_color));
                }
            }
        }
    };

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
