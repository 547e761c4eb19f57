package my.com.elnefen.SSMobileWalletSDK.ui.internal.dialog;

/**
 * which is the argument Android passes to the click listener, such as
 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
public interface AlertDialogListener {
    /**
     * @param which the clicked button
     * @param dialogId - id of the alert box
     */
    void onResult(int which, int dialogId);
}
