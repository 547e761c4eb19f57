package my.aj.mykaddiscover.android.component;

/**
 * Taps on the favourite bill payment list: remove or pay one account of a biller, or add a new
 * bill payment.
 */
public interface BillPaymentAdapterCallback {
    void callRemoveAccount(int position, int accountIndex);

    void payBillPayment(int position, int accountIndex);

    void createNewBillPayment();
}
