/*
 * Holds one inbox notification (title, body, button, read flag, timestamps as strings). count,
 * next, previous and results sit beside it, so the same class also models a listing response. The
 * Deserializer builds a list by parsing each array element with DataHandler.GSON.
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

public class NotificationInboxDTO extends StatusDTO implements DTO {

    public long id;
    public String title;
    public String body;
    public String button_name;
    public String button_link;
    public boolean is_read;

    public long member;
    public String category;
    public String created_at;
    public String updated_at;
    /**
     * unread_count stays 0 whenever the JSON omits it, so a missing value cannot be told apart
     * from zero unread.
     */
    public int unread_count;

    /**
     * count, next and previous sit beside results, so one object of this class can wrap a list of
     * its own type.
     */
    public int count;
    public String next;
    public String previous;
    public ArrayList<NotificationInboxDTO> results;

    public static class Deserializer implements JsonDeserializer<ArrayList<NotificationInboxDTO>> {
        @Override
        public ArrayList<NotificationInboxDTO> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ArrayList<NotificationInboxDTO> entries = new ArrayList<NotificationInboxDTO>();
            JsonArray jArray = json.getAsJsonArray();
            for (JsonElement entry : jArray) {
                // Elements are parsed separately through DataHandler.GSON. An input that is not an
                // array throws IllegalStateException at getAsJsonArray.
                NotificationInboxDTO item = DataHandler.GSON.fromJson(entry, NotificationInboxDTO.class);
                entries.add(item);
            }
            return entries;
        }
    }
}
