/*
 * Button layouts and click reporting modes that AlertDialogManager switches on.
 */
package my.com.elnefen.SSMobileWalletSDK.ui.internal.dialog;

public enum AlertDialogType {
    AlertDialogTypeNoAction,
    AlertDialogTypeSingleAction,
    AlertDialogTypeTwoButtonsSingleAction,
    AlertDialogTypeTwoButtonsTwoActions,
}
