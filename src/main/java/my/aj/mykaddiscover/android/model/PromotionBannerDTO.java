/*
 * Promotion banner data: a name, image and url for one banner. The nested Deserializer turns a
 * JSON array into a list of these by parsing each element on its own.
 */
package my.aj.mykaddiscover.android.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.raltalin.android.http.DataHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PromotionBannerDTO extends StatusDTO implements DTO {

    /**
     * Holds more banners of this same class, so one instance can also serve as a container for a
     * list of banners.
     */
    public ArrayList<PromotionBannerDTO> resources;
    public String name;
    public String image;
    public String url;

    public static class Deserializer implements JsonDeserializer<ArrayList<PromotionBannerDTO>> {
        public ArrayList<PromotionBannerDTO> deserialize(JsonElement json, Type typeOfT,
                                                         JsonDeserializationContext context) throws JsonParseException {
            ArrayList<PromotionBannerDTO> list = new ArrayList<PromotionBannerDTO>();
            // getAsJsonArray throws IllegalStateException when the input is not a JSON array, and
            // an empty array gives an empty list. Each element is parsed separately with
            // DataHandler.GSON, and the list keeps the array order.
            for (JsonElement object : json.getAsJsonArray()) {
                list.add(DataHandler.GSON.fromJson(object, PromotionBannerDTO.class));
            }
            return list;
        }
    }
}
