/*
 * Extends TransactionDetailDAO with the merchant name, approval code and the original
 * transaction's id and amount. All four fields are read-only and carry the
 * GsonExclusionDeserializer mark, and the amount stays text. Only the original transaction's id is
 * kept, not a reference to it.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;

public class RefundDetailDAO extends TransactionDetailDAO {

    @GsonExclusionDeserializer
    private String merchantName;
    @GsonExclusionDeserializer
    private String approvalCode;
    @GsonExclusionDeserializer
    private String originalTransactionAmount;
    @GsonExclusionDeserializer
    private String originalTransactionId;

    public String getMerchantName() {
        return merchantName;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public String getOriginalTransactionAmount() {
        return originalTransactionAmount;
    }

    public String getOriginalTransactionId() {
        return originalTransactionId;
    }
}
