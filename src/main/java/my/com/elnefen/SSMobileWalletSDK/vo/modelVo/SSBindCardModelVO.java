/*
 * Result model for binding a card; it extends SSResponseVO, so it also carries walletId. It groups
 * the bind details, the chosen wallet card, the status, the gateway base and request URLs, a
 * transaction request id and an asyncCheck flag. Each is stored by its setter without checks or
 * defaults, so objects stay null and asyncCheck stays false until set.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import java.io.Serializable;

import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSBindCardDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSStatusVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;

public class SSBindCardModelVO extends SSResponseVO implements Serializable {
    private SSBindCardDetailVO bindCardDetail;
    /**
     * The base and request URLs are kept as two separate Strings; this class never joins or checks
     * them.
     */
    private String gatewayBaseUrl;
    private String gatewayRequestUrl;
    private SSWalletCardVO selectedWalletCard;
    private SSStatusVO status;
    private String transactionRequestId;
    /**
     * A primitive boolean, so it reads false until setAsyncCheck(true) is called.
     */
    private boolean asyncCheck;

    public SSBindCardDetailVO getBindCardDetail() {
        return bindCardDetail;
    }

    public void setBindCardDetail(SSBindCardDetailVO bindCardDetail) {
        this.bindCardDetail = bindCardDetail;
    }

    public String getGatewayBaseUrl() {
        return gatewayBaseUrl;
    }

    public void setGatewayBaseUrl(String gatewayBaseUrl) {
        this.gatewayBaseUrl = gatewayBaseUrl;
    }

    public String getGatewayRequestUrl() {
        return gatewayRequestUrl;
    }

    public void setGatewayRequestUrl(String gatewayRequestUrl) {
        this.gatewayRequestUrl = gatewayRequestUrl;
    }

    public SSWalletCardVO getSelectedWalletCard() {
        return selectedWalletCard;
    }

    public void setSelectedWalletCard(SSWalletCardVO selectedWalletCard) {
        this.selectedWalletCard = selectedWalletCard;
    }

    public SSStatusVO getStatus() {
        return status;
    }

    public void setStatus(SSStatusVO status) {
        this.status = status;
    }

    public String getTransactionRequestId() {
        return transactionRequestId;
    }

    public void setTransactionRequestId(String transactionRequestId) {
        this.transactionRequestId = transactionRequestId;
    }

    public boolean isAsyncCheck() {
        return asyncCheck;
    }

    public void setAsyncCheck(boolean asyncCheck) {
        this.asyncCheck = asyncCheck;
    }
}
