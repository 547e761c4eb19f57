/*
 * Withdrawal model; it extends SSResponseVO for walletId. It holds the chosen wallet card, a
 * transaction request id, the list of banks as SSParameterVO and one SSWithdrawalDetailVO. Fields
 * are stored as given, so nothing here checks that the detail's bankId appears in
 * withdrawalBankList.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import java.io.Serializable;
import java.util.List;

import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSParameterVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWithdrawalDetailVO;

public class SSWithdrawalModelVO extends SSResponseVO implements Serializable {
    private SSWalletCardVO selectedWalletCard;
    private String transactionRequestId;
    /**
     * Returned by reference and null until set; a null list and an empty list are kept distinct.
     */
    private List<SSParameterVO> withdrawalBankList;
    /**
     * The nested detail is shared, not copied: changes to the object passed to setWithdrawalDetail
     * show through getWithdrawalDetail.
     */
    private SSWithdrawalDetailVO withdrawalDetail;

    public SSWalletCardVO getSelectedWalletCard() {
        return selectedWalletCard;
    }

    public void setSelectedWalletCard(SSWalletCardVO selectedWalletCard) {
        this.selectedWalletCard = selectedWalletCard;
    }

    public String getTransactionRequestId() {
        return transactionRequestId;
    }

    public void setTransactionRequestId(String transactionRequestId) {
        this.transactionRequestId = transactionRequestId;
    }

    public List<SSParameterVO> getWithdrawalBankList() {
        return withdrawalBankList;
    }

    public void setWithdrawalBankList(List<SSParameterVO> withdrawalBankList) {
        this.withdrawalBankList = withdrawalBankList;
    }

    public SSWithdrawalDetailVO getWithdrawalDetail() {
        return withdrawalDetail;
    }

    public void setWithdrawalDetail(SSWithdrawalDetailVO withdrawalDetail) {
        this.withdrawalDetail = withdrawalDetail;
    }
}
