/*
 * Holds a user's profile: names, identification details, contact data, picture, referral code,
 * superksId, a list of wallet profiles and the profile settings. The second constructor maps a
 * UserProfileDAO field by field, converts the identification type id to an enum, and wraps each
 * wallet profile and the settings in their SDK VO types. SSProfileSettingsVO in turn wraps its own
 * card and category list, so one call builds the whole tree. The empty constructor plus setters
 * build one by hand, and getters return the stored references unchanged.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.IdentificationType;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserProfileDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletProfileDAO;

public class SSUserProfileVO implements Serializable {
    /**
     * All personal fields are strings passed through unchanged; nothing here checks their format,
     * for example that of the email or the mobile number.
     */
    private String  fullName;
    private String nickName;
    private String identificationNo;
    private String identificationImage;
    private IdentificationType identificationType;
    private String nationalityCountryCode;
    private String mobileNo;
    /**
     * The country code is kept apart from mobileNo, and nothing here joins the two.
     */
    private String mobileNoCountryCode;
    private String email;
    private String profilePicture;
    private String referralCode;
    private String superksId;
    private List<SSWalletProfileVO> walletProfileList;
    private SSProfileSettingsVO profileSettings;

    public SSUserProfileVO() {
    }

    /**
     * Accepts null: with no DAO, every field stays null.
     */
    public SSUserProfileVO(UserProfileDAO userProfileDAO) {
        if (userProfileDAO != null) {
            fullName = userProfileDAO.getFullName();
            nickName = userProfileDAO.getNickName();
            identificationNo = userProfileDAO.getIdentificationNo();
            identificationImage = userProfileDAO.getIdentificationImage();
            // Only the enum resolved by IdentificationType.fromId is kept; the DAO's raw id is
            // dropped.
            identificationType = IdentificationType.fromId(userProfileDAO.getIdentificationTypeId());
            nationalityCountryCode = userProfileDAO.getNationalityCountryCode();
            mobileNo = userProfileDAO.getMobileNo();
            mobileNoCountryCode = userProfileDAO.getMobileNoCountryCode();
            email = userProfileDAO.getEmail();
            profilePicture = userProfileDAO.getProfilePicture();
            referralCode = userProfileDAO.getReferralCode();
            superksId = userProfileDAO.getSuperksId();

            // The list exists only when the DAO's list is non-null and non-empty, so an empty list
            // leaves walletProfileList null. Two DAO wallet profiles give two SSWalletProfileVO
            // entries, in iteration order.
            if (userProfileDAO.getWalletProfileList() != null && userProfileDAO.getWalletProfileList().size() > 0) {
                walletProfileList = new ArrayList<>();
                for (WalletProfileDAO walletProfileDAO : userProfileDAO.getWalletProfileList()) {
                    walletProfileList.add(new SSWalletProfileVO(walletProfileDAO));
                }
            }
            // Settings are wrapped only when present; SSProfileSettingsVO then builds its own
            // supplement card and merchant category list from the same nested DAO.
            if (userProfileDAO.getProfileSettings() != null) {
                profileSettings = new SSProfileSettingsVO(userProfileDAO.getProfileSettings());
            }
        }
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

    public IdentificationType getIdentificationType() {
        return identificationType;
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

    public SSProfileSettingsVO getProfileSettings() {
        return profileSettings;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getSuperksId() {
        return superksId;
    }

    /**
     * Returns the internal list, so any change a caller makes through it shows up in this object.
     */
    public List<SSWalletProfileVO> getWalletProfileList() {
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

    public void setIdentificationType(IdentificationType identificationType) {
        this.identificationType = identificationType;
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

    public void setProfileSettings(SSProfileSettingsVO profileSettings) {
        this.profileSettings = profileSettings;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public void setSuperksId(String superksId) {
        this.superksId = superksId;
    }

    /**
     * Stores the given list reference directly, so later changes to that list are visible here.
     */
    public void setWalletProfileList(List<SSWalletProfileVO> walletProfileList) {
        this.walletProfileList = walletProfileList;
    }
}
