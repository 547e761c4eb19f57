/*
 * Product data with numeric value limits, pin and etu flags, and terms text. Its value, min_value
 * and max_value are numbers, unlike the String versions in ShopWisepayProductsDTO.
 */
package my.aj.mykaddiscover.android.model;

public class ShopEpayProductsDTO extends StatusDTO implements DTO {

    public long pk;
    public String name;
    public String fasspay_mid;
    public long id;
    public String detail;
    public String tnc;
    public boolean is_pin;
    public long category;
    /**
     * value is an int while min_value and max_value are longs.
     */
    public int value;
    public long min_value;
    public long max_value;
    public String image;
    public boolean is_etu;
}
