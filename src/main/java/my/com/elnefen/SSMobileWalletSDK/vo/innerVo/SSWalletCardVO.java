/*
 * Holds one wallet card's account and display data. It can be built empty and filled through
 * setters, or built in one step from a stored card record. The record constructor turns the
 * record's numeric account-type and card-type ids into enum values and stamps the object with the
 * current time as its last-edited value. The holder name, CVV, favourite flag and updating flag
 * are never set by the record constructor, so they keep their defaults until a setter is called.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import java.io.Serializable;
import java.util.Calendar;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.CardAccountType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.CardType;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletCardDAO;

@SuppressWarnings("unused")
public class SSWalletCardVO implements Serializable {
    private CardAccountType cardAccountType;
    /**
     * The balance is kept as a String and is never parsed here, so its format is whatever the
     * record or caller supplied.
     */
    private String cardBalance;
    private String cardHolderName;
    private String cardId;
    private String cardImage;
    private String cardName;
    private String cardNumber;
    private String cardSerialNo;
    private CardType cardType;
    private String cvv;
    private boolean isDefaultCard;
    private String profileId;
    /**
     * A plain flag taken from the record; the bean accessors are isCardStatus and setCardStatus.
     */
    private boolean cardStatus;
    private String expiryDate;
    private String issuingBankName;
    private boolean isSaveAsFavourite;
    /**
     * Epoch milliseconds from Calendar.getInstance().getTimeInMillis() when built from a record,
     * and 0 when built empty or from a null record.
     */
    private long lastEditedDateTime;
    /**
     * Neither constructor sets this flag, so it starts false and only setCardUpdating changes it.
     */
    private boolean isCardUpdating;
    private boolean isSharedBalance;

    /**
     * All references start null, all booleans start false and lastEditedDateTime starts at 0.
     */
    public SSWalletCardVO() {
    }

    /**
     * A null record does not throw; it yields the same all-default object as the no-arg
     * constructor, including a last-edited time of 0.
     */
    public SSWalletCardVO(WalletCardDAO walletCardDAO) {
        if (walletCardDAO != null) {
            cardId = walletCardDAO.getCardId();
            cardName = walletCardDAO.getCardName();
            cardNumber = walletCardDAO.getCardNumber();
            cardBalance = walletCardDAO.getCardBalance();
            // The enum value comes entirely from CardAccountType.fromId, so an unmatched id gives
            // whatever that method returns for it.
            cardAccountType = CardAccountType.fromId(walletCardDAO.getCardAccountTypeId());
            cardImage = walletCardDAO.getCardImage();
            isDefaultCard = walletCardDAO.isDefaultCard();
            profileId = walletCardDAO.getProfileId();
            cardType = CardType.fromId(walletCardDAO.getCardTypeId());
            cardStatus = walletCardDAO.isCardStatus();
            expiryDate = walletCardDAO.getExpiryDate();
            issuingBankName = walletCardDAO.getIssuingBankName();
            cardSerialNo = walletCardDAO.getCardSerialNo();
            isSharedBalance = walletCardDAO.isSharedBalance();

            // The timestamp is taken at construction time, so two objects built from the same
            // record at different moments differ only in this value.
            setLastEditedDateTime(Calendar.getInstance().getTimeInMillis());
        }
    }

    public CardAccountType getCardAccountType() {
        return cardAccountType;
    }

    public void setCardAccountType(CardAccountType cardAccountType) {
        this.cardAccountType = cardAccountType;
    }

    public String getCardBalance() {
        return cardBalance;
    }

    public void setCardBalance(String cardBalance) {
        this.cardBalance = cardBalance;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardImage() {
        return cardImage;
    }

    public void setCardImage(String cardImage) {
        this.cardImage = cardImage;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardSerialNo() {
        return cardSerialNo;
    }

    public void setCardSerialNo(String cardSerialNo) {
        this.cardSerialNo = cardSerialNo;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    /**
     * Boolean accessors use the is/set bean pattern without the "is" prefix, so bean tools see the
     * properties defaultCard, saveAsFavourite, cardUpdating and sharedBalance.
     */
    public boolean isDefaultCard() {
        return isDefaultCard;
    }

    public void setDefaultCard(boolean defaultCard) {
        isDefaultCard = defaultCard;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public boolean isCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(boolean cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getIssuingBankName() {
        return issuingBankName;
    }

    public void setIssuingBankName(String issuingBankName) {
        this.issuingBankName = issuingBankName;
    }

    public boolean isSaveAsFavourite() {
        return isSaveAsFavourite;
    }

    public void setSaveAsFavourite(boolean saveAsFavourite) {
        isSaveAsFavourite = saveAsFavourite;
    }

    public long getLastEditedDateTime() {
        return lastEditedDateTime;
    }

    public void setLastEditedDateTime(long lastEditedDateTime) {
        this.lastEditedDateTime = lastEditedDateTime;
    }

    public boolean isCardUpdating() {
        return isCardUpdating;
    }

    public void setCardUpdating(boolean cardUpdating) {
        isCardUpdating = cardUpdating;
    }

    public boolean isSharedBalance() {
        return isSharedBalance;
    }

    public void setSharedBalance(boolean shareBalance) {
        isSharedBalance = shareBalance;
    }
}
