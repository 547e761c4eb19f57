/*
 * Gives typed read access to switches and the preferred locale in the shared Configuration, with
 * each getter looking up its key by name on every call. The constructor stores the configuration
 * in a static field, so building any SdkConfig replaces what every existing instance reads. A
 * getter called before any instance is built dereferences null.
 */
package my.com.elnefen.SSMobileWalletSDK.common.internal;

import my.com.elnefen.configuration.Configuration;

public final class SdkConfig
{
    private static Configuration configuration;

    public SdkConfig ( Configuration configuration )
    {
        SdkConfig.configuration = configuration;
    }

    public boolean isLogEnabled()
    {
        return configuration.getBoolean ( "ENABLE_LOG" );
    }

    public boolean isPerformanceLogEnabled()
    {
        return configuration.getBoolean ( "ENABLE_PERFORMANCE_LOG" );
    }

    public boolean isDefaultLocationServiceEnabled()
    {
        return configuration.getBoolean ( "DEFAULT_LOCATION_SERVICE" );
    }

    public boolean isLocationServiceMandatory()
    {
        return configuration.getBoolean ( "ENABLE_LOCATION_SERVICE_MANDATORY" );
    }

    public boolean isAnySignatureAllowed()
    {
        return configuration.getBoolean ( "ALLOW_ANY_SIGNATURE" );
    }

    public boolean isDeviceCheckMandatory()
    {
        return configuration.getBoolean ( "CHECK_DEVICE_MANDATORY" );
    }

    public boolean isScreenCaptureBackgroundEnabled()
    {
        return configuration.getBoolean ( "CAPTURE_SCREEN_BACKGROUND_ENABLED" );
    }

    public String getPreferredLocale()
    {
        return configuration.getString ( "PREFERRED_LOCALE" );
    }
}
