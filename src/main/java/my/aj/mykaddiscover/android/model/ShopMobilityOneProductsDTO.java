/*
 * Product data where value and every other field except id are Strings.
 */
package my.aj.mykaddiscover.android.model;

public class ShopMobilityOneProductsDTO extends StatusDTO implements DTO {

    public long id;
    public String value;
    public String image;
    public String fasspay_mid;
    public String name;
    public String target_label;
}
