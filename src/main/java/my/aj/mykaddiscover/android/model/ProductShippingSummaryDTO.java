/*
 * Plain holder for one product's quantity, per-unit points and shipping contact details; it
 * neither extends StatusDTO nor implements DTO.
 */
package my.aj.mykaddiscover.android.model;

public class ProductShippingSummaryDTO {
    public long productId;
    public String productName;
    public int rpPerUnit;
    public String productImageURL;
    public int quantity;
    public String shippingName;
    public String shippingContactNumber;
    public String shippingAddress;
}
