/*
 * Hosts a WebView that loads payment HTML in one of three modes (top-up, direct spending or card
 * binding) and reports results through a listener taken from WalletDataStore. onCreate reads the
 * mode, HTML, base URL and card id from the intent. It then resets the mode's in-progress flags,
 * reads the transaction request id, and loads the HTML through a WebPageLoader that calls back
 * into this activity. Load callbacks compare the current URL with the process, response and cancel
 * URLs held in UserDataHandler. The process URL marks the transaction in progress. The response or
 * cancel URL, a load failure, the cancel button, the back key, or a return after more than ten
 * minutes in background each trigger a status check that hands the listener a model and the
 * cancelled flag.
 */
package my.com.elnefen.SSMobileWalletSDK.ui.internal;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Calendar;

import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletCore.R;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.WebViewMode;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.service.helper.SpendingPassthroughModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.service.helper.TopUpModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.service.helper.BindCardModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.webview.WebPageLoader;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.webview.WebViewHandlerListener;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.util.listener.TopUpListener;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SpendingPassthroughListener;
import my.com.elnefen.SSMobileWalletSDK.util.listener.BindCardListener;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSBindCardDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBindCardModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSpendingPassthroughModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSTopUpModelVO;

/**
 *
 * Hosts the payment web page for top up, direct spending and card binding.
 *
 * Listens for these events: a. webViewHandlerDidStartLoad to flag the transaction as in progress when the process URL is reached. b.
 * webViewHandlerDidFinishLoad to know this page was completely loaded. The Response URL / Cancel URL provided by the Backend triggers a status check.
 * c. webViewHandlerDidLoadFailed to trigger a status check when loading a page fails.
 *
 *
 */

public class WalletSdkTopUpWebViewActivity extends SSCustomUIAppBaseActivity implements WebViewHandlerListener {
    private static final String LOG_TAG = "WalletSdkTopUpWebViewActivity" + " :: ";

    /**
     * Static, so one loader is shared by all instances. onDestroy clears it only while it still
     * holds this instance's loader, so a newer activity's loader survives an older activity's
     * destruction.
     */
    private static WebPageLoader   webViewLoader;
    private WebView                webView;
    private String                 webViewData;
    private String                 baseUrl;
    private String                 selectedCardId;
    /**
     * Chooses the branch in every mode dispatch: top-up, direct spending, or else card binding.
     * Any other value, including null, is handled as card binding.
     */
    private WebViewMode            webViewMode;

    /**
     * Read once in onCreate from UserDataHandler for the current mode. While null, every status
     * check returns without calling a listener.
     */
    private String                 transactionRequestId;

    private SSDesignVO             designVo;
    private TopUpListener topUpService;
    private SpendingPassthroughListener directSpendingCheckService;
    private BindCardListener       bindCardService;

    /**
     * Starts empty. The load callbacks skip a URL that is empty, because contains("") would match
     * every page.
     */
    private String                 responseUrl = "";
    private String                 cancelUrl = "";
    private String                 processUrl = "";

    // the loader this instance created in onCreate
    private WebPageLoader          ownWebViewLoader;

    /**
     * Stays zero until the first pause. isEnterBackgroundTimestampExceeded treats zero as never
     * having gone to background.
     */
    private long                   enterBackgroundTimestamp; // time in milliseconds when the activity went to background

    /**
     * Set true only by btnCancelOnClicked and never reset, so every later check from this activity
     * reports cancelled to its listener.
     */
    private boolean                cancelled;

    //
    // Binding the views
    //
    private void bindViews()
    {
        webView = findViewById(R.id.web_view_top_up);

    }

    /**
     * Builds a top-up model with asyncCheck false and the selected card, attached even when the
     * card id is null, and passes it with the cancelled flag to the top-up listener. The caller
     * name only appears in the debug log.
     */
    private void requestTopUpCheckStatus(String caller) {

        if( (SdkRuntime.getLogger() != null) && (SdkRuntime.getLogger().isDebugEnabled()) ) {
            SdkRuntime.getLogger().debug(WalletSdkTopUpWebViewActivity.LOG_TAG + " ===== requestTopUpCheckStatus trying to be triggered by : " + " =====" + caller);
        }

        // The field read in onCreate gates the check. With no id, no listener is called.
        if( transactionRequestId == null ) {
            if( (SdkRuntime.getLogger() != null) && (SdkRuntime.getLogger().isDebugEnabled()) ) {
                SdkRuntime.getLogger().debug(LOG_TAG + " ===== requestTopUpCheckStatus currentTransactionRequestID is NULL =====");
            }

            return;
        }



        SSTopUpModelVO modelVO = new SSTopUpModelVO();
        modelVO.setAsyncCheck(false);

        SSWalletCardVO walletCardVO = new SSWalletCardVO();
        walletCardVO.setCardId(selectedCardId);

        // Before the listener is called, the id read in onCreate is written back to
        // UserDataHandler, but only if the store no longer holds one for this mode.
        modelVO.setSelectedWalletCard(walletCardVO);

        // set transaction request id
        if (this.getTransactionRequestId() == null)
            this.addTransactionRequestId();

        this.topUpService.onTopUpResult(modelVO, cancelled);
    }

    /**
     * The design and the three listeners come from WalletDataStore, not from the intent. Data and
     * base URL are taken only when non-empty; card id and mode whenever non-null. Without extras
     * all four stay null, and a null mode sends every dispatch to card binding.
     */
    private void readIntentExtras() {
        this.designVo = WalletDataStore.getInstance().getDesignVO();
        this.topUpService = WalletDataStore.getInstance().getTopUpListener();
        this.directSpendingCheckService = WalletDataStore.getInstance().getSpendingPassthroughListener();
        this.bindCardService = WalletDataStore.getInstance().getBindCardListener();

        //Get Extras here
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            if(!StringFormatUtil.isEmptyString(extras.getString("Webview_Data_Intent"))){
                this.webViewData = extras.getString("Webview_Data_Intent");
            }

            if(!StringFormatUtil.isEmptyString(extras.getString("Webview_Base_Url_Intent"))){
                this.baseUrl = extras.getString("Webview_Base_Url_Intent");
            }

            if(extras.getString("Webview_Selected_Card_Id") != null)
            {
                this.selectedCardId = getIntent().getStringExtra("Webview_Selected_Card_Id");
            }

            if(extras.getSerializable("Webview_Mode") != null)
            {
                this.webViewMode = (WebViewMode) getIntent().getSerializableExtra("Webview_Mode");

            }

        }

    }

    /**
     * Works like the top-up check, but attaches the card only when the id is non-empty and sends
     * the result to the spending listener.
     */
    private void requestDirectSpendingCheckStatus(String caller) {


        if( (SdkRuntime.getLogger() != null) && (SdkRuntime.getLogger().isDebugEnabled()) ) {
            SdkRuntime.getLogger().debug(WalletSdkTopUpWebViewActivity.LOG_TAG + " ===== requestDirectSpendingCheckStatus trying to be triggered by : " + " =====" + caller);
        }

        if( transactionRequestId == null ) {
            if( (SdkRuntime.getLogger() != null) && (SdkRuntime.getLogger().isDebugEnabled()) ) {
                SdkRuntime.getLogger().debug(LOG_TAG + " ===== requestDirectSpendingCheckStatus currentTransactionRequestID is NULL =====");
            }

            return;
        }

        SSSpendingPassthroughModelVO modelVO = new SSSpendingPassthroughModelVO();
        modelVO.setAsyncCheck(false);


        // attach the selected card only when one was given
        if (selectedCardId != null && !selectedCardId.isEmpty()){
            SSWalletCardVO walletCardVO = new SSWalletCardVO();
            walletCardVO.setCardId(this.selectedCardId);

            modelVO.setSelectedWalletCard(walletCardVO);
        }

        // set transaction request id
        if (this.getTransactionRequestId() == null)
            this.addTransactionRequestId();

        this.directSpendingCheckService.onSpendingPassthroughResult(modelVO, cancelled);


    }

    /**
     * Needs designVo, so it must run after readIntentExtras. The toolbar is styled only when the
     * design has one.
     */
    private void applyToolbarDesign(){
        // toolbar
        if (this.designVo.getToolbar() != null)
            this.setToolbarDesign(this.designVo.getToolbar());
    }


    /**
     * When the card id is non-empty, wraps the card in a bind-card detail; with no card the model
     * carries no detail at all. The result goes to the bind-card listener.
     */
    private void requestBindCardCheckStatus(String caller) {


        if( (SdkRuntime.getLogger() != null) && (SdkRuntime.getLogger().isDebugEnabled()) ) {
            SdkRuntime.getLogger().debug(WalletSdkTopUpWebViewActivity.LOG_TAG + " ===== requestBindCardCheckStatus trying to be triggered by : " + " =====" + caller);
        }

        if( transactionRequestId == null ) {
            if( (SdkRuntime.getLogger() != null) && (SdkRuntime.getLogger().isDebugEnabled()) ) {
                SdkRuntime.getLogger().debug(LOG_TAG + " ===== requestBindCardCheckStatus currentTransactionRequestID is NULL =====");
            }

            return;
        }

        SSBindCardModelVO modelVO = new SSBindCardModelVO();
        SSBindCardDetailVO bindCardVO = new SSBindCardDetailVO();

        modelVO.setAsyncCheck(false);


        // attach the selected card only when one was given
        if (selectedCardId != null && !selectedCardId.isEmpty()){
            SSWalletCardVO walletCardVO = new SSWalletCardVO();
            walletCardVO.setCardId(this.selectedCardId);

            bindCardVO.setCreditDebitCard(walletCardVO);
            modelVO.setBindCardDetail(bindCardVO);
        }

        // set transaction request id
        if (this.getTransactionRequestId() == null)
            this.addTransactionRequestId();

        this.bindCardService.onBindCardResult(modelVO, cancelled);


    }


    /**
     * Used only for log output. replaceAll treats "%" literally, so "a%20b" becomes "a20b".
     */
    private String sanitizeUrl(String url) {
        return url.replaceAll("%", "");
    }

    /**
     * Must run after bindViews, because it reads webView. Images load automatically; zoom controls
     * and both scroll bars are off.
     */
    private void configureWebSettings() {
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        // enable loading of images
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        // disable vertical and horizontal scroll bars
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }


    // ================================================================================================================
    // SUPPORTING METHODS
    // ================================================================================================================
    // use to store the transaction request id
    // store each transaction request id into the UserDataHandler class
    private void addTransactionRequestId() {

        if( SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isDebugEnabled() ) {
            SdkRuntime.getLogger().debug(WalletSdkTopUpWebViewActivity.LOG_TAG + " ===== addTransactionRequestID:  ===== " + this.transactionRequestId);
        }

        try {
            // Stores the id in the slot for the current mode; any mode other than top-up or direct
            // spending goes to the bind-card slot. An SSError is ignored and leaves the store as
            // it was.
            if (this.webViewMode == WebViewMode.WebViewModeTopUp)
                UserDataHandler.getInstance().setTopUpRequestId(this.transactionRequestId);
            else if (this.webViewMode == WebViewMode.WebViewModeDirectSpending)
                UserDataHandler.getInstance().setSpendingRequestId(this.transactionRequestId);
            else
                UserDataHandler.getInstance().setBindCardRequestId(this.transactionRequestId);

        } catch(SSError e) {
        }
    }

    // get transaction request id
    // read the transaction request id for the current web view mode from UserDataHandler class
    private String getTransactionRequestId() {

        // Stays null when UserDataHandler throws SSError, so a failure reads the same as having no
        // id.
        String requestId = null;

        try {

            if (this.webViewMode == WebViewMode.WebViewModeTopUp)
                requestId = UserDataHandler.getInstance().getTopUpRequestId();
            else if (this.webViewMode == WebViewMode.WebViewModeDirectSpending)
                requestId = UserDataHandler.getInstance().getSpendingRequestId();
            else
                requestId = UserDataHandler.getInstance().getBindCardRequestId();

            if( (SdkRuntime.getLogger() != null) && (SdkRuntime.getLogger().isDebugEnabled()) ) {
                SdkRuntime.getLogger().debug(LOG_TAG + " ===== getTransactionRequestID:  ===== " + requestId);
            }

            return requestId;

        } catch(SSError e) {
        }
        return requestId;
    }

    private void destroyWebView() {
        // Does nothing when findViewById found no web view.
        if( this.webView != null ) {
            this.webView.destroy();
        }
    }

    /**
     * Fired when webview detects the return from background
     */
    private void handleReturnFromBackground() {

        if( (SdkRuntime.getLogger() != null) && (SdkRuntime.getLogger().isDebugEnabled()) ) {
            SdkRuntime.getLogger().debug(WalletSdkTopUpWebViewActivity.LOG_TAG + " Activity LifeCycle --  [ handleReturnFromBackground ]");
        }

        // handle return from background
        if (isEnterBackgroundTimestampExceeded()){
            // A return after more than ten minutes away is handled as a cancel: the web view is
            // destroyed and the status check runs with cancelled set.
            btnCancelOnClicked(null);
        }
    }

    /**
     * Fired when webview detects going to background
     */
    private void handleGoingToBackground() {

        if( (SdkRuntime.getLogger() != null) && (SdkRuntime.getLogger().isDebugEnabled()) ) {
            SdkRuntime.getLogger().debug(WalletSdkTopUpWebViewActivity.LOG_TAG + " Activity LifeCycle --  [ handleGoingToBackground ]");
        }

        // Records the pause time for isEnterBackgroundTimestampExceeded. It then hides the loading
        // dialog, which also clears its singleton, so the next show builds on the Context passed
        // then.
        Calendar rightNow = Calendar.getInstance();
        long currentMSec = rightNow.getTimeInMillis();
        this.enterBackgroundTimestamp = currentMSec;

        // hide loading view
        LoadingViewDialog.hideLoading();
    }

    // ================================================================================================================
    // OVERRIDE CUSTOM UI METHODS
    // ================================================================================================================
    @Override
    public void btnCancelOnClicked(View view) {

        // Set before the check so the listener sees a cancellation.
        this.cancelled = true;

        // The page is torn down before the status check for the current mode runs.
        destroyWebView();

        if (this.webViewMode == WebViewMode.WebViewModeTopUp)
            this.requestTopUpCheckStatus("Cancel button pressed");
        else if (this.webViewMode == WebViewMode.WebViewModeDirectSpending)
            this.requestDirectSpendingCheckStatus("Cancel button pressed");
        else
            this.requestBindCardCheckStatus("Cancel button pressed");

    }

    /**
     * Worked example: paused at t and resumed at t+660000 ms gives diff 660000 > 600000, so true.
     * At exactly 600000 the strict comparison gives false. With no pause recorded the timestamp is
     * 0 and the result is false.
     */
    public boolean isEnterBackgroundTimestampExceeded(){

        boolean stateExceeded = false;

        //Calculate compare with timestamp now and with time exceed value
        if( this.enterBackgroundTimestamp > 0 ) {

            Calendar rightNow = Calendar.getInstance();
            long currentMSec = rightNow.getTimeInMillis();

            long diff = currentMSec - this.enterBackgroundTimestamp;

            // 10 minutes
            if (diff > 600000L) {
                stateExceeded = true;
            }
        }

        return stateExceeded;
    }

    // ================================================================================================================
    // OVERRIDE METHODS
    // ================================================================================================================
    @Override
    public void onBackPressed() {
        // Back behaves exactly like the cancel button. super is not called, so this does not
        // finish the activity.
        this.btnCancelOnClicked(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before bindViews looks up the web view.
        super.setContentViewWithAnimation(R.layout.ss_activity_wallet_sdk_topup_webview, false);

        this.bindViews();
        // Extras must be read before applyToolbarDesign, which needs designVo, and before the
        // mode-based resets below, which need webViewMode.
        this.readIntentExtras();
        this.applyToolbarDesign();


        try {

            // The same three top-up URLs are used in every mode. If UserDataHandler throws, the
            // rest of this block is skipped, the URLs stay empty, and the URL checks in the load
            // callbacks are disabled.
            this.responseUrl = UserDataHandler.getInstance().getTopUpResponseUrl();
            this.cancelUrl = UserDataHandler.getInstance().getTopUpCancelUrl();

            this.processUrl = UserDataHandler.getInstance().getTopUpProcessUrl();

            if (this.webViewMode == WebViewMode.WebViewModeTopUp)
                UserDataHandler.getInstance().setTopUpInProgress(false);
            else if (this.webViewMode == WebViewMode.WebViewModeDirectSpending)
                UserDataHandler.getInstance().setSpendingInProgress(false);
            else
                UserDataHandler.getInstance().setBindCardInProgress(false);

        } catch(SSError e) {

        }


        // Clears the module helper's flags for the mode. onResume reads the in-progress flag to
        // choose between a status check and the background timeout. The request id is read after
        // these resets and before loading starts.
        if (this.webViewMode == WebViewMode.WebViewModeTopUp){
            // set topup flag
            TopUpModuleHelper.getInstance().setTopUpCompleted(false);

            // we set topupinprogress to false
            TopUpModuleHelper.getInstance().setTopUpInProgress(false);
        }
        else if (this.webViewMode == WebViewMode.WebViewModeDirectSpending){
            // set payment passthrough flag
            SpendingPassthroughModuleHelper.getInstance().setCompleted(false);

            // we set paymentinprogress to false
            SpendingPassthroughModuleHelper.getInstance().setInProgress(false);
        }
        else{

            BindCardModuleHelper.getInstance().setStatusChecked(false);
            BindCardModuleHelper.getInstance().setCheckingStatus(false);
        }


        // set transaction request id
        this.transactionRequestId = this.getTransactionRequestId();


        // Configure WebSettings
        this.configureWebSettings();

        // loader that drives the web view
        WalletSdkTopUpWebViewActivity.webViewLoader = new WebPageLoader();
        // ownWebViewLoader remembers this instance's loader, so onDestroy can tell whether the
        // static field has since been replaced.
        this.ownWebViewLoader = WalletSdkTopUpWebViewActivity.webViewLoader;
        // The listener is set before loading starts, so the first start and finish callbacks reach
        // this activity.
        WalletSdkTopUpWebViewActivity.webViewLoader.setListener(this);

        // load the html data with the base url
        WalletSdkTopUpWebViewActivity.webViewLoader.loadDataWithBaseUrl(this.webViewData, this.baseUrl, this.webView, WebPageLoader.LoadMode.loadByData);

        // Makes this activity the one held by WalletDataStore and ViewControlManager, after
        // loading has started.
        WalletDataStore.getInstance().setContext(this);

        ViewControlManager.getInstance().setTopUpWebViewActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.handleGoingToBackground();
    }

    @Override
    public void onDestroy() {
        if (WalletSdkTopUpWebViewActivity.webViewLoader == this.ownWebViewLoader) {
            WalletSdkTopUpWebViewActivity.webViewLoader = null;
        }
        // a page that still finishes loading reaches no destroyed activity
        this.ownWebViewLoader.setListener(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // On the first resume after onCreate, the helper flag was just cleared and no pause is
        // recorded, so nothing is triggered. Later, if the flag is set again, it is cleared and a
        // status check runs once; otherwise the ten-minute background rule applies.
        super.onResume();
        if (this.webViewMode == WebViewMode.WebViewModeTopUp) {
            if (TopUpModuleHelper.getInstance().isTopUpInProgress()) {
                TopUpModuleHelper.getInstance().setTopUpInProgress(false);
                this.requestTopUpCheckStatus("handleReturnFromBackground");
            } else {
                this.handleReturnFromBackground();
            }
        } else if (this.webViewMode == WebViewMode.WebViewModeDirectSpending) {
            if (SpendingPassthroughModuleHelper.getInstance().isInProgress()) {
                SpendingPassthroughModuleHelper.getInstance().setInProgress(false);
                this.requestDirectSpendingCheckStatus("handleReturnFromBackground");
            } else {
                this.handleReturnFromBackground();
            }
        } else {
            if (BindCardModuleHelper.getInstance().isCheckingStatus()) {
                BindCardModuleHelper.getInstance().setCheckingStatus(false);
                this.requestBindCardCheckStatus("handleReturnFromBackground");
            } else {
                this.handleReturnFromBackground();
            }
        }
    }

    // ================================================================================================================
    // WEBVIEWHANDLERLISTENER METHODS
    // ================================================================================================================
    @Override
    public void webViewHandlerDidFinishLoad(WebView view) {
        // Hides the dialog shown at load start. After the first finished load, the shared loader
        // switches from data mode to URL mode. The URL checked is the activity's webView, not the
        // view passed in. The response URL is tested before the cancel URL, so a page matching
        // both counts as a response. Each test is skipped when its URL is empty.
        LoadingViewDialog.hideLoading();

        if( (SdkRuntime.getLogger() != null) && (SdkRuntime.getLogger().isDebugEnabled()) ) {
            SdkRuntime.getLogger().debug(WalletSdkTopUpWebViewActivity.LOG_TAG + " ===== webViewHandlerDidFinishLoad :  ===== "
                    + this.sanitizeUrl(view.getUrl()));
        }

        // check the webViewHandler's mode
        if (WalletSdkTopUpWebViewActivity.webViewLoader.getLoadMode() == WebPageLoader.LoadMode.loadByData) {
            // change to loadByURL
            WalletSdkTopUpWebViewActivity.webViewLoader.setLoadMode(WebPageLoader.LoadMode.loadByURL);
        }

        // get web view url
        webView.getUrl();

        // check is it the response URL
        if (!this.responseUrl.isEmpty() && webView.getUrl().contains(this.responseUrl)) {
            // check is it direct spending or topup
            if (this.webViewMode == WebViewMode.WebViewModeTopUp) {
                // we request topupmoduleapi to check topup status
                requestTopUpCheckStatus("Response URL");
            } else if (this.webViewMode == WebViewMode.WebViewModeDirectSpending) {
                // we request directspendingapi to check payment status
                requestDirectSpendingCheckStatus("Response URL");
            } else {
                // we request bindcardapi to check status
                requestBindCardCheckStatus("Response URL");
            }
        }
        // check is it cancel URL
        else if (!this.cancelUrl.isEmpty() && webView.getUrl().contains(this.cancelUrl)) {
            // check is it direct spending or topup
            if (this.webViewMode == WebViewMode.WebViewModeTopUp) {
                // we request topupmoduleapi to check topup status
                requestTopUpCheckStatus("Cancel URL");
            } else if (this.webViewMode == WebViewMode.WebViewModeDirectSpending) {
                // we request directspendingapi to check payment status
                requestDirectSpendingCheckStatus("Cancel URL");
            } else {
                // we request bindcardapi to check status
                requestBindCardCheckStatus("Cancel URL");
            }
        }
    }

    // Whenever WebView encounters error.
    @Override
    public void webViewHandlerDidLoadFailed(WebView view, SSError error) {
        // Any load failure triggers a status check for the current mode, which still returns early
        // when no request id is known.
        if ((SdkRuntime.getLogger() != null) && (SdkRuntime.getLogger().isDebugEnabled())) {
            SdkRuntime.getLogger().debug(WalletSdkTopUpWebViewActivity.LOG_TAG + " ===== webViewHandlerDidLoadFailed :  ===== " + this.sanitizeUrl(view.getUrl()));
            SdkRuntime.getLogger().debug(WalletSdkTopUpWebViewActivity.LOG_TAG + " ===== Error :  =====" + error.getCode() + " - " + error.getMessage());
        }

        // Safety net. If error happens when webview tries to load a page, then we check the transaction status.

        // check is it direct spending or topup
        if (this.webViewMode == WebViewMode.WebViewModeTopUp) {
            // we request topupmoduleapi to check topup status
            requestTopUpCheckStatus("webViewHandlerDidLoadFailed");
        }
        else if(this.webViewMode == WebViewMode.WebViewModeDirectSpending){
            // we request directspendingapi to check payment status
            requestDirectSpendingCheckStatus("webViewHandlerDidLoadFailed");

        }
        else
        {
            // we request bindcardapi
            requestBindCardCheckStatus("webViewHandlerDidLoadFailed");
        }
    }

    // Running only when webview start load the webpage
    @Override
    public void webViewHandlerDidStartLoad(WebView view) {
        // The second block logs whenever a logger exists, without checking the debug level. Each
        // page start then shows the loading dialog until the finish callback hides it.
        if( (SdkRuntime.getLogger() != null) && (SdkRuntime.getLogger().isDebugEnabled()) ) {
            SdkRuntime.getLogger().debug(WalletSdkTopUpWebViewActivity.LOG_TAG + " ===== webViewHandlerDidStartLoad :  ===== "
                    + this.sanitizeUrl(view.getUrl()));
        }
        if (SdkRuntime.getLogger() != null) {
            SdkRuntime.getLogger().debug(WalletSdkTopUpWebViewActivity.LOG_TAG + " ===== webViewHandlerDidStartLoad :  ===== "
                    + this.sanitizeUrl(view.getUrl()));
        }

        // SHOW loading dialog
        LoadingViewDialog.showLoading(this, R.style.SSFadeInOutAnim);


        // Only a URL containing the process URL marks the mode's transaction in progress in
        // UserDataHandler. An empty process URL is skipped because it would match every page, and
        // an SSError is ignored.
        if (!this.processUrl.isEmpty() && webView.getUrl().contains(this.processUrl)) {

            try {

                if (this.webViewMode == WebViewMode.WebViewModeTopUp)
                    UserDataHandler.getInstance().setTopUpInProgress(true);
                else if (this.webViewMode == WebViewMode.WebViewModeDirectSpending)
                    UserDataHandler.getInstance().setSpendingInProgress(true);
                else
                    UserDataHandler.getInstance().setBindCardInProgress(true);


            } catch (SSError ssError) {

            }

        }





    }

    /**
     * Left empty: URL overrides and connection events change nothing in this activity's flow.
     */
    @Override
    public void webViewHandlerOverrideUrlLoading(WebView view, String url) {
    }

    @Override
    public void webViewHandlerDidOpenConnection() {
    }

    @Override
    public void webViewHandlerDidCloseConnection() {
    }

}
