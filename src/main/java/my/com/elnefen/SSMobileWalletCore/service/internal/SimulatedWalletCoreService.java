package my.com.elnefen.SSMobileWalletCore.service.internal;

import my.com.elnefen.SSMobileServiceEngine.dao.BaseDAO;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints.CoreServiceType;

/**
 * Local answers for SIMULATE_MODE. The SDK configuration keeps simulation off, so no simulated
 * response is held here: every request is refused with application error 9994.
 */
final class SimulatedWalletCoreService {

    private static SimulatedWalletCoreService instance;

    private SimulatedWalletCoreService() {
    }

    public static synchronized SimulatedWalletCoreService getInstance() {
        if (instance == null) {
            instance = new SimulatedWalletCoreService();
        }
        return instance;
    }

    public Object processInit(BaseDAO serviceObject, boolean isRefreshInit) throws SSError {
        throw notSimulated();
    }

    public Object dispatchRequest(CoreServiceType serviceType, BaseDAO serviceObject) throws SSError {
        throw notSimulated();
    }

    private static SSError notSimulated() {
        return new SSError("SSMobileWalletCore", SSErrorType.SSErrorTypeApplication, "9994", null, null, null, null);
    }
}
