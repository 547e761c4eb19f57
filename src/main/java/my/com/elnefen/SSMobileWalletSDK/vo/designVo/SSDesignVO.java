/*
 * Root of the design settings: one object holds the parent Activity, a gradient drawable, and one
 * nested design object each for the toolbar, fingerprint, cdcvm, card scanner and bind-card
 * screens. Callers fill it through setters and read each section back through getters. Nothing is
 * built by default, so every section is null until it is set.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.designVo;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;

/**
 * Description: This is design VO for handling the design
 */
public class SSDesignVO {

    /**
     * Keeps a strong reference to the Activity for as long as this object stays reachable.
     */
    private Activity parentActivity;

    private SSToolbarDesignVO toolbar;
    /**
     * This field is separate from the gradient drawable inside SSToolbarDesignVO; setting one does
     * not change the other.
     */
    private GradientDrawable gradientDrawable;
    private SSFingerprintDesignVO fingerprint;
    private SSCdcvmDesignVO cdcvm;
    private SSCardScannerDesignVO cardScanner;
    private SSBindCardDesignVO bindCard;
    public Activity getParentActivity() {
        return parentActivity;
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public SSToolbarDesignVO getToolbar() {
        return toolbar;
    }


    public void setToolbar(SSToolbarDesignVO toolbar) {
        this.toolbar = toolbar;
    }

    public GradientDrawable getGradientDrawable() {
        return gradientDrawable;
    }

    public void setGradientDrawable(GradientDrawable gradientDrawable) {
        this.gradientDrawable = gradientDrawable;
    }

    public SSFingerprintDesignVO getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(SSFingerprintDesignVO fingerprint) {
        this.fingerprint = fingerprint;
    }

    public SSCdcvmDesignVO getCdcvm() {
        return cdcvm;
    }

    public void setCdcvm(SSCdcvmDesignVO cdcvm) {
        this.cdcvm = cdcvm;
    }

    public SSCardScannerDesignVO getCardScanner() {
        return cardScanner;
    }

    public void setCardScanner(SSCardScannerDesignVO cardScanner) {
        this.cardScanner = cardScanner;
    }

    public SSBindCardDesignVO getBindCard() {
        return bindCard;
    }

    public void setBindCard(SSBindCardDesignVO bindCard) {
        this.bindCard = bindCard;
    }
}
