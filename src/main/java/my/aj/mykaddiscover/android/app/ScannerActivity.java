/*
 * Hosts a barcode scanner screen built on the journeyapps CaptureManager, reusing one layout for
 * payment, affiliate-code and member-registration modes chosen by boolean intent extras. onCreate
 * sets the toolbar image, title, message and extra button for the chosen mode, then creates the
 * CaptureManager and starts decoding. The activity forwards its lifecycle calls to that
 * CaptureManager, so those methods expect onCreate to have created it first. The options menu and
 * the affiliate-code screen's result can both finish the scanner early.
 */
package my.aj.mykaddiscover.android.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.MssViewControlManager;
import my.aj.mykaddiscover.android.utils.Util;

public class ScannerActivity extends SwipeBackActivity {

    // Global Constants -> Start
    public static final String IS_MEMBER_REGISTRATION = "IS_MEMBER_REGISTRATION";
    /**
     * Boolean extras that pick the mode; onCreate tests IS_MAKE_PAYMENT, then IS_AFFILIATE_SCAN,
     * then IS_MEMBER_REGISTRATION, so if several are true only the first one applies.
     */
    public static final String IS_MAKE_PAYMENT = "IS_MAKE_PAYMENT";
    public static final String IS_AFFILIATE_SCAN = "IS_AFFILIATE_SCAN";
    /**
     * Read only in affiliate mode: when true, the code-entry screen is started for a result so
     * that a successful edit also closes this scanner.
     */
    public static final String INTENT_PARAMS_IS_EDIT = "INTENT_PARAMS_IS_EDIT";
    // Global Constants -> End

    // Activity Request Codes -> Start
    private final int REQUEST_EDIT_AFFILIATED_CODE = 111;
    // Activity Request Codes -> End

    public static final String PAYMENT_TYPE = "PAYMENT_TYPE";
    // Activity UI Components -> Start
    private Button btnEnterAffiliateCode;
    /**
     * Created at the end of onCreate and then used without null checks by onResume, onPause,
     * onDestroy and onSaveInstanceState.
     */
    private CaptureManager capture;
    private CompoundBarcodeView barcodeScannerView;
    // Activity UI Components -> End

    // Activity Methods -> Begin
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout Binding If Use ButterKnife Library To Bind Layout
        ButterKnife.bind(this);

        AppCache.init(this);

        // Apply language to App
        Util.applyChangeLanguage(this);

        // Inflate and set the layout views
        setContentView(R.layout.activity_camera_scan);

        Window window = getWindow();
        // Clearing the translucent flag and setting FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed
        // for the window to paint the status bar colour set next.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        TextView messageDescription = (TextView) findViewById(R.id.lblScannerMessageDescription);
        btnEnterAffiliateCode = (Button) findViewById(R.id.btnEnterAffiliateCode);

        // Toolbar Settings & Component Initializations
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBarTopBarContainerScanner);
        AppImageView toolbarIcon = (AppImageView) toolbar.findViewById(R.id.toolbarBackIcon);
        ImageView topBarImage = (ImageView) toolbar.findViewById(R.id.imgTopBarImageScanner);
        toolbarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CustomFontTextView toolbarTitle = (CustomFontTextView) toolbar.findViewById(R.id.toolbarTitle);

        getSwipeBackLayout().setEdgeTrackingEnabled(
                SwipeBackLayout.EDGE_LEFT);

        // With no extras at all, no branch runs and the screen keeps the layout's default title,
        // message and button state.
        if (getIntent() != null && getIntent().getExtras() != null) {

            if (getIntent().getBooleanExtra(IS_MAKE_PAYMENT, false)) {
                // Enum.valueOf throws IllegalArgumentException for a name that matches no constant
                // and NullPointerException if PAYMENT_TYPE is missing, so payment callers must
                // send a valid name.
                MssViewControlManager.Payment_Type paymentType = MssViewControlManager.Payment_Type.valueOf(getIntent().getStringExtra(PAYMENT_TYPE));
                // There is no default case; any constant not listed keeps the toolbar image and
                // title as the layout defines them.
                switch (paymentType) {
                    case paymentTypeMssPay:
                        topBarImage.setVisibility(View.VISIBLE);
                        // The pay mode shows only the image and hides the title, while the other
                        // two payment types show both an image and a title.
                        topBarImage.setImageResource(R.drawable.icon_mss_pay);
                        toolbarTitle.setVisibility(View.GONE);
                        break;
                    case paymentTypeCashPoint:
                        topBarImage.setVisibility(View.VISIBLE);
                        topBarImage.setImageResource(R.drawable.icon_cash_point);
                        toolbarTitle.setVisibility(View.VISIBLE);
                        toolbarTitle.setText(getString(R.string.payment_mss_pay_activity_top_bar_title_CP));
                        break;
                    case paymentTypeCashCard:
                        topBarImage.setVisibility(View.VISIBLE);
                        topBarImage.setImageResource(R.drawable.icon_pink_credit_card);
                        toolbarTitle.setVisibility(View.VISIBLE);
                        toolbarTitle.setText(getString(R.string.payment_mss_pay_activity_top_bar_title_CC));
                        break;
                }
            } else if (getIntent().getBooleanExtra(IS_AFFILIATE_SCAN, false)) {
                // INVISIBLE keeps the image's space in the toolbar, unlike registration mode,
                // which uses GONE and lets the title take that space.
                topBarImage.setVisibility(View.INVISIBLE);
                toolbarTitle.setVisibility(View.VISIBLE);
                toolbarTitle.setText(getString(R.string.affiliate_qr_code_activity_top_bar_title));
                messageDescription.setText(R.string.affiliate_qr_code_activity_scanner_message);
                btnEnterAffiliateCode.setVisibility(View.VISIBLE);

                btnEnterAffiliateCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getIntent().getBooleanExtra(INTENT_PARAMS_IS_EDIT, false)) {
                            Intent affiliateCodeActivity = new Intent(ScannerActivity.this, AffiliateCodeEditedActivity.class);
                            affiliateCodeActivity.putExtra("isEdit", true);
                            // The outcome arrives in onActivityResult under
                            // REQUEST_EDIT_AFFILIATED_CODE, where RESULT_OK closes this scanner
                            // too.
                            startActivityForResult(affiliateCodeActivity, REQUEST_EDIT_AFFILIATED_CODE);
                        } else {
                            Intent affiliateCodeActivity = new Intent(ScannerActivity.this, AffiliateCodeEditedActivity.class);
                            affiliateCodeActivity.putExtra("isEdit", false);
                            // Started without a result, so the scanner stays underneath and is
                            // shown again when the user comes back.
                            startActivity(affiliateCodeActivity);
                        }


                    }
                });
            } else if (getIntent().getBooleanExtra(IS_MEMBER_REGISTRATION, false)) {
                topBarImage.setVisibility(View.GONE);
                toolbarTitle.setVisibility(View.VISIBLE);
                toolbarTitle.setText(getString(R.string.home_fragment_member_registration_scanner_top_bar_title));
                messageDescription.setText(R.string.home_fragment_member_registration_scanner_description);
                btnEnterAffiliateCode.setVisibility(View.VISIBLE);
                btnEnterAffiliateCode.setText(R.string.home_fragment_member_registration_scanner_button_title);

                btnEnterAffiliateCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled at once so repeated taps before the activity closes do nothing;
                        // onResume turns the button back on if the screen returns.
                        btnEnterAffiliateCode.setEnabled(false);
                        finish();
                    }
                });
            }

        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        barcodeScannerView = (CompoundBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        // setHeight on this TextView takes pixels, so the status strip is 100 px tall whatever the
        // screen density.
        barcodeScannerView.getStatusView().setHeight(100);
        barcodeScannerView.getViewFinder().setVisibility(View.GONE);

        capture = new CaptureManager(this, barcodeScannerView);
        // The CaptureManager reads its scan settings from the launching intent and restores its
        // own saved state from savedInstanceState before decode starts scanning.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
        // Re-enables the mode button each time the screen returns, undoing the disable done by the
        // registration-mode tap.
        if (btnEnterAffiliateCode != null) {
            btnEnterAffiliateCode.setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the CaptureManager store its own state in the same bundle that onCreate later hands
        // back to initializeFromIntent.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first; only when it does not consume the key does the
        // activity's default handling run.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    // Handle the top bar menu item selection

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click

        switch (item.getItemId()) {
            // This item exists only in menu_register, which onCreateOptionsMenu inflates when
            // neither the payment nor the registration flag is set.
            case R.id.action_dialog:


                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                alertDialog.setMessage(getString(R.string.alert_dialog_register_new_user_message_1) + "\n" +
                        getString(R.string.alert_dialog_register_new_user_messgae_2));
                // The neutral button, labelled OK, opens the registration web page and closes the
                // scanner, so pressing back from that page does not return here.
                alertDialog.setNeutralButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Open The Registration Web Page
                        Intent registrationWebIntent = new Intent(ScannerActivity.this, InternalWebPageActivity.class);
                        registrationWebIntent.putExtra("webType", InternalWebPageActivity.WEB_TYPE_REGISTRATION);
                        startActivity(registrationWebIntent);
                        finish();
                    }
                });

                // The positive button carries the cancel label and only dismisses the dialog,
                // leaving scanning running.
                alertDialog.setPositiveButton(getString(R.string.alert_dialog_cancel_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.show();

                // After the dialog is shown, control falls through to the superclass handler
                // instead of returning true.
                break;

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        // Payment and registration modes get an empty menu; every other case, including a launch
        // without extras, gets the registration menu.
        if (getIntent().getBooleanExtra(IS_MAKE_PAYMENT, false)) {
            menuInflater.inflate(R.menu.menu_empty, menu);
        } else if (getIntent().getBooleanExtra(IS_MEMBER_REGISTRATION, false)) {
            menuInflater.inflate(R.menu.menu_empty, menu);
        } else {
            menuInflater.inflate(R.menu.menu_register, menu);
        }

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {

            case REQUEST_EDIT_AFFILIATED_CODE:
                // Any other result code, such as a cancel, leaves the scanner open for another
                // try.
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }

    }
    // Activity Methods -> End

}
