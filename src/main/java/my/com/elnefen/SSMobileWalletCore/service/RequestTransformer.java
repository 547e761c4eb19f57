/*
 * Declares the hook that turns a request payload into a string, given its service type and
 * endpoint.
 */
package my.com.elnefen.SSMobileWalletCore.service;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;

public interface RequestTransformer {

    public String transform(SSMobileWalletCoreEnumType.ServiceType serviceType, String endpoint, String payload);
}
