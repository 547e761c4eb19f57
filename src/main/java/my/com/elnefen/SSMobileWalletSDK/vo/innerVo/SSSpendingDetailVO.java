/*
 * Describes a spending transaction: the merchant name, mid and tid, the requested and authorized
 * amounts, the approval code, barcode data, the channel, a product description, an optional bill
 * payment and a trace number. Every field is a plain property with no validation, and each is null
 * until set. SSTransactionVO holds one of these in its spendingDetail field.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import java.io.Serializable;

import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBillPaymentDetailVO;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ChannelType;

public class SSSpendingDetailVO implements Serializable {
    private String merchantName;
    private String mid;
    private String tid;
    /**
     * amount and amountAuthorized are separate strings; nothing here compares them or parses
     * either.
     */
    private String amount;
    private String amountAuthorized;
    private String approvalCode;
    /**
     * The barcode is kept as a raw string; nothing here decodes it.
     */
    private String barcodeData;
    /**
     * The channel uses the core ChannelType enum; it is null when not set.
     */
    private ChannelType channelType;
    private String productDesc;
    /**
     * The field is named billPaymentModelVO but holds an SSBillPaymentDetailVO, and its accessors
     * keep the ModelVO name. It can be null for spending that is not a bill payment.
     */
    private SSBillPaymentDetailVO billPaymentModelVO;
    /**
     * The trace number is a string, so any leading zeros survive.
     */
    private String traceNo;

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

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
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

    public String getBarcodeData() {
        return barcodeData;
    }

    public void setBarcodeData(String barcodeData) {
        this.barcodeData = barcodeData;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public SSBillPaymentDetailVO getBillPaymentModelVO() {
        return billPaymentModelVO;
    }

    public void setBillPaymentModelVO(SSBillPaymentDetailVO billPaymentModelVO) {
        this.billPaymentModelVO = billPaymentModelVO;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }
}
