/*
 * A wallet profile holding an id, name, type, email and address; every field except the type id
 * has a setter.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

public class WalletProfileDAO {

    private String profileId;
    private String profileName;
    /**
     * Read-only int that stays 0 until assigned inside the class or by reflection.
     */
    private int profileTypeId;
    /**
     * Email and address are plain text with no format check.
     */
    private String email;
    private String address;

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

    public int getProfileTypeId() {
        return profileTypeId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
