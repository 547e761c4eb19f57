/*
 * Fetches a page of transaction history for the app. getTransactionHistory queues a task on a
 * single-thread executor that validates the paging fields and an optional card filter. On the
 * first failed check it reports an input-validation error and stops. A valid model goes to
 * TransactionHistoryService with a callback that forwards outgoing requests to the listener's
 * onSubmitRequest and returns its reply. Results and service errors come back through
 * notifySuccess and notifyError, which post to the listener through SharedHandler. The helper is a
 * lazily created singleton, and resetProcess cancels the last queued task.
 */
package my.com.elnefen.SSMobileWalletSDK.service.helper;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.R;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletCore.common.internal.SdkCore;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.BaseService;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.TransactionHistoryService;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSTransactionHistoryModelVO;

public class TransactionHistoryModuleHelper {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built helper
     * across threads.
     */
    private static volatile TransactionHistoryModuleHelper instance = null;

    private ExecutorService executor;
    /**
     * Replaced on every getTransactionHistory call, so only the newest queued request can be
     * cancelled through it.
     */
    private Future<?> pendingTask;
    private static final String separator = ", ";
    private static final String logPrefix = "TransactionHistoryModuleHelper :: ";

    public TransactionHistoryModuleHelper() {
        executor = Executors.newSingleThreadExecutor();

        // junit Assert throws AssertionFailedError if a helper already exists, so direct
        // construction after getInstance has run fails.
        Assert.assertTrue("Duplication of singleton instance", instance == null);
    }

    public static final TransactionHistoryModuleHelper getInstance() {
        // The first check avoids the lock after creation, and the second, under the lock, keeps
        // two threads that both saw null from creating two helpers.
        if (instance == null) {
            synchronized (TransactionHistoryModuleHelper.class) {
                if (instance == null) {
                    instance = new TransactionHistoryModuleHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Logs the code and message when an error-level logger is set, then posts onError through
     * SharedHandler.runOnUiThread rather than calling it on the executor thread.
     */
    private void notifyError(final SSError error, final SSWalletSdkListener listener) {

        if (SdkRuntime.getLogger() != null) {
            if (SdkRuntime.getLogger().isErrorEnabled()) {
                SdkRuntime.getLogger().error(
                        SdkUtils.appendErrorCode(error.getCode(), error.getMessage()));
            }
        }

        SharedHandler.runOnUiThread(new Runnable() {
            public void run() {
                listener.onError(error);
            }
        });
    }

    private void notifySuccess(final SSResponseVO responseVO, final SSWalletSdkListener listener) {

        // Posted through SharedHandler in the same way as errors, so the listener never runs on
        // the worker thread.
        SharedHandler.runOnUiThread(new Runnable() {

            public void run() {

                listener.onResponseCompleted(responseVO);
            }
        });
    }


    private void clearState() {

    }

    /**
     * Returns at once, and all validation runs later on the executor thread, so even input errors
     * reach the listener asynchronously.
     */
    public final void getTransactionHistory(final Context inContext, final SSTransactionHistoryModelVO model, final SSWalletSdkListener listener) {
        this.pendingTask = executor.submit(new Runnable() {
            public void run() {
                if (SdkRuntime.getLogger() != null) {

                    if (SdkRuntime.getLogger().isDebugEnabled()) {
                        SdkRuntime.getLogger().info(logPrefix + "===== performGetTransactionHistory =====");
                    }
                }

                // Validate model to ensure it is completed set
                String errorMessage = "";

                if (StringFormatUtil.isEmptyString(String.valueOf(model.getItemsPerPage())) == true) {

                    errorMessage += "ItemsPerPage" + separator;
                }

                if (StringFormatUtil.isEmptyString(String.valueOf(model.getPagingNo())) == true) {

                    errorMessage += "PagingNo" + separator;
                }

                if (StringFormatUtil.isEmptyString(errorMessage) == false) {

                    // Drops the separator left after the last appended field name, then prefixes
                    // the model name.
                    errorMessage = "SSTransactionHistoryModel :: " + errorMessage.substring(0, errorMessage.length() - separator.length());

                    // Reported through WalletSdkImpl's notifyError with the field list as the last
                    // argument, and the return keeps the service from being called.
                    WalletSdkImpl.getInstance().notifyError(
                            new SSError("SSMobileWalletSdkErrorDomain",
                                    SSErrorType.SSErrorTypeInputValidationAlert,
                                    SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                                    null,
                                    null,
                                    null,
                                    errorMessage),
                            listener);

                    return;
                }


                // Check validation on number of items per page
                if (model.getItemsPerPage() <= 0) {

                    // Unlike the field-list error, this one reads its message from the string
                    // resources of SdkRuntime's context, so that context has to be available when
                    // the check fails.
                    WalletSdkImpl.getInstance().notifyError(
                            new SSError("SSMobileWalletSdkErrorDomain",
                                    SSErrorType.SSErrorTypeInputValidationAlert,
                                    SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                                    null,
                                    SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_INVALID_ITEMS_PER_PAGE),
                                    null,
                                    null),
                            listener);

                    return;
                }

                // Zero and negative page numbers are rejected, so paging starts at 1; for example,
                // pagingNo 0 with itemsPerPage 20 passes the previous check and fails here.
                if (model.getPagingNo() <= 0) {

                    WalletSdkImpl.getInstance().notifyError(
                            new SSError("SSMobileWalletSdkErrorDomain",
                                    SSErrorType.SSErrorTypeInputValidationAlert,
                                    SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                                    null,
                                    SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_INVALID_PAGING_NO),
                                    null,
                                    null),
                            listener);

                    return;
                }


                // The card filter is optional: an empty ID skips this check, while a non-empty ID
                // must match a card cached in WalletDataStore, or an invalid-card-ID error is
                // reported with no message text.
                if (!StringFormatUtil.isEmptyString(model.getSearchWalletCardId())) {

                    if (WalletDataStore.getInstance().getCardById(model.getSearchWalletCardId()) == null) {
                        WalletSdkImpl.getInstance().notifyError(
                                new SSError("SSMobileWalletSdkErrorDomain",
                                        SSErrorType.SSErrorTypeInputValidationAlert,
                                        SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_CARD_ID,
                                        null,
                                        null,
                                        null,
                                        null),
                                listener);

                        return;
                    }
                }

                TransactionHistoryService.getInstance().getTransactionHistory(inContext, model, new BaseService.ServiceCallback() {
                    /*
                     * delegation fired to app when SDK update a URL
                     */
                    @Override
                    public String submitRequest(SSMobileWalletCoreEnumType.ServiceType serviceType, String endpoint, String payload) {
                        // The app submits the request, and whatever it returns is the reply
                        // used.
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    /*
                     * result from SDK
                     */
                    @Override
                    public void onResult(SSMobileWalletCoreEnumType.ServiceType serviceType, Object resultObject) {
                        //Cache Api Type for last request
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                        // The cast expects TransactionHistoryService to supply an
                        // SSTransactionHistoryModelVO, which is passed unchanged to the listener.
                        SSTransactionHistoryModelVO transactionHistoryModelVOResult = (SSTransactionHistoryModelVO) resultObject;
                        notifySuccess(transactionHistoryModelVOResult ,listener);

                    }

                    /*
                     * error message from SDK
                     */
                    @Override
                    public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
                        notifyError(error, listener);

                    }
                });

            }
        });
    }

    public final void resetProcess() {
        SdkCore.getCoreLogger().verbose(logPrefix + " - resetProcess");

        if (pendingTask != null) {
            // cancel(true) may interrupt a history request that is already running, and requests
            // queued before the latest one are not reached.
            pendingTask.cancel(true);
        }

        // Reset helper state
        clearState();
    }
}
