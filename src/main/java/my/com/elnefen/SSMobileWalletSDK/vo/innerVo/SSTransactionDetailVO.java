/*
 * Base holder for a transaction's amount, authorized amount and channel type; the top-up detail
 * class extends it.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ChannelType;

public class SSTransactionDetailVO {
    /**
     * Amounts are strings taken as given, with no parsing and no check that the authorized amount
     * matches the requested one.
     */
    private String amount;
    private String amountAuthorized;
    private ChannelType channelType;

    public String getAmount() {
        return amount;
    }

    public String getAmountAuthorized() {
        return amountAuthorized;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAmountAuthorized(String amountAuthorized) {
        this.amountAuthorized = amountAuthorized;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }
}
