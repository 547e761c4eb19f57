/*
 * Extends TransactionDetailDAO with a top-up method, a card and a location; the card type id is
 * read-only and marked GsonExclusionDeserializer.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;

public class TopUpDetailDAO extends TransactionDetailDAO {

    @GsonExclusionDeserializer
    private int cardTypeId;
    /**
     * The method is an int code and reads 0 until set; nothing here restricts its values.
     */
    private int topUpMethod;
    private WalletCardDAO creditDebitCard;
    /**
     * Settable only; no getter returns it.
     */
    private GeoLocationInfoDAO geoLocationInfo;

    public int getCardTypeId() {
        return cardTypeId;
    }

    public int getTopUpMethod() {
        return topUpMethod;
    }

    public void setTopUpMethod(int topUpMethod) {
        this.topUpMethod = topUpMethod;
    }

    public WalletCardDAO getCreditDebitCard() {
        return creditDebitCard;
    }

    public void setCreditDebitCard(WalletCardDAO creditDebitCard) {
        this.creditDebitCard = creditDebitCard;
    }

    public void setGeoLocationInfo(GeoLocationInfoDAO geoLocationInfo) {
        this.geoLocationInfo = geoLocationInfo;
    }
}
