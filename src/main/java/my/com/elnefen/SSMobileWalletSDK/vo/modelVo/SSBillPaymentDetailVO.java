/*
 * Describes one biller and how a payment to it is made, including the list of input fields a payer
 * fills in. It is built either empty, to be filled through setters, or from a core
 * BillPaymentDetailDAO. In the second case the DAO's numeric type ids become enum values, and each
 * input-field DAO is wrapped in an SSBillPaymentInputFieldVO in the same order. favouriteBiller is
 * never copied from the DAO.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.BillPaymentAmountType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.BillPaymentTransactionType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.BillerPlatformType;
import my.com.elnefen.SSMobileWalletCore.service.dao.BillPaymentDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.BillPaymentInputFieldDAO;

public class SSBillPaymentDetailVO implements Serializable {
    private BillPaymentAmountType billAmountType;
    /**
     * Null after the no-argument constructor and after the DAO constructor with a null DAO; a
     * non-null DAO always leaves a list here, empty if the DAO had none.
     */
    private List<SSBillPaymentInputFieldVO> billPaymentInputFieldList;
    private String billPaymentRemark;
    private BillPaymentTransactionType billTransactionType;
    private String billerName;
    private BillerPlatformType billerPlatformType;
    private String billerSubCategory;
    private String logoURL;
    private String productCode;
    /**
     * A String copied as is from the DAO; no parsing and no check against billAmountType happen
     * here.
     */
    private String requiredAmount;
    /**
     * Not set by the DAO constructor; only setFavouriteBiller fills it, so a DAO-built object has
     * it null.
     */
    private String favouriteBiller;

    /**
     * Leaves every field null, including the input-field list, for filling through the setters.
     */
    public SSBillPaymentDetailVO() {
    }

    public SSBillPaymentDetailVO(BillPaymentDetailDAO billPaymentDetailDAO) {
        // A null DAO gives an object in the same state as the no-argument constructor, not an
        // exception.
        if (billPaymentDetailDAO != null) {
            billerSubCategory = billPaymentDetailDAO.getBillerSubCategory();
            billerName = billPaymentDetailDAO.getBillerName();
            // Each fromId call maps a stored id to its enum value; what an id with no match gives
            // is decided by the enum, not here.
            billerPlatformType = BillerPlatformType.fromId(billPaymentDetailDAO.getBillerPlatformTypeId());
            productCode = billPaymentDetailDAO.getProductCode();
            billTransactionType = BillPaymentTransactionType.fromId(billPaymentDetailDAO.getBillTransactionTypeId());
            billAmountType = BillPaymentAmountType.fromId(billPaymentDetailDAO.getBillAmountTypeId());
            requiredAmount = billPaymentDetailDAO.getRequiredAmount();
            billPaymentRemark = billPaymentDetailDAO.getBillPaymentRemark();
            logoURL = billPaymentDetailDAO.getLogoURL();
            // Created before the null check, so a DAO-built object has a list to iterate even when
            // the DAO's own list is null.
            billPaymentInputFieldList = new ArrayList<>();
            if (billPaymentDetailDAO.getBillPaymentInputFieldList() != null) {
                // Converts item by item and keeps the DAO order: a DAO list with three entries
                // gives three SSBillPaymentInputFieldVO in the same positions. A null element is
                // passed to the field constructor as is.
                for (BillPaymentInputFieldDAO billPaymentInputFieldDAO : billPaymentDetailDAO.getBillPaymentInputFieldList()) {
                    billPaymentInputFieldList.add(new SSBillPaymentInputFieldVO(billPaymentInputFieldDAO));
                }
            }
        }
    }

    public BillPaymentAmountType getBillAmountType() {
        return billAmountType;
    }

    public void setBillAmountType(BillPaymentAmountType billAmountType) {
        this.billAmountType = billAmountType;
    }

    /**
     * Returns the list held by this object, not a copy, so changes made through it change this
     * object.
     */
    public List<SSBillPaymentInputFieldVO> getBillPaymentInputFieldList() {
        return billPaymentInputFieldList;
    }

    public void setBillPaymentInputFieldList(List<SSBillPaymentInputFieldVO> billPaymentInputFieldList) {
        this.billPaymentInputFieldList = billPaymentInputFieldList;
    }

    public String getBillPaymentRemark() {
        return billPaymentRemark;
    }

    public void setBillPaymentRemark(String billPaymentRemark) {
        this.billPaymentRemark = billPaymentRemark;
    }

    public BillPaymentTransactionType getBillTransactionType() {
        return billTransactionType;
    }

    public void setBillTransactionType(BillPaymentTransactionType billTransactionType) {
        this.billTransactionType = billTransactionType;
    }

    public String getBillerName() {
        return billerName;
    }

    public void setBillerName(String billerName) {
        this.billerName = billerName;
    }

    public BillerPlatformType getBillerPlatformType() {
        return billerPlatformType;
    }

    public void setBillerPlatformType(BillerPlatformType billerPlatformType) {
        this.billerPlatformType = billerPlatformType;
    }

    public String getBillerSubCategory() {
        return billerSubCategory;
    }

    public void setBillerSubCategory(String billerSubCategory) {
        this.billerSubCategory = billerSubCategory;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getRequiredAmount() {
        return requiredAmount;
    }

    public void setRequiredAmount(String requiredAmount) {
        this.requiredAmount = requiredAmount;
    }

    public String getFavouriteBiller() {
        return favouriteBiller;
    }

    public void setFavouriteBiller(String favouriteBiller) {
        this.favouriteBiller = favouriteBiller;
    }
}
