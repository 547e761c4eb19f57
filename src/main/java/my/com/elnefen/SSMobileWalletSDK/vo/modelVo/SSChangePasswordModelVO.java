/*
 * Model for a password change; it extends SSResponseVO for walletId. It holds the login id and
 * type, the current and new passwords as separate Strings, an OTP object and a resetPassword flag.
 * Setters store values as given; nothing here compares the two passwords or checks the OTP.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import java.io.Serializable;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.LoginType;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSOtpVO;

public class SSChangePasswordModelVO extends SSResponseVO implements Serializable {
    private String loginId;
    private String loginPassword;
    private String loginPasswordNew;
    private LoginType loginType;
    private SSOtpVO otp;
    /**
     * A primitive boolean, false until setResetPassword(true); this class does not change which
     * other fields are needed when it is true.
     */
    private boolean resetPassword;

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

    public String getLoginPasswordNew() {
        return loginPasswordNew;
    }

    public void setLoginPasswordNew(String loginPasswordNew) {
        this.loginPasswordNew = loginPasswordNew;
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

    public boolean isResetPassword() {
        return resetPassword;
    }

    public void setResetPassword(boolean resetPassword) {
        this.resetPassword = resetPassword;
    }
}
