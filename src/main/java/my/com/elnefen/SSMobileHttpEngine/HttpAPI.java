/*
 * Holds the HTTP layer settings, all fixed at construction: the general and performance loggers,
 * the handler type, whether all cookies are collected, whether SSL certificate checks are
 * bypassed, and the certificate pin text. Every field is final and there are no setters, so the
 * values never change after the constructor returns.
 */
package my.com.elnefen.SSMobileHttpEngine;

import my.com.elnefen.SSMobileHttpEngine.integration.HttpHandlerType;
import my.com.elnefen.SSMobileUtilEngine.logging.Logger;

public final class HttpAPI {
    private final Logger logger;
    private final Logger performanceLogger;
    private final HttpHandlerType httpType;
    private final boolean enableGetAllHttpCookies;
    private final boolean enableBypassSSLCerts;
    private final String certificatePinningSha256;

    public HttpAPI(Logger logger, Logger performanceLogger, HttpHandlerType httpType,
                   boolean enableGetAllHttpCookies, boolean enableBypassSSLCerts,
                   String certificatePinningSha256) {
        // Only these three are required; the pin string may be null and the booleans need no
        // check, so getLogger, getPerformanceLogger and getHttpType never return null.
        if (logger == null || performanceLogger == null || httpType == null) {
            throw new IllegalArgumentException();
        }

        this.logger = logger;
        this.performanceLogger = performanceLogger;
        this.httpType = httpType;
        this.enableGetAllHttpCookies = enableGetAllHttpCookies;
        this.enableBypassSSLCerts = enableBypassSSLCerts;
        this.certificatePinningSha256 = certificatePinningSha256;
    }

    public final Logger getLogger() {
        return logger;
    }

    public final Logger getPerformanceLogger() {
        return performanceLogger;
    }

    public final HttpHandlerType getHttpType() {
        return httpType;
    }

    public final boolean isEnableGetAllHttpCookies() {
        return enableGetAllHttpCookies;
    }

    public final boolean isEnableBypassSSLCerts() {
        return enableBypassSSLCerts;
    }

    /**
     * The configured pins, still AES-encrypted with the runtime key; null when none are set.
     */
    public final String getCertificatePinningSha256() {
        return certificatePinningSha256;
    }
}
