/*
 * Holds merchant and outlet details as mapped from JSON, including ratings, media ids, coordinates
 * and reward values. Images, offers, merchants, outlets, featured merchants, categories and
 * regions all reuse this class, and so do the single merchant and outlet references, so one
 * response can nest merchant data several levels deep. The Deserializer builds a list from a JSON
 * array, one element at a time, with DataHandler.GSON.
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

public class MerchantInfoDTO extends StatusDTO implements DTO{

    public int ID;
    public String name;
    public String description;
    public String details;
    public String address;
    public String phone;
    public String website;
    public String displayType;
    public String service1;
    public String service2;
    public int service1Icon;
    public int service2Icon;
    public int distance;
    public double rating;
    public int ratingCount;
    public double myRating;
    /**
     * cover, video and videoThumbnail are numeric values rather than URLs.
     */
    public long cover;
    public long video;
    public long videoThumbnail;
    public int icon;
    public int logo;
    public ArrayList<MerchantInfoDTO> images;
    public ArrayList<MerchantInfoDTO> offers;
    public ArrayList<MerchantInfoDTO> merchants;
    public ArrayList<MerchantInfoDTO> outlets;
    /**
     * merchant and outlet refer back to this same type, so the nesting depth follows whatever the
     * JSON contains.
     */
    public MerchantInfoDTO merchant;
    public ArrayList<MerchantInfoDTO> featuredMerchants;
    public boolean rated;

    public double latitude;
    public double longitude;
    public String shareURL;
    public String rewardPoints;
    public double cashPointRebate;

    /**
     * subCategories is a single string, whereas categories is a list of objects of this class.
     */
    public String subCategories;
    public ArrayList<MerchantInfoDTO> categories;
    public ArrayList<MerchantInfoDTO> regions;
    public MerchantInfoDTO outlet;

    public static class Deserializer implements JsonDeserializer<ArrayList<MerchantInfoDTO>> {
        @Override
        public ArrayList<MerchantInfoDTO> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ArrayList<MerchantInfoDTO> entries = new ArrayList<MerchantInfoDTO>();
            JsonArray jArray = json.getAsJsonArray();
            for (JsonElement entry : jArray) {
                // Each element is parsed separately with DataHandler.GSON. An empty array yields
                // an empty list, and a non-array input throws IllegalStateException at
                // getAsJsonArray.
                MerchantInfoDTO merchantInfoDTO = DataHandler.GSON.fromJson(entry, MerchantInfoDTO.class);
                entries.add(merchantInfoDTO);
            }
            return entries;
        }
    }

}
