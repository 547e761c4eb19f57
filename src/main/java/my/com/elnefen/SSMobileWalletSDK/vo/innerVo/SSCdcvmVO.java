/*
 * Adds five boolean flags to SSResponseVO for CDCVM results. All five are false until set, since
 * boolean fields start as false.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import java.io.Serializable;

import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;

public class SSCdcvmVO extends SSResponseVO implements Serializable {
    /**
     * Kept apart from fingerprintSupported below; each flag is set and read on its own.
     */
    private boolean enabledFingerprint;
    private boolean fingerprintSupported;
    private boolean cdcvmPinChanged;
    private boolean cdcvmPinReset;
    private boolean cdcvmValidated;

    /**
     * The first two getters use the get prefix and the other three use is; callers must use the
     * names as they stand.
     */
    public boolean getEnabledFingerprint() {
        return enabledFingerprint;
    }

    public void setEnabledFingerprint(boolean enabledFingerprint) {
        this.enabledFingerprint = enabledFingerprint;
    }

    public boolean getFingerprintSupported() {
        return fingerprintSupported;
    }

    public void setFingerprintSupported(boolean fingerprintSupported) {
        this.fingerprintSupported = fingerprintSupported;
    }

    /**
     * The PIN-changed, PIN-reset and validated flags are independent; nothing here keeps them
     * consistent with one another.
     */
    public boolean isCdcvmPinChanged() {
        return cdcvmPinChanged;
    }

    public void setCdcvmPinChanged(boolean cdcvmPinChanged) {
        this.cdcvmPinChanged = cdcvmPinChanged;
    }

    public boolean isCdcvmPinReset() {
        return cdcvmPinReset;
    }

    public void setCdcvmPinReset(boolean cdcvmPinReset) {
        this.cdcvmPinReset = cdcvmPinReset;
    }

    public boolean isCdcvmValidated() {
        return cdcvmValidated;
    }

    public void setCdcvmValidated(boolean cdcvmValidated) {
        this.cdcvmValidated = cdcvmValidated;
    }
}
