/*
 * Shows the receipt of a one-time voucher purchase, reading every value from
 * AppCache.successPurchaseInfoDTO and only the product name from the launching intent. When that
 * cached object is null, the labels keep their layout text and neither the copy nor the home
 * button gets a listener. In that case only the toolbar icon and the back key leave the screen.
 * Every exit goes through routeToLanding, which brings the tab host forward on its home tab, and
 * then finishes this screen with RESULT_OK.
 */
package my.aj.mykaddiscover.android.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.model.SuccessPurchaseInfoDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

public class ShopOneTimePurchaseSuccessActivity extends AppCompatActivity {


    private Context context;

    /**
     * Extra key for the title text; a missing or empty value leaves the layout's title in place.
     */
    public static final String INTENT_PARAMS_PRODUCT_NAME = "productName";

    public ShopOneTimePurchaseSuccessActivity() {
        this.context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_product_success);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        ButterKnife.bind(this);

        // Must run before AppCache.successPurchaseInfoDTO is read below.
        AppCache.init(context);

        TextView lblPurchaseProductNameTitle = (TextView) findViewById(R.id.lblPurchaseProductNameTitle);
        TextView lblPurchaseDateTime = (TextView) findViewById(R.id.lblPurchaseDateTime);
        TextView lblSerialNumberValue = (TextView) findViewById(R.id.lblSerialNumberValueVoucherDetail);
        TextView lblTransactionIDValue = (TextView) findViewById(R.id.lblTransactionIDValueVoucherDetail);
        TextView lblTerminalIDValue = (TextView) findViewById(R.id.lblTerminalIDValueVoucherDetail);
        TextView lblVoucherPinValue = (TextView) findViewById(R.id.lblVoucherPinValue);
        Button btnCopyVoucherPin = (Button) findViewById(R.id.btnCopyVoucherPin);
        TextView lblExpiryDateValue = (TextView) findViewById(R.id.lblExpiryDateValueVoucherDetail);
        TextView lblTnCValue = (TextView) findViewById(R.id.lblTnCValueVoucherDetail);
        Button btnHome = (Button) findViewById(R.id.btnHomeReloadSuccess);



        Toolbar toolBarTopBar = (Toolbar) findViewById(R.id.toolBarReloadSuccess);

        CustomFontTextView lblTopBarTitle = (CustomFontTextView) toolBarTopBar.findViewById(R.id.toolbarTitle);
        AppImageView toolbarCloseIcon = (AppImageView) toolBarTopBar.findViewById(R.id.toolbarBackIcon);
        lblTopBarTitle.setText(getString(R.string.voucher_detail_activity_top_bar_title));

        toolbarCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeToLanding();
                setResult(RESULT_OK);
                finish();
            }


        });

        setSupportActionBar(toolBarTopBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Everything that follows, including the button listeners, depends on the cached purchase
        // result being present.
        if (AppCache.successPurchaseInfoDTO != null) {
            // Captured as a final local so the copy listener can read the pin when it is tapped
            // later.
            final SuccessPurchaseInfoDTO successPurchaseInfoDTO = AppCache.successPurchaseInfoDTO;
            if (getIntent() != null && getIntent().getExtras() != null) {

                if (getIntent().getStringExtra(INTENT_PARAMS_PRODUCT_NAME) != null && getIntent().getStringExtra(INTENT_PARAMS_PRODUCT_NAME).length() > 0) {
                    lblPurchaseProductNameTitle.setText(getIntent().getStringExtra(INTENT_PARAMS_PRODUCT_NAME));
                }

            }
            lblTransactionIDValue.setText(successPurchaseInfoDTO.ret_trans_ref);
            lblTerminalIDValue.setText(successPurchaseInfoDTO.terminal_id);
            lblSerialNumberValue.setText(successPurchaseInfoDTO.trans_ref);
            // The transaction time is reformatted from the input pattern, whose "+08:00" tail is
            // fixed text, into day, short month, year and 12-hour time with AM or PM.
            lblPurchaseDateTime.setText(Util.getFormatedDate(successPurchaseInfoDTO.trans_date_time, "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", "dd MMM yyyy, hh:mm a"));
            // The pin expiry date is reformatted from year-month-day into day, short month and
            // year, prefixed with a fixed English label.
            lblExpiryDateValue.setText(String.format("Expiry Date:  %s", Util.getFormatedDate(successPurchaseInfoDTO.pin_expiry_date, "yyyy-MM-dd", "dd MMM yyyy")));
            lblVoucherPinValue.setText(successPurchaseInfoDTO.pin);

            // custom_field_1 carries the terms text; a null or empty value shows the not-available
            // string instead.
            if(successPurchaseInfoDTO.custom_field_1!=null && successPurchaseInfoDTO.custom_field_1.length()>0)
            {
                lblTnCValue.setText(successPurchaseInfoDTO.custom_field_1);
            }
            else
            {
                lblTnCValue.setText(getString(R.string.na_text));
            }

            btnCopyVoucherPin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the pin as plain text labelled "pin"; the toast appears only when the
                    // clipboard then reports a primary clip.
                    ClipData copiedPin = ClipData.newPlainText("pin", successPurchaseInfoDTO.pin);
                    clipboard.setPrimaryClip(copiedPin);

                    if (clipboard.getPrimaryClip() != null) {
                        Toast.makeText(context, "Pin copied", Toast.LENGTH_SHORT).show();
                    }

                }
            });


            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    routeToLanding();
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    /**
     * Starts TabHostActivity with CLEAR_TOP and SINGLE_TOP, so a running instance is brought
     * forward with activities above it closed, and receives the HOME_TAB extra through
     * onNewIntent. Callers start this before finish so the landing screen is already requested
     * when this one closes.
     */
    private void routeToLanding() {
        Intent intent = new Intent(this, TabHostActivity.class);
        // bring the existing landing screen to the top and clear the activities above it
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(Constants.INTENT_MSS_APP_TAB_TYPE, TabHostActivity.TabType.HOME_TAB);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back follows the same path as the close icon and home button instead of simply returning
        // to the previous screen.
        routeToLanding();
        setResult(RESULT_OK);
        finish();
    }

}
