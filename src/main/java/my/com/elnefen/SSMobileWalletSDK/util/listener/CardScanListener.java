package my.com.elnefen.SSMobileWalletSDK.util.listener;

import io.card.payment.CreditCard;

/**
 * This callback interface is used to notify the third party app of card scanning result status upon trigger card scanning
 */

public interface CardScanListener {
    /**
     * card data has been retrieved during scanning process
     *
     * @param creditCard the card scanned object.
     */
    public void onCardScanned(CreditCard creditCard);

    /**
     * onScanStatusChanged will be called when there is an update in the scanning status
     *
     * @param switchForm true to switch to the manual entry form, false when scanning was cancelled
     */
    public void onScanStatusChanged(boolean switchForm);
}
