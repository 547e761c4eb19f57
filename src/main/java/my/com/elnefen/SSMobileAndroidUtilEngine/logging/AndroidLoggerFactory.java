/*
 * Creates a new AndroidLogger for a tag on every call; the core and performance variants only fix
 * the AndroidLoggerType passed to getLogger.
 */
package my.com.elnefen.SSMobileAndroidUtilEngine.logging;

import my.com.elnefen.SSMobileUtilEngine.logging.Logger;

public final class AndroidLoggerFactory {

    private AndroidLoggerFactory() {
    }

    public static Logger getLogger(String tag, AndroidLoggerType type) {
        return new AndroidLogger(tag, type);
    }

    public static Logger getCoreLogger(String tag) {
        return getLogger(tag, AndroidLoggerType.CoreLogger);
    }

    public static Logger getPerformanceLogger(String tag) {
        return getLogger(tag, AndroidLoggerType.PerformanceLogger);
    }
}
