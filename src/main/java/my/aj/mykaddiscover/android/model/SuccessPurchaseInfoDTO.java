/*
 * Purchase result data. amount is an int, while every other field, including pin and
 * pin_expiry_date, is a String.
 */
package my.aj.mykaddiscover.android.model;

public class SuccessPurchaseInfoDTO extends StatusDTO implements DTO {

    public String response_code;
    public String trans_ref;
    public String ret_trans_ref;
    public String custom_field_1;
    public String trans_date_time;
    public String terminal_id;
    public String msisdn;
    public String pin;
    public String pin_expiry_date;
    public int amount;
    public String txid;
    public String detail;
    public String error;
    public String response_msg;
}
