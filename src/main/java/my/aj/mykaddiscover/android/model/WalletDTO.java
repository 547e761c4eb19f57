/*
 * Wallet data with name and time strings. fields nests another WalletDTO, and the two ids are
 * WalletIdDTO wrappers rather than plain strings.
 */
package my.aj.mykaddiscover.android.model;

public class WalletDTO extends StatusDTO implements DTO {

    public String name;
    public String createTime;
    public String updateTime;
    public WalletDTO fields;
    /**
     * Reading the id takes two steps, for example wallet_id.stringValue, and either level may be
     * null.
     */
    public WalletIdDTO wallet_id;
    public WalletIdDTO card_id;
}
