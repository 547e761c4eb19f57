/*
 * A numeric code with a message, both read-only; the code reads 0 until assigned.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

public class StatusDAO {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
