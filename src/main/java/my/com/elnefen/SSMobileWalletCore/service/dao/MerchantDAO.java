/*
 * A merchant's id, registered name, logo and shop name, with getters only, so the values can be
 * set only within the class or by reflection.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

public class MerchantDAO {

    private String mid;
    private String businessRegName;
    private String shopLogo;
    private String shopName;

    public String getMid() {
        return mid;
    }

    public String getBusinessRegName() {
        return businessRegName;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public String getShopName() {
        return shopName;
    }
}
