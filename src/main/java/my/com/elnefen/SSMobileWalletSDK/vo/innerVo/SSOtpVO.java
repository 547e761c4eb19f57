/*
 * Holds the state of an OTP step: the resend wait, the target mobile number and its country code,
 * a PAC number, the OTP type and the entered value. It is a mutable bean with no checks.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import java.io.Serializable;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.OtpType;

public class SSOtpVO implements Serializable {
    /**
     * The wait is in milliseconds, so 30000 means 30 seconds. It is 0 until set.
     */
    private long allowResendTimerMilliseconds;
    private String otpMobileNo;
    private String otpPacNo;
    private OtpType otpType;
    /**
     * Holds the OTP as text, so leading zeros are kept.
     */
    private String otpValue;
    /**
     * The country code is stored apart from otpMobileNo, which the setter takes as given.
     */
    private String otpMobileNoCountryCode;

    public long getAllowResendTimerMilliseconds() {
        return allowResendTimerMilliseconds;
    }

    public void setAllowResendTimerMilliseconds(long allowResendTimerMilliseconds) {
        this.allowResendTimerMilliseconds = allowResendTimerMilliseconds;
    }

    public String getOtpMobileNo() {
        return otpMobileNo;
    }

    public void setOtpMobileNo(String otpMobileNo) {
        this.otpMobileNo = otpMobileNo;
    }

    public String getOtpPacNo() {
        return otpPacNo;
    }

    public void setOtpPacNo(String otpPacNo) {
        this.otpPacNo = otpPacNo;
    }

    public OtpType getOtpType() {
        return otpType;
    }

    public void setOtpType(OtpType otpType) {
        this.otpType = otpType;
    }

    public String getOtpValue() {
        return otpValue;
    }

    public void setOtpValue(String otpValue) {
        this.otpValue = otpValue;
    }

    public String getOtpMobileNoCountryCode() {
        return otpMobileNoCountryCode;
    }

    public void setOtpMobileNoCountryCode(String otpMobileNoCountryCode) {
        this.otpMobileNoCountryCode = otpMobileNoCountryCode;
    }
}
