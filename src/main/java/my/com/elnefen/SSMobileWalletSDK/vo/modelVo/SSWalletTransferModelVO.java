/*
 * Response model for wallet-to-wallet transfers. It carries a list of transfer details, the
 * selected wallet card and a beneficiary request id. It has no constructor, so every field stays
 * null until set.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import java.util.List;

import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletTransferDetailVO;

@SuppressWarnings("unused")
public class SSWalletTransferModelVO extends SSResponseVO {
    /**
     * Each entry carries its own description, status, transaction id and user profile.
     */
    private List<SSWalletTransferDetailVO> p2pList;
    private SSWalletCardVO selectedWalletCard;
    private String beneficiaryRequestID;

    public String getBeneficiaryRequestID() {
        return beneficiaryRequestID;
    }

    public void setBeneficiaryRequestID(String beneficiaryRequestID) {
        this.beneficiaryRequestID = beneficiaryRequestID;
    }

    public List<SSWalletTransferDetailVO> getP2pList() {
        return p2pList;
    }

    /**
     * The setter stores the reference it is given, so later changes made through that reference
     * show up here.
     */
    public void setP2pList(List<SSWalletTransferDetailVO> p2pList) {
        this.p2pList = p2pList;
    }

    public SSWalletCardVO getSelectedWalletCard() {
        return selectedWalletCard;
    }

    public void setSelectedWalletCard(SSWalletCardVO selectedWalletCard) {
        this.selectedWalletCard = selectedWalletCard;
    }
}
