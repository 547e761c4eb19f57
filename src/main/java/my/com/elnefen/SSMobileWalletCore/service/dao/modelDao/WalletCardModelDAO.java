/*
 * Model of the WalletCardModel type covering a wallet's cards: the card list, a total count,
 * favourite top-up cards and bill payments, supplementary profiles, a list of selected card ids, a
 * refresh-all flag and two web CDCVM flags. Apart from the constructor and initDefaults, each
 * method reads or writes one field, and the list setters keep the caller's reference. Six fields
 * carry GsonExclusionDeserializer and unblockWebCdcvm carries GsonExclusionSerializer. That leaves
 * isRefreshAll and selectedWalletCardIdList as the only unannotated fields.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao.modelDao;

import java.util.List;

import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionSerializer;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints;
import my.com.elnefen.SSMobileWalletCore.service.dao.BillPaymentDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserProfileDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletCardDAO;

public class WalletCardModelDAO extends BaseModelDAO {

    @GsonExclusionDeserializer
    private List<BillPaymentDetailDAO> billPaymentFavouriteList;
    private boolean isRefreshAll;
    /**
     * Read by getWebCdcvmBlocked, not an is-prefixed getter, and written by setWebCdcvmBlocked.
     * Its annotation is the opposite kind from that on unblockWebCdcvm below.
     */
    @GsonExclusionDeserializer
    private boolean isWebCdcvmBlocked;
    private List<String> selectedWalletCardIdList;
    @GsonExclusionDeserializer
    private List<UserProfileDAO> supplementaryProfileList;
    @GsonExclusionDeserializer
    private List<WalletCardDAO> topUpFavouriteCardList;
    /**
     * initDefaults sets this to -1, so -1 rather than 0 is the value before any setter runs; a
     * real count of 0 stays distinct from it.
     */
    @GsonExclusionDeserializer
    private int totalWalletCardCount;
    /**
     * Carries GsonExclusionSerializer, the reverse of the blocked flag above; getUnblockWebCdcvm
     * and setUnblockWebCdcvm are its only accessors.
     */
    @GsonExclusionSerializer
    private boolean unblockWebCdcvm;
    @GsonExclusionDeserializer
    private List<WalletCardDAO> walletCardList;

    public WalletCardModelDAO() {
        super(ServiceEndpoints.ModelType.WalletCardModel.toString());
        initDefaults();
    }

    /**
     * Only totalWalletCardCount gets a non-default start. Every list stays null, so callers of the
     * list getters must allow for null.
     */
    private void initDefaults() {
        this.totalWalletCardCount = -1;
    }

    public List<BillPaymentDetailDAO> getBillPaymentFavouriteList() {
        return this.billPaymentFavouriteList;
    }

    public List<String> getSelectedWalletCardIdList() {
        return this.selectedWalletCardIdList;
    }

    public List<UserProfileDAO> getSupplementaryProfileList() {
        return this.supplementaryProfileList;
    }

    public List<WalletCardDAO> getTopUpFavouriteCardList() {
        return this.topUpFavouriteCardList;
    }

    public int getTotalWalletCardCount() {
        return this.totalWalletCardCount;
    }

    public boolean getUnblockWebCdcvm() {
        return this.unblockWebCdcvm;
    }

    public List<WalletCardDAO> getWalletCardList() {
        return this.walletCardList;
    }

    public boolean getWebCdcvmBlocked() {
        return this.isWebCdcvmBlocked;
    }

    public boolean isRefreshAll() {
        return this.isRefreshAll;
    }

    public void setBillPaymentFavouriteList(final List<BillPaymentDetailDAO> billPaymentFavouriteList) {
        this.billPaymentFavouriteList = billPaymentFavouriteList;
    }

    public void setRefreshAll(final boolean isRefreshAll) {
        this.isRefreshAll = isRefreshAll;
    }

    /**
     * Stores the given id list as is, without copying it or removing duplicates.
     */
    public void setSelectedWalletCardIdList(final List<String> selectedWalletCardIdList) {
        this.selectedWalletCardIdList = selectedWalletCardIdList;
    }

    public void setSupplementaryProfileList(final List<UserProfileDAO> supplementaryProfileList) {
        this.supplementaryProfileList = supplementaryProfileList;
    }

    public void setTopUpFavouriteCardList(final List<WalletCardDAO> topUpFavouriteCardList) {
        this.topUpFavouriteCardList = topUpFavouriteCardList;
    }

    public void setTotalWalletCardCount(final int totalWalletCardCount) {
        this.totalWalletCardCount = totalWalletCardCount;
    }

    public void setUnblockWebCdcvm(final boolean unblockWebCdcvm) {
        this.unblockWebCdcvm = unblockWebCdcvm;
    }

    public void setWalletCardList(final List<WalletCardDAO> walletCardList) {
        this.walletCardList = walletCardList;
    }

    public void setWebCdcvmBlocked(final boolean isWebCdcvmBlocked) {
        this.isWebCdcvmBlocked = isWebCdcvmBlocked;
    }
}
