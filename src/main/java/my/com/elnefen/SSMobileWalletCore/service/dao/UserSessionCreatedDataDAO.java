/*
 * Bundles the main UserProfileDAO with supplementary profiles, bill payment details and three
 * ParameterDAO lists for general parameters, top-up methods and withdrawal banks. Every field
 * carries GsonExclusionDeserializer. There is no constructor, so each field is null until its
 * setter runs, and callers must null-check lists before iterating.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

import java.util.List;

import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;

public class UserSessionCreatedDataDAO {

    @GsonExclusionDeserializer
    private List<BillPaymentDetailDAO> billPaymentList;
    @GsonExclusionDeserializer
    private List<ParameterDAO> parameterList;
    /**
     * Holds full UserProfileDAO objects, each with its own nested settings, alongside the single
     * userProfile.
     */
    @GsonExclusionDeserializer
    private List<UserProfileDAO> supplementaryProfileList;

    /**
     * Top-up methods and withdrawal banks reuse ParameterDAO, so entries are told apart only by
     * which list holds them.
     */
    @GsonExclusionDeserializer
    private List<ParameterDAO> topUpMethodList;
    @GsonExclusionDeserializer
    private UserProfileDAO userProfile;
    @GsonExclusionDeserializer
    private List<ParameterDAO> withdrawalBankList;


    public List<BillPaymentDetailDAO> getBillPaymentList() {
        return billPaymentList;
    }

    public List<ParameterDAO> getParameterList() {
        return parameterList;
    }

    public List<UserProfileDAO> getSupplementaryProfileList() { return supplementaryProfileList; }

    public List<ParameterDAO> getTopUpMethodList() {
        return topUpMethodList;
    }

    public UserProfileDAO getUserProfile() {
        return userProfile;
    }

    public List<ParameterDAO> getWithdrawalBankList() {
        return withdrawalBankList;
    }

    public void setBillPaymentList(List<BillPaymentDetailDAO> billPaymentList) {
        this.billPaymentList = billPaymentList;
    }

    public void setParameterList(List<ParameterDAO> parameterList) {
        this.parameterList = parameterList;
    }

    public void setSupplementaryProfileList(List<UserProfileDAO> supplementaryProfileList) { this.supplementaryProfileList = supplementaryProfileList; }

    public void setTopUpMethodList(List<ParameterDAO> topUpMethodList) {
        this.topUpMethodList = topUpMethodList;
    }

    public void setUserProfile(UserProfileDAO userProfile) {
        this.userProfile = userProfile;
    }

    public void setWithdrawalBankList(List<ParameterDAO> withdrawalBankList) { this.withdrawalBankList = withdrawalBankList; }
}
