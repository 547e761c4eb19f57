package my.com.elnefen.SSMobileAndroidUtilEngine.logging;

/**
 * Which switches of AndroidUtilAPI a logger follows.
 */
public enum AndroidLoggerType {
    NormalLogger,
    CoreLogger,
    PerformanceLogger
}
