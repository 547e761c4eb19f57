/*
 * Fills the success screen from string extras: product name, redeemed points, description and an
 * image URL. The image is loaded with Picasso only when a URL is present. The close icon, the done
 * button and the system back key all go through onBackPressed, so every exit sets the same result
 * before finishing.
 */
package my.aj.mykaddiscover.android.app;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;

/**
 * Shows the redeemed product after a successful redemption. Every way out returns RESULT_OK, which
 * closes the redemption screens behind it down to the rewards tab.
 */
public class RedemptionSuccessActivity extends AppCompatActivity {

    /**
     * Extra keys the caller must use when starting this screen. All four are read as strings, so
     * the points must be sent as text.
     */
    public static final String INTENT_PARAMS_PRODUCT_IMAGE_URL = "productImageURL";
    public static final String INTENT_PARAMS_PRODUCT_NAME = "productName";
    public static final String INTENT_PARAMS_PRODUCT_REDEEMED_REWARD_POINTS = "productRedeemedRewardPoints";
    public static final String INTENT_PARAMS_PRODUCT_DESCRIPTION = "productDescription";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redemption_success);

        Window window = getWindow();
        // Lets the white status bar color set next take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        ImageView imgProductImage = (ImageView) findViewById(R.id.imgProductImage);
        TextView lblProductName = (TextView) findViewById(R.id.lblProductName);
        TextView lblTotalRewardPointValue = (TextView) findViewById(R.id.lblTotalRewardPointValue);
        TextView lblProductDescription = (TextView) findViewById(R.id.lblProductDescription);
        Button btnRedemptionDone = (Button) findViewById(R.id.btnRedemptionDone);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarRedemptionSuccess);
        CustomFontTextView toolbarTitle = (CustomFontTextView) toolbar.findViewById(R.id.toolbarTitle);
        AppImageView toolbarCloseIcon = (AppImageView) toolbar.findViewById(R.id.toolbarCloseIcon);
        // The toolbar shows no title on this screen.
        toolbarTitle.setText("");

        toolbarCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed rather than finish, so the close icon also sets
                // RESULT_OK.
                onBackPressed();
            }
        });

        setSupportActionBar(toolbar);
        // Hides the action bar's own up arrow and title, leaving the toolbar's close icon.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Missing extras leave the labels empty.
        if (getIntent() != null && getIntent().getExtras() != null) {
            lblProductName.setText(getIntent().getStringExtra(INTENT_PARAMS_PRODUCT_NAME));
            lblTotalRewardPointValue.setText(getIntent().getStringExtra(INTENT_PARAMS_PRODUCT_REDEEMED_REWARD_POINTS));
            lblProductDescription.setText(getIntent().getStringExtra(INTENT_PARAMS_PRODUCT_DESCRIPTION));

            String productImageURL = getIntent().getStringExtra(INTENT_PARAMS_PRODUCT_IMAGE_URL);
            // With no URL, the image view keeps what the layout gives it. With one, the gray grid
            // shows while loading and a plain color shows on failure.
            if (productImageURL != null && productImageURL.length() > 0) {
                Picasso.get().load(productImageURL).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(imgProductImage);
            }
        }

        btnRedemptionDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done behaves exactly like close and back.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Set before finish so the result reaches the caller; otherwise the caller receives
        // RESULT_CANCELED, the default for a finished activity.
        setResult(RESULT_OK);
        finish();
    }
}
