/*
 * Shows a fingerprint prompt as a dialog the user cannot dismiss with the back key or an outside
 * tap. The dialog's resume and pause callbacks start and stop a FingerprintManager authentication
 * around the time it is on screen. The cancellationSignal field marks a session in flight:
 * success, a handled error, the cancel button and pause all clear it. The error callback ignores
 * errors that arrive once it is cleared. The listener and popup type should be set before the
 * dialog is shown, because the callbacks read them when they fire.
 */
package my.com.elnefen.SSMobileWalletSDK.ui.internal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.R;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;

/**
 * Dialog that asks for a fingerprint on the device sensor and reports the outcome once to its
 * listener. A lockout of the sensor is reported without an error, so the caller falls back to the
 * PIN; any other sensor error is reported as 9959.
 */
public class FingerprintPopup extends DialogFragment {

    /**
     * Echoed back unchanged in onSuccess and onFailure, so one listener can serve both uses.
     */
    public enum FingerprintPopupType {
        FingerPrintPopUpTypeLogin,
        FingerPrintPopUpTypeCDCVM
    }

    public interface FingerprintPopupListener {
        void onSuccess(FingerprintPopupType popupType);

        /**
         * A null error means the sensor is locked out. shouldDisableFingerPrint is passed false on
         * every path in this class.
         */
        void onFailure(FingerprintPopupType popupType, boolean shouldDisableFingerPrint, SSError error);

        /**
         * Called only from the dialog's cancel button, after the sensor session is cancelled.
         */
        void onCancel();
    }

    /**
     * Defaults to the login type when setPopupType is never called.
     */
    private FingerprintPopupType popupType = FingerprintPopupType.FingerPrintPopUpTypeLogin;
    private FingerprintPopupListener listener;
    /**
     * Non-null only while an authenticate call is running.
     */
    private CancellationSignal cancellationSignal;

    public void setPopupType(FingerprintPopupType popupType) {
        this.popupType = popupType;
    }

    public void setListener(FingerprintPopupListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so the only ways out are the cancel button, a success or a reported
        // failure.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.SSMOBILEWALLETSDK_FINGER_PRINT_POPUP_TITLE)
                .setMessage(R.string.SSMOBILEWALLETSDK_FINGER_PRINT_POPUP_MSG)
                .setNegativeButton(R.string.SSMOBILEWALLETSDK_GENERAL_BTN_TITLE_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The session is cancelled before the listener hears of it, so the
                        // resulting cancel error is swallowed rather than reported as a failure.
                        stopListening();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new session starts on every resume, to pair with the cancel in onPause.
        startListening();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    private void startListening() {
        FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
        // getSystemService can return null where the device has no fingerprint service; this ends
        // the dialog with the unexpected-exception error code.
        if (fingerprintManager == null) {
            finish(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_FINGERPRINT_UNEXPECTED_EXCEPTION, null, null, null, null));
            return;
        }

        cancellationSignal = new CancellationSignal();
        // A null crypto object means the match is not tied to any key; flags 0 and a null handler
        // leave the defaults.
        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // The signal is cleared so the pause that follows the dismiss does not cancel a
                // finished session.
                cancellationSignal = null;
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onSuccess(popupType);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Cancelling after a pause or the cancel button is not a failure.
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED || cancellationSignal == null) {
                    return;
                }
                // The signal is cleared before finish dismisses the dialog, so the pause that
                // follows has nothing to cancel.
                cancellationSignal = null;
                // Both the timed lockout and the permanent lockout take this branch.
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                    finish(null);
                } else {
                    // String.valueOf turns a null errString into the text "null" instead of
                    // throwing.
                    finish(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_FINGERPRINT_UNEXPECTED_EXCEPTION, null, String.valueOf(errString), null, null));
                }
            }
        }, null);
    }

    private void stopListening() {
        if (cancellationSignal != null) {
            // The field is copied and cleared before cancel. The ERROR_CANCELED callback then
            // finds it null, and a second call does nothing.
            CancellationSignal signal = cancellationSignal;
            cancellationSignal = null;
            signal.cancel();
        }
    }

    private void finish(SSError error) {
        // dismissAllowingStateLoss also works after the activity has saved its state. This is the
        // only failure path: dismiss first, then onFailure with the type.
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onFailure(popupType, false, error);
        }
    }
}
