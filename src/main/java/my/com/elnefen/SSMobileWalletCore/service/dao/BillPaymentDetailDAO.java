/*
 * Describes a bill payment: the biller, the product and amount details, and the input fields the
 * biller needs. Only the product code and the input field list have setters; every other field has
 * only a getter, so it can be filled only from inside the class or by reflection.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

import java.util.List;

public class BillPaymentDetailDAO {

    private String billerSubCategory;
    private String billerName;
    /**
     * The three type ids are ints, so each reads 0 until assigned.
     */
    private int billerPlatformTypeId;
    private String productCode;
    private int billTransactionTypeId;
    private int billAmountTypeId;
    /**
     * The required amount is text; no numeric check or conversion happens here.
     */
    private String requiredAmount;
    private String billPaymentRemark;
    private String logoURL;
    private List<BillPaymentInputFieldDAO> billPaymentInputFieldList;

    public String getBillerSubCategory() {
        return billerSubCategory;
    }

    public String getBillerName() {
        return billerName;
    }

    public int getBillerPlatformTypeId() {
        return billerPlatformTypeId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public int getBillTransactionTypeId() {
        return billTransactionTypeId;
    }

    public int getBillAmountTypeId() {
        return billAmountTypeId;
    }

    public String getRequiredAmount() {
        return requiredAmount;
    }

    public String getBillPaymentRemark() {
        return billPaymentRemark;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public List<BillPaymentInputFieldDAO> getBillPaymentInputFieldList() {
        return billPaymentInputFieldList;
    }

    public void setBillPaymentInputFieldList(List<BillPaymentInputFieldDAO> billPaymentInputFieldList) {
        this.billPaymentInputFieldList = billPaymentInputFieldList;
    }
}
