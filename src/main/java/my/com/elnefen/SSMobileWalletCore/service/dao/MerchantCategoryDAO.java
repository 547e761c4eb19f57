/*
 * A merchant category with its daily and per-transaction limits. The name has no setter; the id
 * and both limits can be set.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

public class MerchantCategoryDAO {

    private String merchantCategoryId;
    private String merchantCategoryName;
    /**
     * Limits are text, not numbers, and nothing here checks that the per-transaction limit stays
     * within the daily one.
     */
    private String maxDailyLimit;
    private String maxTxnLimit;

    public String getMerchantCategoryId() {
        return merchantCategoryId;
    }

    public void setMerchantCategoryId(String merchantCategoryId) {
        this.merchantCategoryId = merchantCategoryId;
    }

    public String getMerchantCategoryName() {
        return merchantCategoryName;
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
}
