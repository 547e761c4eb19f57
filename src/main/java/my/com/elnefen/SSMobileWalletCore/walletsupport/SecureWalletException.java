package my.com.elnefen.SSMobileWalletCore.walletsupport;

/**
 * SecureWalletException class
 * Extends Exception for Wallet exceptions.
 */
public class SecureWalletException extends Exception {

    /**
     * Constructor with no parameters
     */
    public SecureWalletException() {
    }

    /**
     * Constructor with message and parent error message
     * Uses Exception(String detailMessage,Throwable throwable)
     * @param s error message
     * @param e parent exception
     */
    public SecureWalletException(String s, Exception e) {
        // Only an Exception, not any Throwable, can be passed as the cause; the message and cause
        // go unchanged to Exception.
        super(s, e);
    }
}
