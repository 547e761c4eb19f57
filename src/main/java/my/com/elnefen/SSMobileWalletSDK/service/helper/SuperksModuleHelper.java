/*
 * Runs a superks ID update off the caller's thread. updateSuperksId queues a task on a
 * single-thread executor, and the task checks that the model carries a superks ID before handing
 * it to SuperksService with a callback. The callback forwards outgoing requests to the app's
 * listener through onSubmitRequest and returns whatever the app replies. It reports results and
 * service errors back through notifySuccess and notifyError, which both post to the listener
 * through SharedHandler. The helper is a lazily created singleton, and resetProcess cancels the
 * most recently queued task.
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
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletCore.common.internal.SdkCore;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.BaseService;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.SuperksService;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSuperksModelVO;

public class SuperksModuleHelper {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built helper to
     * other threads.
     */
    private static volatile SuperksModuleHelper instance = null;

    /**
     * A single worker thread, so submitted updates run one at a time in submission order.
     */
    private ExecutorService executor;
    /**
     * Holds only the last submitted task, because each updateSuperksId call overwrites it, and
     * resetProcess cancels whatever it points to.
     */
    private Future<?> pendingTask;
    private static final String separator = ", ";
    private static final String logPrefix = "SuperksModuleHelper :: ";

    public SuperksModuleHelper() {
        executor = Executors.newSingleThreadExecutor();

        // junit Assert throws AssertionFailedError when an instance already exists, so only the
        // first construction succeeds, normally the one made by getInstance.
        Assert.assertTrue("Duplication of singleton instance", instance == null);
    }

    public static final SuperksModuleHelper getInstance() {
        // The outer check avoids taking the lock once the helper exists, and the inner check stops
        // two threads that both saw null from building two helpers.
        if (instance == null) {
            synchronized (SuperksModuleHelper.class) {
                if (instance == null) {
                    instance = new SuperksModuleHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Logs the code and message when an error-level logger is configured, then passes the error to
     * the listener through SharedHandler.runOnUiThread instead of calling it on the executor
     * thread.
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

        // Delivered through SharedHandler like errors, so the listener is not called from the
        // executor thread.
        SharedHandler.runOnUiThread(new Runnable() {

            public void run() {

                listener.onResponseCompleted(responseVO);
            }
        });
    }


    private void clearState() {

    }

    public final void updateSuperksId(final Context inContext, final SSSuperksModelVO superksModel, final SSWalletSdkListener listener) {
        this.pendingTask = executor.submit(new Runnable() {
            public void run() {
                if (SdkRuntime.getLogger() != null) {

                    if (SdkRuntime.getLogger().isInfoEnabled()) {
                        SdkRuntime.getLogger().info(logPrefix + "===== performUpdateSuperksId =====");
                    }
                }

                // Validate superksModel to ensure it is completed set
                String errorMessage = "";

                // Only a null superks ID fails validation, so an empty string still goes on to the
                // service.
                if ((superksModel.getSuperksId() == null)) {

                    errorMessage += "SuperksId" + separator;
                }

                if (!StringFormatUtil.isEmptyString(errorMessage)) {

                    // Removes the trailing separator, so "SuperksId, " becomes "SSSuperksModelVO
                    // :: SuperksId".
                    errorMessage = "SSSuperksModelVO :: " + errorMessage.substring(0, errorMessage.length() - separator.length());

                    // Validation errors go through WalletSdkImpl's notifyError rather than this
                    // helper's, and the return keeps the request from reaching SuperksService.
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

                SuperksService.getInstance().updateSuperksId(inContext, superksModel, new BaseService.ServiceCallback() {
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
                        // The cast expects SuperksService to pass an SSSuperksModelVO as the
                        // result, and that object is sent to the listener as the response.
                        SSSuperksModelVO superksModelVOResult = (SSSuperksModelVO) resultObject;
                        notifySuccess(superksModelVOResult ,listener);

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

        // cancel(true) may interrupt an update that is already running, and tasks submitted before
        // the last one are not tracked here.
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }

        // Reset helper state
        clearState();
    }
}
