/*
 * Requests the sub-categories of the shop root from AppApi.retrieveSubCategory, drops the bill
 * payment category, and shows the rest through ReloadTypeViewAdapter. The adapter and callOnClick
 * share reloadTypeList, which each reply refills in place, so a tapped row's position maps
 * straight to the category shown there. A chosen category starts ShopOneTimeActivity for a result,
 * and onActivityResult passes RESULT_OK upward and closes.
 */
package my.aj.mykaddiscover.android.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.raltalin.android.http.DataHandler;

import java.util.ArrayList;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.ReloadTypeViewAdapter;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.component.ReloadTypeViewCallBack;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.ShopCategoryDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

/**
 * Lists the top-level shop categories for reloads and vouchers (bill payment has its own screen).
 * A tapped type opens the one-time purchase screen for it, and a finished purchase closes this
 * screen with RESULT_OK.
 */
public class ReloadTypeActivity extends AppCompatActivity implements ReloadTypeViewCallBack {

    /**
     * The shop's top-level categories are the sub-categories of its root.
     */
    private static final long SHOP_ROOT_CATEGORY_ID = 0;

    /**
     * Request code that ties ShopOneTimeActivity's reply to onActivityResult.
     */
    private final int REQUEST_PURCHASE_PRODUCT = 102;

    private Context context;

    private ContentLoadingProgressBar loadingProgressBar;
    private TextView lblEmptyPage;

    private ReloadTypeViewAdapter reloadTypeViewAdapter;
    /**
     * Handed to the adapter at construction. It is cleared and refilled rather than replaced, so
     * the adapter always sees the current items.
     */
    private ArrayList<ShopCategoryDTO> reloadTypeList = new ArrayList<>();

    /**
     * True between onStart and onStop; gates the failure dialog.
     */
    private boolean contextActive;

    public ReloadTypeActivity() {
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialised before the language is applied and the layout is inflated.
        AppCache.init(context);

        Util.applyChangeLanguage(ReloadTypeActivity.this);

        setContentView(R.layout.activity_reload_type);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        ListView reloadTypeListView = (ListView) findViewById(R.id.reloadTypeListView);
        loadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.loadingProgressBar);
        lblEmptyPage = (TextView) findViewById(R.id.lblEmptyPage);

        Toolbar toolBarTopBar = (Toolbar) findViewById(R.id.toolbarReloadType);
        AppImageView toolbarBackIcon = (AppImageView) toolBarTopBar.findViewById(R.id.toolbarBackIcon);
        CustomFontTextView lblTopBarTitle = (CustomFontTextView) toolBarTopBar.findViewById(R.id.toolbarTitle);

        lblTopBarTitle.setText(getString(R.string.mobile_reload_activity_top_bar_title));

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

        loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.my_primary_color), PorterDuff.Mode.MULTIPLY);

        // This activity is passed as the ReloadTypeViewCallBack, so row taps arrive at
        // callOnClick.
        reloadTypeViewAdapter = new ReloadTypeViewAdapter(context, reloadTypeList, this);
        reloadTypeListView.setAdapter(reloadTypeViewAdapter);

        // Loaded once per creation of the screen.
        retrieveReloadTypes();
    }

    @Override
    protected void onStart() {
        super.onStart();
        contextActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        contextActive = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PURCHASE_PRODUCT) {
            // Only a finished purchase closes this screen. A cancelled one leaves the list open
            // for another choice.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void callOnClick(int position) {
        // position indexes the same filtered list the adapter displays. For example, with
        // categories A, bill payment and B, the list holds A and B, and position 1 opens B.
        ShopCategoryDTO shopCategoryDTO = reloadTypeList.get(position);

        Intent intent = new Intent(context, ShopOneTimeActivity.class);
        // The category id and name are the extras ShopOneTimeActivity is started with.
        intent.putExtra(ShopOneTimeActivity.INTENT_PARAMS_CATEGORY_ID, shopCategoryDTO.id);
        intent.putExtra(ShopOneTimeActivity.INTENT_PARAMS_CATEGORY_NAME, shopCategoryDTO.name);
        startActivityForResult(intent, REQUEST_PURCHASE_PRODUCT);
    }

    private void retrieveReloadTypes() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        // The empty label is hidden during a load and shown again only if the reply leaves
        // nothing.
        lblEmptyPage.setVisibility(View.GONE);

        AppApi.retrieveSubCategory(SHOP_ROOT_CATEGORY_ID, new DataHandler<ShopCategoryDTO>(ShopCategoryDTO.class) {
            @Override
            public void onSuccess(ShopCategoryDTO shopCategoryDTO) {
                loadingProgressBar.setVisibility(View.GONE);

                // Cleared first so that a reply never adds to items from an earlier one.
                reloadTypeList.clear();
                if (shopCategoryDTO != null && shopCategoryDTO.resources != null) {
                    for (ShopCategoryDTO dto : shopCategoryDTO.resources) {
                        // Any category whose id equals the bill payment constant is skipped; all
                        // others keep the server's order.
                        if (dto.id != Constants.SHOP_BILL_PAYMENT) {
                            reloadTypeList.add(dto);
                        }
                    }
                }
                // Must follow the list change so the ListView redraws from the new contents.
                reloadTypeViewAdapter.notifyDataSetChanged();

                // Also covers a null reply, and a reply whose only category is bill payment.
                if (reloadTypeList.size() == 0) {
                    lblEmptyPage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(ShopCategoryDTO shopCategoryDTO) {
                // On failure, the list and empty label are left unchanged, and the dialog shows
                // only while the screen is started.
                loadingProgressBar.setVisibility(View.GONE);

                if (contextActive) {
                    Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_retrieve_shop_category_failed_message));
                }
            }
        });
    }
}
