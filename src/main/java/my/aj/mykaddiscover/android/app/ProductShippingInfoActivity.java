/*
 * Collects a recipient name, contact number and postal address for a product redemption, then
 * passes them on to a summary screen as JSON, together with product details taken from the
 * launching intent. onCreate wires the views and a two-entry country spinner, preselected from the
 * cached country preference. It also sets up a state picker, opened when the state field gets
 * focus or is clicked, and a TextWatcher on each required field that enables Next only when every
 * required value is non-blank. Picked states come back through onActivityResult, as does the
 * summary screen's outcome: RESULT_OK is handed to this screen's caller and closes it, while
 * RESULT_CANCELED re-enables Next. The spinner callback, the validation checks and the address
 * builder all share the country label held in strSelectedCountry.
 */
package my.aj.mykaddiscover.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.model.ProductShippingSummaryDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

/**
 * The activity is its own spinner listener, so selection changes on spinnerCountrySelection arrive
 * in onItemSelected below. Extending SwipeBackActivity gives it the swipe-to-close gesture
 * configured in onCreate.
 */
public class ProductShippingInfoActivity extends SwipeBackActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Holds the activity so the anonymous listeners in onCreate can build intents; inside those
     * listeners, this would refer to the listener object instead.
     */
    private Context context = this;

    /**
     * Six of these fields are required before Next is enabled; txtAddress2 is optional and only
     * changes how the address string is joined. shippingState is normally filled from the state
     * picker's result rather than typed.
     */
    private EditText txtUserName, txtContactNumber, txtAddress1, txtAddress2, txtPostcode, txtCity, shippingState;
    private Button btnNextProductShippingInfo;
    private Spinner spinnerCountrySelection;

    /**
     * Holds the spinner's display label, such as the localized Malaysia string, not a country
     * code. It is seeded from the initial spinner selection in onCreate and updated by
     * onItemSelected, and that label is what ends up in the shipping address.
     */
    private String strSelectedCountry;

    /**
     * Request code for the summary screen started by Next, checked in onActivityResult;
     * REQUEST_STATE tags the state picker. The two values must stay distinct or results would be
     * routed to the wrong branch.
     */
    private final int REQUEST_PRODUCT_REDEMPTION = 111;
    private final int REQUEST_STATE = 100;
    private final int REQUEST_SHIPPING_SUMMARY = 200;

    /**
     * Extra keys the caller is expected to set; any that are missing fall back to 0 for the
     * numeric fields or null for the strings when the DTO is filled on Next.
     */
    public static final String INTENT_PARAMS_PRODUCT_ID = "productId";
    public static final String INTENT_PARAMS_PRODUCT_NAME = "productName";
    public static final String INTENT_PARAMS_PRODUCT_IMAGE_URL = "productImageURL";
    public static final String INTENT_PARAMS_PRODUCT_RP_POINT = "productRpPoint";
    public static final String INTENT_PARAMS_PRODUCT_QUANTITY = "productQuantity";

    /**
     * Builds the whole screen: it binds every view, seeds the country selection, then attaches all
     * listeners. Next stays disabled until a text change or a picker result passes the
     * required-field check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
        AppCache.init(context);
        Util.applyChangeLanguage(ProductShippingInfoActivity.this);
        setContentView(R.layout.activity_product_shipping_info);

        // Swipe-to-close is limited to a drag from the left edge.
        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        // The translucent flag is cleared and the draw-bar-backgrounds flag added so that
        // setStatusBarColor actually takes effect and paints the status bar white.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(ProductShippingInfoActivity.this, R.color.colorWhite));

        txtUserName = findViewById(R.id.txtUserName);
        txtContactNumber = findViewById(R.id.txtContactNumber);
        txtAddress1 = findViewById(R.id.txtAddress1);
        txtAddress2 = findViewById(R.id.txtAddress2);
        txtPostcode = findViewById(R.id.txtPostcode);
        txtCity = findViewById(R.id.txtCity);
        shippingState = findViewById(R.id.shippingState);
        spinnerCountrySelection = findViewById(R.id.spinnerCountrySelection);
        btnNextProductShippingInfo = findViewById(R.id.btnNextProductShippingInfo);

        RelativeLayout layout = findViewById(R.id.layoutShippingInfoScrollViewContainer);

        Toolbar topToolbar = findViewById(R.id.toolBarProductShippingInfo);
        // The back icon finishes without calling setResult, so the caller receives
        // RESULT_CANCELED.
        final AppImageView toolbarBackIcon = (AppImageView) topToolbar.findViewById(R.id.toolbarBackIcon);
        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CustomFontTextView toolbarTitle = (CustomFontTextView) topToolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.product_shipping_activity_top_bar_title));
        // The toolbar acts as the action bar, but its built-in up arrow and title are hidden
        // because the layout supplies its own back icon and title view.
        setSupportActionBar(topToolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Starts disabled with the gray background, since every field is empty on first display.
        buttonStateListener(false);

        spinnerCountrySelection.setOnItemSelectedListener(this);

        // List order matters: index 0 is Malaysia and index 1 is Indonesia. The preference mapping
        // below and both state-picker listeners rely on these positions.
        List<String> countryCategories = new ArrayList<>();
        countryCategories.add(getString(R.string.dialog_country_malaysia));
        countryCategories.add(getString(R.string.dialog_country_indonesia));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_background_color, countryCategories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerCountrySelection.setAdapter(dataAdapter);

        // The cached country code maps to a spinner position. For example, a cached COUNTRY_PREF
        // equal to the Indonesia code selects position 1, while the Malaysia code, any other code
        // or no cached country selects position 0.
        if(AppCache.isHaveCountry()) {
            if(AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                spinnerCountrySelection.setSelection(1);
            } else if(AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                spinnerCountrySelection.setSelection(0);
            } else
                spinnerCountrySelection.setSelection(0);
        } else {
            spinnerCountrySelection.setSelection(0);
        }
        strSelectedCountry = spinnerCountrySelection.getSelectedItem().toString();

        // Moving focus onto the state field opens the picker, so keyboard or tab navigation
        // reaches it as well as a tap.
        shippingState.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // The picker's result returns under REQUEST_STATE and is handled in
                    // onActivityResult.
                    Intent toState = new Intent(context, ProductShippingStateActivity.class);

                    // The country code sent to the picker follows the current spinner choice.
                    // Any choice other than Indonesia is sent as Malaysia. The current state text
                    // goes along too.
                    if(spinnerCountrySelection.getSelectedItem() != null) {
                        if(spinnerCountrySelection.getSelectedItemPosition() == 1) {
                            toState.putExtra("countryCode", Constants.COUNTRY_CODE_INDONESIA);
                            toState.putExtra("stateName", shippingState.getText().toString());
                        } else if(spinnerCountrySelection.getSelectedItemPosition() == 0) {
                            toState.putExtra("countryCode", Constants.COUNTRY_CODE_MALAYSIA);
                            toState.putExtra("stateName", shippingState.getText().toString());
                        } else {
                            toState.putExtra("countryCode", Constants.COUNTRY_CODE_MALAYSIA);
                            toState.putExtra("stateName", shippingState.getText().toString());
                        }
                    } else {
                        toState.putExtra("countryCode", Constants.COUNTRY_CODE_MALAYSIA);
                        toState.putExtra("stateName", shippingState.getText().toString());
                    }

                    startActivityForResult(toState, REQUEST_STATE);
                }
            }
        });

        // A tap also opens the picker. The field is disabled first, so further taps are ignored
        // while the picker is open; onResume enables it again when this screen returns.
        shippingState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shippingState.setEnabled(false);

                Intent toState = new Intent(context, ProductShippingStateActivity.class);

                if(spinnerCountrySelection.getSelectedItem() != null) {
                    if(spinnerCountrySelection.getSelectedItemPosition() == 1) {
                        toState.putExtra("countryCode", Constants.COUNTRY_CODE_INDONESIA);
                        toState.putExtra("stateName", shippingState.getText().toString());
                    } else if(spinnerCountrySelection.getSelectedItemPosition() == 0) {
                        toState.putExtra("countryCode", Constants.COUNTRY_CODE_MALAYSIA);
                        toState.putExtra("stateName", shippingState.getText().toString());
                    } else {
                        toState.putExtra("countryCode", Constants.COUNTRY_CODE_MALAYSIA);
                        toState.putExtra("stateName", shippingState.getText().toString());
                    }
                } else {
                    toState.putExtra("countryCode", Constants.COUNTRY_CODE_MALAYSIA);
                    toState.putExtra("stateName", shippingState.getText().toString());
                }

                startActivityForResult(toState, REQUEST_STATE);
            }
        });

        // The same completeness check runs after every edit in each required field. A value that
        // is only whitespace trims to empty and counts as missing. For example, a city of three
        // spaces keeps Next disabled even when every other field is filled.
        txtUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String strUserName = txtUserName.getText().toString().trim();
                String strContactNumber = txtContactNumber.getText().toString().trim();
                String strAddress1 = txtAddress1.getText().toString().trim();
                String strPostcode = txtPostcode.getText().toString().trim();
                String strCity = txtCity.getText().toString().trim();
                String strState = shippingState.getText().toString().trim();
                // strSelectedCountry is always a spinner label from the two-entry list, so this
                // term passes as long as those string resources are non-empty.
                String strCountry = strSelectedCountry;

                if(strUserName.length() > 0 && strContactNumber.length() > 0 && strAddress1.length() > 0 && strPostcode.length() > 0 && strCity.length() > 0 && strState.length() > 0 && strCountry.length() > 0) {
                    buttonStateListener(true);
                } else
                    buttonStateListener(false);
            }
        });

        // Same check as the name watcher, triggered by edits to the contact number.
        txtContactNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String strUserName = txtUserName.getText().toString().trim();
                String strContactNumber = txtContactNumber.getText().toString().trim();
                String strAddress1 = txtAddress1.getText().toString().trim();
                String strPostcode = txtPostcode.getText().toString().trim();
                String strCity = txtCity.getText().toString().trim();
                String strState = shippingState.getText().toString().trim();
                String strCountry = strSelectedCountry;

                if(strUserName.length() > 0 && strContactNumber.length() > 0 && strAddress1.length() > 0 && strPostcode.length() > 0 && strCity.length() > 0 && strState.length() > 0 && strCountry.length() > 0) {
                    buttonStateListener(true);
                } else
                    buttonStateListener(false);
            }
        });

        // Same check, triggered by edits to the first address line.
        txtAddress1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String strUserName = txtUserName.getText().toString().trim();
                String strContactNumber = txtContactNumber.getText().toString().trim();
                String strAddress1 = txtAddress1.getText().toString().trim();
                String strPostcode = txtPostcode.getText().toString().trim();
                String strCity = txtCity.getText().toString().trim();
                String strState = shippingState.getText().toString().trim();
                String strCountry = strSelectedCountry;

                if(strUserName.length() > 0 && strContactNumber.length() > 0 && strAddress1.length() > 0 && strPostcode.length() > 0 && strCity.length() > 0 && strState.length() > 0 && strCountry.length() > 0) {
                    buttonStateListener(true);
                } else
                    buttonStateListener(false);
            }
        });

        // Same check, triggered by edits to the postcode.
        txtPostcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String strUserName = txtUserName.getText().toString().trim();
                String strContactNumber = txtContactNumber.getText().toString().trim();
                String strAddress1 = txtAddress1.getText().toString().trim();
                String strPostcode = txtPostcode.getText().toString().trim();
                String strCity = txtCity.getText().toString().trim();
                String strState = shippingState.getText().toString().trim();
                String strCountry = strSelectedCountry;

                if(strUserName.length() > 0 && strContactNumber.length() > 0 && strAddress1.length() > 0 && strPostcode.length() > 0 && strCity.length() > 0 && strState.length() > 0 && strCountry.length() > 0) {
                    buttonStateListener(true);
                } else
                    buttonStateListener(false);
            }
        });

        // Same check, triggered by edits to the city.
        txtCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String strUserName = txtUserName.getText().toString().trim();
                String strContactNumber = txtContactNumber.getText().toString().trim();
                String strAddress1 = txtAddress1.getText().toString().trim();
                String strPostcode = txtPostcode.getText().toString().trim();
                String strCity = txtCity.getText().toString().trim();
                String strState = shippingState.getText().toString().trim();
                String strCountry = strSelectedCountry;

                if(strUserName.length() > 0 && strContactNumber.length() > 0 && strAddress1.length() > 0 && strPostcode.length() > 0 && strCity.length() > 0 && strState.length() > 0 && strCountry.length() > 0) {
                    buttonStateListener(true);
                } else
                    buttonStateListener(false);
            }
        });

        // Same check, triggered by changes to the state text. This includes the setText call in
        // onActivityResult, so a picked state is validated here as well.
        shippingState.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String strUserName = txtUserName.getText().toString().trim();
                String strContactNumber = txtContactNumber.getText().toString().trim();
                String strAddress1 = txtAddress1.getText().toString().trim();
                String strPostcode = txtPostcode.getText().toString().trim();
                String strCity = txtCity.getText().toString().trim();
                String strState = shippingState.getText().toString().trim();
                String strCountry = strSelectedCountry;

                if(strUserName.length() > 0 && strContactNumber.length() > 0 && strAddress1.length() > 0 && strPostcode.length() > 0 && strCity.length() > 0 && strState.length() > 0 && strCountry.length() > 0) {
                    buttonStateListener(true);
                } else
                    buttonStateListener(false);
            }
        });

        // Builds the summary DTO from the trimmed field values and the launching intent's extras,
        // then opens the summary screen.
        btnNextProductShippingInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot start another summary screen. It is
                // re-enabled only when the summary screen returns RESULT_CANCELED.
                btnNextProductShippingInfo.setEnabled(false);

                String strUserName = txtUserName.getText().toString().trim();
                String strContactNumber = txtContactNumber.getText().toString().trim();
                String strAddress1 = txtAddress1.getText().toString().trim();
                String strAddress2 = txtAddress2.getText().toString().trim();
                String strPostcode = txtPostcode.getText().toString().trim();
                String strCity = txtCity.getText().toString().trim();
                String strState = shippingState.getText().toString().trim();
                String strCountry = strSelectedCountry;

                String strShippingAddress;
                StringBuilder address = new StringBuilder();

                // Joins the parts with comma-space and includes the second line only when it is
                // non-blank. For example, "Lot 1", "Block B", "12345", "Town", "State" and the
                // Malaysia label give "Lot 1, Block B, 12345, Town, State, " followed by that
                // label; with an empty second line the result becomes "Lot 1, 12345, Town, State,
                // " followed by the label.
                if(strAddress2.length() > 0) {
                    address.append(strAddress1).append(", ").append(strAddress2).append(", ").append(strPostcode).append(", ").append(strCity).append(", ").append(strState).append(", ").append(strCountry);
                } else
                    address.append(strAddress1).append(", ").append(strPostcode).append(", ").append(strCity).append(", ").append(strState).append(", ").append(strCountry);

                strShippingAddress = address.toString();

                ProductShippingSummaryDTO productShippingSummaryDTO = new ProductShippingSummaryDTO();

                // Product fields are copied straight from this activity's intent. The defaults of
                // 0 here, and null for the strings, apply when the caller omitted a key.
                productShippingSummaryDTO.productId = getIntent().getLongExtra(INTENT_PARAMS_PRODUCT_ID, 0);
                productShippingSummaryDTO.productImageURL = getIntent().getStringExtra(INTENT_PARAMS_PRODUCT_IMAGE_URL);
                productShippingSummaryDTO.productName = getIntent().getStringExtra(INTENT_PARAMS_PRODUCT_NAME);
                productShippingSummaryDTO.quantity = getIntent().getIntExtra(INTENT_PARAMS_PRODUCT_QUANTITY, 0);
                productShippingSummaryDTO.rpPerUnit = getIntent().getIntExtra(INTENT_PARAMS_PRODUCT_RP_POINT, 0);

                productShippingSummaryDTO.shippingName = strUserName;
                productShippingSummaryDTO.shippingContactNumber = strContactNumber;
                productShippingSummaryDTO.shippingAddress = strShippingAddress;

                // The DTO is serialized with Gson and sent under "productSummary", so the
                // receiving screen must read the same key and parse the same field names.
                Gson gson = new Gson();
                String productShippingSummaryJson = gson.toJson(productShippingSummaryDTO);

                Intent toShippingSummary = new Intent(context, ProductShippingSummaryActivity.class);
                toShippingSummary.putExtra("productSummary", productShippingSummaryJson);
                // Started for a result so that this screen can either close together with the
                // summary screen or re-enable Next, depending on the outcome.
                startActivityForResult(toShippingSummary, REQUEST_PRODUCT_REDEMPTION);
            }
        });

        // Tapping the background container hides the soft keyboard and removes focus from the text
        // fields. Any view's window token identifies this window, so using the state field's token
        // works for every field.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(shippingState.getWindowToken(), 0);

                txtUserName.clearFocus();
                txtContactNumber.clearFocus();
                txtAddress1.clearFocus();
                txtAddress2.clearFocus();
                txtPostcode.clearFocus();
                txtCity.clearFocus();
            }
        });
    }

    /**
     * Re-enables the state field after the click listener disabled it, once the picker has closed
     * and this screen is in front again. On the first resume it is already enabled, so the call
     * changes nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(shippingState != null) {
            shippingState.setEnabled(true);
        }
    }

    /**
     * Dispatches on the request code. REQUEST_STATE fills the state field,
     * REQUEST_PRODUCT_REDEMPTION passes the summary screen's outcome along, and any other code
     * goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_STATE) {
            // A picker result other than RESULT_OK leaves the state field and Next exactly as they
            // were.
            if(resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    // A missing intent, or a null or empty "shippingState" extra, forces Next to
                    // disabled even though RESULT_OK was returned.
                    if(data.getStringExtra("shippingState") != null && data.getStringExtra("shippingState").length() > 0) {
                        // setText also fires the state field's TextWatcher, which runs the same
                        // completeness check; the explicit check below repeats it with the same
                        // outcome.
                        shippingState.setText(data.getStringExtra("shippingState"));

                        String strUserName = txtUserName.getText().toString().trim();
                        String strContactNumber = txtContactNumber.getText().toString().trim();
                        String strAddress1 = txtAddress1.getText().toString().trim();
                        String strPostcode = txtPostcode.getText().toString().trim();
                        String strCity = txtCity.getText().toString().trim();
                        String strState = shippingState.getText().toString().trim();
                        String strCountry = strSelectedCountry;

                        if(strUserName.length() > 0 && strContactNumber.length() > 0 && strAddress1.length() > 0 && strPostcode.length() > 0 && strCity.length() > 0 && strState.length() > 0 && strCountry.length() > 0) {
                            buttonStateListener(true);
                        } else
                            buttonStateListener(false);
                    } else
                        buttonStateListener(false);
                } else
                    buttonStateListener(false);
            }
        } else if(requestCode == REQUEST_PRODUCT_REDEMPTION) {
            // A successful summary closes this screen too and reports RESULT_OK to whoever started
            // it.
            if(resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // Only RESULT_CANCELED re-enables Next. Any other non-OK code leaves it disabled
                // from the click at the start of the Next handler.
                if(resultCode == Activity.RESULT_CANCELED) {
                    btnNextProductShippingInfo.setEnabled(true);
                }
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the label of the chosen entry, such as the Indonesia string at position 1. The new
     * label is read by the next completeness check and by the address string built on Next; this
     * callback itself does not re-run the check.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        strSelectedCountry = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The background drawable and the enabled flag are always switched together, so a gray button
     * is never clickable and a solid one always is.
     */
    private void buttonStateListener(boolean state) {
        if(state) {
            btnNextProductShippingInfo.setBackgroundResource(R.drawable.solid_button);
            btnNextProductShippingInfo.setEnabled(true);
        } else {
            btnNextProductShippingInfo.setBackgroundResource(R.drawable.solid_button_gray);
            btnNextProductShippingInfo.setEnabled(false);
        }
    }
}
