/*
 * Extends TransactionDetailDAO with a description and a user profile, both settable, plus a status
 * and a transaction id that are read-only and marked GsonExclusionDeserializer.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;

public class WalletTransferDetailDAO extends TransactionDetailDAO {

    /**
     * The description has a setter but no getter, so it is never read back here.
     */
    private String description;
    @GsonExclusionDeserializer
    private StatusDAO status;
    @GsonExclusionDeserializer
    private String transactionId;
    private UserProfileDAO userProfile;

    public void setDescription(String description) {
        this.description = description;
    }

    public StatusDAO getStatus() {
        return status;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public UserProfileDAO getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfileDAO userProfile) {
        this.userProfile = userProfile;
    }
}
