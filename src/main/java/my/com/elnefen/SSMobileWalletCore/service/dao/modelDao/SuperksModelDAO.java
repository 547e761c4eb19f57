/*
 * Model of the SuperksModel type carrying a Superks id and a boolean flag for whether that id was
 * updated, each with a plain getter and setter; the id starts null and the flag false.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao.modelDao;

import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints;

public class SuperksModelDAO extends BaseModelDAO
{
    private boolean isSuperksIdUpdated;
    private String superksId;

    public SuperksModelDAO() {
        super(ServiceEndpoints.ModelType.SuperksModel.toString());
    }

    public String getSuperksId() {
        return this.superksId;
    }

    public boolean isSuperksIdUpdated() {
        return this.isSuperksIdUpdated;
    }

    public void setSuperksId(final String superksId) {
        this.superksId = superksId;
    }

    /**
     * The parameter drops the is prefix but writes the isSuperksIdUpdated field that
     * isSuperksIdUpdated() reads back.
     */
    public void setSuperksIdUpdated(final boolean superksIdUpdated) {
        this.isSuperksIdUpdated = superksIdUpdated;
    }
}
