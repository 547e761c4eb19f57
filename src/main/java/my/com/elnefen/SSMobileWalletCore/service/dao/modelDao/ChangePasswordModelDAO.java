/*
 * Carries a password change or reset request: login id and type, current and new password, an OTP
 * object with its security key, and the wallet id. resetPassword is a flag callers both set and
 * read. switchDevice has only a getter and carries the Gson exclusion deserializer mark, so it
 * stays false unless filled from outside the shown setters. otpSecKey can be set but not read back
 * here.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao.modelDao;

import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints;
import my.com.elnefen.SSMobileWalletCore.service.dao.OtpDAO;

public class ChangePasswordModelDAO extends BaseModelDAO {

    private String loginId;
    private String loginPassword;
    private String loginPasswordNew;
    private int loginTypeId;
    /**
     * Unlike in the login and change mobile number models, this OTP has both a getter and a setter
     * and no exclusion mark.
     */
    private OtpDAO otp;
    private String otpSecKey;
    private boolean resetPassword;
    @GsonExclusionDeserializer
    private boolean switchDevice;
    private String walletId;

    public ChangePasswordModelDAO() {
        super(ServiceEndpoints.ModelType.ChangePasswordModel.toString());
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

    public String getLoginPasswordNew() {
        return loginPasswordNew;
    }

    public void setLoginPasswordNew(String loginPasswordNew) {
        this.loginPasswordNew = loginPasswordNew;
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

    public boolean isResetPassword() {
        return resetPassword;
    }

    public void setResetPassword(boolean resetPassword) {
        this.resetPassword = resetPassword;
    }

    public boolean isSwitchDevice() {
        return switchDevice;
    }

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }
}
