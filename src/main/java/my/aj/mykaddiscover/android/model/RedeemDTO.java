/*
 * Result of a redeem transaction, with receipt and status fields, the spender and outlet, and
 * nested purchase and product objects. Nearly every money value is held as a String.
 */
package my.aj.mykaddiscover.android.model;

public class RedeemDTO extends StatusDTO implements DTO {

    public String txid;
    public String mc_tx;
    public String rp_tx;
    public String detail;
    public String receipt_no;
    public String created_at;
    public String updated_at;
    public String type;
    public String status;
    public MemberProfileDTO spender;
    public String amount;
    public String tax_amount;
    /**
     * redeemed_quantity is the one int here; the amount fields are Strings, so any arithmetic on
     * them must parse them first.
     */
    public int redeemed_quantity;
    public OutletDTO outlet;
    public String cp_earned;
    public String cp_spent;
    public String total_amount;
    public String payment_method;
    public String error_messages;
    /**
     * A nested purchase result that reuses SuccessPurchaseInfoDTO, the same type TransactionDTO
     * uses for its epay_response.
     */
    public SuccessPurchaseInfoDTO epay_response;
    public ProductInfoDTO redeemed_product;

    public String gp_mti_amount;
    public String gp_cti_amount;

    public String mti_amount;
    public String mtr_amount;
    public String cti_amount;
    public String ctr_amount;
    public String rp_cti_amount;
    public String rp_mti_amount;

}
