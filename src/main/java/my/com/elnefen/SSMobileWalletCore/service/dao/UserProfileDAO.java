/*
 * Holds a user's identity and contact data as strings, an identification type id, a nested
 * ProfileSettingsDAO and a list of WalletProfileDAO entries, plus referral code and superksId
 * values. The constructor sets identificationTypeId to -1, and all other fields stay null until
 * set. No field carries a parser annotation, unlike several sibling DAOs. Accessors store and
 * return references as given, so a caller mutating the returned list or settings object changes
 * this profile's state.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

import java.util.List;

public class UserProfileDAO {

    private String email;
    /**
     * fullName also exists in ProfileSettingsDAO; nothing here keeps the two copies in step.
     */
    private String fullName;
    /**
     * Image and picture fields are plain strings whose content is not checked here.
     */
    private String identificationImage;
    private String identificationNo;
    private String mobileNo;
    /**
     * The country code is kept apart from mobileNo, so callers composing a full number must join
     * the two themselves.
     */
    private String mobileNoCountryCode;
    private String nationalityCountryCode;
    private String nickName;
    private String profilePicture;

    private int identificationTypeId;
    /**
     * Nested settings object; it stays null until setProfileSettings is called, so chained reads
     * such as getProfileSettings().getWalletId() need a null check.
     */
    private ProfileSettingsDAO profileSettings;
    private List<WalletProfileDAO> walletProfileList;

    private String referralCode;
    private String superksId;

    public UserProfileDAO() {
        initDefaults();
    }

    /**
     * getIdentificationTypeId on a fresh object returns -1 rather than 0 until a type is set.
     */
    private void initDefaults() {
        identificationTypeId = -1;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }

    public String getIdentificationImage() {
        return identificationImage;
    }

    public String getIdentificationNo() {
        return identificationNo;
    }

    public int getIdentificationTypeId() {
        return identificationTypeId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getMobileNoCountryCode() {
        return mobileNoCountryCode;
    }

    public String getNationalityCountryCode() {
        return nationalityCountryCode;
    }

    public String getNickName() {
        return nickName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public ProfileSettingsDAO getProfileSettings() {
        return profileSettings;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getSuperksId() {
        return superksId;
    }

    public List<WalletProfileDAO> getWalletProfileList() {
        return walletProfileList;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setIdentificationImage(String identificationImage) {
        this.identificationImage = identificationImage;
    }

    public void setIdentificationNo(String identificationNo) {
        this.identificationNo = identificationNo;
    }

    public void setIdentificationTypeId(int identificationTypeId) {
        this.identificationTypeId = identificationTypeId;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setMobileNoCountryCode(String mobileNoCountryCode) {
        this.mobileNoCountryCode = mobileNoCountryCode;
    }

    public void setNationalityCountryCode(String nationalityCountryCode) {
        this.nationalityCountryCode = nationalityCountryCode;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public void setProfileSettings(ProfileSettingsDAO profileSettings) {
        this.profileSettings = profileSettings;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public void setSuperksId(String superksId) {
        this.superksId = superksId;
    }

    public void setWalletProfileList(List<WalletProfileDAO> walletProfileList) {
        this.walletProfileList = walletProfileList;
    }

}
