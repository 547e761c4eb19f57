/*
 * Shows the shipping states of one country, loaded from a bundled JSON resource, and returns the
 * state the user taps to the calling screen. onCreate sets up the window and toolbar, and creates
 * the adapter over productShippingList. It then reads the intent's country code and calls
 * retrieveShippingState. That method loads the raw resource through readTextFile, parses it with
 * Gson, appends the states to the same list and marks the preselected one. The adapter must exist
 * before retrieveShippingState runs, because that method notifies and updates it.
 */
package my.aj.mykaddiscover.android.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.ProductShippingStateAdapter;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.model.ProductShippingCountryDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

public class ProductShippingStateActivity extends SwipeBackActivity {
    /**
     * Extra keys callers use to pass the country code and the name of the currently chosen state.
     */
    public static final String INTENT_PARAMS_COUNTRY_CODE = "countryCode";
    public static final String INTENT_PARAMS_STATE_NAME = "stateName";

    private Context context = this;
    private ProductShippingStateAdapter stateAdapter;
    /**
     * List handed to the adapter and filled only by retrieveShippingState; the click handler
     * indexes it by row position, so its order must match the rows shown.
     */
    private ArrayList<String> productShippingList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCache.init(context);
        ButterKnife.bind(ProductShippingStateActivity.this);
        Util.applyChangeLanguage(ProductShippingStateActivity.this);
        setContentView(R.layout.activity_product_shipping_state);
        // Lets the user dismiss the screen by swiping from the left edge.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        Window window = getWindow();
        // Clearing the translucent flag and enabling system bar backgrounds is needed for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(ProductShippingStateActivity.this, R.color.colorWhite));

        CustomFontTextView currentCountryText = (CustomFontTextView) findViewById(R.id.currentCountryText);
        ListView stateListView = (ListView) findViewById(R.id.stateListView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarProductShippingState);
        CustomFontTextView toolBarTitle = (CustomFontTextView) toolbar.findViewById(R.id.toolbarTitle);
        AppImageView toolBarCloseToolBar = (AppImageView) toolbar.findViewById(R.id.toolbarCloseIcon);

        toolBarTitle.setText(getString(R.string.product_shipping_state_activity_top_bar_title));
        toolBarCloseToolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(toolbar);

        // The default title and up arrow are hidden because the toolbar's own title view and close
        // icon are used instead.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        stateAdapter = new ProductShippingStateAdapter(context, productShippingList);
        stateListView.setAdapter(stateAdapter);

        // With no extras or a missing or empty country code, the list stays empty and no country
        // label is set; any code other than Indonesia falls back to the Malaysia label and list.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getStringExtra(INTENT_PARAMS_COUNTRY_CODE) != null && getIntent().getStringExtra(INTENT_PARAMS_COUNTRY_CODE).length() > 0) {
                if (getIntent().getStringExtra(INTENT_PARAMS_COUNTRY_CODE).equals(Constants.COUNTRY_CODE_INDONESIA)) {
                    currentCountryText.setText(getString(R.string.dialog_country_indonesia));

                    retrieveShippingState(true, getIntent().getStringExtra(INTENT_PARAMS_STATE_NAME));
                } else if (getIntent().getStringExtra(INTENT_PARAMS_COUNTRY_CODE).equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                    currentCountryText.setText(getString(R.string.dialog_country_malaysia));

                    retrieveShippingState(false, getIntent().getStringExtra(INTENT_PARAMS_STATE_NAME));
                } else {
                    currentCountryText.setText(getString(R.string.dialog_country_malaysia));

                    retrieveShippingState(false, getIntent().getStringExtra(INTENT_PARAMS_STATE_NAME));
                }
            }
        }

        stateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes productShippingList directly to get the state string
                // returned under "shippingState".
                stateAdapter.setStatePosition(position);

                Intent intent = new Intent();
                intent.putExtra("shippingState", productShippingList.get(position));

                // Closing through the toolbar icon calls finish without setResult, so the caller
                // receives the default cancelled result instead.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * isIndonesia picks which country entry supplies the states, and currentShippingState is
     * matched case-insensitively to choose the row to mark.
     */
    private void retrieveShippingState(boolean isIndonesia, String currentShippingState) {
        String countryJson = readTextFile(getResources().openRawResource(R.raw.mss_country));
        Gson gson = new Gson();

        ProductShippingCountryDTO productShippingCountryDTO = gson.fromJson(countryJson, ProductShippingCountryDTO.class);
        // For states [A, B, C] and current "b", this becomes 1; for "x" it stays 0, and because
        // the name is non-empty row 0 is still marked.
        int statePosition = 0;

        // Country entry 1 is used for Indonesia, entry 0 for Malaysia and any other code
        if (isIndonesia) {
            if (productShippingCountryDTO.country.get(1).states != null && productShippingCountryDTO.country.get(1).states.size() > 0) {
                for (int i = 0; i < productShippingCountryDTO.country.get(1).states.size(); i++) {
                    String state = productShippingCountryDTO.country.get(1).states.get(i);

                    // If a name appears twice, the last matching index wins, because each match
                    // overwrites statePosition.
                    if (currentShippingState != null && currentShippingState.length() > 0 && currentShippingState.equalsIgnoreCase(state)) {
                        statePosition = i;
                    }

                    productShippingList.add(state);
                }
            }
        } else {
            if (productShippingCountryDTO.country.get(0).states != null && productShippingCountryDTO.country.get(0).states.size() > 0) {
                for (int i = 0; i < productShippingCountryDTO.country.get(0).states.size(); i++) {
                    String state = productShippingCountryDTO.country.get(0).states.get(i);

                    if (currentShippingState != null && currentShippingState.length() > 0 && currentShippingState.equalsIgnoreCase(state)) {
                        statePosition = i;
                    }

                    productShippingList.add(state);
                }
            }
        }

        // Called once after all states are added, so the list view refreshes with the complete
        // list.
        stateAdapter.notifyDataSetChanged();

        // The row is marked only when a state name was passed; with a null or empty name no row is
        // marked.
        if (currentShippingState != null && currentShippingState.length() > 0) {
            stateAdapter.setStatePosition(statePosition);
        }
    }

    /**
     * Reads the whole stream into memory in 1 KB chunks and decodes it with the platform default
     * charset; on IOException it returns whatever bytes were read before the failure.
     */
    public String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;

        try {
            // read returns -1 at end of stream, and only the first len bytes of buf are valid on
            // each pass.
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }

            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
        }

        return outputStream.toString();
    }
}
