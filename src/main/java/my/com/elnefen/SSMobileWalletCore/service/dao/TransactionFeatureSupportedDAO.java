/*
 * Records which transaction features are enabled as thirteen boolean flags. The constructor turns
 * on merchant-presented QR spending, in-app purchase, Netpay top-up and withdrawal, and the other
 * nine start false. The two top-up gateway setters keep iPay88 and Netpay from both being on:
 * enabling one switches the other off, while disabling one leaves the other as it is. The rule
 * lives only in those setters.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

public class TransactionFeatureSupportedDAO {

    private boolean isBillPaymentSupported;
    private boolean isBindCardSupported;
    private boolean isEcommerceSupported;
    private boolean isP2PSupported;
    private boolean isRewardPointsSupported;
    private boolean isSpendingPassthroughSupported;
    private boolean isSpendingQRCustomerPresentedSupported;
    private boolean isTopUpIPay88Supported;
    private boolean isTopUpPhysicalCardSupported;

    private boolean isSpendingQRMerchantPresentedSupported;
    private boolean isSpendingInAppPurchaseSupported;
    private boolean isTopUpNetpaySupported;
    private boolean isWithdrawalSupported;

    /**
     * These four are the only flags defaulting to true; the object starts with Netpay on and
     * iPay88 off, which already satisfies the top-up rule.
     */
    public TransactionFeatureSupportedDAO() {
        isSpendingQRMerchantPresentedSupported = true;
        isSpendingInAppPurchaseSupported = true;
        isTopUpNetpaySupported = true;
        isWithdrawalSupported = true;
    }

    public boolean isBillPaymentSupported() {
        return isBillPaymentSupported;
    }

    public boolean isBindCardSupported() {
        return isBindCardSupported;
    }

    public boolean isEcommerceSupported() {
        return isEcommerceSupported;
    }

    public boolean isP2PSupported() {
        return isP2PSupported;
    }

    public boolean isRewardPointsSupported() { return isRewardPointsSupported; }

    public boolean isSpendingInAppPurchaseSupported() {
        return isSpendingInAppPurchaseSupported;
    }

    public boolean isSpendingPassthroughSupported() {
        return isSpendingPassthroughSupported;
    }

    public boolean isSpendingQRCustomerPresentedSupported() { return isSpendingQRCustomerPresentedSupported; }

    public boolean isSpendingQRMerchantPresentedSupported() {
        return isSpendingQRMerchantPresentedSupported;
    }

    public boolean isTopUpIPay88Supported() {
        return isTopUpIPay88Supported;
    }

    public boolean isTopUpNetpaySupported() {
        return isTopUpNetpaySupported;
    }

    public boolean isTopUpPhysicalCardSupported() {
        return isTopUpPhysicalCardSupported;
    }

    public boolean isWithdrawalSupported() {
        return isWithdrawalSupported;
    }

    /**
     * Setters other than the two top-up ones write their flag alone, with no cross-checks.
     */
    public void setBillPaymentSupported(boolean billPaymentSupported) {
        isBillPaymentSupported = billPaymentSupported;
    }

    public void setBindCardSupported(boolean bindCardSupported) {
        isBindCardSupported = bindCardSupported;
    }

    public void setEcommerceSupported(boolean ecommerceSupported) {
        isEcommerceSupported = ecommerceSupported;
    }

    public void setP2PSupported(boolean p2PSupported) {
        isP2PSupported = p2PSupported;
    }

    public void setRewardPointsSupported(boolean rewardPointsSupported) {
        isRewardPointsSupported = rewardPointsSupported;
    }

    public void setSpendingInAppPurchaseSupported(boolean spendingInAppPurchaseSupported) {
        isSpendingInAppPurchaseSupported = spendingInAppPurchaseSupported;
    }

    public void setSpendingPassthroughSupported(boolean spendingPassthroughSupported) {
        isSpendingPassthroughSupported = spendingPassthroughSupported;
    }

    public void setSpendingQRCustomerPresentedSupported(boolean spendingQRCustomerPresentedSupported) {
        isSpendingQRCustomerPresentedSupported = spendingQRCustomerPresentedSupported;
    }

    public void setSpendingQRMerchantPresentedSupported(boolean spendingQRMerchantPresentedSupported) {
        isSpendingQRMerchantPresentedSupported = spendingQRMerchantPresentedSupported;
    }

    public void setTopUpIPay88Supported(boolean topUpIPay88Supported) {
        // Turning iPay88 on first clears Netpay. The recursion stops after one step because
        // setTopUpNetpaySupported(false) skips its own branch: setTopUpIPay88Supported(true) sets
        // Netpay false, returns, then sets iPay88 true.
        if (topUpIPay88Supported) {
            setTopUpNetpaySupported(false);
        }

        // Passing false only clears iPay88; Netpay is left unchanged, so both can end up off.
        isTopUpIPay88Supported = topUpIPay88Supported;
    }

    // Netpay and iPay88 top-up are mutually exclusive
    public void setTopUpNetpaySupported(boolean topUpNetpaySupported) {
        // Mirror of setTopUpIPay88Supported: enabling Netpay calls setTopUpIPay88Supported(false),
        // which does not recurse, so a call with true ends with Netpay on and iPay88 off.
        if (topUpNetpaySupported) {
            setTopUpIPay88Supported(false);
        }

        isTopUpNetpaySupported = topUpNetpaySupported;
    }

    public void setTopUpPhysicalCardSupported(boolean topUpPhysicalCardSupported) {
        isTopUpPhysicalCardSupported = topUpPhysicalCardSupported;
    }

    public void setWithdrawalSupported(boolean withdrawalSupported) {
        isWithdrawalSupported = withdrawalSupported;
    }
}
