/*
 * One input field of a bill payment: a type id, a length and a name-value pair. Name and value can
 * be set; the type id and the length can only be read.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

public class BillPaymentInputFieldDAO {

    private int billPaymentFieldInputTypeId;
    /**
     * An int that reads 0 until assigned; nothing here checks the field value's length against it.
     */
    private int billPaymentFieldLength;
    private String billPaymentFieldName;
    private String billPaymentFieldValue;

    public int getBillPaymentFieldInputTypeId() {
        return billPaymentFieldInputTypeId;
    }

    public int getBillPaymentFieldLength() {
        return billPaymentFieldLength;
    }

    public String getBillPaymentFieldName() {
        return billPaymentFieldName;
    }

    public void setBillPaymentFieldName(String billPaymentFieldName) {
        this.billPaymentFieldName = billPaymentFieldName;
    }

    public String getBillPaymentFieldValue() {
        return billPaymentFieldValue;
    }

    public void setBillPaymentFieldValue(String billPaymentFieldValue) {
        this.billPaymentFieldValue = billPaymentFieldValue;
    }
}
