package my.com.elnefen.SSMobileWalletSDK.sdkListener;

import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;

/**
 * SSMobileWalletSDK listener for the change mobile number flow.
 */
public interface SSWalletSdkChangeMobileNumberListener extends SSWalletSdkListener {

	/**
	 * Called when one-time-password validation should be performed.
	 */
	void shouldPerformOTPValidation(final SSOtpModelVO otpModel);
}
