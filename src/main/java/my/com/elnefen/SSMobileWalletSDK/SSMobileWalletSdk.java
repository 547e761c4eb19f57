/*
 * Exposes the wallet SDK's public entry points as static methods, each a single-statement forward
 * to the same-named or closely named static method of WalletSdkImpl. The wrappers add no checks,
 * state or threading, so any NullArgumentException comes from the callee. Arguments reach
 * WalletSdkImpl unchanged, except that a few calls append a trailing false. Most operations take
 * the calling Activity, a model VO with the request data, and a listener typed to that flow.
 * Related calls form families that share one model and listener type, such as top-up, spending
 * passthrough, withdrawal and the CDCVM set.
 */
package my.com.elnefen.SSMobileWalletSDK;

import android.app.Activity;
import android.content.Context;

import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkEnum;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkCdcvmListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkChangeMobileNumberListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkLoginListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkRegistrationListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSpendingListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSpendingPassthroughListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSyncDataListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkTopUpListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkWithdrawalListener;
import my.com.elnefen.SSMobileWalletSDK.vo.SSConfigVO;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBindCardModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSChangeMobileNumberModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSLoginModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSMerchantListModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSRegisterModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSpendingModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSpendingPassthroughModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSTopUpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSTransactionHistoryModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSUpdateProfileModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletTransferModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWithdrawalModelVO;

/**
 * Declared final and holds no fields, so nothing is kept between calls at this level.
 */
public final class SSMobileWalletSdk {
	
	/**
	 * The only entry that takes SSConfigVO; it reports through the general SSWalletSdkListener
	 * rather than a flow-specific listener.
	 */
	public static final void initializeSdk(SSConfigVO configVo, SSWalletSdkListener listener) throws NullArgumentException {
		WalletSdkImpl.initialize(configVo, listener);
	}
	
	/**
	 * The three cancel methods take no Activity, model or listener and declare no checked
	 * exception, so the flow to cancel is chosen by which method is called.
	 */
	public static final void performCancelCdcvm() {
		WalletSdkImpl.cancelCdcvm();
	}
	
	public static final void performCancelSpendingPassthrough() {
		WalletSdkImpl.cancelSpendingPassthrough();
	}
	
	public static final void performCancelTopUp() {
		WalletSdkImpl.cancelTopUp();
	}
	
	/**
	 * The wallet id goes to WalletSdkImpl as it is. The transaction type is
	 * passed through unchanged.
	 */
	public static final void performCdcvmValidation(Activity context, String walletId, SSDesignVO designVo, SSMobileWalletSdkEnum.CdcvmTransactionType cdcvmTransactionType, SSWalletSdkCdcvmListener listener) throws NullArgumentException {
		WalletSdkImpl.performCdcvmValidation(context, walletId, designVo, cdcvmTransactionType, listener);
	}

	/**
	 * Unlike performCdcvmValidation, carries no CdcvmTransactionType, only the walletId, design
	 * and CDCVM listener.
	 */
	public static final void performChangeCdcvmPIN(Activity context, String walletId, SSDesignVO designVo, SSWalletSdkCdcvmListener listener) throws NullArgumentException {
		WalletSdkImpl.performChangeCdcvmPIN(context, walletId, designVo, listener);
	}
	
	/**
	 * Appends a trailing false when forwarding, as do performInAppPurchase, performLogin and
	 * performRegisterContinue; these four are the only calls here that add an argument.
	 */
	public static final void performChangeMobileNumber(Activity context, SSChangeMobileNumberModelVO changeMobileNumberModelVO, SSWalletSdkChangeMobileNumberListener listener) throws NullArgumentException {
		WalletSdkImpl.performChangeMobileNumber(context, changeMobileNumberModelVO, listener, false);
	}
	
	/**
	 * Like performUnlinkSupCard and performProcessDetachQR, sends an SSUpdateProfileModelVO,
	 * whereas performTopUpSupCard uses SSWalletTransferModelVO instead.
	 */
	public static final void performConfigureSupCard(Activity context, SSUpdateProfileModelVO updateProfileModelVO, SSWalletSdkListener listener) throws NullArgumentException {
		WalletSdkImpl.performConfigureSupCard(context, updateProfileModelVO, listener);
	}
	
	/**
	 * Shares SSSpendingModelVO and SSWalletSdkSpendingListener with performSpending and the two QR
	 * calls, so one model and listener type serve every step.
	 */
	public static final void performConfirmSpending(Activity context, SSSpendingModelVO modelVO, SSWalletSdkSpendingListener listener) throws NullArgumentException {
		WalletSdkImpl.performConfirmSpending(context, modelVO, listener);
	}
	
	public static final void performConfirmWithdrawal(Activity context, SSWithdrawalModelVO withdrawalModelVO, SSWalletSdkWithdrawalListener listener) throws NullArgumentException {
		WalletSdkImpl.performConfirmWithdrawal(context, withdrawalModelVO, listener);
	}
	
	/**
	 * Both merchant list calls take SSMerchantListModelVO and a general listener; the sub-partner
	 * variant differs only in its WalletSdkImpl target.
	 */
	public static final void performGetMerchantList(Activity context, SSMerchantListModelVO merchantListModelVO, SSWalletSdkListener listener) throws NullArgumentException {
		WalletSdkImpl.performGetMerchantList(context, merchantListModelVO, listener);
	}

	/**
	 * Unlike the other calls taking SSUpdateProfileModelVO, also passes a CdcvmTransactionType,
	 * the same enum performCdcvmValidation takes.
	 */
	public static final void performGetProfileBarcode(Activity context, SSUpdateProfileModelVO updateProfileModelVO, SSMobileWalletSdkEnum.CdcvmTransactionType cdcvmTransactionType, SSWalletSdkListener listener) throws NullArgumentException {
		WalletSdkImpl.performGetProfileBarcode(context, updateProfileModelVO, cdcvmTransactionType, listener);
	}
	
	public static final void performGetSubPartnerMerchantList(Activity context, SSMerchantListModelVO merchantListModelVO, SSWalletSdkListener listener) throws NullArgumentException {
		WalletSdkImpl.performGetSubPartnerMerchantList(context, merchantListModelVO, listener);
	}

	public static final void performGetTransactionHistory(Activity context, SSTransactionHistoryModelVO transactionHistoryModelVO, SSWalletSdkListener listener) throws NullArgumentException {
		WalletSdkImpl.performGetTransactionHistory(context, transactionHistoryModelVO, listener);
	}
	
	/**
	 * Takes the same SSSpendingModelVO as performSpending but reports through the general
	 * SSWalletSdkListener instead of the spending listener.
	 */
	public static final void performInAppPurchase(Activity context, SSSpendingModelVO modelVO, SSWalletSdkListener listener) throws NullArgumentException {
		WalletSdkImpl.performInAppPurchase(context, modelVO, listener, false);
	}
	
	/**
	 * Forwards to WalletSdkImpl.performInit. It accepts a plain Context
	 * instead of an Activity, so an application context is enough.
	 */
	public static final void performInit(Context context, String applicationKey, String walletId, SSWalletSdkListener listener) throws NullArgumentException {
		WalletSdkImpl.performInit(context, applicationKey, walletId, listener);
	}
	
	/**
	 * Uses the dedicated SSWalletSdkLoginListener, while performLogout takes just the walletId and
	 * a general listener.
	 */
	public static final void performLogin(Activity context, SSLoginModelVO modelVO, SSWalletSdkLoginListener listener) throws NullArgumentException {
		WalletSdkImpl.performLogin(context, modelVO, listener, false);
	}
	
	public static final void performLogout(Activity context, String walletId, SSWalletSdkListener listener) throws NullArgumentException {
		WalletSdkImpl.performLogout(context, walletId, listener);
	}
	
	/**
	 * Resend and validation share SSOtpModelVO and the general listener; no OTP-specific listener
	 * type is used.
	 */
	public static final void performOTPResend(Activity context, SSOtpModelVO otpModelVO, SSWalletSdkListener listener) throws NullArgumentException {
		WalletSdkImpl.performOTPResend(context, otpModelVO, listener);
	}
	
	public static final void performOTPValidation(Activity context, SSOtpModelVO otpModelVO, SSWalletSdkListener listener) throws NullArgumentException {
		WalletSdkImpl.performOTPValidation(context, otpModelVO, listener);
	}
	
	public static final void performProcessDetachQR(Activity context,SSUpdateProfileModelVO updateProfileModelVO, SSWalletSdkListener listener) throws NullArgumentException {
		WalletSdkImpl.performProcessDetachQR(context, updateProfileModelVO, listener);
	}
	
	/**
	 * performRegister and performRegisterContinue take the same SSRegisterModelVO and registration
	 * listener; only the continue step appends the trailing false.
	 */
	public static final void performRegister(Activity context, SSRegisterModelVO modelVO, SSWalletSdkRegistrationListener listener) throws NullArgumentException {
		WalletSdkImpl.performRegister(context, modelVO, listener);
	}

	public static final void performRegisterContinue(Activity context, SSRegisterModelVO modelVO, SSWalletSdkRegistrationListener listener) throws NullArgumentException {
		WalletSdkImpl.performRegisterContinue(context, modelVO, listener, false);
	}
	
	/**
	 * Reset, setup and change of the CDCVM PIN have identical parameter lists and differ only in
	 * the WalletSdkImpl method they reach.
	 */
	public static final void performResetCdcvmPIN(Activity context, String walletId, SSDesignVO designVo, SSWalletSdkCdcvmListener listener) throws NullArgumentException {
		WalletSdkImpl.performResetCdcvmPIN(context, walletId, designVo, listener);
	}

	/**
	 * The enableFingerprint flag is forwarded as given, so one call covers both values.
	 */
	public static final void performSetupCdcvmFingerprint(Activity context, String walletId, boolean enableFingerprint, SSDesignVO designVo, SSWalletSdkCdcvmListener listener) throws NullArgumentException {
		WalletSdkImpl.performSetupCdcvmFingerprint(context, walletId, enableFingerprint, designVo, listener);
	}
	
	public static final void performSetupCdcvmPIN(Activity context, String walletId, SSDesignVO designVo, SSWalletSdkCdcvmListener listener) throws NullArgumentException {
		WalletSdkImpl.performSetupCdcvmPIN(context, walletId, designVo, listener);
	}
	
	public static final void performSpending(Activity context, SSSpendingModelVO modelVO, SSWalletSdkSpendingListener listener) throws NullArgumentException {
		WalletSdkImpl.performSpending(context, modelVO, listener);
	}
	
	/**
	 * Of the passthrough calls only this one takes an SSDesignVO; the check-status and cancel
	 * calls take none.
	 */
	public static final void performSpendingPassthrough(Activity context, SSSpendingPassthroughModelVO modelVO, SSDesignVO designVo, SSWalletSdkSpendingPassthroughListener listener) throws NullArgumentException {
		WalletSdkImpl.performSpendingPassthrough(context, modelVO, designVo, listener);
	}
	
	public static final void performSpendingPassthroughCheckStatus(Activity context, SSSpendingPassthroughModelVO modelVO, SSWalletSdkSpendingPassthroughListener listener) throws NullArgumentException {
		WalletSdkImpl.performSpendingPassthroughCheckStatus(context, modelVO, listener);
	}
	
	/**
	 * The public names differ from the targets: this forwards to performQRCheckStatus, and
	 * performSpendingQRRequest forwards to performQRRequest.
	 */
	public static final void performSpendingQRCheckStatus(Activity context, SSSpendingModelVO modelVO, SSWalletSdkSpendingListener listener) throws NullArgumentException {
		WalletSdkImpl.performQRCheckStatus(context, modelVO, listener);
	}
	
	public static final void performSpendingQRRequest(Activity context, SSSpendingModelVO modelVO, SSWalletSdkSpendingListener listener) throws NullArgumentException {
		WalletSdkImpl.performQRRequest(context, modelVO, listener);
	}

	/**
	 * Takes only the walletId instead of a model VO and reports through the dedicated
	 * SSWalletSdkSyncDataListener.
	 */
	public static final void performSyncData(Activity context, String walletId, SSWalletSdkSyncDataListener listener) throws NullArgumentException {
		WalletSdkImpl.performSyncData(context, walletId, listener);
	}

	/**
	 * As with spending passthrough, only this call takes an SSDesignVO; performTopUpCheckStatus
	 * and performCancelTopUp take none.
	 */
	public static final void performTopUp(Activity context, SSTopUpModelVO modelVO, SSDesignVO designVo, SSWalletSdkTopUpListener listener) throws NullArgumentException {
		WalletSdkImpl.performTopUp(context, modelVO, designVo, listener);
	}
	
	public static final void performTopUpCheckStatus(Activity context, SSTopUpModelVO modelVO, SSWalletSdkTopUpListener listener) throws NullArgumentException {
		WalletSdkImpl.performTopUpCheckStatus(context, modelVO, listener);
	}	
	
	/**
	 * The only use of SSWalletTransferModelVO in this class.
	 */
	public static final void performTopUpSupCard(Activity context, SSWalletTransferModelVO walletTransferModelVO, SSWalletSdkListener listener) throws NullArgumentException {
		WalletSdkImpl.performTopUpSupCard(context, walletTransferModelVO, listener);
	}

	public static final void performUnbindCard(Activity context, SSBindCardModelVO bindCardModelVO, SSWalletSdkListener listener) throws NullArgumentException {
		WalletSdkImpl.performUnbindCard(context, bindCardModelVO, listener);
	}

	/**
	 * Takes SSSpendingModelVO like the spending calls, but reports through the general
	 * SSWalletSdkListener.
	 */
	public static final void performUnfavouriteBiller(Activity context, SSSpendingModelVO spendingModelVO, SSWalletSdkListener listener) throws NullArgumentException {
		WalletSdkImpl.performUnfavouriteBiller(context, spendingModelVO, listener);
	}
	
	public static final void performUnlinkSupCard(Activity context, SSUpdateProfileModelVO updateProfileModelVO, SSWalletSdkListener listener) throws NullArgumentException {
		WalletSdkImpl.performUnlinkSupCard(context, updateProfileModelVO, listener);
	}
	
	/**
	 * Shares SSUpdateProfileModelVO with the SupCard, detach-QR and profile-barcode calls, so one
	 * model type carries the data for several different operations.
	 */
	public static final void performUpdateProfile(Activity context, SSUpdateProfileModelVO updateProfileModelVO, SSWalletSdkListener listener) throws NullArgumentException {
		WalletSdkImpl.performUpdateProfile(context, updateProfileModelVO, listener);
	}
	
	/**
	 * performWithdrawal, performWithdrawalCheck and performConfirmWithdrawal differ only in their
	 * WalletSdkImpl target; none takes an SSDesignVO, unlike top-up and passthrough.
	 */
	public static final void performWithdrawal(Activity context, SSWithdrawalModelVO withdrawalModelVO, SSWalletSdkWithdrawalListener listener) throws NullArgumentException {
		WalletSdkImpl.performWithdrawal(context, withdrawalModelVO, listener);
	}
	
	/**
	 * Every method here returns void, so results such as this check's reach the caller only
	 * through the listener.
	 */
	public static final void performWithdrawalCheck(Activity context, SSWithdrawalModelVO withdrawalModelVO, SSWalletSdkWithdrawalListener listener) throws NullArgumentException {
		WalletSdkImpl.performWithdrawalCheck(context, withdrawalModelVO, listener);
	}
}
