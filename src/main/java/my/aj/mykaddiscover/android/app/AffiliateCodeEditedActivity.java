/*
 * Lets the user enter or change an affiliate code, shown without its URL prefix and stored in
 * AppCache under AFFILIATE_CODE_PREF with a prefix chosen by COUNTRY_PREF. onCreate reads the
 * stored code into the text field. A TextWatcher keeps the save button enabled only while the
 * trimmed text is non-empty, and the save handler writes the prefixed value back. The isEdit
 * intent extra decides what happens after saving: return RESULT_OK to the caller, or open
 * AffiliateQrCodeActivity. AppCache.init is called before any AppCache read in this screen.
 */
package my.aj.mykaddiscover.android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

public class AffiliateCodeEditedActivity extends SwipeBackActivity {
    /**
     * Intent extra key that AffiliateQrCodeActivity sets to true when it opens this screen to
     * change an existing code; when the extra is absent it reads as false, the first-entry flow.
     */
    public static final String INTENT_PARAMS_IS_EDIT = "isEdit";
    private Context context = this;
    private EditText txtAffiliateCode;
    private Button btnSaveAffiliateCode;
    /**
     * Copied from the intent in onCreate and read by the save handler to choose between returning
     * a result and launching the QR code screen.
     */
    private boolean isEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
        AppCache.init(context);
        Util.applyChangeLanguage(this);

        setContentView(R.layout.activity_affiliate_code_edited);

        // Change status bar color to white
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds
        // itself, and clearing the translucent status flag stops it from overriding the colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        /** Initialize elements */
        txtAffiliateCode = (EditText) findViewById(R.id.txtAffiliateCode);
        btnSaveAffiliateCode = (Button) findViewById(R.id.btnSaveAffiliateCode);
        final RelativeLayout layoutEnterAffiliateCode = (RelativeLayout) findViewById(R.id.layoutEnterAffiliateCode);

        // Call this method to set only edge can be response to move.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbarEnterAffiliateCode);
        // Back button
        AppImageView toolbarBackIcon = (AppImageView)toolbar.findViewById(R.id.toolbarBackIcon);
        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finish current activity
                finish();
            }

        });
        // Toolbar title
        CustomFontTextView toolbarTitle = (CustomFontTextView)toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.affiliate_qr_code_activity_affiliate_code_title));
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            // The toolbar layout has its own back icon and title view, so the action bar's default
            // up arrow and title are hidden to avoid showing them twice.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The font is loaded from assets each time the screen is created and is shared by the
        // field and the button.
        Typeface bentonSansMediumFont = Typeface.createFromAsset(getAssets(), "bentonsansmedium.otf");
        txtAffiliateCode.setTypeface(bentonSansMediumFont);
        btnSaveAffiliateCode.setTypeface(bentonSansMediumFont);

        isEdit = getIntent().getBooleanExtra(INTENT_PARAMS_IS_EDIT, false);

        // Populate affiliate code data
        if(AppCache.getString("AFFILIATE_CODE_PREF") != null && AppCache.getString("AFFILIATE_CODE_PREF").length() > 0) {
            if (AppCache.isHaveCountry()) {
                if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                    txtAffiliateCode.setText(AppCache.getString("AFFILIATE_CODE_PREF").replace(Constants.INDONESIA_REGISTER_WITH_AFFILIATE_URL, ""));
                } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                    txtAffiliateCode.setText(AppCache.getString("AFFILIATE_CODE_PREF").replace(Constants.REGISTER_WITH_AFFILIATE_URL, ""));
                } else {
                    txtAffiliateCode.setText(AppCache.getString("AFFILIATE_CODE_PREF").replace(Constants.REGISTER_WITH_AFFILIATE_URL, ""));
                }
            } else {
                txtAffiliateCode.setText(AppCache.getString("AFFILIATE_CODE_PREF").replace(Constants.REGISTER_WITH_AFFILIATE_URL, ""));
            }

            // The starting button state follows whether a code was stored; afterTextChanged takes
            // over once the user edits the field.
            btnSaveAffiliateCode.setBackgroundResource(R.drawable.solid_button);
            btnSaveAffiliateCode.setEnabled(true);
        } else {
            btnSaveAffiliateCode.setBackgroundResource(R.drawable.solid_button_gray);
            btnSaveAffiliateCode.setEnabled(false);
        }

        // Affiliate code edit text's TextWatcher
        txtAffiliateCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field itself, which holds the same text as s. Whitespace-only input
                // trims to "", so "   " turns the button gray and disables it.
                String affiliateCode = txtAffiliateCode.getText().toString().trim();
                if(affiliateCode.equals("") || affiliateCode.length() == 0) {
                    btnSaveAffiliateCode.setBackgroundResource(R.drawable.solid_button_gray);
                    btnSaveAffiliateCode.setEnabled(false);
                } else {
                    btnSaveAffiliateCode.setBackgroundResource(R.drawable.solid_button);
                    btnSaveAffiliateCode.setEnabled(true);
                }
            }
        });

        // Save affiliate code button
        btnSaveAffiliateCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling first stops a second tap from running the save again before finish
                // removes the screen.
                btnSaveAffiliateCode.setClickable(false);
                btnSaveAffiliateCode.setEnabled(false);
                // Rechecks the trimmed text, because the button may start enabled from a stored
                // value whose stripped text is blank.
                if(txtAffiliateCode.getText().toString().trim().length() > 0) {
                    // Save Affiliate code
                    if (AppCache.isHaveCountry()) {
                        if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                            AppCache.putString("AFFILIATE_CODE_PREF", Constants.INDONESIA_REGISTER_WITH_AFFILIATE_URL + txtAffiliateCode.getText().toString());
                        } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                            AppCache.putString("AFFILIATE_CODE_PREF", Constants.REGISTER_WITH_AFFILIATE_URL + txtAffiliateCode.getText().toString());
                        } else {
                            AppCache.putString("AFFILIATE_CODE_PREF", Constants.REGISTER_WITH_AFFILIATE_URL + txtAffiliateCode.getText().toString());
                        }
                    } else {
                        AppCache.putString("AFFILIATE_CODE_PREF", Constants.REGISTER_WITH_AFFILIATE_URL + txtAffiliateCode.getText().toString());
                    }
                    // In edit mode the caller that asked for a result, such as
                    // AffiliateQrCodeActivity, gets RESULT_OK and redraws its QR image; otherwise
                    // a fresh QR code screen is opened. In both cases this screen then finishes.
                    if(isEdit) {
                        setResult(RESULT_OK);
                    } else {
                        // Go to Affiliate's QR Code page
                        startActivity(new Intent(context, AffiliateQrCodeActivity.class));
                    }
                    btnSaveAffiliateCode.setClickable(true);
                    finish();
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    // Not cancelable, so the dialog closes only through the retry button. That
                    // restores clickability, while the enabled state returns through the
                    // TextWatcher once the text changes.
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setTitle(getString(R.string.alert_dialog_info_title));
                    dialogBuilder.setMessage(getString(R.string.affiliate_qr_code_activity_empty_vip_code_alert));
                    dialogBuilder.setPositiveButton(getString(R.string.alert_dialog_retry_text), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            btnSaveAffiliateCode.setClickable(true);
                            dialogInterface.dismiss();
                        }
                    });
                    dialogBuilder.show();
                }
            }
        });

        // Hide keyboard when click outside the edit text
        layoutEnterAffiliateCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hide keyboard
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flag 0 hides the keyboard without restriction, and the field's window token
                // identifies which window's input to close.
                imm.hideSoftInputFromWindow(txtAffiliateCode.getWindowToken(), 0);
                // Clear focus on edittext
                txtAffiliateCode.clearFocus();
            }

        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finish current activity
        finish();
    }

}
