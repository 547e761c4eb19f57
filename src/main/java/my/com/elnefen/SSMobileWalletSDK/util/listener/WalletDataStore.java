/*
 * Holds in-memory wallet SDK state for the whole process: listeners, the location callback and
 * flags set by other SDK code, plus view-object lists built lazily from UserDataHandler records.
 * Each list getter converts DAO records to VO objects on first use and caches the result. Some
 * getters cache an empty list even when loading fails, while others leave the field null so the
 * next call retries. setWalletCardList also groups cards by wallet profile id, so the user profile
 * must be loadable first. clearInstance drops all of this state at once.
 */
package my.com.elnefen.SSMobileWalletSDK.util.listener;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletCore.service.dao.BillPaymentDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.ParameterDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserProfileDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletCardDAO;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkApiType;
import my.com.elnefen.SSMobileWalletSDK.vo.SSConfigVO;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSParameterVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSUserProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBillPaymentDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBillPaymentInputFieldVO;

public class WalletDataStore {

    /**
     * Shared instance, created on demand by getInstance and overwritten directly by setInstance
     * and clearInstance.
     */
    private static WalletDataStore singleton;
    private CdcvmListener cdcvmListener = null;
    private TopUpListener topUpListener = null;
    private BindCardListener bindCardListener = null;
    private SpendingPassthroughListener spendingPassthroughListener = null;
    private CardScanListener cardScanListener = null;
    private Context context = null;
    /**
     * Stored by SdkUtils.startLocationMonitoring and read back by
     * SdkUtils.onLocationPermissionChanged.
     */
    private ErrorCallback callback = null;
    private SSUserProfileVO userProfile;
    private List<SSWalletCardVO> walletCardList;
    /**
     * Favourite cards, filled from UserDataHandler favourites or by setFilteredCardList.
     */
    private List<SSWalletCardVO> filteredCardList;
    private List<SSUserProfileVO> userProfileList;
    private List<SSParameterVO> parameterList;
    private List<SSParameterVO> secondaryParameterList;
    private List<SSBillPaymentDetailVO> billPaymentDetailList;
    /**
     * Holds the result of filterBillPaymentDetails, or favourite bill payments when loaded lazily.
     */
    private List<SSBillPaymentDetailVO> filteredBillPaymentDetailList;
    private SSConfigVO configVO = null;
    private SSDesignVO designVO = null;
    private boolean isActive = false;
    /**
     * Read by SdkUtils.handleLocationError: true reports location errors through onError, false
     * turns them into onSuccess. Stays true until startLocationMonitoring sets it.
     */
    private boolean isEnabled = true;
    private WalletSdkApiType apiType = WalletSdkApiType.WalletSdkApiTypeUnknown;

    /**
     * Cards grouped by wallet profile id; rebuilt as a whole by setWalletCardList and read by
     * getCardsForProfileId.
     */
    private Map<String, List<SSWalletCardVO>> cardsByProfileId = new HashMap<>();

    /**
     * Constructing directly while a shared instance exists fails the JUnit assertion, which throws
     * AssertionFailedError.
     */
    public WalletDataStore() {
        Assert.assertTrue("Duplication of singleton instance", singleton == null);
    }

    /**
     * The null check is repeated inside the lock so two threads that both pass the first check
     * still create only one instance.
     */
    public static final WalletDataStore getInstance() {
        if (singleton == null) {
            synchronized (WalletDataStore.class) {
                if (singleton == null) {
                    singleton = new WalletDataStore();
                }
            }
        }
        return singleton;
    }

    /**
     * Accepts any instance, including null, without the constructor check; later getInstance calls
     * return it.
     */
    public static void setInstance(WalletDataStore instance) {
        singleton = instance;
    }

    /**
     * The next getInstance builds a fresh store, so every cached list, listener and flag is gone.
     */
    public static final void clearInstance() {
        singleton = null;
    }

    /**
     * A null id or an id missing from the map falls back to the full card list, not an empty one.
     */
    public List<SSWalletCardVO> getCardsForProfileId(String profileId) {

        if (profileId!=null && cardsByProfileId.containsKey(profileId)) {
            return cardsByProfileId.get(profileId);
        }

        return walletCardList;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Requires getUserProfile to return a profile. Profile ids match ignoring case: cards A(p1),
     * B(p2), C(p1) with profiles p1 and p2 give {p1:[A, C], p2:[B]}. A profile with no cards maps
     * to an empty list. A card whose profile is not listed stays only in the full list.
     */
    public void setWalletCardList(List<SSWalletCardVO> walletCardList) {

        cardsByProfileId = new HashMap<>();

        for (SSWalletProfileVO pfvo : this.getUserProfile().getWalletProfileList()) {

            List<SSWalletCardVO> cards = new ArrayList<>();

            for (SSWalletCardVO card : walletCardList) {
                if (card.getProfileId().equalsIgnoreCase(pfvo.getProfileId())) {
                    cards.add(card);
                }
            }

            cardsByProfileId.put(pfvo.getProfileId(), cards);
        }

        this.walletCardList = walletCardList;
    }

    public void setApiType(WalletSdkApiType apiType) {
        this.apiType = apiType;
    }

    public void setBindCardListener(BindCardListener bindCardListener) {this.bindCardListener = bindCardListener;}

    public void setCardScanListener(CardScanListener cardScanListener) {this.cardScanListener = cardScanListener;}

    public void setCdcvmListener(CdcvmListener cdcvmListener) {
        this.cdcvmListener = cdcvmListener;
    }
    public void setSpendingPassthroughListener(SpendingPassthroughListener spendingPassthroughListener) {this.spendingPassthroughListener = spendingPassthroughListener;}

    public void setTopUpListener(TopUpListener topUpListener) {
        this.topUpListener = topUpListener;
    }

    public void setCallback(ErrorCallback callback) { this.callback= callback;}

    public void setConfigVO(SSConfigVO configVO) {
        this.configVO = configVO;
    }

    public void setDesignVO(SSDesignVO designVO) {
        this.designVO = designVO;
    }

    /**
     * Reloads the stored card records and copies the given balance onto the record whose id
     * matches ignoring case. It then rebuilds the view list and groups and saves the records back.
     * A null card does nothing. If loading throws, the cached list is unchanged, because the new
     * list is assigned only after getCardList returns.
     */
    public void updateCardBalance(SSWalletCardVO wcard) {

        if (wcard != null) {

            try {

                List<WalletCardDAO> daos = UserDataHandler.getInstance().getCardList();
                walletCardList = new ArrayList<>();

                for (WalletCardDAO wCard : daos) {

                    if (wCard.getCardId().equalsIgnoreCase(wcard.getCardId())) {
                        wCard.setCardBalance(wcard.getCardBalance());
                    }

                    walletCardList.add(new SSWalletCardVO(wCard));
                }
                // The per-profile groups are rebuilt from the new list, so they hold the new
                // balance too.
                setWalletCardList(walletCardList);

                // If saving fails, the in-memory list already holds the new balance.
                UserDataHandler.getInstance().setCardList(daos);

            } catch (SSError sse) {
                ;
            }
        }
    }


    public void setActive(boolean active) {
        isActive = active;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Compares ids case-sensitively, unlike updateCardBalance, and may trigger the lazy card load.
     * Returns null when nothing matches or no list is available.
     */
    public SSWalletCardVO getCardById(String id) {

        if (getWalletCardList() != null) {
            for(SSWalletCardVO card: getWalletCardList()){
                if (card.getCardId().equals(id)){
                    return card;
                }
            }
        }

        return null;
    }

    public void setFilteredCardList(List<SSWalletCardVO> filteredCardList) {
        this.filteredCardList = filteredCardList;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }


    /**
     * Returns the same list it was given.
     */
    public List<SSUserProfileVO> setUserProfileList(List<SSUserProfileVO> userProfileList) {
        this.userProfileList = userProfileList;
        return userProfileList;
    }

    public SSConfigVO getConfigVO() {
        return configVO;
    }

    /**
     * Same lookup as getCardById, but over the favourite list, which is loaded on demand.
     */
    public SSWalletCardVO getFilteredCardById(String id) {
        if (getFilteredCardList() != null) {
            for(SSWalletCardVO card: getFilteredCardList()){
                if (card.getCardId().equals(id)){
                    return card;
                }
            }
        }
        return null;
    }

    public ErrorCallback getCallback(){return callback;}

    /**
     * Matches stored details to filter entries by product code, and each match becomes a copy. A
     * copied input field takes the filter's value when a filter field has the same name and a
     * non-null value; the last such filter field wins. Example: stored P1 with fields [ref="000"]
     * and filter P1 [ref="123"] yield a P1 copy with ref="123". Results follow filter order and
     * repeat for repeated codes. A null or empty filter stores an empty list, which also stops
     * getFilteredBillPaymentDetailList from reloading favourites.
     */
    public void filterBillPaymentDetails(List<SSBillPaymentDetailVO> filterList) {
        // May load the stored bill payments on first use.
        List<SSBillPaymentDetailVO>  original = getBillPaymentDetailList();
        List<SSBillPaymentDetailVO> filtered = new ArrayList<>();

        // Iterate through each detail in the filter list
        if (filterList != null && !filterList.isEmpty()) {
            for (SSBillPaymentDetailVO filterDetail : filterList) {
                for (SSBillPaymentDetailVO detail : original) {
                    // Copy matching details so the stored list stays untouched
                    if (filterDetail.getProductCode().equals(detail.getProductCode())){
                        List<SSBillPaymentInputFieldVO> inputFields = new ArrayList<>();
                        List<SSBillPaymentInputFieldVO> detailFields = detail.getBillPaymentInputFieldList();
                        List<SSBillPaymentInputFieldVO> filterDetailFields = filterDetail.getBillPaymentInputFieldList();
                        // Only the stored detail's fields are kept; filter fields with no matching
                        // name are ignored.
                        for (SSBillPaymentInputFieldVO detailInputField : detailFields) {
                            SSBillPaymentInputFieldVO inputFieldVO = new SSBillPaymentInputFieldVO();
                            inputFieldVO.setBillPaymentFieldName(detailInputField.getBillPaymentFieldName());
                            inputFieldVO.setBillPaymentFieldValue(detailInputField.getBillPaymentFieldValue());
                            inputFieldVO.setBillPaymentFieldLength(detailInputField.getBillPaymentFieldLength());
                            inputFieldVO.setBillPaymentFieldInputType(detailInputField.getBillPaymentFieldInputType());

                            for (SSBillPaymentInputFieldVO filterDetailInputField : filterDetailFields) {
                                if (filterDetailInputField.getBillPaymentFieldName() != null && filterDetailInputField.getBillPaymentFieldName().equals(detailInputField.getBillPaymentFieldName())) {
                                    if (filterDetailInputField.getBillPaymentFieldValue() != null) {
                                        inputFieldVO.setBillPaymentFieldValue(filterDetailInputField.getBillPaymentFieldValue());
                                    }
                                }
                            }

                            inputFields.add(inputFieldVO);
                        }

                        SSBillPaymentDetailVO matchingDetail = new SSBillPaymentDetailVO();
                        matchingDetail.setBillerSubCategory(detail.getBillerSubCategory());
                        matchingDetail.setBillerName(detail.getBillerName());
                        matchingDetail.setBillerPlatformType(detail.getBillerPlatformType());
                        matchingDetail.setProductCode(detail.getProductCode());
                        matchingDetail.setBillTransactionType(detail.getBillTransactionType());
                        matchingDetail.setBillAmountType(detail.getBillAmountType());
                        matchingDetail.setRequiredAmount(detail.getRequiredAmount());
                        matchingDetail.setBillPaymentRemark(detail.getBillPaymentRemark());
                        matchingDetail.setLogoURL(detail.getLogoURL());
                        matchingDetail.setBillPaymentInputFieldList(inputFields);
                        filtered.add(matchingDetail);
                    }
                }
            }
        }
        // Replaces the previous result on every call.
        filteredBillPaymentDetailList = filtered;
    }

    public boolean isActive() {
        return this.isActive;
    }
    public boolean isEnabled() {
        return this.isEnabled;
    }
    public WalletSdkApiType getApiType() {
        return this.apiType;
    }
    public SSDesignVO getDesignVO() {
        return designVO;
    }

    public CdcvmListener getCdcvmListener() {
        return this.cdcvmListener;
    }

    public TopUpListener getTopUpListener() {
        return this.topUpListener;
    }
    public SpendingPassthroughListener getSpendingPassthroughListener() {
        return this.spendingPassthroughListener;
    }
    public BindCardListener getBindCardListener() {
        return this.bindCardListener;
    }
    public CardScanListener getCardScanListener() {return this.cardScanListener;}

    /**
     * Loads once from the card records. If the records are null or loading throws, the field stays
     * null and the next call tries again.
     */
    public List<SSWalletCardVO> getWalletCardList() {
        if(walletCardList==null) {
            try {

                if (UserDataHandler.getInstance().getCardList()!=null) {

                    walletCardList = new ArrayList<>();
                    for (WalletCardDAO wCard : UserDataHandler.getInstance().getCardList())
                        walletCardList.add(new SSWalletCardVO(wCard));
                }
            } catch (SSError sse) {
                ;
            }
        }
        return walletCardList;
    }

    /**
     * When there are no favourite records, a fresh empty list is returned without being cached, so
     * later calls query again.
     */
    public List<SSWalletCardVO> getFilteredCardList() {
        if(filteredCardList==null) {
            try {

                if (UserDataHandler.getInstance().getFavouriteCardList() != null) {
                    filteredCardList = new ArrayList<>();
                    for (WalletCardDAO wCard : UserDataHandler.getInstance().getFavouriteCardList())
                        filteredCardList.add(new SSWalletCardVO(wCard));
                } else {
                    return new ArrayList<>();
                }
            } catch (SSError sse) {
                ;
            }
        }
        return filteredCardList;
    }


    /**
     * Built by wrapping each supplementary-card record as a profile; retries on null the same way
     * as getWalletCardList.
     */
    public List<SSUserProfileVO> getUserProfileList() {
        if(userProfileList==null) {
            try {

                if (UserDataHandler.getInstance().getSupplementaryCards()!=null) {

                    userProfileList = new ArrayList<>();
                    for (UserProfileDAO wCard : UserDataHandler.getInstance().getSupplementaryCards())
                        userProfileList.add(new SSUserProfileVO(wCard));
                }
            } catch (SSError sse) {
                ;
            }
        }
        return userProfileList;
    }

    /**
     * Makes getUserProfile reload from UserDataHandler on its next call.
     */
    public void clearUserProfile(){
        this.userProfile = null;
    }
    /**
     * On a load error the field stays null, null is returned, and the next call tries again.
     */
    public SSUserProfileVO getUserProfile() {
        if(userProfile==null) {

            try {

                userProfile = new SSUserProfileVO(UserDataHandler.getInstance().getUserProfile());

            } catch (SSError sse) {

            }
        }
        return userProfile;
    }

    /**
     * The empty list is assigned before the top-up methods are fetched, so a failure or empty
     * result caches an empty list and later calls do not query again.
     */
    public List<SSParameterVO> getParameterList() {
        if(parameterList==null) {

            try {

                parameterList = new ArrayList<>();
                List<ParameterDAO> parameterDAOList =  UserDataHandler.getInstance().getTopUpMethods();
                if (parameterDAOList!=null&&!parameterDAOList.isEmpty()) {
                    for (ParameterDAO parameterDAO : parameterDAOList)
                        parameterList.add(new SSParameterVO(parameterDAO));
                }
            } catch (SSError sse) {
            }
        }
        return parameterList;
    }

    /**
     * Caches the same way as getParameterList, filled from the withdrawal bank records.
     */
    public List<SSParameterVO> getSecondaryParameterList() {

        if(secondaryParameterList==null) {

            try {

                secondaryParameterList = new ArrayList<>();
                List<ParameterDAO> secondaryParameterDAOList =  UserDataHandler.getInstance().getWithdrawalBanks();
                if (secondaryParameterDAOList!=null && !secondaryParameterDAOList.isEmpty()) {
                    for (ParameterDAO secondaryParameterDAO : secondaryParameterDAOList)
                        secondaryParameterList.add(new SSParameterVO(secondaryParameterDAO));
                }
            } catch (SSError sse) {
                ;
            }
        }
        return secondaryParameterList;
    }

    /**
     * Caches the same way as getParameterList: an error or missing records leave a cached empty
     * list.
     */
    public List<SSBillPaymentDetailVO> getBillPaymentDetailList() {
        if(billPaymentDetailList ==null) {
            try {
                billPaymentDetailList = new ArrayList<>();
                List<BillPaymentDetailDAO> billPaymentDetailDAOList = UserDataHandler.getInstance().getBillPayments();
                if (billPaymentDetailDAOList != null && !billPaymentDetailDAOList.isEmpty()) {
                    for (BillPaymentDetailDAO billPaymentDetail : billPaymentDetailDAOList)
                        billPaymentDetailList.add(new SSBillPaymentDetailVO(billPaymentDetail));
                }
            } catch (SSError sse) {
                ;
            }
        }
        return billPaymentDetailList;
    }

    /**
     * Like getFilteredCardList, missing favourite records give an uncached empty list;
     * filterBillPaymentDetails can also set this field directly.
     */
    public List<SSBillPaymentDetailVO> getFilteredBillPaymentDetailList() {
        if (filteredBillPaymentDetailList == null) {
            try {
                if (UserDataHandler.getInstance().getFavouriteBillPayments() != null) {
                    filteredBillPaymentDetailList = new ArrayList<>();
                    for (BillPaymentDetailDAO billPaymentDetail : UserDataHandler.getInstance().getFavouriteBillPayments())
                        filteredBillPaymentDetailList.add(new SSBillPaymentDetailVO(billPaymentDetail));
                } else {
                    return new ArrayList<>();
                }
            } catch (SSError sse) {
                ;
            }
        }
        return filteredBillPaymentDetailList;
    }
}
