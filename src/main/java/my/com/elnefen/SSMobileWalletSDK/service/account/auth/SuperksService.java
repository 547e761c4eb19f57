/*
 * Sends the requested id as a SuperksModelDAO through ServiceInvoker. When the response's updated
 * flag is set, it saves that same requested id in UserDataHandler before reporting success. Inside
 * the success callback the caller gets either an error or the result, never both.
 */
package my.com.elnefen.SSMobileWalletSDK.service.account.auth;

import android.content.Context;

import junit.framework.Assert;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ServiceType;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletCore.service.RequestTransformer;
import my.com.elnefen.SSMobileWalletCore.service.ServiceInvoker;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.SuperksModelDAO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSuperksModelVO;

/**
 * Singleton for the update-Superks-id call; once the server reports the id updated, the stored
 * user profile keeps the new id.
 */
public class SuperksService extends BaseService {
	private static volatile SuperksService instance = null;

	public SuperksService() {
		super();
		// Throws junit's AssertionFailedError if the singleton already exists, so callers must use
		// getInstance.
		Assert.assertTrue("Duplication of singleton instance", instance == null);
	}

	public static SuperksService getInstance() {
		if (instance == null) {
			synchronized (SuperksService.class) {
				if (instance == null) {
					instance = new SuperksService();
				}
			}
		}
		return instance;
	}

	public void updateSuperksId(Context context, final SSSuperksModelVO superksModelVO, final ServiceCallback callback) {
		// Kept on the shared instance and replaced by every call.
		this.context = context;

		// Final so the anonymous callback can read it. The returned result and the stored id both
		// come from this request DAO; the response supplies only the updated flag.
		final SuperksModelDAO superksModelDAO = new SuperksModelDAO();
		superksModelDAO.setSuperksId(superksModelVO.getSuperksId());

		ServiceInvoker.executeWithTransformer(context, ServiceType.ServiceTypeUpdateSuperksId, superksModelDAO, new RequestTransformer() {

			@Override
			public String transform(ServiceType serviceType, String endpoint, String payload) {
				return dispatchRequest(serviceType, endpoint, payload, callback);
			}
		}, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {

			@Override
			public void onSuccess(ServiceType serviceType, Object obj) {
				onResult(serviceType, obj);

				SuperksModelDAO resSuperksModelDAO = (SuperksModelDAO) obj;
				SSSuperksModelVO serviceResult = new SSSuperksModelVO();
				serviceResult.setSuperksId(superksModelDAO.getSuperksId());

				// When the flag is false the result is still delivered, and the stored profile
				// keeps its old id.
				if (resSuperksModelDAO.isSuperksIdUpdated()) {
					try {
						UserDataHandler.getInstance().setSuperksId(superksModelDAO.getSuperksId());
					} catch (SSError error) {
						lastError = handleError(serviceType, error, callback);
						SuperksService.this.onError(serviceType, lastError, callback);
						return;
					}
				}

				onResultOnMainThread(serviceType, serviceResult, callback);
			}

			@Override
			public void onError(ServiceType serviceType, SSError error) {
				lastError = handleError(serviceType, error, callback);
				// Qualified because an unqualified onError would call this anonymous callback's
				// own method.
				SuperksService.this.onError(serviceType, lastError, callback);
			}
		});
	}
}
