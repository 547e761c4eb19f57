/*
 * Shows the signed-in member's profile, lets the member edit their display name and phone number,
 * and handles logout. onCreate reads the member JSON cached in AppCache, fills the labels, fields,
 * expiry date, point balances and a QR code of the username, and sets the phone length limits for
 * the saved country. The save button checks the name and phone length, then performUpdateUserData
 * sends both to AppApi and reports the result in a dialog. Logout goes through
 * performLogoutService, which picks a path by country and wallet state: the wallet SDK logout
 * first, then the app logout call. Every logout path clears the cached user data and returns to
 * LoginActivity. The name and phoneNumber fields are kept in step with the two edit boxes by text
 * watchers, and they are what the save request sends.
 */
package my.aj.mykaddiscover.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.raltalin.android.http.DataHandler;

import java.text.DecimalFormat;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.FcmNotificationDTO;
import my.aj.mykaddiscover.android.model.MemberProfileDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletSDK.SSMobileWalletSdk;
import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;

/**
 * Built on SwipeBackActivity, so a swipe from the left edge closes the screen as well as the back
 * icon and the back key do.
 */
public class AccountSettingActivity extends SwipeBackActivity {

    /**
     * Holds the activity itself, so dialogs, progress dialogs and intents built inside anonymous
     * listeners can use it without qualifying this.
     */
    private Context context = this;
    /**
     * Set in onCreate only when the cached social provider is Google, and read again only in the
     * Google branch of socialOAuthLogout.
     */
    GoogleSignInClient mGoogleSignInClient;
    private CustomFontTextView toolbarSaveButton;
    /**
     * Shared by the save flow and every logout flow; each server callback dismisses whichever
     * dialog was shown last.
     */
    private ProgressDialog progressDialog;
    private Button btnLogout;

    private ImageView imgUserQrCodeIcon;

    /**
     * Filled from the cached referral id just before user data is cleared, so the id can be handed
     * to LoginActivity; it is left unchanged when the cache value is empty.
     */
    private String strReferralId;

    /**
     * The trimmed name from the edit box, starting from the cached member name; null until either
     * one sets it, and the save check treats null and empty alike.
     */
    private String name;
    /**
     * The phone number the update request sends. It starts empty, takes the cached profile number,
     * then follows the phone box on every edit, and checkPhoneNumberFormat drops its leading zero
     * before saving.
     */
    private String phoneNumber = "";

    private EditText txtPhoneNumberAccountSetting;
    /**
     * Phone digit limits chosen by country in onCreate: maxLength caps typing through an input
     * filter, and minLength is the shortest number the save button accepts.
     */
    private int maxLength, minLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife binding and the findViewById calls below, or
        // they would find no views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);

        // AppCache is set up before anything reads the country, member JSON or social provider
        // from it later in this method.
        AppCache.init(context);
        ButterKnife.bind(AccountSettingActivity.this);

        // The translucent status bar flag is cleared and the system-bar-background flag added, so
        // the white color set next is drawn behind the status bar.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        imgUserQrCodeIcon = findViewById(R.id.imgUserQrCodeIcon);
        TextView lblUsername = findViewById(R.id.lblUsername);
        TextView lblUserId = findViewById(R.id.lblUserID);
        TextView lblCashPointValue = findViewById(R.id.lblCashPointValue);
        TextView lblRewardPointValue = findViewById(R.id.lblRewardPointValue);
        EditText txtUsernameAccountSetting = findViewById(R.id.txtUsernameAccountSetting);
        txtPhoneNumberAccountSetting = findViewById(R.id.txtPhoneNumberAccountSetting);
        TextView lblExpiryDate = findViewById(R.id.lblExpiryDateAccountSetting);
        btnLogout = findViewById(R.id.btnLogout);
        RelativeLayout layoutAccountSettingContainer = findViewById(R.id.layoutAccountSettingContainer);

        final Toolbar toolbar = findViewById(R.id.toolBarAccountSetting);
        AppImageView backIcon = toolbar.findViewById(R.id.toolbarBackIcon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CustomFontTextView toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.profile_fragment_account_setting));

        toolbarSaveButton = toolbar.findViewById(R.id.toolbarSaveButton);

        // Save handler. The button is made unclickable at once, so a second tap can't start a
        // second request. Every branch makes it clickable again, either from a dialog's OK button
        // or from the server callback.
        toolbarSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarSaveButton.setClickable(false);
                // A name that is empty after trimming stops the save with an info dialog. For
                // example, a name typed as three spaces becomes "" in afterTextChanged and is
                // rejected here.
                if (name == null || name.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AccountSettingActivity.this.context);
                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                    builder.setMessage(getString(R.string.account_setting_activity_name_empty_alert));
                    builder.setPositiveButton(context.getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            toolbarSaveButton.setClickable(true);
                        }
                    });
                    builder.show();
                } else {
                    // An empty phone box is allowed and skips the length check. Only a box with
                    // text must reach minLength.
                    if (txtPhoneNumberAccountSetting.getText().toString().equals("") || txtPhoneNumberAccountSetting.getText().toString().length() <= 0) {
                        performUpdateUserData();
                    } else {
                        // Only the lower bound is checked here, because the LengthFilter already
                        // stops typing past maxLength. For example, with the Malaysia limits
                        // "12345678" (8 digits, fewer than 9) shows the invalid number dialog,
                        // while "012345678" goes on to save.
                        if (txtPhoneNumberAccountSetting.getText().toString().length() < minLength) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AccountSettingActivity.this.context);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(getString(R.string.account_setting_activity_invalid_number_alert));
                            builder.setPositiveButton(context.getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    toolbarSaveButton.setClickable(true);
                                }
                            });
                            builder.show();
                        } else {
                            performUpdateUserData();
                        }
                    }
                }
            }
        });

        // The toolbar is used as the action bar, but its own title and home icon are turned off,
        // because the layout's toolbarTitle view and back icon do that job.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Indonesia allows 11 to 13 digits. Malaysia, any other country and no saved country all
        // allow 9 to 11.
        if (AppCache.isHaveCountry()) {
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                maxLength = 13;
                minLength = 11;
            } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                maxLength = 11;
                minLength = 9;
            } else {
                maxLength = 11;
                minLength = 9;
            }
        } else {
            maxLength = 11;
            minLength = 9;
        }

        Gson gson = new Gson();
        // Gson returns null when the cached JSON is missing or empty, and then every label keeps
        // its layout default and no QR code is made.
        MemberProfileDTO member = gson.fromJson(AppCache.getString("MEMBER_JSON_PREF"), MemberProfileDTO.class);
        if (member != null) {
            // A missing name shows the "not available" text on the label and a hint in the edit
            // box, and the name field stays null, so saving is blocked until the member types a
            // name.
            if (member.name != null) {
                lblUsername.setText(member.name);
                txtUsernameAccountSetting.setText(member.name);
                name = member.name;
            } else {
                lblUsername.setText(getString(R.string.na_text));
                txtUsernameAccountSetting.setHint(getString(R.string.register_activity_txt_full_name));
            }

            if (member.username != null) {
                lblUserId.setText(String.format("%s: %s", getString(R.string.profile_fragment_lbl_user_id), member.username));
            } else {
                lblUserId.setText(String.format("%s: %s", getString(R.string.profile_fragment_lbl_user_id), getString(R.string.na_text)));
            }

            // The first phone number is preferred and the second is only a fallback. When both are
            // null the box stays empty and phoneNumber stays "".
            if (member.telephone_number_1 != null) {
                txtPhoneNumberAccountSetting.setText(member.telephone_number_1);
                phoneNumber = member.telephone_number_1;
            } else {
                if (member.telephone_number_2 != null) {
                    txtPhoneNumberAccountSetting.setText(member.telephone_number_2);
                    phoneNumber = member.telephone_number_2;
                }
            }

            // Expiry date and balances are formatted per country. Indonesia uses a +07:00 offset
            // and dot-grouped whole numbers. Malaysia, other countries and no country share a
            // +08:00 offset and two-decimal cash points.
            if (AppCache.isHaveCountry()) {
                if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                    if (member.date_of_expiry != null && member.date_of_expiry.length() > 0) {
                        // The offset is part of the pattern text, so this first try expects a
                        // timestamp without milliseconds ending in +07:00, formatted for display
                        // as day/month/year.
                        String dateStr = Util.getFormatedDate(member.date_of_expiry, "yyyy-MM-dd'T'HH:mm:ss+07:00", "dd/MM/yyyy");
                        // If the formatted result is equal to the raw input, a second pattern with
                        // milliseconds is tried and its output is shown instead. Otherwise the
                        // first result is shown.
                        if (dateStr.equalsIgnoreCase(member.date_of_expiry)) {
                            lblExpiryDate.setText(String.format("%s: %s", getString(R.string.profile_fragment_lbl_expiry_date), Util.getFormatedDate(member.date_of_expiry, "yyyy-MM-dd'T'HH:mm:ss.SSS+07:00", "dd/MM/yyyy")));
                        } else {
                            lblExpiryDate.setText(String.format("%s: %s", getString(R.string.profile_fragment_lbl_expiry_date), dateStr));
                        }
                    } else {
                        lblExpiryDate.setText(String.format("%s: %s", getString(R.string.profile_fragment_lbl_expiry_date), getString(R.string.na_text)));
                    }

                    if (member.cp_available != null && member.cp_available.length() > 0) {
                        // Indonesian cash points show as a whole number, a decimal part rounded.
                        // Groups use dots, so "1234567" shows as "1.234.567".
                        lblCashPointValue.setText(new DecimalFormat("#,###,###").format(Double.parseDouble(member.cp_available)).replace(",", "."));
                    } else {
                        lblCashPointValue.setText(String.valueOf(0));
                    }

                    // Reward points get the same dot grouping as cash points, so 25000 shows as
                    // "25.000". A zero balance skips the formatter and shows "0".
                    if (member.rp_balance != 0) {
                        lblRewardPointValue.setText(new DecimalFormat("#,###,###").format(member.rp_balance).replace(",", "."));
                    } else {
                        lblRewardPointValue.setText(String.valueOf(0));
                    }

                } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                    // Malaysia: same two-pattern expiry parsing as above, with +08:00 as the
                    // offset text.
                    if (member.date_of_expiry != null && member.date_of_expiry.length() > 0) {
                        String dateStr = Util.getFormatedDate(member.date_of_expiry, "yyyy-MM-dd'T'HH:mm:ss+08:00", "dd/MM/yyyy");
                        if (dateStr.equalsIgnoreCase(member.date_of_expiry)) {
                            lblExpiryDate.setText(String.format("%s: %s", getString(R.string.profile_fragment_lbl_expiry_date), Util.getFormatedDate(member.date_of_expiry, "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", "dd/MM/yyyy")));
                        } else {
                            lblExpiryDate.setText(String.format("%s: %s", getString(R.string.profile_fragment_lbl_expiry_date), dateStr));
                        }
                    } else {
                        lblExpiryDate.setText(String.format("%s: %s", getString(R.string.profile_fragment_lbl_expiry_date), getString(R.string.na_text)));
                    }

                    if (member.cp_available != null && member.cp_available.length() > 0) {
                        // Locale.ENGLISH keeps a dot as the decimal mark whatever the device
                        // locale, so "12.5" shows as "12.50" and "3" as "3.00".
                        lblCashPointValue.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(member.cp_available)));
                    } else {
                        lblCashPointValue.setText(String.valueOf(0));
                    }

                    if (member.rp_balance != 0) {
                        // Reward points are shown raw here, with no grouping or decimals.
                        lblRewardPointValue.setText(String.valueOf(member.rp_balance));
                    } else {
                        lblRewardPointValue.setText(String.valueOf(0));
                    }

                } else {
                    // Any other saved country uses the same date and number formats as Malaysia.
                    if (member.date_of_expiry != null && member.date_of_expiry.length() > 0) {
                        String dateStr = Util.getFormatedDate(member.date_of_expiry, "yyyy-MM-dd'T'HH:mm:ss+08:00", "dd/MM/yyyy");
                        if (dateStr.equalsIgnoreCase(member.date_of_expiry)) {
                            lblExpiryDate.setText(String.format("%s: %s", getString(R.string.profile_fragment_lbl_expiry_date), Util.getFormatedDate(member.date_of_expiry, "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", "dd/MM/yyyy")));
                        } else {
                            lblExpiryDate.setText(String.format("%s: %s", getString(R.string.profile_fragment_lbl_expiry_date), dateStr));
                        }
                    } else {
                        lblExpiryDate.setText(String.format("%s: %s", getString(R.string.profile_fragment_lbl_expiry_date), getString(R.string.na_text)));
                    }

                    if (member.cp_available != null && member.cp_available.length() > 0) {
                        lblCashPointValue.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(member.cp_available)));
                    } else {
                        lblCashPointValue.setText(String.valueOf(0));
                    }

                    if (member.rp_balance != 0) {
                        lblRewardPointValue.setText(String.valueOf(member.rp_balance));
                    } else {
                        lblRewardPointValue.setText(String.valueOf(0));
                    }
                }
            } else {
                // With no saved country the Malaysia formats are used as well.
                if (member.date_of_expiry != null && member.date_of_expiry.length() > 0) {
                    String dateStr = Util.getFormatedDate(member.date_of_expiry, "yyyy-MM-dd'T'HH:mm:ss+08:00", "dd/MM/yyyy");
                    if (dateStr.equalsIgnoreCase(member.date_of_expiry)) {
                        lblExpiryDate.setText(String.format("%s: %s", getString(R.string.profile_fragment_lbl_expiry_date), Util.getFormatedDate(member.date_of_expiry, "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", "dd/MM/yyyy")));
                    } else {
                        lblExpiryDate.setText(String.format("%s: %s", getString(R.string.profile_fragment_lbl_expiry_date), dateStr));
                    }
                } else {
                    lblExpiryDate.setText(String.format("%s: %s", getString(R.string.profile_fragment_lbl_expiry_date), getString(R.string.na_text)));
                }

                if (member.cp_available != null && member.cp_available.length() > 0) {
                    lblCashPointValue.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(member.cp_available)));
                } else {
                    lblCashPointValue.setText(String.valueOf(0));
                }

                if (member.rp_balance != 0) {
                    lblRewardPointValue.setText(String.valueOf(member.rp_balance));
                } else {
                    lblRewardPointValue.setText(String.valueOf(0));
                }
            }

            // The QR code encodes the username, with hyphens removed, and not the display name.
            generateQrCode(member.username);
        }

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while the confirm dialog is open. Cancel enables it
                // again, and OK leaves that to performLogoutService.
                btnLogout.setClickable(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(AccountSettingActivity.this.context);
                // The dialog can't be closed with back or an outside tap, so only the two buttons
                // end it and the button's clickable state is always restored.
                builder.setCancelable(false);
                builder.setTitle("");
                builder.setMessage(AccountSettingActivity.this.context.getString(R.string.alert_dialog_logout_message));
                builder.setPositiveButton(context.getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        performLogoutService();
                    }
                });
                builder.setNegativeButton(context.getString(R.string.alert_dialog_cancel_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        btnLogout.setClickable(true);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        txtPhoneNumberAccountSetting.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The length filter is set again whenever the box gains focus, so the
                    // country's maxLength always caps what can be typed.
                    final InputFilter[] inputFilter = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
                    txtPhoneNumberAccountSetting.setFilters(inputFilter);
                }
            }
        });

        txtPhoneNumberAccountSetting.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The same filter is set again before and after each edit, so text that is set or
                // pasted also stays within maxLength.
                final InputFilter[] inputFilter = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
                txtPhoneNumberAccountSetting.setFilters(inputFilter);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final InputFilter[] inputFilter = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
                txtPhoneNumberAccountSetting.setFilters(inputFilter);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit copies the trimmed box text into phoneNumber. Clearing the box makes
                // it "", which is then what an empty save sends.
                phoneNumber = txtPhoneNumberAccountSetting.getText().toString().trim();
            }
        });

        txtUsernameAccountSetting.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name field follows the edit box trimmed, so leading and trailing spaces are
                // never saved or counted by the empty check.
                name = txtUsernameAccountSetting.getText().toString().trim();
            }
        });

        // A tap on the background hides the soft keyboard, using the username box's window token,
        // and clears focus from both edit boxes.
        layoutAccountSettingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(txtUsernameAccountSetting.getWindowToken(), 0);
                txtUsernameAccountSetting.clearFocus();
                txtPhoneNumberAccountSetting.clearFocus();
            }
        });

        // A Google sign-in client is built only for Google accounts, so that socialOAuthLogout can
        // sign out the same Google session later.
        if (AppCache.isHaveSocialProvider()) {
            if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_GOOGLE)) {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();

                mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finish is also called after the default back handling.
        super.onBackPressed();
        finish();
    }

    /**
     * Encodes the username as a QR code and shows it in the profile image. A null id returns at
     * once and leaves the image unchanged.
     */
    private void generateQrCode(String userId) {
        if (userId == null) {
            return;
        }

        String replaceUserId;

        // Hyphens are removed before encoding, so "AB-12-34" is encoded as "AB1234". Surrounding
        // spaces are trimmed in either branch.
        if (userId.trim().contains("-")) {
            replaceUserId = userId.trim().replace("-", "");
        } else {
            replaceUserId = userId.trim();
        }

        try {
            // The hints request UTF-8 text and a quiet zone of 1 module, so the code fills more of
            // the 400 by 400 image.
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);

            MultiFormatWriter qrCodeWriter = new MultiFormatWriter();
            BitMatrix bitMatrix = qrCodeWriter.encode(replaceUserId, BarcodeFormat.QR_CODE, 400, 400, hints);

            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];

            // The matrix is copied into a row-major int array: element y * width + x is black
            // where the matrix bit is set and white elsewhere.
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // ARGB_8888 holds the full color ints from the array. The row stride passed to
            // setPixels is the requested size of 400.
            Bitmap qrCodeImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            qrCodeImage.setPixels(pixels, 0, 400, 0, 0, width, height);
            imgUserQrCodeIcon.setImageBitmap(qrCodeImage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void performLogoutService() {
        // An indeterminate, non-cancelable progress dialog covers the screen until one of the
        // logout callbacks dismisses it.
        progressDialog = ProgressDialog.show(context, "",
                context.getString(R.string.alert_dialog_progress_dialog_message), true, false);
        // The logout button is enabled again as soon as logout starts, since the progress dialog
        // already blocks further taps.
        btnLogout.setClickable(true);

        // Indonesia always uses its own logout call, with no wallet or social sign-out. Every
        // other case, including no saved country, logs out of the wallet first when a wallet login
        // exists, and then calls the app logout.
        if (AppCache.isHaveCountry()) {
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                if (AppCache.isWalletLogin()) {
                    performLogoutWallet(true);
                } else {
                    callLogout(true);
                }
            } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                callIndonesiaAccountLogout(true);
            } else {
                if (AppCache.isWalletLogin()) {
                    performLogoutWallet(true);
                } else {
                    callLogout(true);
                }
            }
        } else {
            if (AppCache.isWalletLogin()) {
                performLogoutWallet(true);
            } else {
                callLogout(true);
            }
        }
    }

    /**
     * Logs the wallet out through the SDK and then always runs the app logout, whether the SDK
     * reports completion or an error.
     */
    private void performLogoutWallet(final boolean isNormalLogout) {
        try {
            String walletId = AppCache.getString("WALLET_ID_PREF");
            SSMobileWalletSdk.performLogout(AccountSettingActivity.this, walletId, new SSWalletSdkListener() {
                @Override
                public String onSubmitRequest(String payload, String payloadUrl) {
                    Util.log("*** PerformLogout : onSubmitRequest : payloadUrl : " + payloadUrl);
                    if (payload != null) {
                        return Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_LOGOUT);
                    } else {
                        return null;
                    }
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    Util.log("*** PerformLogout : onResponseCompleted ***");
                    // Cached wallet info, wallet login id and wallet id are cleared before the app
                    // logout, so no wallet state is left for the next session.
                    AppCache.clearWalletInfo();
                    AppCache.clearWalletLoginID();
                    AppCache.clearWalletId();
                    callLogout(isNormalLogout);
                }

                @Override
                public void onError(SSError ssError) {
                    // An SDK error is only logged. Local wallet data is cleared the same way and
                    // the app logout still runs, so the member isn't left signed in.
                    Util.log("*** PerformLogout : onError - " + ssError.getMessage() + " | " + ssError.getCode());
                    AppCache.clearWalletInfo();
                    AppCache.clearWalletLoginID();
                    AppCache.clearWalletId();
                    callLogout(isNormalLogout);
                }
            });
        } catch (NullArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Signs out of the social provider recorded in the cache (Facebook, Google or Apple through
     * FirebaseAuth). Any other or empty provider value does nothing.
     */
    private void socialOAuthLogout() {
        if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_FACEBOOK)) {
            LoginManager.getInstance().logOut();
            Log.d("Facebook", "Logged Out");
        } else if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_GOOGLE)) {
            // Google sign-out finishes asynchronously, and its listener is tied to this activity's
            // lifecycle. The logout flow doesn't wait for it before going to the login screen.
            mGoogleSignInClient.signOut().addOnCompleteListener(this,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Log.d("Google", "Logged Out");
                        }
                    });
        } else if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_APPLE)) {
            FirebaseAuth.getInstance().signOut();
            Log.d("Apple", "Logged Out");
        }
    }

    /**
     * Calls the app logout API and then ends the session the same way whether the server succeeds
     * or fails: referral id kept, dialog dismissed, social sign-out, cache cleared, LoginActivity
     * started.
     */
    private void callLogout(final boolean isNormalLogout) {
        AppApi.logout(new DataHandler<FcmNotificationDTO>(FcmNotificationDTO.class) {
            @Override
            public void onSuccess(FcmNotificationDTO res) {
                Util.log("*** Call Logout and Delete FCM Token Success ***");

                // The referral id is read before clearUserData runs below, so it is captured
                // before the cache is cleared and can still go on to the login screen.
                if (AppCache.getString("REFERRAL_ID_PREF") != null && AppCache.getString("REFERRAL_ID_PREF").length() > 0) {
                    strReferralId = AppCache.getString("REFERRAL_ID_PREF");
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Social sign-out runs while the cache still holds SOCIAL_OAUTH_PROVIDER, because
                // socialOAuthLogout reads that key to pick the provider.
                if (AppCache.isHaveSocialProvider()) {
                    socialOAuthLogout();
                }

                AppCache.clearUserData();
                Intent i = new Intent(context, LoginActivity.class);
                // CLEAR_TOP together with NEW_TASK starts LoginActivity and removes the activities
                // above it in its task, and finish closes this screen as well.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (strReferralId != null && strReferralId.length() > 0) {
                    i.putExtra(Constants.DEEP_LINK_INTENT_PARAMS_REFERRAL_ID, strReferralId);
                }
                startActivity(i);
                finish();
            }

            @Override
            public void onFailure(FcmNotificationDTO res) {
                Util.log("*** Call Logout and Delete FCM Token Failed ***");

                if (AppCache.getString("REFERRAL_ID_PREF") != null && AppCache.getString("REFERRAL_ID_PREF").length() > 0) {
                    strReferralId = AppCache.getString("REFERRAL_ID_PREF");
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (AppCache.isHaveSocialProvider()) {
                    socialOAuthLogout();
                }

                AppCache.clearUserData();
                Intent i = new Intent(context, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (strReferralId != null && strReferralId.length() > 0) {
                    i.putExtra(Constants.DEEP_LINK_INTENT_PARAMS_REFERRAL_ID, strReferralId);
                }
                startActivity(i);
                finish();
            }
        });

    }

    /**
     * Indonesian logout: same clean-up as callLogout on success and on failure, but with no social
     * provider sign-out. isNormalLogout is only written to the log.
     */
    private void callIndonesiaAccountLogout(final boolean isNormalLogout) {
        AppApi.indonesiaAccountLogout(new DataHandler<FcmNotificationDTO>(FcmNotificationDTO.class) {
            @Override
            public void onSuccess(FcmNotificationDTO res) {
                Util.log("*** Call Indonesia Account Logout and Delete FCM Token Success *** " + isNormalLogout);

                if (AppCache.getString("REFERRAL_ID_PREF") != null && AppCache.getString("REFERRAL_ID_PREF").length() > 0) {
                    strReferralId = AppCache.getString("REFERRAL_ID_PREF");
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // User data is cleared only after the referral id has been copied out of the
                // cache.
                AppCache.clearUserData();
                Intent i = new Intent(context, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (strReferralId != null && strReferralId.length() > 0) {
                    i.putExtra(Constants.DEEP_LINK_INTENT_PARAMS_REFERRAL_ID, strReferralId);
                }
                startActivity(i);
                finish();
            }

            @Override
            public void onFailure(FcmNotificationDTO failureRes) {
                Util.log("*** Call Indonesia Account Logout and Delete FCM Token Failed ***");

                if (AppCache.getString("REFERRAL_ID_PREF") != null && AppCache.getString("REFERRAL_ID_PREF").length() > 0) {
                    strReferralId = AppCache.getString("REFERRAL_ID_PREF");
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                AppCache.clearUserData();
                Intent i = new Intent(context, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (strReferralId != null && strReferralId.length() > 0) {
                    i.putExtra(Constants.DEEP_LINK_INTENT_PARAMS_REFERRAL_ID, strReferralId);
                }
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Removes one leading zero from the trimmed phone text, so "0123456789" is sent as
     * "123456789". The box must not be empty, because charAt(0) is read without a length check.
     */
    private void checkPhoneNumberFormat() {
        phoneNumber = txtPhoneNumberAccountSetting.getText().toString().trim();
        // Only the first character is checked, so replaceFirst always removes that leading zero
        // and leaves any later zeros in place.
        if (phoneNumber.charAt(0) == '0') {
            phoneNumber = phoneNumber.replaceFirst("0", "");
        }
    }

    /**
     * Sends the current name and phone number to the profile update API and reports the result.
     * The save button is enabled again in both callbacks.
     */
    private void performUpdateUserData() {
        progressDialog = ProgressDialog.show(context, "",
                context.getString(R.string.alert_dialog_progress_dialog_message), true, false);
        // The leading-zero check runs only when the box has text. An empty box sends phoneNumber
        // as the watcher left it, which is "".
        if (txtPhoneNumberAccountSetting.getText().toString().length() > 0) {
            checkPhoneNumberFormat();
        }
        // The request uses the name and phoneNumber fields, not the boxes directly, so the
        // watchers and checkPhoneNumberFormat must have updated them before this call.
        AppApi.updateUserProfileSetting(name, phoneNumber, new DataHandler<MemberProfileDTO>(MemberProfileDTO.class) {
            @Override
            public void onSuccess(MemberProfileDTO res) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                toolbarSaveButton.setClickable(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(AccountSettingActivity.this.context);
                // The success dialog can't be dismissed without OK. OK sets RESULT_OK, so the
                // calling screen can refresh, and closes this activity.
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.alert_dialog_info_title));
                builder.setMessage(getString(R.string.alert_dialog_account_setting_update_success));
                builder.setPositiveButton(context.getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
                builder.show();
            }

            @Override
            public void onFailure(MemberProfileDTO res) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                toolbarSaveButton.setClickable(true);
                // The failure dialog is cancelable and leaves the member on this screen with their
                // edits, so they can save again.
                AlertDialog.Builder builder = new AlertDialog.Builder(AccountSettingActivity.this.context);
                builder.setTitle(getString(R.string.alert_dialog_info_title));
                builder.setMessage(getString(R.string.alert_dialog_account_setting_update_failure));
                builder.setPositiveButton(context.getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }
}
