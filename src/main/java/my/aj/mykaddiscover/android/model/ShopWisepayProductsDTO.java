/*
 * Product data where every field except id is a String, including value, min_value and max_value.
 */
package my.aj.mykaddiscover.android.model;

public class ShopWisepayProductsDTO extends StatusDTO implements DTO {

    public long id;
    public String name;
    public String fasspay_mid;
    public String value;
    public String image;
    public String min_value;
    public String max_value;
    public String target_label;
    public String detail;
    public String tnc;
}
