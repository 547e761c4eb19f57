/*
 * Holds the merchant details looked up through a QR code: id, name, address parts and a flag for
 * cash payment. The Deserializer turns a JSON array into a list by parsing each element with
 * DataHandler.GSON.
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

public class MerchantInfoViaQrCodeDTO extends StatusDTO implements DTO {

    public long id;
    public String name;
    public String address_1;
    public String city;
    public String state;
    public String country;
    /**
     * A missing cash_payment_available key leaves this at false.
     */
    public boolean cash_payment_available;
    public String detail;

    public static class Deserializer implements JsonDeserializer<ArrayList<MerchantInfoViaQrCodeDTO>> {
        @Override
        public ArrayList<MerchantInfoViaQrCodeDTO> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ArrayList<MerchantInfoViaQrCodeDTO> entries = new ArrayList<MerchantInfoViaQrCodeDTO>();
            JsonArray jArray = json.getAsJsonArray();
            for (JsonElement entry : jArray) {
                // Parsing goes through the shared DataHandler.GSON rather than through context. A
                // non-array input throws IllegalStateException at getAsJsonArray.
                MerchantInfoViaQrCodeDTO merchant = DataHandler.GSON.fromJson(entry, MerchantInfoViaQrCodeDTO.class);
                entries.add(merchant);
            }
            return entries;
        }
    }

}
