/*
 * Model of the TopUpModel type for one top-up, holding the selected wallet card, the top-up
 * detail, gateway base and request URLs, a status, transaction and request ids, and two flags.
 * Getters and setters only read or write a single field. The constructor passes the model type to
 * BaseModelDAO and then runs initDefaults. The fields differ in which Gson exclusion annotation
 * they carry, if any.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao.modelDao;

import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionSerializer;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints;
import my.com.elnefen.SSMobileWalletCore.service.dao.StatusDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.TopUpDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletCardDAO;

public class TopUpModelDAO extends BaseModelDAO {

    /**
     * Both gateway URLs, status and transactionId are annotated GsonExclusionDeserializer.
     * isTransactionBeginProcess instead carries GsonExclusionSerializer, the only serializer-side
     * annotation in this class. isAsyncCheck, selectedWalletCard, topUpDetail and
     * transactionRequestId carry none.
     */
    @GsonExclusionDeserializer
    private String gatewayBaseUrl;
    @GsonExclusionDeserializer
    private String gatewayRequestUrl;
    private boolean isAsyncCheck;
    @GsonExclusionSerializer
    private boolean isTransactionBeginProcess;
    private WalletCardDAO selectedWalletCard;
    @GsonExclusionDeserializer
    private StatusDAO status;
    private TopUpDetailDAO topUpDetail;
    @GsonExclusionDeserializer
    private String transactionId;
    private String transactionRequestId;

    /**
     * Calls initDefaults only after the base constructor has returned, since Java allows no
     * statement before the super call.
     */
    public TopUpModelDAO() {
        super(ServiceEndpoints.ModelType.TopUpModel.toString());
        initDefaults();
    }

    /**
     * Sets transactionRequestId to null, the value a reference field already holds, so a new
     * instance has no request id until setTransactionRequestId is called.
     */
    private void initDefaults() {
        this.transactionRequestId = null;
    }

    public String getGatewayBaseUrl() {
        return this.gatewayBaseUrl;
    }

    public String getGatewayRequestUrl() {
        return this.gatewayRequestUrl;
    }

    public WalletCardDAO getSelectedWalletCard() {
        return this.selectedWalletCard;
    }

    public StatusDAO getStatus() {
        return this.status;
    }

    public TopUpDetailDAO getTopUpDetail() {
        return this.topUpDetail;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public String getTransactionRequestId() {
        return this.transactionRequestId;
    }

    public boolean isAsyncCheck() {
        return this.isAsyncCheck;
    }

    public boolean isTransactionBeginProcess() {
        return this.isTransactionBeginProcess;
    }

    public void setAsyncCheck(final boolean isAsyncCheck) {
        this.isAsyncCheck = isAsyncCheck;
    }

    public void setGatewayBaseUrl(final String gatewayBaseUrl) {
        this.gatewayBaseUrl = gatewayBaseUrl;
    }

    public void setGatewayRequestUrl(final String gatewayRequestUrl) {
        this.gatewayRequestUrl = gatewayRequestUrl;
    }

    public void setSelectedWalletCard(final WalletCardDAO selectedWalletCard) {
        this.selectedWalletCard = selectedWalletCard;
    }

    public void setStatus(final StatusDAO status) {
        this.status = status;
    }

    public void setTopUpDetail(final TopUpDetailDAO topUpDetail) {
        this.topUpDetail = topUpDetail;
    }

    /**
     * Writes the serializer-excluded flag; its sibling isAsyncCheck, written by setAsyncCheck, has
     * no annotation.
     */
    public void setTransactionBeginProcess(final boolean isTransactionBeginProcess) {
        this.isTransactionBeginProcess = isTransactionBeginProcess;
    }

    public void setTransactionId(final String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionRequestId(final String transactionRequestId) {
        this.transactionRequestId = transactionRequestId;
    }
}
