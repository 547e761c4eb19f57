/*
 * Carries a change of mobile number request: the current login credentials (id, password or
 * biometric hash, login type), the country codes for the current and new numbers, and the new
 * number itself. Most fields are set-only. Only the biometric flag, password, login type and OTP
 * can be read back. The OTP has no setter and carries the Gson exclusion deserializer mark, so its
 * value comes from outside the shown setters. Before any setter runs, the values are false, 0 and
 * null.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao.modelDao;

import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints;
import my.com.elnefen.SSMobileWalletCore.service.dao.OtpDAO;

public class ChangeMobileNumberModelDAO extends BaseModelDAO {

    private boolean biometricEnabled;
    private String loginBiometricHash;
    private String loginId;
    private String loginPassword;
    /**
     * A plain int, so an unset login type reads as 0 rather than null.
     */
    private int loginTypeId;
    private String mobileNoCountryCode;
    private String newMobileNo;
    private String newMobileNoCountryCode;
    @GsonExclusionDeserializer
    private OtpDAO otp;

    public ChangeMobileNumberModelDAO() {
        super(ServiceEndpoints.ModelType.ChangeMobileNumberModel.toString());
    }

    public boolean getBiometricEnabled() {
        return biometricEnabled;
    }

    public void setBiometricEnabled(boolean biometricEnabled) {
        this.biometricEnabled = biometricEnabled;
    }

    public void setLoginBiometricHash(String loginBiometricHash) {
        this.loginBiometricHash = loginBiometricHash;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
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

    public void setNewMobileNo(String newMobileNo) {
        this.newMobileNo = newMobileNo;
    }

    public void setNewMobileNoCountryCode(String newMobileNoCountryCode) {
        this.newMobileNoCountryCode = newMobileNoCountryCode;
    }

    public OtpDAO getOtp() {
        return otp;
    }
}
