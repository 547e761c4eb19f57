/*
 * Holds the fields of one bind card exchange and tags itself with the BindCardModel model type
 * through the BaseModelDAO constructor. Callers fill the card detail, the chosen wallet card and
 * the transaction request id through setters, and read them back through getters. The gateway base
 * URL, gateway request URL and status have getters but no setters and carry the Gson exclusion
 * deserializer mark, so in the shown code they are only read. The class holds no logic, so any
 * checks on these values belong to whoever builds or reads it.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao.modelDao;

import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionSerializer;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints;
import my.com.elnefen.SSMobileWalletCore.service.dao.BindCardDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.StatusDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletCardDAO;

public class BindCardModelDAO extends BaseModelDAO {

    /**
     * Has a setter but no getter, and stays false until setAsyncCheck is called.
     */
    private boolean isAsyncCheck;
    private BindCardDetailDAO bindCardDetail;
    @GsonExclusionDeserializer
    private String gatewayBaseUrl;
    @GsonExclusionDeserializer
    private String gatewayRequestUrl;
    private WalletCardDAO selectedWalletCard;
    @GsonExclusionDeserializer
    private StatusDAO status;
    /**
     * Like the async check flag, it can be set but not read back through this class, and it
     * defaults to false.
     */
    @GsonExclusionSerializer
    private boolean isTransactionBeginProcess;
    private String transactionRequestId;

    public BindCardModelDAO() {
        // Each modelDao class passes the name of its own ModelType constant here, so instances
        // differ by that string.
        super(ServiceEndpoints.ModelType.BindCardModel.toString());
    }

    public void setAsyncCheck(boolean asyncCheck) {
        this.isAsyncCheck = asyncCheck;
    }

    public BindCardDetailDAO getBindCardDetail() {
        return bindCardDetail;
    }

    public void setBindCardDetail(BindCardDetailDAO bindCardDetail) {
        this.bindCardDetail = bindCardDetail;
    }

    public String getGatewayBaseUrl() {
        return gatewayBaseUrl;
    }

    public String getGatewayRequestUrl() {
        return gatewayRequestUrl;
    }

    public WalletCardDAO getSelectedWalletCard() {
        return selectedWalletCard;
    }

    public void setSelectedWalletCard(WalletCardDAO selectedWalletCard) {
        this.selectedWalletCard = selectedWalletCard;
    }

    public StatusDAO getStatus() {
        return status;
    }

    public void setTransactionBeginProcess(boolean transactionBeginProcess) {
        this.isTransactionBeginProcess = transactionBeginProcess;
    }

    public String getTransactionRequestId() {
        return transactionRequestId;
    }

    public void setTransactionRequestId(String transactionRequestId) {
        this.transactionRequestId = transactionRequestId;
    }
}
