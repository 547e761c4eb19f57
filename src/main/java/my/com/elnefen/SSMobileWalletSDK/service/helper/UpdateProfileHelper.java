/*
 * Validates and sends profile-update and profile-barcode requests on a background thread, then
 * hands the ProfileService outcome to the caller's listener. Each perform method queues its work
 * on one shared single-thread executor and stores the returned Future in pendingFuture, which
 * resetProcess cancels. Input-validation failures are reported through WalletSdkImpl's notifyError
 * and end the task before any service call. Service results and service errors go through this
 * class's own notifySuccess and notifyError, which post the listener callback to the UI thread.
 * The listener also carries the transport: every service request is passed to its onSubmitRequest
 * with payload and endpoint.
 */
package my.com.elnefen.SSMobileWalletSDK.service.helper;

import android.content.Context;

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
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletCore.common.internal.SdkCore;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.BaseService;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.ProfileService;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSUpdateProfileModelVO;

public class UpdateProfileHelper {

    private static final String LOG_PREFIX = "UpdateProfileModuleHelper :: ";
    /**
     * Appended after each missing field name, then its length is cut from the end before
     * reporting, so "Wallet Id, " becomes "Wallet Id".
     */
    private static final String SEPARATOR = ", ";
    /*** PROPERTY ***/
    private static volatile UpdateProfileHelper instance = null;
    /**
     * One worker thread for this helper, so tasks from both perform methods run one at a time in
     * submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Overwritten on every submit, so it only ever refers to the most recently queued task.
     */
    private Future<?> pendingFuture;


    /*** CONSTRUCTOR ***/
    public UpdateProfileHelper() {
        // getInstance constructs only while instance is null, so this holds there; constructing
        // directly once the singleton exists fails this junit assertion.
        Assert.assertTrue("Duplication of singleton instance", instance == null);
    }

    /*** INTERFACE MISC - SINGLETON ***/
    public final static UpdateProfileHelper getInstance() {
        // Double-checked locking: the unsynchronized check is the fast path, and the recheck under
        // the class lock lets only one of several concurrent first callers create the instance;
        // volatile makes the published reference visible to other threads.
        if (instance == null) {
            synchronized (UpdateProfileHelper.class) {
                if (instance == null) {
                    instance = new UpdateProfileHelper();
                }
            }
        }
        return instance;
    }

    private void clearState() {
    }

    /**
     * Logs the code and message only when error logging is enabled, then posts listener.onError to
     * the UI thread; only the service callbacks below use it.
     */
    private void notifyError(final SSError error, final SSWalletSdkListener listener) {
        // log error
        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
            SdkRuntime.getLogger().error(SdkUtils.appendErrorCode(error.getCode(), error.getMessage()));
        }

        // notify
        SharedHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    /**
     * Posts onResponseCompleted to the UI thread, so the listener never runs on the executor
     * thread.
     */
    private void notifySuccess(final SSResponseVO responseVO, final SSWalletSdkListener listener) {
        // notify
        SharedHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onResponseCompleted(responseVO);
            }
        });
    }

    /**
     * Validation runs on the executor thread. Any failure reports through WalletSdkImpl and returns
     * before the service call.
     */
    public final void performUpdateProfile(final Context context, final SSUpdateProfileModelVO ssUpdateProfileModelVO, final SSWalletSdkListener listener) {
        // Returns at once; the outcome reaches the caller only through the listener.
        pendingFuture = executor.submit(new Runnable() {
            @Override
            public void run() {
                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isDebugEnabled()) {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performUpdateProfile =====");
                }
                // When isRefreshAll is true, every check below is skipped and the model goes
                // straight to the service.
                if (ssUpdateProfileModelVO.isRefreshAll() == false) {
                    String errorString = "";
                    // With a non-empty wallet profile list, the loop breaks after one pass, so
                    // only the first entry's profile id is checked for emptiness; with a null or
                    // empty list the profile picture must be non-empty instead, e.g. both missing
                    // gives "ProfilePicture / WalletProfileList, ".
                    if (ssUpdateProfileModelVO.getUserProfile().getWalletProfileList() != null && ssUpdateProfileModelVO.getUserProfile().getWalletProfileList().size() > 0) {
                        for (SSWalletProfileVO ssWalletProfileVO : ssUpdateProfileModelVO.getUserProfile().getWalletProfileList()) {
                            errorString = errorString + (StringFormatUtil.isEmptyString(ssWalletProfileVO.getProfileId()) ? "SSWalletProfileVO.ProfileId" + SEPARATOR : "");
                            break;
                        }
                    } else {
                        errorString = errorString + (StringFormatUtil.isEmptyString(ssUpdateProfileModelVO.getUserProfile().getProfilePicture()) ? "ProfilePicture / WalletProfileList" + SEPARATOR : "");
                    }

                    // check result
                    if (StringFormatUtil.isEmptyString(errorString) == false) {
                        // update error string
                        errorString = "SSUpdateProfileModelVO :: " + errorString.substring(0, errorString.length() - SEPARATOR.length());

                        // return error
                        SSError ssError = new SSError(
                                "SSMobileWalletSdkErrorDomain",
                                SSErrorType.SSErrorTypeInputValidationAlert,
                                SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                                null, null, null, errorString);
                        // The message has already been trimmed of its trailing separator and
                        // prefixed, e.g. "SSUpdateProfileModelVO :: SSWalletProfileVO.ProfileId";
                        // returning here skips the service call.
                        WalletSdkImpl.getInstance().notifyError(ssError, listener);
                        return;
                    }
                    // Every requested profile id must already appear among the profiles in
                    // WalletDataStore; entries are checked in list order and the first failing one
                    // ends the task.
                    if (ssUpdateProfileModelVO.getUserProfile().getWalletProfileList() != null && ssUpdateProfileModelVO.getUserProfile().getWalletProfileList().size() > 0) {
                        // Stored ids are collected into a list, so each contains call is a linear
                        // scan.
                        List<String> profileIDList = new ArrayList<String>();
                        // Requires WalletDataStore to hold a user profile with a non-null wallet
                        // profile list; ids are compared by equals.
                        for (SSWalletProfileVO ssWalletProfileVOTmp : WalletDataStore.getInstance().getUserProfile().getWalletProfileList()) {
                            profileIDList.add(ssWalletProfileVOTmp.getProfileId());
                        }
                        for (SSWalletProfileVO profileVO : ssUpdateProfileModelVO.getUserProfile().getWalletProfileList()) {
                            if (profileIDList.contains(profileVO.getProfileId()) == false) {
                                SSError ssError = new SSError(
                                        "SSMobileWalletSdkErrorDomain",
                                        SSErrorType.SSErrorTypeInputValidationAlert,
                                        SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PROFILE_ID,
                                        null, null, null,
                                        null);
                                WalletSdkImpl.getInstance().notifyError(ssError, listener);
                                return;
                            } else if (StringFormatUtil.isEmptyString(profileVO.getEmail()) == false) {
                                // Email is optional: only a non-empty email is format-checked, and
                                // an invalid one stops the task with INVALID_EMAIL_ADDRESS.
                                if (StringFormatUtil.checkEmailFormat(profileVO.getEmail()) == false) {
                                    SSError ssError = new SSError(
                                            "SSMobileWalletSdkErrorDomain",
                                            SSErrorType.SSErrorTypeInputValidationAlert,
                                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_EMAIL_ADDRESS,
                                            null, null, null,
                                            null);
                                    WalletSdkImpl.getInstance().notifyError(ssError, listener);
                                    return;
                                }
                            }
                        }
                    }
                }
                // do service call
                ProfileService.getInstance().updateProfile(context, ssUpdateProfileModelVO, new BaseService.ServiceCallback() {
                    @Override
                    public String submitRequest(SSMobileWalletCoreEnumType.ServiceType serviceType, String endpoint, String payload) {
                        // The listener submits the request for each action to its endpoint.
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    // Records the current api type from WalletSdkImpl in WalletDataStore before
                    // notifying; the result is cast to SSUpdateProfileModelVO, so any other result
                    // type throws ClassCastException here.
                    @Override
                    public void onResult(SSMobileWalletCoreEnumType.ServiceType serviceType, Object result) {
                        // store local copy
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                        SSUpdateProfileModelVO ssUpdateProfileModelVO = (SSUpdateProfileModelVO) result;
                        // notify
                        notifySuccess(ssUpdateProfileModelVO, listener);
                    }

                    // Service-side errors are logged and posted to the UI thread, unlike
                    // validation errors above.
                    @Override
                    public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
                        // notify
                        notifyError(error, listener);
                    }
                });
            }
        });
    }

    /**
     * cancel(true) stops the latest task if it has not started and interrupts it if running; tasks
     * whose Future was overwritten by a later submit are not cancelled.
     */
    public final void resetProcess() {
        SdkCore.getCoreLogger().verbose(LOG_PREFIX + " - resetProcess");
        if (pendingFuture != null) {
            pendingFuture.cancel(true);
        }

        // clear state
        clearState();
    }

    /**
     * Only the wallet id is validated; a missing one is reported as "SSUpdateProfileModelVO ::
     * Wallet Id".
     */
    public final void performGetProfileBarcode(final Context context, final SSUpdateProfileModelVO ssUpdateProfileModelVO, final SSWalletSdkListener listener) {
        pendingFuture = executor.submit(new Runnable() {
            @Override
            public void run() {
                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isDebugEnabled()) {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performGetProfileBarcode =====");
                }

                String errorString = "";

                // valid params
                errorString = errorString + (StringFormatUtil.isEmptyString(ssUpdateProfileModelVO.getWalletId()) ? "Wallet Id" + SEPARATOR : "");
                if (StringFormatUtil.isEmptyString(errorString) == false) {
                    // update error string
                    errorString = "SSUpdateProfileModelVO :: " + errorString.substring(0, errorString.length() - SEPARATOR.length());

                    // return error
                    SSError ssError = new SSError(
                            "SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                            null, null, null, errorString);
                    WalletSdkImpl.getInstance().notifyError(ssError, listener);
                    // Returning here skips getProfileBarcode, so none of the callbacks below run.
                    return;
                }

                // do service call
                ProfileService.getInstance().getProfileBarcode(context, ssUpdateProfileModelVO, new BaseService.ServiceCallback() {
                    @Override
                    public String submitRequest(SSMobileWalletCoreEnumType.ServiceType serviceType, String endpoint, String payload) {
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(SSMobileWalletCoreEnumType.ServiceType serviceType, Object result) {
                        // store local copy
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                        SSUpdateProfileModelVO ssUpdateProfileModelVO = (SSUpdateProfileModelVO) result;
                        // CdcvmModuleHelper.resetProcess is called on both success and error, each
                        // time before the listener is notified.
                        CdcvmModuleHelper.getInstance().resetProcess();
                        // notify
                        notifySuccess(ssUpdateProfileModelVO, listener);
                    }

                    @Override
                    public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
                        CdcvmModuleHelper.getInstance().resetProcess();
                        // notify
                        notifyError(error, listener);
                    }
                });
            }
        });
    }

}
