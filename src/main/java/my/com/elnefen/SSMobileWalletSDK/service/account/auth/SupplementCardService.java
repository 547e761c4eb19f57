/*
 * Carries out supplementary-card requests against the wallet service: listing a sub-partner's
 * merchant data, configuring a supplementary card's limits and merchant categories, and unlinking
 * the card. Each public method copies the caller's VO into a DAO tree and sends it with
 * ServiceInvoker.executeWithTransformer, using dispatchRequest as the request transformer. On
 * success it passes the raw DAO to onResult before posting a result through onResultOnMainThread.
 * Failures share one path: handleError's result is stored in lastError and passed to onError.
 * Every public method writes the inherited context field, and getMerchantList may set busy, so
 * this state on the single getInstance instance is shared across calls.
 */
package my.com.elnefen.SSMobileWalletSDK.service.account.auth;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletCore.service.RequestTransformer;
import my.com.elnefen.SSMobileWalletCore.service.ServiceInvoker;
import my.com.elnefen.SSMobileWalletCore.service.dao.MerchantCategoryDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.MerchantDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.ProfileSettingsDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserProfileDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletCardDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.MerchantListModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.UpdateProfileModelDAO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSMerchantCategoryVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSMerchantVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSProfileSettingsVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSUserProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSMerchantListModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSUpdateProfileModelVO;

//Singleton
public class SupplementCardService extends BaseService {

    public SupplementCardService()
    {
        // The assertion throws AssertionFailedError when an instance already exists, so a second
        // construction fails; callers should use getInstance.
        Assert.assertTrue("Duplication of singleton instance", instance==null);
    }
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile SupplementCardService instance= null;

    public static SupplementCardService getInstance() {
        if (instance==null) {
            synchronized (SupplementCardService.class) {
                if (instance==null) {
                    // Reached only when the instance is still null after taking the class lock, so
                    // at most one instance is created even when threads race.
                    instance= new SupplementCardService();
                }
            }
        }
        return instance;
    }

    /**
     * The request carries the page size, page number and search string. The result the caller
     * receives holds paging values, the load-more flag and supported merchant categories, with no
     * merchant entries.
     */
    public void getMerchantList(Context ctx, final SSMerchantListModelVO modelVO, final ServiceCallback callback) {
        context=ctx;
        final SSMobileWalletCoreEnumType.ServiceType serviceType= SSMobileWalletCoreEnumType.ServiceType.ServiceTypeGetSubPartnerMerchantList;

        MerchantListModelDAO merchantListModelDAO=new MerchantListModelDAO();

        merchantListModelDAO.setItemsPerPage(modelVO.getItemsPerPage());
        merchantListModelDAO.setPagingNo(modelVO.getPagingNo());
        merchantListModelDAO.setSearchString(modelVO.getSearchString());

        // Page numbers above 1 set the inherited busy flag, while page 1 or less leaves it
        // unchanged. For example, pagingNo 2 sets busy to true, and pagingNo 1 does not touch it.
        if (modelVO.getPagingNo() > 1) {
            busy = true;
        }

        // ctx is passed directly here instead of the context field; both hold the same reference
        // at this point.
        ServiceInvoker.executeWithTransformer(ctx, serviceType, merchantListModelDAO, new RequestTransformer() {
            @Override
            public String transform(SSMobileWalletCoreEnumType.ServiceType serviceType, String url,
                                    String jsonRequest) {
                return dispatchRequest(serviceType,url,jsonRequest,callback);
            }
        }, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {
            @Override
            public void onSuccess(SSMobileWalletCoreEnumType.ServiceType serviceType, Object dao) {

                {
                    // The raw reply goes to onResult before it is mapped into the SDK VO.
                    SupplementCardService.this.onResult(serviceType, dao);

                    MerchantListModelDAO merchantListModelDAO = (MerchantListModelDAO) dao;

                    SSMerchantListModelVO merchantListModelVO = new SSMerchantListModelVO();
                    merchantListModelVO.setItemsPerPage(merchantListModelDAO.getItemsPerPage());
                    merchantListModelVO.setPagingNo(merchantListModelDAO.getPagingNo());
                    // Paging values and the load-more flag are taken from the reply, not echoed
                    // from the request.
                    merchantListModelVO.setLoadMoreAvailable(merchantListModelDAO.isLoadMoreAvailable());



                    List<SSMerchantCategoryVO> mCategoryList=new ArrayList<SSMerchantCategoryVO>();
                    // Categories are mapped only when the reply's list is non-null and non-empty.
                    // Otherwise setSupportedMerchantCategoryList is never called, and the VO keeps
                    // whatever default it was built with.
                    if (merchantListModelDAO.getSupportedMerchantCategoryList() != null && !merchantListModelDAO.getSupportedMerchantCategoryList().isEmpty()) {
                        for (MerchantCategoryDAO merchantCategoryDAO : merchantListModelDAO.getSupportedMerchantCategoryList()) {
                            SSMerchantCategoryVO merchantCategoryVO = new SSMerchantCategoryVO();
                            merchantCategoryVO.setMerchantCategoryId(merchantCategoryDAO.getMerchantCategoryId());
                            merchantCategoryVO.setMerchantCategoryName(merchantCategoryDAO.getMerchantCategoryName());
                            // Each category's per-transaction and daily limits are copied as they
                            // are, along with its id and name.
                            merchantCategoryVO.setMaxTxnLimit(merchantCategoryDAO.getMaxTxnLimit());
                            merchantCategoryVO.setMaxDailyLimit(merchantCategoryDAO.getMaxDailyLimit());

                            mCategoryList.add(merchantCategoryVO);
                        }
                        merchantListModelVO.setSupportedMerchantCategoryList(mCategoryList);
                    }

                    onResultOnMainThread(serviceType, merchantListModelVO, callback);
                }
            }

            @Override
            public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
                lastError = handleError(serviceType,error, callback);
                if (lastError.getType() == SSErrorType.SSErrorTypeBusiness) {

                }
                SupplementCardService.this.onError(serviceType,lastError, callback);
            }

        });
    }

    /**
     * Sends the supplementary card serial, the wallet-level limits, the three enable flags and
     * per-category limits for one wallet, then returns the settings the server replies with.
     */
    public void configureSupplementCard(Context ctx, final SSUpdateProfileModelVO modelVO, final ServiceCallback callback)
    {
        context=ctx;
        final SSMobileWalletCoreEnumType.ServiceType serviceType = SSMobileWalletCoreEnumType.ServiceType.ServiceTypeConfigureSupCard;


        UpdateProfileModelDAO profileModelDAO=new UpdateProfileModelDAO();
        UserProfileDAO userProfileDAO=new UserProfileDAO();
        ProfileSettingsDAO profileSettingsDAO=new ProfileSettingsDAO();
        WalletCardDAO walletCardDAO=new WalletCardDAO();

        List<MerchantCategoryDAO> mcList=new ArrayList<MerchantCategoryDAO>();

        // modelVO, its user profile and its profile settings must be non-null before this point.
        // The card DAO is attached only when a supplement card with a non-null serial is supplied;
        // otherwise the request carries no card.
        if (modelVO.getUserProfile().getProfileSettings().getSupplementCard() != null && modelVO.getUserProfile().getProfileSettings().getSupplementCard().getCardSerialNo() != null) {
            walletCardDAO.setCardSerialNo(modelVO.getUserProfile().getProfileSettings().getSupplementCard().getCardSerialNo());
            profileSettingsDAO.setSupplementCard(walletCardDAO);
        }


        if (modelVO.getUserProfile().getProfileSettings() != null) {
            profileSettingsDAO.setMaxDailyLimit(modelVO.getUserProfile().getProfileSettings().getMaxDailyLimit());
            profileSettingsDAO.setMaxTxnLimit(modelVO.getUserProfile().getProfileSettings().getMaxTxnLimit());
            profileSettingsDAO.setTopUpEnable(modelVO.getUserProfile().getProfileSettings().isTopUpEnable());
            profileSettingsDAO.setAgentTopUpEnable(modelVO.getUserProfile().getProfileSettings().isAgentTopUpEnable());
            profileSettingsDAO.setP2pEnable(modelVO.getUserProfile().getProfileSettings().isP2pEnable());
        }
        // Only the id and the two limits are sent for each category; names are left out of the
        // request. A null or empty list leaves the request's category list unset.
        if (modelVO.getUserProfile().getProfileSettings().getSupportedMerchantCategoryList() != null && !modelVO.getUserProfile().getProfileSettings().getSupportedMerchantCategoryList().isEmpty())
        {
            for (SSMerchantCategoryVO merchant : modelVO.getUserProfile().getProfileSettings().getSupportedMerchantCategoryList())
            {
                MerchantCategoryDAO  merchantCategoryDAO=new MerchantCategoryDAO();
                merchantCategoryDAO.setMerchantCategoryId(merchant.getMerchantCategoryId());
                merchantCategoryDAO.setMaxDailyLimit(merchant.getMaxDailyLimit());
                merchantCategoryDAO.setMaxTxnLimit(merchant.getMaxTxnLimit());

                mcList.add(merchantCategoryDAO);
            }

            profileSettingsDAO.setSupportedMerchantCategoryList(mcList);
        }

        // The wallet id sits inside the profile settings, which are wrapped in the user profile
        // and then in the outer model.
        profileSettingsDAO.setWalletId(modelVO.getUserProfile().getProfileSettings().getWalletId());
        userProfileDAO.setProfileSettings(profileSettingsDAO);
        profileModelDAO.setUserProfile(userProfileDAO);

        ServiceInvoker.executeWithTransformer(context, serviceType, profileModelDAO, new RequestTransformer() {
            @Override
            public String transform(SSMobileWalletCoreEnumType.ServiceType serviceType, String url, String jsonRequest) {
                return dispatchRequest(serviceType,url,jsonRequest,callback);
            }
        }, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {
            @Override
            public void onSuccess(SSMobileWalletCoreEnumType.ServiceType serviceType, Object dao) {
                SupplementCardService.this.onResult(serviceType,dao);

                // The reply must contain a user profile with profile settings, because the steps
                // below dereference them without checks.
                UpdateProfileModelDAO updateProfileModelDAO = (UpdateProfileModelDAO) dao;

                SSUpdateProfileModelVO updateProfileModelVO = new SSUpdateProfileModelVO();
                SSUserProfileVO ProfileVO = new SSUserProfileVO();
                SSProfileSettingsVO profileSettingsVO = new SSProfileSettingsVO();
                SSWalletCardVO cardVO = new SSWalletCardVO();


                List<SSMerchantCategoryVO> serviceMList = new ArrayList<SSMerchantCategoryVO>();



                // A card VO is always returned, but its serial is set only when the reply contains
                // a supplement card; otherwise the VO keeps its defaults.
                if(updateProfileModelDAO.getUserProfile().getProfileSettings().getSupplementCard()!=null) {
                    cardVO.setCardSerialNo(updateProfileModelDAO.getUserProfile().getProfileSettings().getSupplementCard().getCardSerialNo());
                }


                // Unlike getMerchantList, the list is set on the result even when the reply has no
                // categories, so the caller then receives an empty list rather than an unset
                // field.
                if (updateProfileModelDAO.getUserProfile().getProfileSettings().getSupportedMerchantCategoryList() != null && !updateProfileModelDAO.getUserProfile().getProfileSettings().getSupportedMerchantCategoryList().isEmpty())
                {
                    for (MerchantCategoryDAO merchantCategoryDAO : updateProfileModelDAO.getUserProfile().getProfileSettings().getSupportedMerchantCategoryList()) {
                        SSMerchantCategoryVO merchantCategoryVO = new SSMerchantCategoryVO();
                        merchantCategoryVO.setMerchantCategoryId(merchantCategoryDAO.getMerchantCategoryId());
                        merchantCategoryVO.setMerchantCategoryName(merchantCategoryDAO.getMerchantCategoryName());
                        merchantCategoryVO.setMaxTxnLimit(merchantCategoryDAO.getMaxTxnLimit());
                        merchantCategoryVO.setMaxDailyLimit(merchantCategoryDAO.getMaxDailyLimit());

                        serviceMList.add(merchantCategoryVO);
                    }
                }


                // The wallet-level limits and the top-up, agent top-up and P2P flags are copied
                // back from the reply, mirroring what the request sent.
                if (updateProfileModelDAO.getUserProfile().getProfileSettings() != null) {
                    profileSettingsVO.setMaxDailyLimit(updateProfileModelDAO.getUserProfile().getProfileSettings().getMaxDailyLimit());
                    profileSettingsVO.setMaxTxnLimit(updateProfileModelDAO.getUserProfile().getProfileSettings().getMaxTxnLimit());
                    profileSettingsVO.setTopUpEnable(updateProfileModelDAO.getUserProfile().getProfileSettings().isTopUpEnable());
                    profileSettingsVO.setAgentTopUpEnable(updateProfileModelDAO.getUserProfile().getProfileSettings().isAgentTopUpEnable());
                    profileSettingsVO.setP2pEnable(updateProfileModelDAO.getUserProfile().getProfileSettings().isP2pEnable());

                }
                profileSettingsVO.setSupportedMerchantCategoryList(serviceMList);
                profileSettingsVO.setSupplementCard(cardVO);
                // Wallet id and full name come from the reply; full name is not part of the
                // request.
                profileSettingsVO.setWalletId(updateProfileModelDAO.getUserProfile().getProfileSettings().getWalletId());
                profileSettingsVO.setFullName(updateProfileModelDAO.getUserProfile().getProfileSettings().getFullName());

                ProfileVO.setProfileSettings(profileSettingsVO);
                updateProfileModelVO.setUserProfile(ProfileVO);

                onResultOnMainThread(serviceType, updateProfileModelVO, callback);
            }

            @Override
            public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
                // The processed error is kept in the inherited lastError before onError reports it
                // to the callback.
                lastError = handleError(serviceType, error, callback);
                if (lastError.getType() == SSErrorType.SSErrorTypeBusiness) {

                }
                SupplementCardService.this.onError(serviceType, lastError, callback);
            }
        });


    }

    /**
     * Sends only the wallet id and, when one is present, the supplement card serial.
     */
    public void unlinkSupplementCard(Context ctx, final SSUpdateProfileModelVO modelVO, final ServiceCallback callback)
    {
        context=ctx;
        final SSMobileWalletCoreEnumType.ServiceType serviceType= SSMobileWalletCoreEnumType.ServiceType.ServiceTypeUnlinkSupCard;

        UpdateProfileModelDAO updateProfileModelDAO=new UpdateProfileModelDAO();
        UserProfileDAO userProfileDAO=new UserProfileDAO();
        ProfileSettingsDAO profileSettingsDAO=new ProfileSettingsDAO();
        WalletCardDAO cardDAO=new WalletCardDAO();

        // modelVO's user profile and profile settings must be non-null. Without a supplement card,
        // the request carries the wallet id alone.
        if(modelVO.getUserProfile().getProfileSettings().getSupplementCard()!=null) {
            cardDAO.setCardSerialNo(modelVO.getUserProfile().getProfileSettings().getSupplementCard().getCardSerialNo());
            profileSettingsDAO.setSupplementCard(cardDAO);
        }
        profileSettingsDAO.setWalletId(modelVO.getUserProfile().getProfileSettings().getWalletId());
        userProfileDAO.setProfileSettings(profileSettingsDAO);
        updateProfileModelDAO.setUserProfile(userProfileDAO);

        ServiceInvoker.executeWithTransformer(ctx, serviceType, updateProfileModelDAO, new RequestTransformer() {
            @Override
            public String transform(SSMobileWalletCoreEnumType.ServiceType serviceType, String url, String jsonRequest) {
                return dispatchRequest(serviceType,url,jsonRequest,callback);
            }
        }, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {
            @Override
            public void onSuccess(SSMobileWalletCoreEnumType.ServiceType serviceType, Object dao) {
                SupplementCardService.this.onResult(serviceType, dao);

                // Unlike the other methods, the reply is not mapped: the core DAO itself, not an
                // SDK VO, is delivered to the callback.
                onResultOnMainThread(serviceType, dao, callback);
            }

            @Override
            public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
                // Errors follow the same path as the other methods: the handled error is stored in
                // lastError, then passed to onError.
                lastError = handleError(serviceType,error, callback);
                if (lastError.getType() == SSErrorType.SSErrorTypeBusiness) {

                }
                SupplementCardService.this.onError(serviceType,lastError, callback);
            }
        });

    }
    /**
     * Copies mid, registered business name, shop logo and shop name from each DAO into a new VO,
     * keeping list order. A null list gives null, and an empty list gives an empty list.
     */
    private List<SSMerchantVO> toMerchantVOList(List<MerchantDAO> list) {
        if (list != null) {
            List<SSMerchantVO> voList= new ArrayList<SSMerchantVO>();
            for (MerchantDAO dao : list) {
                SSMerchantVO vo=new SSMerchantVO();
                vo.setMid(dao.getMid());
                vo.setBusinessRegName(dao.getBusinessRegName());
                vo.setShopLogo(dao.getShopLogo());
                vo.setShopName(dao.getShopName());

                voList.add(vo);
            }
            return voList;
        } else {
            return null;
        }
    }
}
