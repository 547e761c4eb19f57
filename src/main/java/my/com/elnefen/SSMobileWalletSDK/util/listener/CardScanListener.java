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
     * @param isShowIdle boolean which indicate whether to show idle state or scanner view after scan result
     */
    public void onScanStatusChanged(boolean isShowIdle);
}
