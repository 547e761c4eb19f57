/*
 * Shared plumbing for wallet service classes: subclasses pass outgoing requests to a
 * caller-supplied ServiceCallback through dispatchRequest, report successes through
 * onResultOnMainThread, and route failures through handleError followed by onError. handleError
 * rewrites the error message from string resources and decides whether a single-action alert
 * dialog is needed. When a dialog is shown, the callback's onError is held back until the dialog
 * is answered. The busy and alertShowing flags are per-instance state read by these methods. The
 * context field must be set before handleError runs, because handleError loads strings from it.
 */
package my.com.elnefen.SSMobileWalletSDK.service.account.auth;

import android.content.Context;

import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.R;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletCore.service.ServiceInvoker;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.dialog.AlertDialogListener;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.dialog.AlertDialogManager;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.dialog.AlertDialogType;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;

public class BaseService {

    /**
     * Created lazily by getBaseInstance; it is a separate object from any subclass singleton, so
     * its flags are not shared with them.
     */
    private static volatile BaseService baseInstance;

    /**
     * Cleared at the start of handleError; subclasses store handleError's return value here.
     */
    protected SSError lastError = null;

    /**
     * handleError reads alert titles, button labels and messages from this, so it must be non-null
     * by then; the request methods shown assign it first.
     */
    protected Context context = null;

    /**
     * Records the service type of the most recent handleError call.
     */
    private SSMobileWalletCoreEnumType.ServiceType serviceType = SSMobileWalletCoreEnumType.ServiceType.ServiceTypeUnknown;

    /**
     * Reset at the start of each handleError call and set only when canProceed refuses an
     * application error; exposed through isUnavailable.
     */
    private boolean serviceUnavailable = false;

    /**
     * Cleared on every result and error; while true, canProceed returns false.
     */
    protected boolean busy = false;

    /**
     * While true, onError skips the callback; the dialog listener clears it and then calls
     * onError, so the callback still receives the error.
     */
    protected boolean alertShowing = false;

    /**
     * dispatchRequest passes the endpoint as the second argument and the payload as the third.
     */
    public interface ServiceCallback {
        /**
         * Whatever this returns becomes the return value of dispatchRequest, and so of the request
         * transformer that called it.
         */
        public String submitRequest(SSMobileWalletCoreEnumType.ServiceType serviceType, String endpoint, String payload);

        public void onResult(SSMobileWalletCoreEnumType.ServiceType serviceType, Object modelOut);

        public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error);
    }

    /**
     * Returns false only while busy; the switch has only a default case, so otherwise every
     * service type proceeds.
     */
    private boolean canProceed(SSMobileWalletCoreEnumType.ServiceType serviceType) {

        if (busy) {
            return false;
        } else {
            switch (serviceType) {
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads from creating two
     * instances.
     */
    public static BaseService getBaseInstance() {

        if (baseInstance == null) {
            synchronized (BaseService.class) {
                if (baseInstance == null) {
                    baseInstance = new BaseService();
                }
            }
        }

        return baseInstance;
    }

    /**
     * Passes the already transformed endpoint and payload to the caller's callback and returns its
     * answer unchanged.
     */
    protected String dispatchRequest(SSMobileWalletCoreEnumType.ServiceType serviceType, String endpoint, String payload, ServiceCallback callback) {
        return callback.submitRequest(serviceType, endpoint, payload);
    }

    /**
     * Hook that subclasses call with the raw response model before converting it; it does nothing
     * here.
     */
    protected void onResult(SSMobileWalletCoreEnumType.ServiceType serviceType, Object modelOut) {
        // no implementation
    }

    /**
     * busy is cleared before the callback runs, so an error that arrives later is not treated as
     * arriving while busy.
     */
    protected void onResultOnMainThread(SSMobileWalletCoreEnumType.ServiceType serviceType, Object modelOut, ServiceCallback callback) {
        SdkRuntime.getLogger().verbose("sharedModelServiceOnResultOnMainThread 1");

        busy = false;
        SdkRuntime.getLogger().verbose("sharedModelServiceOnResultOnMainThread 2");
        callback.onResult(serviceType, modelOut);
    }

    /**
     * When a caller runs handleError and then this, as OtpService does, an alert leaves
     * alertShowing true and the callback is skipped here; the dialog listener later clears the
     * flag and calls this again, and then the callback gets the error.
     */
    protected void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error, ServiceCallback callback) {

        busy = false;

        // when no alert required, just publish error object by callback
        if (!alertShowing) {
            callback.onError(serviceType, error);
        }
    }

    /**
     * Mutates and returns the same SSError. Application errors show an alert unless canProceed
     * refuses. Business errors and other types show none, and business errors with an empty
     * message get the not-available text.
     */
    protected SSError handleError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError value, ServiceCallback callback) {

        this.serviceType = serviceType;

        final SSError error = value;
        // Reset so that state from an earlier failure does not carry into this one.
        lastError = null;
        serviceUnavailable = false;

        String title;
        String message = null;
        String cancelButtonTitle = null;
        String okButtonTitle;

        final AlertDialogType type = AlertDialogType.AlertDialogTypeSingleAction;
        int typeId = 0;

        // Assumed true here and turned off by the branches that need no dialog.
        alertShowing = true;

        title = context.getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_GENERAL_ERROR_TITLE);
        okButtonTitle = context.getResources().getString(R.string.SSMOBILEWALLETSDK_GENERAL_BTN_TITLE_OK);

        if (error.getType() == SSErrorType.SSErrorTypeApplication) {
            // Session timeout: the message is replaced with the timeout text, and dialog id 1002
            // makes the listener reset the session.
            if (error.getCode().equalsIgnoreCase("2002")) {
                error.setMessage(context.getResources().getString(R.string.SSMOBILEWALLETSDK_SERVICE_ERROR_SESSION_TIMEOUT));
                typeId = 1002;
            } else if (error.getCode().equalsIgnoreCase(SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_APP_VERSION_EXCEPTION)) {
                // alert still shows with the error's own message
                typeId = 0;
            } else {
                // Unrecoverable errors get dialog id 1003, which also resets the session once the
                // dialog is answered.
                if (error.getCode().equalsIgnoreCase(SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_UNRECOVERABLE_EXCEPTION)) {
                    typeId = 1003;
                    // Example: an empty message with inner message "Bad state" and inner code "X9"
                    // becomes "Bad state (X9)" after this step and the next.
                    if (StringFormatUtil.isEmptyString(error.getMessage()) && (!StringFormatUtil.isEmptyString(error.getInnerMessage()))) {
                        // update error message from inner message
                        error.setMessage(error.getInnerMessage());
                    }

                    if (!StringFormatUtil.isEmptyString(error.getMessage()) && (!StringFormatUtil.isEmptyString(error.getInnerCode()))) {
                        error.setMessage(String.format("%s (%s)", error.getMessage(), error.getInnerCode()));
                    }
                } else {

                    // canProceed fails only while busy. In that case no dialog is shown, the
                    // service is flagged unavailable, and the message becomes the not-available
                    // text.
                    if (!canProceed(serviceType)) {
                        alertShowing = false;
                        serviceUnavailable = true;
                        message = context.getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_SERVICE_CURRENTLY_NOT_AVAILABLE_MSG);
                    }

                    // Overwrites the server's message in every other application case; when
                    // canProceed passes, message is still null here.
                    error.setMessage(message);
                }

                // An empty message falls back to the not-available text, suffixed with the inner
                // code or else the code; e.g. code "5001" with no inner code gives "<text>
                // (5001)".
                if (alertShowing) {
                    // final process for message
                    if (StringFormatUtil.isEmptyString(error.getMessage())) {
                        if (!StringFormatUtil.isEmptyString(error.getInnerCode())) {
                            error.setMessage(String.format("%s (%s)", context.getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_SERVICE_CURRENTLY_NOT_AVAILABLE_MSG), error.getInnerCode()));
                        } else if (!StringFormatUtil.isEmptyString(error.getCode())) {
                            error.setMessage(String.format("%s (%s)", context.getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_SERVICE_CURRENTLY_NOT_AVAILABLE_MSG), error.getCode()));
                        } else {
                            error.setMessage(context.getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_SERVICE_CURRENTLY_NOT_AVAILABLE_MSG));
                        }
                    }
                }
            }
        }
        else {
            if (error.getType() == SSErrorType.SSErrorTypeBusiness) {

                // Business errors show no dialog, so onError hands them straight to the callback.
                alertShowing = false;

                // final process for message
                if (StringFormatUtil.isEmptyString(error.getMessage())) {
                    error.setMessage(context.getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_SERVICE_CURRENTLY_NOT_AVAILABLE_MSG));
                }
            } else {
                // other error types, no alert shown
                alertShowing = false;
            }
        }

        if (alertShowing) {
            final ServiceCallback serviceCallback = callback;
            // The dialog is built with the context from WalletDataStore, not the context field of
            // this service.
            AlertDialogManager.show(WalletDataStore.getInstance().getContext(), new AlertDialogListener() {
                @Override
                public void onResult(int which, int dialogId) {

                    // session is required to reset
                    if (serviceType == SSMobileWalletCoreEnumType.ServiceType.ServiceTypeLogout || dialogId == 1002 ||
                        dialogId == 1003) {
                        // The session is reset after a failed logout, or for dialog ids 1002 and
                        // 1003.
                        WalletSdkImpl.getInstance().sessionTimeout();
                    }

                    // Must be cleared before onError, or onError would skip the callback again and
                    // the error would never be delivered.
                    alertShowing = false;

                    BaseService.this.onError(serviceType, error, serviceCallback);
                }
            }, type, typeId, title, error.getMessage(), okButtonTitle, cancelButtonTitle);
        }

        // The same object that was passed in, possibly with a rewritten message.
        return error;
    }

    public final void clearService() {
        // Delegates to ServiceInvoker.cancelAll; none of this instance's flags are reset.
        ServiceInvoker.cancelAll();
    }

    /**
     * Reflects only the most recent handleError call.
     */
    public boolean isUnavailable() {
        return serviceUnavailable;
    }
}
