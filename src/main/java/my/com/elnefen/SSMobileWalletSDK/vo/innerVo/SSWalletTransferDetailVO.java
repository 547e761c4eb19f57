/*
 * Extends the transaction detail with a transfer's description, status, transaction id and an
 * attached user profile. Lists of these make up the p2pList of SSWalletTransferModelVO.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

public class SSWalletTransferDetailVO extends SSTransactionDetailVO {
    private String description;
    private SSStatusVO status;
    private String transactionId;
    /**
     * There is no constructor, so this and the other fields stay null until their setters run.
     */
    private SSUserProfileVO userProfile;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public SSStatusVO getStatus() {
        return status;
    }

    public void setStatus(SSStatusVO status) {
        this.status = status;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public SSUserProfileVO getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(SSUserProfileVO userProfile) {
        this.userProfile = userProfile;
    }
}
