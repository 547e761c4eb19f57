/*
 * Model for a spending transaction; it extends SSResponseVO for walletId. It holds the chosen
 * wallet card, the spending details, the status, the transaction time, a transaction id and a
 * transaction request id. Each setter stores its value as given.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import java.io.Serializable;

import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSSpendingDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSStatusVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;

public class SSSpendingModelVO extends SSResponseVO implements Serializable {
    private SSWalletCardVO selectedWalletCard;
    private SSSpendingDetailVO spendingDetail;
    /**
     * Held by reference: getStatus returns the same SSStatusVO that the setter received.
     */
    private SSStatusVO status;
    /**
     * A long count of milliseconds that reads 0 until set; this class does no time-zone or format
     * handling.
     */
    private long transactionDateTimeInMilis;
    /**
     * transactionId and transactionRequestId are separate Strings; nothing here links them or
     * checks one against the other.
     */
    private String transactionId;
    private String transactionRequestId;

    public SSWalletCardVO getSelectedWalletCard() {
        return selectedWalletCard;
    }

    public void setSelectedWalletCard(SSWalletCardVO selectedWalletCard) {
        this.selectedWalletCard = selectedWalletCard;
    }

    public SSSpendingDetailVO getSpendingDetail() {
        return spendingDetail;
    }

    public void setSpendingDetail(SSSpendingDetailVO spendingDetail) {
        this.spendingDetail = spendingDetail;
    }

    public SSStatusVO getStatus() {
        return status;
    }

    public void setStatus(SSStatusVO status) {
        this.status = status;
    }

    public long getTransactionDateTimeInMilis() {
        return transactionDateTimeInMilis;
    }

    public void setTransactionDateTimeInMilis(long transactionDateTimeInMilis) {
        this.transactionDateTimeInMilis = transactionDateTimeInMilis;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionRequestId() {
        return transactionRequestId;
    }

    public void setTransactionRequestId(String transactionRequestId) {
        this.transactionRequestId = transactionRequestId;
    }
}
