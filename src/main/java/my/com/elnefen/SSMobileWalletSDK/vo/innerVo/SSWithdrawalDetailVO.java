/*
 * Carries the details of one withdrawal: the destination bank account, amounts, charges, the
 * limit, the channel and an identification image value. Each setter stores its argument unchanged
 * and each getter returns it, so no field is checked against another. For example, amount is never
 * compared with withdrawalMaxAmount here.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import java.io.Serializable;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ChannelType;

public class SSWithdrawalDetailVO implements Serializable {
    private String accountName;
    private String accountNo;
    /**
     * Amount, charges and the maximum are all Strings, so comparing or summing them needs parsing
     * first; this class does no formatting.
     */
    private String amount;
    /**
     * A primitive int, so before setBankId is called it reads as 0 rather than null, unlike
     * bankName, which stays null.
     */
    private int bankId;
    private String bankName;
    /**
     * Held as a String and stored exactly as passed; this class neither reads nor checks its
     * content.
     */
    private String identificationImage;
    private String withdrawalCharges;
    private String amountAuthorized;
    private ChannelType channelType;
    private String withdrawalMaxAmount;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getIdentificationImage() {
        return identificationImage;
    }

    public void setIdentificationImage(String identificationImage) {
        this.identificationImage = identificationImage;
    }

    public String getWithdrawalCharges() {
        return withdrawalCharges;
    }

    public void setWithdrawalCharges(String withdrawalCharges) {
        this.withdrawalCharges = withdrawalCharges;
    }

    public String getAmountAuthorized() {
        return amountAuthorized;
    }

    public void setAmountAuthorized(String amountAuthorized) {
        this.amountAuthorized = amountAuthorized;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public String getWithdrawalMaxAmount() {
        return withdrawalMaxAmount;
    }

    public void setWithdrawalMaxAmount(String withdrawalMaxAmount) {
        this.withdrawalMaxAmount = withdrawalMaxAmount;
    }
}
