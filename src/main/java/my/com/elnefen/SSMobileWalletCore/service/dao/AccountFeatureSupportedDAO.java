/*
 * Three feature flags for an account, each read and written through its own accessors; no flag
 * depends on another, so setting one leaves the rest unchanged.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

public class AccountFeatureSupportedDAO {

    /**
     * Boolean fields start false, so any flag never set reads as unsupported.
     */
    private boolean premiumAccountSupported;
    private boolean referralProgramSupported;
    private boolean superksSupported;

    public boolean isPremiumAccountSupported() {
        return premiumAccountSupported;
    }

    public void setPremiumAccountSupported(boolean premiumAccountSupported) {
        this.premiumAccountSupported = premiumAccountSupported;
    }

    public boolean isReferralProgramSupported() {
        return referralProgramSupported;
    }

    public void setReferralProgramSupported(boolean referralProgramSupported) {
        this.referralProgramSupported = referralProgramSupported;
    }

    public boolean isSuperksSupported() {
        return superksSupported;
    }

    public void setSuperksSupported(boolean superksSupported) {
        this.superksSupported = superksSupported;
    }
}
