/*
 * Registration model that extends the login model with a referral code, existing-user and
 * validated flags, and the user profile. It has no constructor, so every field stays null or false
 * until set.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSUserProfileVO;

@SuppressWarnings("unused")
public class SSRegisterModelVO extends SSLoginModelVO {
    private String referralCode;
    /**
     * Both this flag and isValidated start false, and only their setters change them.
     */
    private boolean isExistingUser;
    private boolean isValidated;
    private SSUserProfileVO userProfile;

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public boolean isExistingUser() {
        return isExistingUser;
    }

    public void setExistingUser(boolean existingUser) {
        this.isExistingUser = existingUser;
    }

    public boolean isValidated() {
        return isValidated;
    }

    public void setValidated(boolean validated) {
        this.isValidated = validated;
    }

    public SSUserProfileVO getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(SSUserProfileVO userProfile) {
        this.userProfile = userProfile;
    }
}
