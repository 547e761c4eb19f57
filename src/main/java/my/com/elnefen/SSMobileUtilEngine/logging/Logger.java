package my.com.elnefen.SSMobileUtilEngine.logging;

/**
 * A message with arguments is formatted like String.format; a message without arguments is
 * written as it is.
 */
public interface Logger {
    boolean isVerboseEnabled();

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isWarningEnabled();

    boolean isErrorEnabled();

    void verbose(String message, Object... args);

    void debug(String message, Object... args);

    void info(String message, Object... args);

    void warning(String message, Object... args);

    void error(String message, Object... args);
}
