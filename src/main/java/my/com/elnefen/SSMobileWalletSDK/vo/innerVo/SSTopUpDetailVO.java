/*
 * Extends the transaction detail (amount, authorized amount, channel) with top-up data: location
 * info, card type, top-up method and the credit or debit card used. It is a plain holder whose
 * values come only through setters, and the class is marked Serializable.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import java.io.Serializable;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.CardType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.TopUpMethodType;

public class SSTopUpDetailVO extends SSTransactionDetailVO implements Serializable {
    private GeoLocationInfoVO geoLocationInfo;
    private CardType cardType;
    private TopUpMethodType topUpMethod;
    /**
     * Holds an SSWalletCardVO, the same card type that profile settings use for a supplement card.
     */
    private SSWalletCardVO creditDebitCard;

    public CardType getCardType() {
        return cardType;
    }

    public SSWalletCardVO getCreditDebitCard() {
        return creditDebitCard;
    }

    public GeoLocationInfoVO getGeoLocationInfo() {
        return geoLocationInfo;
    }

    public TopUpMethodType getTopUpMethod() {
        return topUpMethod;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public void setCreditDebitCard(SSWalletCardVO creditDebitCard) {
        this.creditDebitCard = creditDebitCard;
    }

    public void setGeoLocationInfo(GeoLocationInfoVO geoLocationInfo) {
        this.geoLocationInfo = geoLocationInfo;
    }

    public void setTopUpMethod(TopUpMethodType topUpMethod) {
        this.topUpMethod = topUpMethod;
    }
}
