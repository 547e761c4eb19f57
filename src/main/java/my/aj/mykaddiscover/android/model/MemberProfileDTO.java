/*
 * Holds a member's profile, contact, address and balance fields as mapped from JSON. Unlike most
 * classes here, it neither extends StatusDTO nor implements DTO. Its Deserializer builds a list
 * from a JSON array by parsing each element with DataHandler.GSON.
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

public class MemberProfileDTO {
    public long id;
    public String name;
    public String gender;
    public String telephone_number_1;
    public String telephone_number_2;
    public String status;
    public String ic_number;
    public String email;
    public String address_1;
    public String address_2;
    public String city;
    public String state;
    public String postcode;
    public String country;
    public String race;
    public String religion;
    public String date_of_birth;
    public String date_of_expiry;
    public String username;
    public String fasspay_wallet_id;
    public String fasspay_card_id;
    /**
     * cp_balance and cp_available are strings while rp_balance is an int, so callers must parse
     * the first two before doing any arithmetic.
     */
    public String cp_balance;
    public String cp_available;
    public int rp_balance;
    public String affiliate_id;

    /**
     * resources holds nested profiles of this same class, so a wrapper object and its entries
     * share one type.
     */
    public ArrayList<MemberProfileDTO> resources;


    public static class Deserializer implements JsonDeserializer<ArrayList<MemberProfileDTO>> {
        @Override
        public ArrayList<MemberProfileDTO> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ArrayList<MemberProfileDTO> entries = new ArrayList<MemberProfileDTO>();
            JsonArray jArray = json.getAsJsonArray();
            for (JsonElement entry : jArray) {
                // Each element is parsed on its own with the shared DataHandler.GSON. A non-array
                // input throws IllegalStateException at getAsJsonArray, and an empty array returns
                // an empty list.
                MemberProfileDTO member = DataHandler.GSON.fromJson(entry, MemberProfileDTO.class);
                entries.add(member);
            }
            return entries;
        }
    }

}
