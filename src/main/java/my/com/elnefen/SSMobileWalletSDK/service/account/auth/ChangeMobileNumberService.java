/*
 * Sends a change-mobile-number request and turns the server's reply into OTP details for the
 * caller. changeMobileNumber copies the new number into a ChangeMobileNumberModelDAO, adds login
 * credentials only when loginRequired is true, and hands the DAO to ServiceInvoker with a
 * transformer that routes the JSON request through dispatchRequest. On success, onResult sees the
 * raw reply first, fingerprint enrollment may be redone, and the reply's OTP is copied into an
 * SSOtpVO delivered through onResultOnMainThread. On failure, handleError's result is kept in
 * lastError and passed to onError. The single instance comes from getInstance, and each call
 * overwrites the inherited context field.
 */
package my.com.elnefen.SSMobileWalletSDK.service.account.auth;

import android.content.Context;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.SSFingerprintHandler;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletCore.service.RequestTransformer;
import my.com.elnefen.SSMobileWalletCore.service.ServiceInvoker;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.ChangeMobileNumberModelDAO;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.service.helper.CdcvmModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSOtpVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSChangeMobileNumberModelVO;

//Singleton
public class ChangeMobileNumberService extends BaseService {

	public ChangeMobileNumberService()
	{
		// The assertion throws AssertionFailedError when an instance already exists, so direct
		// construction fails once getInstance has run; callers should go through getInstance.
		Assert.assertTrue("Duplication of singleton instance", instance==null);
	}
	/**
	 * Declared volatile so the double-checked locking in getInstance never hands another thread a
	 * partly built instance.
	 */
	private static volatile ChangeMobileNumberService instance= null;

	public static ChangeMobileNumberService getInstance() {
		if (instance==null) {
			synchronized (ChangeMobileNumberService.class) {
				// Checked again under the lock because another thread may have created the
				// instance between the first check and taking the lock.
				if (instance==null) {
					instance= new ChangeMobileNumberService();
				}
			}
		}
		return instance;
	}
	
	public void changeMobileNumber(final Context ctx, final SSChangeMobileNumberModelVO modelVO, final ServiceCallback callback, boolean loginRequired)
	{
		context=ctx;
		final SSMobileWalletCoreEnumType.ServiceType serviceType= SSMobileWalletCoreEnumType.ServiceType.ServiceTypeChangeMobileNumber;

		ChangeMobileNumberModelDAO modelDAO=new ChangeMobileNumberModelDAO();

		modelDAO.setNewMobileNo(modelVO.getNewMobileNo());
		modelDAO.setNewMobileNoCountryCode(modelVO.getNewMobileNoCountryCode());

		// Without login, only the new number and its country code are sent. With login,
		// modelVO.getLoginType() must be non-null or the getId call throws.
		if (loginRequired == true) {
			modelDAO.setLoginId(modelVO.getLoginId());
			modelDAO.setLoginTypeId(modelVO.getLoginType().getId());
			modelDAO.setLoginPassword(modelVO.getLoginPassword());
			modelDAO.setBiometricEnabled(modelVO.getBiometricEnabled());
			// For mobile-number logins the country code is read from the user profile held in
			// WalletDataStore, so that profile must already be loaded.
			if (modelDAO.getLoginTypeId() == SSMobileWalletCoreEnumType.LoginType.LoginTypeMobileNo.getId()) {
				modelDAO.setMobileNoCountryCode(WalletDataStore.getInstance().getUserProfile().getMobileNoCountryCode());
			}
		}

		ServiceInvoker.executeWithTransformer(context, serviceType, modelDAO, new RequestTransformer() {
			@Override
			public String transform(SSMobileWalletCoreEnumType.ServiceType serviceType, String url,
									String jsonRequest) {
				// Every outgoing JSON request passes through dispatchRequest together with the
				// caller's callback, and its return value is what transform hands back.
				return dispatchRequest(serviceType,url,jsonRequest,callback);
			}
		}, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {
			@Override
			public void onSuccess(SSMobileWalletCoreEnumType.ServiceType serviceType, Object dao) {
				// The raw reply DAO goes to onResult before the fingerprint step and before any
				// mapping below.
				ChangeMobileNumberService.this.onResult(serviceType,dao);
				try {
					// When fingerprint is on in both places, both flags are cleared and enrollment
					// is redone. Both flags are then set back on.
					if (CdcvmModuleHelper.getInstance().isFingerprintEnabled() && UserDataHandler.getInstance().isFingerPrintEnabled()) {
						CdcvmModuleHelper.getInstance().setFingerprintEnabled(false);
						UserDataHandler.getInstance().setFingerPrintEnabled(false);
						SSFingerprintHandler.performFingerprintEnrollment(ctx);
						CdcvmModuleHelper.getInstance().setFingerprintEnabled(true);
						UserDataHandler.getInstance().setFingerPrintEnabled(true);
					}
				}
				catch (SSError error) {
					SdkRuntime.getLogger().info("performFingerprintEnrollment error :: " + error.getCode());
				}

				ChangeMobileNumberModelDAO modelDAO = (ChangeMobileNumberModelDAO) dao;

				SSOtpVO otpVO=new SSOtpVO();
				// The reply must carry a non-null OTP; its numeric type id is turned into the enum
				// with fromId.
				otpVO.setOtpType(SSMobileWalletCoreEnumType.OtpType.fromId(modelDAO.getOtp().getOtpTypeId()));
				otpVO.setOtpPacNo(modelDAO.getOtp().getOtpPacNo());
				otpVO.setOtpMobileNo(modelDAO.getOtp().getOtpMobileNo());
				otpVO.setOtpMobileNoCountryCode(modelDAO.getOtp().getOtpMobileNoCountryCode());
				// The resend timer is fixed at 10000 ms, which is 10 seconds, whatever the reply
				// contains.
				otpVO.setAllowResendTimerMilliseconds(10000L);

				// Only the OTP is handed back; no other field of the reply is copied into the
				// result VO.
				SSChangeMobileNumberModelVO changeMobileNumberModelVO = new SSChangeMobileNumberModelVO();
				changeMobileNumberModelVO.setOtp(otpVO);

				onResultOnMainThread(serviceType, changeMobileNumberModelVO, callback);
			}

			@Override
			public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
				// The processed error is stored in the inherited lastError before onError reports
				// it to the callback.
				lastError = handleError(serviceType,error, callback);
				if (lastError.getType() == SSErrorType.SSErrorTypeBusiness) {
				}
				ChangeMobileNumberService.this.onError(serviceType,lastError, callback);
			}
		});
	}
}
