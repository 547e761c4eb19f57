/*
 * Describes a product with its price, reward points, image, weight and embedded category. count,
 * next, previous and results let the same class also represent a listing response. The
 * Deserializer builds a list from a JSON array using DataHandler.GSON.
 */
package my.aj.mykaddiscover.android.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.raltalin.android.http.DataHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ProductInfoDTO extends StatusDTO implements DTO {

    public long id;
    public String name;
    public String code;
    public int count;
    public String next;
    public String previous;
    /**
     * retail_price is a string while reward_points is an int, so the price must be parsed before
     * it is compared or added.
     */
    public String retail_price;
    public int reward_points;
    public String image;
    public float weight;
    public String description;
    /**
     * category is parsed with ProductCategoryDTO's own fields and stays null when the key is
     * absent.
     */
    public ProductCategoryDTO category;

    public ArrayList<ProductInfoDTO> results;

    public static class Deserializer implements JsonDeserializer<ArrayList<ProductInfoDTO>> {
        @Override
        public ArrayList<ProductInfoDTO> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ArrayList<ProductInfoDTO> entries = new ArrayList<ProductInfoDTO>();
            JsonArray jArray = json.getAsJsonArray();
            for (JsonElement entry : jArray) {
                // Each element is parsed separately. An empty array returns an empty list, and a
                // non-array input throws IllegalStateException at getAsJsonArray.
                ProductInfoDTO item = DataHandler.GSON.fromJson(entry, ProductInfoDTO.class);
                entries.add(item);
            }
            return entries;
        }
    }
}
