/*
 * Holds an amount, an authorized amount and a channel type id; both amounts stay as strings and
 * only amountAuthorized carries GsonExclusionDeserializer.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;

public class TransactionDetailDAO {

    private String amount;
    @GsonExclusionDeserializer
    private String amountAuthorized;
    private int channelTypeId;

    public TransactionDetailDAO() {
        initDefaults();
    }

    /**
     * channelTypeId starts at -1, so a detail whose channel was never set reads -1, not 0.
     */
    private void initDefaults() {
        channelTypeId = -1;
    }

    public String getAmount() {
        return amount;
    }

    public String getAmountAuthorized() {
        return amountAuthorized;
    }

    public int getChannelTypeId() {
        return channelTypeId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAmountAuthorized(String amountAuthorized) {
        this.amountAuthorized = amountAuthorized;
    }

    public void setChannelTypeId(int channelTypeId) {
        this.channelTypeId = channelTypeId;
    }
}
