/*
 * Response model for a profile update. It carries the updated user profile and a refresh-all flag
 * that the constructor explicitly sets to false.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSUserProfileVO;

@SuppressWarnings("unused")
public class SSUpdateProfileModelVO extends SSResponseVO {
    private boolean isRefreshAll;
    private SSUserProfileVO userProfile;

    public SSUpdateProfileModelVO() {
        super();
        // Defaults are assigned after the base constructor, so they are not overwritten by base
        // initialisation.
        initDefaults();
    }

    /**
     * Assign Default Values
     */
    private void initDefaults() {
        //Initialize Refresh All Flag
        this.isRefreshAll = false;
    }

    public boolean isRefreshAll() {
        return isRefreshAll;
    }

    public void setRefreshAll(boolean refreshAll) {
        isRefreshAll = refreshAll;
    }

    public SSUserProfileVO getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(SSUserProfileVO userProfile) {
        this.userProfile = userProfile;
    }
}
