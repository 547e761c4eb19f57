/*
 * Model of the WithdrawalModel type for one withdrawal, carrying the selected wallet card, the
 * withdrawal detail, a status, a transaction id and a request id. It follows the top-up model's
 * pattern without the gateway fields or flags. The constructor passes the model type to
 * BaseModelDAO and runs initDefaults. Each remaining method reads or writes one field.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao.modelDao;

import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints;
import my.com.elnefen.SSMobileWalletCore.service.dao.StatusDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletCardDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WithdrawalDetailDAO;

public class WithdrawalModelDAO extends BaseModelDAO {

    private WalletCardDAO selectedWalletCard;
    /**
     * status and transactionId carry GsonExclusionDeserializer; transactionRequestId and the two
     * detail objects carry no annotation.
     */
    @GsonExclusionDeserializer
    private StatusDAO status;
    @GsonExclusionDeserializer
    private String transactionId;
    private String transactionRequestId;
    private WithdrawalDetailDAO withdrawalDetail;

    public WithdrawalModelDAO() {
        super(ServiceEndpoints.ModelType.WithdrawalModel.toString());
        initDefaults();
    }

    /**
     * Assigns null, the value the field already holds, so a fresh instance reports no request id
     * until setTransactionRequestId is called.
     */
    private void initDefaults() {
        this.transactionRequestId = null;
    }

    public WalletCardDAO getSelectedWalletCard() {
        return this.selectedWalletCard;
    }

    public StatusDAO getStatus() {
        return this.status;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public String getTransactionRequestId() {
        return this.transactionRequestId;
    }

    public WithdrawalDetailDAO getWithdrawalDetail() {
        return this.withdrawalDetail;
    }

    public void setSelectedWalletCard(final WalletCardDAO selectedWalletCard) {
        this.selectedWalletCard = selectedWalletCard;
    }

    public void setStatus(final StatusDAO status) {
        this.status = status;
    }

    public void setTransactionId(final String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Accepts null or any string without checks, replacing the null set by initDefaults.
     */
    public void setTransactionRequestId(final String transactionRequestId) {
        this.transactionRequestId = transactionRequestId;
    }

    public void setWithdrawalDetail(final WithdrawalDetailDAO withdrawalDetail) {
        this.withdrawalDetail = withdrawalDetail;
    }
}
