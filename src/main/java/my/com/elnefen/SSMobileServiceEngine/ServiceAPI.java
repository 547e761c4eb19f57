/*
 * Holds the loggers, HTTP handler, device helper, encryption and GZIP flags, and custom header map
 * that the service layer needs. All are fixed at construction and read through getters. The DAO
 * class map and the message DAO class are static and reached through static getters, with no
 * instance.
 */
package my.com.elnefen.SSMobileServiceEngine;

import java.util.HashMap;

import my.com.elnefen.SSMobileHttpEngine.integration.HttpHandler;
import my.com.elnefen.SSMobileServiceEngine.dao.BaseMessageDAO;
import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileUtilEngine.common.DeviceUtil;
import my.com.elnefen.SSMobileUtilEngine.logging.Logger;

public final class ServiceAPI {
    private final Logger logger;
    private final Logger performanceLogger;
    private final HttpHandler httpModule;
    private final DeviceUtil device;

    private final boolean enableServiceEncryption;
    private final boolean enableGZIP;

    private static HashMap<String, Class<? extends BaseModelDAO>> baseModelDAOChildMap;
    private static Class<? extends BaseMessageDAO> baseMessageDAOChildClass;
    private final HashMap<String, String> customHttpHeaderMap;


    /**
     * Null until a ServiceAPI has been constructed with a non-null class.
     */
    public static Class<? extends BaseMessageDAO> getBaseMessageDAOChildClass() {
        return baseMessageDAOChildClass;
    }

    public static HashMap<String, Class<? extends BaseModelDAO>> getBaseModelDAOChildMap() {
        return baseModelDAOChildMap;
    }

    public ServiceAPI(Logger logger, Logger performanceLogger, HttpHandler httpModule, DeviceUtil device,
                      boolean enableServiceEncryption, boolean enableGZIP,
                      HashMap<String, Class<? extends BaseModelDAO>> paraBaseModelDAOChildMap,
                      Class<? extends BaseMessageDAO> paraBaseMessageDAOChildClass,
                      HashMap<String, String> paraHttpHeaderMap) {
        // Only these four are required; the two flags, both DAO arguments and the header map may
        // be null.
        if(logger == null || performanceLogger == null || httpModule == null || device == null){
            throw new IllegalArgumentException();
        }

        this.logger = logger;
        this.performanceLogger = performanceLogger;
        this.httpModule = httpModule;
        this.device = device;
        this.enableServiceEncryption = enableServiceEncryption;
        this.enableGZIP = enableGZIP;

        // Written to static fields, so constructing another ServiceAPI replaces, for every reader,
        // the values an earlier instance set.
        ServiceAPI.baseModelDAOChildMap = paraBaseModelDAOChildMap;
        ServiceAPI.baseMessageDAOChildClass = paraBaseMessageDAOChildClass;

        // The caller's map is stored by reference, so later changes the caller makes show through
        // getCustomHttpHeaderMap.
        this.customHttpHeaderMap = paraHttpHeaderMap;
    }

    public final HashMap<String, String> getCustomHttpHeaderMap() {
        return customHttpHeaderMap;
    }

    public final DeviceUtil getDevice() {
        return device;
    }

    public final HttpHandler getHttpModule() {
        return httpModule;
    }

    public final Logger getLogger(){
        return logger;
    }

    public final Logger getPerformanceLogger() {
        return performanceLogger;
    }

    public final boolean isEnableGZIP() {
        return enableGZIP;
    }

    public final boolean isEnableServiceEncryption() {
        return enableServiceEncryption;
    }
}
