/*
 * Carries a cashback entry's authorized amount and campaign name, which SSTransactionVO holds per
 * transaction.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import java.io.Serializable;

public class SSCashbackDetailVO implements Serializable {
    /**
     * The amount is kept as text; nothing here parses or formats it.
     */
    private String amountAuthorized;
    private String campaignName;

    public String getAmountAuthorized() {
        return amountAuthorized;
    }

    public void setAmountAuthorized(String amountAuthorized) {
        this.amountAuthorized = amountAuthorized;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }
}
