/*
 * One card's transactions, with a flag for whether more can be loaded; all fields are read-only,
 * and until assigned the flag is false and the list is null.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

import java.util.List;

public class TransactionCardDAO {

    private String walletCardId;
    private boolean loadMoreAvailable;
    private List<TransactionDAO> transactionList;

    public String getWalletCardId() {
        return walletCardId;
    }

    public boolean isLoadMoreAvailable() {
        return loadMoreAvailable;
    }

    public List<TransactionDAO> getTransactionList() {
        return transactionList;
    }
}
