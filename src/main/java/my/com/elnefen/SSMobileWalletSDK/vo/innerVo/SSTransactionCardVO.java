/*
 * One page of a wallet card's transaction history: the card id, a list of transactions and a flag
 * telling whether more can be loaded.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import java.io.Serializable;
import java.util.List;

public class SSTransactionCardVO implements Serializable {
    /**
     * When true, more transactions exist beyond this list.
     */
    private boolean loadMoreAvailable;
    /**
     * The list is stored and returned by reference, so changes made through either side show in
     * the other. It is null until set.
     */
    private List<SSTransactionVO> transactionList;
    private String walletCardId;

    public boolean isLoadMoreAvailable() {
        return loadMoreAvailable;
    }

    public void setLoadMoreAvailable(boolean loadMoreAvailable) {
        this.loadMoreAvailable = loadMoreAvailable;
    }

    public List<SSTransactionVO> getTransactionList() {
        return transactionList;
    }

    public void setTransactionList(List<SSTransactionVO> transactionList) {
        this.transactionList = transactionList;
    }

    public String getWalletCardId() {
        return walletCardId;
    }

    public void setWalletCardId(String walletCardId) {
        this.walletCardId = walletCardId;
    }
}
