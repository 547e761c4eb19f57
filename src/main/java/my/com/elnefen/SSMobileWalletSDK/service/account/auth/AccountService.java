/*
 * Handles the account lifecycle of the wallet SDK: init or refresh-init, register and its
 * continuation, login, logout, change and forgot password, biometric confirmation, CDCVM update
 * and referral validation. Each public method copies the caller's VO into a fresh DAO and passes
 * it to ServiceInvoker.executeWithTransformer with two anonymous callbacks. The RequestTransformer
 * may append a path suffix before handing off to dispatchRequest. The core ServiceCallback either
 * maps the returned DAO back into a VO or routes the failure through handleError. Successful login
 * and registration continuation also write session data into the process-wide UserDataHandler,
 * which later calls such as init and logout read or reset. Because one instance serves every call,
 * the inherited context and lastError fields hold only the values from the most recent call.
 */
package my.com.elnefen.SSMobileWalletSDK.service.account.auth;

import android.content.Context;

import junit.framework.Assert;

import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletCore.common.internal.SessionManager;
import my.com.elnefen.SSMobileWalletCore.service.RequestTransformer;
import my.com.elnefen.SSMobileWalletCore.service.ServiceInvoker;
import my.com.elnefen.SSMobileWalletCore.service.dao.OtpDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserProfileDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserSessionCreatedDataDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.ChangePasswordModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.InitModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.LoginModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.LogoutModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.RegisterModelDAO;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSOtpVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSUserProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSChangePasswordModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSForgotPasswordModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSInitModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSLoginModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSRegisterModelVO;

/**
 * A singleton that maps SDK model VOs into core DAOs and runs them through ServiceInvoker. Each
 * request goes through dispatchRequest, and each result DAO is mapped back into a VO for the
 * caller.
 */
public class AccountService extends BaseService {

    /**
     * Volatile so that a thread reading instance outside the lock in getInstance sees a fully
     * constructed object once the reference is non-null.
     */
    private static volatile AccountService instance;
    {
        // Runs on every construction, before the constructor body, and fails with a junit
        // assertion error if an instance was already published, so a second construction through
        // reflection or a subclass cannot go unnoticed.
        Assert.assertTrue("Duplication of singleton instance", (AccountService.instance == null));
    }

    /**
     * Double-checked locking: the unlocked check avoids synchronizing once the singleton exists,
     * and the second check inside the lock stops two threads that both saw null from each creating
     * an instance, which would also trip the assertion in the initializer.
     */
    public static AccountService getInstance() {
        if(null == instance) {
            synchronized(AccountService.class) {
                if(null == instance) {
                    instance = new AccountService();
                }
            }
        }
        return instance;
    }


    /**
     * Copies a freshly created server session into UserDataHandler; callers pass non-null session
     * data only, since every getter below is called on it without a null check. If any setter
     * throws SSError, the remaining setters are skipped and the error is swallowed, so the handler
     * can be left half populated.
     */
    public void saveUserSession(String walletId, String loginId, int loginTypeId, UserSessionCreatedDataDAO userSessionCreatedDataDAO) {
        try {
            // The wallet id, not a separate key, is what gets stored as the secure key.
            UserDataHandler.getInstance().setSecureKey(walletId);
            UserDataHandler.getInstance().setLoginId(loginId);
            UserDataHandler.getInstance().setLoginIdType(loginTypeId);
            UserDataHandler.getInstance().setUserProfile(userSessionCreatedDataDAO.getUserProfile());
            UserDataHandler.getInstance().setWithdrawalBanks(userSessionCreatedDataDAO.getWithdrawalBankList());
            UserDataHandler.getInstance().setTopUpMethods(userSessionCreatedDataDAO.getTopUpMethodList());
            UserDataHandler.getInstance().applyParameters(userSessionCreatedDataDAO.getParameterList());
            UserDataHandler.getInstance().setBillPayments(userSessionCreatedDataDAO.getBillPaymentList());
            UserDataHandler.getInstance().setSupplementaryCards(userSessionCreatedDataDAO.getSupplementaryProfileList());
            // The logged-in flag is raised only after the profile, banks, top-up methods,
            // parameters, bill payments and supplementary cards are stored, so an SSError in any
            // of those leaves the user marked as logged out.
            UserDataHandler.getInstance().setLoggedIn(true);
            // Read from the SDK's WalletDataStore config; because this runs after
            // setLoggedIn(true), a failure here still leaves the user marked as logged in.
            UserDataHandler.getInstance().setAppUniqueName(WalletDataStore.getInstance().getConfigVO().getAppUniqueName());
        }catch (SSError error) {

        }

    }


    // Logout
    public void logout(final Context context, final ServiceCallback callback) {
        // Stored on the shared service field; a concurrent call on this singleton replaces it.
        this.context = context;

        // Create DAO
        LogoutModelDAO logoutModelDAO = new LogoutModelDAO();

        //Invoke Service
        ServiceInvoker.executeWithTransformer(context, SSMobileWalletCoreEnumType.ServiceType.ServiceTypeLogout, logoutModelDAO, new RequestTransformer() {
            // Logout sends an empty LogoutModelDAO and does not rewrite the URL; the body and URL
            // go unchanged to dispatchRequest together with the SDK callback, and its return value
            // is what ServiceInvoker uses.
            @Override
            public String transform(SSMobileWalletCoreEnumType.ServiceType serviceType, String rawUrl, String jsonString) {
                return dispatchRequest(serviceType, rawUrl, jsonString, callback);
            }
        }, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {
            // Unlike the other operations, the raw result is not mapped to a VO and goes to the
            // caller without onResultOnMainThread.
            @Override
            public void onSuccess(SSMobileWalletCoreEnumType.ServiceType serviceType, Object result) {
                onResult(serviceType, result);

                // Local logout state is cleared only after the server call succeeds, so on error
                // the user stays marked as logged in and the token is kept.
                try {
                    UserDataHandler.getInstance().setLoggedIn(false);
                    // Passing null here drops the session token that is kept for the session.
                    SessionManager.getInstance().setToken(null);
                }catch (SSError err) {

                }
                // The caller's callback is invoked directly, after the local flags are cleared, so
                // it already sees the logged-out state.
                callback.onResult(serviceType, result);
            }

            @Override
            public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
                // handleError's result is stored in the shared lastError field, so it reflects
                // whichever call on this singleton failed most recently.
                lastError = handleError(serviceType, error, callback);
                if (lastError.getType() == SSErrorType.SSErrorTypeBusiness) {

                }
                // Qualified with AccountService.this because this anonymous class declares its own
                // onError; Java resolves an unqualified onError to that two-argument member and
                // does not search the enclosing class, so the three-argument outer method must be
                // named explicitly.
                AccountService.this.onError(serviceType, lastError, callback);
            }
        });
    }


    /**
     * Builds a change-password request from the VO; getLoginType() must be non-null, and when an
     * OTP is given its OTP type must be non-null too, because both are dereferenced for their ids.
     */
    public void changePassword(final Context context, final SSChangePasswordModelVO vo, final ServiceCallback callback) {
        this.context = context;

        // Create DAO
        ChangePasswordModelDAO changePasswordModelDAO = new ChangePasswordModelDAO();
        changePasswordModelDAO.setWalletId(vo.getWalletId());
        changePasswordModelDAO.setLoginId(vo.getLoginId());
        // The enum is sent as its numeric id; the success path rebuilds the enum with
        // LoginType.fromId from the id the server echoes back.
        changePasswordModelDAO.setLoginTypeId(vo.getLoginType().getId());
        changePasswordModelDAO.setLoginPassword(vo.getLoginPassword());
        changePasswordModelDAO.setLoginPasswordNew(vo.getLoginPasswordNew());
        changePasswordModelDAO.setResetPassword(vo.isResetPassword());

        // The OTP block is optional; without it the DAO carries no OTP and the request relies on
        // the current password alone.
        if (vo.getOtp() != null) {
            OtpDAO otpDAO = new OtpDAO();
            otpDAO.setOtpTypeId(vo.getOtp().getOtpType().getId());
            otpDAO.setOtpPacNo(vo.getOtp().getOtpPacNo());
            otpDAO.setOtpValue(vo.getOtp().getOtpValue());

            changePasswordModelDAO.setOtp(otpDAO);
        }

        //Invoke Service
        ServiceInvoker.executeWithTransformer(context, SSMobileWalletCoreEnumType.ServiceType.ServiceTypeChangePassword, changePasswordModelDAO, new RequestTransformer() {
            @Override
            public String transform(SSMobileWalletCoreEnumType.ServiceType serviceType, String rawUrl, String jsonString) {
                String urlPath = "";
                // The path suffix follows the VO's reset flag: with a rawUrl of "base", a reset
                // request goes to "base/xauth" and a normal change goes to "base/auth".
                if (vo.isResetPassword()) {
                    urlPath = rawUrl + "/xauth";
                } else {
                    urlPath = rawUrl + "/auth";
                }

                rawUrl = urlPath;
                return dispatchRequest(serviceType, rawUrl, jsonString, callback);
            }
        }, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {
            @Override
            public void onSuccess(SSMobileWalletCoreEnumType.ServiceType serviceType, Object result) {
                onResult(serviceType, result);

                // Cast assumes ServiceInvoker returns the same DAO type that was sent for this
                // service type; any other type raises ClassCastException here.
                ChangePasswordModelDAO changePasswordModelDAO = (ChangePasswordModelDAO) result;

                // When the server reports a device switch, the locally stored CDCVM data is
                // cleared; a failure is only logged by its error code and the success result is
                // still delivered.
                if (changePasswordModelDAO.isSwitchDevice()) {
                    try {
                        UserDataHandler.getInstance().clearCdcvm();
                    }catch (SSError sse) {
                        SdkRuntime.getLogger().error("switchDeviceClearUserAuthenticationData error :: " + sse.getCode());
                    }
                }

                // The returned VO carries the wallet id, reset flag and login identity only; the
                // passwords and OTP sent in the request are not copied back.
                SSChangePasswordModelVO changePasswordModelVO = new SSChangePasswordModelVO();
                changePasswordModelVO.setWalletId(changePasswordModelDAO.getWalletId());
                changePasswordModelVO.setResetPassword(changePasswordModelDAO.isResetPassword());
                changePasswordModelVO.setLoginId(changePasswordModelDAO.getLoginId());
                changePasswordModelVO.setLoginType(SSMobileWalletCoreEnumType.LoginType.fromId(changePasswordModelDAO.getLoginTypeId()));

                onResultOnMainThread(serviceType, changePasswordModelVO, callback);
            }

            @Override
            public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
                lastError = handleError(serviceType, error, callback);
                if (lastError.getType() == SSErrorType.SSErrorTypeBusiness) {

                }
                AccountService.this.onError(serviceType, lastError, callback);
            }
        });
    }

    /**
     * Reuses RegisterModelDAO for the forgot-password request; the login type must be non-null,
     * and when a profile is supplied its identification type must be non-null because its id is
     * read.
     */
    public void forgotPassword(final Context context, final SSForgotPasswordModelVO vo, final ServiceCallback callback) {
        this.context = context;
        RegisterModelDAO registerModelDAO = new RegisterModelDAO();
        registerModelDAO.setLoginId(vo.getLoginId());
        registerModelDAO.setLoginTypeId(vo.getLoginType().getId());

        // Profile fields are optional; when present, mobile number, email, identification and
        // nationality are sent so the server can match the account.
        if (vo.getUserProfile() != null) {
            UserProfileDAO userProfileDAO = new UserProfileDAO();
            userProfileDAO.setMobileNo(vo.getUserProfile().getMobileNo());
            userProfileDAO.setMobileNoCountryCode(vo.getUserProfile().getMobileNoCountryCode());
            userProfileDAO.setEmail(vo.getUserProfile().getEmail());
            userProfileDAO.setIdentificationNo(vo.getUserProfile().getIdentificationNo());
            userProfileDAO.setIdentificationTypeId(vo.getUserProfile().getIdentificationType().getId());
            userProfileDAO.setNationalityCountryCode(vo.getUserProfile().getNationalityCountryCode());

            registerModelDAO.setUserProfile(userProfileDAO);
        }

        //Invoke Service
        ServiceInvoker.executeWithTransformer(context, SSMobileWalletCoreEnumType.ServiceType.ServiceTypeForgotPassword, registerModelDAO, new RequestTransformer() {
            @Override
            public String transform(SSMobileWalletCoreEnumType.ServiceType serviceType, String rawUrl, String jsonString) {
                return dispatchRequest(serviceType, rawUrl, jsonString, callback);
            }
        }, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {
            @Override
            public void onSuccess(SSMobileWalletCoreEnumType.ServiceType serviceType, Object result) {
                onResult(serviceType, result);

                // Only the OTP challenge is passed back, wrapped in an SSRegisterModelVO; when the
                // server returns no OTP the caller gets an empty VO.
                RegisterModelDAO registerModelDAO = (RegisterModelDAO) result;

                SSRegisterModelVO registerModelVO = new SSRegisterModelVO();

                if (registerModelDAO.getOtp() != null) {
                    SSOtpVO otpVO = new SSOtpVO();
                    otpVO.setOtpPacNo(registerModelDAO.getOtp().getOtpPacNo());
                    otpVO.setOtpType(SSMobileWalletCoreEnumType.OtpType.fromId(registerModelDAO.getOtp().getOtpTypeId()));
                    otpVO.setOtpMobileNo(registerModelDAO.getOtp().getOtpMobileNo());
                    otpVO.setOtpMobileNoCountryCode(registerModelDAO.getOtp().getOtpMobileNoCountryCode());
                    // The resend timer is fixed on the client at 10000 ms, that is 10 seconds,
                    // whatever the server returned.
                    otpVO.setAllowResendTimerMilliseconds(10000L);

                    registerModelVO.setOtp(otpVO);
                }


                onResultOnMainThread(serviceType, registerModelVO, callback);
            }

            @Override
            public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
                lastError = handleError(serviceType, error, callback);
                if (lastError.getType() == SSErrorType.SSErrorTypeBusiness) {

                }
                AccountService.this.onError(serviceType, lastError, callback);
            }
        });
    }

    /**
     * Chooses between a full init and a refresh init before calling the server, and returns only
     * the wallet id the server reports.
     */
    public void init(final Context context, final SSInitModelVO vo, final ServiceCallback callback) {
        this.context = context;

        SSMobileWalletCoreEnumType.ServiceType serviceType = SSMobileWalletCoreEnumType.ServiceType.ServiceTypeInit;

        // Create DAO
        InitModelDAO initModelDAO = new InitModelDAO();

        // The wallet id is sent in both modes; an empty one can only lead to a full init.
        initModelDAO.setWalletId(vo.getWalletId());

        // Refresh init for a known wallet id whose user is still logged in
        try {
            // Refresh is chosen only when all three hold: for example, a non-empty wallet id that
            // UserDataHandler has verified, with the user still logged in, gives
            // ServiceTypeRefreshInit; an empty id, an unverified id or a logged-out user gives
            // ServiceTypeInit.
            if (!StringFormatUtil.isEmptyString(vo.getWalletId()) &&
                    UserDataHandler.getInstance().isWalletIdVerified(vo.getWalletId()) &&
                        UserDataHandler.getInstance().isLoggedIn()) {
                serviceType = SSMobileWalletCoreEnumType.ServiceType.ServiceTypeRefreshInit;
            } else {
                // A full init always drops the local logged-in flag, so a later init cannot
                // refresh until a login sets it again.
                UserDataHandler.getInstance().setLoggedIn(false);
            }
        }catch (SSError ssError) {
            // If UserDataHandler throws here, serviceType keeps its ServiceTypeInit default and
            // the logged-in flag is left as it was.
            ssError.printStackTrace();
        }

        // Copied into a final local because the anonymous callbacks and the call below need an
        // effectively final value, while serviceType itself is reassigned above.
        final SSMobileWalletCoreEnumType.ServiceType currentService = serviceType;

        //Invoke Service
        ServiceInvoker.executeWithTransformer(context, currentService, initModelDAO, new RequestTransformer() {
            @Override
            public String transform(SSMobileWalletCoreEnumType.ServiceType serviceType, String rawUrl, String jsonString) {
                return dispatchRequest(serviceType, rawUrl, jsonString, callback);
            }
        }, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {
            @Override
            public void onSuccess(SSMobileWalletCoreEnumType.ServiceType serviceType, Object result) {
                onResult(serviceType, result);

                InitModelDAO initModelDAO = (InitModelDAO) result;

                SSInitModelVO initModelVO = new SSInitModelVO();
                initModelVO.setWalletId(initModelDAO.getWalletId());

                onResultOnMainThread(serviceType, initModelVO, callback);
            }

            @Override
            public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
                lastError = handleError(serviceType, error, callback);
                if (lastError.getType() == SSErrorType.SSErrorTypeBusiness) {

                }
                AccountService.this.onError(serviceType, lastError, callback);
            }
        });
    }

    /**
     * Sends the wallet id and the requested biometric flag; the flag stored locally comes from the
     * server's response, not from the request.
     */
    public void confirmBiometric(final Context context, final SSLoginModelVO vo, final ServiceCallback callback) {
        this.context = context;

        //Create DAO
        LoginModelDAO loginModelDAO = new LoginModelDAO();
        loginModelDAO.setWalletId(vo.getWalletId());
        loginModelDAO.setBiometricEnabled(vo.getBiometricEnabled());

        //Invoke Service
        ServiceInvoker.executeWithTransformer(context, SSMobileWalletCoreEnumType.ServiceType.ServiceTypeConfirmBiometric, loginModelDAO, new RequestTransformer() {
            @Override
            public String transform(SSMobileWalletCoreEnumType.ServiceType serviceType, String rawUrl, String jsonString) {
                return dispatchRequest(serviceType, rawUrl, jsonString, callback);
            }
        }, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {
            @Override
            public void onSuccess(SSMobileWalletCoreEnumType.ServiceType serviceType, Object result) {
                onResult(serviceType, result);

                // The server's answer decides both the returned VO and the local fingerprint
                // setting, so a server that refuses the change keeps the two in step.
                LoginModelDAO loginModelDAO = (LoginModelDAO) result;

                SSLoginModelVO loginModelVO = new SSLoginModelVO();
                loginModelVO.setWalletId(loginModelDAO.getWalletId());
                loginModelVO.setBiometricEnabled(loginModelDAO.getBiometricEnabled());

                try {
                    // An SSError while saving the flag is swallowed and the result is still
                    // delivered, so the local setting can differ from the returned VO.
                    UserDataHandler.getInstance().setFingerPrintEnabled(loginModelDAO.getBiometricEnabled());
                }catch (SSError sse) {

                }
                onResultOnMainThread(serviceType, loginModelVO, callback);
            }
            @Override
            public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
                lastError = handleError(serviceType, error, callback);
                if (lastError.getType() == SSErrorType.SSErrorTypeBusiness) {

                }
                AccountService.this.onError(serviceType, lastError, callback);
            }
        });

    }

    /**
     * Starts a password login; authPath selects whether "/auth" is appended to the service URL,
     * and the server's login mode decides whether the caller must complete an OTP step or is
     * logged in at once.
     */
    public void login(final Context context, final SSLoginModelVO vo, final ServiceCallback callback, final boolean authPath) {
        this.context = context;

        //Create DAO
        LoginModelDAO loginModelDAO = new LoginModelDAO();
        loginModelDAO.setLoginId(vo.getLoginId());
        loginModelDAO.setLoginTypeId(vo.getLoginType().getId());
        loginModelDAO.setLoginPassword(vo.getLoginPassword());
        loginModelDAO.setBiometricEnabled(vo.getBiometricEnabled());

        // The country code is sent at the top level of the login DAO, separate from any profile
        // object.
        loginModelDAO.setMobileNoCountryCode(vo.getMobileNoCountryCode());

        //Invoke Service
        ServiceInvoker.executeWithTransformer(context, SSMobileWalletCoreEnumType.ServiceType.ServiceTypeLogin, loginModelDAO, new RequestTransformer() {
            @Override
            public String transform(SSMobileWalletCoreEnumType.ServiceType serviceType, String rawUrl, String jsonString) {
                // With authPath true a rawUrl of "base" becomes "base/auth"; with false it is used
                // unchanged.
                if (authPath)
                    rawUrl = rawUrl + "/auth";
                return dispatchRequest(serviceType, rawUrl, jsonString, callback);
            }
        }, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {
            @Override
            public void onSuccess(SSMobileWalletCoreEnumType.ServiceType serviceType, Object result) {
                onResult(serviceType, result);

                LoginModelDAO loginModelDAO = (LoginModelDAO) result;

                SSLoginModelVO loginModelVO = new SSLoginModelVO();
                loginModelVO.setLoginId(loginModelDAO.getLoginId());
                loginModelVO.setLoginType(SSMobileWalletCoreEnumType.LoginType.fromId(loginModelDAO.getLoginTypeId()));
                // The mode id from the server is mapped back to the enum and drives which of the
                // branches below runs; a mode that is neither OTP nor Normal leaves the VO with
                // only login id, type and mode.
                loginModelVO.setLoginMode(SSMobileWalletCoreEnumType.LoginMode.fromId(loginModelDAO.getLoginMode()));
                // OTP mode: no session is created yet, and the caller receives the OTP challenge
                // (PAC number, type and target mobile) to finish the login.
                if (loginModelVO.getLoginMode() == SSMobileWalletCoreEnumType.LoginMode.LoginModeOTP) {
                    if (loginModelDAO.getOtp() != null) {
                        SSOtpVO otpVO = new SSOtpVO();
                        otpVO.setOtpPacNo(loginModelDAO.getOtp().getOtpPacNo());
                        otpVO.setOtpType(SSMobileWalletCoreEnumType.OtpType.fromId(loginModelDAO.getOtp().getOtpTypeId()));
                        otpVO.setOtpMobileNo(loginModelDAO.getOtp().getOtpMobileNo());
                        otpVO.setOtpMobileNoCountryCode(loginModelDAO.getOtp().getOtpMobileNoCountryCode());
                        otpVO.setAllowResendTimerMilliseconds(10000L);

                        loginModelVO.setOtp(otpVO);
                    }
                } else if  (loginModelVO.getLoginMode() == SSMobileWalletCoreEnumType.LoginMode.LoginModeNormal) {

                    // Normal mode: the session is saved only when the server included session
                    // data; otherwise nothing is written to UserDataHandler and the user is not
                    // marked as logged in.
                    if (loginModelDAO.getUserSessionCreatedData() != null) {
                        saveUserSession(loginModelDAO.getWalletId(), loginModelDAO.getLoginId(),
                                            loginModelDAO.getLoginTypeId(), loginModelDAO.getUserSessionCreatedData());
                    }

                    loginModelVO.setWalletId(loginModelDAO.getWalletId());
                    try {
                        // CDCVM setup is reported as required when no CDCVM is stored locally; if
                        // the check throws, the flag is left unset on the VO.
                        loginModelVO.setCDCVMSetupRequired(!UserDataHandler.getInstance().hasCdcvm());
                    } catch (SSError e) {

                    }
                }

                // Reached in every mode, so the caller always gets a VO, even when neither branch
                // applied.
                onResultOnMainThread(serviceType, loginModelVO, callback);
            }

            @Override
            public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
                lastError = handleError(serviceType, error, callback);
                if (lastError.getType() == SSErrorType.SSErrorTypeBusiness) {

                }
                AccountService.this.onError(serviceType, lastError, callback);
            }
        });
    }


    /**
     * First registration step: sends only the login identity and, when present, the mobile number
     * with its country code; the server's reply says whether the user already exists and may carry
     * an OTP.
     */
    public void register(final Context context, final SSRegisterModelVO vo, final ServiceCallback callback) {
        this.context = context;

        // Create DAO
        RegisterModelDAO registerModelDAO = new RegisterModelDAO();
        registerModelDAO.setLoginId(vo.getLoginId());
        // getLoginType() must be non-null because its id is read without a check.
        registerModelDAO.setLoginTypeId(vo.getLoginType().getId());

        // Only the mobile number and country code are taken from the profile here; other profile
        // fields on the VO are ignored until continueRegister.
        if (vo.getUserProfile() != null) {
            UserProfileDAO userProfileDAO = new UserProfileDAO();
            userProfileDAO.setMobileNo(vo.getUserProfile().getMobileNo());
            userProfileDAO.setMobileNoCountryCode(vo.getUserProfile().getMobileNoCountryCode());

            registerModelDAO.setUserProfile(userProfileDAO);
        }
        //Invoke Service
        ServiceInvoker.executeWithTransformer(context, SSMobileWalletCoreEnumType.ServiceType.ServiceTypeRegister, registerModelDAO, new RequestTransformer() {
            @Override
            public String transform(SSMobileWalletCoreEnumType.ServiceType serviceType, String rawUrl, String jsonString) {
                return dispatchRequest(serviceType, rawUrl, jsonString, callback);
            }
        }, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {
            @Override
            public void onSuccess(SSMobileWalletCoreEnumType.ServiceType serviceType, Object result) {
                onResult(serviceType, result);

                RegisterModelDAO registerModelDAO = (RegisterModelDAO) result;

                SSRegisterModelVO registerModelVO = new SSRegisterModelVO();

                // Read once and reused, both to flag the VO and to decide whether the stored
                // profile is returned below.
                boolean existingUser = registerModelDAO.isExistingUser();
                registerModelVO.setExistingUser(existingUser);

                if (registerModelDAO.getOtp() != null) {
                    SSOtpVO otpVO = new SSOtpVO();
                    otpVO.setOtpPacNo(registerModelDAO.getOtp().getOtpPacNo());
                    otpVO.setOtpType(SSMobileWalletCoreEnumType.OtpType.fromId(registerModelDAO.getOtp().getOtpTypeId()));
                    otpVO.setOtpMobileNo(registerModelDAO.getOtp().getOtpMobileNo());
                    otpVO.setOtpMobileNoCountryCode(registerModelDAO.getOtp().getOtpMobileNoCountryCode());
                    otpVO.setAllowResendTimerMilliseconds(10000L);

                    registerModelVO.setOtp(otpVO);
                }

                // For an existing user the server's stored profile is copied back so the caller
                // can prefill or confirm it; for a new user any returned profile is ignored.
                if (existingUser && registerModelDAO.getUserProfile() != null) {
                    SSUserProfileVO userProfileVO = new SSUserProfileVO();

                    userProfileVO.setMobileNo(registerModelDAO.getUserProfile().getMobileNo());
                    userProfileVO.setEmail(registerModelDAO.getUserProfile().getEmail());
                    userProfileVO.setFullName(registerModelDAO.getUserProfile().getFullName());
                    userProfileVO.setNickName(registerModelDAO.getUserProfile().getNickName());
                    userProfileVO.setIdentificationNo(registerModelDAO.getUserProfile().getIdentificationNo());
                    userProfileVO.setNationalityCountryCode(registerModelDAO.getUserProfile().getNationalityCountryCode());

                    registerModelVO.setUserProfile(userProfileVO);
                }

                onResultOnMainThread(serviceType, registerModelVO, callback);
            }

            @Override
            public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
                lastError = handleError(serviceType, error, callback);
                if (lastError.getType() == SSErrorType.SSErrorTypeBusiness) {

                }
                AccountService.this.onError(serviceType, lastError, callback);
            }
        });


    }


    /**
     * Second registration step: sends the password, full profile and the OTP answer; on success
     * the user is logged in with new session data and told to set up CDCVM.
     */
    public void continueRegister(final Context context, final SSRegisterModelVO vo, final ServiceCallback callback, final boolean authPath) {
        this.context = context;

        // Create DAO
        RegisterModelDAO registerModelDAO = new RegisterModelDAO();
        registerModelDAO.setLoginId(vo.getLoginId());
        registerModelDAO.setLoginTypeId(vo.getLoginType().getId());
        // The password travels only in this request DAO; the success path does not copy it into
        // the returned VO.
        registerModelDAO.setLoginPassword(vo.getLoginPassword());

        if (vo.getUserProfile() != null) {
            UserProfileDAO userProfileDAO = new UserProfileDAO();
            userProfileDAO.setMobileNo(vo.getUserProfile().getMobileNo());
            userProfileDAO.setMobileNoCountryCode(vo.getUserProfile().getMobileNoCountryCode());

            userProfileDAO.setIdentificationNo(vo.getUserProfile().getIdentificationNo());
            userProfileDAO.setEmail(vo.getUserProfile().getEmail());

            userProfileDAO.setFullName(vo.getUserProfile().getFullName());
            userProfileDAO.setNickName(vo.getUserProfile().getNickName());
            userProfileDAO.setIdentificationImage(vo.getUserProfile().getIdentificationImage());

            // When a profile is given, its identification type must be non-null because its id is
            // read directly.
            userProfileDAO.setIdentificationTypeId(vo.getUserProfile().getIdentificationType().getId());
            userProfileDAO.setNationalityCountryCode(vo.getUserProfile().getNationalityCountryCode());

            registerModelDAO.setUserProfile(userProfileDAO);
        }

        // The OTP answer is optional here; when present its type, PAC number and value are sent so
        // the server can check the code issued by register.
        if (vo.getOtp() != null) {
            OtpDAO otpDAO = new OtpDAO();
            otpDAO.setOtpTypeId(vo.getOtp().getOtpType().getId());
            otpDAO.setOtpPacNo(vo.getOtp().getOtpPacNo());
            otpDAO.setOtpValue(vo.getOtp().getOtpValue());

            registerModelDAO.setOtp(otpDAO);
        }

        //Invoke Service
        ServiceInvoker.executeWithTransformer(context, SSMobileWalletCoreEnumType.ServiceType.ServiceTypeRegisterContinue, registerModelDAO, new RequestTransformer() {
            @Override
            public String transform(SSMobileWalletCoreEnumType.ServiceType serviceType, String rawUrl, String jsonString) {
                // With authPath true a rawUrl of "base" becomes "base/auth"; otherwise it is used
                // unchanged, just as in login.
                if (authPath)
                    rawUrl = rawUrl + "/auth";
                return dispatchRequest(serviceType, rawUrl, jsonString, callback);
            }
        }, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {
            @Override
            public void onSuccess(SSMobileWalletCoreEnumType.ServiceType serviceType, Object result) {
                onResult(serviceType, result);

                RegisterModelDAO registerModelDAO = (RegisterModelDAO) result;

                SSRegisterModelVO registerModelVO = new SSRegisterModelVO();

                registerModelVO.setLoginId(registerModelDAO.getLoginId());
                registerModelVO.setLoginType(SSMobileWalletCoreEnumType.LoginType.fromId(registerModelDAO.getLoginTypeId()));
                registerModelVO.setWalletId(registerModelDAO.getWalletId());
                // Always true for a new registration, unlike login, which checks local CDCVM
                // state.
                registerModelVO.setCDCVMSetupRequired(true);

                // The session is saved only when the server returns session data; without it the
                // VO still reports the wallet id but nothing is written to UserDataHandler.
                if (registerModelDAO.getUserSessionCreatedData() != null) {
                    saveUserSession(registerModelDAO.getWalletId(), registerModelDAO.getLoginId(),
                            registerModelDAO.getLoginTypeId(), registerModelDAO.getUserSessionCreatedData());

                    // Tutorial flags are reset only together with a saved session, so a fresh
                    // account starts its tutorials from the beginning.
                    UserDataHandler.getInstance().resetTutorialFlags();
                }

                onResultOnMainThread(serviceType, registerModelVO, callback);
            }

            @Override
            public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
                lastError = handleError(serviceType, error, callback);
                if (lastError.getType() == SSErrorType.SSErrorTypeBusiness) {

                }
                AccountService.this.onError(serviceType, lastError, callback);
            }
        });
    }


    /**
     * Sends the wallet id and the CDCVM PIN hash; on success the local CDCVM state is marked as
     * synced and unblocked.
     */
    public void updateCdcvm(final Context context, final SSLoginModelVO vo, final ServiceCallback callback) {
        this.context = context;

        // Create DAO
        LoginModelDAO loginModelDAO = new LoginModelDAO();
        loginModelDAO.setWalletId(vo.getWalletId());
        // Only the hash is placed in the DAO; this method never sees or sends the raw PIN.
        loginModelDAO.setCdcvmPinHash(vo.getCdcvmPinHash());

        //Invoke Service
        ServiceInvoker.executeWithTransformer(context, SSMobileWalletCoreEnumType.ServiceType.ServiceTypeUpdateCdcvm, loginModelDAO, new RequestTransformer() {
            @Override
            public String transform(SSMobileWalletCoreEnumType.ServiceType serviceType, String rawUrl, String jsonString) {
                return dispatchRequest(serviceType, rawUrl, jsonString, callback);
            }
        }, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {
            @Override
            public void onSuccess(SSMobileWalletCoreEnumType.ServiceType serviceType, Object result) {
                onResult(serviceType, result);

                LoginModelDAO loginModelDAO = (LoginModelDAO) result;

                SSLoginModelVO loginModelVO = new SSLoginModelVO();

                loginModelVO.setWalletId(loginModelDAO.getWalletId());
                loginModelVO.setCdcvmUpdated(loginModelDAO.getCdcvmUpdated());

                // All three flags are set after the server confirms the update; an SSError from
                // any of them skips the rest and is swallowed, and the result is still delivered.
                try {
                    UserDataHandler.getInstance().setCdcvmSynced(true);
                    UserDataHandler.getInstance().setWebCdcvmBlocked(false);
                    UserDataHandler.getInstance().setShouldUnblockCdcvm(false);
                }catch (SSError sse) {

                }

                onResultOnMainThread(serviceType, loginModelVO, callback);
            }

            @Override
            public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
                lastError = handleError(serviceType, error, callback);
                if (lastError.getType() == SSErrorType.SSErrorTypeBusiness) {

                }
                AccountService.this.onError(serviceType, lastError, callback);
            }
        });
    }


    /**
     * Checks a referral code for a wallet and returns the server's validated flag with the wallet
     * id it echoes back.
     */
    public void validateReferral(final Context context, final SSRegisterModelVO vo, final ServiceCallback callback) {
        this.context = context;


        // Create DAO
        RegisterModelDAO registerModelDAO = new RegisterModelDAO();
        // Only the wallet id and referral code are sent; the VO's login and profile fields are not
        // used here.
        registerModelDAO.setWalletId(vo.getWalletId());
        registerModelDAO.setReferralCode(vo.getReferralCode());

        //Invoke Service
        ServiceInvoker.executeWithTransformer(context, SSMobileWalletCoreEnumType.ServiceType.ServiceTypeValidateReferral, registerModelDAO, new RequestTransformer() {
            @Override
            public String transform(SSMobileWalletCoreEnumType.ServiceType serviceType, String rawUrl, String jsonString) {
                return dispatchRequest(serviceType, rawUrl, jsonString, callback);
            }
        }, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {
            @Override
            public void onSuccess(SSMobileWalletCoreEnumType.ServiceType serviceType, Object result) {
                onResult(serviceType, result);

                RegisterModelDAO registerModelDAO = (RegisterModelDAO) result;

                SSRegisterModelVO registerModelVO = new SSRegisterModelVO();

                // Validity comes only from the server's flag; no code is checked on the client.
                registerModelVO.setValidated(registerModelDAO.isValidated());
                registerModelVO.setWalletId(registerModelDAO.getWalletId());

                onResultOnMainThread(serviceType, registerModelVO, callback);
            }

            @Override
            public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
                lastError = handleError(serviceType, error, callback);
                if (lastError.getType() == SSErrorType.SSErrorTypeBusiness) {

                }
                AccountService.this.onError(serviceType, lastError, callback);
            }
        });
    }
}
