package my.com.elnefen.SSMobileWalletCore.walletsupport;

/**
 * Encapsulates ProcessingException.
 */
public class ProcessingException extends Exception {

    /**
     * Constructor with no parameters
     */
    public ProcessingException() {
    }

    /**
     * Constructor with message and parent error message
     * Uses Exception(String detailMessage,Throwable throwable)
     * @param s error message
     * @param e parent exception
     */
    public ProcessingException(String s,Exception e) {
        // The cause must be an Exception rather than any Throwable; message and cause pass
        // straight to Exception.
        super(s,e);
    }
}
