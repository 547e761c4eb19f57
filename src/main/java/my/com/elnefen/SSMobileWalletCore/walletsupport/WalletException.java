package my.com.elnefen.SSMobileWalletCore.walletsupport;

/**
 * WalletException class
 * Extends Exception for Wallet exceptions.
 */
public class WalletException extends Exception {

    /**
     * Constructor with no parameters
     */
    public WalletException() {
    }

    /**
     * Constructor with message and parent error message
     * Uses Exception(String detailMessage,Throwable throwable)
     * @param s error message
     * @param e parent exception
     */
    public WalletException(String s, Exception e) {
        // The cause must be an Exception, not any Throwable; both arguments go unchanged to the
        // Exception constructor.
        super(s, e);
    }
}
