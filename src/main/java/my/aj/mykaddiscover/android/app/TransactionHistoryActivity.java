/*
 * Builds the transaction history screen: it sets a white status bar, a toolbar with a fixed title
 * and a back icon, and a ViewPager whose adapter supplies one page per history tab. The TabLayout
 * is bound to the pager, so switching tabs and swiping stay in step. Leaving the screen by either
 * route goes through onBackPressed, which reports RESULT_OK to the caller.
 */
package my.aj.mykaddiscover.android.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.TransactionHistoryViewPagerAdapter;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Util;

/**
 * The member's transaction history in tabs (all, outlet, online, and prepaid outside Indonesia),
 * one TransactionHistoryListFragment each. It returns RESULT_OK, since a transaction confirmed or
 * voided from here changes the balances the profile shows.
 */
public class TransactionHistoryActivity extends AppCompatActivity {

    private Context context;

    public TransactionHistoryActivity() {
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AppCache is initialised before applyChangeLanguage and before the layout is inflated.
        AppCache.init(context);

        Util.applyChangeLanguage(TransactionHistoryActivity.this);

        setContentView(R.layout.activity_transaction_history);

        Window window = getWindow();
        // The translucent flag must be cleared and system bar drawing enabled for
        // setStatusBarColor to apply.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarTransactionHistory);
        CustomFontTextView toolbarTitle = (CustomFontTextView) toolbar.findViewById(R.id.toolbarTitle);
        AppImageView toolbarBackIcon = (AppImageView) toolbar.findViewById(R.id.toolbarBackIcon);
        toolbarTitle.setText("Transaction History");

        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed, so the toolbar icon and the system back key both
                // set RESULT_OK.
                onBackPressed();
            }
        });

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        ViewPager transactionHistoryViewPager = (ViewPager) findViewById(R.id.transactionHistoryViewPager);
        TabLayout transactionHistoryTabLayout = (TabLayout) findViewById(R.id.transactionHistoryTabLayout);

        // The page fragments are managed by this activity's support fragment manager.
        transactionHistoryViewPager.setAdapter(new TransactionHistoryViewPagerAdapter(context, getSupportFragmentManager()));
        // setupWithViewPager creates one tab per adapter page and keeps tab selection and the
        // current page in step.
        transactionHistoryTabLayout.setupWithViewPager(transactionHistoryViewPager);
    }

    @Override
    public void onBackPressed() {
        // The result is set before finish, so the caller receives RESULT_OK whenever this screen
        // is left by back.
        setResult(RESULT_OK);
        finish();
    }
}
