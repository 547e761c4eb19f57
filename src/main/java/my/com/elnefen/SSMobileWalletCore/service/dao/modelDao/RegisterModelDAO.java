/*
 * Carries a registration request. Callers set the login id, password and type, the OTP with its
 * security key, a referral code, the user profile and the wallet id. existingUser, validated and
 * the user session created data have getters only and carry the Gson exclusion deserializer mark,
 * so both flags read false until filled from outside the shown setters. The OTP security key and
 * referral code can be set but not read back through this class.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao.modelDao;

import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints;
import my.com.elnefen.SSMobileWalletCore.service.dao.OtpDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserProfileDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserSessionCreatedDataDAO;

public class RegisterModelDAO extends BaseModelDAO {

    /**
     * Read through isExistingUser. Java's default leaves it false, so an unfilled model cannot be
     * told apart from an explicit false by this flag alone.
     */
    @GsonExclusionDeserializer
    private boolean existingUser;
    private String loginId;
    private String loginPassword;
    private int loginTypeId;
    private OtpDAO otp;
    private String otpSecKey;
    private String referralCode;
    private UserProfileDAO userProfile;
    @GsonExclusionDeserializer
    private UserSessionCreatedDataDAO userSessionCreatedData;
    @GsonExclusionDeserializer
    private boolean validated;
    private String walletId;

    public RegisterModelDAO() {
        super(ServiceEndpoints.ModelType.RegisterModel.toString());
    }

    public boolean isExistingUser() {
        return existingUser;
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

    public int getLoginTypeId() {
        return loginTypeId;
    }

    public void setLoginTypeId(int loginTypeId) {
        this.loginTypeId = loginTypeId;
    }

    public OtpDAO getOtp() {
        return otp;
    }

    public void setOtp(OtpDAO otp) {
        this.otp = otp;
    }

    public void setOtpSecKey(String otpSecKey) {
        this.otpSecKey = otpSecKey;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public UserProfileDAO getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfileDAO userProfile) {
        this.userProfile = userProfile;
    }

    public UserSessionCreatedDataDAO getUserSessionCreatedData() {
        return userSessionCreatedData;
    }

    public boolean isValidated() {
        return validated;
    }

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }
}
