/*
 * Reads every value from string extras under the INTENT_PARAMS_ keys and writes them into the
 * voucher detail labels, reformatting the purchase and expiry dates through Util.getFormatedDate.
 * The copy button's listener captures the PIN read from the extras and puts it on the clipboard.
 * Everything, including that listener, is set up only when the intent carries extras. Otherwise
 * the labels keep the layout's text and the copy button does nothing.
 */
package my.aj.mykaddiscover.android.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.utils.Util;

/**
 * Shows a voucher bought earlier, from the history list: the same details as the purchase success
 * screen, passed in the intent instead of AppCache.
 */
public class ReloadVoucherHistoryDetailActivity extends AppCompatActivity {

    /**
     * Keys the caller must use when starting this screen. Each value is read with getStringExtra,
     * so all must be sent as strings.
     */
    public static final String INTENT_PARAMS_PRODUCT_NAME = "purProductName";
    public static final String INTENT_PARAMS_TRANS_ID = "purTransId";
    public static final String INTENT_PARAMS_TERMINAL_ID = "purTerminalId";
    public static final String INTENT_PARAMS_PIN_CODE = "purPinCode";
    public static final String INTENT_PARAMS_TERMS = "purTerms";
    public static final String INTENT_PARAMS_PIN_EXPIRY_DATE = "purPinExpiryDate";
    public static final String INTENT_PARAMS_TRANS_DATE = "purTransDate";
    /**
     * Its value is shown in the serial number field.
     */
    public static final String INTENT_PARAMS_TRANS_REF = "transRef";

    /**
     * The activity itself, used for the copy toast.
     */
    private Context context;

    public ReloadVoucherHistoryDetailActivity() {
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reload_voucher_history_detail);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        TextView lblPurchaseProductNameTitle = (TextView) findViewById(R.id.lblPurchaseProductNameTitle);
        TextView lblPurchaseDateTime = (TextView) findViewById(R.id.lblPurchaseDateTime);
        TextView lblSerialNumberValue = (TextView) findViewById(R.id.lblSerialNumberValueVoucherDetail);
        TextView lblTransactionIDValue = (TextView) findViewById(R.id.lblTransactionIDValueVoucherDetail);
        TextView lblTerminalIDValue = (TextView) findViewById(R.id.lblTerminalIDValueVoucherDetail);
        TextView lblVoucherPinValue = (TextView) findViewById(R.id.lblVoucherPinValue);
        Button btnCopyVoucherPin = (Button) findViewById(R.id.btnCopyVoucherPin);
        TextView lblExpiryDateValue = (TextView) findViewById(R.id.lblExpiryDateValueVoucherDetail);
        TextView lblTnCValue = (TextView) findViewById(R.id.lblTnCValueVoucherDetail);

        Toolbar toolBarTopBar = (Toolbar) findViewById(R.id.toolbarReloadVoucherHistoryDetail);
        CustomFontTextView lblTopBarTitle = (CustomFontTextView) toolBarTopBar.findViewById(R.id.toolbarTitle);
        AppImageView toolbarBackIcon = (AppImageView) toolBarTopBar.findViewById(R.id.toolbarBackIcon);
        lblTopBarTitle.setText(getString(R.string.voucher_detail_activity_top_bar_title));

        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(toolBarTopBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            // The layout's title is replaced only by a non-empty product name.
            if (getIntent().getStringExtra(INTENT_PARAMS_PRODUCT_NAME) != null && getIntent().getStringExtra(INTENT_PARAMS_PRODUCT_NAME).length() > 0) {
                lblPurchaseProductNameTitle.setText(getIntent().getStringExtra(INTENT_PARAMS_PRODUCT_NAME));
            }

            // A missing extra reads as null and leaves the label empty.
            lblTransactionIDValue.setText(getIntent().getStringExtra(INTENT_PARAMS_TRANS_ID));
            lblTerminalIDValue.setText(getIntent().getStringExtra(INTENT_PARAMS_TERMINAL_ID));
            lblSerialNumberValue.setText(getIntent().getStringExtra(INTENT_PARAMS_TRANS_REF));

            // The dates come in the formats of the purchase reply, as on the success screen.
            if (getIntent().getStringExtra(INTENT_PARAMS_TRANS_DATE) != null) {
                // The input is a timestamp with milliseconds and the +08:00 suffix written into
                // the pattern. The output gives day, short month, year and 12-hour time with
                // AM/PM, so a 14:07 purchase shows as 02:07 PM.
                lblPurchaseDateTime.setText(Util.getFormatedDate(getIntent().getStringExtra(INTENT_PARAMS_TRANS_DATE), "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", "dd MMM yyyy, hh:mm a"));
            }
            if (getIntent().getStringExtra(INTENT_PARAMS_PIN_EXPIRY_DATE) != null) {
                // The expiry arrives as year-month-day and is shown after the "Expiry Date:"
                // prefix. When the extra is absent, the label keeps the layout's text.
                lblExpiryDateValue.setText(String.format("Expiry Date:  %s", Util.getFormatedDate(getIntent().getStringExtra(INTENT_PARAMS_PIN_EXPIRY_DATE), "yyyy-MM-dd", "dd MMM yyyy")));
            }

            // Empty or missing terms show the not-available text.
            if (getIntent().getStringExtra(INTENT_PARAMS_TERMS) != null && getIntent().getStringExtra(INTENT_PARAMS_TERMS).length() > 0) {
                lblTnCValue.setText(getIntent().getStringExtra(INTENT_PARAMS_TERMS));
            } else {
                lblTnCValue.setText(getString(R.string.na_text));
            }

            // Final so the click listener below can capture it.
            final String pin = getIntent().getStringExtra(INTENT_PARAMS_PIN_CODE);
            lblVoucherPinValue.setText(pin);

            btnCopyVoucherPin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip is labelled "pin" and holds exactly the text shown in the PIN
                    // label.
                    clipboard.setPrimaryClip(ClipData.newPlainText("pin", pin));

                    // The toast confirms the copy only when the clipboard reports a primary clip
                    // afterwards.
                    if (clipboard.getPrimaryClip() != null) {
                        Toast.makeText(context, "Pin copied", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
