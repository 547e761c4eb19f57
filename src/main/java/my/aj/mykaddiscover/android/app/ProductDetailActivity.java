/*
 * Builds the product detail screen from the product cached in AppCache. It fills in the name,
 * points, description and image, and keeps a quantity counter that starts at 1. Redeem sends the
 * product's id, name, image URL, points and the chosen quantity to the shipping screen as intent
 * extras, then waits for its result under REQUEST_PRODUCT_REDEMPTION. onActivityResult either
 * passes RESULT_OK to this screen's caller and closes, or enables the Redeem button again so the
 * member can retry.
 */
package my.aj.mykaddiscover.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import java.text.DecimalFormat;
import java.util.Locale;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.model.ProductInfoDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

/**
 * Shows the reward product in AppCache.selectedProductInfoDTO and lets the member choose a
 * quantity to redeem. Redeem goes on to the shipping details; a finished redemption closes this
 * screen with RESULT_OK.
 */
public class ProductDetailActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to pick out the shipping screen's reply from any
     * other.
     */
    private final int REQUEST_PRODUCT_REDEMPTION = 111;

    /**
     * Holds the activity itself, for the listeners and intents that need a Context.
     */
    private Context context;

    private ProductInfoDTO productInfoDTO;

    private TextView lblProductQuantity;
    /**
     * Kept as a field so onActivityResult can enable it again after a redemption attempt returns.
     */
    private Button btnRedeemProduct;

    /**
     * Quantity to redeem. The minus button never takes it below 1, and the shipping screen
     * receives whatever it is when Redeem is tapped.
     */
    private int productQuantity = 1;

    public ProductDetailActivity() {
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AppCache is initialised before any of its values are read below, including the selected
        // product and the country preference.
        AppCache.init(context);

        // Runs before setContentView, so whatever it changes is already in place when the layout
        // is inflated.
        Util.applyChangeLanguage(ProductDetailActivity.this);

        setContentView(R.layout.activity_product_detail);

        Window window = getWindow();
        // Clearing translucent status and letting the window draw the system bar backgrounds is
        // what allows the status bar color set next to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        Toolbar topToolbar = (Toolbar) findViewById(R.id.toolbarProductDetail);
        AppImageView toolbarBackIcon = (AppImageView) topToolbar.findViewById(R.id.toolbarBackIcon);
        CustomFontTextView toolbarTitle = (CustomFontTextView) topToolbar.findViewById(R.id.toolbarTitle);

        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The framework's up arrow and title are hidden, so only the toolbar's own back icon and
        // title view show.
        setSupportActionBar(topToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        ImageView imgProductImage = (ImageView) findViewById(R.id.imgProductImage);
        TextView lblProductName = (TextView) findViewById(R.id.lblProductName);
        TextView lblRewardProductPoint = (TextView) findViewById(R.id.lblRewardProductPoint);
        TextView lblProductDescription = (TextView) findViewById(R.id.lblProductDescription);
        Button btnMinusQuantity = (Button) findViewById(R.id.btnMinusQuantity);
        Button btnPlusQuantity = (Button) findViewById(R.id.btnPlusQuantity);
        lblProductQuantity = (TextView) findViewById(R.id.lblProductQuantity);
        btnRedeemProduct = (Button) findViewById(R.id.btnRedeemProduct);

        productInfoDTO = AppCache.selectedProductInfoDTO;

        // Without a selected product there is nothing to show or redeem.
        if (productInfoDTO == null) {
            finish();
            return;
        }

        toolbarTitle.setText(productInfoDTO.name);
        lblProductName.setText(productInfoDTO.name);

        // The same grouping as the product list: dots in Indonesia, commas elsewhere.
        String rpValue = new DecimalFormat("#,###,###").format(productInfoDTO.reward_points);
        // Example: 1234567 points format as 1,234,567 under default symbols that group with
        // commas. With the Indonesia country preference the commas become dots, giving 1.234.567.
        if (AppCache.isHaveCountry() && AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
            rpValue = rpValue.replace(",", ".");
        }
        lblRewardProductPoint.setText(rpValue);

        // An empty or missing description shows the not-available text instead of a blank area.
        if (productInfoDTO.description != null && productInfoDTO.description.length() > 0) {
            lblProductDescription.setText(productInfoDTO.description);
        } else {
            lblProductDescription.setText(getString(R.string.na_text));
        }

        if (productInfoDTO.image != null && productInfoDTO.image.length() > 0) {
            // Picasso shows the gray grid while loading and a plain color if loading fails.
            // Without a URL, the gray grid is set directly.
            Picasso.get().load(productInfoDTO.image).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(imgProductImage);
        } else {
            imgProductImage.setImageResource(R.drawable.graygrid);
        }

        updateProductQuantity();

        btnMinusQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 1, minus does nothing, so the quantity never drops below 1.
                if (productQuantity > 1) {
                    productQuantity--;
                    updateProductQuantity();
                }
            }
        });

        btnPlusQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productQuantity++;
                updateProductQuantity();
            }
        });

        // Disabling the button first makes it ignore further taps while the shipping screen opens,
        // so only one is started per attempt.
        btnRedeemProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enabled again when the shipping screen comes back without a redemption.
                btnRedeemProduct.setEnabled(false);

                Intent intent = new Intent(context, ProductShippingInfoActivity.class);
                intent.putExtra(ProductShippingInfoActivity.INTENT_PARAMS_PRODUCT_ID, productInfoDTO.id);
                intent.putExtra(ProductShippingInfoActivity.INTENT_PARAMS_PRODUCT_NAME, productInfoDTO.name);
                intent.putExtra(ProductShippingInfoActivity.INTENT_PARAMS_PRODUCT_IMAGE_URL, productInfoDTO.image);
                intent.putExtra(ProductShippingInfoActivity.INTENT_PARAMS_PRODUCT_RP_POINT, productInfoDTO.reward_points);
                // The quantity is the counter's current value, for example 3 after two taps on
                // plus.
                intent.putExtra(ProductShippingInfoActivity.INTENT_PARAMS_PRODUCT_QUANTITY, productQuantity);
                startActivityForResult(intent, REQUEST_PRODUCT_REDEMPTION);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the shipping screen's reply is handled here. Other request codes go to the
        // superclass.
        if (requestCode == REQUEST_PRODUCT_REDEMPTION) {
            // A finished redemption is passed on as RESULT_OK and this screen closes as well. Any
            // other result, such as backing out of shipping, leaves the member here with Redeem
            // usable again.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                btnRedeemProduct.setEnabled(true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateProductQuantity() {
        // Locale.ENGLISH keeps the count in ASCII digits, whatever language the app is set to.
        lblProductQuantity.setText(String.format(Locale.ENGLISH, "%d", productQuantity));
    }
}
