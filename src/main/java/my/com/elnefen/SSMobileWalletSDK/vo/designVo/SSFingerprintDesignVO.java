/*
 * Holds styling for a fingerprint prompt: title and description font styles, a fingerprint icon
 * and background drawable, three button styles, a done icon with its own font style, and an error
 * text color. Every member is a getter/setter pair that stores the reference as given with no
 * default, so unset drawables and styles read as null.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.designVo;

import android.graphics.drawable.Drawable;

public class SSFingerprintDesignVO {

    private SSFontVO titleFont;
    private SSFontVO descriptionFont;

    private Drawable fingerprintIcon;
    private Drawable background;

    /**
     * Three separate button styles, one per action (cancel, enter user PIN and enter password);
     * each one must be set on its own.
     */
    private SSButtonVO cancelButton;
    private SSButtonVO enterUserPinButton;
    private SSButtonVO enterPasswordButton;

    /**
     * The done state carries both an icon and a full font style.
     */
    private Drawable doneIcon;
    private SSFontVO doneFont;

    /**
     * Only a color is kept for error text, as an int rather than an SSFontVO, so no typeface or
     * size comes with it; if unset it stays 0.
     */
    private int errorFontColor;

    public Drawable getBackground() {
        return background;
    }

    public SSButtonVO getCancelButton() {
        return cancelButton;
    }

    public SSFontVO getDescriptionFont() {
        return descriptionFont;
    }

    public SSFontVO getDoneFont() {
        return doneFont;
    }

    public Drawable getDoneIcon() {
        return doneIcon;
    }

    public SSButtonVO getEnterPasswordButton() {
        return enterPasswordButton;
    }

    public SSButtonVO getEnterUserPinButton() {
        return enterUserPinButton;
    }

    public int getErrorFontColor() {
        return errorFontColor;
    }

    public Drawable getFingerprintIcon() {
        return fingerprintIcon;
    }

    public SSFontVO getTitleFont() {
        return titleFont;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setCancelButton(SSButtonVO cancelButton) {
        this.cancelButton = cancelButton;
    }

    public void setDescriptionFont(SSFontVO descriptionFont) {
        this.descriptionFont = descriptionFont;
    }

    public void setDoneFont(SSFontVO doneFont) {
        this.doneFont = doneFont;
    }

    public void setDoneIcon(Drawable doneIcon) {
        this.doneIcon = doneIcon;
    }

    public void setEnterPasswordButton(SSButtonVO enterPasswordButton) {
        this.enterPasswordButton = enterPasswordButton;
    }

    public void setEnterUserPinButton(SSButtonVO enterUserPinButton) {
        this.enterUserPinButton = enterUserPinButton;
    }

    public void setErrorFontColor(int errorFontColor) {
        this.errorFontColor = errorFontColor;
    }

    public void setFingerprintIcon(Drawable fingerprintIcon) {
        this.fingerprintIcon = fingerprintIcon;
    }

    public void setTitleFont(SSFontVO titleFont) {
        this.titleFont = titleFont;
    }
}
