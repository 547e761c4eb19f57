package my.com.elnefen.SSMobileWalletSDK.common;

/**
 * Thrown by the public SDK calls when a required argument is null or empty.
 */
public class NullArgumentException extends Exception {

	public NullArgumentException() {
		super();
	}

	public NullArgumentException(String message) {
		super(message);
	}
}
