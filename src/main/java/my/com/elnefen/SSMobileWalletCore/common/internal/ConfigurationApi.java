/*
 * Forwards setup and configuration lookup to SdkCore's static state. Call initialize first,
 * because getConfiguration returns whatever SdkCore holds, which is null until then.
 */
package my.com.elnefen.SSMobileWalletCore.common.internal;

import android.content.Context;

import my.com.elnefen.configuration.Configuration;
import my.com.elnefen.configuration.ConfigurationTarget;

public class ConfigurationApi {
    public static final void initialize(final Context context, final ConfigurationTarget configurationTarget) {
        SdkCore.initialize(context, configurationTarget);
    }
    public static final Configuration getConfiguration() {
        return SdkCore.getConfiguration();
    }
}
