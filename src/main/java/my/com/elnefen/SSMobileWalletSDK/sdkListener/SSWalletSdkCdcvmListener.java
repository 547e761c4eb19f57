package my.com.elnefen.SSMobileWalletSDK.sdkListener;

import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;

/**
 * SSMobileWalletSDK listener for the cardholder device CVM flows.
 */
public interface SSWalletSdkCdcvmListener extends SSWalletSdkListener {

	/**
	 * Called when the user cancels the CDCVM screen.
	 */
	void onCancelledCdcvm();

	/**
	 * Called with the CDCVM update request payload and its endpoint; returns the server reply.
	 */
	String onSubmitUpdateCdcvmRequest(final String payload, final String endpoint);

	/**
	 * Called when one-time-password validation should be performed.
	 */
	void shouldPerformOTPValidation(final SSOtpModelVO otpModel);
}
