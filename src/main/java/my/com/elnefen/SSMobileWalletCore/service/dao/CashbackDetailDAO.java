/*
 * Adds a campaign name to TransactionDetailDAO; it has only a getter and carries the
 * GsonExclusionDeserializer mark.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;

public class CashbackDetailDAO extends TransactionDetailDAO {

    @GsonExclusionDeserializer
    private String campaignName;

    public String getCampaignName() {
        return campaignName;
    }
}
