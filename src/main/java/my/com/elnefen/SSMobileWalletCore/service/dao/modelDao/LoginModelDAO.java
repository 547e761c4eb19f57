/*
 * Carries a login request. Callers set the login id and type, the password or biometric hash, the
 * biometric flag, the country code, the CDCVM PIN hash and the wallet id. cdcvmUpdated, loginMode,
 * the OTP and the user session created data have getters only and carry the Gson exclusion
 * deserializer mark, so they read null or 0 until filled from outside the shown setters. The
 * biometric hash and country code can be set but not read back here.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao.modelDao;

import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints;
import my.com.elnefen.SSMobileWalletCore.service.dao.OtpDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserSessionCreatedDataDAO;

public class LoginModelDAO extends BaseModelDAO {

    private boolean biometricEnabled;
    private String cdcvmPinHash;
    /**
     * Held as a String rather than a boolean, so an unfilled value is null, not false.
     */
    @GsonExclusionDeserializer
    private String cdcvmUpdated;
    private String loginBiometricHash;
    private String loginId;
    /**
     * An int, so an unfilled login mode reads as 0; this class does not define which values it may
     * take.
     */
    @GsonExclusionDeserializer
    private int loginMode;
    private String loginPassword;
    private int loginTypeId;
    private String mobileNoCountryCode;
    @GsonExclusionDeserializer
    private OtpDAO otp;
    @GsonExclusionDeserializer
    private UserSessionCreatedDataDAO userSessionCreatedData;
    private String walletId;

    public LoginModelDAO() {
        super(ServiceEndpoints.ModelType.LoginModel.toString());
    }

    public boolean getBiometricEnabled() {
        return biometricEnabled;
    }

    public void setBiometricEnabled(boolean biometricEnabled) {
        this.biometricEnabled = biometricEnabled;
    }

    public String getCdcvmPinHash() {
        return cdcvmPinHash;
    }

    public void setCdcvmPinHash(String cdcvmPinHash) {
        this.cdcvmPinHash = cdcvmPinHash;
    }

    public String getCdcvmUpdated() {
        return cdcvmUpdated;
    }

    public void setLoginBiometricHash(String loginBiometricHash) {
        this.loginBiometricHash = loginBiometricHash;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

    public int getLoginTypeId() {
        return loginTypeId;
    }

    public void setLoginTypeId(int loginTypeId) {
        this.loginTypeId = loginTypeId;
    }

    public void setMobileNoCountryCode(String mobileNoCountryCode) {
        this.mobileNoCountryCode = mobileNoCountryCode;
    }

    public OtpDAO getOtp() {
        return otp;
    }

    public UserSessionCreatedDataDAO getUserSessionCreatedData() {
        return userSessionCreatedData;
    }

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }
}
