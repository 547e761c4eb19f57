/*
 * Groups the styling for a card-binding form: a font style for the title label, one each for the
 * card number, expiry date and CVV text fields, and a button style for submit. Getters return the
 * stored references unchanged, and any entry that was never set reads as null.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.designVo;

public class SSBindCardDesignVO {

    /**
     * These fields have package-private access, so classes in this package can read or replace
     * them without going through the setters.
     */
    SSFontVO lblBindCardTitle;

    SSFontVO txtCardNumber;
    SSFontVO txtExpiryDate;
    SSFontVO txtCvv;

    SSButtonVO submitButton;

    public SSFontVO getLblBindCardTitle() {
        return lblBindCardTitle;
    }

    public SSButtonVO getSubmitButton() {
        return submitButton;
    }

    public SSFontVO getTxtCardNumber() {
        return txtCardNumber;
    }

    public SSFontVO getTxtCvv() {
        return txtCvv;
    }

    public SSFontVO getTxtExpiryDate() {
        return txtExpiryDate;
    }

    public void setLblBindCardTitle(SSFontVO lblBindCardTitle) {
        this.lblBindCardTitle = lblBindCardTitle;
    }

    public void setSubmitButton(SSButtonVO submitButton) {
        this.submitButton = submitButton;
    }

    public void setTxtCardNumber(SSFontVO txtCardNumber) {
        this.txtCardNumber = txtCardNumber;
    }

    public void setTxtCvv(SSFontVO txtCvv) {
        this.txtCvv = txtCvv;
    }

    public void setTxtExpiryDate(SSFontVO txtExpiryDate) {
        this.txtExpiryDate = txtExpiryDate;
    }
}
