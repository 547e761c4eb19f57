/*
 * Holds payment outcome values as Gson maps them: amounts and earned points as strings, plus the
 * outlet id and error text. Result nests further entries of this same class. The Deserializer
 * builds a list from a JSON array, parsing each element with DataHandler.GSON.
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

public class PaymentInfoDTO extends StatusDTO implements DTO {

    public String Remark;
    public String Status;
    /**
     * All amount and point values here are strings, so callers must parse them before any
     * arithmetic.
     */
    public String amount;
    public String trx_id;
    public String detail;
    public String payment_method;
    public String full_name;
    public String cp_earn;
    public String rp_earn;
    public long outlet;
    public String total_amount_CP;
    public String total_amount_RP;
    public String available_amount_CP;
    public String txid;
    public String error_messages;

    /**
     * Result holds objects of this class, so a response object and its entries share one type.
     */
    public ArrayList<PaymentInfoDTO> Result;

    public static class Deserializer implements JsonDeserializer<ArrayList<PaymentInfoDTO>> {
        @Override
        public ArrayList<PaymentInfoDTO> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ArrayList<PaymentInfoDTO> entries = new ArrayList<PaymentInfoDTO>();
            JsonArray jArray = json.getAsJsonArray();
            for (JsonElement entry : jArray) {
                // Each element is parsed on its own. An empty array gives an empty list, and a
                // non-array input throws IllegalStateException at getAsJsonArray.
                PaymentInfoDTO item = DataHandler.GSON.fromJson(entry, PaymentInfoDTO.class);
                entries.add(item);
            }
            return entries;
        }
    }
}
