/*
 * Extends TransactionDetailDAO with a gateway channel id, merchant id, card and bill payment
 * detail, which can be set, plus a merchant name, approval code and card type id, which can only
 * be read.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;

public class SpendingPassthroughDetailDAO extends TransactionDetailDAO {

    /**
     * The channel id, card and bill payment detail have setters only, so none of them can be read
     * back through this class.
     */
    private int paymentGatewayChannelId;
    private String mid;
    private WalletCardDAO creditDebitCard;
    private BillPaymentDetailDAO billPaymentDetail;
    @GsonExclusionDeserializer
    private String merchantName;
    @GsonExclusionDeserializer
    private String approvalCode;
    @GsonExclusionDeserializer
    private int cardTypeId;

    public void setPaymentGatewayChannelId(int paymentGatewayChannelId) {
        this.paymentGatewayChannelId = paymentGatewayChannelId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setCreditDebitCard(WalletCardDAO creditDebitCard) {
        this.creditDebitCard = creditDebitCard;
    }

    public void setBillPaymentDetail(BillPaymentDetailDAO billPaymentDetail) {
        this.billPaymentDetail = billPaymentDetail;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public int getCardTypeId() {
        return cardTypeId;
    }
}
