/*
 * Builds the wallet SDK's process-wide state from a raw configuration resource and keeps it in
 * static fields. initialize chooses a configuration setup from isTokenBasedSupported, reads the
 * resource into a Configuration, and wraps it in an AppConfig. It then passes the AppConfig flags
 * to AndroidUtilAPI, creates the core and performance loggers, and builds an HttpHandler. Last, it
 * builds a ServiceHandler that gets the model-DAO map and the partner parameters from the two
 * private builders. The static getters expose the results and return null until initialize has
 * run. setLoggingEnabled only has an effect when it is called before initialize.
 */
package my.com.elnefen.SSMobileWalletCore.common.internal;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.AndroidUtilAPI;
import my.com.elnefen.SSMobileAndroidUtilEngine.common.AndroidDeviceUtil;
import my.com.elnefen.SSMobileAndroidUtilEngine.logging.AndroidLoggerFactory;
import my.com.elnefen.SSMobileHttpEngine.HttpAPI;
import my.com.elnefen.SSMobileHttpEngine.integration.HttpHandler;
import my.com.elnefen.SSMobileHttpEngine.integration.HttpHandlerType;
import my.com.elnefen.SSMobileServiceEngine.ServiceAPI;
import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileServiceEngine.integration.ServiceHandler;
import my.com.elnefen.SSMobileServiceEngine.integration.ServiceHandlerType;
import my.com.elnefen.SSMobileUtilEngine.common.DeviceUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.logging.Logger;
import my.com.elnefen.SSMobileWalletCore.common.AppConfig;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.BindCardModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.ChangeMobileNumberModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.ChangePasswordModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.DirectSpendingModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.InitModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.LoginModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.LogoutModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.MerchantListModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.OtpModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.RegisterModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.SpendingModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.SuperksModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.TopUpModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.TransactionHistoryModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.UpdateProfileModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.WalletCardModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.WalletTransferModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.WithdrawalModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.internal.dao.MessageDAO;
import my.com.elnefen.configuration.Configuration;
import my.com.elnefen.configuration.ConfigurationFactory;
import my.com.elnefen.configuration.ConfigurationTarget;

/**
 * The class holds only static state, so a second call to initialize replaces every handler and
 * logger for the whole process.
 */
public class SdkCore {
    private static Logger coreLogger;
    private static Logger performanceLogger;
    private static Context context;
    private static AppConfig appConfig;
    private static Configuration configuration;
    private static ServiceHandler serviceHandler;
    private static HttpHandler httpHandler;
    /**
     * Read only by initialize, and only when the configuration allows external logger control. It
     * defaults to false, which silences the main, core and performance logs in that mode.
     */
    private static boolean loggingEnabled = false;
    /**
     * The private constructor blocks instances, since all members are static.
     */
    private SdkCore() {
    }
    public static Logger getCoreLogger() {
        return coreLogger;
    }
    /**
     * The two branches differ in three places. The first adds the "sdk_" file prefix, gates
     * logging by loggingEnabled, and uses the default HTTP and payload-token handlers. The second
     * uses OkHttp and online-token handlers.
     */
    public static void initialize(Context inContext, ConfigurationTarget configurationTarget) {
        context = inContext;
        // isTokenBasedSupported returns a constant true, so this branch is the one taken.
        if (isTokenBasedSupported()) {
            try {
                String configurationFileName = ConfigurationFactory.getConfigurationFileName(
                        configurationTarget);
                // For example, if the factory names the file "x", this looks up the raw resource
                // "sdk_x".
                configurationFileName = "sdk_" + configurationFileName;
                // Android's getIdentifier returns 0 when no such raw resource exists.
                // openRawResource(0) then throws, and the catch below handles that.
                int resourceId = context.getResources().getIdentifier(configurationFileName,
                                                                      "raw",
                                                                      context.getPackageName());
                InputStream inputStream = context.getResources().openRawResource(resourceId);
                configuration = ConfigurationFactory.get(configurationTarget, inputStream);
                appConfig = new AppConfig(configuration);
            } catch(Exception ex) {
                // ex is never null here, so assertNull always fails. It throws JUnit's
                // AssertionFailedError with the original message, so initialize stops before it
                // builds any loggers or handlers.
                Assert.assertNull(ex.getMessage(), ex);
            }
            // When the logger is controlled externally, the flag set by setLoggingEnabled gates the loggers
            boolean loggerControl = appConfig.isControlLoggerExternallyAllowed();
            // With external control on and loggingEnabled false, the main, core and performance
            // logs are all off. The file-logging flags and the log level still come from the
            // config.
            AndroidUtilAPI.init(inContext,
                                loggerControl ? loggingEnabled : getAppConfig().isLogEnabled(),
                                getAppConfig().isLogFileEnabled(),
                                loggerControl ? (loggingEnabled && getAppConfig().isCoreLogEnabled()) : getAppConfig().isCoreLogEnabled(),
                                getAppConfig().isCoreLogFileEnabled(),
                                loggerControl ? (loggingEnabled && getAppConfig().isPerformanceLogEnabled()) : getAppConfig().isPerformanceLogEnabled(),
                                getAppConfig().isPerformanceLogFileEnabled(),
                                getAppConfig().getLogLevel(),
                                60000L,
                                0);
            // The loggers are created only after AndroidUtilAPI.init has received the flags above.
            // Both loggers are then passed into HttpAPI and ServiceAPI through the getters.
            coreLogger = AndroidLoggerFactory.getCoreLogger("SSMobileWalletCore");
            performanceLogger = AndroidLoggerFactory.getPerformanceLogger("PerformanceTest");

            // This branch uses the default HTTP handler type and, like the other branch, passes
            // the configured SHA-256 certificate pins.
            HttpAPI httpAPI = new HttpAPI(getCoreLogger(),
                                          getPerformanceLogger(),
                                          HttpHandlerType.HttpHandlerTypeDefault,
                                          getAppConfig().isGetAllHttpCookiesEnabled(),
                                          getAppConfig().isBypassSslValidation(),
                                          getAppConfig().getCertificatePinningSha256());
            // The handler is stored statically and also given to ServiceAPI below, so service
            // calls and getHttpHandler share one instance.
            httpHandler = HttpHandler.init(httpAPI);

            // The adapter hands the engine's network check to the Android-specific reachability
            // check.
            DeviceUtil deviceUtil = new DeviceUtil() {
                @Override
                public SSError checkDeviceNetworkReachability() {
                    return AndroidDeviceUtil.checkNetworkReachability();
                }
            };
            // buildPartnerParams reads getAppConfig, so this call depends on the AppConfig created
            // earlier in this branch.
            ServiceAPI serviceAPI = new ServiceAPI(getCoreLogger(),
                                                   getPerformanceLogger(),
                                                   httpHandler,
                                                   deviceUtil,
                                                   getAppConfig().isServiceEncryptionEnabled(),
                                                   getAppConfig().isGzipEnabled(),
                                                   buildModelDaoMap(),
                                                   MessageDAO.class,
                                                   buildPartnerParams());
            // Payload-token mode for the service layer. The other branch uses online-token mode
            // instead.
            serviceHandler = ServiceHandler.init(serviceAPI, ServiceHandlerType.ServiceHandlerTypePayloadTokenBased);
        } else {
            try {
                String configurationFileName = ConfigurationFactory.getConfigurationFileName(
                        configurationTarget);
                // This branch adds no "sdk_" prefix, so it loads the factory's file name as it is.
                int resourceId = context.getResources().getIdentifier(configurationFileName,
                                                                      "raw",
                                                                      context.getPackageName());
                InputStream inputStream = context.getResources().openRawResource(resourceId);
                configuration = ConfigurationFactory.get(configurationTarget, inputStream);
                appConfig = new AppConfig(configuration);
            } catch(Exception ex) {
                Assert.assertNull(ex.getMessage(), ex);
            }

            // This branch has no external-control gate, so every logging flag comes straight from
            // AppConfig and loggingEnabled is ignored.
            AndroidUtilAPI.init(inContext,
                                getAppConfig().isLogEnabled(),
                                getAppConfig().isLogFileEnabled(),
                                getAppConfig().isCoreLogEnabled(),
                                getAppConfig().isCoreLogFileEnabled(),
                                getAppConfig().isPerformanceLogEnabled(),
                                getAppConfig().isPerformanceLogFileEnabled(),
                                getAppConfig().getLogLevel(),
                                60000L,
                                0);
            coreLogger = AndroidLoggerFactory.getCoreLogger("SSMobileWalletCore");
            performanceLogger = AndroidLoggerFactory.getPerformanceLogger("PerformanceTest");

            // This branch chooses the OkHttp handler type.
            HttpAPI httpAPI = new HttpAPI(getCoreLogger(),
                                          getPerformanceLogger(),
                                          HttpHandlerType.HttpHandlerTypeOKHttp,
                                          getAppConfig().isGetAllHttpCookiesEnabled(),
                                          getAppConfig().isBypassSslValidation(),
                                          getAppConfig().getCertificatePinningSha256());
            httpHandler = HttpHandler.init(httpAPI);

            DeviceUtil deviceUtil = new DeviceUtil() {
                @Override
                public SSError checkDeviceNetworkReachability() {
                    return AndroidDeviceUtil.checkNetworkReachability();
                }
            };

            ServiceAPI serviceAPI = new ServiceAPI(getCoreLogger(),
                                                   getPerformanceLogger(),
                                                   httpHandler,
                                                   deviceUtil,
                                                   getAppConfig().isServiceEncryptionEnabled(),
                                                   getAppConfig().isGzipEnabled(),
                                                   buildModelDaoMap(),
                                                   MessageDAO.class,
                                                   buildPartnerParams());
            // This branch uses online-token mode for the service layer.
            serviceHandler = ServiceHandler.init(serviceAPI, ServiceHandlerType.ServiceHandlerTypeOnlineTokenBased);
        }
    }
    /**
     * The flag only takes effect on the next initialize, and only when AppConfig allows external
     * logger control. Calling it afterwards leaves the existing loggers unchanged.
     */
    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }
    public static Logger getPerformanceLogger() {
        return performanceLogger;
    }

    /**
     * The getters below return the values set by the last initialize call, and null before the
     * first one.
     */
    public static Context getContext() {
        return context;
    }

    public static AppConfig getAppConfig() {
        return appConfig;
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static ServiceHandler getServiceHandler() {
        return serviceHandler;
    }

    public static HttpHandler getHttpHandler() {
        return httpHandler;
    }
    /**
     * Returns a constant true. initialize uses it to choose the sdk_-prefixed, payload-token
     * setup.
     */
    public static boolean isTokenBasedSupported() {
        return true;
    }
    /**
     * Maps each ModelType's toString name to the DAO class that the service layer uses for that
     * model, with 18 entries. A new ModelType needs its own put here. A key written twice would
     * keep only the later class.
     */
    private static HashMap<String, Class<? extends BaseModelDAO>> buildModelDaoMap() {
        HashMap<String, Class<? extends BaseModelDAO>> modelDAOMap = new HashMap<String, Class<? extends BaseModelDAO>>();
        modelDAOMap.put(ServiceEndpoints.ModelType.InitModel.toString(), InitModelDAO.class);
        modelDAOMap.put(ServiceEndpoints.ModelType.LoginModel.toString(), LoginModelDAO.class);
        modelDAOMap.put(ServiceEndpoints.ModelType.RegisterModel.toString(), RegisterModelDAO.class);
        modelDAOMap.put(ServiceEndpoints.ModelType.OtpModel.toString(), OtpModelDAO.class);
        modelDAOMap.put(ServiceEndpoints.ModelType.WalletCardModel.toString(), WalletCardModelDAO.class);
        modelDAOMap.put(ServiceEndpoints.ModelType.SpendingModel.toString(), SpendingModelDAO.class);
        modelDAOMap.put(ServiceEndpoints.ModelType.TopUpModel.toString(), TopUpModelDAO.class);
        modelDAOMap.put(ServiceEndpoints.ModelType.WithdrawalModel.toString(), WithdrawalModelDAO.class);
        modelDAOMap.put(ServiceEndpoints.ModelType.TransactionHistoryModel.toString(), TransactionHistoryModelDAO.class);
        modelDAOMap.put(ServiceEndpoints.ModelType.UpdateProfileModel.toString(), UpdateProfileModelDAO.class);
        modelDAOMap.put(ServiceEndpoints.ModelType.ChangeMobileNumberModel.toString(), ChangeMobileNumberModelDAO.class);
        modelDAOMap.put(ServiceEndpoints.ModelType.ChangePasswordModel.toString(), ChangePasswordModelDAO.class);
        modelDAOMap.put(ServiceEndpoints.ModelType.LogoutModel.toString(), LogoutModelDAO.class);
        modelDAOMap.put(ServiceEndpoints.ModelType.MerchantListModel.toString(), MerchantListModelDAO.class);
        modelDAOMap.put(ServiceEndpoints.ModelType.DirectSpendingModel.toString(), DirectSpendingModelDAO.class);
        modelDAOMap.put(ServiceEndpoints.ModelType.BindCardModel.toString(), BindCardModelDAO.class);
        modelDAOMap.put(ServiceEndpoints.ModelType.SuperksModel.toString(), SuperksModelDAO.class);
        modelDAOMap.put(ServiceEndpoints.ModelType.WalletTransferModel.toString(), WalletTransferModelDAO.class);
        return modelDAOMap;
    }
    /**
     * The map holds a single "PartnerId" entry taken from the wallet app id, so AppConfig must
     * already be loaded when this is called.
     */
    private static HashMap<String, String> buildPartnerParams() {
        HashMap<String, String> partnerParams = new HashMap<String, String>();
        partnerParams.put("PartnerId", getAppConfig().getWalletAppId());
        return partnerParams;
    }
}
