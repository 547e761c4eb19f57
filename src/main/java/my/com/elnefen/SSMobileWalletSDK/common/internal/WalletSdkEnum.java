/*
 * Groups two UI-mode enums: one for how the bind-card screen is entered, one for which CDCVM view
 * is shown, including returning from background and relaunching the app.
 */
package my.com.elnefen.SSMobileWalletSDK.common.internal;

public class WalletSdkEnum
{
    public enum BindCardViewType
    {
        BindCardSubsequentCharge,
        BindCardNewEntry
    }

    public enum CDCVMViewType
    {
        CDCVMViewTypeCreate,
        CDCVMViewTypeConfirm,
        CDCVMViewTypeVerify,
        CDCVMViewTypeChange,
        CDCVMViewTypeReturnFromBG,
        CDCVMViewTypeRelaunchApp
    }
}
