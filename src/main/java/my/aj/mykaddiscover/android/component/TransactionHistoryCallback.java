package my.aj.mykaddiscover.android.component;

/**
 * Tap on a row of the transaction history list.
 */
public interface TransactionHistoryCallback {
    void transItemClicked(int position);
}
