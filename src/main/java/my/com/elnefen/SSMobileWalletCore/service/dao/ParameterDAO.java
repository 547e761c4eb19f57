/*
 * A parameter id and its text value, readable only; the id reads 0 until assigned.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

public class ParameterDAO {

    private int paramId;
    private String paramValue;

    public int getParamId() {
        return paramId;
    }

    public String getParamValue() {
        return paramValue;
    }
}
