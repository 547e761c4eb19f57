/*
 * Names the wallet SDK operations as enum constants, from init and login through card binding,
 * CDCVM setup, spending, top-up, withdrawal, profile changes and logout, with
 * WalletSdkApiTypeUnknown as the first value, at ordinal 0.
 */
package my.com.elnefen.SSMobileWalletSDK.common.internal;

public enum WalletSdkApiType
{
    /**
     * values() and ordinal() follow declaration order, so inserting a constant anywhere but the
     * end shifts the ordinal of every later one; adding new types at the end keeps existing
     * ordinals stable.
     */
    WalletSdkApiTypeUnknown,
    WalletSdkApiTypePerformInit,
    WalletSdkApiTypePerformLogin,
    WalletSdkApiTypePerformRegister,
    WalletSdkApiTypePerformRegisterContinue,
    WalletSdkApiTypePerformValidateReferral,
    WalletSdkApiTypePerformBindCard,
    WalletSdkApiTypePerformUnbindCard,
    WalletSdkApiTypePerformCdcvmValidation,
    WalletSdkApiTypePerformSetupCdcvmPIN,
    WalletSdkApiTypePerformChangeCdcvmPIN,
    WalletSdkApiTypePerformResetCdcvmPIN,
    WalletSdkApiTypePerformSetupCdcvmFingerprint,
    WalletSdkApiTypePerformSyncData,
    /**
     * Multi-step flows get one constant per step: spending has QR request, QR check status,
     * perform and confirm, and withdrawal below has check, perform and confirm.
     */
    WalletSdkApiTypePerformSpendingQRRequest,
    WalletSdkApiTypePerformSpendingQRCheckStatus,
    WalletSdkApiTypePerformSpending,
    WalletSdkApiTypePerformConfirmSpending,
    WalletSdkApiTypePerformTopUpCheck,
    WalletSdkApiTypePerformTopUp,
    WalletSdkApiTypePerformWithdrawalCheck,
    WalletSdkApiTypePerformWithdrawal,
    WalletSdkApiTypePerformConfirmWithdrawal,
    WalletSdkApiTypePerformGetTransactionHistory,
    WalletSdkApiTypePerformUpdateProfile,
    WalletSdkApiTypePerformChangeMobileNumber,
    WalletSdkApiTypePerformOTPValidation,
    WalletSdkApiTypePerformOTPResend,
    WalletSdkApiTypePerformLogout,
    WalletSdkApiTypePerformUnfavouriteBiller,
    WalletSdkApiTypePerformStatusEnquiry,
    WalletSdkApiTypePerformInAppPurchase,
    WalletSdkApiTypePerformForgotPassword,
    WalletSdkApiTypePerformChangePassword,
    WalletSdkApiTypePerformConfirmBiometric,
    WalletSdkApiTypePerformUpdateSuperksId,
    WalletSdkApiTypePerformGetMerchantList,
    WalletSdkApiTypePerformDirectSpendingCheck,
    WalletSdkApiTypePerformDirectSpending,
    WalletSdkApiTypePerformConfigureSupCard,
    WalletSdkApiTypePerformGetSubPartnerMerchantList,
    WalletSdkApiTypePerformTransferP2P,
    WalletSdkApiTypePerformTopUpSupCard,
    WalletSdkApiTypePerformGetProfileBarcode,
    WalletSdkApiTypePerformProcessDetachQR,
    WalletSdkApiTypePerformUnlinkSupCard
}
