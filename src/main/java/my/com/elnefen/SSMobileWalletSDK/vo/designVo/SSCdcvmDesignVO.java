/*
 * Collects styling for a screen built around PIN entry: font styles for the description and error
 * text, a button style for the forgot-PIN action, and a nested SSPinDesignVO. Each member is a
 * plain reference with a getter and setter, and unset members read as null.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.designVo;

public class SSCdcvmDesignVO {
    private SSFontVO descriptionFont;

    private SSButtonVO forgotPinButton;

    private SSPinDesignVO pin;

    private SSFontVO errorFont;

    public SSFontVO getDescriptionFont() {
        return descriptionFont;
    }

    public SSFontVO getErrorFont() {
        return errorFont;
    }

    public SSButtonVO getForgotPinButton() {
        return forgotPinButton;
    }

    public SSPinDesignVO getPin() {
        return pin;
    }

    public void setDescriptionFont(SSFontVO descriptionFont) {
        this.descriptionFont = descriptionFont;
    }

    public void setErrorFont(SSFontVO errorFont) {
        this.errorFont = errorFont;
    }

    public void setForgotPinButton(SSButtonVO forgotPinButton) {
        this.forgotPinButton = forgotPinButton;
    }

    public void setPin(SSPinDesignVO pin) {
        this.pin = pin;
    }
}
