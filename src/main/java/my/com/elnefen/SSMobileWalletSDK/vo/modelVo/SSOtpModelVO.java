/*
 * Response model for an OTP step. On top of the base response it carries the login id and login
 * type, the OTP details, a new mobile number and a flag saying whether CDCVM setup is required. It
 * has no constructor, so every field stays null or false until set.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import java.io.Serializable;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.LoginType;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSOtpVO;

@SuppressWarnings("unused")
public class SSOtpModelVO extends SSResponseVO implements Serializable {
    private String loginId;
    private LoginType loginType;
    private SSOtpVO otp;
    private String newMobileNo;
    /**
     * The flag defaults to false; the bean accessors are isCDCVMSetupRequired and
     * setCDCVMSetupRequired.
     */
    private boolean isCDCVMSetupRequired;

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public SSOtpVO getOtp() {
        return otp;
    }

    public void setOtp(SSOtpVO otp) {
        this.otp = otp;
    }

    public String getNewMobileNo() {
        return newMobileNo;
    }

    public void setNewMobileNo(String newMobileNo) {
        this.newMobileNo = newMobileNo;
    }

    public boolean isCDCVMSetupRequired() {
        return isCDCVMSetupRequired;
    }

    public void setCDCVMSetupRequired(boolean CDCVMSetupRequired) {
        isCDCVMSetupRequired = CDCVMSetupRequired;
    }
}
