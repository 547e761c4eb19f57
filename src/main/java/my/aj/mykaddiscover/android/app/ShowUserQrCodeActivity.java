/*
 * Shows a screen with the member's full name, their user id and a QR code built from that id, all
 * read from the launching intent's extras. onCreate sets a white status bar and a toolbar whose
 * back icon closes the screen, then fills the labels. generateQrCode turns the id into a bitmap,
 * and the labels and image stay unchanged when the extras are missing.
 */
package my.aj.mykaddiscover.android.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.EnumMap;
import java.util.Map;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;

/**
 * Shows the member's name, user id and the QR code of the user id, which a merchant scans.
 */
public class ShowUserQrCodeActivity extends AppCompatActivity {

    public static final String INTENT_PARAMS_FULL_NAME = "fullname";
    public static final String INTENT_PARAMS_USERNAME = "username";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_user_qr_code);

        Window window = getWindow();
        // Clearing the translucent flag and enabling system bar background drawing are needed
        // before setStatusBarColor takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        TextView lblUsername = (TextView) findViewById(R.id.lblUsername);
        TextView lblUserID = (TextView) findViewById(R.id.lblUserID);
        ImageView imgUserQrCode = (ImageView) findViewById(R.id.imgUserQrCode);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarShowUserQrCode);
        CustomFontTextView toolbarTitle = (CustomFontTextView) toolbar.findViewById(R.id.toolbarTitle);
        AppImageView toolbarBackIcon = (AppImageView) toolbar.findViewById(R.id.toolbarBackIcon);
        // The title is left empty, so the toolbar shows only the back icon.
        toolbarTitle.setText("");

        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes this screen; it sets no result for the caller.
                finish();
            }
        });

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Both null checks guard a launch without extras, and in that case the layout's own text
        // is kept.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getStringExtra(INTENT_PARAMS_FULL_NAME) != null) {
                lblUsername.setText(getIntent().getStringExtra(INTENT_PARAMS_FULL_NAME));
            }

            // With no user id there is nothing to encode.
            String strUserId = getIntent().getStringExtra(INTENT_PARAMS_USERNAME);
            // A blank id such as "  " is skipped, so neither the label nor the QR image is set.
            if (strUserId != null && strUserId.trim().length() > 0) {
                lblUserID.setText(strUserId);
                // The label shows the id as given, while the QR code holds the cleaned value from
                // generateQrCode; "12-34" is shown as "12-34" and encoded as "1234".
                imgUserQrCode.setImageBitmap(generateQrCode(strUserId));
            }
        }
    }

    /**
     * Encodes the user id as the profile screen does, with hyphens removed.
     */
    private Bitmap generateQrCode(String strUserId) {
        // Trims and strips every hyphen, so " 12-34 " becomes "1234".
        String strQRCodeUserId = strUserId.trim().replace("-", "");

        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A margin of 1 keeps a one-module quiet zone around the code instead of the wider
            // default.
            hints.put(EncodeHintType.MARGIN, 1);
            // Renders a square 400 by 400 pixel bitmap.
            return new BarcodeEncoder().encodeBitmap(strQRCodeUserId, BarcodeFormat.QR_CODE, 400, 400, hints);
        } catch (Exception e) {
            e.printStackTrace();
            // On an encoding error the null result makes setImageBitmap clear the image instead of
            // crashing.
            return null;
        }
    }
}
