/*
 * Pairs a card with location information; the location has a setter but no getter, so nothing in
 * this class reads it back.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

public class BindCardDetailDAO {

    private WalletCardDAO creditDebitCard;
    private GeoLocationInfoDAO geoLocationInfo;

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
