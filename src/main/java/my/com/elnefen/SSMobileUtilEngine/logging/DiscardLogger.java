/*
 * Implements every Logger method as a no-op. The level checks all return false, so a caller that
 * tests a level before logging skips the call. The write methods ignore both message and
 * arguments.
 */
package my.com.elnefen.SSMobileUtilEngine.logging;

/**
 * A logger that writes nothing; every level reports disabled.
 */
public class DiscardLogger implements Logger {
    @Override
    public boolean isVerboseEnabled() {
        return false;
    }

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public boolean isInfoEnabled() {
        return false;
    }

    @Override
    public boolean isWarningEnabled() {
        return false;
    }

    @Override
    public boolean isErrorEnabled() {
        return false;
    }

    /**
     * The arguments are never formatted, so a format string that does not match them raises
     * nothing here.
     */
    @Override
    public void verbose(String message, Object... args) {
    }

    @Override
    public void debug(String message, Object... args) {
    }

    @Override
    public void info(String message, Object... args) {
    }

    @Override
    public void warning(String message, Object... args) {
    }

    @Override
    public void error(String message, Object... args) {
    }
}
