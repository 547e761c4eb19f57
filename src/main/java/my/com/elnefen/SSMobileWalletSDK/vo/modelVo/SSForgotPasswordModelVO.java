/*
 * Model for the forgotten-password step; it extends SSResponseVO for walletId. It holds a login id
 * with its login type, and a user profile object. Each getter returns the stored reference, so any
 * unset field, including userProfile, reads as null.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import java.io.Serializable;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.LoginType;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSUserProfileVO;

public class SSForgotPasswordModelVO extends SSResponseVO implements Serializable {
    private String loginId;
    private LoginType loginType;
    private SSUserProfileVO userProfile;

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

    public SSUserProfileVO getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(SSUserProfileVO userProfile) {
        this.userProfile = userProfile;
    }
}
