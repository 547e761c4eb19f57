/*
 * Model of the UpdateProfileModel type holding a user profile, a wallet id, a status and a
 * refresh-all flag, each behind a plain getter and setter. initDefaults assigns nothing, so a new
 * instance has null references and isRefreshAll false.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao.modelDao;

import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints;
import my.com.elnefen.SSMobileWalletCore.service.dao.StatusDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserProfileDAO;

public class UpdateProfileModelDAO extends BaseModelDAO
{
    private boolean isRefreshAll;
    /**
     * status is the only field annotated GsonExclusionDeserializer here; userProfile, walletId and
     * the flag carry none.
     */
    @GsonExclusionDeserializer
    private StatusDAO status;
    private UserProfileDAO userProfile;
    private String walletId;

    public UpdateProfileModelDAO() {
        super(ServiceEndpoints.ModelType.UpdateProfileModel.toString());
        initDefaults();
    }

    /**
     * The body is empty, so calling it changes no state. Because the constructor always calls it,
     * any default added here would apply to every new instance.
     */
    private void initDefaults() {
    }

    public StatusDAO getStatus() {
        return this.status;
    }

    public UserProfileDAO getUserProfile() {
        return this.userProfile;
    }

    public String getWalletId() {
        return this.walletId;
    }

    public boolean isRefreshAll() {
        return this.isRefreshAll;
    }

    /**
     * The parameter drops the is prefix but writes isRefreshAll, which isRefreshAll() reads back.
     */
    public void setRefreshAll(final boolean refreshAll) {
        this.isRefreshAll = refreshAll;
    }

    public void setStatus(final StatusDAO status) {
        this.status = status;
    }

    public void setUserProfile(final UserProfileDAO userProfile) {
        this.userProfile = userProfile;
    }

    public void setWalletId(final String walletId) {
        this.walletId = walletId;
    }
}
