/*
 * Extends TransactionDetailDAO with a bank id, account number and name, and an identification
 * image, which can be set, plus a bank name, charges and a maximum amount, which are read-only and
 * marked GsonExclusionDeserializer.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;

public class WithdrawalDetailDAO extends TransactionDetailDAO {

    /**
     * The bank is kept as an int id; its name is a separate read-only field, and nothing here
     * keeps the two in step.
     */
    private int bankId;
    @GsonExclusionDeserializer
    private String bankName;
    private String accountNo;
    private String accountName;
    /**
     * Settable only; no getter hands the image back.
     */
    private String identificationImage;
    @GsonExclusionDeserializer
    private String withdrawalCharges;
    @GsonExclusionDeserializer
    private String withdrawalMaxAmount;

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setIdentificationImage(String identificationImage) {
        this.identificationImage = identificationImage;
    }

    public String getWithdrawalCharges() {
        return withdrawalCharges;
    }

    public String getWithdrawalMaxAmount() {
        return withdrawalMaxAmount;
    }
}
