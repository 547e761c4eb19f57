package my.com.elnefen.SSMobileWalletSDK.ui.internal.dialog;

/**
 * value is the "which" argument Android passes to the click listener, such as
 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
public interface AlertDialogListener {
    /**
     * @param value the clicked button
     * @param instanceId - id of the alert box
     */
    void onResult(int value, int instanceId);
}
