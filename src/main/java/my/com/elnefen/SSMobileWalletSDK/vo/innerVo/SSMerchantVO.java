/*
 * Carries merchant details as four strings, which are either set one by one or copied from a
 * MerchantDAO by the second constructor.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import my.com.elnefen.SSMobileWalletCore.service.dao.MerchantDAO;

public class SSMerchantVO {
    private String businessRegName;
    private String mid;
    private String shopLogo;
    private String shopName;

    public SSMerchantVO() {
    }

    /**
     * Copies mid, the business registration name, the shop logo and the shop name from the DAO. A
     * null DAO is accepted and leaves all four fields null instead of throwing.
     */
    public SSMerchantVO(MerchantDAO merchantDAO) {
        if (merchantDAO != null) {
            mid = merchantDAO.getMid();
            businessRegName = merchantDAO.getBusinessRegName();
            shopLogo = merchantDAO.getShopLogo();
            shopName = merchantDAO.getShopName();
        }
    }

    public String getBusinessRegName() {
        return businessRegName;
    }

    public String getMid() {
        return mid;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public String getShopName() {
        return shopName;
    }

    public void setBusinessRegName(String businessRegName) {
        this.businessRegName = businessRegName;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
}
