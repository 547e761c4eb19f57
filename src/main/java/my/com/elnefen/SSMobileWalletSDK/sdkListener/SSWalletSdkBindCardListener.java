package my.com.elnefen.SSMobileWalletSDK.sdkListener;

/**
 * SSMobileWalletSDK listener for the bind card flow.
 */
public interface SSWalletSdkBindCardListener extends SSWalletSdkListener {

	/**
	 * Called with a bind card check status request payload and its endpoint; returns the server reply.
	 */
	String onSubmitBindCardCheckStatusRequest(final String payload, final String endpoint);

	/**
	 * Called when the user leaves the card detail entry.
	 */
	void onCancelledCardDetailEntry();
}
