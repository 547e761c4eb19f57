/*
 * Holds the parsed fields of a merchant-presented QR code as plain text, except two maps that
 * group template items by template id. Every field is set and read back unchanged through its
 * accessor pair and is null until set. The one derived value is the merchant id, which
 * getMerchantID looks up across the merchant account templates in ascending id order, so the
 * result depends on which templates are present and not on the map's own iteration order.
 */
package my.com.elnefen.SSMobileWalletCore.qrcode.dto;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A merchant-presented QR code. The merchant id is not a field of its own: it is item "01" of the
 * lowest merchant account template (ids 26 to 51); item "00" there is the network identifier.
 */
public class MerchantQRDTO {

    private String payloadFormatIndicator;
    /**
     * Held as text; no method here interprets it.
     */
    private String pointOfInit;
    /**
     * Template id to that template's items; getMerchantID searches it, and the setter stores the
     * caller's map itself, so later changes to that map change the merchant id returned.
     */
    private Map<String, List<TemplateItem>> merchantAccountMap;
    private String merchantCategoryCode;
    private String countryCode;
    private String merchantName;
    private String merchantCity;
    private String postalCode;
    private String altLang;
    private String altLangMerchantName;
    private String altLangMerchantCity;
    /**
     * Amount and currency are held as text; no parsing, rounding or currency check happens here,
     * so a caller that needs a number converts it itself.
     */
    private String transactionAmount;
    private String transactionCurrency;
    /**
     * The three tip fields are independent strings; nothing here keeps them consistent with each
     * other or with the amount.
     */
    private String tip;
    private String tipFixed;
    private String tipPercentage;
    private String adBillNumber;
    private String adMobileNumber;
    private String adStoreLabel;
    private String adLoyaltyNumber;
    private String adReferenceNumber;
    private String adCustomerNumber;
    private String adTerminalNumber;
    private String adTransactionPurpose;
    private String adConsumerData;
    /**
     * Shaped like merchantAccountMap, id to items, but getMerchantID never reads it.
     */
    private Map<String, List<TemplateItem>> unReservedMap;

    public String getPayloadFormatIndicator() {
        return payloadFormatIndicator;
    }

    public void setPayloadFormatIndicator(String payloadFormatIndicator) {
        this.payloadFormatIndicator = payloadFormatIndicator;
    }

    public String getPointOfInit() {
        return pointOfInit;
    }

    public void setPointOfInit(String pointOfInit) {
        this.pointOfInit = pointOfInit;
    }

    public Map<String, List<TemplateItem>> getMerchantAccountMap() {
        return merchantAccountMap;
    }

    public void setMerchantAccountMap(Map<String, List<TemplateItem>> merchantAccountMap) {
        this.merchantAccountMap = merchantAccountMap;
    }

    public String getMerchantCategoryCode() {
        return merchantCategoryCode;
    }

    public void setMerchantCategoryCode(String merchantCategoryCode) {
        this.merchantCategoryCode = merchantCategoryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantCity() {
        return merchantCity;
    }

    public void setMerchantCity(String merchantCity) {
        this.merchantCity = merchantCity;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAltLang() {
        return altLang;
    }

    public void setAltLang(String altLang) {
        this.altLang = altLang;
    }

    public String getAltLangMerchantName() {
        return altLangMerchantName;
    }

    public void setAltLangMerchantName(String altLangMerchantName) {
        this.altLangMerchantName = altLangMerchantName;
    }

    public String getAltLangMerchantCity() {
        return altLangMerchantCity;
    }

    public void setAltLangMerchantCity(String altLangMerchantCity) {
        this.altLangMerchantCity = altLangMerchantCity;
    }

    public String getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getTransactionCurrency() {
        return transactionCurrency;
    }

    public void setTransactionCurrency(String transactionCurrency) {
        this.transactionCurrency = transactionCurrency;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getTipFixed() {
        return tipFixed;
    }

    public void setTipFixed(String tipFixed) {
        this.tipFixed = tipFixed;
    }

    public String getTipPercentage() {
        return tipPercentage;
    }

    public void setTipPercentage(String tipPercentage) {
        this.tipPercentage = tipPercentage;
    }

    public String getAdBillNumber() {
        return adBillNumber;
    }

    public void setAdBillNumber(String adBillNumber) {
        this.adBillNumber = adBillNumber;
    }

    public String getAdMobileNumber() {
        return adMobileNumber;
    }

    public void setAdMobileNumber(String adMobileNumber) {
        this.adMobileNumber = adMobileNumber;
    }

    public String getAdStoreLabel() {
        return adStoreLabel;
    }

    public void setAdStoreLabel(String adStoreLabel) {
        this.adStoreLabel = adStoreLabel;
    }

    public String getAdLoyaltyNumber() {
        return adLoyaltyNumber;
    }

    public void setAdLoyaltyNumber(String adLoyaltyNumber) {
        this.adLoyaltyNumber = adLoyaltyNumber;
    }

    public String getAdReferenceNumber() {
        return adReferenceNumber;
    }

    public void setAdReferenceNumber(String adReferenceNumber) {
        this.adReferenceNumber = adReferenceNumber;
    }

    public String getAdCustomerNumber() {
        return adCustomerNumber;
    }

    public void setAdCustomerNumber(String adCustomerNumber) {
        this.adCustomerNumber = adCustomerNumber;
    }

    public String getAdTerminalNumber() {
        return adTerminalNumber;
    }

    public void setAdTerminalNumber(String adTerminalNumber) {
        this.adTerminalNumber = adTerminalNumber;
    }

    public String getAdTransactionPurpose() {
        return adTransactionPurpose;
    }

    public void setAdTransactionPurpose(String adTransactionPurpose) {
        this.adTransactionPurpose = adTransactionPurpose;
    }

    public String getAdConsumerData() {
        return adConsumerData;
    }

    public void setAdConsumerData(String adConsumerData) {
        this.adConsumerData = adConsumerData;
    }

    public Map<String, List<TemplateItem>> getUnReservedMap() {
        return unReservedMap;
    }

    public void setUnReservedMap(Map<String, List<TemplateItem>> unReservedMap) {
        this.unReservedMap = unReservedMap;
    }

    /**
     * Null when no merchant account template carries an item "01".
     */
    public String getMerchantID() {
        // A null map yields null, the same result as a map with no item "01".
        if (merchantAccountMap != null) {
            // Copying into a TreeMap orders the templates by their String keys; for two-digit ids
            // string order equals numeric order, so "26" is tried before "51" whatever order the
            // given map iterates in. The copy is a new map, so the stored map is not reordered.
            for (List<TemplateItem> items : new TreeMap<String, List<TemplateItem>>(merchantAccountMap).values()) {
                // A template whose item list is null is skipped rather than treated as a failure.
                if (items != null) {
                    for (TemplateItem item : items) {
                        // Only the item id is matched, and exactly, so "1" or "001" do not count.
                        // The first match wins: with {"29": [00, 01="M2"], "26": [00]}, template
                        // 26 has no "01", so the result is M2.
                        if ("01".equals(item.getId())) {
                            return item.getContent();
                        }
                    }
                }
            }
        }
        // Reached when every template lacks item "01" or when the map is null.
        return null;
    }
}
