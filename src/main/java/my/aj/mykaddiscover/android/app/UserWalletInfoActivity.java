/*
 * Shows a wallet screen with the first wallet card's balance, the wallet id and a paged list of
 * transactions, and opens screens for top-up, withdrawal, PIN change, profile and full history. On
 * create it picks a start path. Coming from registration, or with a wallet login and cached wallet
 * JSON, it syncs at once. Otherwise it runs SDK init, then login (through an OTP screen if the SDK
 * asks), then sync. Each SDK listener's onSubmitRequest hands the SDK payload to
 * Util.callPassingPayload with a fixed endpoint and returns the reply string to the SDK. walletId,
 * cardId, the paging fields, the shared progressDialog and the active flag link the flows, and
 * child-screen results come back through onActivityResult.
 */
package my.aj.mykaddiscover.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.raltalin.android.http.DataHandler;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.ViewDragHelper;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.WalletTransactionHistoryAdapter;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.WalletDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletSDK.SSMobileWalletSdk;
import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkEnum;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkCdcvmListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkLoginListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSyncDataListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkWithdrawalListener;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSCdcvmVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSTransactionVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSLoginModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSTransactionHistoryModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletCardModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWithdrawalModelVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most SDK error handlers here share one pattern. An error whose type is not
 * SSErrorTypeApplication shows a non-cancelable dialog with the message and code. If its OK is
 * pressed for the access-denied code, it clears the cached wallet login and wallet info and
 * finishes with RESULT_OK. An application-type access-denied error does the same clearing and
 * finishing without a dialog. The login flow is the exception: it finishes without clearing
 * anything.
 */
public class UserWalletInfoActivity extends SwipeBackActivity {

    /**
     * Holds the formatted balance set by performSyncData; both back paths return this label's text
     * to the caller under Constants.WALLET_BALANCE, so its current text is what the caller gets.
     */
    private TextView lblActiveTotalBalanceValue;
    private ImageButton btnTopUpMssPayWalletInfo;
    private Button btnSeeMoreTransactionHistoryList;
    private ListView mssPayTransHistoryListView;
    /**
     * The loading layout covers the profile area while a sync runs; the empty layout shows when
     * walletTransactionList has no entries after a history response.
     */
    private RelativeLayout loadingProgressBarLayout, walletTransHistoryEmptyLayout;
    private LinearLayout layoutMSSProfileWalletInfo, layoutWithdrawMssPayWalletInfo, layoutMssPayEPinWalletInfo,
            mssPayProfileLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private WalletTransactionHistoryAdapter walletTransactionHistoryAdapter;
    private Button topUpButton;

    /**
     * Set during field initialization to the activity itself, so every dialog builder, intent and
     * adapter below uses the activity as context.
     */
    private Context context = UserWalletInfoActivity.this;
    /**
     * Created on the first withdraw or PIN-change click and kept; later clicks call show() on the
     * same instance, so every flow that dismisses it affects whichever of the two started it.
     */
    private ProgressDialog progressDialog;
    /**
     * Created in onCreate; the sync, CDCVM-validation, PIN-change and login listeners log through
     * this field, while several other listeners build their own local Gson.
     */
    private Gson gson;
    /**
     * walletId comes from AppCache "WALLET_ID_PREF". cardId is set only from the first wallet
     * card, by a sync success or by the cached data read on a sync error. Until then it keeps its
     * default null, and performWithdrawCheck passes whatever value it holds.
     */
    private String walletId, cardId;

    /**
     * Distinct request codes matched in onActivityResult. REQUEST_VALIDATE_CDCVM is used for the
     * OTP screen opened by the PIN-change flow. REQUEST_TOP_UP and REQUEST_TOP_UP_HISTORY_LIST
     * both open the same top-up screen, and their results differ: the first re-syncs the balance,
     * the second reloads the history list.
     */
    private final int REQUEST_VALIDATE_CDCVM = 111;
    private final int REQUEST_TOP_UP = 222;
    private final int REQUEST_WITHDRAW = 333;
    private final int REQUEST_LOGIN_OTP_VALIDATE = 444;
    private final int REQUEST_WALLET_TRANSACTION = 555;
    private final int REQUEST_WALLET_PROFILE = 666;
    private final int REQUEST_TOP_UP_HISTORY_LIST = 777;

    /**
     * When this extra is true, onCreate syncs straight away, and a successful sync posts the
     * wallet id and first card id to the app server through createSaveWalletIdBodyString.
     */
    public static final String INTENT_PARAMS_IS_FROM_REGISTER = "isFromRegister";

    /**
     * Passed to the adapter at creation and changed in place (cleared on refresh, appended per
     * page), with notifyDataSetChanged called after each change.
     */
    private ArrayList<SSTransactionVO> walletTransactionList = new ArrayList<>();
    /**
     * pageNo is the next page to request; it starts at 1, goes back to 1 on refresh, and goes up
     * only when a page returned items. pageSize stays 10.
     */
    private int pageNo = 1, pageSize = 10;
    /**
     * loadFailed is set when a history request fails. Clearing loadingMore at once would let the
     * list's own layout pass ask for the failed page again and again, so the next touch scroll
     * clears both.
     */
    private boolean loadingMore = true, noMoreData, loadFailed;
    /**
     * True from onStart or onResume until onStop. Many error handlers build dialogs or dismiss the
     * progress dialog only while it is true, so a stopped screen gets no new dialog.
     */
    private boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind and the findViewById calls below, which
        // all read from it.
        setContentView(R.layout.activity_wallet_info);
        ButterKnife.bind(this);
        // AppCache is initialized with this activity before any of the AppCache reads that follow
        // in onCreate.
        AppCache.init(context);
        // Swipe-back is enabled from the left edge only.
        getSwipeBackLayout().setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        gson = new Gson();

        Window window = getWindow();
        // These flags let the layout draw under the status bar and make the status bar
        // transparent, so the header content runs to the top of the screen.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.ss_transparent));

        ImageView btnBack = (ImageView) findViewById(R.id.btnBackWalletInfo);
        lblActiveTotalBalanceValue = (TextView) findViewById(R.id.lblActiveTotalBalanceValue);
        TextView walletIdLabel = (TextView) findViewById(R.id.lblWalletIdWalletInfo);
        ContentLoadingProgressBar loadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.loadingProgressBar);
        btnTopUpMssPayWalletInfo = (ImageButton) findViewById(R.id.btnTopUpMssPayWalletInfo);
        layoutWithdrawMssPayWalletInfo = (LinearLayout) findViewById(R.id.layoutWithdrawMssPayWalletInfo);
        layoutMssPayEPinWalletInfo = (LinearLayout) findViewById(R.id.layoutMssPayEPinWalletInfo);
        mssPayProfileLayout = (LinearLayout) findViewById(R.id.mssPayUserProfileLayout);
        loadingProgressBarLayout = (RelativeLayout) findViewById(R.id.loadingProgressBarLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mssPayTransHistoryListView = (ListView) findViewById(R.id.mssPayTransHistoryListView);
        walletTransHistoryEmptyLayout = (RelativeLayout) findViewById(R.id.walletTransHistoryEmptyLayout);
        topUpButton = findViewById(R.id.topUpButton);

        btnSeeMoreTransactionHistoryList = (Button) findViewById(R.id.btnSeeMoreTransactionHistoryList);

        layoutMSSProfileWalletInfo = (LinearLayout) findViewById(R.id.layoutMSSProfileWalletInfo);
        // The profile area stays hidden until a sync finishes; its success, error and exception
        // paths each make it visible again.
        mssPayProfileLayout.setVisibility(View.GONE);


        // Tints the indeterminate spinner with the primary color using MULTIPLY blending.
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat
                .getColor(context, R.color.my_primary_color), PorterDuff.Mode.MULTIPLY);

        // The label is filled only when the cached wallet id is non-null and non-empty; otherwise
        // it keeps its layout text.
        if (AppCache.getString("WALLET_ID_PREF") != null && AppCache.getString("WALLET_ID_PREF")
                .length() > 0) {
            walletId = AppCache.getString("WALLET_ID_PREF");
            walletIdLabel.setText(String.format("%s %s", getString(R.string.user_wallet_info_activity_wallet_id_title),
                    walletId));
        }

        // walletId is read again here whatever the check above found, so it may be null or empty.
        // The first history load below skips only null.
        walletId = AppCache.getString("WALLET_ID_PREF");

        // setup tx history listview
        walletTransactionHistoryAdapter = new WalletTransactionHistoryAdapter(context, walletTransactionList);
        mssPayTransHistoryListView.setAdapter(walletTransactionHistoryAdapter);



        // listener
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh always starts again from page 1.
                        // performGetTransactionHistory resets the paging and empties the list
                        // first, and it stops the indicator on both success and error.
                        performGetTransactionHistory(true);
                    }
                }
        );

        //  load more tx history upon reached last item
        mssPayTransHistoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // After a failed page load, only the start of a touch scroll re-arms paging by
                // clearing both flags. A fling or a layout pass cannot re-arm it.
                if (loadFailed && i == SCROLL_STATE_TOUCH_SCROLL) {
                    loadFailed = false;
                    loadingMore = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // noMoreData holds the last response's isLoadMoreAvailable value, so this returns
                // early unless the server reported more pages. Before the first response it is
                // false, so nothing loads from scrolling.
                if (!noMoreData) return;
                // Fires when the last row is visible. For example, with firstVisibleItem 3, 7
                // visible and 10 total, 3 + 7 = 10 triggers a load. loadingMore is set before the
                // request, so repeated onScroll calls during the request do not send another.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore) {
                    loadingMore = true;
                    // walletTransactionList is assigned once at construction, so this check passes
                    // whenever it is reached.
                    if (walletTransactionList != null) performGetTransactionHistory(false);
                }
            }
        });


        // tx history listview - item on click, show tx detail activity
        mssPayTransHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Disabled so a second tap cannot open another detail screen; onResume enables it
                // again, or at once below when the entry opens none.
                mssPayTransHistoryListView.setEnabled(false);
                // position is used directly as an index into walletTransactionList, so list rows
                // must map one-to-one to its entries.
                SSTransactionVO transaction = walletTransactionList.get(position);

                // The enum is resolved from the transaction type's id, and only the comparisons
                // below decide what happens.
                SSMobileWalletCoreEnumType.TransactionType type = SSMobileWalletCoreEnumType.TransactionType
                        .fromId(transaction.getTransactionType().getId());
                // Only spending, top-up and withdrawal entries open a detail screen. Any other
                // type re-enables the list at once, because no screen will open and onResume would
                // not run to enable it.
                if (type == SSMobileWalletCoreEnumType.TransactionType.TransactionTypeSpending
                        || type == SSMobileWalletCoreEnumType.TransactionType.TransactionTypeTopUp
                        || type == SSMobileWalletCoreEnumType.TransactionType.TransactionTypeWithdrawal) {

                    // show tx detail activity
                    Intent intent = new Intent(context, WalletTransactionHistoryDetailActivity.class);
                    // The detail screen receives the whole transaction as a JSON string under
                    // "transactionVO", serialized with a fresh Gson.
                    intent.putExtra("transactionVO", new Gson().toJson(transaction));
                    startActivity(intent);
                } else {
                    mssPayTransHistoryListView.setEnabled(true);
                }
            }
        });



        // back btn - return previous activity
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the balance label's text as shown, currency label included, with
                // RESULT_OK; onBackPressed does the same.
                Intent intent = new Intent();
                intent.putExtra(Constants.WALLET_BALANCE, lblActiveTotalBalanceValue.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });


        // topup wallet btn click - go to topup activity
        btnTopUpMssPayWalletInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set unclickable to stop a second launch; onResume, or a RESULT_OK from the
                // top-up screen, makes it clickable again.
                btnTopUpMssPayWalletInfo.setClickable(false);
                Intent intent = new Intent(context, WalletTopUpActivity.class);
                startActivityForResult(intent, REQUEST_TOP_UP);
            }
        });

        topUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until onResume. Its result code reloads the history list instead of
                // re-syncing the balance.
                topUpButton.setEnabled(false);
                Intent intent = new Intent(context, WalletTopUpActivity.class);
                startActivityForResult(intent, REQUEST_TOP_UP_HISTORY_LIST);
            }
        });

        //  fetch wallet tx history from server
        if (walletId != null) performGetTransactionHistory(true);



        // withdraw btn click
        //   show loading dialog
        //   perform withdraw
        layoutWithdrawMssPayWalletInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled against double taps. The withdraw-check and CDCVM-validation listeners
                // enable it again on each of their exits, and onResume does too.
                layoutWithdrawMssPayWalletInfo.setEnabled(false);
                // The dialog built on the first click is reused, so this only shows it again.
                if (progressDialog != null) {
                    progressDialog.show();
                } else {
                    // Indeterminate and not cancelable, so only code can dismiss it: the listeners
                    // of the withdrawal and PIN-change flows.
                    progressDialog = ProgressDialog.show(context,
                            "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                }
                // Starts the withdrawal chain: check, then CDCVM validation, then the amount
                // screen.
                performWithdrawCheck();
            }
        });


        // cdcvm change btn click
        //   show loading dialog
        //   perform change cdcvm
        layoutMssPayEPinWalletInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled against double taps. The PIN-change listeners do not enable it again;
                // only onResume does.
                layoutMssPayEPinWalletInfo.setEnabled(false);
                if (progressDialog != null) {
                    progressDialog.show();
                } else {
                    progressDialog = ProgressDialog.show(context,
                            "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                }
                // Starts the SDK PIN change. It may divert to an OTP screen, to PIN setup, or to
                // PIN reset after OTP.
                performChangeCDCVM();
            }
        });


        // Init MSS Wallet SDK
        if (getIntent().getBooleanExtra(INTENT_PARAMS_IS_FROM_REGISTER, false)) {
            performSyncData();
        } else {
            if (AppCache.isWalletLogin()) {
                // A wallet login with cached wallet JSON goes straight to sync. A login without
                // the JSON, or no login at all, goes through performInit, whose success decides
                // between login and sync.
                if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") != null && AppCache.getString(
                        "MEMBER_MSS_WALLET_JSON_PREF").length() > 0) {
                    // sync data from server
                    performSyncData();
                } else {
                    // init wallet sdk
                    performInit();
                }
            } else {
                // init wallet sdk
                performInit();
            }
        }

        // see more tx history btn - go to tx history activity
        btnSeeMoreTransactionHistoryList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled until onResume, so a second tap cannot open the full history twice.
                btnSeeMoreTransactionHistoryList.setEnabled(false);
                Intent intent = new Intent(context, WalletTransactionHistoryActivity.class);

                // A result with data finishes this screen with RESULT_OK. A result without data
                // re-syncs the balance.
                startActivityForResult(intent, REQUEST_WALLET_TRANSACTION);
            }
        });


        layoutMSSProfileWalletInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until onResume. Its result finishes this screen only when it carries an
                // access-denied code.
                layoutMSSProfileWalletInfo.setEnabled(false);
                Intent intent = new Intent(context, MssPayProfileActivity.class);
                startActivityForResult(intent, REQUEST_WALLET_PROFILE);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the screen visible for the dialog guards in the error listeners.
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here on, error listeners that check active skip their dialogs and some
        // progress-dialog dismissals.
        active = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each control disabled on click is enabled again here, because onResume runs when any
        // child screen returns, whatever its result. The null checks cover the fields before
        // onCreate has assigned them.
        if (btnTopUpMssPayWalletInfo != null) btnTopUpMssPayWalletInfo.setClickable(true);
        if (mssPayTransHistoryListView != null) mssPayTransHistoryListView.setEnabled(true);
        if (btnSeeMoreTransactionHistoryList != null) btnSeeMoreTransactionHistoryList.setEnabled(true);
        if (topUpButton != null) topUpButton.setEnabled(true);
        if (layoutMSSProfileWalletInfo != null) layoutMSSProfileWalletInfo.setEnabled(true);
        if (layoutWithdrawMssPayWalletInfo != null) layoutWithdrawMssPayWalletInfo.setEnabled(true);
        if (layoutMssPayEPinWalletInfo != null) layoutMssPayEPinWalletInfo.setEnabled(true);


        active = true;
    }

    @Override
    public void onBackPressed() {
        // Same result as the back image: RESULT_OK carrying the displayed balance text.
        Intent intent = new Intent();
        intent.putExtra(Constants.WALLET_BALANCE, lblActiveTotalBalanceValue.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch acts only on RESULT_OK, so a cancelled child screen changes nothing here.
        // This code comes from the OTP screen opened by the PIN-change flow.
        if (requestCode == REQUEST_VALIDATE_CDCVM) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // An OTP-validated forgot-PIN result resets the PIN. An access-denied code in
                    // the data finishes this screen. Data with neither does nothing, and no data
                    // at all re-runs performInit.
                    if (data.getBooleanExtra(Constants.WALLET_OTP_VALIDATE_FORGOT_EPIN_SUCCESS, false)) {
                        performResetCDCVM();
                    } else if (data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR) != null && data
                            .getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR).length() > 0) {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    performInit();
                }
            }
        } else if (requestCode == REQUEST_TOP_UP) {
            if (resultCode == Activity.RESULT_OK) {
                // Made clickable again here as well as in onResume. Data from the top-up screen
                // finishes this screen; no data refreshes the balance.
                btnTopUpMssPayWalletInfo.setClickable(true);
                if (data != null) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Profile hidden and loader shown before the sync, and the sync's listeners
                    // reverse this. The withdraw, full-history and profile branches below do the
                    // same.
                    mssPayProfileLayout.setVisibility(View.GONE);
                    loadingProgressBarLayout.setVisibility(View.VISIBLE);
                    // sync data from server
                    performSyncData();
                }
            }
        } else if (requestCode == REQUEST_LOGIN_OTP_VALIDATE) {
            if (resultCode == Activity.RESULT_OK) {
                // A result with data finishes without setting a result for the caller. No data
                // means the OTP login passed, so the wallet data is synced.
                if (data != null) {
                    finish();
                } else {
                    // sync data from server
                    performSyncData();
                }
            }
        } else if (requestCode == REQUEST_WITHDRAW) {
            if (resultCode == Activity.RESULT_OK) {
                // With data, only an access-denied code finishes this screen. Data without it
                // leaves the screen as it is, and no data re-syncs the balance.
                if (data != null) {
                    if (data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR) != null && data
                            .getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR).length() > 0) {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    mssPayProfileLayout.setVisibility(View.GONE);
                    loadingProgressBarLayout.setVisibility(View.VISIBLE);
                    // sync data from server
                    performSyncData();
                }
            }
        } else if (requestCode == REQUEST_WALLET_TRANSACTION) {
            if (resultCode == Activity.RESULT_OK) {
                // Any data from the full-history screen finishes this screen with RESULT_OK,
                // whatever the data holds.
                if (data != null) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    mssPayProfileLayout.setVisibility(View.GONE);
                    loadingProgressBarLayout.setVisibility(View.VISIBLE);
                    // sync data from server
                    performSyncData();
                }
            }
        } else if (requestCode == REQUEST_WALLET_PROFILE) {
            if (resultCode == Activity.RESULT_OK) {
                // Mirrors the withdraw branch: with data, only an access-denied code finishes; no
                // data re-syncs.
                if (data != null) {
                    if (data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR) != null && data
                            .getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR).length() > 0) {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    mssPayProfileLayout.setVisibility(View.GONE);
                    loadingProgressBarLayout.setVisibility(View.VISIBLE);
                    // sync data from server
                    performSyncData();
                }
            }
        } else if (requestCode == REQUEST_TOP_UP_HISTORY_LIST) {
            if (resultCode == Activity.RESULT_OK) {
                // Hides the empty view and reloads history from page 1. The balance is not
                // re-synced on this path.
                walletTransHistoryEmptyLayout.setVisibility(View.GONE);
                performGetTransactionHistory(true);
            }
        } else {
            // Only codes not handled above reach super.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void performWithdrawCheck() {
        // The withdrawal check sends the wallet id and a card holding only cardId. On success the
        // SDK's result model is passed on as JSON to CDCVM validation, which opens the amount
        // screen.
        SSWithdrawalModelVO withdrawalModelVO = new SSWithdrawalModelVO();
        SSWalletCardVO cardVO = new SSWalletCardVO();
        cardVO.setCardId(cardId);

        withdrawalModelVO.setSelectedWalletCard(cardVO);
        withdrawalModelVO.setWalletId(walletId);


        try {
            // NullArgumentException is caught below; the progress dialog and disabled layout then
            // have to be reset there, because no listener callback will do it.
            SSMobileWalletSdk.performWithdrawalCheck(UserWalletInfoActivity.this, withdrawalModelVO,
                    new SSWalletSdkWithdrawalListener() {
                        @Override
                        public String onSubmitRequest(String ssPayload, String ssPayloadUrl) {
                            Util.log("*** PerformWithdrawalCheck : onSubmitRequest : payloadUrl : " + ssPayloadUrl);
                            // A null payload returns null without any server call; otherwise the
                            // reply of the withdraw-check endpoint goes back to the SDK.
                            if (ssPayload != null) {
                                return Util.callPassingPayload(ssPayload, ssPayloadUrl,
                                        Constants.MSS_SERVER_API_ENDPOINT_WITHDRAW_CHECK);
                            } else return null;
                        }


                        @Override
                        public void shouldPerformConfirmWithdrawal(SSWithdrawalModelVO withdrawalModelVO) {
                        }


                        @Override
                        public void onResponseCompleted(SSResponseVO ssResponseVO) {
                            Util.log("*** PerformWithdrawalCheck : onResponseCompleted ***");
                            // The response is cast to the withdrawal model and serialized. The
                            // progress dialog stays up and the withdraw layout stays disabled,
                            // because the CDCVM listener clears both on its exits.
                            SSWithdrawalModelVO withdrawalModelVO = (SSWithdrawalModelVO) ssResponseVO;
                            Gson gson = new Gson();
                            Util.log("*** SSWithdrawalModelVO :: " + gson.toJson(withdrawalModelVO));

                            performCdcvmValidation(gson.toJson(withdrawalModelVO));
                        }


                        @Override
                        public void onError(SSError ssError) {
                            Util.log("*** PerformWithdrawalCheck : onError - " + ssError.getMessage() + " | " +
                                    ssError.getCode());
                            // The dismissal is skipped while the screen is stopped, but the layout
                            // is enabled in either case.
                            if (progressDialog != null && active) {
                                progressDialog.dismiss();
                            }
                            layoutWithdrawMssPayWalletInfo.setEnabled(true);

                            // A non-application error shows the shared access-denied dialog
                            // pattern, only while active. Application-type errors other than
                            // access-denied only get the cleanup above.
                            if (ssError.getType() != SSErrorType.SSErrorTypeApplication) {
                                if (active) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setCancelable(false);
                                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                                    builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                    builder.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    if (ssError.getCode().equalsIgnoreCase(
                                                            Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                        if (AppCache.isWalletLogin()) {
                                                            AppCache.clearWalletLoginID();
                                                        }
                                                        if (AppCache.isHaveWalletInfo()) {
                                                            AppCache.clearWalletInfo();
                                                        }
                                                        setResult(RESULT_OK);
                                                        finish();
                                                    }
                                                }
                                            });
                                    builder.show();
                                }
                            } else {
                                // This branch tests the raw "WALLET_LOGIN_ID_PREF" string instead
                                // of isWalletLogin before clearing the login id.
                                if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache
                                            .getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                        AppCache.clearWalletLoginID();
                                    }
                                    if (AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        }
                    });
        } catch (NullArgumentException e) {

            // The SDK call threw before any callback, so the dialog and the layout are restored
            // here instead.
            if (progressDialog != null && active) {
                progressDialog.dismiss();
            }
            layoutWithdrawMssPayWalletInfo.setEnabled(true);
            e.printStackTrace();
        }
    }


    private void performCdcvmValidation(final String withdrawalModelString) {
        // The design object names this activity as parent for the SDK's CDCVM user interface.
        SSDesignVO ssDesignVO = new SSDesignVO();
        ssDesignVO.setParentActivity(this);


        try {
            // Validation is requested with the withdrawal transaction type. The withdrawal JSON
            // from the check is kept in the closure and passed on only if validation succeeds.
            SSMobileWalletSdk.performCdcvmValidation(this, walletId, ssDesignVO,
                    SSMobileWalletSdkEnum.CdcvmTransactionType.CdcvmTransactionTypeWithdrawal,
                    new SSWalletSdkCdcvmListener() {
                        // Left empty: no OTP step is handled for this flow.
                        @Override
                        public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {
                        }


                        @Override
                        public String onSubmitRequest(String s, String s1) {
                            // Returns null with no server call; this listener forwards no payload.
                            return null;
                        }


                        @Override
                        public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                            return null;
                        }


                        @Override
                        public void onResponseCompleted(SSResponseVO ssResponseVO) {
                            SSCdcvmVO cdcvmVO = (SSCdcvmVO) ssResponseVO;
                            Util.log("*** PerformCdcvmValidation : onResponseCompleted: is validation:" +
                                    cdcvmVO.isCdcvmValidated());
                            Util.log("*** SSCdcvmVO :: " + gson.toJson(cdcvmVO));
                            // This dismissal is not gated on active, unlike the one in onError.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            layoutWithdrawMssPayWalletInfo.setEnabled(true);

                            // A failed validation only restores the dialog and layout. A passed
                            // one opens the amount screen with the withdrawal JSON under
                            // "withdrawalModel", and its result comes back as REQUEST_WITHDRAW.
                            if (cdcvmVO.isCdcvmValidated()) {
                                Intent intent = new Intent(context, WalletWithdrawTypeAmountActivity.class);
                                intent.putExtra("withdrawalModel", withdrawalModelString);
                                startActivityForResult(intent, REQUEST_WITHDRAW);
                            }
                        }


                        @Override
                        public void onCancelledCdcvm() {
                            Util.log("*** PerformCdcvmValidation : onCancelledCdcvm ***");
                            // A cancel from the user restores the dialog and layout the same way a
                            // failed validation does.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            layoutWithdrawMssPayWalletInfo.setEnabled(true);
                        }


                        @Override
                        public void onError(final SSError ssError) {
                            Util.log("*** PerformCdcvmValidation : onError - " + ssError.getMessage() + " | " +
                                    ssError.getCode());
                            if (progressDialog != null && active) {
                                progressDialog.dismiss();
                            }
                            layoutWithdrawMssPayWalletInfo.setEnabled(true);

                            // For application errors, a CDCVM-not-configured code leads to PIN
                            // setup and access-denied clears the cache and finishes. Any other
                            // application code gets only the cleanup above.
                            if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                                if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_CDCVM_NOT_CONFIGURED)) {
                                    performSetupCDCVM();
                                } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    if (AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }
                                    if (AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            } else {
                                if (active) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setCancelable(false);
                                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                                    builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                    builder.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    if (ssError.getCode().equalsIgnoreCase(
                                                            Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                        if (AppCache.isWalletLogin()) {
                                                            AppCache.clearWalletLoginID();
                                                        }
                                                        if (AppCache.isHaveWalletInfo()) {
                                                            AppCache.clearWalletInfo();
                                                        }
                                                        setResult(RESULT_OK);
                                                        finish();
                                                    }
                                                }
                                            });
                                    builder.show();
                                }
                            }
                        }
                    });
        } catch (NullArgumentException e) {
            // The SDK call threw before any callback, so cleanup happens here, with the dismissal
            // gated on active.
            e.printStackTrace();
            if (progressDialog != null && active) {
                progressDialog.dismiss();
            }
            layoutWithdrawMssPayWalletInfo.setEnabled(true);
        }
    }


    private void performSetupCDCVM() {
        // The design object names this activity as parent for the SDK's PIN-setup user interface.
        SSDesignVO ssDesignVO = new SSDesignVO();
        ssDesignVO.setParentActivity(this);

        try {
            // PIN setup is reached when validation or PIN change reports CDCVM-not-configured. If
            // the SDK reports fingerprint support on success, it goes on to offer fingerprint
            // setup.
            SSMobileWalletSdk.performSetupCdcvmPIN(
                    UserWalletInfoActivity.this, walletId, ssDesignVO, new SSWalletSdkCdcvmListener() {
                        @Override
                        public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {

                        }


                        @Override
                        public String onSubmitRequest(String s, String s1) {
                            // Returns null with no server call.
                            return null;
                        }


                        @Override
                        public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                            return null;
                        }


                        @Override
                        public void onResponseCompleted(SSResponseVO ssResponseVO) {
                            SSCdcvmVO cdcvmVO = (SSCdcvmVO) ssResponseVO;
                            Util.log("*** PerformSetupCdcvmPIN : onResponseCompleted :: is fingerprint supported: " +
                                    cdcvmVO.getFingerprintSupported());
                            Gson gson = new Gson();
                            Util.log("*** SSCdcvmVO :: " + gson.toJson(cdcvmVO));

                            // Fingerprint support leads to the confirm dialog; otherwise the
                            // PIN-setup success alert is shown.
                            if (cdcvmVO.getFingerprintSupported()) {
                                performDialogAskSetupCdcvmFingerprint();
                            } else {
                                Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title),
                                        getString(R.string.alert_dialog_setup_cdcvm_pin_success_message));
                            }
                        }


                        @Override
                        public void onCancelledCdcvm() {
                            // A cancel is only logged; this flow leaves no dialog or disabled
                            // control to restore.
                            Util.log("*** PerformSetupCdcvmPIN : onCancelledCdcvm ***");
                        }


                        @Override
                        public void onError(SSError ssError) {
                            Util.log("*** PerformSetupCdcvmPIN : onError - " + ssError.getMessage() + " | " +
                                    ssError.getCode());

                            // Unlike most flows, this error dialog is shown without checking
                            // active.
                            if (ssError.getType() != SSErrorType.SSErrorTypeApplication) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setCancelable(false);
                                builder.setTitle(getString(R.string.alert_dialog_info_title));
                                builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                builder.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                if (ssError.getCode().equalsIgnoreCase(
                                                        Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                    if (AppCache.isWalletLogin()) {
                                                        AppCache.clearWalletLoginID();
                                                    }
                                                    if (AppCache.isHaveWalletInfo()) {
                                                        AppCache.clearWalletInfo();
                                                    }
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            }
                                        });
                                builder.show();
                            } else {
                                // An application-type access-denied code clears the cached login
                                // and wallet info and finishes. Other application codes are only
                                // logged.
                                if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    // Clear wallet login access token
                                    if (AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }
                                    if (AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        }
                    });
        } catch (NullArgumentException e) {
            // Only the stack trace is printed; no UI state was changed before this call.
            e.printStackTrace();
        }
    }


    private void performDialogAskSetupCdcvmFingerprint() {
        // The dialog is posted with runOnUiThread. OK starts fingerprint setup; Cancel only closes
        // the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.alert_dialog_info_title));
                builder.setMessage(getString(R.string.alert_dialog_ask_for_setup_fingerprint_message));
                builder.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                performSetupCdcvmFingerprint();
                            }
                        });
                builder.setNegativeButton(getString(R.string.alert_dialog_cancel_text),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        });
    }


    public void performSetupCdcvmFingerprint() {
        // The design object names this activity as parent for the SDK's fingerprint-setup user
        // interface.
        SSDesignVO ssDesignVO = new SSDesignVO();
        ssDesignVO.setParentActivity(this);

        try {
            // Fingerprint setup is called with true as its flag. Its result is only logged, so the
            // user gets no success message.
            SSMobileWalletSdk.performSetupCdcvmFingerprint(
                    UserWalletInfoActivity.this, walletId, true, ssDesignVO, new SSWalletSdkCdcvmListener() {
                        @Override
                        public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {

                        }


                        @Override
                        public String onSubmitRequest(String s, String s1) {
                            // Returns null with no server call.
                            return null;
                        }


                        @Override
                        public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                            return null;
                        }


                        @Override
                        public void onResponseCompleted(SSResponseVO ssResponseVO) {
                            SSCdcvmVO cdcvmVO = (SSCdcvmVO) ssResponseVO;
                            Util.log("*** PerformSetupCdcvmFingerprint : onResponseCompleted :: is fingerprint enabled: " +
                                    cdcvmVO.getEnabledFingerprint());
                            Gson gson = new Gson();
                            Util.log("*** SSCdcvmVO :: " + gson.toJson(cdcvmVO));
                        }


                        @Override
                        public void onCancelledCdcvm() {
                            // A cancel is only logged.
                            Util.log("*** PerformSetupCdcvmFingerprint : onCancelledCdcvm ***");
                        }


                        @Override
                        public void onError(SSError ssError) {
                            Util.log("*** PerformSetupCdcvmFingerprint : onError - " + ssError.getMessage() + " | " +
                                    ssError.getCode());
                            // Follows the shared error pattern, with the dialog gated on active.
                            if (ssError.getType() != SSErrorType.SSErrorTypeApplication) {
                                if (active) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setCancelable(false);
                                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                                    builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                    builder.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    if (ssError.getCode().equalsIgnoreCase(
                                                            Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                        if (AppCache.isWalletLogin()) {
                                                            AppCache.clearWalletLoginID();
                                                        }
                                                        if (AppCache.isHaveWalletInfo()) {
                                                            AppCache.clearWalletInfo();
                                                        }
                                                        setResult(RESULT_OK);
                                                        finish();
                                                    }
                                                }
                                            });
                                    builder.show();
                                }
                            } else {
                                if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    // Clear wallet login access token
                                    if (AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }
                                    if (AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        }
                    });
        } catch (NullArgumentException e) {
            // Only the stack trace is printed.
            e.printStackTrace();
        }
    }


    private void performChangeCDCVM() {
        SSDesignVO ssDesignVO = new SSDesignVO();
        ssDesignVO.setParentActivity(this);

        try {
            // Of the CDCVM listeners here, only this flow and the validation flow forward a
            // request or open another screen. The SDK may ask for OTP, which opens the OTP screen
            // under REQUEST_VALIDATE_CDCVM.
            SSMobileWalletSdk.performChangeCdcvmPIN(
                    UserWalletInfoActivity.this, walletId, ssDesignVO, new SSWalletSdkCdcvmListener() {
                        @Override
                        public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                            // Returns null with no server call.
                            return null;
                        }


                        @Override
                        public String onSubmitRequest(String ssPayload, String ssPayloadUrl) {
                            Util.log("*** PerformChangeCdcvmPIN : onOTPRequest : payloadUrl : " + ssPayloadUrl);
                            if (ssPayload != null) {
                                // Payloads from the PIN-change flow go to the init endpoint, the
                                // same one performInit and login use.
                                return Util.callPassingPayload(ssPayload, ssPayloadUrl,
                                        Constants.MSS_SERVER_API_ENDPOINT_INIT);
                            } else return null;
                        }


                        @Override
                        public void onCancelledCdcvm() {
                            Util.log("*** PerformChangeCdcvmPIN : onCancelledCdcvm ***");
                            // The dismissal is not gated on active. The PIN layout stays disabled
                            // until onResume.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }


                        @Override
                        public void onResponseCompleted(SSResponseVO ssResponseVO) {
                            SSCdcvmVO cdcvmVO = (SSCdcvmVO) ssResponseVO;
                            Util.log("*** PerformChangeCdcvmPIN : onResponseCompleted :: is pin changed: " +
                                    cdcvmVO.isCdcvmPinChanged());
                            Util.log("*** SSCdcvmVO :: " + gson.toJson(cdcvmVO));
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // The success alert appears only if the SDK reports the PIN as
                            // changed; otherwise the dialog just closes.
                            if (cdcvmVO.isCdcvmPinChanged()) {
                                Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title),
                                        getString(R.string.alert_dialog_update_cdcvm_pin_success_message));
                            }
                        }


                        @Override
                        public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {
                            Util.log("*** PerformChangeCdcvmPIN : shouldPerformOTPValidation ***");
                            Util.log("*** SSOtpModelVO :: " + gson.toJson(ssOtpModelVO));
                            // The progress dialog is closed before the OTP screen opens. If that
                            // screen returns forgot-PIN success, onActivityResult starts
                            // performResetCDCVM.
                            if (progressDialog != null) {progressDialog.dismiss();}
                            Intent intent = new Intent(context, WalletOtpValidateActivity.class);
                            intent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_OTP_MODEL, gson.toJson(
                                    ssOtpModelVO));
                            startActivityForResult(intent, REQUEST_VALIDATE_CDCVM);
                        }


                        @Override
                        public void onError(SSError ssError) {
                            Util.log("****** " + new Gson().toJson(ssError));
                            Util.log("*** PerformChangeCdcvmPIN : onError - " + ssError.getMessage() + " | " +
                                    ssError.getCode());
                            if (progressDialog != null) {progressDialog.dismiss();}
                            // Not-configured leads to PIN setup. Access-denied checks the raw
                            // login-id string before clearing and finishes. Other application
                            // codes only close the progress dialog.
                            if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                                if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_CDCVM_NOT_CONFIGURED)) {
                                    performSetupCDCVM();
                                } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache
                                            .getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                        AppCache.clearWalletLoginID();
                                    }
                                    if (AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            } else {
                                // This dialog is built without checking active.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setCancelable(false);
                                builder.setTitle(getString(R.string.alert_dialog_info_title));
                                builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                builder.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                if (ssError.getCode().equalsIgnoreCase(
                                                        Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                    // Clear wallet login access token
                                                    if (AppCache.isWalletLogin()) {
                                                        AppCache.clearWalletLoginID();
                                                    }
                                                    if (AppCache.isHaveWalletInfo()) {
                                                        AppCache.clearWalletInfo();
                                                    }
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            }
                                        });
                                builder.show();
                            }
                        }
                    });
        } catch (NullArgumentException e) {
            // Only this exception path gates the dismissal on active; the layout remains disabled
            // until onResume.
            if (progressDialog != null && active) {
                progressDialog.dismiss();
            }
            e.printStackTrace();
        }
    }


    // sync user wallet info from server
    private void performSyncData() {

        try {
            // The SDK sync may send a status-check payload and a main payload, and both go to the
            // sync-data endpoint. Success replaces the cached wallet data and updates the balance;
            // an error falls back to cached data.
            SSMobileWalletSdk.performSyncData(UserWalletInfoActivity.this, walletId, new SSWalletSdkSyncDataListener() {
                @Override
                public String onSubmitCheckStatusRequest(String ssPayload, String ssPayloadUrl) {
                    Util.log("*** PerformSyncData : onSubmitCheckStatusRequest : payloadUrl : " + ssPayloadUrl);
                    // A null payload returns null without calling the server.
                    if (ssPayload != null) {
                        return Util.callPassingPayload(ssPayload, ssPayloadUrl,
                                Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                    } else return null;
                }


                @Override
                public String onSubmitRequest(String ssPayload, String ssPayloadUrl) {
                    Util.log("*** PerformSyncData : onSubmitRequest : payloadUrl : " + ssPayloadUrl);
                    if (ssPayload != null) {
                        return Util.callPassingPayload(ssPayload, ssPayloadUrl,
                                Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                    } else return null;
                }


                @Override
                public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                    // Returns null with no server call.
                    return null;
                }


                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {

                    // The response is cast to the wallet card model; its total card count is
                    // logged, but only the first card is read below.
                    SSWalletCardModelVO walletCardModelVO = (SSWalletCardModelVO) ssResponseVO;
                    Util.log("*** PerformSyncData : onResponseCompleted ***");
                    Util.log("*** SSWalletCardModelVO :: " + gson.toJson(walletCardModelVO));
                    Util.log("*** PerformSyncData : onResponseCompleted :: " + "totalWalletCardCount: " +
                            walletCardModelVO.getTotalWalletCardCount());


                    // Cached wallet info is cleared, then the whole response is saved again as
                    // JSON, so the cache always matches the latest successful sync.
                    AppCache.clearWalletInfo();
                    AppCache.saveUserWalletData(gson.toJson(walletCardModelVO));


                    // Only the first card of the list is read. With a null list the balance,
                    // cardId and label keep their previous values, but the profile area is still
                    // shown.
                    if (walletCardModelVO.getWalletCardList() != null && walletCardModelVO.getWalletCardList()
                            .get(0) != null) {
                        // Only a screen opened from registration posts the wallet id and card id
                        // to the app server.
                        if (getIntent().getBooleanExtra(INTENT_PARAMS_IS_FROM_REGISTER, false)) {// saved wallet and card id
                            createSaveWalletIdBodyString(walletCardModelVO.getWalletCardList().get(0).getCardId());
                        }

                        // The text is the currency string resource, a space, then
                        // Util.convertCentToRinggit of the first card's balance.
                        String balance = String.format("%s %s", getString(R.string.ringgit_malaysia),
                                Util.convertCentToRinggit(walletCardModelVO.getWalletCardList().get(0).getCardBalance()));
                        lblActiveTotalBalanceValue.setText(balance);
                        // cardId becomes the card used by the next withdrawal check.
                        cardId = walletCardModelVO.getWalletCardList().get(0).getCardId();
                    }
                    // Shows the profile and hides the loader, reversing what onActivityResult set
                    // before the sync.
                    mssPayProfileLayout.setVisibility(View.VISIBLE);
                    loadingProgressBarLayout.setVisibility(View.GONE);

                }


                @Override
                public void onError(SSError ssError) {
                    Util.log("*** PerformSyncData : onError - " + ssError.getMessage() + " | " + ssError.getCode());
                    // The loader is hidden and the profile shown before the cached data is read,
                    // so the area appears even if no balance can be restored.
                    loadingProgressBarLayout.setVisibility(View.GONE);
                    mssPayProfileLayout.setVisibility(View.VISIBLE);

                    // When cached wallet info exists, the saved wallet JSON is parsed and its
                    // first card fills the balance and cardId, just as the success path does.
                    if (AppCache.isHaveWalletInfo()) {
                        // show balance from cached wallet data
                        SSWalletCardModelVO walletCardModelVO = gson.fromJson(AppCache.getString(
                                "MEMBER_MSS_WALLET_JSON_PREF"), SSWalletCardModelVO.class);
                        if (walletCardModelVO.getWalletCardList() != null && walletCardModelVO.getWalletCardList()
                                .get(0) != null) {
                            String balance = String.format("%s %s", getString(R.string.ringgit_malaysia),
                                    Util.convertCentToRinggit(walletCardModelVO.getWalletCardList().get(0).getCardBalance()));
                            lblActiveTotalBalanceValue.setText(balance);
                            cardId = walletCardModelVO.getWalletCardList().get(0).getCardId();
                        }
                    }


                    if (ssError.getType() != SSErrorType.SSErrorTypeApplication) {
                        if (active) {
                            // This dialog is posted with runOnUiThread and follows the shared
                            // access-denied pattern.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setCancelable(false);
                                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                                    builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                    builder.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    if (ssError.getCode().equalsIgnoreCase(
                                                            Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                        if (AppCache.isWalletLogin()) {
                                                            AppCache.clearWalletLoginID();
                                                        }
                                                        if (AppCache.isHaveWalletInfo()) {
                                                            AppCache.clearWalletInfo();
                                                        }
                                                        setResult(RESULT_OK);
                                                        finish();
                                                    }
                                                }
                                            });
                                    builder.show();
                                }
                            });
                        }
                    } else {
                        // This branch tests the raw "WALLET_LOGIN_ID_PREF" string before clearing
                        // the login id.
                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            // Clear wallet login access token
                            if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache
                                    .getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                AppCache.clearWalletLoginID();
                            }
                            if (AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
            });
        } catch (NullArgumentException e) {
            // The SDK call threw, so the loader is hidden and the profile shown here, leaving the
            // balance as it was.
            loadingProgressBarLayout.setVisibility(View.GONE);
            mssPayProfileLayout.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }


    private void createSaveWalletIdBodyString(String cardId) {
        try {
            // Builds the JSON body with the cached username, the cached wallet id and the given
            // card id. org.json's put leaves out any key whose value is null.
            JSONObject bodyObject = new JSONObject();
            bodyObject.put("username", AppCache.getString("USERNAME_NEW_PREF"));
            bodyObject.put("wallet_id", AppCache.getString("WALLET_ID_PREF"));
            bodyObject.put("card_id", cardId);

            // Any JSONException skips the post entirely.
            saveWalletIdCardId(bodyObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void saveWalletIdCardId(String body) {
        // The outcome is only logged; a failed save is neither retried nor shown to the user.
        AppApi.saveWalletId(body, new DataHandler<WalletDTO>(WalletDTO.class) {
            @Override
            public void onSuccess(WalletDTO data) {
                Util.log("*** Save Wallet ID Card ID Success ***");
            }


            @Override
            public void onFailure(WalletDTO data) {
                Util.log("*** Save Wallet ID Card ID Failed ***");
            }
        });
    }


    private void performInit() {
        try {
            // Init sends Constants.MSS_PAY_PMK and the wallet id. Its payloads go to the init
            // endpoint.
            SSMobileWalletSdk.performInit(
                    context, Constants.MSS_PAY_PMK, walletId, new SSWalletSdkListener() {
                        @Override
                        public String onSubmitRequest(String ssPayload, String ssPayloadUrl) {
                            Util.log("***** FASSPAY performInit onSubmitRequest : payloadUrl: " + ssPayloadUrl);
                            if (ssPayload != null) {
                                return Util.callPassingPayload(ssPayload, ssPayloadUrl,
                                        Constants.MSS_SERVER_API_ENDPOINT_INIT);
                            } else return null;
                        }


                        @Override
                        public void onResponseCompleted(SSResponseVO ssResponseVO) {
                            Util.log("***** FASSPAY performInit success ******");
                            // With no wallet login, login runs next and itself leads to sync. With
                            // a login but no cached wallet JSON, sync runs directly. With both,
                            // nothing more happens.
                            if (!AppCache.isWalletLogin()) {
                                performLoginWallet();
                            } else {
                                if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null || AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0) {// fetch sync data
                                    performSyncData();
                                }
                            }
                        }


                        @Override
                        public void onError(SSError ssError) {
                            Util.log("***** FASSPAY performInit onError : " + ssError.getMessage());
                            // Only the loader is hidden; the profile area stays hidden after an
                            // init error.
                            loadingProgressBarLayout.setVisibility(View.GONE);
                            if (ssError.getType() != SSErrorType.SSErrorTypeApplication) {
                                if (active) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setCancelable(false);
                                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                                    builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                    builder.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    if (ssError.getCode().equalsIgnoreCase(
                                                            Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                        if (AppCache.isWalletLogin()) {
                                                            AppCache.clearWalletLoginID();
                                                        }
                                                        if (AppCache.isHaveWalletInfo()) {
                                                            AppCache.clearWalletInfo();
                                                        }
                                                        setResult(RESULT_OK);
                                                        finish();
                                                    }
                                                }
                                            });
                                    builder.show();
                                }
                            } else {
                                if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    // Clear wallet login access token
                                    if (AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }
                                    if (AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)) {
                                    if (active) {
                                        AppCache.putBoolean("ROOTED_PHONE_PREF", true);

                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setCancelable(false);
                                        builder.setTitle(getString(R.string.alert_dialog_info_title));
                                        builder.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
                                        builder.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        if (AppCache.isWalletLogin()) {
                                                            AppCache.clearWalletLoginID();
                                                        }
                                                        dialog.dismiss();
                                                        setResult(RESULT_OK);
                                                        finish();
                                                    }
                                                });
                                        builder.show();
                                    }
                                }
                            }
                        }
                    });
        } catch (NullArgumentException e) {
            // The SDK call threw, so only the loader is hidden.
            loadingProgressBarLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }


    private void performLoginWallet() {
        SSLoginModelVO loginModelVO = new SSLoginModelVO();
        // The login id and type are set only when a cached wallet id exists; otherwise the model
        // is sent with its defaults.
        if (AppCache.getString("WALLET_ID_PREF") != null && AppCache.getString("WALLET_ID_PREF")
                .length() > 0) {
            loginModelVO.setLoginId(AppCache.getString("WALLET_ID_PREF"));
            loginModelVO.setLoginType(SSMobileWalletCoreEnumType.LoginType.LoginTypeWalletId);
        }

        try {
            SSMobileWalletSdk.performLogin(UserWalletInfoActivity.this, loginModelVO,
                    new SSWalletSdkLoginListener() {

                        @Override
                        public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {
                            Util.log("*** PerformLogin : shouldPerformOTPValidation ***");
                            Util.log("*** SSOtpModelVO :: " + gson.toJson(ssOtpModelVO));

                            // The OTP screen is told it was opened from this activity. Its result
                            // returns as REQUEST_LOGIN_OTP_VALIDATE, and no data there means sync
                            // runs.
                            Intent intent = new Intent(context, WalletOtpValidateActivity.class);
                            intent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_OTP_MODEL,
                                    gson.toJson(ssOtpModelVO));
                            intent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_FROM_WHERE, Constants
                                    .WALLET_LOGIN_OTP_VALIDATE_FROM_USER_WALLET_INFO_ACTIVITY);
                            startActivityForResult(intent, REQUEST_LOGIN_OTP_VALIDATE);
                        }


                        @Override
                        public String onSubmitRequest(String ssPayload, String ssPayloadUrl) {
                            Util.log("*** PerformLogin : onSubmitRequest : payloadUrl : " + ssPayloadUrl);
                            if (ssPayload != null) {
                                // Login payloads go to the init endpoint.
                                return Util.callPassingPayload(ssPayload, ssPayloadUrl,
                                        Constants.MSS_SERVER_API_ENDPOINT_INIT);
                            } else return null;
                        }


                        @Override
                        public void onError(SSError ssError) {
                            Util.log("*** PerformLogin : onError - " + ssError.getMessage());
                            loadingProgressBarLayout.setVisibility(View.GONE);
                            // Action-not-allowed and access-denied application errors finish
                            // without setting a result or clearing any cache. Other application
                            // codes only hide the loader.
                            if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                                if (ssError.getCode().equalsIgnoreCase(
                                        Constants.MSS_PAY_ERROR_CODE_ACTION_NOT_ALLOWED)) {
                                    finish();
                                } else if (ssError.getCode().equalsIgnoreCase(
                                        Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    finish();
                                }
                            } else {
                                // The dialog's OK sets RESULT_OK and finishes whatever the error
                                // code was.
                                if (active) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setCancelable(false);
                                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                                    builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                    builder.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    setResult(RESULT_OK);
                                                    finish();
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.show();
                                }
                            }
                        }


                        @Override
                        public void onResponseCompleted(SSResponseVO ssResponseVO) {
                            SSLoginModelVO loginModelVO = (SSLoginModelVO) ssResponseVO;
                            Util.log("*** PerformLogin : onResponseCompleted ***");
                            Util.log("*** SSLoginModelVO :: " + gson.toJson(loginModelVO));

                            // A non-empty login id from the response is stored under
                            // "WALLET_LOGIN_ID_PREF" before the sync that follows.
                            if (loginModelVO.getLoginId() != null && loginModelVO.getLoginId() .length() > 0) {
                                AppCache.putString("WALLET_LOGIN_ID_PREF", loginModelVO.getLoginId());
                            }


                            // fetch sync data from server after login wallet
                            performSyncData();
                        }
                    });
        } catch (NullArgumentException e) {
            // The SDK call threw, so only the loader is hidden.
            loadingProgressBarLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }


    private void performResetCDCVM() {
        // The design object names this activity as parent for the SDK's PIN-reset user interface.
        SSDesignVO ssDesignVO = new SSDesignVO();
        ssDesignVO.setParentActivity(this);

        try {
            // PIN reset is reached only from onActivityResult after the OTP screen reports
            // forgot-PIN success.
            SSMobileWalletSdk.performResetCdcvmPIN(UserWalletInfoActivity.this, walletId, ssDesignVO,
                    new SSWalletSdkCdcvmListener() {
                        @Override
                        public String onSubmitUpdateCdcvmRequest(String ssPayload, String s1) {
                            // Returns null with no server call.
                            return null;
                        }


                        @Override
                        public String onSubmitRequest(String s, String s1) {
                            return null;
                        }


                        @Override
                        public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {

                        }


                        @Override
                        public void onCancelledCdcvm() {
                            // A cancel is only logged.
                            Util.log("*** PerformResetCdcvmPIN : onCancelledCdcvm ***");
                        }


                        @Override
                        public void onResponseCompleted(SSResponseVO ssResponseVO) {
                            SSCdcvmVO cdcvmVO = (SSCdcvmVO) ssResponseVO;
                            Util.log("*** PerformResetCdcvmPIN : onResponseCompleted :: is pin reset: " +
                                    cdcvmVO.isCdcvmPinReset());
                            Gson gson = new Gson();
                            Util.log("*** SSCdcvmVO :: " + gson.toJson(cdcvmVO));

                            // The success alert appears only if the SDK reports the PIN as reset.
                            if (cdcvmVO.isCdcvmPinReset()) {
                                Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title),
                                        getString(R.string.alert_dialog_reset_cdcvm_pin_success_message));
                            }
                        }


                        @Override
                        public void onError(SSError ssError) {
                            Util.log("*** PerformResetCdcvmPIN : onError - " + ssError.getMessage() + " | " +
                                    ssError.getCode());
                            // Follows the shared error pattern, with the dialog gated on active.
                            if (ssError.getType() != SSErrorType.SSErrorTypeApplication) {
                                if (active) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setCancelable(false);
                                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                                    builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                    builder.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    if (ssError.getCode().equalsIgnoreCase(
                                                            Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                        if (AppCache.isWalletLogin()) {
                                                            AppCache.clearWalletLoginID();
                                                        }
                                                        if (AppCache.isHaveWalletInfo()) {
                                                            AppCache.clearWalletInfo();
                                                        }
                                                        setResult(RESULT_OK);
                                                        finish();
                                                    }
                                                }
                                            });
                                    builder.show();
                                }
                            } else {
                                if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    if (AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }
                                    if (AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        }
                    });
        } catch (NullArgumentException e) {
            // Only the stack trace is printed.
            e.printStackTrace();
        }
    }


    /**
     * Loads one page of wallet history and appends it to walletTransactionList. With fromRefresh
     * the paging state and the list are reset first, so page 1 is asked for again. Without it, the
     * page after the last one that returned items is asked for. The list is cleared at once, and
     * the adapter is told at once, so the list view never shows rows that are gone.
     */
    private void performGetTransactionHistory(boolean fromRefresh) {

        // clear loaded tx history list and reset paging number
        if (fromRefresh) {
            // pageSize is set back to 10 as well, although nothing else in the class changes it.
            pageNo = 1;
            pageSize = 10;
            noMoreData = false;
            walletTransactionList.clear();
            walletTransactionHistoryAdapter.notifyDataSetChanged();
        }

        SSTransactionHistoryModelVO historyModelVO = new SSTransactionHistoryModelVO();
        historyModelVO.setWalletId(walletId);
        historyModelVO.setPagingNo(pageNo);
        historyModelVO.setItemsPerPage(pageSize);
        // A null search card id sends the request with no card filter set.
        historyModelVO.setSearchWalletCardId(null);


        // perform get tx history
        try {
            // Payloads go to the transaction-history endpoint. Success appends the first card's
            // transactions; an error sets loadFailed and keeps loadingMore true, so paging stays
            // blocked until a touch scroll.
            SSMobileWalletSdk.performGetTransactionHistory(this, historyModelVO,
                    new SSWalletSdkListener() {
                        @Override
                        public String onSubmitRequest(String ssPayload, String ssPayloadUrl) {
                            Util.log("*** PerformGetTransactionHistory : onSubmitRequest :: " + ssPayloadUrl);
                            if (ssPayload != null) {
                                return Util.callPassingPayload(ssPayload, ssPayloadUrl,
                                        Constants.MSS_SERVER_API_ENDPOINT_TRANSACTION_HISTORY);
                            } else return null;
                        }


                        @Override
                        public void onResponseCompleted(SSResponseVO ssResponseVO) {
                            Util.log("*** PerformGetTransactionHistory : onResponseCompleted ***");

                            SSTransactionHistoryModelVO historyModelVO = (SSTransactionHistoryModelVO) ssResponseVO;
                            Gson gson = new Gson();
                            Util.log("*** SSTransactionHistoryModelVO :: " + gson.toJson(historyModelVO));

                            // Only the first entry of the transaction card list is read; history
                            // under any further card is not added. When the card list is null or empty, the
                            // list, pageNo and the see-more button keep their previous state, but
                            // the empty view and refresh state below are still updated. With 5
                            // items loaded the see-more button shows; with 4 or fewer it is
                            // hidden.
                            if (historyModelVO.getTransactionCardList() != null && !historyModelVO.getTransactionCardList().isEmpty()
                                    && historyModelVO.getTransactionCardList().get(0) != null) {
                                // This value drives onScroll: true lets the next scroll to the
                                // bottom request page pageNo.
                                noMoreData = historyModelVO.getTransactionCardList().get(0).isLoadMoreAvailable();

                                if (historyModelVO.getTransactionCardList().get(0).getTransactionList() != null &&
                                        historyModelVO.getTransactionCardList().get(0).getTransactionList().size() > 0) {
                                    for (SSTransactionVO transactionVO : historyModelVO.getTransactionCardList()
                                            .get(0).getTransactionList()) {
                                        walletTransactionList.add(transactionVO);
                                    }

                                    // pageNo goes up only when items came back. For example, page
                                    // 1 with 10 items makes pageNo 2, while an empty page leaves
                                    // it unchanged, so the next load asks for the same page.
                                    pageNo++;
                                }

                                // if tx loaded more than 4, show see more button
                                if (walletTransactionList.size() > 4) {
                                    btnSeeMoreTransactionHistoryList.setVisibility(View.VISIBLE);
                                } else {
                                    btnSeeMoreTransactionHistoryList.setVisibility(View.GONE);
                                }
                            }


                            // tx history listview layout visibility base on item in list
                            if (walletTransactionList != null && walletTransactionList.size() > 0) {
                                // The empty view follows the list's total size, not the size of
                                // this page, so an empty later page keeps the rows already shown.
                                walletTransHistoryEmptyLayout.setVisibility(View.GONE);
                            } else {
                                walletTransHistoryEmptyLayout.setVisibility(View.VISIBLE);
                            }

                            // Cleared on success, and by the next touch scroll after an error (see
                            // loadFailed). It starts out true.
                            loadingMore = false;
                            loadFailed = false;
                            // The adapter is notified after the list has been appended, and the
                            // refresh indicator stops on every successful response.
                            walletTransactionHistoryAdapter.notifyDataSetChanged();
                            swipeRefreshLayout.setRefreshing(false);
                        }


                        @Override
                        public void onError(SSError ssError) {
                            Util.log("*** PerformGetTransactionHistory : onError - " + ssError.getMessage() + " | " +
                                    ssError.getCode());
                            // loadFailed is set while loadingMore stays as it was, so onScroll
                            // cannot request the failed page again until a touch scroll clears
                            // both.
                            loadFailed = true;
                            swipeRefreshLayout.setRefreshing(false);
                            // The adapter is notified so the list matches walletTransactionList
                            // after a refresh cleared it.
                            walletTransactionHistoryAdapter.notifyDataSetChanged();

                            if (ssError.getType() != SSErrorType.SSErrorTypeApplication) {
                                if (active) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setCancelable(false);
                                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                                            builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                            if (ssError.getCode().equalsIgnoreCase(
                                                                    Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                                if (AppCache.isWalletLogin()) {
                                                                    AppCache.clearWalletLoginID();
                                                                }
                                                                if (AppCache.isHaveWalletInfo()) {
                                                                    AppCache.clearWalletInfo();
                                                                }
                                                                // Unlike the other flows, this access-denied result
                                                                // carries the error code under
                                                                // Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, so
                                                                // the caller can tell why this screen closed.
                                                                Intent intent = new Intent();
                                                                intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR,
                                                                        ssError.getCode());
                                                                setResult(Activity.RESULT_OK, intent);
                                                                finish();
                                                            }
                                                        }
                                                    });
                                            builder.show();
                                        }
                                    });
                                }
                            } else {
                                // An application-type access-denied returns the same coded result
                                // without a dialog. Other application codes leave the list and
                                // loadFailed as set above.
                                if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache
                                            .getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                        AppCache.clearWalletLoginID();
                                    }
                                    if (AppCache.isHaveWalletInfo()) {
                                        AppCache.clearWalletInfo();
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, ssError.getCode());
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            }
                        }
                    });
        } catch (NullArgumentException e) {
            // Only the stack trace is printed; loadingMore, loadFailed and the refresh indicator
            // are left as they were.
            e.printStackTrace();
        }
    }
}
