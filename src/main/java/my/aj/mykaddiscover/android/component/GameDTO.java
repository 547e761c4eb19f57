package my.aj.mykaddiscover.android.component;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.raltalin.android.http.DataHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.StatusDTO;

/**
 * Game eligibility of the member: games_eligible is the number of games the member may play now.
 */
public class GameDTO extends StatusDTO implements DTO {
    public int games_eligible;

    /**
     * Set by the prize claim: the prize won and its reward type ("treasure" for a physical prize).
     */
    public String prize_name;
    public String reward_type;

    /**
     * Turns a JSON array into a list. Input that is not an array throws IllegalStateException, and
     * an empty array yields an empty list.
     */
    public static class Deserializer implements JsonDeserializer<ArrayList<GameDTO>> {
        @Override
        public ArrayList<GameDTO> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ArrayList<GameDTO> entries = new ArrayList<GameDTO>();
            JsonArray jArray = json.getAsJsonArray();
            for (JsonElement entry : jArray) {
                GameDTO item = DataHandler.GSON.fromJson(entry, GameDTO.class);
                entries.add(item);
            }
            return entries;
        }
    }
}
