package my.com.elnefen.SSMobileWalletSDK.sdkListener;

/**
 * SSMobileWalletSDK listener for the spending passthrough flow.
 */
public interface SSWalletSdkSpendingPassthroughListener extends SSWalletSdkListener {

	/**
	 * Called with a check status request payload and its endpoint; returns the server reply.
	 */
	String onSubmitCheckStatusRequest(final String payload, final String endpoint);

	/**
	 * Called when the user leaves the card detail entry.
	 */
	void onCancelledCardDetailEntry();
}
