/*
 * Transaction data that can also act as a list envelope: results holds nested transactions
 * alongside count, next and previous. A single transaction carries its receipt, spender, outlet,
 * products and amounts. The nested Deserializer maps a JSON array straight to a list.
 */
package my.aj.mykaddiscover.android.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.raltalin.android.http.DataHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TransactionDTO extends StatusDTO implements DTO {

    /**
     * Nested transactions of this same class. An instance used as the envelope reads results, and
     * one used as an entry reads the fields below.
     */
    public ArrayList<TransactionDTO> results;
    /**
     * count is a primitive int, so it reads as 0 when the key is missing.
     */
    public int count;
    public String next;
    public String previous;

    public String txid;
    public String detail;
    public String receipt_no;
    public String created_at;
    public String updated_at;
    public String type;
    public String status;
    public MemberProfileDTO spender;
    public String amount;
    public String tax_amount;
    public int redeemed_quantity;
    public OutletDTO outlet;

    public String payment_method;
    public SuccessPurchaseInfoDTO epay_response;
    /**
     * The epay and wisepay results use different types, so code must check which of the two is
     * non-null before reading either one.
     */
    public SuccessPurchaseWisepayInfoDTO wisepay_tx;

    public ShopProductsDTO epay_product;
    public ShopWisepayProductsDTO wisepay_product;
    public ProductInfoDTO redeemed_product;
    public String mc_tx;
    /**
     * rp_tx is an int here, but a String in RedeemDTO, so the two classes cannot share code that
     * reads it directly.
     */
    public int rp_tx;
    public String total_amount;

    public String gp_mti_amount;
    public String gp_cti_amount;

    public String mti_amount;
    public String mtr_amount;
    public String cti_amount;
    public String ctr_amount;
    public String rp_cti_amount;
    public String rp_mti_amount;

    public String cp_spent;
    public String cp_earned;

    public String remarks;

    public static class Deserializer implements JsonDeserializer<ArrayList<TransactionDTO>> {
        public ArrayList<TransactionDTO> deserialize(JsonElement json, Type typeOfT,
                                                          JsonDeserializationContext context) throws JsonParseException {
            ArrayList<TransactionDTO> list = new ArrayList<TransactionDTO>();
            // getAsJsonArray throws IllegalStateException when the input is not an array. Each
            // element is parsed separately with DataHandler.GSON, and an empty array gives an
            // empty list.
            for (JsonElement object : json.getAsJsonArray()) {
                list.add(DataHandler.GSON.fromJson(object, TransactionDTO.class));
            }
            return list;
        }
    }
}
