/*
 * A read-only id and text pair copied from a ParameterDAO; it has no setters.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import java.io.Serializable;

import my.com.elnefen.SSMobileWalletCore.service.dao.ParameterDAO;

public class SSParameterVO implements Serializable {
    private int paramId;
    private String paramName;

    public SSParameterVO() {
    }

    public SSParameterVO(ParameterDAO parameterDAO) {
        if (parameterDAO != null) {
            paramId = parameterDAO.getParamId();
            // paramName is filled from getParamValue, the DAO's value. A null DAO leaves the id at
            // 0 and the name null.
            paramName = parameterDAO.getParamValue();
        }
    }

    public int getParamId() {
        return paramId;
    }

    public String getParamName() {
        return paramName;
    }
}
