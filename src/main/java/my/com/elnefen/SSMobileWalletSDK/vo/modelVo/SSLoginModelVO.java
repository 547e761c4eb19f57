/*
 * Model for a login; it extends SSResponseVO for walletId. It holds the credentials, login type
 * and mode, the mobile country code, an OTP object, a biometric flag and three cdcvm fields: a PIN
 * hash, an updated value kept as a String and a setup-required flag. All are plain stored values
 * with no checks between them; for example, loginMode is not matched against loginType here.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import java.io.Serializable;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.LoginMode;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.LoginType;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSOtpVO;

public class SSLoginModelVO extends SSResponseVO implements Serializable {
    private boolean biometricEnabled;
    /**
     * No hashing happens in this class; setCdcvmPinHash stores its argument unchanged.
     */
    private String cdcvmPinHash;
    private String loginId;
    private LoginMode loginMode;
    private String loginPassword;
    private LoginType loginType;
    private String mobileNoCountryCode;
    private SSOtpVO otp;
    /**
     * A primitive boolean, false until it is set. The setter's parameter is named without the is
     * prefix, so its assignment needs no this.
     */
    private boolean isCDCVMSetupRequired;
    /**
     * A String rather than a boolean or a time value, stored without parsing.
     */
    private String cdcvmUpdated;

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

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public LoginMode getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(LoginMode loginMode) {
        this.loginMode = loginMode;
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

    public String getMobileNoCountryCode() {
        return mobileNoCountryCode;
    }

    public void setMobileNoCountryCode(String mobileNoCountryCode) {
        this.mobileNoCountryCode = mobileNoCountryCode;
    }

    public SSOtpVO getOtp() {
        return otp;
    }

    public void setOtp(SSOtpVO otp) {
        this.otp = otp;
    }

    public boolean isCDCVMSetupRequired() {
        return isCDCVMSetupRequired;
    }

    public void setCDCVMSetupRequired(boolean CDCVMSetupRequired) {
        isCDCVMSetupRequired = CDCVMSetupRequired;
    }

    public String getCdcvmUpdated() {
        return cdcvmUpdated;
    }

    public void setCdcvmUpdated(String cdcvmUpdated) {
        this.cdcvmUpdated = cdcvmUpdated;
    }
}
