package my.aj.mykaddiscover.android.utils;

import my.aj.mykaddiscover.android.R;

/**
 * The ways a scanned merchant QR code can be paid. A Payment_Type travels in intents by its
 * name() (IntentIntegrator stores it with toString() and ScannerActivity reads it back with
 * valueOf), so toString() is left as the name.
 */
public class MssViewControlManager {

    public enum Payment_Type {
        paymentTypeMssPay(R.string.payment_method_value_mss_pay),
        paymentTypeCashPoint(R.string.payment_mss_pay_activity_top_bar_title_CP),
        paymentTypeCashCard(R.string.payment_mss_pay_activity_top_bar_title_CC);

        private final int text;

        Payment_Type(int text) {
            this.text = text;
        }

        // string resource of the label shown for this payment type
        public int getText() {
            return text;
        }
    }
}
