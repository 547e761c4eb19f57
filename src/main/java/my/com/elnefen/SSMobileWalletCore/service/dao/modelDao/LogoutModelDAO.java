/*
 * Carries no fields of its own; it only tags a BaseModelDAO with the LogoutModel model type.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao.modelDao;

import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints;

public class LogoutModelDAO extends BaseModelDAO {


    public LogoutModelDAO() {
        super(ServiceEndpoints.ModelType.LogoutModel.toString());
    }
}
