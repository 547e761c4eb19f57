/*
 * Carries the init exchange. Callers set the wallet id and a cpkXML string, while spkXML and the
 * user session created data have only getters and carry the Gson exclusion deserializer mark.
 * cpkXML can be set but not read back through this class, and the wallet id is the only field with
 * both accessors.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao.modelDao;

import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserSessionCreatedDataDAO;

public class InitModelDAO extends BaseModelDAO {

    private String cpkXML;
    @GsonExclusionDeserializer
    private String spkXML;
    @GsonExclusionDeserializer
    private UserSessionCreatedDataDAO userSessionCreatedData;
    private String walletId;

    public InitModelDAO() {
        super(ServiceEndpoints.ModelType.InitModel.toString());
    }

    public void setCpkXML(String cpkXML) {
        this.cpkXML = cpkXML;
    }

    public String getSpkXML() {
        return spkXML;
    }

    public UserSessionCreatedDataDAO getUserSessionCreatedData() {
        return userSessionCreatedData;
    }

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }
}
