/*
 * Describes a product category with an id, code, name, description and image. resources lets one
 * object of this class wrap others. The Deserializer turns a JSON array into a list, parsing each
 * element with DataHandler.GSON.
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

public class ProductCategoryDTO extends StatusDTO implements DTO {
    public long id;
    public String code;
    public String name;
    public String description;
    public String image;

    /**
     * Nested categories use this same class, so a wrapper and its entries share one set of fields.
     */
    public ArrayList<ProductCategoryDTO> resources;

    public static class Deserializer implements JsonDeserializer<ArrayList<ProductCategoryDTO>> {
        @Override
        public ArrayList<ProductCategoryDTO> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ArrayList<ProductCategoryDTO> entries = new ArrayList<ProductCategoryDTO>();
            JsonArray jArray = json.getAsJsonArray();
            for (JsonElement entry : jArray) {
                // Parsing goes through the shared DataHandler.GSON per element. A non-array input
                // throws IllegalStateException at getAsJsonArray.
                ProductCategoryDTO item = DataHandler.GSON.fromJson(entry, ProductCategoryDTO.class);
                entries.add(item);
            }
            return entries;
        }
    }
}
