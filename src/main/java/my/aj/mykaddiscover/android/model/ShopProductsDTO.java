/*
 * Product data shared across the epay, wisepay and mobilityone kinds. The common fields sit at the
 * top level, and each kind has its own nested object. The nested Deserializer turns a JSON array
 * into a list of these.
 */
package my.aj.mykaddiscover.android.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.raltalin.android.http.DataHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShopProductsDTO extends StatusDTO implements DTO {

    public long pk;
    public String name;
    public long id;
    public int value;
    public long min_value;
    public long max_value;
    public String image;
    public String tnc;
    public boolean is_pin;
    public long category;
    public boolean is_etu;

    /**
     * Each of these three fields holds a different DTO type. Gson fills only the ones whose keys
     * appear in the JSON and leaves the rest null, so callers must null-check each one.
     */
    public ShopEpayProductsDTO epay_product;
    public ShopWisepayProductsDTO wisepay_product;
    public ShopMobilityOneProductsDTO mobilityone_product;

    /**
     * Nested products of this same class, so one instance can also act as a list container.
     */
    public ArrayList<ShopProductsDTO> resources;

    public static class Deserializer implements JsonDeserializer<ArrayList<ShopProductsDTO>> {
        public ArrayList<ShopProductsDTO> deserialize(JsonElement json, Type typeOfT,
                                                      JsonDeserializationContext context) throws JsonParseException {
            ArrayList<ShopProductsDTO> list = new ArrayList<ShopProductsDTO>();
            // Fails with IllegalStateException when the input is not an array; for an array with n
            // entries, the list gets n entries in order.
            for (JsonElement object : json.getAsJsonArray()) {
                list.add(DataHandler.GSON.fromJson(object, ShopProductsDTO.class));
            }
            return list;
        }
    }
}
