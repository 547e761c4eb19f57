/*
 * Passes service calls from the public ServiceType API to the shared online CoreServiceTask,
 * translating each ServiceType to its CoreServiceType and queuing the work there. disconnectAll
 * cancels that task's current work. The manager is a lazily created singleton.
 */
package my.com.elnefen.SSMobileWalletCore.service.internal;

import android.content.Context;

import junit.framework.Assert;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints;
import my.com.elnefen.SSMobileWalletCore.service.RequestTransformer;
import my.com.elnefen.SSMobileWalletCore.service.ServiceCallback;

public class CoreServiceManager {

    private static volatile CoreServiceManager instance;

    /**
     * The assertion throws if an instance already exists, so constructing directly after
     * getInstance has run fails.
     */
    public CoreServiceManager() {
        Assert.assertTrue("Duplication of singleton instance", instance == null);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance. The volatile field makes the finished reference visible to other
     * threads.
     */
    public static final CoreServiceManager getInstance() {

        if (CoreServiceManager.instance == null) {

            synchronized (CoreServiceManager.class) {
                if (CoreServiceManager.instance == null) {
                    CoreServiceManager.instance = new CoreServiceManager();
                }
            }

        }

        return CoreServiceManager.instance;
    }

    /**
     * No transformer is passed, so requests never take the transformer payload route. Note the
     * callback comes before the parameter in the forwarded call.
     */
    public void startService(Context context, SSMobileWalletCoreEnumType.ServiceType serviceType, Object parameter, ServiceCallback callback, boolean background) {
        CoreServiceTask.getDefaultInstance().startServiceInBackground(context, ServiceEndpoints.CoreServiceType.fromServiceType(serviceType), callback, parameter, background, null);
    }

    /**
     * With a non-null transformer and token-based support on, every message is sent through the
     * transformer instead of the service handler.
     */
    public void startService(Context context, SSMobileWalletCoreEnumType.ServiceType serviceType, Object parameter, RequestTransformer dataListener, ServiceCallback callback, boolean background) {
        CoreServiceTask.getDefaultInstance().startServiceInBackground(context, ServiceEndpoints.CoreServiceType.fromServiceType(serviceType), callback, parameter, background, dataListener);
    }

    public final void disconnectAll() {
        CoreServiceTask.getDefaultInstance().disconnectAllServices();
    }

}
