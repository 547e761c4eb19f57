/*
 * One transaction history entry with common fields (id, date-time text, status and type) and one
 * detail slot per transaction kind. Nothing here ties transactionType to which detail is filled,
 * or keeps the other slots null, so readers choose the detail by checking the type. Each field is
 * a plain property with no validation. SSTransactionCardVO holds a list of these.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import java.io.Serializable;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.TransactionStatusType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.TransactionType;

public class SSTransactionVO implements Serializable {
    private SSCashbackDetailVO cashbackDetail;
    private SSRefundDetailVO refundDetail;
    private SSSpendingDetailVO spendingDetail;
    private SSTopUpDetailVO topUpDetail;
    /**
     * The date and time are kept as text; no parsing or time zone handling happens here.
     */
    private String transactionDateTime;
    private String transactionId;
    /**
     * Status and type use the core enums TransactionStatusType and TransactionType.
     */
    private TransactionStatusType transactionStatus;
    private TransactionType transactionType;
    private SSTransferDetailVO transferDetail;
    private SSWithdrawalDetailVO withdrawalDetail;
    /**
     * p2pDetail uses SSWalletTransferDetailVO, a different type from transferDetail's
     * SSTransferDetailVO; the two slots are separate.
     */
    private SSWalletTransferDetailVO p2pDetail;
    /**
     * Holds the card passthrough detail, which has its own card, bill payment and amount fields
     * apart from spendingDetail.
     */
    private SSSpendingPassthroughDetailVO spendingPassthroughDetail;

    public SSCashbackDetailVO getCashbackDetail() {
        return cashbackDetail;
    }

    public void setCashbackDetail(SSCashbackDetailVO cashbackDetail) {
        this.cashbackDetail = cashbackDetail;
    }

    public SSRefundDetailVO getRefundDetail() {
        return refundDetail;
    }

    public void setRefundDetail(SSRefundDetailVO refundDetail) {
        this.refundDetail = refundDetail;
    }

    public SSSpendingDetailVO getSpendingDetail() {
        return spendingDetail;
    }

    public void setSpendingDetail(SSSpendingDetailVO spendingDetail) {
        this.spendingDetail = spendingDetail;
    }

    public SSTopUpDetailVO getTopUpDetail() {
        return topUpDetail;
    }

    public void setTopUpDetail(SSTopUpDetailVO topUpDetail) {
        this.topUpDetail = topUpDetail;
    }

    public String getTransactionDateTime() {
        return transactionDateTime;
    }

    public void setTransactionDateTime(String transactionDateTime) {
        this.transactionDateTime = transactionDateTime;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public TransactionStatusType getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(TransactionStatusType transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public SSTransferDetailVO getTransferDetail() {
        return transferDetail;
    }

    public void setTransferDetail(SSTransferDetailVO transferDetail) {
        this.transferDetail = transferDetail;
    }

    public SSWithdrawalDetailVO getWithdrawalDetail() {
        return withdrawalDetail;
    }

    public void setWithdrawalDetail(SSWithdrawalDetailVO withdrawalDetail) {
        this.withdrawalDetail = withdrawalDetail;
    }

    public SSWalletTransferDetailVO getP2pDetail() {
        return p2pDetail;
    }

    public void setP2pDetail(SSWalletTransferDetailVO p2pDetail) {
        this.p2pDetail = p2pDetail;
    }

    public SSSpendingPassthroughDetailVO getSpendingPassthroughDetail() {
        return spendingPassthroughDetail;
    }

    public void setSpendingPassthroughDetail(SSSpendingPassthroughDetailVO spendingPassthroughDetail) {
        this.spendingPassthroughDetail = spendingPassthroughDetail;
    }
}
