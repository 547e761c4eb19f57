/*
 * Describes one wallet card: ids, number, serial, expiry, balance, display name and image, issuer,
 * holder name, cvv and several flags. Of its seventeen fields, nine carry
 * GsonExclusionDeserializer, three carry GsonExclusionSerializer and five carry neither; the split
 * is kept by annotation alone, with no logic in the class. The constructor sets the two type ids
 * to -1 and leaves the rest at Java defaults.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionSerializer;

public class WalletCardDAO {

    @GsonExclusionDeserializer
    private int cardAccountTypeId;
    /**
     * Balance is text, not a number; callers parse it themselves.
     */
    @GsonExclusionDeserializer
    private String cardBalance;
    /**
     * One of three fields, with cvv and isSaveAsFavourite, marked GsonExclusionSerializer instead
     * of GsonExclusionDeserializer.
     */
    @GsonExclusionSerializer
    private String cardHolderName;
    /**
     * cardId, cardNumber, cardSerialNo, expiryDate and profileId carry no exclusion annotation.
     */
    private String cardId;
    @GsonExclusionDeserializer
    private String cardImage;
    @GsonExclusionDeserializer
    private String cardName;
    private String cardNumber;
    private String cardSerialNo;
    /**
     * cardStatus is a boolean, so a card has only two states here, and it starts false.
     */
    @GsonExclusionDeserializer
    private boolean cardStatus;
    @GsonExclusionDeserializer
    private int cardTypeId;
    @GsonExclusionSerializer
    private String cvv;
    /**
     * Expiry is an unformatted string; no parsing or checking happens here.
     */
    private String expiryDate;
    @GsonExclusionDeserializer
    private boolean isDefaultCard;
    @GsonExclusionSerializer
    private boolean isSaveAsFavourite;
    @GsonExclusionDeserializer
    private boolean isSharedBalance;
    @GsonExclusionDeserializer
    private String issuingBankName;
    private String profileId;

    public WalletCardDAO() {
        initDefaults();
    }

    /**
     * Both type ids start at -1, e.g. a new card returns -1 from getCardTypeId and
     * getCardAccountTypeId until set, while the booleans start false.
     */
    private void initDefaults() {
        cardAccountTypeId = -1;
        cardTypeId = -1;
    }

    public int getCardAccountTypeId() {
        return cardAccountTypeId;
    }

    public String getCardBalance() {
        return cardBalance;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardImage() {
        return cardImage;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardSerialNo() {
        return cardSerialNo;
    }

    public int getCardTypeId() {
        return cardTypeId;
    }

    public String getCvv() {
        return cvv;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getIssuingBankName() {
        return issuingBankName;
    }

    public String getProfileId() {
        return profileId;
    }

    public boolean isCardStatus() {
        return cardStatus;
    }

    /**
     * Boolean flags keep the is prefix on the field while setters drop it, e.g. setDefaultCard
     * writes isDefaultCard.
     */
    public boolean isDefaultCard() {
        return isDefaultCard;
    }

    public boolean isSaveAsFavourite() {
        return isSaveAsFavourite;
    }

    public boolean isSharedBalance() {
        return isSharedBalance;
    }

    public void setCardAccountTypeId(int cardAccountTypeId) {
        this.cardAccountTypeId = cardAccountTypeId;
    }

    public void setCardBalance(String cardBalance) {
        this.cardBalance = cardBalance;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setCardImage(String cardImage) {
        this.cardImage = cardImage;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardSerialNo(String cardSerialNo) {
        this.cardSerialNo = cardSerialNo;
    }

    public void setCardStatus(boolean cardStatus) {
        this.cardStatus = cardStatus;
    }

    public void setCardTypeId(int cardTypeId) {
        this.cardTypeId = cardTypeId;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setDefaultCard(boolean defaultCard) {
        isDefaultCard = defaultCard;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setIssuingBankName(String issuingBankName) {
        this.issuingBankName = issuingBankName;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setSaveAsFavourite(boolean saveAsFavourite) {
        isSaveAsFavourite = saveAsFavourite;
    }

    public void setSharedBalance(boolean sharedBalance) {
        isSharedBalance = sharedBalance;
    }

}
