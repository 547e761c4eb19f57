/*
 * Carries the FCM registration id alongside the StatusDTO fields. Its Deserializer parses a JSON
 * array element by element into a list.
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

public class FcmNotificationDTO extends StatusDTO implements DTO {

    public String registration_id;        //FCM token


    public static class Deserializer implements JsonDeserializer<ArrayList<FcmNotificationDTO>> {
        @Override
        public ArrayList<FcmNotificationDTO> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ArrayList<FcmNotificationDTO> entries = new ArrayList<>();
            JsonArray jArray = json.getAsJsonArray();
            for (JsonElement entry : jArray) {
                // Elements are parsed one at a time with DataHandler.GSON. An empty array yields
                // an empty list, and an input that is not an array throws IllegalStateException at
                // getAsJsonArray.
                FcmNotificationDTO item = DataHandler.GSON.fromJson(entry, FcmNotificationDTO.class);
                entries.add(item);
            }
            return entries;
        }
    }
}
