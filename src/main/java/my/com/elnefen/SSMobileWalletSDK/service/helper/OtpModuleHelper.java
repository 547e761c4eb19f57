/*
 * Runs OTP validation and OTP resend requests on one background thread, after checking each
 * request against the OTP model last saved for an API call. saveOtpModel stores a copy of a model
 * together with the API type that produced it. validateOtpRequest then requires the current API
 * type from WalletDataStore to equal that stored type, and the OTP type and login or wallet
 * identity to match. Requests that pass go to OtpService, whose callback asks the listener to
 * submit the HTTP payload; service results and service errors reach the listener on the UI thread.
 * resetProcess cancels the latest task and clears the saved pair.
 */
package my.com.elnefen.SSMobileWalletSDK.service.helper;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.R;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkApiType;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.BaseService;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.OtpService;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSOtpVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;

public class OtpModuleHelper {
	
	/**
	 * Joins the names of missing fields. The trailing copy is cut off later with substring, so
	 * "LoginId, LoginType, " becomes "LoginId, LoginType".
	 */
	private static final String SEPARATOR = ", ";
	private static final String LOG_PREFIX = "OtpModuleHelper :: ";
	
	/**
	 * A single-thread executor, so submitted validation and resend tasks run one at a time in the
	 * order they were submitted.
	 */
	private ExecutorService executor;
	/**
	 * Saved together with lastApiCall by saveOtpModel and cleared together by reset. Both must be
	 * non-null for getOtpModel or validateOtpRequest to succeed.
	 */
	private SSOtpModelVO lastOtpModel;
	private WalletSdkApiType lastApiCall;
	
	/**
	 * Holds only the most recently submitted task, since each perform call overwrites it;
	 * resetProcess can cancel only that one.
	 */
	private Future<?> pendingTask;
	public OtpModuleHelper() {
				
		// Assert.assertTrue throws if an instance already exists, so a second direct construction
		// fails instead of creating another copy.
		Assert.assertTrue("Duplication of singleton instance", instance == null);
		
		executor = Executors.newSingleThreadExecutor();
		
	}
	
	/**
	 * Volatile so the unlocked first check in getInstance sees a fully constructed object.
	 */
	private static volatile OtpModuleHelper instance = null;
	
	/**
	 * Uses double-checked locking: the outer check avoids locking once the instance exists, and
	 * the inner check stops two racing threads from both constructing it, which would trip the
	 * constructor assertion.
	 */
	public final static OtpModuleHelper getInstance() {
		if (instance == null) {
			synchronized (OtpModuleHelper.class) {
				if (instance == null) {
					instance = new OtpModuleHelper();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Used for errors returned by OtpService: it logs the code and message, then posts onError to
	 * the UI thread.
	 */
	private void notifyError(final SSError error, final SSWalletSdkListener listener) {
		
		if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
			SdkRuntime.getLogger().error(SdkUtils.appendErrorCode(error.getCode(), error.getMessage()));
		}
		
		SharedHandler.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onError(error);
			}
		});
	}
	
	private void notifyResponse(final SSResponseVO response, final SSWalletSdkListener listener) {
		SharedHandler.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				listener.onResponseCompleted(response);
			}
		});
	}
	
	/**
	 * Returns true only when the stored API type and OTP type equal the current ones and the
	 * identity fields for that OTP type are present and equal. Each failing path reports an error
	 * to the listener before returning false, so callers simply return.
	 */
	private boolean validateOtpRequest(SSOtpModelVO otpModel, WalletSdkApiType currentApiCall, final SSWalletSdkListener listener) {
		
		boolean validated = false;
		String message = LOG_PREFIX;
		
		// Uses the same condition as getOtpModel, so a null stored pair counts as an API mismatch.
		if (lastApiCall != null && lastOtpModel != null && lastApiCall == currentApiCall) {
			if (lastOtpModel.getOtp().getOtpType() == otpModel.getOtp().getOtpType()) {
				validated = true;
							
				String validationMsg = "";
				
				switch (otpModel.getOtp().getOtpType()) {
					case OtpTypeRegistration:
					case OtpTypeLogin:
					case OtpTypeForgotPassword:
					case OtpTypeLoginSwitchDevice:
						// For example, an empty current loginId and a null loginType give
						// "LoginId, LoginType, ", which becomes "SSOtpModelVO :: LoginId,
						// LoginType" below.
						validationMsg += (!StringFormatUtil.isEmptyString(lastOtpModel.getLoginId()) && (!StringFormatUtil.isEmptyString(otpModel.getLoginId()))) ? "" : "LoginId" + SEPARATOR;
						validationMsg += (lastOtpModel.getLoginType() != null && (otpModel.getLoginType() != null)) ? "" : "LoginType" + SEPARATOR;
						
						if (!StringFormatUtil.isEmptyString(validationMsg)) {
							validationMsg = "SSOtpModelVO :: " + validationMsg.substring(0, validationMsg.length() - SEPARATOR.length());
							WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, null, validationMsg), listener);
							return false;
						}
						else {
							// Reached only after both ids passed the emptiness check. Login ids
							// are compared ignoring case, while login types must be the same enum
							// constant.
							if ((!(lastOtpModel.getLoginId().equalsIgnoreCase(otpModel.getLoginId()))) || lastOtpModel.getLoginType() != otpModel.getLoginType()) {
								if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
									SdkRuntime.getLogger().error("Error occurred due to mismatch loginID & loginType!");
								}
								WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", 
																					 SSErrorType.SSErrorTypeInputValidationAlert, 
																					 SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, 
																					 null,
																					 SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_INVALID_LOGIN_INFO),
																					 null, 
																					 null), 
																	listener);
								return false;
							}
						}
						break;
						
					case OtpTypeChangeMobileNo:
					case OtpTypeForgotCdcvmPin:
						// Here the field name is added when either side is empty, which is the
						// reverse of the ternary order used for the login fields.
						validationMsg += (StringFormatUtil.isEmptyString(lastOtpModel.getWalletId())	|| (StringFormatUtil.isEmptyString(otpModel.getWalletId()))) ? "WalletId" + SEPARATOR : "";
						
						if (!StringFormatUtil.isEmptyString(validationMsg)) {
							validationMsg = "SSOtpModelVO :: " + validationMsg.substring(0, validationMsg.length() - SEPARATOR.length());
							WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, null, validationMsg), listener);
							return false;
						}
						else {
							// Wallet ids are compared ignoring case, and a mismatch is reported
							// with the invalid-wallet-id code rather than the invalid-parameter
							// code.
							if (!(lastOtpModel.getWalletId().equalsIgnoreCase(otpModel.getWalletId()))) {
								if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
									SdkRuntime.getLogger().error("Error occurred due to missing/mismatch walletID!");
								}
								WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_WALLET_ID, null, null, null, null), listener);
								return false;
							}
						}
						break;
						
					// OTP types not listed above are never accepted; they reach the block below
					// with a message that holds only LOG_PREFIX.
					default:
						validated = false;
						break;
				}
			}
			else {
				message += "Param OtpModelVo.OtpType :" + otpModel.getOtp().getOtpType() + " does not match with last created OtpModelVo.OtpType :" + lastOtpModel.getOtp().getOtpType(); 
			}
		}
		else {
			message += "Previous completed api :" + currentApiCall + " does not match with OTP creation API :" + lastApiCall;
		}
		
		// Cases that returned early inside the switch have already reported their own error. This
		// block reports only an API mismatch, an OTP type mismatch or an unsupported type, all as
		// ACTION_NOT_PERMITTED.
		if (!validated) {
			if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
				SdkRuntime.getLogger().error(message);				
			}
			WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_ACTION_NOT_PERMITTED, null, message, null, null), listener);
		}
		
		return validated;
	}
	
	private final void reset()
	{
		lastApiCall = null;
		lastOtpModel = null;
	}
	
	/**
	 * Returns the stored object itself, not a copy, and only when currentApiCall equals the saved
	 * API type; otherwise it returns null.
	 */
	public final SSOtpModelVO getOtpModel(WalletSdkApiType currentApiCall)
	{
		if (lastApiCall != null && lastOtpModel != null && lastApiCall == currentApiCall) {
			return lastOtpModel;
		}
		
		return null;
	}
	
	/**
	 * Copies fields into new objects so later changes to the caller's modelVO or its SSOtpVO do
	 * not alter saved state. modelVO.getOtp() must be non-null.
	 */
	public final void saveOtpModel(SSOtpModelVO modelVO, WalletSdkApiType apiType) {
		
		SSOtpModelVO otpModel = new SSOtpModelVO();
		otpModel.setWalletId(modelVO.getWalletId());
		otpModel.setLoginId(modelVO.getLoginId());
		otpModel.setLoginType(modelVO.getLoginType());
		
		SSOtpVO otp = new SSOtpVO();
		otp.setOtpType(modelVO.getOtp().getOtpType());
		otp.setOtpPacNo(modelVO.getOtp().getOtpPacNo());
		otp.setOtpValue(modelVO.getOtp().getOtpValue());
		otpModel.setOtp(otp);
		
		lastOtpModel = otpModel;
		lastApiCall = apiType;
	}
	
	/**
	 * cancel(true) interrupts the latest task if it is running. After reset, every validation or
	 * resend fails as not permitted until saveOtpModel is called again.
	 */
	public final void resetProcess() {
		if (SdkRuntime.getLogger() != null) {
			SdkRuntime.getLogger().verbose(LOG_PREFIX + "resetProcess");
		}
		
		if (pendingTask != null)
		{
			pendingTask.cancel(true);
		}
		reset();
	}
	
	/**
	 * Returns at once; the checks and the service call run on the executor thread.
	 * otpModel.getOtp() must be non-null.
	 */
	public final void performOtpValidation(final Activity activity, final SSOtpModelVO otpModel,
			                               final SSWalletSdkListener listener)
	{
		pendingTask = executor.submit(new Runnable() {
			
			@Override
			public void run() {
				if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
					SdkRuntime.getLogger().info(LOG_PREFIX + "===== performOTPValidation =====");
				}
				
				String validationMsg = "";
				// With all three fields missing, the error text becomes "SSOtpModelVO :: OtpType,
				// OtpPacNo, OtpValue".
				validationMsg += (otpModel.getOtp().getOtpType() != null) ? "" : "OtpType" + SEPARATOR;
				validationMsg += (!StringFormatUtil.isEmptyString(otpModel.getOtp().getOtpPacNo())) ? "" : "OtpPacNo" + SEPARATOR;
				validationMsg += (!StringFormatUtil.isEmptyString(otpModel.getOtp().getOtpValue())) ? "" : "OtpValue" + SEPARATOR;
				
				if (!StringFormatUtil.isEmptyString(validationMsg)) {
					validationMsg = "SSOtpModelVO :: " + validationMsg.substring(0, validationMsg.length() - SEPARATOR.length());
					WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, null, validationMsg), listener);
					return;
				}
				
				// The API type held by WalletDataStore is compared with the type saved by
				// saveOtpModel.
				if (!validateOtpRequest(otpModel, WalletDataStore.getInstance().getApiType(), listener)) {
					return;	
				}

				OtpService.getInstance().validateOtp(activity, otpModel, 
						new BaseService.ServiceCallback() {

							@Override
							public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
								
								notifyError(error, listener);
							}

							@Override
							public void onResult(SSMobileWalletCoreEnumType.ServiceType serviceType, Object result) {
								
								// After a successful validation, the data store's API type is
								// replaced with WalletSdkImpl's current one, which the next OTP
								// request will be compared against.
								WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
								
								// Reads the field once, so a reset that nulls it during the
								// callback does not break the steps below. The saved OTP value is
								// updated to the one just validated.
								SSOtpModelVO storedModel = lastOtpModel;
								SSOtpModelVO responseVo = (SSOtpModelVO) result;
								if (storedModel != null) {
									storedModel.getOtp().setOtpValue(otpModel.getOtp().getOtpValue());	
									
									// The saved wallet id is overwritten only when the response
									// supplies one.
									if (responseVo.getWalletId() != null) {
										storedModel.setWalletId(responseVo.getWalletId());
									}
									
									//Set previous WalletId since some api response does not return WalletId
									responseVo.setWalletId(storedModel.getWalletId());
									// Login id and type are copied from the saved model, so the
									// listener receives the identity used when the OTP was
									// created.
									responseVo.setLoginId(storedModel.getLoginId());
									responseVo.setLoginType(storedModel.getLoginType());
								}
								notifyResponse(responseVo, listener);
							}

							@Override
							public String submitRequest(SSMobileWalletCoreEnumType.ServiceType serviceType, String endpoint, String payload) {
															
								// Let the listener submit the request
								return listener.onSubmitRequest(payload, endpoint);
							}
							
							
						}); 
			}

			
		});
		
	
	}

	/**
	 * Needs only an OTP type. It passes the same saved-state checks as validation before asking
	 * OtpService to resend.
	 */
	public final void performOtpResend(final Activity activity, final SSOtpModelVO otpModel,
            final SSWalletSdkListener listener)
	{
		pendingTask = executor.submit(new Runnable() {
			
			@Override
			public void run() {
				if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
					SdkRuntime.getLogger().info(LOG_PREFIX + "===== performOTPResend =====");
				}
				
				String validationMsg = "";
				validationMsg += (otpModel.getOtp().getOtpType() != null) ? "" : "OtpType" + SEPARATOR;
				
				if (!StringFormatUtil.isEmptyString(validationMsg)) {
					validationMsg = "SSOtpModelVO :: " + validationMsg.substring(0, validationMsg.length() - SEPARATOR.length());
					WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, null, validationMsg), listener);
					return;
				}
				
				if (!validateOtpRequest(otpModel, WalletDataStore.getInstance().getApiType(), listener)) {
					return;	
				}
				
				OtpService.getInstance().resendOtp(activity, otpModel, new BaseService.ServiceCallback() {
					
					@Override
					public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
						notifyError(error, listener);
					}
					
					@Override
					public void onResult(SSMobileWalletCoreEnumType.ServiceType serviceType, Object result) {
						
						// The result is cast to SSOtpModelVO, so the service must return that type
						// for a resend.
						SSOtpModelVO modelVo = (SSOtpModelVO) result;
						SSOtpModelVO storedModel = lastOtpModel;
						// Captured with the model so both are re-saved as a pair under the API
						// type the OTP was created for.
						WalletSdkApiType storedApiCall = lastApiCall;
						
						if (storedModel != null) {
							modelVo.setWalletId(storedModel.getWalletId());
							modelVo.setLoginId(storedModel.getLoginId());
							modelVo.setLoginType(storedModel.getLoginType());
							// Re-saving keeps the following validation matched against the resent
							// OTP. saveOtpModel needs the result to carry a non-null OTP object;
							// if nothing was saved, the result is forwarded without saving.
							saveOtpModel(modelVo, storedApiCall);
						}
						
						notifyResponse(modelVo, listener);	
					}
					
					@Override
					public String submitRequest(SSMobileWalletCoreEnumType.ServiceType serviceType, String endpoint, String payload) {
						
						// Let the listener submit the request
						return listener.onSubmitRequest(payload, endpoint);
					}
				});
			}
		});
	
	}
}
