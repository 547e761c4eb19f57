/*
 * Holds wallet profile settings: account type, wallet id, holder name, limits, three feature
 * switches, barcode data, an optional supplement card and a list of supported merchant categories.
 * The second constructor maps a ProfileSettingsDAO into these fields and wraps the nested card and
 * each category in their own VO types. The empty constructor plus setters build one by hand.
 * Getters return the stored references, including the list itself, so a caller who adds to the
 * returned list changes this object.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import java.util.ArrayList;
import java.util.List;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.WalletAccountType;
import my.com.elnefen.SSMobileWalletCore.service.dao.MerchantCategoryDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.ProfileSettingsDAO;

public class SSProfileSettingsVO {

    private WalletAccountType walletAccountType;
    private String walletId;
    private String fullName;
    /**
     * Both limits are kept as strings exactly as received; nothing here parses or compares them.
     */
    private String maxDailyLimit;
    private String maxTxnLimit;
    /**
     * The boolean fields carry an is prefix that their setters drop; for example, setTopUpEnable
     * writes isTopUpEnable.
     */
    private boolean isTopUpEnable;
    private boolean isP2pEnable;
    private boolean isAgentTopUpEnable;
    private String profileBarcodeData;
    private SSWalletCardVO supplementCard;
    private List<SSMerchantCategoryVO> supportedMerchantCategoryList;

    public SSProfileSettingsVO() {
    }

    /**
     * A null DAO leaves every reference field null and all three flags false.
     */
    public SSProfileSettingsVO(ProfileSettingsDAO profileSettingsDAO) {
        if (profileSettingsDAO != null) {
            // The account type is resolved from the DAO's id through WalletAccountType.fromId; the
            // raw id is not kept.
            walletAccountType = WalletAccountType.fromId(profileSettingsDAO.getWalletAccountTypeId());
            walletId = profileSettingsDAO.getWalletId();
            fullName = profileSettingsDAO.getFullName();
            profileBarcodeData = profileSettingsDAO.getProfileBarcodeData();
            maxDailyLimit = profileSettingsDAO.getMaxDailyLimit();
            maxTxnLimit = profileSettingsDAO.getMaxTxnLimit();
            isAgentTopUpEnable = profileSettingsDAO.isAgentTopUpEnable();
            isP2pEnable = profileSettingsDAO.isP2pEnable();
            isTopUpEnable = profileSettingsDAO.isTopUpEnable();

            // The card is wrapped only when present, so supplementCard stays null otherwise.
            if (profileSettingsDAO.getSupplementCard() != null) {
                supplementCard = new SSWalletCardVO(profileSettingsDAO.getSupplementCard());
            }

            // The list is created only for a non-null, non-empty source, so an empty DAO list
            // leaves the field null rather than empty and readers must check for null. A source of
            // three categories yields three SSMerchantCategoryVO entries in the same iteration
            // order.
            if (profileSettingsDAO.getSupportedMerchantCategoryList() != null && profileSettingsDAO.getSupportedMerchantCategoryList().size() > 0) {
                supportedMerchantCategoryList = new ArrayList<>();
                for (MerchantCategoryDAO merchantCategoryDAO : profileSettingsDAO.getSupportedMerchantCategoryList()) {
                    supportedMerchantCategoryList.add(new SSMerchantCategoryVO(merchantCategoryDAO));
                }
            }
        }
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

    public SSWalletCardVO getSupplementCard() {
        return supplementCard;
    }

    public List<SSMerchantCategoryVO> getSupportedMerchantCategoryList() {
        return supportedMerchantCategoryList;
    }

    public WalletAccountType getWalletAccountType() {
        return walletAccountType;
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

    public void setSupplementCard(SSWalletCardVO supplementCard) {
        this.supplementCard = supplementCard;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setSupportedMerchantCategoryList(List<SSMerchantCategoryVO> supportedMerchantCategoryList) {
        this.supportedMerchantCategoryList = supportedMerchantCategoryList;
    }

    public void setTopUpEnable(boolean topUpEnable) {
        isTopUpEnable = topUpEnable;
    }

    public void setWalletAccountType(WalletAccountType walletAccountType) {
        this.walletAccountType = walletAccountType;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }
}
