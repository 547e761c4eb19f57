/*
 * Sends three OTP calls, validate, resend and request, through ServiceInvoker, converting the
 * SDK's SSOtpModelVO into a core OtpModelDAO and the response back again. Each call stores the
 * context and builds the DAO. It supplies a RequestTransformer that may append a path suffix
 * before dispatchRequest passes the request to the caller's ServiceCallback. Success runs the
 * onResult hook, converts the response and ends with onResultOnMainThread; failure runs
 * handleError and then onError from BaseService. Only validation changes stored data: login OTPs
 * save a returned session and clear CDCVM data, and a mobile-number change updates the login id
 * and profile.
 */
package my.com.elnefen.SSMobileWalletSDK.service.account.auth;

import android.content.Context;

import junit.framework.Assert;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletCore.service.RequestTransformer;
import my.com.elnefen.SSMobileWalletCore.service.ServiceInvoker;
import my.com.elnefen.SSMobileWalletCore.service.dao.OtpDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserProfileDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.OtpModelDAO;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSOtpVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;

public class OtpService extends BaseService {

    /**
     * Set once by getInstance; the constructor asserts it is still null.
     */
    private static volatile OtpService instance;

    /**
     * Constructing directly after getInstance has created the singleton fails the junit assertion,
     * which throws AssertionFailedError.
     */
    public OtpService() {
        super();
        Assert.assertTrue("Duplication of singleton instance", instance == null);
    }

    /**
     * Same double-checked locking as BaseService.getBaseInstance, but the result is an instance
     * separate from the BaseService one.
     */
    public static OtpService getInstance() {
        if (instance == null) {
            synchronized (OtpService.class) {
                if (instance == null) {
                    instance = new OtpService();
                }
            }
        }
        return instance;
    }

    /**
     * Applies a confirmed number change to local data. An SSError from any step is logged by its
     * code and swallowed, so the remaining steps in the try are skipped and the caller is still
     * told the validation succeeded.
     */
    private void updateMobileNo(String mobileNo) {

        try {
            // update loginId if loginId by mobileNo
            if (UserDataHandler.getInstance().getLoginIdType() == SSMobileWalletCoreEnumType.LoginType.LoginTypeMobileNo.getId()) {
                UserDataHandler.getInstance().setLoginId(mobileNo);
            }

            // update profile data
            UserProfileDAO currentUserProfileDAO = UserDataHandler.getInstance().getUserProfile(); // user profile
            // Expects a stored profile to exist; the retrieved profile is changed and then written
            // back.
            currentUserProfileDAO.setMobileNo(mobileNo);
            UserDataHandler.getInstance().setUserProfile(currentUserProfileDAO);

            // Clears the profile held by WalletDataStore after the stored copy has been updated.
            WalletDataStore.getInstance().clearUserProfile();
        }
        catch (SSError sse) {
            SdkRuntime.getLogger().error("init new number error :: " + sse.getCode());
        }
    }

    /**
     * Requires otpModelIn.getOtp() and its OTP type to be non-null, since both are dereferenced
     * before the request is sent; the login type is optional and left unset when null.
     */
    public void validateOtp(Context context, final SSOtpModelVO otpModelIn, final ServiceCallback callback) {
        // handleError reads strings from this context, so it must be set before the request can
        // fail.
        this.context = context;

        OtpDAO otpDAO = new OtpDAO();
        otpDAO.setOtpTypeId(otpModelIn.getOtp().getOtpType().getId());
        otpDAO.setOtpPacNo(otpModelIn.getOtp().getOtpPacNo());
        otpDAO.setOtpValue(otpModelIn.getOtp().getOtpValue());

        OtpModelDAO otpModelDAO = new OtpModelDAO();
        otpModelDAO.setLoginId(otpModelIn.getLoginId());
        
        if (otpModelIn.getLoginType() != null) {
            otpModelDAO.setLoginTypeId(otpModelIn.getLoginType().getId());
        }

        otpModelDAO.setOtp(otpDAO);

        // Captured as final so that the transformer and the success handler, which run later, can
        // branch on the OTP type the caller sent.
        final SSMobileWalletCoreEnumType.OtpType otpType = otpModelIn.getOtp().getOtpType();
        
        ServiceInvoker.executeWithTransformer(context, SSMobileWalletCoreEnumType.ServiceType.ServiceTypeOtpValidate, otpModelDAO,
                new RequestTransformer() {

                    @Override
                    public String transform(SSMobileWalletCoreEnumType.ServiceType serviceType, String url, String payload) {

                        // Example: for a change-mobile-number or forgot-CDCVM-PIN OTP, a URL U
                        // becomes U/auth; any other OTP type gives U/xauth. Other service types
                        // pass through unchanged.
                        if (serviceType == SSMobileWalletCoreEnumType.ServiceType.ServiceTypeOtpValidate) {
                            switch (otpType) {
                                case OtpTypeChangeMobileNo:
                                case OtpTypeForgotCdcvmPin:
                                    url = url + "/auth";
                                    break;
                                default:
                                    url = url + "/xauth";
                                    break;
                            }
                        }

                        // The callback's submitRequest submits the request to the suffixed
                        // url.
                        return dispatchRequest(serviceType, url, payload, callback);
                    }
                }, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {

                    // Builds the VO from the response: login id, login type and wallet id, and
                    // from the OTP only its type.
                    @Override
                    public void onSuccess(SSMobileWalletCoreEnumType.ServiceType serviceType, Object modelOut) {
                        
                        onResult(serviceType, modelOut); // onResult first before onResultOnMainThread

                        // The cast expects ServiceInvoker to return an OtpModelDAO for this
                        // service type; any other object throws ClassCastException.
                        OtpModelDAO otpModelDAO = (OtpModelDAO)modelOut;

                        // convert modelOut
                        SSOtpModelVO otpModel = new SSOtpModelVO();
                        otpModel.setLoginId(otpModelDAO.getLoginId());
                        // LoginType.fromId and OtpType.fromId turn the numeric ids in the DAO back
                        // into enum values.
                        otpModel.setLoginType(SSMobileWalletCoreEnumType.LoginType.fromId(otpModelDAO.getLoginTypeId()));                       
                        otpModel.setWalletId(otpModelDAO.getWalletId());

                        if (otpModelDAO.getOtp() != null) {
                            SSOtpVO otp = new SSOtpVO();
                            OtpDAO otpDAO = otpModelDAO.getOtp();                            
                            otp.setOtpType(SSMobileWalletCoreEnumType.OtpType.fromId(otpDAO.getOtpTypeId()));
                            otpModel.setOtp(otp);
                        }                       

                        // local processing
                        if (otpType == SSMobileWalletCoreEnumType.OtpType.OtpTypeLogin ||
                                otpType == SSMobileWalletCoreEnumType.OtpType.OtpTypeLoginSwitchDevice) {

                            // Both login OTP types mark CDCVM setup as required on every success,
                            // whether or not session data came back.
                            otpModel.setCDCVMSetupRequired(true);

                            // successful login with OTP, need to store userSession data
                            if (otpModelDAO.getUserSessionCreatedData() != null) {
                                // The session is saved and old CDCVM data cleared only when the
                                // server returned session data; without it, nothing is stored.
                                AccountService.getInstance().saveUserSession(otpModelDAO.getWalletId(), otpModelDAO.getLoginId(), otpModelDAO.getLoginTypeId(),
                                        otpModelDAO.getUserSessionCreatedData());
                                
                                // clear user authentication data after storing the new session
                                try {
                                    // A failure here is only logged: the saved session stays, and
                                    // the success still reaches the caller.
                                    UserDataHandler.getInstance().clearCdcvm();
                                }
                                catch (SSError sse) {
                                    SdkRuntime.getLogger().error("switchDeviceClearUserAuthenticationData error :: " + sse.getCode());
                                }
                            }
                            
                        }
                        else if (otpType == SSMobileWalletCoreEnumType.OtpType.OtpTypeChangeMobileNo) {

                            // The new number from the response is both returned to the caller and
                            // applied to the stored login id and profile.
                            otpModel.setNewMobileNo(otpModelDAO.getNewMobileNo());
                            updateMobileNo(otpModelDAO.getNewMobileNo()); // update mobile no, no user session is stored for this otp type
                        }
                                     
                        // Clears busy and hands the converted VO to the caller's onResult.
                        onResultOnMainThread(serviceType, otpModel, callback);
                    }

                    @Override
                    public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {

                        // handleError may show an alert dialog; the error it returns, possibly
                        // with a rewritten message, is kept as lastError.
                        lastError = handleError(serviceType, error, callback);

                        if (lastError.getType() == SSErrorType.SSErrorTypeBusiness) {
                            // no implementation
                        } else {
                            // no implementation
                        }

                        // Qualified with OtpService.this because an unqualified onError would
                        // resolve to this anonymous callback's two-argument onError and fail to
                        // compile. When an alert is showing, BaseService.onError leaves delivery
                        // to the dialog listener.
                        OtpService.this.onError(serviceType, lastError, callback);
                    }
                });
    }

    /**
     * Unlike validation, the OTP sent carries only its type. The login id and type are copied only
     * when a login id is present, and then the login type must be non-null.
     */
    public void resendOtp(Context context, final SSOtpModelVO otpModelIn, final ServiceCallback callback) {
        this.context = context;

        OtpDAO otpDAO = new OtpDAO();
        otpDAO.setOtpTypeId(otpModelIn.getOtp().getOtpType().getId());
           
        OtpModelDAO otpModelDAO = new OtpModelDAO();

        if (otpModelIn.getLoginId() != null) {
            otpModelDAO.setLoginId(otpModelIn.getLoginId());
            otpModelDAO.setLoginTypeId(otpModelIn.getLoginType().getId());
        }

        otpModelDAO.setOtp(otpDAO);

        // Captured for the transformer's choice of suffix.
        final SSMobileWalletCoreEnumType.OtpType otpType = otpModelIn.getOtp().getOtpType();
        ServiceInvoker.executeWithTransformer(context, SSMobileWalletCoreEnumType.ServiceType.ServiceTypeOtpResend, otpModelDAO,
                new RequestTransformer() {

                    @Override
                    public String transform(SSMobileWalletCoreEnumType.ServiceType serviceType, String url, String payload) {

                        // Same suffix rule as validation, applied to the resend service type.
                        if (serviceType == SSMobileWalletCoreEnumType.ServiceType.ServiceTypeOtpResend) {
                            switch (otpType) {
                                case OtpTypeChangeMobileNo:
                                case OtpTypeForgotCdcvmPin:
                                    url = url + "/auth";
                                    break;
                                default:
                                    url = url + "/xauth";
                                    break;
                            }
                        }

                        // The suffixed URL goes to the caller's submitRequest, and its return
                        // value goes back to ServiceInvoker.
                        return dispatchRequest(serviceType, url, payload, callback);
                    }
                }, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {

                    // Maps back the login id and type, plus the OTP's PAC number, type and
                    // destination mobile number with its country code.
                    @Override
                    public void onSuccess(SSMobileWalletCoreEnumType.ServiceType serviceType, Object modelOut) {
                        
                        onResult(serviceType, modelOut); // onResult first before onResultOnMainThread

                        OtpModelDAO otpModelDAO = (OtpModelDAO)modelOut;

                        // result
                        SSOtpModelVO otpModel = new SSOtpModelVO();
                        otpModel.setLoginId(otpModelDAO.getLoginId());
                        otpModel.setLoginType(SSMobileWalletCoreEnumType.LoginType.fromId(otpModelDAO.getLoginTypeId()));
                        
                        if (otpModelDAO.getOtp() != null) {
                            SSOtpVO otp = new SSOtpVO();
                            OtpDAO otpDAO = otpModelDAO.getOtp();
                            otp.setOtpPacNo(otpDAO.getOtpPacNo());
                            otp.setOtpType(SSMobileWalletCoreEnumType.OtpType.fromId(otpDAO.getOtpTypeId()));
                            otp.setOtpMobileNo(otpDAO.getOtpMobileNo());
                            otp.setOtpMobileNoCountryCode(otpDAO.getOtpMobileNoCountryCode());
                            
                            // fixed resend timer of 10 seconds
                            otp.setAllowResendTimerMilliseconds(10 * 1000);
                            
                            otpModel.setOtp(otp);
                        }
                        
                        onResultOnMainThread(serviceType, otpModel, callback);
                    }

                    @Override
                    public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {

                        // Same error path as validation: handleError, then onError, which reaches
                        // the caller at once or after the alert is answered.
                        lastError = handleError(serviceType, error, callback);

                        if (lastError.getType() == SSErrorType.SSErrorTypeBusiness) {
                            // no implementation
                        }
                        else {
                            // no implementation
                        }

                        OtpService.this.onError(serviceType, lastError, callback);
                    }
                });
    }

    /**
     * The OTP part is optional here: with no OTP in the input, the DAO is sent without one; when
     * one is present, only its type is sent.
     */
    public void requestOtp(Context context, final SSOtpModelVO otpModelIn, final ServiceCallback callback) {
        this.context = context;
        OtpModelDAO otpModelDAO = new OtpModelDAO();

        if (otpModelIn.getOtp() != null) {
            OtpDAO otpDAO = new OtpDAO();
            otpDAO.setOtpTypeId(otpModelIn.getOtp().getOtpType().getId());
            otpModelDAO.setOtp(otpDAO);
        }
        
        ServiceInvoker.executeWithTransformer(context, SSMobileWalletCoreEnumType.ServiceType.ServiceTypeOtpRequest, otpModelDAO,
                new RequestTransformer() {

                    @Override
                    public String transform(SSMobileWalletCoreEnumType.ServiceType serviceType, String url, String payload) {
                        // No suffix is added for this service type, so the callback submits to the
                        // URL as given.
                        return dispatchRequest(serviceType, url, payload, callback);
                    }
                }, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {
                    // Unlike resend, no login fields are copied back, and a response without an
                    // OTP yields a VO with no OTP.
                    @Override
                    public void onSuccess(SSMobileWalletCoreEnumType.ServiceType serviceType, Object modelOut) {

                        onResult(serviceType, modelOut); // onResult first before onResultOnMainThread

                        OtpModelDAO otpModelDAO = (OtpModelDAO)modelOut;

                        // result
                        SSOtpModelVO otpModel = new SSOtpModelVO();
                        if (otpModelDAO.getOtp() != null) {
                            SSOtpVO otp = new SSOtpVO();
                            OtpDAO otpDAO = otpModelDAO.getOtp();
                            // Copies the same OTP fields as the resend conversion, and the resend
                            // timer is fixed at 10,000 ms whatever the response holds.
                            otp.setOtpPacNo(otpDAO.getOtpPacNo());
                            otp.setOtpType(SSMobileWalletCoreEnumType.OtpType.fromId(otpDAO.getOtpTypeId()));
                            otp.setOtpMobileNo(otpDAO.getOtpMobileNo());
                            otp.setOtpMobileNoCountryCode(otpDAO.getOtpMobileNoCountryCode());
                            
                            // fixed resend timer of 10 seconds
                            otp.setAllowResendTimerMilliseconds(10 * 1000);
                            
                            otpModel.setOtp(otp);
                        }
                        
                        onResultOnMainThread(serviceType, otpModel, callback);
                    }

                    @Override
                    public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {

                        // Same error handling as the validate and resend calls.
                        lastError = handleError(serviceType, error, callback);

                        if (lastError.getType() == SSErrorType.SSErrorTypeBusiness) {
                            // no implementation
                        }
                        else {
                            // no implementation
                        }

                        OtpService.this.onError(serviceType, lastError, callback);
                    }
                });
    }
}
