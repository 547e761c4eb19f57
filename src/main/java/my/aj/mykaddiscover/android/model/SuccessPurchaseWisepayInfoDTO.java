/*
 * Purchase result data that mixes boolean flags (final_status, response_status, success), a long
 * reload_id and String fields.
 */
package my.aj.mykaddiscover.android.model;

public class SuccessPurchaseWisepayInfoDTO extends StatusDTO implements DTO {

    public boolean final_status;
    public String txt_mobile;
    public String message;
    public String txid;
    public boolean response_status;
    public String txt_amt;
    public String final_result;
    public long reload_id;
    public String detail;
    public String error;
    public boolean success;
    public String response_msg;
    public String inferred_status;
    public String final_trans_id;

}
