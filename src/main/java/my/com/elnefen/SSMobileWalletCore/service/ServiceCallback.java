/*
 * Receives the outcome of a service call: onSuccess with the response object, or onError with an
 * SSError, each tagged with the service type.
 */
package my.com.elnefen.SSMobileWalletCore.service;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;

public interface ServiceCallback {
    public void onSuccess(SSMobileWalletCoreEnumType.ServiceType serviceType, Object responseObject);
    public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError ssError);
}
