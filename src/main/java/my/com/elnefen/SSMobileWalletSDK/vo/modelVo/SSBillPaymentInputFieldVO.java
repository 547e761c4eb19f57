/*
 * Describes one input field of a bill payment: its input type, name, length and current value. It
 * is built empty or from a stored field record, with the record's numeric input-type id resolved
 * to an enum. A null record leaves every field at its default instead of throwing.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import java.io.Serializable;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.BillPaymentFieldInputType;
import my.com.elnefen.SSMobileWalletCore.service.dao.BillPaymentInputFieldDAO;

public class SSBillPaymentInputFieldVO implements Serializable {
    private BillPaymentFieldInputType billPaymentFieldInputType;
    private String billPaymentFieldName;
    /**
     * Being an int, the length is 0 when the object is built empty or from a null record.
     */
    private int billPaymentFieldLength;
    private String billPaymentFieldValue;

    public SSBillPaymentInputFieldVO() {
    }

    /**
     * When the record is null, the type and strings stay null and the length stays 0.
     */
    public SSBillPaymentInputFieldVO(BillPaymentInputFieldDAO billPaymentInputFieldDAO) {
        if (billPaymentInputFieldDAO != null) {
            // The enum value comes entirely from BillPaymentFieldInputType.fromId, so an unmatched
            // id gives whatever that method returns.
            this.billPaymentFieldInputType = BillPaymentFieldInputType.fromId(billPaymentInputFieldDAO.getBillPaymentFieldInputTypeId());
            this.billPaymentFieldName = billPaymentInputFieldDAO.getBillPaymentFieldName();
            this.billPaymentFieldLength = billPaymentInputFieldDAO.getBillPaymentFieldLength();
            this.billPaymentFieldValue = billPaymentInputFieldDAO.getBillPaymentFieldValue();
        }
    }

    public BillPaymentFieldInputType getBillPaymentFieldInputType() {
        return billPaymentFieldInputType;
    }

    public void setBillPaymentFieldInputType(BillPaymentFieldInputType billPaymentFieldInputType) {
        this.billPaymentFieldInputType = billPaymentFieldInputType;
    }

    public int getBillPaymentFieldLength() {
        return billPaymentFieldLength;
    }

    public void setBillPaymentFieldLength(int billPaymentFieldLength) {
        this.billPaymentFieldLength = billPaymentFieldLength;
    }

    public String getBillPaymentFieldName() {
        return billPaymentFieldName;
    }

    public void setBillPaymentFieldName(String billPaymentFieldName) {
        this.billPaymentFieldName = billPaymentFieldName;
    }

    public String getBillPaymentFieldValue() {
        return this.billPaymentFieldValue;
    }

    /**
     * The value is the only field a caller is expected to change after construction; the setter
     * stores exactly what it is given.
     */
    public void setBillPaymentFieldValue(String billPaymentFieldValue) {
        this.billPaymentFieldValue = billPaymentFieldValue;
    }
}
