/*
 * Exposes wallet core settings as typed getters, each of which looks up one fixed key string in a
 * Configuration and returns it as a boolean, int or String. The Configuration sits in a static
 * field that the constructor overwrites, so every AppConfig instance reads from the most recently
 * passed Configuration. At least one instance must be constructed before any getter is called,
 * because until then the field is null and every getter throws a NullPointerException.
 */
package my.com.elnefen.SSMobileWalletCore.common;

import my.com.elnefen.configuration.Configuration;

/**
 * Wallet core configuration parameters
 */
public final class AppConfig {

    // Configuration parameters
    private static Configuration configuration;

    // Constructor
    public AppConfig(Configuration config) {
        // Assigns the shared static field rather than a per-instance one, so constructing a second
        // AppConfig with a different Configuration changes what every existing instance returns.
        configuration = config;
    }

    // Configuration getters
    // isCoreLogEnabled
    public boolean isCoreLogEnabled() {
        // Nothing is cached here, so each call returns whatever the Configuration gives for the
        // key at that moment.
        return configuration.getBoolean("ENABLE_CORE_LOG");
    }

    // isCoreLogFileEnabled
    public boolean isCoreLogFileEnabled() {
        return configuration.getBoolean("ENABLE_CORE_LOG_FILE");
    }

    // isLogEnabled
    public boolean isLogEnabled() {
        return configuration.getBoolean("ENABLE_LOG");
    }

    // isLogFileEnabled
    public boolean isLogFileEnabled() {
        return configuration.getBoolean("ENABLE_LOG_FILE");
    }

    // isPerformanceLogEnabled
    public boolean isPerformanceLogEnabled() {
        return configuration.getBoolean("ENABLE_PERFORMANCE_LOG");
    }

    // isPerformanceLogFileEnabled
    public boolean isPerformanceLogFileEnabled() {
        return configuration.getBoolean("ENABLE_PERFORMANCE_LOG_FILE");
    }

    // isControlLoggerExternallyAllowed
    public boolean isControlLoggerExternallyAllowed() {
        return configuration.getBoolean("ALLOW_CONTROL_LOGGER_EXTERNALLY");
    }

    // getLogLevel
    public int getLogLevel() {
        // Passed through as an int; no range check is made here, so any number the Configuration
        // holds is returned as is.
        return configuration.getInteger("LOG_LEVEL");
    }

    // getWalletAppId
    public String getWalletAppId() {
        return configuration.getString("WALLET_APP_ID");
    }

    // getServerIp
    public String getServerIp() {
        return configuration.getString("SERVER_IP");
    }

    // getServerPort
    public String getServerPort() {
        // The port comes back as a String, not an int, so callers must parse it before any numeric
        // use.
        return configuration.getString("SERVER_PORT");
    }

    // isSimulateMode
    public boolean isSimulateMode() {
        return configuration.getBoolean("SIMULATE_MODE");
    }

    // isCheckDeviceMandatory
    public boolean isCheckDeviceMandatory() {
        return configuration.getBoolean("CHECK_DEVICE_MANDATORY");
    }


    // getPreferredLocale
    public String getPreferredLocale() {
        return configuration.getString("PREFERRED_LOCALE");
    }


    // isCaptureScreenBackgroundEnabled
    public boolean isCaptureScreenBackgroundEnabled() {
        return configuration.getBoolean("CAPTURE_SCREEN_BACKGROUND_ENABLED");
    }

    // isServiceEncryptionEnabled
    public boolean isServiceEncryptionEnabled() {
        return configuration.getBoolean("ENABLE_SERVICE_ENCRYPTION");
    }

    // isGzipEnabled
    public boolean isGzipEnabled() {
        return configuration.getBoolean("ENABLE_GZIP");
    }

    // isBypassSslValidation
    public boolean isBypassSslValidation() {
        return configuration.getBoolean("BYPASS_SSL_VALIDATION");
    }

    // isGetAllHttpCookiesEnabled
    public boolean isGetAllHttpCookiesEnabled() {
        return configuration.getBoolean("ENABLE_GET_ALL_HTTP_COOKIES");
    }

    // getCertificatePinningSha256
    public String getCertificatePinningSha256() {
        // Returned exactly as stored, with no decoding or format check done here.
        return configuration.getString("CERTIFICATE_PINNING_SHA256");
    }

    // isWebViewBypassSslCertsEnabled
    public boolean isWebViewBypassSslCertsEnabled() {
        return configuration.getBoolean("ENABLE_WEB_VIEW_BYPASS_SSL_CERTS");
    }

}
