/*
 * Holds one favourite bill-payment entry as Gson maps it from JSON. The same class is reused for
 * nested lists of entries. Its Deserializer turns a JSON array into a list by parsing each element
 * separately with the shared DataHandler.GSON.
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

public class FavouriteBillPaymentDTO extends StatusDTO implements DTO {
    public long category;
    public long product;
    public long maxValue;
    public long minValue;
    public String imageURL;
    public String productName;
    public String productType;
    public String account_number;
    public String terms;
    public String id;
    public String pk;
    public String fasspayMid;
    public String service_name;

    /**
     * resources holds entries of this same class, so a wrapper object and the entries inside it
     * share one type.
     */
    public ArrayList<FavouriteBillPaymentDTO> resources;
    public ArrayList<FavouriteBillPaymentDTO> sameFavouriteList;

    public boolean isNewAdded;


    public static class Deserializer implements JsonDeserializer<ArrayList<FavouriteBillPaymentDTO>> {
        @Override
        public ArrayList<FavouriteBillPaymentDTO> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ArrayList<FavouriteBillPaymentDTO> entries = new ArrayList<FavouriteBillPaymentDTO>();
            JsonArray jArray = json.getAsJsonArray();
            for (JsonElement entry : jArray) {
                // Each element is parsed through DataHandler.GSON rather than through context, so
                // that instance's configuration applies. A non-array input makes getAsJsonArray
                // throw IllegalStateException before the loop runs.
                FavouriteBillPaymentDTO fav = DataHandler.GSON.fromJson(entry, FavouriteBillPaymentDTO.class);
                entries.add(fav);
            }
            return entries;
        }
    }

}
