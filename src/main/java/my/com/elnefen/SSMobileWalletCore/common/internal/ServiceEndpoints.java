/*
 * Pairs each public ServiceType with the path the wallet core calls for it, and lists the model
 * names. fromServiceType finds the pair for a ServiceType by scanning the constants, and
 * getEndpoint then gives the path. Both enums hold only constant data fixed when the class loads.
 */
package my.com.elnefen.SSMobileWalletCore.common.internal;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ServiceType;

/**
 * Model type names tag each model DAO in the JSON, and each core service type carries the
 * endpoint path appended to the configured server host and port.
 */
public final class ServiceEndpoints {

    /**
     * Plain names with no data. Their declaration order sets ordinal(), so inserting a name in the
     * middle shifts the ordinal of every later one.
     */
    public enum ModelType {
        InitModel, LoginModel, RegisterModel, OtpModel, WalletCardModel, SpendingModel, TopUpModel,
        WithdrawalModel, TransactionHistoryModel, UpdateProfileModel, ChangeMobileNumberModel,
        ChangePasswordModel, LogoutModel, MerchantListModel, DirectSpendingModel, BindCardModel,
        SuperksModel, WalletTransferModel
    }

    /**
     * The lookup returns the first constant whose ServiceType matches, so a ServiceType listed
     * twice would make the later entry unreachable. Each of the 43 ServiceTypes here appears once,
     * and each path is distinct.
     */
    public enum CoreServiceType {
        /**
         * Paths are written out rather than derived from the names. For example,
         * UpdateWalletCardList uses /wallet/walletCardList and GetMerchantList uses
         * /wallet/merchantList.
         */
        CoreServiceTypeInit(ServiceType.ServiceTypeInit, "/wallet/init"),
        CoreServiceTypeRefreshInit(ServiceType.ServiceTypeRefreshInit, "/wallet/refreshInit"),
        CoreServiceTypeLogin(ServiceType.ServiceTypeLogin, "/wallet/login"),
        CoreServiceTypeConfirmBiometric(ServiceType.ServiceTypeConfirmBiometric, "/wallet/confirmBiometric"),
        CoreServiceTypeRegister(ServiceType.ServiceTypeRegister, "/wallet/register"),
        CoreServiceTypeRegisterContinue(ServiceType.ServiceTypeRegisterContinue, "/wallet/registerContinue"),
        CoreServiceTypeOtpRequest(ServiceType.ServiceTypeOtpRequest, "/wallet/otpRequest"),
        CoreServiceTypeOtpValidate(ServiceType.ServiceTypeOtpValidate, "/wallet/otpValidate"),
        CoreServiceTypeOtpResend(ServiceType.ServiceTypeOtpResend, "/wallet/otpResend"),
        CoreServiceTypeForgotPassword(ServiceType.ServiceTypeForgotPassword, "/wallet/forgotPassword"),
        CoreServiceTypeChangePassword(ServiceType.ServiceTypeChangePassword, "/wallet/changePassword"),
        CoreServiceTypeUpdateWalletCardList(ServiceType.ServiceTypeUpdateWalletCardList, "/wallet/walletCardList"),
        CoreServiceTypeSpending(ServiceType.ServiceTypeSpending, "/wallet/spending"),
        CoreServiceTypeTopUp(ServiceType.ServiceTypeTopUp, "/wallet/topUp"),
        CoreServiceTypeTopUpCheckStatus(ServiceType.ServiceTypeTopUpCheckStatus, "/wallet/topUpCheckStatus"),
        CoreServiceTypeWithdrawalCheck(ServiceType.ServiceTypeWithdrawalCheck, "/wallet/withdrawalCheck"),
        CoreServiceTypeWithdrawal(ServiceType.ServiceTypeWithdrawal, "/wallet/withdrawal"),
        CoreServiceTypeWithdrawalConfirm(ServiceType.ServiceTypeWithdrawalConfirm, "/wallet/withdrawalConfirm"),
        CoreServiceTypeTransactionHistory(ServiceType.ServiceTypeTransactionHistory, "/wallet/transactionHistory"),
        CoreServiceTypeUpdateProfile(ServiceType.ServiceTypeUpdateProfile, "/wallet/updateProfile"),
        CoreServiceTypeChangeMobileNumber(ServiceType.ServiceTypeChangeMobileNumber, "/wallet/changeMobileNumber"),
        CoreServiceTypeLogout(ServiceType.ServiceTypeLogout, "/wallet/logout"),
        CoreServiceTypeGetMerchantList(ServiceType.ServiceTypeGetMerchantList, "/wallet/merchantList"),
        CoreServiceTypeInAppPurchase(ServiceType.ServiceTypeInAppPurchase, "/wallet/inAppPurchase"),
        CoreServiceTypeDirectSpendingCheckStatus(ServiceType.ServiceTypeDirectSpendingCheckStatus, "/wallet/directSpendingCheckStatus"),
        CoreServiceTypeDirectSpending(ServiceType.ServiceTypeDirectSpending, "/wallet/directSpending"),
        CoreServiceTypeUpdateCdcvm(ServiceType.ServiceTypeUpdateCdcvm, "/wallet/updateCdcvm"),
        /**
         * These two constants lack the Type part of the other names, so a valueOf lookup by name
         * must use them exactly as written.
         */
        CoreServiceSpendingQRRequest(ServiceType.ServiceTypeSpendingQRRequest, "/wallet/spendingQRRequest"),
        CoreServiceSpendingQRCheckStatus(ServiceType.ServiceTypeSpendingQRCheckStatus, "/wallet/spendingQRCheckStatus"),
        CoreServiceTypeValidateReferral(ServiceType.ServiceTypeValidateReferral, "/wallet/validateReferral"),
        CoreServiceTypeBindCard(ServiceType.ServiceTypeBindCard, "/wallet/bindCard"),
        CoreServiceTypeUnBindCard(ServiceType.ServiceTypeUnBindCard, "/wallet/unbindCard"),
        CoreServiceTypeBindCardCheckStatus(ServiceType.ServiceTypeBindCardCheckStatus, "/wallet/bindCardCheckStatus"),
        CoreServiceTypeUnfavouriteBiller(ServiceType.ServiceTypeUnfavouriteBiller, "/wallet/unfavouriteBiller"),
        CoreServiceTypeUpdateSuperksId(ServiceType.ServiceTypeUpdateSuperksId, "/wallet/updateSuperksId"),
        CoreServiceTypeStatusEnquiry(ServiceType.ServiceTypeStatusEnquiry, "/wallet/statusEnquiry"),
        CoreServiceTypeConfigureSupCard(ServiceType.ServiceTypeConfigureSupCard, "/wallet/configureSupCard"),
        CoreServiceTypeGetSubPartnerMerchantList(ServiceType.ServiceTypeGetSubPartnerMerchantList, "/wallet/subPartnerMerchantList"),
        CoreServiceTypeTransferP2P(ServiceType.ServiceTypeTransferP2P, "/wallet/transferP2P"),
        CoreServiceTypeTopUpSupCard(ServiceType.ServiceTypeTopUpSupCard, "/wallet/topUpSupCard"),
        CoreServiceTypeGetProfileBarcode(ServiceType.ServiceTypeGetProfileBarcode, "/wallet/profileBarcode"),
        CoreServiceTypeProcessDetachQR(ServiceType.ServiceTypeProcessDetachQR, "/wallet/detachQR"),
        CoreServiceTypeUnlinkSupCard(ServiceType.ServiceTypeUnlinkSupCard, "/wallet/unlinkSupCard");

        private final ServiceType serviceType;
        private final String endpoint;

        /**
         * Enum constructors are private by rule of the language. Each constant passes its
         * ServiceType and path here once, when the enum loads.
         */
        private CoreServiceType(ServiceType serviceType, String endpoint) {
            this.serviceType = serviceType;
            this.endpoint = endpoint;
        }

        /**
         * Returns null for ServiceTypeUnknown and null.
         */
        public static CoreServiceType fromServiceType(ServiceType serviceType) {
            // Scans values() in declaration order and compares with ==, which is exact for enum
            // constants. Any ServiceType with no constant, null included, falls through to null.
            // Each call copies the 43-entry array and makes up to 43 comparisons.
            for (CoreServiceType obj : CoreServiceType.values()) {
                if (obj.serviceType == serviceType) return obj;
            }
            // A null result goes back to the caller, which must check it before calling
            // getEndpoint.
            return null;
        }

        /**
         * Includes the leading slash, e.g. /wallet/topUp for CoreServiceTypeTopUp.
         */
        public String getEndpoint() {
            return endpoint;
        }

        public ServiceType getServiceType() {
            return serviceType;
        }
    }

    /**
     * No instances; the class only groups the two enums.
     */
    private ServiceEndpoints() {
    }
}
