/*
 * One OTP: the reference, type and value can be set and read, while the two mobile number fields
 * are read-only and carry the GsonExclusionDeserializer mark.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;

public class OtpDAO {

    /**
     * CoreSessionStore.createOtpSecKey joins this field and otpValue as "pacNo|value" before
     * encrypting the result under the session token key.
     */
    private String otpPacNo;
    private int otpTypeId;
    private String otpValue;
    @GsonExclusionDeserializer
    private String otpMobileNo;
    @GsonExclusionDeserializer
    private String otpMobileNoCountryCode;

    public String getOtpPacNo() {
        return otpPacNo;
    }

    public void setOtpPacNo(String otpPacNo) {
        this.otpPacNo = otpPacNo;
    }

    public int getOtpTypeId() {
        return otpTypeId;
    }

    public void setOtpTypeId(int otpTypeId) {
        this.otpTypeId = otpTypeId;
    }

    public String getOtpValue() {
        return otpValue;
    }

    public void setOtpValue(String otpValue) {
        this.otpValue = otpValue;
    }

    public String getOtpMobileNo() {
        return otpMobileNo;
    }

    public String getOtpMobileNoCountryCode() {
        return otpMobileNoCountryCode;
    }
}
