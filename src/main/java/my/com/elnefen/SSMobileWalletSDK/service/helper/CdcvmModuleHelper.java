/*
 * Coordinates the wallet SDK's cardholder verification flows: creating, changing and resetting the
 * PIN, turning fingerprint use on or off, checking the user before a transaction, and sending a
 * CDCVM update request. Each public perform method first checks stored user state through
 * UserDataHandler. It then hands control to a PIN screen started by ViewControlManager or to a
 * FingerprintPopup, and answers through the caller's listener. The singleton keeps state between
 * calls: the time and transaction type of the last successful validation, the time of the last PIN
 * setup, and the listener that performUpdateCdcvm submits through. Network calls run on one
 * background thread, and resetProcess cancels its latest task before clearing this state.
 */
package my.com.elnefen.SSMobileWalletSDK.service.helper;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.SSFingerprintHandler;
import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.R;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletCore.walletsupport.InputFormatter;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkEnum;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkApiType;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkEnum;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkCdcvmListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.AccountService;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.BaseService;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.OtpService;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.FingerprintPopup;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.LoadingViewDialog;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.ViewControlManager;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.dialog.AlertDialogListener;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.dialog.AlertDialogManager;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.dialog.AlertDialogType;
import my.com.elnefen.SSMobileWalletSDK.util.listener.CdcvmListener;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSCdcvmVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSOtpVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSLoginModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;

/**
 * Used as one shared instance from getInstance, so the validation time, setup time, transaction
 * type and listener below are seen by every flow and carry from one call to the next until
 * resetProcess clears them.
 */
public class CdcvmModuleHelper {
    //-------------------------------------  Declaration          ------------------------------------------
    private static final String logTag = "CdcvmModuleHelper :: ";
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance rather than a partly constructed one.
     */
    private static volatile CdcvmModuleHelper instance;
    /**
     * Five minutes in milliseconds (300000). After a successful validation, isCdcvmValidated
     * accepts the same transaction type for this long.
     */
    private static final int five_mins      = 5 * 60 * 1000;
    /**
     * One minute in milliseconds (60000). After a PIN is created, performSetupCdcvmFingerprint
     * skips the PIN verify screen for this long.
     */
    private static final int one_mins      = 1 * 60 * 1000;

    /**
     * The first null check avoids taking the lock once the instance exists. The second check,
     * inside the lock, stops two racing threads from both constructing, which would also trip the
     * constructor's assertion.
     */
    public final static CdcvmModuleHelper getInstance() {
        if (instance == null) {
            synchronized (CdcvmModuleHelper.class) {
                if (instance == null)
                    instance = new CdcvmModuleHelper();
            }
        }
        return instance;
    }

    /**
     * A single worker thread, so update and OTP requests leave the UI thread and run one at a time
     * in the order they were submitted.
     */
    private ExecutorService                executor               = Executors.newSingleThreadExecutor();
    /**
     * Holds only the most recently submitted task, which is the one resetProcess cancels; earlier
     * tasks are no longer referenced.
     */
    private Future<?>                      pendingTask;
    private FingerprintPopup               fingerprintDialog;
    /**
     * Transaction type of the last successful validation. Unknown means none has happened, and
     * isCdcvmValidated never accepts Unknown even if the caller passes it.
     */
    private SSMobileWalletSdkEnum.CdcvmTransactionType
                                           transactionType        = SSMobileWalletSdkEnum.CdcvmTransactionType.CdcvmTransactionTypeUnknown;
    /**
     * Wall-clock milliseconds of the last successful validation. It is 0 after a reset, so the
     * five-minute window check fails until a new validation is done.
     */
    private long                           validatedAt            = 0L;
    /**
     * Set when PIN creation finishes in performSetupCdcvmPIN. isRecentSetup measures the
     * one-minute window from this time, and 0 makes that window already expired.
     */
    private long                           setupAt                = 0L;
    /**
     * This is set by the PIN setup, change and reset flows. submitRequest in performUpdateCdcvm reads
     * it, and resetState clears it to null.
     */
    private SSWalletSdkCdcvmListener       listener               = null;
    /**
     * Set by the key-invalidated alert in showCdcvmFingerprintDialog and cleared by resetState.
     * Within this class it is read only through isFingerprintEnabled, separate from the flag
     * stored in UserDataHandler.
     */
    private boolean                        fingerprintEnabled     = false;


    //-------------------------------------  Initializer          ------------------------------------------
    public CdcvmModuleHelper() {
        // junit's assertTrue throws an assertion error if the constructor runs while an instance
        // is already stored, even though the constructor is public.
        Assert.assertTrue("Duplication of singleton instance", instance == null);
    }

    //-------------------------------------  Common Method        ------------------------------------------
    public final void performSetupCdcvmFingerprint(final Activity activity, final String walletId, final boolean enabledFingerprint, final SSDesignVO designVO, final SSWalletSdkCdcvmListener callback) {
        // Turns fingerprint use on or off for a wallet that already has a PIN. It refuses if no
        // PIN exists or the device cannot use fingerprints. If a PIN was created less than a
        // minute ago it applies the setting directly; otherwise it first asks for the PIN on the
        // verify screen.
        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
            SdkRuntime.getLogger().info(logTag + "===== performSetupCdcvmFingerprint =====");
        }
        // The missing-PIN check comes before the device check. An SSError thrown while checking
        // goes to resolveError with forceSetErrorType true, so any code other than the three known
        // fingerprint codes is reported as fingerprint-not-supported.
        try {
            if (!UserDataHandler.getInstance().hasCdcvm()) {
                WalletSdkImpl.getInstance().notifyError(createNotConfiguredError(), callback);
                return;
            } else if (InputFormatter.isAtLeastMarshmallow()==false || !SSFingerprintHandler.isDeviceEnabledFingerPrint(activity)) {
                WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                        SSErrorType.SSErrorTypeApplication,
                        SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_FINGERPRINT_NOT_SUPPORTED,
                        null, //subCode
                        SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_CDCVM_FINGERPRINT_NOT_SUPPORTED), 
                        null, //subMessage
                        null),  //arguments
                                                                callback);
                return;
            }
        } catch (SSError error) {
            resolveError(error, callback, true);
            return;
        }

        // Stored only after the checks pass, so a rejected call leaves the stored design object
        // unchanged.
        WalletDataStore.getInstance().setDesignVO(designVO);

        final Activity               fActivity  = activity;
        final boolean                fEnabled   = enabledFingerprint;
        final SSWalletSdkCdcvmListener fCallback = callback;
        // Worked example: PIN created at 10:00:00 and this call at 10:00:40 gives 40000 ms, below
        // 60000, so verification is skipped. At 10:01:05 the difference is 65000 ms and the verify
        // screen is shown. The api type must also still be the PIN-setup type.
        if (WalletDataStore.getInstance().getApiType() == WalletSdkApiType.WalletSdkApiTypePerformSetupCdcvmPIN && isRecentSetup()) {
            applyFingerprintSetting(fActivity, fEnabled, fCallback);
        } else {
            // In this verify flow a passed PIN arrives through onViewTypeChanged. onSuccess is
            // left empty.
            ViewControlManager.getInstance().startCdcvm(WalletSdkEnum.CDCVMViewType.CDCVMViewTypeVerify, new CdcvmListener() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onFailure(SSError error) {
                    notifyError(error, fCallback);
                }

                @Override
                public void onViewTypeChanged(WalletSdkEnum.CDCVMViewType viewType) {
                    // Runs after a passed verification, so a blocked web CDCVM is marked to be
                    // unblocked before the fingerprint setting changes.
                    clearSessionCdcvm();
                    // The setting is applied 500 ms later on the UI thread rather than inside this
                    // callback, so the enrollment call and popup start from the UI thread.
                    SharedHandler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyFingerprintSetting(fActivity, fEnabled, fCallback);
                        }
                    }, 500L);
                }

                @Override
                public void onDismissed() {
                    // Closing the PIN screen without finishing is reported as a cancellation, not
                    // as an error.
                    fCallback.onCancelledCdcvm();
                }
            });
        }

    }

    /**
     * Creates the first PIN. If a PIN already exists it reports the already-configured error and
     * stops. On completion it records the setup time and api type, which let
     * performSetupCdcvmFingerprint skip re-verification for one minute.
     */
    public final void performSetupCdcvmPIN(Activity activity, String walletId, SSDesignVO designVO, SSWalletSdkCdcvmListener callback) {
        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
            SdkRuntime.getLogger().info(logTag + "===== performSetupCdcvmPIN =====");
        }

        try {
            if (UserDataHandler.getInstance().hasCdcvm()) {
                 WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                                     SSErrorType.SSErrorTypeApplication,
                                                                     SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_CDCVM_PIN_HAS_BEEN_SETUP,
                                                                     null,
                                                                     SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_CDCVM_HAS_BEEN_CONFIGURED), null, null),
                                                            callback);
                return;
            }
        } catch (SSError error) {
            // Here an SSError from the check goes to notifyError with its code unchanged. The
            // fingerprint setup flow instead rewrites it through resolveError.
            notifyError(error, callback);
            return;
        }

        WalletDataStore.getInstance().setDesignVO(designVO);

        final Activity               fActivity  = activity;
        final SSWalletSdkCdcvmListener fCallback = callback;
        // Stored so a later performUpdateCdcvm submits its request through this caller's listener.
        listener = callback;
        ViewControlManager.getInstance().startCdcvm(WalletSdkEnum.CDCVMViewType.CDCVMViewTypeCreate, new CdcvmListener() {
            @Override
            public void onSuccess() {
            }
            @Override
            public void onFailure(SSError error) {
                notifyError(error, fCallback);
            }

            @Override
            public void onViewTypeChanged(WalletSdkEnum.CDCVMViewType viewType) {
                // The timestamp and api type are set together because isRecentSetup needs both to
                // match within the minute.
                setupAt = Calendar.getInstance().getTimeInMillis();
                WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                SSCdcvmVO cdcvmVO = new SSCdcvmVO();
                // fingerprintSupported stays false when the device check fails or throws. The
                // SSError is swallowed so that PIN creation is still reported as successful.
                try {
                    if (InputFormatter.isAtLeastMarshmallow() && SSFingerprintHandler.isDeviceEnabledFingerPrint(fActivity)) {
                        cdcvmVO.setFingerprintSupported(true);
                    }
                } catch (SSError error) {                    
                }
                fCallback.onResponseCompleted(cdcvmVO);
            }

            @Override
            public void onDismissed() {
                fCallback.onCancelledCdcvm();
            }
        });

    }

    /**
     * Changes an existing PIN through the change screen. Unlike setup, the design object is stored
     * before the PIN-exists check. onViewTypeChanged reports a finished change, while onSuccess
     * starts the forgotten-PIN OTP request instead.
     */
    public final void performChangeCdcvmPIN(Activity activity, String walletId, SSDesignVO designVO, final SSWalletSdkCdcvmListener callback) {
        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
            SdkRuntime.getLogger().info(logTag + "===== performChangeCdcvmPIN =====");
        }

        WalletDataStore.getInstance().setDesignVO(designVO);

        final Activity               fActivity  = activity;
        final SSWalletSdkCdcvmListener fCallback = callback;
        try {
            if (!UserDataHandler.getInstance().hasCdcvm()) {
                WalletSdkImpl.getInstance().notifyError(createNotConfiguredError(), callback);
                return;
            } else {
                listener = callback;
                ViewControlManager.getInstance().startCdcvm(WalletSdkEnum.CDCVMViewType.CDCVMViewTypeChange, new CdcvmListener() {
                    @Override
                    public void onSuccess() {
                        // Starts the OTP request for a forgotten PIN. The result reaches the
                        // caller through shouldPerformOTPValidation, not onResponseCompleted.
                        requestForgotPinOtp(fActivity, callback);
                    }
                    @Override
                    public void onFailure(SSError error) {
                        notifyError(error, fCallback);
                    }

                    @Override
                    public void onViewTypeChanged(WalletSdkEnum.CDCVMViewType viewType) {
                        // The api type is recorded before the response so that stored state
                        // already matches when the caller is told the PIN changed.
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());                    
                        SSCdcvmVO cdcvmVO = new SSCdcvmVO();
                        cdcvmVO.setCdcvmPinChanged(true);
                        fCallback.onResponseCompleted(cdcvmVO);
                    }
                    @Override
                    public void onDismissed() {
                        fCallback.onCancelledCdcvm();
                    }
                });
            }
        }
        catch (SSError error) {
            notifyError(error, fCallback);
        }
    }

    /**
     * Resets an existing PIN by opening the create screen rather than the change screen. On
     * completion it clears the OTP helper's process state and reports the PIN as reset.
     */
    public final void performResetCdcvmPIN(Activity activity, String walletId, SSDesignVO designVO, final SSWalletSdkCdcvmListener callback) {
        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
            SdkRuntime.getLogger().info(logTag + "===== performResetCdcvmPIN =====");
        }

        WalletDataStore.getInstance().setDesignVO(designVO);

        final SSWalletSdkCdcvmListener fCallback = callback;
        try {
            if (!UserDataHandler.getInstance().hasCdcvm()) {
                WalletSdkImpl.getInstance().notifyError(createNotConfiguredError(), callback);
                return;
            } else {
                listener = callback;
                ViewControlManager.getInstance().startCdcvm(WalletSdkEnum.CDCVMViewType.CDCVMViewTypeCreate, new CdcvmListener() {
                    @Override
                    public void onSuccess() {
                    }
                    @Override
                    public void onFailure(SSError error) {
                        notifyError(error, fCallback);
                    }

                    @Override
                    public void onViewTypeChanged(WalletSdkEnum.CDCVMViewType viewType) {
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                        // Clears OtpModuleHelper's process state once the new PIN is in place,
                        // before the caller is notified.
                        OtpModuleHelper.getInstance().resetProcess();
                        SSCdcvmVO cdcvmVO = new SSCdcvmVO();
                        cdcvmVO.setCdcvmPinReset(true);
                        fCallback.onResponseCompleted(cdcvmVO);
                    }
                    @Override
                    public void onDismissed() {
                        fCallback.onCancelledCdcvm();
                    }
                });
            }
        }
        catch (SSError error) {
            notifyError(error, fCallback);
        }
    }

    /**
     * Checks the user before a transaction. Fingerprint is used when CDCVM is not blocked,
     * fingerprint is enabled in user data and the device supports it; otherwise the PIN verify
     * screen is shown. Either success path records the time and transaction type that
     * isCdcvmValidated checks.
     */
    public final void performCdcvmValidation(Activity activity, String walletId, SSDesignVO designVO, SSMobileWalletSdkEnum.CdcvmTransactionType transactionType, final SSWalletSdkCdcvmListener callback) {
        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
            SdkRuntime.getLogger().info(logTag + "===== performCdcvmValidation =====");
        }

        WalletDataStore.getInstance().setDesignVO(designVO);

        final Activity               fActivity  = activity;
        final SSMobileWalletSdkEnum.CdcvmTransactionType  fTxnType   = transactionType;
        final SSWalletSdkCdcvmListener fCallback  = callback;


        try {
            if (!UserDataHandler.getInstance().hasCdcvm()) {
                WalletSdkImpl.getInstance().notifyError(createNotConfiguredError(), callback);
                return;
            } else if (!UserDataHandler.getInstance().isCdcvmBlocked() && UserDataHandler.getInstance().isFingerPrintEnabled() && SSFingerprintHandler.isDeviceEnabledFingerPrint(fActivity)) {
                showCdcvmFingerprintDialog(activity, designVO, transactionType, callback);
                return;
            }
        }
        catch (SSError error) {
        }

        ViewControlManager.getInstance().startCdcvm(WalletSdkEnum.CDCVMViewType.CDCVMViewTypeVerify, new CdcvmListener() {
            @Override
            public void onSuccess() {
            }
            @Override
            public void onFailure(SSError error) {
                notifyError(error, fCallback);
            }

            @Override
            public void onViewTypeChanged(WalletSdkEnum.CDCVMViewType viewType) {
                // Order matters: the blocked web CDCVM is flagged first, then the time and type
                // are stored before the caller hears success, so an isCdcvmValidated call made
                // from onResponseCompleted already passes.
                clearSessionCdcvm();
                validatedAt = Calendar.getInstance().getTimeInMillis();
                // The outer field is named explicitly because the parameter of the same name
                // shadows it inside the enclosing method.
                CdcvmModuleHelper.this.transactionType = fTxnType;
                WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                SSCdcvmVO cdcvmVO = new SSCdcvmVO();
                cdcvmVO.setCdcvmValidated(true);
                fCallback.onResponseCompleted(cdcvmVO);
            }
            @Override
            public void onDismissed() {
                fCallback.onCancelledCdcvm();
            }
        });
    }

    /**
     * Closes the PIN screen and the fingerprint popup, whichever is open. No listener is called
     * from here.
     */
    public final void performCancelCdcvm() {
        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
            SdkRuntime.getLogger().info(logTag + "===== performCancelCdcvm =====");
        }
       ViewControlManager.getInstance().closeCdcvmActivity();
       closeFingerprintDialog();
    }

    /**
     * Shows a loading dialog, then runs AccountService.updateCdcvm on the worker thread. The
     * request body is sent through the stored listener. The result or error comes back on the UI
     * thread, where the loading dialog is hidden before the caller's callback runs.
     */
    public final void performUpdateCdcvm(final SSLoginModelVO loginModelVO, final Activity activity, final BaseService.ServiceCallback callback) {
        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
            SdkRuntime.getLogger().info(logTag + "===== performUpdateCdcvm =====");
        }

        LoadingViewDialog.showLoading(WalletDataStore.getInstance().getContext(), R.style.SSFadeInOutAnim);

        // Replaces any earlier pending task reference, so resetProcess can cancel only this latest
        // submission.
        pendingTask = executor.submit(new Runnable() {
            @Override
            public void run() {
                AccountService.getInstance().updateCdcvm(activity, loginModelVO, new BaseService.ServiceCallback() {

                    @Override
                    public String submitRequest(SSMobileWalletCoreEnumType.ServiceType type,
                                             String endpoint, String payload) {
                       // The request is submitted by the listener stored from the last PIN setup,
                       // change or reset call.
                       return listener.onSubmitUpdateCdcvmRequest(payload, endpoint);   
                    }

                    @Override
                    public void onResult(final SSMobileWalletCoreEnumType.ServiceType type, final Object result) {
                        // Both the result path and the error path post to the UI thread and hide
                        // the loading first, so the dialog shown above closes whatever the
                        // outcome.
                        SharedHandler.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingViewDialog.hideLoading();
                                callback.onResult(type, result);
                            }
                        });
                    }

                    @Override
                    public void onError(final SSMobileWalletCoreEnumType.ServiceType type,
                                        final SSError error) {
                        SharedHandler.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingViewDialog.hideLoading();
                                callback.onError(type, error);
                            }
                        });
                    }

                });
            }
        });
    }

    //------------------------------------- Internal  Common Method   -------------------------------------
    private void applyFingerprintSetting(Activity activity, boolean enabled, SSWalletSdkCdcvmListener callback) {
        // Enabling runs enrollment and then asks for a fingerprint in a popup; the enabled flag is
        // stored only when that popup succeeds. Disabling stores false right away and reports
        // enabledFingerprint false. SSErrors go to resolveError without forcing the not-supported
        // code.
        try {
            if (enabled) {
                SSFingerprintHandler.performFingerprintEnrollment(activity);
                showFingerprintDialog(activity, callback);
            }
            else {
                WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                UserDataHandler.getInstance().setFingerPrintEnabled(false);
                SSCdcvmVO cdcvmVO = new SSCdcvmVO();
                cdcvmVO.setEnabledFingerprint(false);
                callback.onResponseCompleted(cdcvmVO);
            }
        }
        catch (SSError error) {
            resolveError(error, callback, false);
        }
    }

    /**
     * Logs the error's code and message when error logging is on, then posts onError to the UI
     * thread with the same SSError object.
     */
    private void notifyError(SSError error, final SSWalletSdkListener callback) {

        // Log error details if applicable
        final SSError fError = error;
        if((SdkRuntime.getLogger() != null) && SdkRuntime.getLogger().isErrorEnabled()) {
            String strMessage = SdkUtils.appendErrorCode(fError.getCode(), fError.getMessage());
            SdkRuntime.getLogger().error(strMessage);
        }

        // Notify error callback
        SharedHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(fError);
            }
        });
    }

    /**
     * Replaces the message for three known fingerprint codes with a localized one and keeps the
     * code. Any other code becomes fingerprint-not-supported only when forceSetErrorType is true;
     * otherwise its code and message pass through. A new SSError is then built that carries only
     * the code and message. Example: FINGERPRINT_NOT_ENROLLED keeps its code and gets the
     * not-enrolled message.
     */
    private void resolveError(SSError error, SSWalletSdkListener callback, boolean forceSetErrorType) {
        if(error.getCode().equalsIgnoreCase(SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_FINGERPRINT_NOT_ENABLED_KEYGUARD_SECURED)) {
            error.setMessage(SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_CDCVM_FINGERPRINT_ERROR_LOCK_SCREEN_NOT_SETUP));
        }
        else if(error.getCode().equalsIgnoreCase(SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_FINGERPRINT_NOT_ENROLLED)) {
            error.setMessage(SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_CDCVM_FINGERPRINT_ERROR_FINGERPRINT_NOT_ENROLLED));
        }
        else if(error.getCode().equalsIgnoreCase(SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_FINGERPRINT_UNEXPECTED_EXCEPTION)) {
            error.setMessage(SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_CDCVM_FINGERPRINT_ERROR_UNEXPECTED));
        }
        else if(forceSetErrorType){
            error.setCode(SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_FINGERPRINT_NOT_SUPPORTED);
            error.setMessage(SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_CDCVM_FINGERPRINT_NOT_SUPPORTED));
        }

        // The error passed in is changed in place by the branches above; only its code and message
        // are copied into the one reported.
        WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                            SSErrorType.SSErrorTypeApplication,
                                                            error.getCode(),
                                                            null,
                                                            error.getMessage(),
                                                            null,
                                                            null
                                                ), callback);
    }

    //-------------------------------------  Internal  Methods         ------------------------------------------
    private final void showFingerprintDialog(Activity activity, SSWalletSdkCdcvmListener callback) {
        // If a popup is already visible it returns without showing another one or calling the
        // listener. That request gets no answer, and the visible popup keeps its own listener.
        if (fingerprintDialog != null && fingerprintDialog.isVisible()) {
            return;
        }
        final SSWalletSdkCdcvmListener fCallback = callback;
        fingerprintDialog = new FingerprintPopup();
        // The login popup type is used here for enabling fingerprint. Transaction validation uses
        // the CDCVM type in showCdcvmFingerprintDialog.
        fingerprintDialog.setPopupType(FingerprintPopup.FingerprintPopupType.FingerPrintPopUpTypeLogin);
        fingerprintDialog.setListener(new FingerprintPopup.FingerprintPopupListener() {
            @Override
            public void onSuccess(FingerprintPopup.FingerprintPopupType popupType) {
                try {
                    // The flag is written first. If the write throws, the error is reported and
                    // neither the api type nor the success response is produced.
                    UserDataHandler.getInstance().setFingerPrintEnabled(true);
                } catch (SSError error) {
                    notifyError(error, fCallback);
                    return;
                }
                WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                SSCdcvmVO cdcvmVO = new SSCdcvmVO();
                cdcvmVO.setEnabledFingerprint(true);
                fCallback.onResponseCompleted(cdcvmVO);
            }

            @Override
            public void onFailure(FingerprintPopup.FingerprintPopupType popupType, boolean shouldDisableFingerPrint, SSError error) {
                // A null error is replaced with the unexpected-exception code, so resolveError
                // maps it to the unexpected-error message instead of failing on a null error.
                if (error == null) {
                    error = new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeApplication,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_FINGERPRINT_UNEXPECTED_EXCEPTION, null, null, null, null);
                }
                resolveError(error, fCallback, false);
            }

            @Override
            public void onCancel() {
                fCallback.onCancelledCdcvm();
            }
        });

        // Shown through the activity's platform FragmentManager under the tag
        // "FingerPrintFragment".
        fingerprintDialog.show(activity.getFragmentManager(), "FingerPrintFragment");
    }

    /**
     * Validates a transaction by fingerprint. On success it records the same validation state as
     * the PIN path. A failure can lead to an alert about an invalidated key, a fall-back to the
     * PIN verify screen, or an error report, depending on the popup's result.
     */
    private final void showCdcvmFingerprintDialog(final Activity activity, SSDesignVO designVO, final SSMobileWalletSdkEnum.CdcvmTransactionType transactionType, final SSWalletSdkCdcvmListener callback) {

        // A visible popup makes this call return with no listener callback, the same guard as
        // showFingerprintDialog.
        if (fingerprintDialog != null && fingerprintDialog.isVisible()) {
            return;
        }

        fingerprintDialog = new FingerprintPopup();
        fingerprintDialog.setPopupType(FingerprintPopup.FingerprintPopupType.FingerPrintPopUpTypeCDCVM);
        fingerprintDialog.setListener(new FingerprintPopup.FingerprintPopupListener() {
            @Override
            public void onSuccess(FingerprintPopup.FingerprintPopupType popupType) {
                // Same sequence as a passed PIN: flag the blocked web CDCVM, store time and type,
                // set the api type, then report validated.
                clearSessionCdcvm();
                validatedAt = Calendar.getInstance().getTimeInMillis();
                CdcvmModuleHelper.this.transactionType = transactionType;
                WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                SSCdcvmVO cdcvmVO = new SSCdcvmVO();
                cdcvmVO.setCdcvmValidated(true);
                callback.onResponseCompleted(cdcvmVO);
            }

            @Override
            public void onCancel() {
                callback.onCancelledCdcvm();
            }

            @Override
            public void onFailure(FingerprintPopup.FingerprintPopupType popupType, boolean shouldDisableFingerPrint, SSError error) {
                // When the popup asks for fingerprint to be disabled, a two-button alert decides.
                // The negative button turns fingerprint off in this helper's flag and in user
                // data, then reports the key-invalidated error. Any other button keeps the flag on
                // and falls back to PIN verification for this transaction.
                if (shouldDisableFingerPrint) {
                    AlertDialogManager.show(activity, new AlertDialogListener() {
                                @Override
                                public void onResult(int btnId, int dialogId) {
                                    if (btnId == DialogInterface.BUTTON_NEGATIVE) { //disabled
                                        setFingerprintEnabled(false);
                                        try {
                                            // If writing the user-data flag throws, that SSError
                                            // is reported instead of the key-invalidated error.
                                            UserDataHandler.getInstance().setFingerPrintEnabled(false);
                                            WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                            SSErrorType.SSErrorTypeApplication,
                                                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_FINGERPRINT_KEY_INVALIDATED,
                                                            null ,
                                                            SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_CDCVM_FINGERPRINT_DISABLED), 
                                                            null,
                                                            null), callback);
                                        } catch (SSError exception) {
                                            notifyError(exception, callback);
                                        }
                                    } else {
                                        setFingerprintEnabled(true);
                                        ViewControlManager.getInstance().startCdcvm(WalletSdkEnum.CDCVMViewType.CDCVMViewTypeVerify, new CdcvmListener() {
                                            @Override
                                            public void onSuccess() {
                                            }
                                            @Override
                                            public void onFailure(SSError error) {
                                                notifyError(error, callback);
                                            }

                                            @Override
                                            public void onViewTypeChanged(WalletSdkEnum.CDCVMViewType viewType) {
                                                clearSessionCdcvm();
                                                validatedAt = Calendar.getInstance().getTimeInMillis();
                                                CdcvmModuleHelper.this.transactionType = transactionType;
                                                WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                                                SSCdcvmVO cdcvmVO = new SSCdcvmVO();
                                                cdcvmVO.setCdcvmValidated(true);
                                                callback.onResponseCompleted(cdcvmVO);
                                            }
                                            @Override
                                            public void onDismissed() {
                                                callback.onCancelledCdcvm();
                                            }
                                        });
                                    }
                                }

                            },
                            AlertDialogType.AlertDialogTypeTwoButtonsTwoActions,
                            0,
                            SdkRuntime.getContext().getString(R.string.SSMOBILEWALLETSDK_ALERT_GENERAL_ERROR_TITLE),
                            SdkRuntime.getContext().getString(R.string.SSMOBILEWALLETSDK_FINGER_PRINT_POPUP_ERROR_KEY_INVALIDATED_CDCVM),
                            SdkRuntime.getContext().getString(R.string.SSMOBILEWALLETSDK_GENERAL_BTN_TITLE_OK),
                            SdkRuntime.getContext().getString(R.string.SSMOBILEWALLETSDK_FINGER_PRINT_POPUP_BTN_DISABLE)
                    );
                } else {
                    // With no error the fingerprint step is abandoned and the PIN verify screen
                    // decides. Its success stores the same validation time and type.
                    if (error == null) {
                        ViewControlManager.getInstance().startCdcvm(WalletSdkEnum.CDCVMViewType.CDCVMViewTypeVerify, new CdcvmListener() {
                            @Override
                            public void onSuccess() {
                            }
                            @Override
                            public void onFailure(SSError error) {
                                notifyError(error, callback);
                            }

                            @Override
                            public void onViewTypeChanged(WalletSdkEnum.CDCVMViewType viewType) {
                                validatedAt = Calendar.getInstance().getTimeInMillis();
                                CdcvmModuleHelper.this.transactionType = transactionType;
                                WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                                SSCdcvmVO cdcvmVO = new SSCdcvmVO();
                                cdcvmVO.setCdcvmValidated(true);
                                callback.onResponseCompleted(cdcvmVO);
                            }
                            @Override
                            public void onDismissed() {
                                callback.onCancelledCdcvm();
                            }
                        });
                    } else {
                        // An unexpected fingerprint failure also turns fingerprint off in user
                        // data. A failure to write is only printed, and the original error is
                        // still reported through resolveError.
                        if (error.getCode().equalsIgnoreCase(SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_FINGERPRINT_UNEXPECTED_EXCEPTION)) {
                            try {
                                UserDataHandler.getInstance().setFingerPrintEnabled(false);
                            } catch (SSError exception) {
                                exception.printStackTrace();
                            }
                        }
                        resolveError(error, callback, false);
                    }
                }
            }
        });

        fingerprintDialog.show(activity.getFragmentManager(), "FingerPrintFragment");


    }

    /**
     * If the web-side CDCVM is blocked, marks it to be unblocked. Every caller in this class runs
     * it after a passed verification. An SSError from user data is ignored, so no flow fails at
     * this step.
     */
    private void clearSessionCdcvm() {
        try {
            if (UserDataHandler.getInstance().isWebCdcvmBlocked()) {
                UserDataHandler.getInstance().setShouldUnblockCdcvm(true);
            }
        } catch (SSError error) {
        }
    }

    /**
     * Returns true only for a known transaction type equal to the last validated one and within
     * five minutes. Example: type A validated at t=0 passes a check for type A at t=299999 but
     * fails at t=300000 or for type B. A pass does not use up the validation, so repeated checks
     * in the window all pass. A failure also reports the not-performed error to the callback.
     */
    public final boolean isCdcvmValidated(SSMobileWalletSdkEnum.CdcvmTransactionType transactionType, SSWalletSdkListener callback) {
        if ((transactionType != SSMobileWalletSdkEnum.CdcvmTransactionType.CdcvmTransactionTypeUnknown) &&
                (transactionType == this.transactionType) && (Calendar.getInstance().getTimeInMillis() - validatedAt < five_mins * 1L)) {
            return true;
        }

        if ((SdkRuntime.getLogger() != null) && SdkRuntime.getLogger().isErrorEnabled()) {
            SdkRuntime.getLogger().error("Error occurred due to CDCVM validation not performed/ expired");
        }

        WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                        SSErrorType.SSErrorTypeApplication,
                        SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_CDCVM_NOT_PERFORMED,
                        null,
                        SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_CDCVM_NOT_PERFORMED), 
                        null,
                        null), callback);
        return false;
    }

    /**
     * Returns every field to its starting value. The popup reference is dropped without dismissing
     * it; closeFingerprintDialog is what closes a visible popup.
     */
    private void resetState() {
        transactionType = SSMobileWalletSdkEnum.CdcvmTransactionType.CdcvmTransactionTypeUnknown;
        validatedAt = 0L;
        setupAt = 0L;
        listener = null;
        fingerprintDialog = null;
        fingerprintEnabled = false;
    }

    /**
     * With setupAt 0 the difference is the whole current epoch time, far above 60000, so nothing
     * counts as recent after a reset.
     */
    private final boolean isRecentSetup() {
        return (WalletDataStore.getInstance().getApiType() == WalletSdkApiType.WalletSdkApiTypePerformSetupCdcvmPIN &&
                ((Calendar.getInstance().getTimeInMillis() - setupAt) < one_mins * 1L));
    }

    //singleton fingerDialog
    public final void closeFingerprintDialog() {
        // Dismisses the popup only when it is visible, then resets ViewControlManager's
        // activities. Any exception is swallowed, so performCancelCdcvm does not throw from this
        // step.
        try {
            if (fingerprintDialog != null && fingerprintDialog.isVisible()) {
                if ((SdkRuntime.getLogger() != null) && SdkRuntime.getLogger().isInfoEnabled()) {
                    SdkRuntime.getLogger().info(logTag + "===== closeFingerprintDialog =====");
                }
                fingerprintDialog.dismiss();
                ViewControlManager.getInstance().resetActivities();
            }
        }
        catch (Exception e) {

        }

    }

    // OTP: Change PIN
    private final void requestForgotPinOtp(final Activity activity, final SSWalletSdkCdcvmListener callback) {
        // Requests a forgotten-PIN OTP on the worker thread, with the request body sent through
        // the caller's onSubmitRequest. On a result it builds a new OTP model, saves it under the
        // change-PIN api type, closes the PIN screen and asks the caller to validate the OTP.
        LoadingViewDialog.showLoading(WalletDataStore.getInstance().getContext(), R.style.SSFadeInOutAnim);
        pendingTask = executor.submit(new Runnable() {
            @Override
            public void run() {
                // Request OTP
                SSOtpVO messageVO = new SSOtpVO();
                messageVO.setOtpType(SSMobileWalletCoreEnumType.OtpType.OtpTypeForgotCdcvmPin);
                SSOtpModelVO request = new SSOtpModelVO();
                request.setOtp(messageVO);
                OtpService.getInstance().requestOtp(activity, request, new BaseService.ServiceCallback() {
                    @Override
                    public String submitRequest(SSMobileWalletCoreEnumType.ServiceType type, String endpoint, String payload) {
                        return callback.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(SSMobileWalletCoreEnumType.ServiceType type, Object object) {
                        // Cast before leaving the worker thread; the service is expected to return
                        // an SSOtpModelVO for an OTP request.
                        final SSOtpModelVO responseResult = (SSOtpModelVO) object;
                        SharedHandler.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                                SSOtpModelVO result = new SSOtpModelVO();
                                result.setOtp(responseResult.getOtp());
                                try {
                                    result.setWalletId(UserDataHandler.getInstance().getWalletId());
                                } catch (SSError error) {
                                    error.printStackTrace();
                                }
                                // The login id is copied from the wallet id set just above. If
                                // getWalletId threw, both keep whatever the new object started
                                // with.
                                result.setLoginId(result.getWalletId());
                                result.setLoginType(SSMobileWalletCoreEnumType.LoginType.LoginTypeWalletId);
                                // Saved under the change-PIN api type so the OTP helper links this
                                // model to the change-PIN flow.
                                OtpModuleHelper.getInstance().saveOtpModel(result, WalletSdkApiType.WalletSdkApiTypePerformChangeCdcvmPIN);
                                LoadingViewDialog.hideLoading();
                                ViewControlManager.getInstance().closeCdcvmActivity();
                                callback.shouldPerformOTPValidation(result);
                            }
                        });
                    }

                    @Override
                    public void onError(SSMobileWalletCoreEnumType.ServiceType type, SSError error) {
                        // Unlike onResult, these steps are not wrapped in runOnUiThread: loading
                        // is hidden and the screen closed on the calling thread, and notifyError
                        // then posts the callback to the UI thread.
                        LoadingViewDialog.hideLoading();
                        ViewControlManager.getInstance().closeCdcvmActivity();
                        notifyError(error, callback);
                    }
                });
            }
        });
    }

    /**
     * Shared not-configured error used by fingerprint setup, PIN change, PIN reset and validation
     * when no PIN exists.
     */
    private final SSError createNotConfiguredError(){
        return new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeApplication,
                SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_CDCVM_PIN_HAS_NOT_BEEN_SETUP,
                null,
                SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_CDCVM_HAS_NOT_BEEN_CONFIGURED),
                null,
                null);
    }

    //--------------------------------- Reset Process ------------------------------------------
    public void setFingerprintEnabled(boolean fingerprintEnabled) {
        this.fingerprintEnabled = fingerprintEnabled;
    }

    public boolean isFingerprintEnabled() {
        return fingerprintEnabled;
    }

    /**
     * cancel(true) interrupts the latest task if it is running, or stops it from starting if it is
     * still queued. State is then cleared. The executor stays usable for later calls.
     */
    public final void resetProcess() {
        if (SdkRuntime.getLogger() != null) {
            SdkRuntime.getLogger().verbose(logTag + "resetProcess");
        }
        if(pendingTask != null){
            pendingTask.cancel(true);
        }
        resetState();
    }
}
