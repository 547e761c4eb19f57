/*
 * Describes a spending transaction paid straight through a card: the method, the amounts, the
 * approval code, an optional bill payment, the card type, the channel, the card itself, the
 * merchant name and mid. Unlike SSSpendingDetailVO, it has no tid, barcode, product or trace
 * number fields. SSTransactionVO holds one of these in spendingPassthroughDetail.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import java.io.Serializable;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.CardType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ChannelType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.SpendingPassthroughMethodType;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBillPaymentDetailVO;

public class SSSpendingPassthroughDetailVO implements Serializable {
    /**
     * Despite the Id in its name, this field holds a SpendingPassthroughMethodType enum value, not
     * a string.
     */
    private SpendingPassthroughMethodType paymentGatewayChannelId;
    private String amount;
    /**
     * amount and amountAuthorized are kept apart as strings; nothing here compares or parses them.
     */
    private String amountAuthorized;
    private String approvalCode;
    /**
     * Named billPaymentDetail here, while SSSpendingDetailVO names the same type
     * billPaymentModelVO.
     */
    private SSBillPaymentDetailVO billPaymentDetail;
    /**
     * cardType is a separate enum, stored on its own beside the card object in creditDebitCard.
     */
    private CardType cardType;
    private ChannelType channelType;
    /**
     * The same SSWalletCardVO type that SSBindCardDetailVO uses for its bound card.
     */
    private SSWalletCardVO creditDebitCard;
    private String merchantName;
    private String mid;

    public SpendingPassthroughMethodType getPaymentGatewayChannelId() {
        return paymentGatewayChannelId;
    }

    public void setPaymentGatewayChannelId(SpendingPassthroughMethodType paymentGatewayChannelId) {
        this.paymentGatewayChannelId = paymentGatewayChannelId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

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

    public SSBillPaymentDetailVO getBillPaymentDetail() {
        return billPaymentDetail;
    }

    public void setBillPaymentDetail(SSBillPaymentDetailVO billPaymentDetail) {
        this.billPaymentDetail = billPaymentDetail;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public SSWalletCardVO getCreditDebitCard() {
        return creditDebitCard;
    }

    public void setCreditDebitCard(SSWalletCardVO creditDebitCard) {
        this.creditDebitCard = creditDebitCard;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
