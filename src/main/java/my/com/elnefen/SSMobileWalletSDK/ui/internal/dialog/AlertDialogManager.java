/*
 * Shows one alert dialog at a time through a lazily built singleton. show stores the type, id,
 * context and listener in the shared instance, then builds the dialog and shows it on the UI
 * thread of the context, which must be an Activity. Each button's click handler reads the type,
 * listener and id from the instance at click time, reports the button to the listener when the
 * type calls for it, then dismisses. isShowing, isAnyShowing and dismiss all act on the last
 * dialog created, so a new show replaces what they see.
 */
package my.com.elnefen.SSMobileWalletSDK.ui.internal.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import junit.framework.Assert;

public final class AlertDialogManager {
    private static AlertDialogManager instance = null;

    /**
     * State of the latest show call; the next call overwrites every field, and dialogId starts at
     * 0.
     */
    private Context context;
    private int dialogId = 0;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private AlertDialogType dialogType;
    private AlertDialogListener listener = null;

    private AlertDialogManager() {
        Assert.assertTrue("Duplication of singleton instance", 	( instance == null ) );
    }

    public final static void dismiss() {
        dismissInternal();
    }

    private void showDialog(final Context context, final String title, final String message, final String positiveButtonTitle, final String negativeButtonTitle) {
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);

        // The no-action and single-action types get only a positive button; both two-button types
        // also get a negative one.
        switch (AlertDialogManager.getInstance().dialogType) {
            case AlertDialogTypeNoAction:
            case AlertDialogTypeSingleAction:
                builder.setPositiveButton(positiveButtonTitle, createClickListener());
                break;
            case AlertDialogTypeTwoButtonsSingleAction:
                /* fall through */
            case AlertDialogTypeTwoButtonsTwoActions:
                builder.setPositiveButton(positiveButtonTitle, createClickListener());
                builder.setNegativeButton(negativeButtonTitle, createClickListener());
                break;
        }

        // Copied into a final local so the runnable builds from this builder even if a later call
        // replaces the field before it runs.
        final AlertDialog.Builder currentBuilder = builder;
        final Runnable runnable = new Runnable() {
            public void run() {
                // dialog is set only when this runs. runOnUiThread runs it at once on the UI
                // thread but posts it from any other thread, so isShowing may report false right
                // after show.
                dialog = currentBuilder.create();
                dialog.show();
            }
        };

        ((Activity) context).runOnUiThread(runnable);
    }

    public final static void show(final Context context, final AlertDialogListener listener, final AlertDialogType type,
                                  final int dialogId, final String dialogTitle, final String message,
                                  final String positiveButtonTitle, final String negativeButtonTitle) {
        AlertDialogManager.getInstance().dialogType = type;
        AlertDialogManager.getInstance().dialogId = dialogId;
        AlertDialogManager.getInstance().context = context;
        // NoAction never keeps a listener, so its button only dismisses.
        AlertDialogManager.getInstance().listener = type == AlertDialogType.AlertDialogTypeNoAction ? null : listener;

        String negative = null;
        switch (AlertDialogManager.getInstance().dialogType) {
            case AlertDialogTypeNoAction:
            case AlertDialogTypeSingleAction:
                break;
            case AlertDialogTypeTwoButtonsSingleAction:
                /* fall through */
            case AlertDialogTypeTwoButtonsTwoActions:
                negative = negativeButtonTitle;
                break;
        }

        AlertDialogManager.getInstance().showDialog(context, dialogTitle, message, positiveButtonTitle, negative);
    }

    /**
     * True only when the last dialog carries the given id and is visible. For example, after show
     * with id 7, isShowing(7) follows the dialog and isShowing(3) is false.
     */
    public final static boolean isShowing(final int dialogId) {
        if (getInstance().dialog != null) {
            if (getInstance().dialogId == dialogId) {
                return getInstance().dialog.isShowing();
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    public final static boolean isAnyShowing() {
        if (getInstance().dialog != null) {
            return getInstance().dialog.isShowing();
        }
        else {
            return false;
        }
    }

    private static AlertDialogManager getInstance() {
        if (instance == null) {
            instance = new AlertDialogManager();
        }
        return instance;
    }

    /**
     * Posts dismiss to the UI thread of the stored context only if the last dialog is showing; the
     * field is cleared only when dismiss throws.
     */
    private static void dismissInternal() {
        if (getInstance().dialog != null) {
            if (getInstance().dialog.isShowing()) {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getInstance().dialog.dismiss();

                        }
                        catch (Exception e) {
                            getInstance().dialog = null;

                        }
                    }
                };
                ((Activity) getInstance().context).runOnUiThread(runnable);
            }
        }
    }

    private DialogInterface.OnClickListener createClickListener() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Switches on the type held now, which a later show may have changed from the one
                // this button was built with.
                switch (AlertDialogManager.getInstance().dialogType) {
                    case AlertDialogTypeNoAction:
                        break;
                    case AlertDialogTypeSingleAction:
                        /* fall through */
                    case AlertDialogTypeTwoButtonsTwoActions:
                        if (AlertDialogManager.getInstance().listener != null) {
                            AlertDialogManager.getInstance().listener.onResult(which, AlertDialogManager.getInstance().dialogId);
                        }
                        break;
                    // Here only the negative button (which == DialogInterface.BUTTON_NEGATIVE)
                    // reaches the listener; the positive button just closes the dialog.
                    case AlertDialogTypeTwoButtonsSingleAction:
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            if (AlertDialogManager.getInstance().listener != null) {
                                AlertDialogManager.getInstance().listener.onResult(which, AlertDialogManager.getInstance().dialogId);
                            }
                        }
                        break;
                }

                //Dismiss just in case
                dialog.dismiss();
            }
        };
    }
}
