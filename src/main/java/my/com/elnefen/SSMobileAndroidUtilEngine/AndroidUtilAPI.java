package my.com.elnefen.SSMobileAndroidUtilEngine;

import android.content.Context;

/**
 * Entry point of the engine: init keeps the application context and the settings that the
 * loggers, the storage and the location service read.
 */
public final class AndroidUtilAPI {
    private static final String LIBRARY_VERSION = "1.0.0";

    private static Context context;
    private static boolean logEnabled;
    private static boolean logFileEnabled;
    private static boolean coreLogEnabled;
    private static boolean coreLogFileEnabled;
    private static boolean performanceLogEnabled;
    private static boolean performanceLogFileEnabled;
    private static int logLevel;
    private static long locationUpdateInterval;
    private static int locationMinDistance;

    private AndroidUtilAPI() {
    }

    /**
     * logLevel is the lowest android.util.Log priority written (2 verbose to 6 error). The
     * location service asks for an update at most every locationUpdateInterval milliseconds and
     * after a move of locationMinDistance metres.
     */
    public static void init(Context inContext, boolean log, boolean logFile, boolean coreLog, boolean coreLogFile,
                            boolean performanceLog, boolean performanceLogFile, int inLogLevel,
                            long inLocationUpdateInterval, int inLocationMinDistance) {
        context = inContext.getApplicationContext() != null ? inContext.getApplicationContext() : inContext;
        logEnabled = log;
        logFileEnabled = logFile;
        coreLogEnabled = coreLog;
        coreLogFileEnabled = coreLogFile;
        performanceLogEnabled = performanceLog;
        performanceLogFileEnabled = performanceLogFile;
        logLevel = inLogLevel;
        locationUpdateInterval = inLocationUpdateInterval;
        locationMinDistance = inLocationMinDistance;
    }

    public static String getLibraryVersion() {
        return LIBRARY_VERSION;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static boolean isLogFileEnabled() {
        return logFileEnabled;
    }

    public static boolean isCoreLogEnabled() {
        return coreLogEnabled;
    }

    public static boolean isCoreLogFileEnabled() {
        return coreLogFileEnabled;
    }

    public static boolean isPerformanceLogEnabled() {
        return performanceLogEnabled;
    }

    public static boolean isPerformanceLogFileEnabled() {
        return performanceLogFileEnabled;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static long getLocationUpdateInterval() {
        return locationUpdateInterval;
    }

    public static int getLocationMinDistance() {
        return locationMinDistance;
    }
}
