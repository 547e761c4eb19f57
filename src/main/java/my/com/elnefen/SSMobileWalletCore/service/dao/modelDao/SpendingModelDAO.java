/*
 * Holds one spending request and its outcome as a model of the SpendingModel type. It carries a
 * coupon detail, the selected wallet card, the spending detail, a status, a transaction id and a
 * transaction request id. Each field has a plain getter and setter. No method checks, copies or
 * derives a value, so every field starts null until a caller or a parser sets it.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao.modelDao;

import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints;
import my.com.elnefen.SSMobileWalletCore.service.dao.CouponDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.SpendingDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.StatusDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletCardDAO;

public class SpendingModelDAO extends BaseModelDAO {

    private CouponDetailDAO couponDetail;
    private WalletCardDAO selectedWalletCard;
    private SpendingDetailDAO spendingDetail;
    /**
     * status and transactionId are the only fields here annotated GsonExclusionDeserializer; the
     * coupon, card, spending detail and request id carry no annotation.
     */
    @GsonExclusionDeserializer
    private StatusDAO status;
    @GsonExclusionDeserializer
    private String transactionId;
    private String transactionRequestId;

    /**
     * Passes the SpendingModel constant's toString value to the BaseModelDAO constructor; no other
     * state is set during construction.
     */
    public SpendingModelDAO() {
        super(ServiceEndpoints.ModelType.SpendingModel.toString());
    }

    public CouponDetailDAO getCouponDetail() {
        return this.couponDetail;
    }

    public WalletCardDAO getSelectedWalletCard() {
        return this.selectedWalletCard;
    }

    public SpendingDetailDAO getSpendingDetail() {
        return this.spendingDetail;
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

    /**
     * Stores the given reference as is, null included, without validation.
     */
    public void setCouponDetail(final CouponDetailDAO couponDetail) {
        this.couponDetail = couponDetail;
    }

    public void setSelectedWalletCard(final WalletCardDAO selectedWalletCard) {
        this.selectedWalletCard = selectedWalletCard;
    }

    public void setSpendingDetail(final SpendingDetailDAO spendingDetail) {
        this.spendingDetail = spendingDetail;
    }

    public void setStatus(final StatusDAO status) {
        this.status = status;
    }

    public void setTransactionId(final String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionRequestId(final String transactionRequestId) {
        this.transactionRequestId = transactionRequestId;
    }
}
