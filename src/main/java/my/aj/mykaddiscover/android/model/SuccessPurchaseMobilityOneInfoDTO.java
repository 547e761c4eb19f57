/*
 * Purchase result data with an int result_code and String messages and transaction ids.
 */
package my.aj.mykaddiscover.android.model;

public class SuccessPurchaseMobilityOneInfoDTO extends StatusDTO implements DTO {

    public String error_message;
    public String message;
    public int result_code;
    public String txid;
    public String mobilityone_txid;
}
