/*
 * Holds a shipping country's codes, name, capital, currency and state names. country nests further
 * entries of this same class, so one response can carry the whole country list.
 */
package my.aj.mykaddiscover.android.model;

import java.util.ArrayList;

public class ProductShippingCountryDTO extends StatusDTO implements DTO {

    public String country_code;

    public String iso3;
    public String iso2;
    public String name;
    public String capital;
    public String currency;
    public ArrayList<String> states;

    public ArrayList<ProductShippingCountryDTO> country;

}
