/*
 * Describes a refund: the amount authorized, the approval code, the merchant, and the amount and
 * id of the original transaction being refunded. All five are strings with plain getters and
 * setters.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import java.io.Serializable;

public class SSRefundDetailVO implements Serializable {
    private String amountAuthorized;
    private String approvalCode;
    private String merchantName;
    /**
     * The original amount is kept apart from amountAuthorized, so a partial refund can show both.
     */
    private String originalTransactionAmount;
    /**
     * The field and its accessors spell the name with a lowercase "id", getOriginalTransactionid,
     * and callers must use it that way.
     */
    private String originalTransactionid;

    public String getAmountAuthorized() {
        return amountAuthorized;
    }

    public void setAmountAuthorized(String amountAuthorized) {
        this.amountAuthorized = amountAuthorized;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getOriginalTransactionAmount() {
        return originalTransactionAmount;
    }

    public void setOriginalTransactionAmount(String originalTransactionAmount) {
        this.originalTransactionAmount = originalTransactionAmount;
    }

    public String getOriginalTransactionid() {
        return originalTransactionid;
    }

    public void setOriginalTransactionid(String originalTransactionid) {
        this.originalTransactionid = originalTransactionid;
    }
}
