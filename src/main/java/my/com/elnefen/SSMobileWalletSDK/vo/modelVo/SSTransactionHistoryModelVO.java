/*
 * Paged transaction-history model; it extends SSResponseVO for walletId. It holds the page size
 * and number, a wallet card id to search by and the list of transaction cards.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import java.io.Serializable;
import java.util.List;

import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSTransactionCardVO;

public class SSTransactionHistoryModelVO extends SSResponseVO implements Serializable {
    /**
     * Both ints read 0 until set and are not range-checked here.
     */
    private int itemsPerPage;
    private int pagingNo;
    private String searchWalletCardId;
    /**
     * Returned as the same list object that was set, or null if none was ever set.
     */
    private List<SSTransactionCardVO> transactionCardList;

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public void setItemsPerPage(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    public int getPagingNo() {
        return pagingNo;
    }

    public void setPagingNo(int pagingNo) {
        this.pagingNo = pagingNo;
    }

    public String getSearchWalletCardId() {
        return searchWalletCardId;
    }

    public void setSearchWalletCardId(String searchWalletCardId) {
        this.searchWalletCardId = searchWalletCardId;
    }

    public List<SSTransactionCardVO> getTransactionCardList() {
        return transactionCardList;
    }

    public void setTransactionCardList(List<SSTransactionCardVO> transactionCardList) {
        this.transactionCardList = transactionCardList;
    }
}
