/*
 * Model of the TransactionHistoryModel type that pairs paging input (items per page, page number,
 * and a wallet card id to search) with a list of transaction cards. The constructor sets both
 * paging ints to -1. Getters and setters pass values through without checks, so any int, negatives
 * included, can be stored.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao.modelDao;

import java.util.List;

import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints;
import my.com.elnefen.SSMobileWalletCore.service.dao.TransactionCardDAO;

public class TransactionHistoryModelDAO extends BaseModelDAO {

    private int itemsPerPage;
    private int pagingNo;
    private String searchWalletCardId;
    /**
     * Only the card list carries GsonExclusionDeserializer; the paging fields and the search id
     * carry none.
     */
    @GsonExclusionDeserializer
    private List<TransactionCardDAO> transactionCardList;

    public TransactionHistoryModelDAO() {
        super(ServiceEndpoints.ModelType.TransactionHistoryModel.toString());
        initDefaults();
    }

    /**
     * Without this the ints would start at Java's default 0. With it, a fresh instance reports
     * itemsPerPage -1 and pagingNo -1 until a setter replaces them, keeping an explicit 0 distinct
     * from never set.
     */
    private void initDefaults() {
        this.itemsPerPage = -1;
        this.pagingNo = -1;
    }

    public int getItemsPerPage() {
        return this.itemsPerPage;
    }

    public int getPagingNo() {
        return this.pagingNo;
    }

    public String getSearchWalletCardId() {
        return this.searchWalletCardId;
    }

    public List<TransactionCardDAO> getTransactionCardList() {
        return this.transactionCardList;
    }

    public void setItemsPerPage(final int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    public void setPagingNo(final int pagingNo) {
        this.pagingNo = pagingNo;
    }

    public void setSearchWalletCardId(final String searchWalletCardId) {
        this.searchWalletCardId = searchWalletCardId;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getTransactionCardList.
     */
    public void setTransactionCardList(final List<TransactionCardDAO> transactionCardList) {
        this.transactionCardList = transactionCardList;
    }
}
