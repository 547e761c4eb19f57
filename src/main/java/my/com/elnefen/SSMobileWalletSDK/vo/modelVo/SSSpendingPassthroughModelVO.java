/*
 * Model for a passthrough spending flow; it extends SSResponseVO for walletId. Besides one
 * transaction's card, details, status, ids, gateway URLs and asyncCheck flag, it carries three
 * lists: favourite billers as SSBillPaymentDetailVO, favourite cards as SSWalletCardVO and
 * spending methods as SSParameterVO. Every member uses plain accessors with no checks or defaults,
 * so the lists start null, not empty.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import java.io.Serializable;
import java.util.List;

import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSParameterVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSSpendingPassthroughDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSStatusVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;

public class SSSpendingPassthroughModelVO extends SSResponseVO implements Serializable {
    /**
     * The two gateway URLs are stored separately and are never combined or validated here.
     */
    private String gatewayBaseUrl;
    private String gatewayRequestUrl;
    private SSWalletCardVO selectedWalletCard;
    private SSSpendingPassthroughDetailVO spendingPassthroughDetail;
    private SSStatusVO status;
    private String transactionId;
    /**
     * A primitive boolean, so it is false until setAsyncCheck(true) is called.
     */
    private boolean asyncCheck;
    /**
     * Holds SSBillPaymentDetailVO items, whose favouriteBiller is filled only by its setter; an
     * item built from a DAO alone has it null.
     */
    private List<SSBillPaymentDetailVO> billPaymentFavouriteList;
    private List<SSWalletCardVO> favouriteSpendingPassthroughCardList;
    /**
     * Method options as SSParameterVO, the same type that SSWithdrawalModelVO uses for its bank
     * list.
     */
    private List<SSParameterVO> spendingPassthroughMethodList;
    /**
     * Kept next to transactionId as a second, independent String; neither is derived from the
     * other here.
     */
    private String transactionRequestId;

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

    public SSSpendingPassthroughDetailVO getSpendingPassthroughDetail() {
        return spendingPassthroughDetail;
    }

    public void setSpendingPassthroughDetail(SSSpendingPassthroughDetailVO spendingPassthroughDetail) {
        this.spendingPassthroughDetail = spendingPassthroughDetail;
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

    public boolean isAsyncCheck() {
        return asyncCheck;
    }

    public void setAsyncCheck(boolean asyncCheck) {
        this.asyncCheck = asyncCheck;
    }

    /**
     * Each list getter returns the stored list itself, so adding to it changes this model.
     */
    public List<SSBillPaymentDetailVO> getBillPaymentFavouriteList() {
        return billPaymentFavouriteList;
    }

    public void setBillPaymentFavouriteList(List<SSBillPaymentDetailVO> billPaymentFavouriteList) {
        this.billPaymentFavouriteList = billPaymentFavouriteList;
    }

    public List<SSWalletCardVO> getFavouriteSpendingPassthroughCardList() {
        return favouriteSpendingPassthroughCardList;
    }

    public void setFavouriteSpendingPassthroughCardList(List<SSWalletCardVO> favouriteSpendingPassthroughCardList) {
        this.favouriteSpendingPassthroughCardList = favouriteSpendingPassthroughCardList;
    }

    public List<SSParameterVO> getSpendingPassthroughMethodList() {
        return spendingPassthroughMethodList;
    }

    public void setSpendingPassthroughMethodList(List<SSParameterVO> spendingPassthroughMethodList) {
        this.spendingPassthroughMethodList = spendingPassthroughMethodList;
    }

    public String getTransactionRequestId() {
        return transactionRequestId;
    }

    public void setTransactionRequestId(String transactionRequestId) {
        this.transactionRequestId = transactionRequestId;
    }
}
