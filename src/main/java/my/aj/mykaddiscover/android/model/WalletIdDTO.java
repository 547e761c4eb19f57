/*
 * Wrapper that holds one value in its stringValue field.
 */
package my.aj.mykaddiscover.android.model;

public class WalletIdDTO extends StatusDTO implements DTO {

    public String stringValue;
}
