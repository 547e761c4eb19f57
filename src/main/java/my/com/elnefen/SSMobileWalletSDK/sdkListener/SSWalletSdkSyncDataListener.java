package my.com.elnefen.SSMobileWalletSDK.sdkListener;

/**
 * SSMobileWalletSDK listener for the sync data flow.
 */
public interface SSWalletSdkSyncDataListener extends SSWalletSdkListener {

	/**
	 * Called with a check status request payload and its endpoint; returns the server reply.
	 */
	String onSubmitCheckStatusRequest(final String payload, final String endpoint);

	/**
	 * Called with the CDCVM update request payload and its endpoint; returns the server reply.
	 */
	String onSubmitUpdateCdcvmRequest(final String payload, final String endpoint);
}
