package my.com.elnefen.SSMobileUtilEngine.common;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;

/**
 * The device checks the service engine needs from the platform.
 */
public interface DeviceUtil {
    /**
     * Null when the network can be reached, otherwise the error to report.
     */
    SSError checkDeviceNetworkReachability();
}
