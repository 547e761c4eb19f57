/*
 * Extends TransactionDetailDAO with a transfer name and an input type id, both read-only and
 * marked GsonExclusionDeserializer; the id reads 0 until assigned.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;

public class TransferDetailDAO extends TransactionDetailDAO {

    @GsonExclusionDeserializer
    private String transferName;
    @GsonExclusionDeserializer
    private int transferInputTypeId;

    public String getTransferName() {
        return transferName;
    }

    public int getTransferInputTypeId() {
        return transferInputTypeId;
    }
}
