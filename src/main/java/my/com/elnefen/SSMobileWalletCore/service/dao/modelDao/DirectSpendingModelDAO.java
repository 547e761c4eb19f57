/*
 * Carries one direct spending exchange. Callers set the chosen wallet card, the passthrough
 * spending detail and a transaction request id. The gateway base and request URLs, the status and
 * the transaction id have only getters and carry the Gson exclusion deserializer mark. The fields
 * mirror BindCardModelDAO, with the spending detail in place of the bind card detail and an extra
 * transaction id. The async check and transaction begin process flags can be set but not read back
 * here; the latter carries the Gson exclusion serializer mark instead.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao.modelDao;

import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionSerializer;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints;
import my.com.elnefen.SSMobileWalletCore.service.dao.SpendingPassthroughDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.StatusDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletCardDAO;

public class DirectSpendingModelDAO extends BaseModelDAO {

    private boolean isAsyncCheck;
    @GsonExclusionDeserializer
    private String gatewayBaseUrl;
    @GsonExclusionDeserializer
    private String gatewayRequestUrl;
    private WalletCardDAO selectedWalletCard;
    private SpendingPassthroughDetailDAO spendingPassthroughDetail;
    @GsonExclusionDeserializer
    private StatusDAO status;
    @GsonExclusionSerializer
    private boolean isTransactionBeginProcess;
    /**
     * Distinct from transactionRequestId below: this id has no setter, while the request id can be
     * both set and read.
     */
    @GsonExclusionDeserializer
    private String transactionId;
    private String transactionRequestId;

    public DirectSpendingModelDAO() {
        super(ServiceEndpoints.ModelType.DirectSpendingModel.toString());
    }

    public void setAsyncCheck(boolean asyncCheck) {
        this.isAsyncCheck = asyncCheck;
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

    public SpendingPassthroughDetailDAO getSpendingPassthroughDetail() {
        return spendingPassthroughDetail;
    }

    public void setSpendingPassthroughDetail(SpendingPassthroughDetailDAO spendingPassthroughDetail) {
        this.spendingPassthroughDetail = spendingPassthroughDetail;
    }

    public StatusDAO getStatus() {
        return status;
    }

    public void setTransactionBeginProcess(boolean transactionBeginProcess) {
        this.isTransactionBeginProcess = transactionBeginProcess;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionRequestId() {
        return transactionRequestId;
    }

    public void setTransactionRequestId(String transactionRequestId) {
        this.transactionRequestId = transactionRequestId;
    }
}
