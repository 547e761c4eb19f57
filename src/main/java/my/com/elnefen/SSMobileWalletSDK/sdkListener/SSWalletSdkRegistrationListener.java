package my.com.elnefen.SSMobileWalletSDK.sdkListener;

import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;

/**
 * SSMobileWalletSDK listener for the registration flow.
 */
public interface SSWalletSdkRegistrationListener extends SSWalletSdkListener {

	/**
	 * Called when one-time-password validation should be performed.
	 * 
	 * @param otpModel the OTP details
	 */
	void shouldPerformOTPValidation(final SSOtpModelVO otpModel);
}
