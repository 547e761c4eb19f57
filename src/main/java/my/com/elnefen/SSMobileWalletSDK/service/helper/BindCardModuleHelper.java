/*
 * Runs the wallet SDK's card binding, card unbinding and post-top-up status check flows. Each flow
 * runs as a task on one shared single-thread executor, so tasks from this helper run one after
 * another and never on the caller's thread. Binding checks the wallet and profile IDs and opens
 * the card entry screen. It then sends the entered card to the bind service and opens the gateway
 * web view, whose result starts the status check. Results and errors reach the caller's listener
 * on the UI thread through SharedHandler. Two volatile flags let the status check run at most once
 * until a caller clears them with the setters.
 */
package my.com.elnefen.SSMobileWalletSDK.service.helper;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.R;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ServiceType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.TransactionStatusType;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkEnum;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkBindCardListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.BaseService;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.BindCardService;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.LoadingViewDialog;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.ViewControlManager;
import my.com.elnefen.SSMobileWalletSDK.util.listener.BindCardListener;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSBindCardDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBindCardModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;

public class BindCardModuleHelper {

    private static final String LOG_PREFIX = "BindCardModuleHelper :: ";
    /**
     * Appended after each missing field name during validation; the trailing one is cut off before
     * the message is built, so "WalletID, ProfileID, " becomes "WalletID, ProfileID".
     */
    private static final String FIELD_SEPARATOR = ", ";

    /**
     * Volatile so that the double-checked read in getInstance on another thread sees a fully
     * constructed helper rather than a partly initialised one.
     */
    private static volatile BindCardModuleHelper instance       = null;
    /**
     * One worker thread, so tasks from performBindCard, performUnbindCard and the status check run
     * strictly in submission order and never overlap each other.
     */
    private ExecutorService             executor;
    /**
     * Holds only the Future of the most recently submitted task; every submit overwrites it.
     */
    private Future<?>                   pendingTask;

    protected boolean                   active                  = false;

    // Flag to indicate whether status check is in progress
    private volatile boolean            checkingStatus;
    
    // Flag to indicate whether status has been checked
    private volatile boolean            statusChecked;

    public BindCardModuleHelper() {
        // Throws an AssertionFailedError if the constructor is called directly while an instance
        // already exists; getInstance assigns the field only after this returns, so its first
        // construction passes.
        Assert.assertTrue("Duplication of singleton instance", instance == null);

        // Each helper owns its own executor, and the shown code never shuts it down.
        executor = Executors.newSingleThreadExecutor();
    }

    public final static BindCardModuleHelper getInstance() {

        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each building a helper.
        if (instance == null) {
            synchronized (BindCardModuleHelper.class) {
                if (instance == null) {
                    instance = new BindCardModuleHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so that two concurrent callers cannot both pass the flag guard before
     * checkingStatus is set. The method shows the loading dialog and queues the check on the
     * executor. It then turns the service result into either a completed response or a business
     * error for the listener.
     */
    private final synchronized void checkBindCardStatusFromTopUp(final Activity activity, final SSBindCardModelVO pModel,
            final boolean cancelled, final SSWalletSdkBindCardListener listener) {

        // Either flag set means a check is running or has finished, so repeated web view results
        // are ignored until both flags are cleared through the setters.
        if (checkingStatus || statusChecked) {
            // Status check already in progress or done
            return;
        }
        
        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
            SdkRuntime.getLogger().info("BindCardModuleHelper :: ===== performBindCardCheckStatusFromTopUpWebView =====");
        }
        // Shown on the calling thread before the task is queued; both the onResult and onError
        // callbacks below hide it again.
        LoadingViewDialog.showLoading(WalletDataStore.getInstance().getContext(), R.style.SSFadeInOutAnim);

        // The in-progress flag is set at submit time, before the worker starts this task.
        checkingStatus = true;
        pendingTask = executor.submit(new Runnable() {

            @Override
            public void run() {
                // Runs on the executor thread, after any earlier bind or unbind task queued on
                // this helper has finished.
                BindCardService.getInstance().checkBindCardStatus(activity, pModel, new BaseService.ServiceCallback() {

                    @Override
                    public String submitRequest(ServiceType method, String endpoint, String payload) {
                        // The check uses the listener's status-check hook, which takes the
                        // payload first and then the endpoint.
                        return listener.onSubmitBindCardCheckStatusRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(ServiceType method, Object obj) {
                        // Hide loading view dialog
                        LoadingViewDialog.hideLoading();
                        
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());

                        // Set before the result is dispatched, so a second result arriving from
                        // the web view is dropped by the guard even while the listener is being
                        // notified.
                        checkingStatus = false;
                        statusChecked = true;
                        
                        // The service result is cast to SSBindCardModelVO, and its status code is
                        // mapped to a TransactionStatusType.
                        SSBindCardModelVO vo = (SSBindCardModelVO) obj;
                        SSBindCardDetailVO bindCardDetailVO = vo.getBindCardDetail();
                        TransactionStatusType status = TransactionStatusType.fromId(vo.getStatus().getCode());

                        // Not approved and cancelled by the user: report as cancelled
                        if (status != TransactionStatusType.TransactionStatusTypeApproved && cancelled) {
                            // The code and the message are both overwritten so the listener's
                            // error shows the cancellation. For example, a pending status with
                            // cancelled true gets the cancelled ID and the cancelled-message
                            // resource. An approved status is kept even when cancelled is true.
                            vo.getStatus().setCode(TransactionStatusType.TransactionStatusTypeCancelled.getId());
                            vo.getStatus()
                                    .setMessage(SdkRuntime.getContext().getResources().getString(
                                            R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_BINDCARD_CANCELLED));
                            // Recomputed from the rewritten code so that the branch below sees
                            // Cancelled and takes the error path.
                            status = TransactionStatusType.fromId(vo.getStatus().getCode());
                        }

                        if (status == TransactionStatusType.TransactionStatusTypeApproved) {
                            // A fresh model carries only the card, the status and the transaction
                            // request ID to the listener; any other fields in the service response
                            // are not passed on.
                            SSBindCardModelVO model = new SSBindCardModelVO();
                            SSBindCardDetailVO detailVo = new SSBindCardDetailVO();
                            detailVo.setCreditDebitCard(bindCardDetailVO.getCreditDebitCard());
                            model.setBindCardDetail(detailVo);
                            model.setStatus(vo.getStatus());
                            model.setTransactionRequestId(vo.getTransactionRequestId());

                            // The screens are closed on the UI thread before the listener is told,
                            // so the caller's handler runs after the bind card and web view
                            // screens have been asked to close.
                            SharedHandler.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ViewControlManager.getInstance().closeBindCardActivity();
                                    ViewControlManager.getInstance().closeTopUpWebView();
                                    listener.onResponseCompleted(model);
                                }
                            });
                        } else {
                            // A business error whose code is the status code as text, for example
                            // 3 becomes "3", and whose message is the status message, which may be
                            // the cancelled text set above.
                            SSError error = new SSError(LOG_PREFIX, SSErrorType.SSErrorTypeBusiness,
                                    String.valueOf(vo.getStatus().getCode()), null, vo.getStatus().getMessage(), 
                                    null, null);
                            notifyError(error, listener);
                        }
                    }

                    @Override
                    public void onError(ServiceType method, SSError error) {
                        // Hide loading view dialog
                        LoadingViewDialog.hideLoading();
                        
                        // The same flag update as onResult, so a failed check also blocks further
                        // checks until the flags are cleared.
                        checkingStatus = false;
                        statusChecked = true;

                        notifyError(error, listener);
                    }
                });
            }
        });
    }

    /**
     * Logs the code and message when error logging is enabled, then posts the listener call to the
     * UI thread, so callers on the executor thread can use it directly.
     */
    private void notifyError(final SSError error, final SSWalletSdkListener listener) {

        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
            SdkRuntime.getLogger().error(SdkUtils.appendErrorCode(error.getCode(), error.getMessage()));
        }

        SharedHandler.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    /**
     * Posts the response to the listener on the UI thread; performUnbindCard passes null here.
     */
    private void notifyResponse(final SSResponseVO response, final SSWalletSdkListener listener) {
        SharedHandler.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                listener.onResponseCompleted(response);
            }
        });
    }

    /**
     * Queues the whole bind flow on the executor and returns at once; every outcome reaches the
     * listener later, through a callback.
     */
    public final void performBindCard(final Activity activity, final SSDesignVO designVo, final SSBindCardModelVO inputVo,
            final SSWalletSdkBindCardListener listener) {

        pendingTask = executor.submit(new Runnable() {

            @Override
            public void run() {

                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
                    SdkRuntime.getLogger().info("BindCardModuleHelper :: ===== performBindCard =====");
                }

                /* Set the design VO */
                WalletDataStore.getInstance().setDesignVO(designVo);

                /* Input field validation */
                String uniqueError = "";

                // Wallet ID
                uniqueError += (StringFormatUtil.isEmptyString(inputVo.getWalletId())) ? "WalletID" + FIELD_SEPARATOR
                        : "";
                // Profile ID
                uniqueError += (StringFormatUtil.isEmptyString(inputVo.getBindCardDetail().getCreditDebitCard()
                        .getProfileId())) ? "ProfileID" + FIELD_SEPARATOR : "";

                // Found error
                if (!StringFormatUtil.isEmptyString(uniqueError)) {

                    uniqueError = "SSBindCardModelVO :: "
                            + uniqueError.substring(0, uniqueError.length() - FIELD_SEPARATOR.length());

                    SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, 
                            null, uniqueError);

                    // Validation failures are reported through WalletSdkImpl's notifyError rather
                    // than this class's own, and the flow stops before any screen opens.
                    WalletSdkImpl.getInstance().notifyError(error, listener);

                    return;
                }

                // Check if there are existing cards for that profile ID
                if (WalletDataStore.getInstance().getCardsForProfileId(inputVo.getBindCardDetail().getCreditDebitCard().getProfileId()) == null) {
                    SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PROFILE_ID, null, null, 
                            null, null);

                    WalletSdkImpl.getInstance().notifyError(error, listener);
                    return;
                }

                // The entry screen gets a card object with just the profile ID set; the card
                // details come back later through onBindCardSuccess.
                SSWalletCardVO wc = new SSWalletCardVO();
                wc.setProfileId(inputVo.getBindCardDetail().getCreditDebitCard().getProfileId());

                // Opens the new-entry screen from the executor thread; its callbacks drive the
                // remaining steps.
                ViewControlManager.getInstance().startBindCard(WalletSdkEnum.BindCardViewType.BindCardNewEntry, inputVo.getWalletId(),
                        wc, new BindCardListener() {

                            @Override
                            public void onCancelled() {
                                // Cancelling on the entry screen goes to the listener's own
                                // card-entry cancel hook, not onError.
                                listener.onCancelledCardDetailEntry();
                            }

                            @Override
                            public void onBindCardSuccess(final SSBindCardModelVO completedVo) {

                                try {
                                    // The dialog stays up while the bind request runs; each exit
                                    // path below hides it.
                                    LoadingViewDialog.showLoading(WalletDataStore.getInstance().getContext(),
                                            R.style.SSFadeInOutAnim);

                                    // The holder name typed on screen is replaced by the full name
                                    // from the stored user profile before the card is sent.
                                    completedVo.getBindCardDetail()
                                            .getCreditDebitCard()
                                            .setCardHolderName(
                                                    UserDataHandler.getInstance().getUserProfile().getFullName());
                                    BindCardService.getInstance().bindCard(activity, completedVo,
                                            new BaseService.ServiceCallback() {

                                                @Override
                                                public String submitRequest(ServiceType method, String endpoint,
                                                        String payload) {

                                                    // Binding uses the listener's general submit hook,
                                                    // with the payload first and then the endpoint,
                                                    // unlike the status check's dedicated hook.
                                                    return listener.onSubmitRequest(payload, endpoint);
                                                }

                                                @Override
                                                public void onResult(ServiceType method, Object obj) {

                                                    // Hide loading view dialog
                                                    LoadingViewDialog.hideLoading();

                                                    // The bind response supplies the card ID and the
                                                    // gateway request and base URLs that the top-up web
                                                    // view loads.
                                                    final SSBindCardModelVO bindCardModelVo = (SSBindCardModelVO) obj;

                                                    SharedHandler.runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            // Of this web view listener's callbacks, only
                                                            // onBindCardResult does anything; the others are
                                                            // left empty, so the status check is the only path
                                                            // to the SDK listener from here.
                                                            ViewControlManager
                                                                    .getInstance()
                                                                    .startTopUpWebView(
                                                                            bindCardModelVo.getBindCardDetail().getCreditDebitCard().getCardId(),
                                                                            bindCardModelVo.getGatewayRequestUrl(),
                                                                            bindCardModelVo.getGatewayBaseUrl(), 
                                                                            null, null, 
                                                                            new BindCardListener() {

                                                                                @Override
                                                                                public void onBindCardSuccess(
                                                                                        SSBindCardModelVO bindCardModel) {
                                                                                }

                                                                                @Override
                                                                                public void onError(SSError error) {
                                                                                }

                                                                                @Override
                                                                                public void onCancelled() {
                                                                                }

                                                                                @Override
                                                                                public void onBindCardResult(SSBindCardModelVO bindCardModel,
                                                                                        boolean cancelled) {
                                                                                    // Hands the web view's result and cancel flag to the
                                                                                    // guarded status check, which reuses the caller's
                                                                                    // listener for the final outcome.
                                                                                    checkBindCardStatusFromTopUp(activity,
                                                                                            bindCardModel, cancelled,
                                                                                            listener);
                                                                                }
                                                                            });
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(ServiceType method, SSError error) {

                                                    // Hide loading view dialog
                                                    LoadingViewDialog.hideLoading();

                                                    notifyError(error, listener);
                                                }
                                            });
                                } catch (SSError error) {
                                    // The loading dialog was shown at the start of the try block,
                                    // so it is hidden here before the thrown SSError goes to the
                                    // listener.
                                    LoadingViewDialog.hideLoading();
                                    notifyError(error, listener);
                                }
                            }

                            @Override
                            public void onError(SSError errorVo) {
                                // Errors raised by the card entry screen go to the listener
                                // unchanged.
                                notifyError(errorVo, listener);
                            }

                            @Override
                            public void onBindCardResult(SSBindCardModelVO vo, boolean cancelled) {
                            }
                        });
            }

        });
    }

    /**
     * Queues the unbind flow on the executor, behind any bind or status-check task already
     * waiting; it shows no loading dialog.
     */
    public final void performUnbindCard(final Activity activity, final SSBindCardModelVO inputVo,
            final SSWalletSdkListener listener) {

        pendingTask = executor.submit(new Runnable() {

            @Override
            public void run() {

                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
                    SdkRuntime.getLogger().info("BindCardModuleHelper :: ===== performUnbindCard =====");
                }

                /* Input field validation */
                String uniqueError = "";

                // Card ID
                uniqueError += (StringFormatUtil.isEmptyString(inputVo.getSelectedWalletCard().getCardId())) ? "CardId"
                        + FIELD_SEPARATOR : "";

                // Found error
                if (!StringFormatUtil.isEmptyString(uniqueError)) {

                    uniqueError = "SSBindCardModelVO :: "
                            + uniqueError.substring(0, uniqueError.length() - FIELD_SEPARATOR.length());

                    SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, 
                            null, uniqueError);

                    WalletSdkImpl.getInstance().notifyError(error, listener);

                    return;
                }

                // Check if there are such a card binded
                if (WalletDataStore.getInstance().getFilteredCardById(inputVo.getSelectedWalletCard().getCardId()) == null) {
                    SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_CARD_ID, null, null, 
                            null, null);

                    WalletSdkImpl.getInstance().notifyError(error, listener);
                    return;
                }

                BindCardService.getInstance().unbindCard(activity, inputVo, new BaseService.ServiceCallback() {

                    @Override
                    public String submitRequest(ServiceType method, String endpoint, String payload) {

                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(ServiceType method, Object obj) {

                        // A successful unbind reports completion with a null response, so the
                        // listener gets no data, only the signal.
                        notifyResponse(null, listener);
                    }

                    @Override
                    public void onError(ServiceType method, SSError error) {
                        notifyError(error, listener);
                    }
                });
            }

        });
    }

    /**
     * Clearing both flags is what lets checkBindCardStatusFromTopUp run again after an earlier
     * check has finished.
     */
    public void setCheckingStatus(boolean checkingStatus) {
        this.checkingStatus = checkingStatus;
    }

    public void setStatusChecked(boolean statusChecked) {
        this.statusChecked = statusChecked;
    }

    public boolean isCheckingStatus() {
        return checkingStatus;
    }

    public boolean isStatusChecked() {
        return statusChecked;
    }
    
    /**
     * Runs directly on the calling thread, not the executor. It hides the loading dialog and
     * closes the scanner and bind card screens. It leaves the status flags and any queued task as
     * they are.
     */
    public final void performCancelBindCard() {

        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
            SdkRuntime.getLogger().info("BindCardModuleHelper :: ===== performCancelBindCard =====");
        }

        LoadingViewDialog.hideLoading();

        ViewControlManager.getInstance().closeCardScannerActivity();
        ViewControlManager.getInstance().closeBindCardActivity();
    }
}
