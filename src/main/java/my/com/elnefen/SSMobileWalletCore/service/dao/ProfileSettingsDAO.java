/*
 * Holds one profile's settings as plain fields: limits and barcode data as text, three feature
 * toggles, a supplementary WalletCardDAO, a merchant category list and a wallet id. The
 * constructor calls initDefaults so the three toggles start false, and every other field keeps
 * Java's default until a setter runs. Accessors store and return references as given, with no
 * validation or copying, so a list passed to setSupportedMerchantCategoryList is the same object
 * later returned.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

import java.util.List;

import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;

public class ProfileSettingsDAO {
    private String fullName;
    /**
     * Limits are held as strings; nothing here parses or checks them, so callers must convert them
     * and handle null or malformed text.
     */
    private String maxDailyLimit;
    private String maxTxnLimit;
    private String profileBarcodeData;
    /**
     * The toggle fields keep an is prefix while their setters drop it, e.g. setAgentTopUpEnable
     * writes isAgentTopUpEnable.
     */
    private boolean isAgentTopUpEnable;
    private boolean isTopUpEnable;
    private boolean isP2pEnable;

    private WalletCardDAO supplementCard;

    /**
     * The only field in this class carrying GsonExclusionDeserializer; it stays 0 until set, since
     * initDefaults does not touch it.
     */
    @GsonExclusionDeserializer
    private int walletAccountTypeId;
    private String walletId;

    private List<MerchantCategoryDAO> supportedMerchantCategoryList;

    public ProfileSettingsDAO() {
        initDefaults();
    }

    /**
     * Gives the three toggles their starting value of false; a default added here is applied by
     * the constructor.
     */
    private void initDefaults() {
        isAgentTopUpEnable = false;
        isTopUpEnable = false;
        isP2pEnable = false;
    }

    public String getFullName() {
        return fullName;
    }

    public String getMaxDailyLimit() {
        return maxDailyLimit;
    }

    public String getMaxTxnLimit() {
        return maxTxnLimit;
    }

    public String getProfileBarcodeData() {
        return profileBarcodeData;
    }

    public WalletCardDAO getSupplementCard() {
        return supplementCard;
    }

    public List<MerchantCategoryDAO> getSupportedMerchantCategoryList() {
        return supportedMerchantCategoryList;
    }

    public int getWalletAccountTypeId() {
        return walletAccountTypeId;
    }

    public String getWalletId() {
        return walletId;
    }

    public boolean isAgentTopUpEnable() {
        return isAgentTopUpEnable;
    }

    public boolean isP2pEnable() {
        return isP2pEnable;
    }

    public boolean isTopUpEnable() {
        return isTopUpEnable;
    }

    public void setAgentTopUpEnable(boolean agentTopUpEnable) {
        isAgentTopUpEnable = agentTopUpEnable;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setMaxDailyLimit(String maxDailyLimit) {
        this.maxDailyLimit = maxDailyLimit;
    }

    public void setMaxTxnLimit(String maxTxnLimit) {
        this.maxTxnLimit = maxTxnLimit;
    }

    public void setP2pEnable(boolean p2pEnable) {
        isP2pEnable = p2pEnable;
    }

    public void setProfileBarcodeData(String profileBarcodeData) {
        this.profileBarcodeData = profileBarcodeData;
    }

    public void setSupplementCard(WalletCardDAO supplementCard) {
        this.supplementCard = supplementCard;
    }

    public void setSupportedMerchantCategoryList(List<MerchantCategoryDAO> supportedMerchantCategoryList) {
        this.supportedMerchantCategoryList = supportedMerchantCategoryList;
    }

    public void setTopUpEnable(boolean topUpEnable) {
        isTopUpEnable = topUpEnable;
    }

    public void setWalletAccountTypeId(int walletAccountTypeId) {
        this.walletAccountTypeId = walletAccountTypeId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

}
