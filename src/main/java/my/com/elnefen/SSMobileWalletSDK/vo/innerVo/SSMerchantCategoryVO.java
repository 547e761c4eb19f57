/*
 * A merchant category holding an id, a name, a per-transaction limit and a daily limit, all as
 * strings. It can be built empty and filled with setters, or copied in one step from a
 * MerchantCategoryDAO.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import java.io.Serializable;

import my.com.elnefen.SSMobileWalletCore.service.dao.MerchantCategoryDAO;

public class SSMerchantCategoryVO implements Serializable {
    /**
     * Both limits stay as text, exactly as the DAO returns them; no numeric parsing or range check
     * happens here.
     */
    private String maxDailyLimit;
    private String maxTxnLimit;
    private String merchantCategoryId;
    private String merchantCategoryName;

    public SSMerchantCategoryVO() {
    }

    /**
     * A null DAO leaves all four fields null instead of throwing.
     */
    public SSMerchantCategoryVO(MerchantCategoryDAO merchantCategoryDAO) {
        if (merchantCategoryDAO != null) {
            merchantCategoryId = merchantCategoryDAO.getMerchantCategoryId();
            merchantCategoryName = merchantCategoryDAO.getMerchantCategoryName();
            maxTxnLimit = merchantCategoryDAO.getMaxTxnLimit();
            maxDailyLimit = merchantCategoryDAO.getMaxDailyLimit();
        }
    }

    public String getMaxDailyLimit() {
        return maxDailyLimit;
    }

    public void setMaxDailyLimit(String maxDailyLimit) {
        this.maxDailyLimit = maxDailyLimit;
    }

    public String getMaxTxnLimit() {
        return maxTxnLimit;
    }

    public void setMaxTxnLimit(String maxTxnLimit) {
        this.maxTxnLimit = maxTxnLimit;
    }

    public String getMerchantCategoryId() {
        return merchantCategoryId;
    }

    public void setMerchantCategoryId(String merchantCategoryId) {
        this.merchantCategoryId = merchantCategoryId;
    }

    public String getMerchantCategoryName() {
        return merchantCategoryName;
    }

    public void setMerchantCategoryName(String merchantCategoryName) {
        this.merchantCategoryName = merchantCategoryName;
    }
}
