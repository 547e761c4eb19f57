/*
 * A mutable holder for SDK settings: an app name, an Android Context, a locale string and a
 * logging switch. Every field is null, or false for the logging switch, until its setter runs.
 */
package my.com.elnefen.SSMobileWalletSDK.vo;

import android.content.Context;

import java.io.Serializable;

public class SSConfigVO implements Serializable {
    private String appUniqueName;
    private Context applicationContext;
    /**
     * The locale is kept as plain text; nothing here parses or checks it.
     */
    private String applicationLocale;
    /**
     * Logging is off by default, because a boolean field starts as false.
     */
    private boolean enableLogging;

    public String getAppUniqueName() {
        return appUniqueName;
    }

    public void setAppUniqueName(String appUniqueName) {
        this.appUniqueName = appUniqueName;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public String getApplicationLocale() {
        return applicationLocale;
    }

    public void setApplicationLocale(String applicationLocale) {
        this.applicationLocale = applicationLocale;
    }

    public boolean isEnableLogging() {
        return enableLogging;
    }

    public void setEnableLogging(boolean enableLogging) {
        this.enableLogging = enableLogging;
    }
}
