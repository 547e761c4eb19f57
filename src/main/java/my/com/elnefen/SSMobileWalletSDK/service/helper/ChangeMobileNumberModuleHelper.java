/*
 * Runs the change-mobile-number request on a single-thread executor and turns a successful service
 * result into an OTP step. changeMobileNumber checks that the new number and its country code are
 * present, then calls ChangeMobileNumberService with a callback and passes the postToOtpSDK flag
 * through unchanged. On success it builds an SSOtpModelVO, stores it in OtpModuleHelper under the
 * change-mobile-number API type, and asks the listener on the UI thread to perform OTP validation.
 * Errors reach the listener's onError on the UI thread, and resetProcess cancels the latest
 * submitted request.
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
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.LoginType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ServiceType;
import my.com.elnefen.SSMobileWalletCore.common.internal.SdkCore;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkApiType;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkChangeMobileNumberListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.BaseService;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.ChangeMobileNumberService;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSChangeMobileNumberModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;

public class ChangeMobileNumberModuleHelper {
    /**
     * Set lazily by getInstance; volatile so the unlocked null check sees a fully constructed
     * object.
     */
    private static volatile ChangeMobileNumberModuleHelper  instance = null;

    private final static String LOG_PREFIX      = "ChangeMobileNumberModuleHelper :: ";
    private final static String SEPARATOR       = ", ";

    /***
     * Core thread service handler
     */
    private ExecutorService executor;
    /**
     * Future of the most recently submitted task only; each call to changeMobileNumber replaces
     * it.
     */
    private Future<?> currentRequest;
    /**
     * Public, but a second construction after the singleton exists fails the assertion below, so
     * callers use getInstance.
     */
    public ChangeMobileNumberModuleHelper(){
        // A single worker thread, so queued change requests run one at a time in submission order.
        executor = Executors.newSingleThreadExecutor();

        // Protect duplication of the singleton
        Assert.assertTrue("Duplication of singleton instance", (ChangeMobileNumberModuleHelper.instance == null));
    }
    //====================================================================================================//
    //====================================== Common Methods ==============================================//
    //====================================================================================================//
    /**
     * Convert 60 to +60
     */
    private String addPlusPrefix(String text){
        if(text.charAt(0) == '+'){
            return text;
        }else{
            return "+" + text;
        }
    }



    /**
     * Get the singleton instance
     */
    public final static ChangeMobileNumberModuleHelper getInstance() {
        // The check is repeated inside the lock so two threads that both saw null build only one
        // instance.
        if (instance == null) {
            synchronized (ChangeMobileNumberModuleHelper.class) {
                if (instance == null) {
                    ChangeMobileNumberModuleHelper.instance = new ChangeMobileNumberModuleHelper();
                }
            }
        }
        return ChangeMobileNumberModuleHelper.instance;
    }

    /**
     * Logs the code and message when error logging is enabled, then calls onError on the UI
     * thread.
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
     * Posts onResponseCompleted to the UI thread.
     */
    private void notifyResponse(final SSResponseVO modelVO, final SSWalletSdkListener listener) {
        SharedHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onResponseCompleted(modelVO);
            }
        });
    }

    private void clearState()
    {

    }
    //====================================================================================================//
    //====================================== Wallet SDK Methods ==========================================//
    //====================================================================================================//
    //====================================================================================================//
    //====================================== Change Mobile Number ========================================//
    //====================================================================================================//
    public final void changeMobileNumber(final Context context, final SSChangeMobileNumberModelVO model, final SSWalletSdkChangeMobileNumberListener listener, final boolean postToOtpSDK)
    {
        // All validation and the service call happen on the executor thread; the caller gets no
        // return value and hears back only through the listener.
        currentRequest = executor.submit(new Runnable()
        {
            @Override
            public void run() {
                if((SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isDebugEnabled()))
                {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performChangeMobileNumber =====");
                }

                String errorParam    = "";
                if(StringFormatUtil.isEmptyString(model.getNewMobileNo()))
                {
                    errorParam +=  "NewMobileNo" + SEPARATOR;
                }

                if(StringFormatUtil.isEmptyString(model.getNewMobileNoCountryCode()))
                {
                    errorParam +=  "NewMobileNoCountryCode" + SEPARATOR;
                }

                if(!StringFormatUtil.isEmptyString(errorParam))
                {
                    // Example: with both fields empty the text becomes
                    // "SSChangeMobileNumberModelVO :: NewMobileNo, NewMobileNoCountryCode" after
                    // the trailing separator is removed.
                    errorParam = "SSChangeMobileNumberModelVO :: " + errorParam.substring(0, errorParam.length() - (SEPARATOR.length()));
                    // Missing-field errors go through WalletSdkImpl's notifyError, with the field
                    // list as the last SSError argument.
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, null, errorParam), listener);
                    return;
                }



                // The change-mobile-number listener also serves as the general SDK listener for
                // submitRequest and for errors.
                ChangeMobileNumberService.getInstance().changeMobileNumber(context, model, new BaseService.ServiceCallback() {
                    @Override
                    public String submitRequest(ServiceType serviceType, String endpoint, String payload) {
                        // The listener receives the payload first and the endpoint second. Its
                        // return value is handed back to the service.
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(ServiceType serviceType, Object resultObject) {
                        // The API type is updated first, before the OTP model is built and stored.
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                        SSChangeMobileNumberModelVO changeMobileNumberModelVO = (SSChangeMobileNumberModelVO)resultObject;
                        final SSOtpModelVO otpModel = new SSOtpModelVO();
                        // The OTP value is copied from the service's result model into a new
                        // SSOtpModelVO.
                        otpModel.setOtp(changeMobileNumberModelVO.getOtp());
                        // If reading the wallet id throws SSError, the stack trace is printed and
                        // the wallet id is left unset, and the flow still continues.
                        try {
                            otpModel.setWalletId(UserDataHandler.getInstance().getWalletId());
                        } catch (SSError error) {
                            error.printStackTrace();
                        }
                        // The login id is copied from the wallet id set just above, paired with
                        // the wallet-id login type.
                        otpModel.setLoginId(otpModel.getWalletId());
                        otpModel.setLoginType(LoginType.LoginTypeWalletId);

                        // The OTP model is stored with OtpModuleHelper before the listener is
                        // told, so it is already saved when the OTP step begins.
                        OtpModuleHelper.getInstance().saveOtpModel(otpModel, WalletSdkApiType.WalletSdkApiTypePerformChangeMobileNumber);

                        // Success does not call onResponseCompleted; the listener gets
                        // shouldPerformOTPValidation with the stored model, on the UI thread.
                        SharedHandler.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.shouldPerformOTPValidation(otpModel);
                            }
                        });
                    }

                    @Override
                    public void onError(ServiceType serviceType, SSError error) {
                        notifyError(error, listener);
                    }
                }, postToOtpSDK);

            }
        });
    }

    //==================================================================//
    //================== Processes =====================================//
    //==================================================================//
    public final void resetProcess()
    {
        // Logs unconditionally through the core logger.
        SdkCore.getCoreLogger().verbose("ChangeMobileNumberModuleHelper ::  - resetProcess");
        if (currentRequest != null) {
            // Interrupts the latest task if it is running, or keeps it from starting if it is
            // still queued; a finished task is unaffected.
            currentRequest.cancel(true);
        }
        clearState();
    }


}
