/*
 * Shows the cached affiliate value (AFFILIATE_CODE_PREF, prefix included) as a QR code image and
 * lets the user change it. The edit button opens AffiliateCodeEditedActivity in edit mode for a
 * result. On return, onActivityResult and onResume both rebuild the image from AppCache, which is
 * the state the two screens share. A scanner result arriving under IntentIntegrator.REQUEST_CODE
 * is cached with the same country-based prefix as a typed code. Encoding failures are caught and
 * printed, leaving the previous image in place.
 */
package my.aj.mykaddiscover.android.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.EnumMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

public class AffiliateQrCodeActivity extends SwipeBackActivity {
    private Context context = this;
    /**
     * Request code for the edit screen; onActivityResult checks it to tell an edit result apart
     * from a scanner result.
     */
    private final int REQUEST_EDIT_AFFILIATED_CODE = 111;
    private ImageView affiliateQrCodeImage;
    private Button editButton;

    /**
     * After a scan, chooses between redrawing this screen's image and starting a new QR code
     * screen; it starts false.
     */
    private Boolean isEdited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
        AppCache.init(context);
        Util.applyChangeLanguage(this);

        setContentView(R.layout.activity_affiliate_qrcode);

        // Change status bar color to white
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        affiliateQrCodeImage = (ImageView) findViewById(R.id.affiliateQrCodeImage);
        editButton = (Button) findViewById(R.id.editButton);

        // Call this method to set only edge can be response to move.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarAffiliateQrCode);
        // Back button
        AppImageView toolbarBackIcon = (AppImageView) toolbar.findViewById(R.id.toolbarBackIcon);
        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finish current activity
                finish();
            }

        });
        // Toolbar title
        CustomFontTextView toolbarTitle = (CustomFontTextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.affiliate_qr_code_activity_top_bar_title));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        Typeface bentonSansMediumFont = Typeface.createFromAsset(getAssets(), "bentonsansmedium.otf");
        editButton.setTypeface(bentonSansMediumFont);


        // The image is generated here only when a code exists, but onResume, which runs after
        // onCreate, calls generateAffiliateQrCode again without this check.
        if (AppCache.getString("AFFILIATE_CODE_PREF") != null && AppCache.getString("AFFILIATE_CODE_PREF").length() > 0) {
            generateAffiliateQrCode();
        }

        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button stays disabled until onResume or a RESULT_OK result re-enables it, so
                // repeated taps cannot start several editors.
                editButton.setEnabled(false);
                editButton.setClickable(false);
                Intent intent = new Intent(context, AffiliateCodeEditedActivity.class);
                intent.putExtra(AffiliateCodeEditedActivity.INTENT_PARAMS_IS_EDIT, true);
                startActivityForResult(intent, REQUEST_EDIT_AFFILIATED_CODE);
            }
        });
    }

    /**
     * Encodes the whole cached string, prefix plus code, so scanning the image yields more than
     * the code typed in the editor.
     */
    private void generateAffiliateQrCode() {
        String affiliateCode = AppCache.getString("AFFILIATE_CODE_PREF");
        try {
            // Generate user's Affiliate Code QR code image
            Map<EncodeHintType, Object> hintMap = new EnumMap<>(EncodeHintType.class);
            // UTF-8 lets codes with non-ASCII characters encode correctly.
            hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Make the QR code buffer border narrower
            hintMap.put(EncodeHintType.MARGIN, 1);
            // Set 400x400 pixels QR code size
            int qrCodeWidth = 400;
            int qrCodeHeight = 400;
            // Generate QR code image with bitmap matrix
            BitMatrix bitMatrix = new MultiFormatWriter().encode(affiliateCode, BarcodeFormat.QR_CODE, qrCodeWidth, qrCodeHeight, hintMap);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // Row-major pixel buffer in which each matrix module becomes black or white. For
            // example, with width 400 the point x=3, y=2 goes to index 2*400+3 = 803.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // ARGB_8888 matches the packed int colours written into pixels.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, qrCodeWidth, 0, 0, width, height);
            // Show the QR code image
            affiliateQrCodeImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            // Any exception is only printed, so the ImageView keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and whenever the editor closes, including a back press with no
        // RESULT_OK. This re-enables the button and redraws the image from the latest cached code
        // in every case.
        super.onResume();

        editButton.setEnabled(true);
        editButton.setClickable(true);
        generateAffiliateQrCode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Android delivers the result before onResume, so a RESULT_OK edit redraws the image here
        // and again in onResume.
        if(requestCode == REQUEST_EDIT_AFFILIATED_CODE) {
            if(resultCode ==  RESULT_OK) {
                editButton.setEnabled(true);
                editButton.setClickable(true);
                generateAffiliateQrCode();
            }
        } else if(requestCode == IntentIntegrator.REQUEST_CODE) {
            // Only a RESULT_OK scan is parsed; a cancelled scan changes nothing.
            if (resultCode == RESULT_OK) {
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                // Null or empty scan contents show an alert and leave the cached code untouched.
                if (scanResult.getContents() == null || scanResult.getContents().length() <= 0) {
                    Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_invalid_qrcode_error_message));
                } else {
                    // Uses the same country-to-prefix mapping as AffiliateCodeEditedActivity:
                    // Indonesia gets INDONESIA_REGISTER_WITH_AFFILIATE_URL, and everything else
                    // gets REGISTER_WITH_AFFILIATE_URL.
                    if (AppCache.isHaveCountry()) {
                        if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                            AppCache.putString("AFFILIATE_CODE_PREF", Constants.INDONESIA_REGISTER_WITH_AFFILIATE_URL + scanResult.getContents()); // User's Affiliate Code
                        } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                            AppCache.putString("AFFILIATE_CODE_PREF", Constants.REGISTER_WITH_AFFILIATE_URL + scanResult.getContents()); // User's Affiliate Code
                        } else {
                            AppCache.putString("AFFILIATE_CODE_PREF", Constants.REGISTER_WITH_AFFILIATE_URL + scanResult.getContents()); // User's Affiliate Code
                        }
                    } else {
                        AppCache.putString("AFFILIATE_CODE_PREF", Constants.REGISTER_WITH_AFFILIATE_URL + scanResult.getContents()); // User's Affiliate Code
                    }
                    // Otherwise a new AffiliateQrCodeActivity is started on top, and it builds its
                    // image from the value just cached.
                    if(isEdited) {
                        generateAffiliateQrCode();
                    } else {
                        // Go to Affiliate's QR Code page
                        startActivity(new Intent(context, AffiliateQrCodeActivity.class));
                    }
                }
            }
        } else {
            // Other request codes go to the superclass unchanged.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finish current activity
        finish();
    }

}
