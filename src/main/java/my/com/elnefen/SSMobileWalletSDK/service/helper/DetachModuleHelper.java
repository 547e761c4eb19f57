/*
 * Runs the detach-QR request of the wallet SDK on a private single-thread executor, so calls queue
 * up and execute one at a time away from the caller's thread. performProcessDetachQR first checks
 * that the profile VO carries barcode data. It then hands the VO to DetachQrService with a
 * callback: the service asks the caller's listener to send each payload to an endpoint, and its
 * result or error comes back through notifyResponse or notifyError. Those two post the listener
 * call through SharedHandler.runOnUiThread, and the one shared object is reached through
 * getInstance.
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
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.BaseService;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.DetachQrService;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSUpdateProfileModelVO;

/**
 * Handles DetachModule flows: Detach QR.
 */
public class DetachModuleHelper {
    /** LOG TAG. */
    private static final String TAG_PREFIX           = "DetachModuleHelper :: ";
    /**
     * Appended after each missing field name; its two characters are stripped from the end of the
     * finished list before it goes into the error message.
     */
    private static final String SEPARATOR            = ", ";
    /** Instance. */
    private static volatile DetachModuleHelper instance = null;
    /** ThreadPoolExecutor to enqueue requests sequentially. */
    private ExecutorService executor                 = null;

    /** Last submitted task. */
    private Future<?> pendingTask;
    protected boolean  processing                    = false;

    /**
     * Constructor.
     */
    public DetachModuleHelper() {
        super();
        // A single worker thread means each submitted request runs to completion before the next
        // queued one starts, in submission order.
        this.executor = Executors.newSingleThreadExecutor();
        // Building a second object after getInstance has set the shared instance fails this check
        // and throws from junit's Assert, so other code has to go through getInstance.
        Assert.assertTrue("Duplication of singleton instance", DetachModuleHelper.instance == null);
    }

    /**
     * Get Instance.
     *
     * @return - DetachModuleHelper.
     */
    public static final DetachModuleHelper getInstance() {
        // The first check runs without the lock to keep the common path cheap once the instance
        // exists; the volatile field makes a fully built instance visible to other threads.
        if (DetachModuleHelper.instance == null) {
            //
            //  Synchronized
            //
            synchronized (DetachModuleHelper.class) {
                // Checked again under the class lock so two threads that both saw null cannot each
                // construct one.
                if (DetachModuleHelper.instance == null) {
                    DetachModuleHelper.instance = new DetachModuleHelper();
                }
            } // synchronized
        }
        return DetachModuleHelper.instance;
    }

    private void notifyError(SSError error, SSWalletSdkListener listener) {
        // Logging is skipped when no logger is configured, but the listener is still notified.
        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
            SdkRuntime.getLogger().error(SdkUtils.appendErrorCode(error.getCode(), error.getMessage()));
        }
        // The listener is called through SharedHandler.runOnUiThread, not on the thread that
        // detected the error.
        SharedHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    private void notifyResponse(SSResponseVO response, SSWalletSdkListener listener) {
        SharedHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Successful responses reach the listener by the same route as errors.
                listener.onResponseCompleted(response);
            }
        });
    }

    /**
     * Perform Detach QR.
     *
     * @param activity - Activity.
     * @param updateProfileModelVO - SSUpdateProfileModelVO.
     * @param listener - SSWalletSdkListener.
     */
    public final void performProcessDetachQR(final Activity activity, final SSUpdateProfileModelVO updateProfileModelVO, final SSWalletSdkListener listener) {
        /* Submit request into queue */
        this.pendingTask = this.executor.submit(new Runnable() {
            @Override
            public void run() {
                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled())
                                                                    SdkRuntime.getLogger().info(DetachModuleHelper.TAG_PREFIX + "===== performProcessDetachQR =====");

                /************************************  Input Validation  ****************************************/

                //
                //  Check for any missing input field data
                //

                // Check mandatory field data
                String missingDataAlert = "";
                // A null user profile or null profile settings counts as missing barcode data.
                missingDataAlert        = missingDataAlert + ((updateProfileModelVO.getUserProfile() == null || updateProfileModelVO.getUserProfile().getProfileSettings() == null
                        || StringFormatUtil.isEmptyString(updateProfileModelVO.getUserProfile().getProfileSettings().getProfileBarcodeData())) ? "Barcode data" + DetachModuleHelper.SEPARATOR : "");

                // A non-empty alert means a required field was missing, and the request stops
                // before reaching the service.
                if (StringFormatUtil.isEmptyString(missingDataAlert) == false) {
                    // Drops the trailing separator: "Barcode data, " becomes "Barcode data",
                    // giving the message "SSUpdateProfileModelVO :: Barcode data".
                    String errorMessage = "SSUpdateProfileModelVO :: " + missingDataAlert.substring(0, missingDataAlert.length() - 2);
                    // Validation failures go through WalletSdkImpl's notifier rather than this
                    // class's notifyError, tagged as an input validation alert with the
                    // invalid-parameter code.
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, null, errorMessage), listener);
                    return;
                }

                //
                //  Proceed to call the detach QR service
                //
                DetachQrService.getInstance().detachQr(activity, updateProfileModelVO, new BaseService.ServiceCallback() {

                    // Called by the service when it needs a network exchange; the listener's
                    // return value goes back to the service, and the service type is not passed
                    // on.
                    @Override
                    public String submitRequest(SSMobileWalletCoreEnumType.ServiceType service, String endpoint, String payload) {
                        // The listener submits the request, given the payload and the
                        // endpoint.
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    // Stores the API type in the wallet data store before notifying, so the
                    // listener already sees the updated store.
                    @Override
                    public void onResult(SSMobileWalletCoreEnumType.ServiceType service, Object payload) {
                        // Set api type in wallet data store
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());

                        //  Detach QR completed successfully. Notify.
                        SSUpdateProfileModelVO updateProfileResponse = (SSUpdateProfileModelVO) payload;
                        // The payload is cast to SSUpdateProfileModelVO; a payload of any other
                        // type would raise ClassCastException here instead of reaching the
                        // listener.
                        notifyResponse(updateProfileResponse, listener);
                    }

                    @Override
                    public void onError(SSMobileWalletCoreEnumType.ServiceType service, SSError error) {
                        // Service errors are logged and passed to the listener unchanged.
                        notifyError(error, listener);
                    }
                });

            } // run
        });

    }
}
