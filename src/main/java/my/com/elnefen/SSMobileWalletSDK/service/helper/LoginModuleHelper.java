/*
 * Runs the wallet's account flows: init, login, biometric confirmation, registration and its
 * continuation, referral check, forgot and change password, and logout. Each flow is a task on one
 * single-thread executor, so the task bodies run one after another in submission order. A task
 * checks its model and reports any empty required fields as one validation error; otherwise it
 * passes the model to AccountService. The task's callback hands each payload and endpoint to the
 * caller's listener and forwards results and errors through SharedHandler.runOnUiThread. OTP
 * values move between flows through OtpModuleHelper, and a refresh flag set by init lets a later
 * wallet-id login skip the service call.
 */
package my.com.elnefen.SSMobileWalletSDK.service.helper;

import android.app.Activity;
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
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ServiceType;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletCore.internal.session.CoreSessionStore;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkApiType;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkLoginListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkRegistrationListener;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.AccountService;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.BaseService;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.ViewControlManager;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSChangePasswordModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSForgotPasswordModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSInitModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSLoginModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSRegisterModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;

/**
 * Reach it through getInstance; the public constructor asserts that no shared instance exists yet.
 */
public class LoginModuleHelper {

    /**
     * Added after each missing field name and removed from the end before the message is built.
     * For example, "LoginId, LoginType, " becomes "LoginId, LoginType" after cutting 2 characters.
     */
    private final static String SEPARATOR = ", ";
    private final static String LOG_PREFIX = "LoginModuleHelper :: ";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor has finished.
     */
    private static volatile LoginModuleHelper instance = null;

    /**
     * Set to true only when init reports ServiceTypeRefreshInit. performLogin reads it to skip the
     * login call, and both performInit (at its start) and resetProcess clear it.
     */
    private boolean refreshInitDone = false;

    /**
     * Each perform method overwrites this with its newest task, so resetProcess can cancel only
     * the most recently submitted one.
     */
    private Future<?> loginFuture;
    /**
     * A single worker thread runs every submitted task in submission order, so no two flow tasks
     * here run their bodies at the same time.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public LoginModuleHelper() {
        // JUnit's Assert throws AssertionFailedError when instance is already set. getInstance
        // assigns the field only after this constructor returns, so the first construction passes
        // and any later direct construction fails.
        Assert.assertTrue("Duplication of singleton instance", instance == null);
    }

    /**
     * Adds a leading '+' unless one is already there: "60123" becomes "+60123", and "+60123" is
     * returned unchanged. charAt(0) throws on an empty string and a null input throws
     * NullPointerException.
     */
    private String withPlusPrefix(String mobileNoCountryCode) {
        String result = "";
        if (mobileNoCountryCode.charAt(0) == '+') {
            result = mobileNoCountryCode;
        } else {
            result = "+" + mobileNoCountryCode;
        }
        return result;
    }

    /**
     * Double-checked locking: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two racing threads from both constructing it.
     */
    public static final LoginModuleHelper getInstance() {

        if (null == instance) {
            synchronized (LoginModuleHelper.class) {
                if (null == instance) {
                    instance = new LoginModuleHelper();
                }
            }
        }
        return instance;

    }

    /**
     * Logs the code and message only when an error logger is present and enabled, then routes
     * listener.onError through SharedHandler.runOnUiThread. Validation failures inside the tasks
     * go through WalletSdkImpl's notifyError instead.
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
     * Delivers a success result through SharedHandler.runOnUiThread, with no logging.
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
     * Called by resetProcess, so a wallet-id login after a reset goes through the login service
     * again.
     */
    private void clearRefreshFlag() {
        this.refreshInitDone = false;
    }

    /**
     * Needs both LoginId and LoginType. It copies in the OTP saved by the forgot-password flow,
     * calls changePassword, and on success resets the OTP process before reporting the result.
     */
    public final void performChangePassword(final Activity activity, final SSChangePasswordModelVO model, final SSWalletSdkListener listener) {

        loginFuture = executor.submit(new Runnable() {
            @Override
            public void run() {

                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performChangePassword =====");
                }

                String fieldList = "";
                // Each empty field adds its name and a separator. With both fields missing,
                // fieldList is "LoginId, LoginType, ".
                fieldList += StringFormatUtil.isEmptyString(model.getLoginId()) ? "LoginId" + SEPARATOR : "";
                fieldList += model.getLoginType() == null ? "LoginType" + SEPARATOR : "";

                if (!StringFormatUtil.isEmptyString(fieldList)) {
                    // Only reached when fieldList is non-empty. It then ends with SEPARATOR, so
                    // cutting SEPARATOR.length() characters is always in range and drops only the
                    // trailing ", ".
                    SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                            null,
                            null,
                            null,
                            "SSChangePasswordModelVO :: " + fieldList.substring(0, (fieldList.length() - SEPARATOR.length())));

                    // Returning here ends the task before AccountService is called, so the
                    // listener gets the validation error and nothing else.
                    WalletSdkImpl.getInstance().notifyError(error, listener);
                    return;
                }

                // Reads the model stored under the forgot-password key by performForgotPassword.
                // If none was saved or its OTP is null, the model keeps whatever OTP the caller
                // set.
                SSOtpModelVO otpModel = OtpModuleHelper.getInstance().getOtpModel(WalletSdkApiType.WalletSdkApiTypePerformForgotPassword);
                if (otpModel != null && otpModel.getOtp() != null) {
                    model.setOtp(otpModel.getOtp());
                }

                AccountService.getInstance().changePassword(activity, model, new BaseService.ServiceCallback() {

                    @Override
                    public String submitRequest(final ServiceType serviceType, String endpoint, String payload) {
                        // AccountService receives whatever string the listener returns for this
                        // payload and endpoint. The same forwarding is repeated in every flow
                        // below.
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(final ServiceType serviceType, final Object result) {

                        // Records the current API type in WalletDataStore before notifying. Each
                        // success path in this class does this, except logout's.
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                        // Calls OtpModuleHelper.resetProcess once the password change has
                        // succeeded. A failure skips it, so the saved OTP model is still there for
                        // another try.
                        OtpModuleHelper.getInstance().resetProcess();
                        notifyResponse(((SSChangePasswordModelVO)result), listener);
                    }

                    @Override
                    public void onError(final ServiceType serviceType, final SSError error) {
                        notifyError(error, listener);
                    }
                });
            }
        });
    }

    /**
     * Requires five user-profile fields. It fills in defaults for login type and identification
     * type, then calls forgotPassword, whose result carries the OTP used by the next step.
     */
    public final void performForgotPassword(final Activity activity, final SSForgotPasswordModelVO model, final SSWalletSdkLoginListener listener) {

        loginFuture = executor.submit(new Runnable() {
            @Override
            public void run() {

                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performForgotPassword =====");
                }

                String fieldList = "";
                // getUserProfile() is dereferenced for every check. A null profile throws inside
                // the task, and submit() keeps that exception in the Future, so no listener method
                // is called.
                fieldList += StringFormatUtil.isEmptyString(model.getUserProfile().getMobileNo()) ? "MobileNo" + SEPARATOR : "";
                fieldList += StringFormatUtil.isEmptyString(model.getUserProfile().getMobileNoCountryCode()) ? "MobileNoCountryCode" + SEPARATOR : "";
                fieldList += StringFormatUtil.isEmptyString(model.getUserProfile().getEmail()) ? "Email" + SEPARATOR : "";
                fieldList += StringFormatUtil.isEmptyString(model.getUserProfile().getIdentificationNo()) ? "IdentificationNo" + SEPARATOR : "";
                fieldList += StringFormatUtil.isEmptyString(model.getUserProfile().getNationalityCountryCode())
                        ? "NationalityCountryCode" + SEPARATOR : "";

                if (!StringFormatUtil.isEmptyString(fieldList)) {
                    SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                            null,
                            null,
                            null,
                            "SSForgotPasswordModelVO :: " + fieldList.substring(0, (fieldList.length() - SEPARATOR.length())));

                    WalletSdkImpl.getInstance().notifyError(error, listener);
                    return;
                }

                // Defaults apply only when no login type is given. Then the mobile number becomes
                // the login id, so a caller-chosen type and id are kept as they are.
                if (model.getLoginType() == null) {
                    model.setLoginId(model.getUserProfile().getMobileNo());

                    model.setLoginType(SSMobileWalletCoreEnumType.LoginType.LoginTypeMobileNo);
                }

                if (model.getUserProfile().getIdentificationType() == null) {
                    // Fills in NRIC only when no identification type was set.
                    model.getUserProfile().setIdentificationType(SSMobileWalletCoreEnumType.IdentificationType.IdentificationTypeNRIC);
                }

                AccountService.getInstance().forgotPassword(activity, model, new BaseService.ServiceCallback() {

                    @Override
                    public String submitRequest(final ServiceType serviceType, String endpoint, String payload) {

                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(final ServiceType serviceType, final Object result) {

                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());

                        // Builds the OTP model on the UI thread from the request model's login id,
                        // type and wallet id, plus the OTP that arrives in the result, which is
                        // cast to SSRegisterModelVO.
                        SharedHandler.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                SSRegisterModelVO registerModel = (SSRegisterModelVO)result;

                                SSOtpModelVO otpModelVO = new SSOtpModelVO();
                                otpModelVO.setLoginId(model.getLoginId());
                                otpModelVO.setLoginType(model.getLoginType());
                                otpModelVO.setWalletId(model.getWalletId());
                                otpModelVO.setOtp(registerModel.getOtp());

                                // Stored under the forgot-password key, which is the key
                                // performChangePassword reads back.
                                OtpModuleHelper.getInstance().saveOtpModel(otpModelVO, WalletSdkApiType.WalletSdkApiTypePerformForgotPassword);

                                // The flow ends here with a request for OTP validation;
                                // onResponseCompleted is not called on this path.
                                listener.shouldPerformOTPValidation(otpModelVO);

                            }
                        });

                    }

                    @Override
                    public void onError(final ServiceType serviceType, final SSError error) {

                        notifyError(error, listener);
                    }
                });
            }
        });

    }

    /**
     * Performs no field checks; the model goes straight to confirmBiometric and the result comes
     * back as SSLoginModelVO.
     */
    public final void performConfirmBiometric(final Activity activity,
                                              final SSLoginModelVO model, final SSWalletSdkListener listener) {

        loginFuture = executor.submit(new Runnable() {
            @Override
            public void run() {

                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performConfirmBiometric =====");
                }

                AccountService.getInstance().confirmBiometric(activity, model, new BaseService.ServiceCallback() {

                    @Override
                    public String submitRequest(final ServiceType serviceType, String endpoint, String payload) {
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(final ServiceType serviceType, final Object result) {

                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());

                        notifyResponse(((SSLoginModelVO)result), listener);
                    }

                    @Override
                    public void onError(final ServiceType serviceType, final SSError error) {
                        notifyError(error, listener);
                    }
                });

            }
        });

    }

    /**
     * Validates the login model, may skip the service when a refreshed session already covers this
     * wallet id, and otherwise logs in. A normal-mode result goes to the listener, and an OTP-mode
     * result is saved and becomes an OTP-validation request.
     */
    public final void performLogin(final Activity activity, final SSLoginModelVO model, final SSWalletSdkLoginListener listener, final boolean shouldUpdateDevice) {

        loginFuture = executor.submit(new Runnable() {
            @Override
            public void run() {

                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performLogin =====");
                }


                String fieldList = "";
                fieldList += StringFormatUtil.isEmptyString(model.getLoginId()) ? "LoginId" + SEPARATOR : "";
                fieldList += model.getLoginType() == null ? "LoginType" + SEPARATOR : "";
                // A password is required only when the device is being updated and biometrics are
                // off. With shouldUpdateDevice true, biometrics false and an empty password,
                // fieldList gets "LoginPassword, ".
                fieldList += (shouldUpdateDevice && model.getBiometricEnabled() == false && StringFormatUtil.isEmptyString(model.getLoginPassword())) ? "LoginPassword" + SEPARATOR : "";

                if (!StringFormatUtil.isEmptyString(fieldList)) {
                    SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                            null,
                            null,
                            null,
                            "SSLoginModelVO :: " + fieldList.substring(0, (fieldList.length() - SEPARATOR.length())));

                    WalletSdkImpl.getInstance().notifyError(error, listener);
                    return;
                }

                // Email logins also need a valid email format, and mobile-number logins also need
                // a country code. Other login types, such as wallet id, get no extra check.
                if (model.getLoginType().equals(SSMobileWalletCoreEnumType.LoginType.LoginTypeEmail)) {
                    if (!StringFormatUtil.checkEmailFormat(model.getLoginId())) {
                        SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                                SSErrorType.SSErrorTypeInputValidationAlert,
                                SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_EMAIL_ADDRESS,
                                null,
                                null,
                                null,
                                null);

                        WalletSdkImpl.getInstance().notifyError(error, listener);
                        return;
                    }
                }
                else if (model.getLoginType().equals(SSMobileWalletCoreEnumType.LoginType.LoginTypeMobileNo)) {

                    // fieldList is reused here; it is empty at this point because the earlier
                    // check returned if anything had been added.
                    fieldList = "";
                    fieldList += StringFormatUtil.isEmptyString(model.getMobileNoCountryCode()) ? "MobileNoCountryCode" + SEPARATOR : "";

                    if (!StringFormatUtil.isEmptyString(fieldList)) {
                        SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                                SSErrorType.SSErrorTypeInputValidationAlert,
                                SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                                null,
                                null,
                                null,
                                "SSLoginModelVO :: " + fieldList.substring(0, (fieldList.length() - SEPARATOR.length())));

                        WalletSdkImpl.getInstance().notifyError(error, listener);
                        return;
                    }


                }

                boolean shouldPerformLogin = true;

                try {
                    // All four conditions must hold to skip the call: refresh init done, user
                    // logged in, login type wallet id, and that login id already verified. The
                    // caller's own model is then returned in normal mode, with the login id copied
                    // to the wallet id.
                    if (refreshInitDone && UserDataHandler.getInstance().isLoggedIn()) {

                        if (model.getLoginType() == SSMobileWalletCoreEnumType.LoginType.LoginTypeWalletId) {
                            if (UserDataHandler.getInstance().isWalletIdVerified(model.getLoginId())) {

                                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isDebugEnabled()) {
                                    SdkRuntime.getLogger().debug(LOG_PREFIX + "RefreshInit done! Skip Login service! ");
                                }
                                model.setWalletId(model.getLoginId());
                                shouldPerformLogin = false;

                                WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());

                                model.setLoginMode(SSMobileWalletCoreEnumType.LoginMode.LoginModeNormal);

                                notifyResponse(model, listener);
                                return;
                            }
                        }
                    }
                } catch (SSError e) {}

                if (SdkRuntime.getLogger() != null) {
                    SdkRuntime.getLogger().debug(LOG_PREFIX + "===== shouldPerformLogin : " + shouldPerformLogin);
                }

                if (shouldPerformLogin) {
                    AccountService.getInstance().login(activity, model, new BaseService.ServiceCallback() {

                        @Override
                        public String submitRequest(final ServiceType serviceType, String endpoint, String payload) {

                            return listener.onSubmitRequest(payload, endpoint);
                        }

                        @Override
                        public void onResult(final ServiceType serviceType, final Object result) {

                            WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());

                            final SSLoginModelVO loginModel = (SSLoginModelVO)result;
                            // Normal mode is reported straight away. OTP mode goes to the OTP
                            // step, where the OTP model is built from the server's result rather
                            // than from the request model, unlike in the register and
                            // forgot-password flows.
                            if (loginModel.getLoginMode() == SSMobileWalletCoreEnumType.LoginMode.LoginModeNormal) {
                                notifyResponse(loginModel, listener);
                            }
                            else if (loginModel.getLoginMode() == SSMobileWalletCoreEnumType.LoginMode.LoginModeOTP) {
                                SharedHandler.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        SSOtpModelVO otpModelVO = new SSOtpModelVO();
                                        otpModelVO.setLoginId(loginModel.getLoginId());
                                        otpModelVO.setLoginType(loginModel.getLoginType());
                                        otpModelVO.setWalletId(loginModel.getWalletId());
                                        otpModelVO.setOtp(loginModel.getOtp());

                                        // Saved under the login key, so it is kept apart from the
                                        // OTP models saved by the register and forgot-password
                                        // flows.
                                        OtpModuleHelper.getInstance().saveOtpModel(otpModelVO, WalletSdkApiType.WalletSdkApiTypePerformLogin);

                                        listener.shouldPerformOTPValidation(otpModelVO);
                                    }
                                });
                            }

                        }

                        @Override
                        public void onError(final ServiceType serviceType, final SSError error) {

                            notifyError(error, listener);
                        }
                    }, shouldUpdateDevice);

                }
            }
        });

    }

    /**
     * Requires only the mobile number and its country code. It defaults the login type to the
     * mobile number, calls register, and saves the OTP that comes back under the register key.
     */
    public final void performRegister(final Activity activity, final SSRegisterModelVO model, final SSWalletSdkRegistrationListener listener) {

        loginFuture = executor.submit(new Runnable() {
            @Override
            public void run() {

                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performRegister =====");
                }

                String fieldList = "";
                fieldList += StringFormatUtil.isEmptyString(model.getUserProfile().getMobileNo()) ? "MobileNo" + SEPARATOR : "";
                fieldList += StringFormatUtil.isEmptyString(model.getUserProfile().getMobileNoCountryCode()) ? "MobileNoCountryCode" + SEPARATOR : "";

                if (!StringFormatUtil.isEmptyString(fieldList)) {
                    SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                            null,
                            null,
                            null,
                            "SSRegisterModelVO :: " + fieldList.substring(0, (fieldList.length() - SEPARATOR.length())));

                    WalletSdkImpl.getInstance().notifyError(error, listener);
                    return;
                }

                if (model.getLoginType() == null) {
                    model.setLoginId(model.getUserProfile().getMobileNo());

                    model.setLoginType(SSMobileWalletCoreEnumType.LoginType.LoginTypeMobileNo);
                }

                // The OTP handling in the callback mirrors the forgot-password flow: login id,
                // type and wallet id come from the request model, and the OTP comes from the
                // result.
                AccountService.getInstance().register(activity, model, new BaseService.ServiceCallback() {

                    @Override
                    public String submitRequest(final ServiceType serviceType, String endpoint, String payload) {

                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(final ServiceType serviceType, final Object result) {

                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());

                        SharedHandler.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SSRegisterModelVO registerModel = (SSRegisterModelVO)result;

                                SSOtpModelVO otpModelVO = new SSOtpModelVO();
                                otpModelVO.setLoginId(model.getLoginId());
                                otpModelVO.setLoginType(model.getLoginType());
                                otpModelVO.setWalletId(model.getWalletId());
                                otpModelVO.setOtp(registerModel.getOtp());

                                OtpModuleHelper.getInstance().saveOtpModel(otpModelVO, WalletSdkApiType.WalletSdkApiTypePerformRegister);

                                // An existing user gets onResponseCompleted first and then
                                // shouldPerformOTPValidation, so that listener is called twice. A
                                // new user gets only the OTP request.
                                if (registerModel.isExistingUser()) {
                                    listener.onResponseCompleted(registerModel);
                                }

                                listener.shouldPerformOTPValidation(otpModelVO);
                            }
                        });

                    }

                    @Override
                    public void onError(final ServiceType serviceType, final SSError error) {

                        notifyError(error, listener);
                    }
                });

            }
        });

    }

    /**
     * Checks the full profile and email format, applies defaults, attaches the OTP saved by
     * performRegister, and calls continueRegister. On success it resets the OTP process and
     * reports the result.
     */
    public final void performRegisterContinue(final Activity activity, final SSRegisterModelVO model,
                                              final SSWalletSdkRegistrationListener listener, final boolean shouldUpdateDevice) {

        loginFuture = executor.submit(new Runnable() {
            @Override
            public void run() {

                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performRegisterContinue =====");
                }

                String fieldList = "";
                fieldList += StringFormatUtil.isEmptyString(model.getUserProfile().getMobileNo()) ? "MobileNo" + SEPARATOR : "";
                fieldList += StringFormatUtil.isEmptyString(model.getUserProfile().getMobileNoCountryCode()) ? "MobileNoCountryCode" + SEPARATOR : "";
                fieldList += StringFormatUtil.isEmptyString(model.getUserProfile().getEmail()) ? "Email" + SEPARATOR : "";
                fieldList += StringFormatUtil.isEmptyString(model.getUserProfile().getFullName()) ? "FullName" + SEPARATOR : "";
                fieldList += StringFormatUtil.isEmptyString(model.getUserProfile().getIdentificationNo()) ? "IdentificationNo" + SEPARATOR : "";
                fieldList += StringFormatUtil.isEmptyString(model.getUserProfile().getNationalityCountryCode())
                        ? "NationalityCountryCode" + SEPARATOR : "";
                // As in login, a password is required only when shouldUpdateDevice is true.
                fieldList += (shouldUpdateDevice && StringFormatUtil.isEmptyString(model.getLoginPassword())) ? "LoginPassword" + SEPARATOR : "";

                if (!StringFormatUtil.isEmptyString(fieldList)) {
                    SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                            null,
                            null,
                            null,
                            "SSRegisterModelVO :: " + fieldList.substring(0, (fieldList.length() - SEPARATOR.length())));

                    WalletSdkImpl.getInstance().notifyError(error, listener);
                    return;
                }

                // Runs only after the emptiness check, so an empty email is reported as a missing
                // field, not as a bad email address.
                if (!StringFormatUtil.checkEmailFormat(model.getUserProfile().getEmail())) {
                    SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_EMAIL_ADDRESS,
                            null,
                            null,
                            null,
                            null);

                    WalletSdkImpl.getInstance().notifyError(error, listener);
                    return;
                }

                if (model.getLoginType() == null) {
                    model.setLoginId(model.getUserProfile().getMobileNo());

                    model.setLoginType(SSMobileWalletCoreEnumType.LoginType.LoginTypeMobileNo);
                }

                if (model.getUserProfile().getIdentificationType() == null) {
                    model.getUserProfile().setIdentificationType(SSMobileWalletCoreEnumType.IdentificationType.IdentificationTypeNRIC);
                }

                // Reads the model saved under the register key by performRegister. With none
                // saved, or with a null OTP, the caller's own OTP value stays in the model.
                SSOtpModelVO otpModel = OtpModuleHelper.getInstance().getOtpModel(WalletSdkApiType.WalletSdkApiTypePerformRegister);
                if (otpModel != null && otpModel.getOtp() != null) {
                    model.setOtp(otpModel.getOtp());
                }

                AccountService.getInstance().continueRegister(activity, model, new BaseService.ServiceCallback() {

                    @Override
                    public String submitRequest(final ServiceType serviceType, String endpoint, String payload) {
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(final ServiceType serviceType, final Object result) {

                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                        OtpModuleHelper.getInstance().resetProcess();
                        notifyResponse(((SSRegisterModelVO)result), listener);
                    }

                    @Override
                    public void onError(final ServiceType serviceType, final SSError error) {
                        notifyError(error, listener);
                    }

                }, shouldUpdateDevice);
            }
        });

    }

    /**
     * The application key is stored before the init request so that the request is made under it.
     */
    public final void performInit(final Context context, final String applicationKey, final String walletId, final SSWalletSdkListener listener) {

        // The app key, user data and locale setup all run inside the task, before init is called
        // on the same thread.
        loginFuture = executor.submit(new Runnable() {
            @Override
            public void run() {

                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performInit =====");
                }
                // Cleared at the start so that a failed init leaves it false, and performLogin
                // then does not skip the service.
                refreshInitDone = false;

                CoreSessionStore.getInstance().setAppKey(applicationKey);

                UserDataHandler.getInstance();
                // Any exception from reading the config or setting the locale is dropped, and init
                // continues without them.
                try {
                    UserDataHandler.getInstance().setAppUniqueName(WalletDataStore.getInstance().getConfigVO().getAppUniqueName());
                    ViewControlManager.getInstance().setApplicationLocale(context);
                }catch (Exception e){
                }

                SSInitModelVO initModel = new SSInitModelVO();
                // The init model carries only the wallet id given by the caller.
                initModel.setWalletId(walletId);

                AccountService.getInstance().init(context, initModel, new BaseService.ServiceCallback() {

                    @Override
                    public String submitRequest(final ServiceType serviceType, String endpoint, String payload) {
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(final ServiceType serviceType, final Object result) {

                        // Only a RefreshInit result sets the flag; a result of any other service
                        // type leaves it false.
                        if (serviceType == ServiceType.ServiceTypeRefreshInit){
                            refreshInitDone = true;
                        }

                        // Marks the wallet store active on every successful init, whatever the
                        // service type.
                        WalletDataStore.getInstance().setActive(true);
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());

                        notifyResponse(((SSInitModelVO)result), listener);
                    }

                    @Override
                    public void onError(final ServiceType serviceType, final SSError error) {
                        notifyError(error, listener);
                    }
                });

            }
        });

    }

    /**
     * The walletId parameter is not passed to logout; AccountService gets only the context and the
     * callback.
     */
    public final void performLogout(final Context context, final String walletId, final SSWalletSdkListener listener) {

        loginFuture = executor.submit(new Runnable() {
            @Override
            public void run() {

                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performLogout =====");
                }

                AccountService.getInstance().logout(context, new BaseService.ServiceCallback() {

                    @Override
                    public String submitRequest(final ServiceType serviceType, String endpoint, String payload) {
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(final ServiceType serviceType, final Object result) {

                        // reset WalletSdkImpl session
                        SharedHandler.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The SDK session is reset before the listener is told, so the
                                // listener runs after the reset. The listener receives null as the
                                // response.
                                WalletSdkImpl.getInstance().resetSdkSession();

                                listener.onResponseCompleted(null);
                            }
                        });
                    }

                    @Override
                    public void onError(final ServiceType serviceType, final SSError error) {
                        notifyError(error, listener);
                    }
                });
            }
        });
    }

    /**
     * Runs on the caller's thread. cancel(true) interrupts the newest task if it is running and
     * stops it from starting if it is still queued. The executor stays open, so later perform
     * calls still run.
     */
    public final void resetProcess() {
        if (SdkRuntime.getLogger() != null) {
            SdkRuntime.getLogger().verbose(LOG_PREFIX + "resetProcess");
        }

        if (this.loginFuture != null) {
            this.loginFuture.cancel(true);
        }

        // Clears the refresh flag even when no task was cancelled, so the next wallet-id login
        // calls the service.
        this.clearRefreshFlag();

    }

    /**
     * Requires a referral code, calls validateReferral, and passes the returned SSRegisterModelVO
     * to the listener. No OTP state is read or saved here.
     */
    public final void performValidateReferral(final Activity activity, final SSRegisterModelVO model, final SSWalletSdkRegistrationListener listener) {

        loginFuture = executor.submit(new Runnable() {
            @Override
            public void run() {

                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performValidateReferral =====");
                }


                String fieldList = "";
                fieldList += StringFormatUtil.isEmptyString(model.getReferralCode()) ? "ReferralCode" + SEPARATOR : "";

                if (!StringFormatUtil.isEmptyString(fieldList)) {
                    SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                            null,
                            null,
                            null,
                            "SSRegisterModelVO :: " + fieldList.substring(0, (fieldList.length() - SEPARATOR.length())));

                    WalletSdkImpl.getInstance().notifyError(error, listener);
                    return;
                }

                AccountService.getInstance().validateReferral(activity, model, new BaseService.ServiceCallback() {

                    @Override
                    public String submitRequest(final ServiceType serviceType, String endpoint, String payload) {

                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(final ServiceType serviceType, final Object result) {

                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());

                        final SSRegisterModelVO registerModel = (SSRegisterModelVO)result;
                        notifyResponse(registerModel, listener);
                    }

                    @Override
                    public void onError(final ServiceType serviceType, final SSError error) {

                        notifyError(error, listener);
                    }
                });

            }
        });

    }

}
