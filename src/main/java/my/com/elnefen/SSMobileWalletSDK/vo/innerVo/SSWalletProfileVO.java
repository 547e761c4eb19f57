/*
 * Carries a wallet profile's id, name, type, email and address. It is built either empty or from a
 * stored profile record, and the record's numeric type id is resolved to a ProfileType enum.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ProfileType;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletProfileDAO;

public class SSWalletProfileVO {
    private String profileId;
    private String profileName;
    private ProfileType profileType;
    private String email;
    private String address;

    public SSWalletProfileVO() {
    }

    /**
     * There is no null check here, unlike the card constructor, so a null record throws
     * NullPointerException at the first getter call.
     */
    public SSWalletProfileVO(WalletProfileDAO walletProfileDAO) {
        profileId = walletProfileDAO.getProfileId();
        profileName = walletProfileDAO.getProfileName();
        // The type comes from ProfileType.fromId, so an unmatched id gives whatever that method
        // returns.
        profileType = ProfileType.fromId(walletProfileDAO.getProfileTypeId());
        email = walletProfileDAO.getEmail();
        address = walletProfileDAO.getAddress();
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public ProfileType getProfileType() {
        return profileType;
    }

    public void setProfileType(ProfileType profileType) {
        this.profileType = profileType;
    }
}
