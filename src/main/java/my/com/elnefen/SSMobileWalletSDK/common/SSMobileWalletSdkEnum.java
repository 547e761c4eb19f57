/*
 * Adds a CDCVM transaction-type enum to a subclass of the core enum holder, so the core's nested
 * enums and this one are reachable through one class name.
 */
package my.com.elnefen.SSMobileWalletSDK.common;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;

public class SSMobileWalletSdkEnum extends SSMobileWalletCoreEnumType
{
    public enum CdcvmTransactionType
    {
        CdcvmTransactionTypeUnknown,
        CdcvmTransactionTypeSpending,
        CdcvmTransactionTypeWithdrawal,
        CdcvmTransactionTypeChangeMobileNo,
        CdcvmTransactionTypeInAppPurchase,
        CdcvmTransactionTypeDetach,
        CdcvmTransactionTypeMisc
    }
}
