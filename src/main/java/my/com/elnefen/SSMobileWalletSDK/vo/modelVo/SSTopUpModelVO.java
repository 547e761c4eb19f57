/*
 * Response model for a wallet top-up. It carries the gateway URLs, the minimum and maximum top-up
 * amounts, the available top-up methods, the favourite cards, the selected card, the top-up
 * detail, and the transaction id, status and request id. The constructor runs the base constructor
 * and then clears the request id through a private helper. Every other field stays null or false
 * until its setter runs.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import java.io.Serializable;
import java.util.List;

import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSParameterVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSStatusVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSTopUpDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;

@SuppressWarnings("unused")
public class SSTopUpModelVO extends SSResponseVO implements Serializable {
    private String gatewayRequestUrl;
    /**
     * The minimum and maximum are Strings that are never parsed or compared here, so any range
     * check has to happen where they are read.
     */
    private String minTopUpAmount;
    private String maxTopUpAmount;
    private String gatewayBaseUrl;
    /**
     * Defaults to false; bean tools see this as the property asyncCheck.
     */
    private boolean isAsyncCheck;
    private List<SSParameterVO> topUpMethodList;
    /**
     * The element type matches the favourite list in SSWalletCardModelVO, and both setters store
     * the reference they are given, so setting one list on both models makes them share it.
     */
    private List<SSWalletCardVO> topUpFavouriteCardList;
    private SSWalletCardVO selectedWalletCard;
    private SSTopUpDetailVO topUpDetail;
    /**
     * The transaction id and the transaction request id are separate fields, and only the request
     * id is reset by the constructor.
     */
    private String transactionId;
    private SSStatusVO status;
    /**
     * This is null right after construction; only the setter changes it afterwards.
     */
    private String transactionRequestId;

    public SSTopUpModelVO() {
        // The base constructor runs first, so the base response fields are set up before the
        // request id is cleared.
        super();
        //Initialize Transaction Request Id
        this.resetTransactionRequestId();
    }

    //Reset Transaction Request Id
    private void resetTransactionRequestId() {
        // Assigning null here equals the field's Java default, and the constructor is the only
        // caller of this helper.
        this.transactionRequestId = null;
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

    public String getMinTopUpAmount() {
        return minTopUpAmount;
    }

    public void setMinTopUpAmount(String minTopUpAmount) {
        this.minTopUpAmount = minTopUpAmount;
    }

    public String getMaxTopUpAmount() {
        return maxTopUpAmount;
    }

    public void setMaxTopUpAmount(String maxTopUpAmount) {
        this.maxTopUpAmount = maxTopUpAmount;
    }

    public boolean isAsyncCheck() {
        return isAsyncCheck;
    }

    public void setAsyncCheck(boolean asyncCheck) {
        this.isAsyncCheck = asyncCheck;
    }

    public List<SSParameterVO> getTopUpMethodList() {
        return topUpMethodList;
    }

    public void setTopUpMethodList(List<SSParameterVO> topUpMethodList) {
        this.topUpMethodList = topUpMethodList;
    }

    public String getTransactionRequestId() {
        return transactionRequestId;
    }

    /**
     * Nothing in this class clears the request id after construction, so a stale value stays until
     * it is replaced here.
     */
    public void setTransactionRequestId(String transactionRequestId) {
        this.transactionRequestId = transactionRequestId;
    }

    public List<SSWalletCardVO> getTopUpFavouriteCardList() {
        return topUpFavouriteCardList;
    }

    public void setTopUpFavouriteCardList(List<SSWalletCardVO> topUpFavouriteCardList) {
        this.topUpFavouriteCardList = topUpFavouriteCardList;
    }

    public SSWalletCardVO getSelectedWalletCard() {
        return selectedWalletCard;
    }

    public void setSelectedWalletCard(SSWalletCardVO selectedWalletCard) {
        this.selectedWalletCard = selectedWalletCard;
    }

    public SSTopUpDetailVO getTopUpDetail() {
        return topUpDetail;
    }

    public void setTopUpDetail(SSTopUpDetailVO topUpDetail) {
        this.topUpDetail = topUpDetail;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public SSStatusVO getStatus() {
        return status;
    }

    public void setStatus(SSStatusVO status) {
        this.status = status;
    }
}
