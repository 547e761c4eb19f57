package my.com.elnefen.SSMobileWalletSDK.sdkListener;

import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;

/**
 * SSMobileWalletSDK listener for the login flow.
 */
public interface SSWalletSdkLoginListener extends SSWalletSdkListener {

	/**
	 * Called when one-time-password validation should be performed.
	 */
	void shouldPerformOTPValidation(final SSOtpModelVO otpModel);
}
