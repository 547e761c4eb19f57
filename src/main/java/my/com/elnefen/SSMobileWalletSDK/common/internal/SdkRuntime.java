/*
 * Static holder for the SDK's process-wide configuration, Android context and logger. initialize
 * must run first, and until then every getter returns null. It sets core logging on or off,
 * initializes ConfigurationApi for the production target, wraps the resulting configuration in
 * SdkConfig, creates the logger and keeps the application context. If warnings are enabled, it
 * then logs the SDK and utility-library version lines.
 */
package my.com.elnefen.SSMobileWalletSDK.common.internal;

import android.content.Context;

import my.com.elnefen.SSMobileAndroidUtilEngine.AndroidUtilAPI;
import my.com.elnefen.SSMobileAndroidUtilEngine.logging.AndroidLoggerFactory;
import my.com.elnefen.SSMobileAndroidUtilEngine.logging.AndroidLoggerType;
import my.com.elnefen.SSMobileUtilEngine.logging.Logger;
import my.com.elnefen.SSMobileWalletCore.common.internal.ConfigurationApi;
import my.com.elnefen.SSMobileWalletCore.common.internal.SdkCore;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.vo.SSConfigVO;
import my.com.elnefen.configuration.ConfigurationTarget;

public class SdkRuntime
{
    private static SdkConfig  config;
    private static Context    context;
    private static Logger     logger;

    /**
     * The constructor is private because every member is static, so the class is never
     * instantiated.
     */
    private SdkRuntime()
    {
    }

    public static Logger getLogger()
    {
        return logger;
    }

    /**
     * Replaces the stored context; a later initialize overwrites it with the application context
     * taken from the config object.
     */
    public static void setContext ( Context context )
    {
        SdkRuntime.context = context;
    }

    public static void initialize ( SSConfigVO configVO )
    {
        SdkCore.setLoggingEnabled ( configVO.isEnableLogging() );
        // Must run before SdkConfig is built, because the next line reads
        // ConfigurationApi.getConfiguration(). The target is always "production".
        ConfigurationApi.initialize ( configVO.getApplicationContext(), ConfigurationTarget.valueOf ( "production" ) );
        config = new SdkConfig ( ConfigurationApi.getConfiguration() );
        logger = AndroidLoggerFactory.getLogger ( "SSMobileWalletSDK", AndroidLoggerType.NormalLogger );
        context = configVO.getApplicationContext();

        // The logger is assigned just above, so this call cannot dereference null.
        if ( SdkRuntime.getLogger().isWarningEnabled() )
        {
            SdkRuntime.getLogger().warning ( "===== [[ SSMobileWalletSdk-production - " + SSMobileWalletSdkConstant.WALLET_SDK_VERSION + " ]] =====" );
            SdkRuntime.getLogger().warning ( "Components Version ::" );
            SdkRuntime.getLogger().warning ( "SSMobileAndroidUtilEngine - " + AndroidUtilAPI.getLibraryVersion() );
        }
    }

    public static SdkConfig getConfig()
    {
        return config;
    }

    public static Context getContext()
    {
        return context;
    }
}
