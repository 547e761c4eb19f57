/*
 * Extends TransactionDetailDAO with barcode data, merchant and terminal ids, merchant name,
 * product description, approval code, trace number and a bill payment detail.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;

public class SpendingDetailDAO extends TransactionDetailDAO {

    /**
     * Barcode data and the bill payment detail have setters but no getters, so this class never
     * hands them back.
     */
    private String barcodeData;
    private String mid;
    private String tid;
    private String merchantName;
    private String productDesc;
    /**
     * Approval code and trace number are read-only and marked GsonExclusionDeserializer, unlike
     * the settable fields above.
     */
    @GsonExclusionDeserializer
    private String approvalCode;
    @GsonExclusionDeserializer
    private String traceNo;
    private BillPaymentDetailDAO billPaymentDetail;

    public void setBarcodeData(String barcodeData) {
        this.barcodeData = barcodeData;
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

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setBillPaymentDetail(BillPaymentDetailDAO billPaymentDetail) {
        this.billPaymentDetail = billPaymentDetail;
    }
}
