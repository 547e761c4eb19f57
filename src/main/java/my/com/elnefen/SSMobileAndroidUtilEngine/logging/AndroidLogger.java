/*
 * Gates each message by a switch for its type and a shared minimum level, formats it, prints it to
 * the platform log and may append it to a file per tag. All five level methods funnel into write,
 * and the is*Enabled queries use the same isEnabled check.
 */
package my.com.elnefen.SSMobileAndroidUtilEngine.logging;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;

import my.com.elnefen.SSMobileAndroidUtilEngine.AndroidUtilAPI;
import my.com.elnefen.SSMobileUtilEngine.logging.Logger;

/**
 * Writes to android.util.Log under its tag and, when the file switch of its type is on, appends
 * to logs/<tag>.log in the application's files folder. The switches are read at each call.
 */
final class AndroidLogger implements Logger {
    private final String tag;
    private final AndroidLoggerType type;

    AndroidLogger(String tag, AndroidLoggerType type) {
        this.tag = tag;
        this.type = type;
    }

    /**
     * Core and performance types have their own switch, and every other type uses the general one.
     * The level is a shared minimum: e.g. with getLogLevel at Log.INFO (4), debug (3) is dropped
     * and warning (5) passes.
     */
    private boolean isEnabled(int priority) {
        boolean enabled;
        switch (type) {
            case CoreLogger:
                enabled = AndroidUtilAPI.isCoreLogEnabled();
                break;
            case PerformanceLogger:
                enabled = AndroidUtilAPI.isPerformanceLogEnabled();
                break;
            default:
                enabled = AndroidUtilAPI.isLogEnabled();
                break;
        }
        return enabled && priority >= AndroidUtilAPI.getLogLevel();
    }

    /**
     * File output has its own switch per type, checked only after the message has passed
     * isEnabled.
     */
    private boolean isFileEnabled() {
        switch (type) {
            case CoreLogger:
                return AndroidUtilAPI.isCoreLogFileEnabled();
            case PerformanceLogger:
                return AndroidUtilAPI.isPerformanceLogFileEnabled();
            default:
                return AndroidUtilAPI.isLogFileEnabled();
        }
    }

    private void write(int priority, String message, Object... args) {
        if (!isEnabled(priority)) {
            return;
        }
        // String.valueOf turns a null message into the text "null".
        String text = String.valueOf(message);
        // Without a % in the message, arguments are appended after " : ", e.g. ("Saved", 3) gives
        // "Saved : 3". With no arguments the message is printed as is, % included.
        if (args != null && args.length > 0 && text.indexOf('%') < 0) {
            StringBuilder builder = new StringBuilder(text);
            for (Object arg : args) {
                builder.append(" : ").append(arg);
            }
            text = builder.toString();
        } else if (args != null && args.length > 0) {
            try {
                // With a %, the message is used as a format string with English number formatting.
                // If it does not match the arguments, they are appended with single spaces
                // instead, e.g. ("Rate %d", "x") gives "Rate %d x".
                text = String.format(Locale.ENGLISH, text, args);
            } catch (IllegalFormatException ex) {
                StringBuilder builder = new StringBuilder(text);
                for (Object arg : args) {
                    builder.append(' ').append(arg);
                }
                text = builder.toString();
            }
        }
        // Printed to the platform log before the file, so a failed file write still leaves the
        // logcat line.
        Log.println(priority, tag, text);
        if (isFileEnabled()) {
            writeFile(priority, text);
        }
    }

    /**
     * synchronized on this logger, so lines written through one instance from two threads do not
     * interleave.
     */
    private synchronized void writeFile(int priority, String text) {
        Context context = AndroidUtilAPI.getContext();
        // Without a context there is no files folder, so only the file line is skipped.
        if (context == null) {
            return;
        }
        File folder = new File(context.getFilesDir(), "logs");
        // The folder is made on first use; if it cannot be made, the line is dropped without a
        // warning.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
        // Opened in append mode and closed after each line.
        try (Writer writer = new FileWriter(new File(folder, tag + ".log"), true)) {
            // The priority indexes the letter string. Every caller passes a Log constant from
            // VERBOSE (2) to ERROR (6), e.g. Log.WARN (5) gives 'W'.
            writer.write(time + " " + "??VDIWEA".charAt(priority) + " " + text + "\n");
        } catch (IOException ex) {
            // Failures go to logcat only and are never thrown to the caller.
            Log.w(tag, "Log file not written: " + ex.getMessage());
        }
    }

    @Override
    public boolean isVerboseEnabled() {
        return isEnabled(Log.VERBOSE);
    }

    @Override
    public boolean isDebugEnabled() {
        return isEnabled(Log.DEBUG);
    }

    @Override
    public boolean isInfoEnabled() {
        return isEnabled(Log.INFO);
    }

    @Override
    public boolean isWarningEnabled() {
        return isEnabled(Log.WARN);
    }

    @Override
    public boolean isErrorEnabled() {
        return isEnabled(Log.ERROR);
    }

    @Override
    public void verbose(String message, Object... args) {
        write(Log.VERBOSE, message, args);
    }

    @Override
    public void debug(String message, Object... args) {
        write(Log.DEBUG, message, args);
    }

    @Override
    public void info(String message, Object... args) {
        write(Log.INFO, message, args);
    }

    @Override
    public void warning(String message, Object... args) {
        write(Log.WARN, message, args);
    }

    @Override
    public void error(String message, Object... args) {
        write(Log.ERROR, message, args);
    }
}
