/*
 * Bundles a user's wallet card data into one response. It holds the card list and total count, the
 * favourite top-up cards, the main and supplementary profiles, the bill payment lists, the e-money
 * maximum, the reward amounts, the partner code and the selected card ids. The constructor runs
 * the base constructor and then sets the total count to -1, so a count that was never set can be
 * told apart from a real count of zero. The count and the card list are set independently and are
 * never reconciled.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import java.util.List;

import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSUserProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;

@SuppressWarnings("unused")
public class SSWalletCardModelVO extends SSResponseVO {
    private boolean isRefreshAll;
    /**
     * This holds -1 after construction; the setter accepts any int without checking it.
     */
    private int totalWalletCardCount;
    /**
     * The maximum is kept as a String and is never parsed here.
     */
    private String emoneyMaxAmount;
    private List<SSWalletCardVO> walletCardList;
    private List<SSWalletCardVO> topUpFavouriteCardList;
    private SSUserProfileVO userProfileVO;
    private List<SSUserProfileVO> supplementaryProfileList;
    /**
     * SSBillPaymentDetailVO is used without an import, so it resolves to the same package as this
     * class.
     */
    private List<SSBillPaymentDetailVO> billPaymentList;
    private List<SSBillPaymentDetailVO> billPaymentFavouriteList;
    private String referrerRewardAmount;
    private String refereeRewardAmount;
    private String partnerCode;

    /**
     * The ids are plain strings, and nothing here checks them against the cards in walletCardList.
     */
    private List<String> selectedWalletCardIdList;

    public SSWalletCardModelVO() {
        // The base constructor runs before the count reset, so the base fields are ready first.
        super();
        //Initialize Total Wallet Card Count
        resetTotalWalletCardCount();
    }

    //Reset Total Wallet Card Count
    private void resetTotalWalletCardCount() {
        // -1 marks the count as not yet set, whereas 0 would read as a wallet with no cards.
        this.totalWalletCardCount = -1;
    }

    public boolean isRefreshAll() {
        return isRefreshAll;
    }

    /**
     * Unlike the profile-update model, this flag is never set by the constructor and relies on the
     * Java default of false.
     */
    public void setRefreshAll(boolean refreshAll) {
        isRefreshAll = refreshAll;
    }

    public String getEmoneyMaxAmount() {
        return emoneyMaxAmount;
    }

    public void setEmoneyMaxAmount(String emoneyMaxAmount) {
        this.emoneyMaxAmount = emoneyMaxAmount;
    }

    public List<SSBillPaymentDetailVO> getBillPaymentFavouriteList() {
        return billPaymentFavouriteList;
    }

    public void setBillPaymentFavouriteList(List<SSBillPaymentDetailVO> billPaymentFavouriteList) {
        this.billPaymentFavouriteList = billPaymentFavouriteList;
    }

    public List<SSBillPaymentDetailVO> getBillPaymentList() {
        return billPaymentList;
    }

    public void setBillPaymentList(List<SSBillPaymentDetailVO> billPaymentList) {
        this.billPaymentList = billPaymentList;
    }

    public int getTotalWalletCardCount() {
        return totalWalletCardCount;
    }

    /**
     * The setter can put the -1 marker back, and it does not touch walletCardList.
     */
    public void setTotalWalletCardCount(int totalWalletCardCount) {
        this.totalWalletCardCount = totalWalletCardCount;
    }

    public List<String> getSelectedWalletCardIdList() {
        return selectedWalletCardIdList;
    }

    public void setSelectedWalletCardIdList(List<String> selectedWalletCardIdList) {
        this.selectedWalletCardIdList = selectedWalletCardIdList;
    }

    public String getPartnerCode() {
        return partnerCode;
    }

    public void setPartnerCode(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public String getRefereeRewardAmount() {
        return refereeRewardAmount;
    }

    public void setRefereeRewardAmount(String refereeRewardAmount) {
        this.refereeRewardAmount = refereeRewardAmount;
    }

    public String getReferrerRewardAmount() {
        return referrerRewardAmount;
    }

    public void setReferrerRewardAmount(String referrerRewardAmount) {
        this.referrerRewardAmount = referrerRewardAmount;
    }

    public List<SSUserProfileVO> getSupplementaryProfileList() {
        return supplementaryProfileList;
    }

    public void setSupplementaryProfileList(List<SSUserProfileVO> supplementaryProfileList) {
        this.supplementaryProfileList = supplementaryProfileList;
    }

    public List<SSWalletCardVO> getTopUpFavouriteCardList() {
        return topUpFavouriteCardList;
    }

    public void setTopUpFavouriteCardList(List<SSWalletCardVO> topUpFavouriteCardList) {
        this.topUpFavouriteCardList = topUpFavouriteCardList;
    }

    public SSUserProfileVO getUserProfileVO() {
        return userProfileVO;
    }

    public void setUserProfileVO(SSUserProfileVO userProfileVO) {
        this.userProfileVO = userProfileVO;
    }

    public List<SSWalletCardVO> getWalletCardList() {
        return walletCardList;
    }

    /**
     * The setter stores the given reference and does not update totalWalletCardCount.
     */
    public void setWalletCardList(List<SSWalletCardVO> walletCardList) {
        this.walletCardList = walletCardList;
    }
}
