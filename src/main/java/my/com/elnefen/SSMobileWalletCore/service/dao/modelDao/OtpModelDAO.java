/*
 * Carries an OTP exchange. Callers both set and read the login id and type, the OTP object and the
 * wallet id. newMobileNo and the user session created data have getters only and carry the Gson
 * exclusion deserializer mark. Unlike in ChangeMobileNumberModelDAO, the new mobile number here
 * can be read but not set.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao.modelDao;

import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints;
import my.com.elnefen.SSMobileWalletCore.service.dao.OtpDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserSessionCreatedDataDAO;

public class OtpModelDAO extends BaseModelDAO {

    private String loginId;
    private int loginTypeId;
    @GsonExclusionDeserializer
    private String newMobileNo;
    /**
     * This OTP has both accessors and no exclusion mark, as in the change password and register
     * models.
     */
    private OtpDAO otp;
    @GsonExclusionDeserializer
    private UserSessionCreatedDataDAO userSessionCreatedData;
    private String walletId;

    public OtpModelDAO() {
        super(ServiceEndpoints.ModelType.OtpModel.toString());
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public int getLoginTypeId() {
        return loginTypeId;
    }

    public void setLoginTypeId(int loginTypeId) {
        this.loginTypeId = loginTypeId;
    }

    public String getNewMobileNo() {
        return newMobileNo;
    }

    public OtpDAO getOtp() {
        return otp;
    }

    public void setOtp(OtpDAO otp) {
        this.otp = otp;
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
