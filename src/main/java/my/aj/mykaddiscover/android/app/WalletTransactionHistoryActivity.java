/*
 * Shows the cached wallet's transaction history as a paged list. onCreate wires the views and
 * listeners, then calls performGetTransactionHistory(true) to ask SSMobileWalletSdk for page 1.
 * The SDK calls back onSubmitRequest to reach the server, then either onResponseCompleted or
 * onError. onResponseCompleted appends rows to walletTransactionList, the same list the adapter
 * holds, and advances pageNo. Swipe-to-refresh and a successful top-up reset paging, and reaching
 * the bottom of the list requests the next page, guarded by loadingMore and by the load-more flag
 * kept in noMoreData. Tapping a spending, top-up or withdrawal row opens the detail screen with
 * that row as JSON.
 */
package my.aj.mykaddiscover.android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.WalletTransactionHistoryListAdapter;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletSDK.SSMobileWalletSdk;
import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSTransactionVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSTransactionHistoryModelVO;

public class WalletTransactionHistoryActivity extends SwipeBackActivity {

    // Layout Defined Variables
    private ListView mssPayTransHistoryListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ContentLoadingProgressBar loadingProgressBar;
    private RelativeLayout walletTransHistoryEmptyLayout;
    private Button topUpButton;

    // Adapter
    private WalletTransactionHistoryListAdapter walletTransactionHistoryAdapter;

    // Other Variables
    private Context context = WalletTransactionHistoryActivity.this;
    /**
     * Read once in onCreate from AppCache and sent with every page request; a refresh does not
     * read it again.
     */
    private String walletId;
    /**
     * The adapter is built on this list instance, so it is changed in place (appended on each
     * page, cleared on reset) and each change is followed by notifyDataSetChanged rather than
     * replacing the list.
     */
    private ArrayList<SSTransactionVO> walletTransactionList = new ArrayList<>();
    /**
     * Next page number to request, starting at 1; onResponseCompleted increments it only when a
     * page brought at least one row, so a page that came back empty is asked for again on the next
     * bottom scroll.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Starts true so scroll events cannot start a second request before the first response
     * arrives; onResponseCompleted and onError clear it.
     */
    private boolean loadingMore = true;
    /**
     * Incremented on each reset so that a response to a request sent before the reset is ignored.
     */
    private int requestGeneration = 0;
    /**
     * Holds isLoadMoreAvailable from the first card of the latest response and is set false on
     * reset; the scroll listener loads another page only while it is true.
     */
    private boolean noMoreData;
    /**
     * Matched in onActivityResult to recognise the return from WalletTopUpActivity.
     */
    private final int REQUEST_TOP_UP = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_transaction_history);
        ButterKnife.bind(this);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        // Draw the status bar background in white
        Window window = getWindow();
        // The translucent flag is cleared and system bar backgrounds are drawn because
        // setStatusBarColor only takes effect with that window setup.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        // Set Reference
        mssPayTransHistoryListView = (ListView) findViewById(R.id.mssPayTransHistoryListView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        loadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.loadingProgressBar);
        walletTransHistoryEmptyLayout = (RelativeLayout) findViewById(R.id.walletTransHistoryEmptyLayout);
        topUpButton = (Button) findViewById(R.id.topUpButton);

        // Set custom toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        AppImageView backButton = (AppImageView) toolbar.findViewById(R.id.toolbarBackIcon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result as onBackPressed, with no extras, so the caller can tell this exit
                // from the access-denied one by the missing error extra.
                setResult(RESULT_OK);
                WalletTransactionHistoryActivity.this.finish();
            }
        });
        CustomFontTextView toolbarTitle = (CustomFontTextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.wallet_transaction_history_top_bar_title));

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Set Progress Circle Color
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.my_primary_color), PorterDuff.Mode.MULTIPLY);

        // Get the cached wallet id
        walletId = AppCache.getString("WALLET_ID_PREF");

        // Initialize adapter
        walletTransactionHistoryAdapter = new WalletTransactionHistoryListAdapter(context, walletTransactionList);
        // The adapter reads from walletTransactionList, which is why the fetch code mutates that
        // list rather than assigning a new one.
        mssPayTransHistoryListView.setAdapter(walletTransactionHistoryAdapter);

        // Set SwipeRefreshLayout Listener
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull resets to page 1 and clears the list; the refresh spinner is stopped in
                // whichever callback arrives.
                performGetTransactionHistory(true);
            }
        });

        // Load the next page when the user scrolls to the bottom
        mssPayTransHistoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

           @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // noMoreData carries the server's load-more flag, so paging continues only while
                // it is true; after a reset it stays false until the first response sets it.
                if (!noMoreData) {
                    return;
                }

                // onScroll fires on every scroll frame while the last row is visible, and
                // loadingMore is set before the call so later frames cannot send the same page
                // again. Example: with 10 rows and 6 visible from index 4, 4 + 6 == 10, so the
                // page held in pageNo is requested.
                if(firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore)
                {
                    loadingMore = true;
                    performGetTransactionHistory(false);
                }
            }
        });

        topUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until onResume re-enables it, so a double tap cannot
                // open two top-up screens.
                topUpButton.setEnabled(false);

                Intent intent = new Intent(context, WalletTopUpActivity.class);
                startActivityForResult(intent, REQUEST_TOP_UP);
            }
        });

        // Listen the when user clicked on Wallet Transaction Item
        mssPayTransHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is disabled until onResume, which blocks repeated taps while the detail
                // screen opens; the else branch re-enables it at once because nothing is opened.
                mssPayTransHistoryListView.setEnabled(false);

                SSTransactionVO item = walletTransactionList.get(position);
                // The raw type id is mapped to the SDK enum so it can be compared with the three
                // kinds the detail screen knows how to render.
                SSMobileWalletCoreEnumType.TransactionType transactionType = SSMobileWalletCoreEnumType.TransactionType.fromId(item.getTransactionType().getId());

                if (transactionType == SSMobileWalletCoreEnumType.TransactionType.TransactionTypeSpending ||
                        transactionType == SSMobileWalletCoreEnumType.TransactionType.TransactionTypeTopUp ||
                        transactionType == SSMobileWalletCoreEnumType.TransactionType.TransactionTypeWithdrawal) {

                    Intent intent = new Intent(context, WalletTransactionHistoryDetailActivity.class);
                    // The row is serialized with Gson under INTENT_PARAMS_TRANSACTION_VO and
                    // parsed back into SSTransactionVO by WalletTransactionHistoryDetailActivity.
                    intent.putExtra(WalletTransactionHistoryDetailActivity.INTENT_PARAMS_TRANSACTION_VO, new Gson().toJson(item));
                    startActivity(intent);
                } else {
                    mssPayTransHistoryListView.setEnabled(true);
                }
            }
        });

        // Calling the Wallet Transaction History API
        performGetTransactionHistory(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null checks cover an onResume that runs without these views set; otherwise this
        // re-enables the controls that the click handlers disabled before opening another screen.
        if (mssPayTransHistoryListView != null) {
            mssPayTransHistoryListView.setEnabled(true);
        }

        if (topUpButton != null) {
            topUpButton.setEnabled(true);
        }
    }

    /**
     * Fetches a page of the wallet's transaction history and appends it to the list.
     * @param resetPaging - whether to restart from the first page and clear the current list
     */
    private void performGetTransactionHistory(boolean resetPaging){
        // The list is cleared before the request is sent, and the adapter is told at once, so the
        // list view never shows rows that are gone.
        if(resetPaging == true){
            // Bumping the generation makes onResponseCompleted drop any response to a request sent
            // before this reset, so an old page is not appended to the freshly cleared list.
            this.requestGeneration++;
            this.pageNo = 1;
            // pageSize is set back to 10 here as well; no other code in this class changes it.
            this.pageSize = 10;
            this.noMoreData = false;
            this.walletTransactionList.clear();
            this.walletTransactionHistoryAdapter.notifyDataSetChanged();
        }

        SSTransactionHistoryModelVO ssTransactionHistoryModelVO = new SSTransactionHistoryModelVO();
        ssTransactionHistoryModelVO.setWalletId(walletId);
        ssTransactionHistoryModelVO.setPagingNo(this.pageNo);
        ssTransactionHistoryModelVO.setItemsPerPage(this.pageSize);
        ssTransactionHistoryModelVO.setSearchWalletCardId(null);
        // Captured per request so the callback can compare it with the field's value at the time
        // the response arrives.
        final int generation = this.requestGeneration;

        try {
            // A NullArgumentException from the SDK is caught below and only printed; the catch
            // itself resets no spinner or loadingMore.
            SSMobileWalletSdk.performGetTransactionHistory(this, ssTransactionHistoryModelVO, new SSWalletSdkListener() {
                @Override
                public String onSubmitRequest(String s, String s1) {
                    Util.log("*** PerformGetTransactionHistory : onSubmitRequest :: " + s1);

                    String responsePayload = null;
                    // When s is non-null, Util.callPassingPayload sends s and s1 to the
                    // transaction history endpoint, and its result is returned to the SDK as the
                    // response; when s is null nothing is sent and null is returned.
                    if (s != null) {
                        responsePayload = Util.callPassingPayload(s, s1, Constants.MSS_SERVER_API_ENDPOINT_TRANSACTION_HISTORY);
                    }

                    return responsePayload;
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    Util.log("*** PerformGetTransactionHistory : onResponseCompleted ***");
                    // Example: a refresh moves the generation to 2 while a page request from
                    // generation 1 is still in flight; that old response arrives with 1 != 2 and
                    // is ignored.
                    if (generation != requestGeneration) {
                        return;
                    }

                    // The SDK delivers the response as the base SSResponseVO, and the cast assumes
                    // it is the history model.
                    SSTransactionHistoryModelVO historyModelVO = (SSTransactionHistoryModelVO) ssResponseVO;
                    Util.log("*** SSTransactionHistoryModelVO :: " + new Gson().toJson(historyModelVO));

                    // Only the first card is read; a null list, an empty list or a null first card
                    // leaves both noMoreData and the rows unchanged.
                    if (historyModelVO.getTransactionCardList() != null && !historyModelVO.getTransactionCardList().isEmpty() && historyModelVO.getTransactionCardList().get(0) != null) {
                        noMoreData = historyModelVO.getTransactionCardList().get(0).isLoadMoreAvailable();
                        if (historyModelVO.getTransactionCardList().get(0).getTransactionList() != null &&
                                historyModelVO.getTransactionCardList().get(0).getTransactionList().size() > 0) {
                            for (SSTransactionVO ssTransactionVO : historyModelVO.getTransactionCardList().get(0).getTransactionList()) {
                                walletTransactionList.add(ssTransactionVO);
                            }
                            // pageNo advances only after rows were appended; for example, page 2
                            // bringing 10 rows makes the next request ask for page 3.
                            pageNo++;
                        }
                    }

                    // The empty view depends on the total number of loaded rows, not on this page,
                    // so an empty later page keeps the existing list visible.
                    if (walletTransactionList != null && walletTransactionList.size() > 0) {
                        walletTransHistoryEmptyLayout.setVisibility(View.GONE);
                    } else {
                        walletTransHistoryEmptyLayout.setVisibility(View.VISIBLE);
                    }

                    // Cleared after appending so the next bottom scroll can request the following
                    // page.
                    loadingMore = false;
                    walletTransactionHistoryAdapter.notifyDataSetChanged();
                    loadingProgressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(final SSError ssError) {
                    Util.log("*** PerformGetTransactionHistory : onError - " + ssError.getMessage() + " | " + ssError.getCode());

                    // Cleared on every error so a later bottom scroll can retry the same pageNo,
                    // which was not advanced.
                    loadingMore = false;

                    loadingProgressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    walletTransactionHistoryAdapter.notifyDataSetChanged();

                    // For application-type errors only the access-denied code acts: it clears the
                    // cached wallet login and wallet info, then closes the screen with the code in
                    // the result. Other application errors leave the screen as it is and show no
                    // message.
                    if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {

                            if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                AppCache.clearWalletLoginID();
                            }

                            if (AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }

                            Intent intent = new Intent();
                            intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, ssError.getCode());
                            setResult(RESULT_OK, intent);
                            WalletTransactionHistoryActivity.this.finish();
                        }
                    } else {
                        // Any other error type shows a non-cancelable dialog with the message and
                        // code. The OK handler still checks for access denied, so the same
                        // sign-out and exit happen after the user acknowledges it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.alert_dialog_info_title));
                        builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                        builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {

                                    // This branch tests login with isWalletLogin, while the
                                    // application-error branch checks the WALLET_LOGIN_ID_PREF
                                    // string directly.
                                    if (AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }
                                    if (AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }

                                    Intent intent = new Intent();
                                    intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, ssError.getCode());
                                    setResult(RESULT_OK, intent);
                                    WalletTransactionHistoryActivity.this.finish();
                                }
                            }
                        });
                        builder.show();
                    }
                }
            });
        } catch (NullArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK top-up triggers a reload; the empty view is hidden and the spinner
        // shown before paging resets to page 1.
        if (requestCode == REQUEST_TOP_UP) {
            if (resultCode == RESULT_OK) {
                // Refresh the transaction history
                walletTransHistoryEmptyLayout.setVisibility(View.GONE);
                loadingProgressBar.setVisibility(View.VISIBLE);
                performGetTransactionHistory(true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key returns RESULT_OK, the same as the toolbar back icon.
        setResult(RESULT_OK);
        WalletTransactionHistoryActivity.this.finish();
    }
}
