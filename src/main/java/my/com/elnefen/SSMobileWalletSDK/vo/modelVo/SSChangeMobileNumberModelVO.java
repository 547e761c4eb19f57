/*
 * Model for changing a wallet's mobile number; it extends SSResponseVO for walletId. It holds the
 * login credentials and login type, the new number and its country code, an OTP object and a
 * biometric flag. Each setter only stores its value.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import java.io.Serializable;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.LoginType;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSOtpVO;

public class SSChangeMobileNumberModelVO extends SSResponseVO implements Serializable {
    /**
     * A primitive boolean, so it reads false until it is set.
     */
    private boolean biometricEnabled;
    private String loginId;
    private String loginPassword;
    private LoginType loginType;
    /**
     * Number and country code are two Strings that are never joined or validated here, so each one
     * has to be set on its own.
     */
    private String newMobileNo;
    private String newMobileNoCountryCode;
    private SSOtpVO otp;

    public boolean getBiometricEnabled() {
        return biometricEnabled;
    }

    public void setBiometricEnabled(boolean biometricEnabled) {
        this.biometricEnabled = biometricEnabled;
    }

    public String getLoginId() {
        return loginId;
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

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public String getNewMobileNo() {
        return newMobileNo;
    }

    public void setNewMobileNo(String newMobileNo) {
        this.newMobileNo = newMobileNo;
    }

    public String getNewMobileNoCountryCode() {
        return newMobileNoCountryCode;
    }

    public void setNewMobileNoCountryCode(String newMobileNoCountryCode) {
        this.newMobileNoCountryCode = newMobileNoCountryCode;
    }

    public SSOtpVO getOtp() {
        return otp;
    }

    public void setOtp(SSOtpVO otp) {
        this.otp = otp;
    }
}
