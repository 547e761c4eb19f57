/*
 * Shop category data with numeric pk, id and parent keys plus a name and image. The nested
 * Deserializer maps a JSON array of categories to a list.
 */
package my.aj.mykaddiscover.android.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.raltalin.android.http.DataHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShopCategoryDTO extends StatusDTO implements DTO {

    public long pk;
    public String name;
    public String image;
    public long id;
    /**
     * parent is a primitive long, so when the key is missing or null in the JSON, Gson leaves it
     * at 0 rather than null.
     */
    public long parent;

    /**
     * Nested categories of this same class, so one instance can also act as a container.
     */
    public ArrayList<ShopCategoryDTO> resources;

    public static class Deserializer implements JsonDeserializer<ArrayList<ShopCategoryDTO>> {
        public ArrayList<ShopCategoryDTO> deserialize(JsonElement json, Type typeOfT,
                                                              JsonDeserializationContext context) throws JsonParseException {
            ArrayList<ShopCategoryDTO> list = new ArrayList<ShopCategoryDTO>();
            // Throws IllegalStateException if the input is not a JSON array. Each element goes
            // through DataHandler.GSON one at a time, in array order.
            for (JsonElement object : json.getAsJsonArray()) {
                list.add(DataHandler.GSON.fromJson(object, ShopCategoryDTO.class));
            }
            return list;
        }
    }
}
