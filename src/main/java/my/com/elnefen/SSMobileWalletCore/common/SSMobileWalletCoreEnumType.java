/*
 * Groups the enums the wallet core uses to map numeric ids to named constants and back. Most enums
 * keep an int id set by their constructor. getId returns that id, and a static fromId scans
 * values() in declaration order and returns the first constant whose id equals the argument. When
 * nothing matches, the fallback differs per enum: an Unknown constant, a real default such as NRIC
 * or Personal, or null. The permission, web view mode, barcode entry and service type enums carry
 * no id and have no fromId.
 */
package my.com.elnefen.SSMobileWalletCore.common;

import java.util.EnumSet;

/**
 * Class to group enums enumerated and used in the SSMobileWalletCore.
 */

public class SSMobileWalletCoreEnumType {

    // REGISTRATION ENUMERATORS

    // Enum FLAG containing all the possible types of Identification.
    public enum IdentificationType {
        /**
         * The ids 0 and 1 match declaration order here, but fromId compares the stored id, not
         * ordinal(), so reordering the constants does not change lookups.
         */
        IdentificationTypeNRIC(0), IdentificationTypePassport(1);
        private int mValue;
        private IdentificationType(int value) {
            mValue = value;
        }
        public static IdentificationType fromId(int value) {
            for (IdentificationType obj : IdentificationType.values()) {
                if (obj.getId() == value) {
                    return obj;
                }
            }
            // An unmatched id falls back to NRIC rather than to an Unknown constant. fromId(7)
            // returns IdentificationTypeNRIC, the same result as fromId(0), so a bad input cannot
            // be told apart from a real id of 0.
            return IdentificationTypeNRIC;
        }
        public int getId() {
            return mValue;
        }
    }

    // Enum FLAG containing the profile types.
    public enum ProfileType {
        ProfileTypePersonal(0), ProfileTypeBusiness(1);
        private int mValue;
        private ProfileType(int value) {
            mValue = value;
        }
        public static ProfileType fromId(int value) {
            for (ProfileType obj : ProfileType.values()) {
                if (obj.getId() == value) {
                    return obj;
                }
            }
            // As with IdentificationType, an unmatched id such as 5 returns the id-0 constant, so
            // this fromId never returns null.
            return ProfileTypePersonal;
        }
        public int getId() {
            return mValue;
        }
    }

    // Enum FLAG containing all possible OTP types.
    public enum OtpType {
        /**
         * Ids are spaced in tens and are not ordinals: OtpTypeLogin has ordinal 2 but id 20.
         * OtpTypeLoginSwitchDevice takes 21, inside the block of tens that starts at 20.
         */
        OtpTypeUnknown(0), OtpTypeRegistration(10), OtpTypeLogin(20), OtpTypeLoginSwitchDevice(21),
        OtpTypeForgotPassword(30), OtpTypeForgotCdcvmPin(40), OtpTypeChangeMobileNo(50);
        private int mValue;
        private OtpType(int value) {
            mValue = value;
        }
        /**
         * Scans the seven constants in order. fromId(20) returns OtpTypeLogin, while fromId(2)
         * matches nothing and returns OtpTypeUnknown.
         */
        public static OtpType fromId(int value) {
            for (OtpType obj : OtpType.values()) {
                if (obj.getId() == value) {
                    return obj;
                }
            }
            return OtpTypeUnknown;
        }
        public int getId() {
            return mValue;
        }
    }

    // LOGIN ENUMERATORS

    // Enum FLAG containing all the possible login modes
    public enum LoginMode {
        LoginModeUnknown(0), LoginModeNormal(10), LoginModeOTP(20);
        private int mValue;
        private LoginMode(int value) {
            mValue = value;
        }
        public static LoginMode fromId(int mode) {
            for (LoginMode obj : LoginMode.values()) {
                if (obj.getId() == mode) {
                    return obj;
                }
            }
            // Any mode other than 10 or 20 ends here, and fromId(0) also returns LoginModeUnknown
            // because that constant holds id 0, so an explicit 0 and an unmatched id give the same
            // result.
            return LoginModeUnknown;
        }
        public int getId() {
            return mValue;
        }
    }

    // Enum FLAG containing all the possible login identifier types.
    public enum LoginType {
        /**
         * Unknown holds -1 and id 0 belongs to LoginTypeWalletId, so fromId(0) returns
         * LoginTypeWalletId while fromId(3) returns LoginTypeUnknown.
         */
        LoginTypeUnknown(-1), LoginTypeWalletId(0), LoginTypeMobileNo(1), LoginTypeEmail(2);
        private int mValue;
        private LoginType(int value) {
            mValue = value;
        }
        public static LoginType fromId(int value) {
            for (LoginType obj : LoginType.values()) {
                if (obj.getId() == value) {
                    return obj;
                }
            }
            return LoginTypeUnknown;
        }
        public int getId() {
            return mValue;
        }
    }

    // TRANSACTION HISTORY

    // Enum FLAGs for transaction types
    public enum TransactionType {
        /**
         * TransactionTypeWithdrawalCharges takes 31, inside the withdrawal block at 30. The ids
         * jump from 40 to 80, so fromId(50) returns TransactionTypeUnknown.
         */
        TransactionTypeUnknown(0), TransactionTypeSpending(10), TransactionTypeTopUp(20), TransactionTypeWithdrawal(30), TransactionTypeWithdrawalCharges(31), TransactionTypeFundTransfer(40), TransactionTypeCashback(80), TransactionTypeRefund(90);
        private int mValue;
        private TransactionType(int value) {
            mValue = value;
        }
        public static TransactionType fromId(int value) {
            for (TransactionType obj : TransactionType.values()) {
                if (obj.getId() == value) {
                    return obj;
                }
            }
            return TransactionTypeUnknown;
        }
        public int getId() {
            return mValue;
        }
    }

    /**
     * Ids 103 and 106 are unused, so fromId(103) and fromId(106) return
     * TransactionStatusTypeUnknown rather than a neighbouring status.
     */
    public enum TransactionStatusType {
        TransactionStatusTypeUnknown(0), TransactionStatusTypeApproved(100), TransactionStatusTypeProcessing(101), TransactionStatusTypeDeclined(102),
        TransactionStatusTypeSettled(104), TransactionStatusTypeCancelled(105), TransactionStatusTypeVoided(107);
        private int mValue;
        private TransactionStatusType(int value) {
            mValue = value;
        }
        public static TransactionStatusType fromId(int value) {
            for (TransactionStatusType obj : TransactionStatusType.values()) {
                if (obj.getId() == value) {
                    return obj;
                }
            }
            return TransactionStatusTypeUnknown;
        }
        public int getId() {
            return mValue;
        }
    }

    // Enum FLAGs signifying the different interface channels for transactions
    public enum ChannelType {
        /**
         * Ids are grouped by hundreds that follow the name prefixes: 1xx spending, 2xx top-up, 3xx
         * withdrawal and 4xx fund transfer. There are gaps such as 106 and 203, which fromId maps
         * to ChannelTypeUnknown.
         */
        ChannelTypeUnknown(0), ChannelTypeSpendingMerchantPresentedStatic(100), ChannelTypeSpendingMerchantPresentedDynamic(101), ChannelTypeSpendingCustomerPresentedStatic(102), ChannelTypeSpendingCustomerPresentedDynamic(103),
        ChannelTypeSpendingInAppPurchase(104), ChannelTypeSpendingPaymentGateway(105), ChannelTypeSpendingEcommerceQrDynamic(107), ChannelTypeSpendingCreditDebitCard(108), ChannelTypeSpendingCASA(109),
        ChannelTypeSpendingPhysicalCard(110), ChannelTypeTopUpCreditDebitCard(200), ChannelTypeTopUpCASA(201), ChannelTypeTopUpMPOS(202), ChannelTypeTopUpPhysicalCard(204), ChannelTypeWithdrawalOwnCASA(300), ChannelTypeWithdrawalOtherCASA(301), ChannelTypeFundTransferFundTransfer(400), ChannelTypeFundTransferP2P(401);
        private int mValue;
        private ChannelType(int value) {
            mValue = value;
        }
        public static ChannelType fromId(int value) {
            for (ChannelType obj : ChannelType.values()) {
                if (obj.getId() == value) {
                    return obj;
                }
            }
            return ChannelTypeUnknown;
        }
        public int getId() {
            return mValue;
        }
    }

    // Enum FLAGs signifying the different types of cards
    public enum CardType {
        /**
         * Ids run from 0 to 8 with no gaps, and there is no Unknown constant to fall back on.
         */
        CardTypeVisa(0), CardTypeMaster(1), CardTypeAmex(2), CardTypeJcb(3), CardTypeMaestro(4), CardTypeCIMBNiagaDebit(5), CardTypeCIMBNiagaBizcard(6), CardTypeUnionPay(7), CardTypeMccs(8);
        private int mValue;
        private CardType(int value) {
            mValue = value;
        }
        public static CardType fromId(int value) {
            for (CardType obj : CardType.values()) {
                if (obj.getId() == value) {
                    return obj;
                }
            }
            // An unmatched id returns null, not a default constant, so callers must null-check the
            // result: fromId(9) gives null.
            return null;
        }
        public int getId() {
            return mValue;
        }
    }

    // Enum FLAGs signifying the different types of account types (e-money, credit card, CASA)
    public enum CardAccountType {
        CardAccountTypeEMoney(0), CardAccountTypeCreditDebit(1), CardAccountTypeCASA(2);
        private int mValue;
        private CardAccountType(int value) {
            mValue = value;
        }
        public static CardAccountType fromId(int value) {
            for (CardAccountType obj : CardAccountType.values()) {
                if (obj.getId() == value) {
                    return obj;
                }
            }
            // Same null fallback as CardType: only 0, 1 and 2 resolve to a constant.
            return null;
        }
        public int getId() {
            return mValue;
        }
    }

    // PERMISSION ENUMERATORS

    public enum AppPermissionType {
        AppPermissionTypeNothing, AppPermissionTypeLocation, AppPermissionTypeWriteExternalStorage,
        AppPermissionTypeCamera;
        public static EnumSet<AppPermissionType> AppPermissionTypeAll() {
            // Builds a new EnumSet on each call that holds every constant except
            // AppPermissionTypeNothing. Callers can change the returned set without affecting
            // later calls.
            return EnumSet.of(AppPermissionTypeLocation, AppPermissionTypeWriteExternalStorage, AppPermissionTypeCamera);
        }
    }


    /**
     * Has no id and no fromId, so values are referred to by constant only, and inserting a
     * constant shifts the ordinals of the ones after it.
     */
    public enum WebViewMode {
        WebViewModeTopUp, WebViewModeDirectSpending, WebViewModeBindCard
    }

    public enum TopUpMethodType {
        /**
         * Id 4 is skipped, so fromId(4) returns TopUpMethodTypeUnknown. Unknown holds -1 and id 0
         * belongs to TopUpMethodTypeOnlineBanking, so fromId(0) returns OnlineBanking.
         */
        TopUpMethodTypeUnknown(-1), TopUpMethodTypeOnlineBanking(0), TopUpMethodTypeVisa(1), TopUpMethodTypeMastercard(2),
        TopUpMethodTypeAmex(3), TopUpMethodTypeCreditDebitCard(5);
        private int mValue;
        private TopUpMethodType(int value) {
            mValue = value;
        }
        public static TopUpMethodType fromId(int value) {
            for (TopUpMethodType obj : TopUpMethodType.values()) {
                if (obj.getId() == value) {
                    return obj;
                }
            }
            return TopUpMethodTypeUnknown;
        }
        public int getId() {
            return mValue;
        }
    }

    /**
     * Has no id or fromId, only the two constants, referred to by name.
     */
    public enum ProfileBarcodeQREntryType {
        ProfileBarcodeQREntryTypeP2P, ProfileBarcodeQREntryTypeDetach
    }

    // SERVICE CODES
    // Enum FLAGs signifying the different service requests.

    public enum ServiceType {
        /**
         * Plain constants with no id or fromId. ServiceTypeUnknown is first and has ordinal 0, and
         * inserting a constant anywhere but the end shifts the ordinal of every later one.
         */
        ServiceTypeUnknown, ServiceTypeInit, ServiceTypeRefreshInit, ServiceTypeRegister, ServiceTypeRegisterContinue,
        ServiceTypeValidateReferral, ServiceTypeOtpRequest, ServiceTypeOtpValidate, ServiceTypeBindCard,
        ServiceTypeUnBindCard, ServiceTypeBindCardCheckStatus, ServiceTypeOtpResend, ServiceTypeLogin,
        ServiceTypeConfirmBiometric, ServiceTypeForgotPassword, ServiceTypeChangePassword, ServiceTypeUpdateWalletCardList,
        ServiceTypeSpending, ServiceTypeTopUp, ServiceTypeTopUpCheckStatus, ServiceTypeWithdrawalCheck,
        ServiceTypeWithdrawal, ServiceTypeWithdrawalConfirm, ServiceTypeTransactionHistory, ServiceTypeUpdateProfile,
        ServiceTypeChangeMobileNumber, ServiceTypeLogout, ServiceTypeGetMerchantList,
        ServiceTypeInAppPurchase, ServiceTypeDirectSpendingCheckStatus, ServiceTypeDirectSpending,
        ServiceTypeUpdateCdcvm, ServiceTypeSpendingQRRequest, ServiceTypeSpendingQRCheckStatus, ServiceTypeUnfavouriteBiller,
        ServiceTypeUpdateSuperksId, ServiceTypeStatusEnquiry, ServiceTypeConfigureSupCard, ServiceTypeGetSubPartnerMerchantList,
        ServiceTypeTransferP2P, ServiceTypeTopUpSupCard, ServiceTypeGetProfileBarcode, ServiceTypeProcessDetachQR, ServiceTypeUnlinkSupCard
    }

    // Enum FLAGs indicate the different spending passthrough method types.
    public enum SpendingPassthroughMethodType {
        /**
         * Matches TopUpMethodType id for id, including -1 for Unknown and the gap at 4. The two
         * are still separate types, so a value of one cannot be passed where the other is
         * expected.
         */
        SpendingPassthroughMethodTypeUnknown(-1), SpendingPassthroughMethodTypeOnlineBanking(0), SpendingPassthroughMethodTypeVisa(1), SpendingPassthroughMethodTypeMastercard(2),
        SpendingPassthroughMethodTypeAmex(3), SpendingPassthroughMethodTypeCreditDebitCard(5);
        private int mId;
        private SpendingPassthroughMethodType(int mId) {
            this.mId = mId;
        }
        public static SpendingPassthroughMethodType fromId(int value) {
            for (SpendingPassthroughMethodType obj : SpendingPassthroughMethodType.values()) {
                // Written as a one-line if but behaves like the other scans: the first match in
                // declaration order wins, and if none matches the Unknown constant is returned.
                if (obj.getId() == value) return obj;
            }
            return SpendingPassthroughMethodTypeUnknown;
        }
        public int getId() {
            return mId;
        }
    }

    public enum TransferInputType {
        TransferInputTypeUnknown(0), TransferInputTypeCredit(1), TransferInputTypeDebit(2);
        private int mValue;
        private TransferInputType(int value) {
            mValue = value;
        }
        public static TransferInputType fromId(int value) {
            for (TransferInputType obj : TransferInputType.values()) {
                if (obj.getId() == value) return obj;
            }
            // Anything but 1 or 2 ends here, and fromId(0) also yields TransferInputTypeUnknown
            // since that constant holds 0.
            return TransferInputTypeUnknown;
        }
        public int getId() {
            return mValue;
        }
    }

    public enum BillerPlatformType {
        /**
         * Unknown holds 100 rather than 0 or -1, and 102 is unused, so fromId(0) and fromId(102)
         * both return BillerPlatformTypeUnKnown.
         */
        BillerPlatformTypeUnKnown(100), MobilePrepaid(101), BillPay(103);
        private int mValue;
        private BillerPlatformType(int value) {
            mValue = value;
        }
        public static BillerPlatformType fromId(int value) {
            for (BillerPlatformType obj : BillerPlatformType.values()) {
                if (obj.getId() == value) return obj;
            }
            return BillerPlatformTypeUnKnown;
        }
        public int getId() {
            return mValue;
        }
    }

    public enum BillPaymentFieldInputType {
        /**
         * Ids run from -1 to 3 with no gaps. Anything outside that range, such as 4, returns
         * InputTypeUnknown.
         */
        InputTypeUnknown(-1), AlphaNumneric(0), Numeric(1), MobileNumeric(2), IcNumeric(3);
        private int mValue;
        private BillPaymentFieldInputType(int value) {
            mValue = value;
        }
        public static BillPaymentFieldInputType fromId(int value) {
            for (BillPaymentFieldInputType obj : BillPaymentFieldInputType.values()) {
                if (obj.getId() == value) return obj;
            }
            return InputTypeUnknown;
        }
        public int getId() {
            return mValue;
        }
    }

    public enum BillPaymentTransactionType {
        /**
         * UnknownTransactionType holds 0 and is also the fallback, so fromId(0) and fromId(3) both
         * return it.
         */
        UnknownTransactionType(0), PIN(1), ETU(2);
        private int mValue;
        private BillPaymentTransactionType(int value) {
            mValue = value;
        }
        public static BillPaymentTransactionType fromId(int value) {
            for (BillPaymentTransactionType obj : BillPaymentTransactionType.values()) {
                if (obj.getId() == value) {
                    return obj;
                }
            }
            return UnknownTransactionType;
        }
        public int getId() {
            return mValue;
        }
    }

    public enum BillPaymentAmountType {
        UnknownAmountType(0), Static(1), Dynamic(2);
        private int mValue;
        private BillPaymentAmountType(int value) {
            mValue = value;
        }
        public static BillPaymentAmountType fromId(int value) {
            for (BillPaymentAmountType obj : BillPaymentAmountType.values()) {
                if (obj.getId() == value) return obj;
            }
            // UnknownAmountType exists with id 0, but an unmatched id returns null instead of it.
            // fromId(0) gives UnknownAmountType while fromId(3) gives null.
            return null;
        }
        public int getId() {
            return mValue;
        }
    }

    public enum WalletAccountType {
        UnknownAccountType(0), WalletAccountPrincipal(100), WalletAccountSupplementary(101);
        private int mValue;
        private WalletAccountType(int value) {
            mValue = value;
        }
        public static WalletAccountType fromId(int value) {
            for (WalletAccountType obj : WalletAccountType.values()) {
                if (obj.getId() == value) return obj;
            }
            // Same split as BillPaymentAmountType: fromId(0) returns UnknownAccountType, but
            // fromId(102) returns null.
            return null;
        }
        public int getId() {
            return mValue;
        }
    }

    public enum ParameterSettingType {
        /**
         * Ids are the consecutive numbers 413 to 417 and there is no unknown constant, so fromId
         * returns null for any value outside that range.
         */
        MAX_TRANSACTION_SPENDING(413),
        MAX_DAILY_SPENDING(414),
        TOP_UP_ENABLED(415),
        P2P_ENABLED(416),
        AGENT_TOPUP_ENABLED(417);
        private int mValue;
        private ParameterSettingType(int value) { mValue = value; }
        public static ParameterSettingType fromId(int value) {
            for (ParameterSettingType obj : ParameterSettingType.values()) {
                if (obj.getId() == value) return obj;
            }
            return null;
        }
        public int getId() { return mValue; }
    }

    public enum AccountFeatureType {
        /**
         * Ids jump from 0 to 200 and then run to 202. fromId(203) returns
         * AccountFeatureTypeTypeUnknown.
         */
        AccountFeatureTypeTypeUnknown(0), AccountFeatureTypeReferralProgram(200), AccountFeatureTypeTypePremiumAccount(201), AccountFeatureTypeSuperks(202);
        private int mValue;
        private AccountFeatureType(int value) {
            mValue = value;
        }
        public static AccountFeatureType fromId(int value) {
            for (AccountFeatureType obj : AccountFeatureType.values()) {
                if (obj.getId() == value) return obj;
            }
            return AccountFeatureTypeTypeUnknown;
        }
        public int getId() {
            return mValue;
        }
    }

    public enum TransactionFeatureType {
        /**
         * Ids 111 and 113 are unused, so fromId(111) and fromId(113) return
         * TransactionFeatureTypeUnknown.
         */
        TransactionFeatureTypeUnknown(0), TransactionFeatureTypeSpendingQRMerchantPresented(100),
        TransactionFeatureTypeSpendingQRCustomerPresented(101), TransactionFeatureTypeSpendingPassthrough(102),
        TransactionFeatureTypeSpendingInAppPurchase(103), TransactionFeatureTypeTopUpNetpay(104), TransactionFeatureTypeTopUpIPay88(105),
        TransactionFeatureTypeWithdrawal(106), TransactionFeatureTypeP2P(107), TransactionFeatureTypeRewardPoints(108),
        TransactionFeatureTypeEcommerce(109), TransactionFeatureTypeBindCard(110),
        TransactionFeatureTypeBillPayment(112),
                TransactionFeatureTypeTopUpPhysicalCard(114);
        private int mValue;
        private TransactionFeatureType(int value) {
            mValue = value;
        }
        public static TransactionFeatureType fromId(int value) {
            // values() copies the constant array on every call and the loop scans it in order, so
            // each lookup costs one array copy plus a linear search over the fourteen constants.
            for (TransactionFeatureType obj : TransactionFeatureType.values()) {
                if (obj.getId() == value) return obj;
            }
            return TransactionFeatureTypeUnknown;
        }
        public int getId() {
            return mValue;
        }
    }
}
