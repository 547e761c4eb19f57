package my.com.elnefen.SSMobileWalletSDK.sdkListener;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;

/**
 * SSMobileWalletSDK base listener. Every call the SDK makes to the server is handed to the app through
 * onSubmitRequest, which returns the server reply.
 */
public interface SSWalletSdkListener {

	/**
	 * Called with the request payload and its endpoint; returns the server reply.
	 */
	String onSubmitRequest(final String payload, final String endpoint);

	/**
	 * Called with the result of a completed call; null when the call has no result.
	 */
	void onResponseCompleted(final SSResponseVO responseVO);

	/**
	 * Called when the call fails.
	 */
	void onError(final SSError error);
}
