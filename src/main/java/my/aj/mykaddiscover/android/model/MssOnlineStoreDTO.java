/*
 * Describes an online store entry. count, next and results sit beside the per-store fields, so a
 * single class models both a listing response and each store inside its results. The Deserializer
 * builds a list from a JSON array with DataHandler.GSON.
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

public class MssOnlineStoreDTO extends StatusDTO implements DTO {

    public int count;
    public String next;
    public String id;
    public String company_name;
    public String company_logo;
    public String cp_amount;
    public String rp_amount;

    /**
     * results holds objects of this same class, and each of them carries the same listing fields,
     * unused or not.
     */
    public ArrayList<MssOnlineStoreDTO> results;

    public static class Deserializer implements JsonDeserializer<ArrayList<MssOnlineStoreDTO>> {
        @Override
        public ArrayList<MssOnlineStoreDTO> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ArrayList<MssOnlineStoreDTO> entries = new ArrayList<MssOnlineStoreDTO>();
            JsonArray jArray = json.getAsJsonArray();
            for (JsonElement entry : jArray) {
                // Each element is parsed on its own. An empty array returns an empty list, and a
                // non-array input throws IllegalStateException at getAsJsonArray.
                MssOnlineStoreDTO store = DataHandler.GSON.fromJson(entry, MssOnlineStoreDTO.class);
                entries.add(store);
            }
            return entries;
        }
    }

}
