/*
 * Static entry points that hand every request to the CoreServiceManager singleton, which does the
 * work. The three execute methods differ only in whether a RequestTransformer is passed and which
 * background flag is sent. cancelAll asks that same singleton to disconnect.
 */
package my.com.elnefen.SSMobileWalletCore.service;

import android.content.Context;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletCore.service.internal.CoreServiceManager;

public final class ServiceInvoker {

    public static final void cancelAll() {
        CoreServiceManager.getInstance().disconnectAll();
    }

    /**
     * Same as executeWithFlag with background false; no transformer is applied.
     */
    public static final void execute(Context context, SSMobileWalletCoreEnumType.ServiceType serviceType, Object requestObject, ServiceCallback serviceCallback) {
        CoreServiceManager.getInstance().startService(context, serviceType, requestObject,serviceCallback, false);
    }

    public static final void executeWithTransformer(Context context, SSMobileWalletCoreEnumType.ServiceType serviceType, Object requestObject, RequestTransformer requestTransformer, ServiceCallback serviceCallback) {
        // Uses the six-argument startService overload, the only path here that passes a
        // RequestTransformer; background is fixed to false.
        CoreServiceManager.getInstance().startService(context, serviceType, requestObject, requestTransformer, serviceCallback, false);
    }

    public static final void executeWithFlag(Context context, SSMobileWalletCoreEnumType.ServiceType serviceType, Object requestObject, boolean background, ServiceCallback serviceCallback) {
        // The background value is passed through unchanged and no transformer is applied.
        CoreServiceManager.getInstance().startService(context, serviceType, requestObject,serviceCallback, background);
    }
}
