/*
 * Payment type data. The id and both icon fields are ints, while the name and the other
 * descriptors are Strings.
 */
package my.aj.mykaddiscover.android.model;

public class WalletPaymentTypeDTO extends StatusDTO implements DTO {

    public int paymentTypeId;
    public String paymentTypeName;
    public String paymentTypeUnknown;
    public String paymentTypeCreditDebit;
    public int paymentTypeUnselectedIcon;
    public int paymentTypeSelectedIcon;
}
