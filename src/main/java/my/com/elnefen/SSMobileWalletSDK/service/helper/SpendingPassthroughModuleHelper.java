/*
 * Runs a wallet spending passthrough payment for a host app. It validates the caller's request,
 * may route it through a card binding screen, submits it to get gateway URLs, opens a top-up web
 * view and, when that view reports back, checks the transaction status and reports the outcome.
 * Each entry point queues its work on one single-thread executor, so validation, submission and
 * status checks from different calls run one after another in submission order. Network traffic
 * goes through the host listener via BaseService.ServiceCallback.submitRequest. The volatile
 * isInProgress and isCompleted flags let a web-view result start a status check only while neither
 * is set; resetProcess clears them.
 */
package my.com.elnefen.SSMobileWalletSDK.service.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.R;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ChannelType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ServiceType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.SpendingPassthroughMethodType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.TransactionFeatureType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.TransactionStatusType;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkEnum;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSpendingPassthroughListener;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.BaseService;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.SpendingPassthroughService;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.LoadingViewDialog;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.ViewControlManager;
import my.com.elnefen.SSMobileWalletSDK.util.listener.BindCardListener;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SpendingPassthroughListener;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSSpendingPassthroughDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBillPaymentDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBindCardModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSpendingPassthroughModelVO;

public class SpendingPassthroughModuleHelper {

    /**
     * Prefix for log lines. It is also used as the error domain for business errors built from a
     * returned transaction status.
     */
    private static final String LOG_PREFIX = "SpendingPassthroughModuleHelper :: ";

    /**
     * Its length, 2, is what startSpendingPassthrough trims from the end of the missing-field
     * message. Each label appended there ends with this same ", ".
     */
    private static final String SEPARATOR = ", ";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * before the constructor has finished.
     */
    private static volatile SpendingPassthroughModuleHelper _instance = null;

    /**
     * Single worker thread, created once per instance. Tasks from startSpendingPassthrough and
     * performSpendingPassthroughCheckStatus queue behind each other rather than running in
     * parallel.
     */
    private ExecutorService executor;
    /**
     * Holds only the most recently submitted task, since each submission overwrites it.
     * resetProcess can therefore cancel that task alone.
     */
    private Future<?> submittedTask;

    /**
     * Set when a web-view result starts a status check. It is cleared when the check's callback
     * fires or when resetFlags runs.
     */
    private volatile boolean	isInProgress;
    /**
     * Set once a status check finishes, whether it succeeded or failed. It stays set until
     * resetFlags or setCompleted(false), so later web-view results are ignored until then.
     */
    private volatile boolean	isCompleted;
    /**
     * Static, so it is shared by every instance and overwritten on each startSpendingPassthrough
     * call. It holds new entry or subsequent charge and is read right away when the bind card
     * screen is started.
     */
    private static WalletSdkEnum.BindCardViewType bindCardViewType;

    /**
     * Creates the executor and asserts no instance exists yet. Calling this constructor directly
     * after getInstance has run throws junit's AssertionFailedError. getInstance passes the check
     * because it assigns _instance only after construction.
     */
    public SpendingPassthroughModuleHelper() {
        executor = Executors.newSingleThreadExecutor();
        Assert.assertTrue("Duplication of singleton instance", _instance == null);
    }

    /***
     * Singleton instance
     *
     * @return SpendingPassthroughModuleHelper
     */
    public final static SpendingPassthroughModuleHelper getInstance() {
        // First unsynchronized read skips locking once the instance exists. The second read inside
        // the lock stops two threads that both saw null from each building an instance.
        if (_instance == null) {
            synchronized (SpendingPassthroughModuleHelper.class) {
                if (_instance == null) {
                    _instance = new SpendingPassthroughModuleHelper();
                }
            }
        }

        return _instance;
    }

    /***
     * Check the status from spending passthrough
     *
     * @param activity current activity
     * @param spendingPassthroughModelVO spending model vo
     * @param isFailedScenario isFailedScenario
     */
    private final void checkDirectSpendingStatus (final Activity activity,
                                                  final SSSpendingPassthroughModelVO spendingPassthroughModelVO,
                                                  final boolean isFailedScenario,
                                                  final SSWalletSdkSpendingPassthroughListener listener) {

        // Drops a web-view result while a check is running or after one has completed. Only the
        // first result after a reset reaches the service.
        if (isInProgress || isCompleted) {
            return;
        }

        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled() == true) {
            SdkRuntime.getLogger().info(LOG_PREFIX + "===== performDirectSpendingCheckStatusFromDirectSpendingWebView =====");
        }

        // Set on the calling thread when the task is submitted, so a second result arriving before
        // the task starts is dropped by the guard above.
        isInProgress = true;

        // The loading dialog shown here is hidden in both onResult and onError below.
        LoadingViewDialog.showLoading(WalletDataStore.getInstance().getContext(), R.style.SSFadeInOutAnim);
        // Runs the status check on the executor thread. It queues behind any submission task still
        // running, and the reference replaces any earlier submittedTask.
        this.submittedTask = executor.submit(new Runnable() {

            @Override
            public void run() {

                // Sends the model received from the web view as is.
                // performSpendingPassthroughCheckStatus builds a fresh request model instead.
                SpendingPassthroughService.getInstance().checkStatus(activity, spendingPassthroughModelVO, new BaseService.ServiceCallback() {

                    @Override
                    public String submitRequest(ServiceType serviceType, String endpoint, String payload) {

                        // The listener submits the check status request, given the payload and
                        // the endpoint.
                        return listener.onSubmitCheckStatusRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(ServiceType serviceType, Object result) {

                        /** Hide loading Dialog */
                        LoadingViewDialog.hideLoading();

                        /** Update the designVO */
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());

                        // Both flags change before the result is examined. An approved result and
                        // a failed one alike leave isCompleted true, blocking further checks until
                        // reset.
                        isInProgress    = false;
                        isCompleted     = true;

                        SSSpendingPassthroughModelVO checkSpendingPassthroughModelVO = (SSSpendingPassthroughModelVO) result;

                        // Maps the numeric status code onto the enum so it can be compared with
                        // the approved and cancelled values below.
                        TransactionStatusType transactionStatusType = TransactionStatusType.fromId(checkSpendingPassthroughModelVO.getStatus().getCode());

                        // A failed web-view scenario turns any non-approved status into cancelled,
                        // with the localized cancelled message. For example, processing plus
                        // isFailedScenario true becomes cancelled and takes the error branch. An
                        // approved status is kept even when isFailedScenario is true. When
                        // isFailedScenario is false, a non-approved status reaches the error
                        // branch with its own code and message.
                        if ((transactionStatusType != TransactionStatusType.TransactionStatusTypeApproved) && isFailedScenario) {
                            checkSpendingPassthroughModelVO.getStatus().setCode(TransactionStatusType.TransactionStatusTypeCancelled.getId());
                            checkSpendingPassthroughModelVO.getStatus().setMessage(SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_SPENDING_PASSTHROUGH_CANCELLED));
                            // Re-derives the enum from the rewritten code so the approved test
                            // below sees cancelled.
                            transactionStatusType = TransactionStatusType.fromId(checkSpendingPassthroughModelVO.getStatus().getCode());
                        }

                        if (transactionStatusType == TransactionStatusType.TransactionStatusTypeApproved) {

                            // The response carries only the card id, transaction id, status and
                            // spending detail from the result, not the whole result object.
                            SSSpendingPassthroughModelVO responseSpendingPassthroughModelVO = new SSSpendingPassthroughModelVO();
                            if(checkSpendingPassthroughModelVO.getSelectedWalletCard() != null) {
                                SSWalletCardVO selectedWalletCardVO = new SSWalletCardVO();
                                selectedWalletCardVO.setCardId(checkSpendingPassthroughModelVO.getSelectedWalletCard().getCardId());
                                responseSpendingPassthroughModelVO.setSelectedWalletCard(selectedWalletCardVO);
                            }
                            responseSpendingPassthroughModelVO.setTransactionId(checkSpendingPassthroughModelVO.getTransactionId());
                            responseSpendingPassthroughModelVO.setStatus(checkSpendingPassthroughModelVO.getStatus());
                            responseSpendingPassthroughModelVO.setSpendingPassthroughDetail(checkSpendingPassthroughModelVO.getSpendingPassthroughDetail());

                            // Posted to the UI thread because closing the web view touches views.
                            // The view is closed before the listener hears of the approval.
                            SharedHandler.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    // Close the Top Up WebView
                                    ViewControlManager.getInstance().closeTopUpWebView();
                                    listener.onResponseCompleted(responseSpendingPassthroughModelVO);
                                }
                            });
                        }
                        else {

                            // The error code is the numeric status code as a string and the
                            // message is the status message. Both may be the cancelled values set
                            // above.
                            SSError error = new SSError(LOG_PREFIX,
                                    SSErrorType.SSErrorTypeBusiness,
                                    String.valueOf(checkSpendingPassthroughModelVO.getStatus().getCode()),
                                    null,
                                    checkSpendingPassthroughModelVO.getStatus().getMessage(),
                                    null,
                                    null);

                            // Routed through this class's notifyError, which logs the error and
                            // posts the callback to the UI thread.
                            notifyError(error, listener);
                        }
                    }

                    // A service failure also marks the check completed, so a later web-view result
                    // will not retry until the flags are reset.
                    @Override
                    public void onError(ServiceType serviceType, SSError error) {

                        /** Hide loading Dialog */
                        LoadingViewDialog.hideLoading();
                        isInProgress = false;
                        isCompleted = true;

                        notifyError(error, listener);
                    }
                });
            }
        });
    }

    /**
     * Accepts the base SSWalletSdkListener so it serves every listener subtype here. It logs the
     * code and message first, if error logging is on, and then delivers onError on the UI thread,
     * whatever thread the failure arrived on.
     */
    private void notifyError(final SSError error, final SSWalletSdkListener listener) {

        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled() == true) {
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
     * Delivers a successful response on the UI thread. It is used by the explicit check-status
     * path.
     */
    private void notifyResponse(final SSResponseVO responseVO, final SSWalletSdkListener listener) {

        SharedHandler.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                listener.onResponseCompleted(responseVO);
            }
        });
    }

    /**
     * Integer.parseInt accepts an optional sign and rejects null, blanks, decimals and values
     * outside the int range. So "150" and "-5" pass, while "12.50" and "3000000000" fail; the sign
     * is checked separately by the caller.
     */
    private boolean isNumeric(String value) {

        try {
            Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    /**
     * Clears both guard flags so the next web-view result can start a new status check.
     */
    private void resetFlags() {

        isInProgress = false;
        isCompleted = false;
    }

    /**
     * Returns null when UserDataHandler throws SSError, so the check-status request is sent
     * without a request id rather than failing. With debug logging on, the id is read twice: once
     * to log and once to return.
     */
    private String getTransactionRequestId() {

        try {

            if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isDebugEnabled() == true) {
                SdkRuntime.getLogger().debug(LOG_PREFIX + "===== getSpendingTransactionRequestID: " + UserDataHandler.getInstance().getSpendingRequestId());
            }
            return UserDataHandler.getInstance().getSpendingRequestId();
        }
        catch (SSError error) {

            return null;
        }
    }

    /**
     * Perform call back flow
     * @param activity
     * @param spendingPassthroughModelVO
     * @param listener
     */
    public final void performSpendingPassthroughCheckStatus(final Activity activity, final SSSpendingPassthroughModelVO spendingPassthroughModelVO, final SSWalletSdkSpendingPassthroughListener listener) {

        // Queued on the same executor as submissions. A check requested while a submission task is
        // still running waits until that task's run returns.
        this.submittedTask  = executor.submit(new Runnable() {

            @Override
            public void run() {

                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled() == true) {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performSpendingPassthroughCheckStatus =====");
                }

                // Validates the selected card only when bind-card is a supported feature and a
                // card id was given. An id that is not in the filtered card list is rejected
                // before any request is sent.
                if (UserDataHandler.getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeBindCard) && !StringFormatUtil.isEmptyString(spendingPassthroughModelVO.getSelectedWalletCard().getCardId())) {
                    if (WalletDataStore.getInstance().getFilteredCardById(spendingPassthroughModelVO.getSelectedWalletCard().getCardId()) == null) {
                        SSError error = new SSError( "SSMobileWalletSdkErrorDomain",
                                SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_CARD_ID,
                                null,
                                null,
                                null,
                                null);
                        // Validation errors go through WalletSdkImpl's notifyError, while service
                        // failures below use this class's own notifyError.
                        WalletSdkImpl.getInstance().notifyError(error, listener);
                        return;
                    }
                }

                // Builds a minimal request from the caller's model: wallet id, a synchronous check
                // flag and the stored transaction request id.
                SSSpendingPassthroughModelVO requestSpendingPassthroughModelVO = new SSSpendingPassthroughModelVO();
                requestSpendingPassthroughModelVO.setWalletId(spendingPassthroughModelVO.getWalletId());
                requestSpendingPassthroughModelVO.setAsyncCheck(false);
                requestSpendingPassthroughModelVO.setTransactionRequestId(getTransactionRequestId());

                // Copies only the card id into a new card object. A null selected card leaves the
                // request without one.
                if(spendingPassthroughModelVO.getSelectedWalletCard() != null) {
                    SSWalletCardVO selectedWalletCardVO = new SSWalletCardVO();
                    selectedWalletCardVO.setCardId(spendingPassthroughModelVO.getSelectedWalletCard().getCardId());
                    requestSpendingPassthroughModelVO.setSelectedWalletCard(selectedWalletCardVO);
                }

                // Unlike checkDirectSpendingStatus, this path shows no loading dialog and never
                // touches isInProgress or isCompleted.
                SpendingPassthroughService.getInstance().checkStatus(activity, requestSpendingPassthroughModelVO, new BaseService.ServiceCallback() {

                    @Override
                    public String submitRequest(ServiceType serviceType, String endpoint, String payload) {

                        // Check-status requests use onSubmitCheckStatusRequest, while submission
                        // requests below use onSubmitRequest. The returned string goes back to the
                        // service as the request's answer.
                        return listener.onSubmitCheckStatusRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(ServiceType serviceType, Object result) {

                        SSSpendingPassthroughModelVO checkSpendingPassthroughModelVO = (SSSpendingPassthroughModelVO) result;

                        // Three outcomes: approved gives a response, processing gives a pending
                        // error, and any other status gives a business error built from the status
                        // code and message.
                        if (TransactionStatusType.fromId(checkSpendingPassthroughModelVO.getStatus().getCode()) == TransactionStatusType.TransactionStatusTypeApproved) {

                            // The API type is updated only on approval, unlike
                            // checkDirectSpendingStatus, which updates it for every result.
                            WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                            SSSpendingPassthroughModelVO responseSpendingPassthroughModelVO = new SSSpendingPassthroughModelVO();
                            if(checkSpendingPassthroughModelVO.getSelectedWalletCard() != null) {
                                SSWalletCardVO selectedWalletCardVO = new SSWalletCardVO();
                                selectedWalletCardVO.setCardId(checkSpendingPassthroughModelVO.getSelectedWalletCard().getCardId());
                                responseSpendingPassthroughModelVO.setSelectedWalletCard(selectedWalletCardVO);
                            }
                            // These lists come from the cached WalletDataStore data, not from
                            // the check status result.
                            responseSpendingPassthroughModelVO.setSpendingPassthroughMethodList(WalletDataStore.getInstance().getParameterList());
                            responseSpendingPassthroughModelVO.setFavouriteSpendingPassthroughCardList(WalletDataStore.getInstance().getFilteredCardList());
                            responseSpendingPassthroughModelVO.setBillPaymentFavouriteList(WalletDataStore.getInstance().getFilteredBillPaymentDetailList());
                            notifyResponse(responseSpendingPassthroughModelVO, listener);
                        }
                        else if (checkSpendingPassthroughModelVO.getStatus().getCode() == TransactionStatusType.TransactionStatusTypeProcessing.getId()) {

                            SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                                    SSErrorType.SSErrorTypeBusiness, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_SPENDING_PASSTHROUGH_CHECK_STATUS_TRANSACTION_PENDING, null,
                                    SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_SPENDING_PASSTHROUGH_CHECK_STATUS_TRANSACTION_PENDING), null, null);

                            WalletSdkImpl.getInstance().notifyError(error, listener);
                        }
                        else {

                            // The same business-error shape as in checkDirectSpendingStatus:
                            // domain LOG_PREFIX and the status code as a string.
                            SSError error = new SSError(LOG_PREFIX,
                                    SSErrorType.SSErrorTypeBusiness,
                                    String.valueOf(checkSpendingPassthroughModelVO.getStatus().getCode()),
                                    null,
                                    checkSpendingPassthroughModelVO.getStatus().getMessage(),
                                    null,
                                    null);

                            notifyError(error, listener);
                        }
                    }

                    @Override
                    public void onError(ServiceType serviceType, SSError error) {

                        // Service-level errors are forwarded unchanged.
                        notifyError(error, listener);
                    }
                });
            }
        });
    }

    /**
     * Start spending passthrough main flow
     * @param activity
     * @param spendingPassthroughModelVO
     * @param designVO
     * @param listener
     */
    public final void startSpendingPassthrough(final Activity activity,
                                               final SSSpendingPassthroughModelVO spendingPassthroughModelVO, final SSDesignVO designVO, final SSWalletSdkSpendingPassthroughListener listener) {

        // All validation and the submission run on the executor thread. The method returns at
        // once, and results arrive only through the listener.
        this.submittedTask  = executor.submit(new Runnable() {

            @Override
            public void run() {

                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled() == true) {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performSpendingPassthrough =====");
                }

                // Gathers the label of each missing field into one message so the caller sees
                // every problem at once. Bill-payment requests are checked for product code and
                // biller fields, other requests for mid. Gateway and amount are checked in both
                // cases.
                StringBuilder spendingErrorMsg = new StringBuilder();
                if (UserDataHandler.getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeBillPayment) && spendingPassthroughModelVO.getSpendingPassthroughDetail().getBillPaymentDetail() != null) {

                    spendingErrorMsg.append(StringFormatUtil.isEmptyString(spendingPassthroughModelVO.getSpendingPassthroughDetail().getBillPaymentDetail().getProductCode())? "Biller Product Code, " : "");
                    // Only the value of the first bill payment input field is checked for
                    // emptiness.
                    spendingErrorMsg.append(StringFormatUtil.isEmptyString(spendingPassthroughModelVO.getSpendingPassthroughDetail().getBillPaymentDetail().getBillPaymentInputFieldList().get(0).getBillPaymentFieldValue())? "Biller Fields, " : "");

                }
                else {

                    spendingErrorMsg.append(StringFormatUtil.isEmptyString(spendingPassthroughModelVO.getSpendingPassthroughDetail().getMid())? "Mid, " : "");
                }
                // A null gateway channel id is reported here, before the channel type below
                // compares against it.
                spendingErrorMsg.append(spendingPassthroughModelVO.getSpendingPassthroughDetail().getPaymentGatewayChannelId() == null? "paymentGateway, " : "");
                spendingErrorMsg.append(StringFormatUtil.isEmptyString(spendingPassthroughModelVO.getSpendingPassthroughDetail().getAmount())? "amount, " : "");

                if (!StringFormatUtil.isEmptyString(spendingErrorMsg.toString())) {

                    // Trims the trailing separator. For example, an empty mid and an empty amount
                    // give "Mid, amount, ". Removing 2 characters yields
                    // "SSSpendingPassthroughModelVO :: Mid, amount". The text goes into the
                    // error's last constructor argument.
                    String ssMessage = "SSSpendingPassthroughModelVO :: " + spendingErrorMsg.substring(0, spendingErrorMsg.length() - SEPARATOR.length());
                    SSError error = new SSError( "SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                            null,
                            null,
                            null,
                            ssMessage);
                    WalletSdkImpl.getInstance().notifyError(error, listener);
                    return;
                }

                // Runs only after the empty check, so a non-empty amount such as "12.50" or "abc"
                // gets the EMV amount format error here.
                if (!isNumeric(spendingPassthroughModelVO.getSpendingPassthroughDetail().getAmount())) {

                    SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_AMOUNT_EMV_FORMAT,
                            null,
                            null,
                            null,
                            null);
                    WalletSdkImpl.getInstance().notifyError(error, listener);
                    return;
                }

                // Rejects amounts that parse but are not positive. For example, "0" and "-5" both
                // pass isNumeric and fail here with the localized zero-amount message.
                if (Integer.parseInt(spendingPassthroughModelVO.getSpendingPassthroughDetail().getAmount()) <= 0) {

                    SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                            null,
                            SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_ZERO_AMOUNT),
                            null,
                            null);
                    WalletSdkImpl.getInstance().notifyError(error, listener);
                    return;
                }

                // The design is stored only after validation passes, so a rejected request leaves
                // the previous design in place.
                WalletDataStore.getInstance().setDesignVO(designVO);

                // Builds a fresh detail from the caller's fields rather than sending the caller's
                // object.
                final SSSpendingPassthroughDetailVO requestSpendingPassthroughDetailVO = new SSSpendingPassthroughDetailVO();

                // Online banking maps to the CASA channel. Every other gateway method maps to the
                // credit/debit card channel.
                ChannelType channelType = spendingPassthroughModelVO.getSpendingPassthroughDetail().getPaymentGatewayChannelId() == SpendingPassthroughMethodType.SpendingPassthroughMethodTypeOnlineBanking?
                        ChannelType.ChannelTypeSpendingCASA : ChannelType.ChannelTypeSpendingCreditDebitCard;
                requestSpendingPassthroughDetailVO.setChannelType(channelType);
                requestSpendingPassthroughDetailVO.setAmount(spendingPassthroughModelVO.getSpendingPassthroughDetail().getAmount());
                requestSpendingPassthroughDetailVO.setMid(spendingPassthroughModelVO.getSpendingPassthroughDetail().getMid());
                requestSpendingPassthroughDetailVO.setPaymentGatewayChannelId(spendingPassthroughModelVO.getSpendingPassthroughDetail().getPaymentGatewayChannelId());
                requestSpendingPassthroughDetailVO.setCreditDebitCard(spendingPassthroughModelVO.getSpendingPassthroughDetail().getCreditDebitCard());

                // As in the check-status path, only the selected card's id is carried over.
                final SSSpendingPassthroughModelVO requestSpendingPassthroughModelVO = new SSSpendingPassthroughModelVO();
                if(spendingPassthroughModelVO.getSelectedWalletCard() != null) {
                    SSWalletCardVO selectedWalletCardVO = new SSWalletCardVO();
                    selectedWalletCardVO.setCardId(spendingPassthroughModelVO.getSelectedWalletCard().getCardId());
                    requestSpendingPassthroughModelVO.setSelectedWalletCard(selectedWalletCardVO);
                }
                // A bill payment detail is rebuilt from the caller's input field list, favourite
                // biller and product code. It is added only when the caller supplied one.
                if (spendingPassthroughModelVO.getSpendingPassthroughDetail().getBillPaymentDetail() != null) {
                    SSBillPaymentDetailVO ssBillPaymentDetailVO = new SSBillPaymentDetailVO();
                    ssBillPaymentDetailVO.setBillPaymentInputFieldList(spendingPassthroughModelVO.getSpendingPassthroughDetail().getBillPaymentDetail().getBillPaymentInputFieldList());
                    ssBillPaymentDetailVO.setFavouriteBiller(spendingPassthroughModelVO.getSpendingPassthroughDetail().getBillPaymentDetail().getFavouriteBiller());
                    ssBillPaymentDetailVO.setProductCode(spendingPassthroughModelVO.getSpendingPassthroughDetail().getBillPaymentDetail().getProductCode());
                    requestSpendingPassthroughDetailVO.setBillPaymentDetail(ssBillPaymentDetailVO);
                }
                requestSpendingPassthroughModelVO.setSpendingPassthroughDetail(requestSpendingPassthroughDetailVO);

                // Goes through the bind card screen when bind-card is a supported feature and the
                // method is not online banking. Otherwise the request is submitted directly in the
                // else branch.
                if (UserDataHandler.getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeBindCard)
                        && requestSpendingPassthroughDetailVO.getPaymentGatewayChannelId() != SpendingPassthroughMethodType.SpendingPassthroughMethodTypeOnlineBanking) {

                    SSWalletCardVO selectedWalletCard;
                    // An empty card id means a new card entry; otherwise a stored card is charged
                    // again.
                    if (StringFormatUtil.isEmptyString(spendingPassthroughModelVO.getSelectedWalletCard().getCardId())) {

                        List<String> walletProfileIdList = new ArrayList<String>();
                        // Collects the profile ids of every wallet profile held for the current
                        // user.
                        for (SSWalletProfileVO walletProfileVO : WalletDataStore.getInstance().getUserProfile().getWalletProfileList())
                            walletProfileIdList.add(walletProfileVO.getProfileId());

                        // A new card's profile id must belong to one of the user's wallet
                        // profiles, or the flow stops with an invalid profile id error.
                        if (!walletProfileIdList.contains(spendingPassthroughModelVO.getSpendingPassthroughDetail().getCreditDebitCard().getProfileId())) {

                            SSError error = new SSError( "SSMobileWalletSdkErrorDomain",
                                    SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PROFILE_ID,
                                    null,
                                    null,
                                    null,
                                    null);

                            WalletSdkImpl.getInstance().notifyError(error, listener);
                            return;
                        }

                        // A new entry starts the bind screen with the caller's own credit/debit
                        // card details.
                        selectedWalletCard = spendingPassthroughModelVO.getSpendingPassthroughDetail().getCreditDebitCard();
                        bindCardViewType = WalletSdkEnum.BindCardViewType.BindCardNewEntry;
                    }
                    else {

                        // A subsequent charge uses the stored card matching the id, found through
                        // the same filtered-card lookup as the check-status path.
                        selectedWalletCard = WalletDataStore.getInstance().getFilteredCardById(spendingPassthroughModelVO.getSelectedWalletCard().getCardId());
                        if (selectedWalletCard == null) {
                            SSError error = new SSError( "SSMobileWalletSdkErrorDomain",
                                    SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_CARD_ID,
                                    null,
                                    null,
                                    null,
                                    null);

                            WalletSdkImpl.getInstance().notifyError(error, listener);
                            return;
                        }

                        bindCardViewType = WalletSdkEnum.BindCardViewType.BindCardSubsequentCharge;
                    }
                    // Submission is deferred until the bind card screen reports success. The
                    // executor task ends once this call returns.
                    ViewControlManager.getInstance().startBindCard(bindCardViewType, spendingPassthroughModelVO.getWalletId(), selectedWalletCard, new BindCardListener() {

                        @Override
                        public void onBindCardResult(SSBindCardModelVO bindCardModelVO, boolean cancelled) {
                        }

                        @Override
                        public void onCancelled() {

                            // Cancelling card entry goes straight to the listener, with no
                            // UI-thread posting added here.
                            listener.onCancelledCardDetailEntry();
                        }

                        @Override
                        public void onError(SSError error) {

                            // Bind card failures use this class's notifyError, so they are logged
                            // and posted to the UI thread.
                            notifyError(error, listener);
                        }

                        @Override
                        public void onBindCardSuccess(SSBindCardModelVO bindCardModelVO) {

                            try {
                                // The loading dialog is shown before the submission request
                                // starts. Every exit below hides it: onResult, onError and the
                                // SSError catch.
                                LoadingViewDialog.showLoading(WalletDataStore.getInstance().getContext(), R.style.SSFadeInOutAnim);
                                // Swaps the caller's card for the card returned by the bind card
                                // flow, then stamps it with the full name from the user's profile.
                                requestSpendingPassthroughModelVO.getSpendingPassthroughDetail().setCreditDebitCard(bindCardModelVO.getBindCardDetail().getCreditDebitCard());
                                requestSpendingPassthroughModelVO.getSpendingPassthroughDetail().getCreditDebitCard().setCardHolderName(UserDataHandler.getInstance().getUserProfile().getFullName());

                                // Both the new-entry and subsequent-charge cases submit the
                                // request built before the bind screen, now holding the bound
                                // card.
                                SpendingPassthroughService.getInstance().submitPassthrough(activity, requestSpendingPassthroughModelVO, new BaseService.ServiceCallback() {

                                    @Override
                                    public String submitRequest(ServiceType serviceType, String endpoint, String payload) {

                                        return listener.onSubmitRequest(payload, endpoint);
                                    }

                                    @Override
                                    public void onResult(ServiceType serviceType, Object result) {

                                        /** Hide loading Dialog */
                                        LoadingViewDialog.hideLoading();
                                        // The result carries the gateway request URL and base URL
                                        // that the top-up web view loads.
                                        SSSpendingPassthroughModelVO spendingPassthroughGatewayVO = (SSSpendingPassthroughModelVO)result;

                                        SharedHandler.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {

                                                // start Top up iframe
                                                String selectedCardId = (requestSpendingPassthroughModelVO.getSelectedWalletCard() != null ? requestSpendingPassthroughModelVO.getSelectedWalletCard().getCardId(): null);
                                                // The web view's result, including whether it was a
                                                // failed scenario, feeds checkDirectSpendingStatus.
                                                // Only the first result per reset is acted on there.
                                                ViewControlManager.getInstance().startTopUpWebView(selectedCardId, spendingPassthroughGatewayVO.getGatewayRequestUrl(), spendingPassthroughGatewayVO.getGatewayBaseUrl(), null, new SpendingPassthroughListener() {
                                                    @Override
                                                    public void onSpendingPassthroughResult(SSSpendingPassthroughModelVO spendingPassthroughModelVO, boolean isFailedScenario) {
                                                        checkDirectSpendingStatus(activity, spendingPassthroughModelVO, isFailedScenario, listener);
                                                    }
                                                }, null);
                                                // The bind card screen is closed only after the
                                                // top-up web view has been started.
                                                ViewControlManager.getInstance().closeBindCardActivity();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(ServiceType serviceType, SSError error) {

                                        /** Hide loading Dialog */
                                        LoadingViewDialog.hideLoading();
                                        notifyError(error, listener);
                                    }
                                });

                            } catch (SSError ssError) {
                                // Catches SSError from the profile lookup or the submission call,
                                // hides the loading dialog shown above and reports the error.
                                LoadingViewDialog.hideLoading();
                                notifyError(ssError, listener);
                            }
                        }
                    });
                }
                else {

                    // Direct path for online banking or when bind-card is not supported. Unlike
                    // the bind-card path, it shows no loading dialog around submission.
                    SpendingPassthroughService.getInstance().submitPassthrough(activity, requestSpendingPassthroughModelVO, new BaseService.ServiceCallback() {

                        @Override
                        public String submitRequest(ServiceType serviceType, String endpoint, String payload) {

                            return listener.onSubmitRequest(payload, endpoint);
                        }

                        @Override
                        public void onResult(ServiceType serviceType, Object result) {

                            SSSpendingPassthroughModelVO spendingPassthroughGatewayVO = (SSSpendingPassthroughModelVO) result;

                            SharedHandler.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    // start Top up WebView
                                    String selectedCardId = (requestSpendingPassthroughModelVO.getSelectedWalletCard() != null ? requestSpendingPassthroughModelVO.getSelectedWalletCard().getCardId(): null);
                                    // Opens the same top-up web view as the bind-card path, with
                                    // the same hand-off to checkDirectSpendingStatus.
                                    ViewControlManager.getInstance().startTopUpWebView(selectedCardId, spendingPassthroughGatewayVO.getGatewayRequestUrl(), spendingPassthroughGatewayVO.getGatewayBaseUrl(), null, new SpendingPassthroughListener() {
                                        @Override
                                        public void onSpendingPassthroughResult(SSSpendingPassthroughModelVO spendingPassthroughModelVO, boolean isFailedScenario) {

                                            checkDirectSpendingStatus(activity, spendingPassthroughModelVO, isFailedScenario, listener);
                                        }
                                    }, null);
                                }
                            });
                        }

                        @Override
                        public void onError(ServiceType serviceType, SSError error) {

                            // Submission failures are forwarded unchanged through this class's
                            // notifyError.
                            notifyError(error, listener);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets one guard flag directly. Setting it true makes checkDirectSpendingStatus ignore
     * web-view results until it is cleared.
     */
    public void setInProgress(boolean inProgress) {
        isInProgress = inProgress;
    }

    /**
     * Setting this true from outside stops status checks in the same way as a completed check.
     */
    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public boolean isInProgress() {
        return isInProgress;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    /**
     * Hides the loading dialog, cancels card binding and closes the top-up web view. It neither
     * cancels the executor task nor clears the flags; resetProcess does that.
     */
    public final void cancelSpendingPassthrough () {

        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled() == true) {
            SdkRuntime.getLogger().info(LOG_PREFIX + "===== performCancelSpendingPassthrough =====");
        }

        LoadingViewDialog.hideLoading();
        BindCardModuleHelper.getInstance().performCancelBindCard();
        ViewControlManager.getInstance().closeTopUpWebView();
    }

    /**
     * Cancels with interruption only the most recently submitted task, which may already be done.
     * It then clears both flags so a new flow can run a status check.
     */
    public final void resetProcess () {

        if (SdkRuntime.getLogger() != null) {
            SdkRuntime.getLogger().verbose(LOG_PREFIX + "resetProcess");
        }

        if (submittedTask != null) {
            submittedTask.cancel(true);
        }
        resetFlags();
    }
}
