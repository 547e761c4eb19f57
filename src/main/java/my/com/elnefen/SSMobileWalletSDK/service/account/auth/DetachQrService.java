/*
 * Asks the server to detach a QR barcode from a wallet profile and returns the resulting wallet
 * account type and wallet id. detachQr builds a nested UpdateProfileModelDAO that carries only the
 * barcode data and the wallet id. It sends the DAO through ServiceInvoker with dispatchRequest as
 * the request transformer, and on success maps the reply's profile settings into an
 * SSUpdateProfileModelVO for onResultOnMainThread. Errors go through handleError, are kept in
 * lastError and then reach onError. The one instance is obtained through getInstance, and each
 * call replaces the inherited context field.
 */
package my.com.elnefen.SSMobileWalletSDK.service.account.auth;

import android.content.Context;

import junit.framework.Assert;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletCore.service.RequestTransformer;
import my.com.elnefen.SSMobileWalletCore.service.ServiceInvoker;
import my.com.elnefen.SSMobileWalletCore.service.dao.ProfileSettingsDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserProfileDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.UpdateProfileModelDAO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSProfileSettingsVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSUserProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSUpdateProfileModelVO;

//Singleton
public class DetachQrService extends BaseService {

    public DetachQrService()
    {
        // The assertion throws AssertionFailedError when an instance already exists, so a second
        // construction fails; callers should use getInstance.
        Assert.assertTrue("Duplication of singleton instance", instance==null);
    }
    /**
     * Declared volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object.
     */
    private static volatile DetachQrService instance= null;

    public static DetachQrService getInstance() {
        // The unlocked check lets callers skip synchronization once the instance exists; the inner
        // check stops two threads from both creating one.
        if (instance==null) {
            synchronized (TopUpService.class) {
                if (instance==null) {
                    instance= new DetachQrService();
                }
            }
        }
        return instance;
    }


    public void detachQr(final Context ctx, SSUpdateProfileModelVO modelVO, final ServiceCallback callback)
    {
        context=ctx;

        final SSMobileWalletCoreEnumType.ServiceType serviceType= SSMobileWalletCoreEnumType.ServiceType.ServiceTypeProcessDetachQR;

        UpdateProfileModelDAO updateProfileModelDAO=new UpdateProfileModelDAO();
        ProfileSettingsDAO profileSettingsDAO=new ProfileSettingsDAO();
        UserProfileDAO userProfileDAO=new UserProfileDAO();

        // modelVO, its user profile and its profile settings must all be non-null; only the
        // barcode data is taken from them.
        profileSettingsDAO.setProfileBarcodeData(modelVO.getUserProfile().getProfileSettings().getProfileBarcodeData());
        userProfileDAO.setProfileSettings(profileSettingsDAO);
        updateProfileModelDAO.setUserProfile(userProfileDAO);
        // The wallet id is set on the outer model, not inside the profile settings as it is in the
        // reply.
        updateProfileModelDAO.setWalletId(modelVO.getWalletId());


        ServiceInvoker.executeWithTransformer(context, serviceType, updateProfileModelDAO, new RequestTransformer() {
            @Override
            public String transform(SSMobileWalletCoreEnumType.ServiceType serviceType, String url, String jsonRequest) {
                // Each outgoing JSON request is routed through dispatchRequest with the caller's
                // callback, and its return value is what transform returns.
                return dispatchRequest(serviceType, url, jsonRequest, callback);
            }
        }, new my.com.elnefen.SSMobileWalletCore.service.ServiceCallback() {

            @Override
            public void onSuccess(SSMobileWalletCoreEnumType.ServiceType serviceType, Object dao) {
                // The raw reply goes to onResult before it is mapped for the caller.
                DetachQrService.this.onResult(serviceType, dao);

                UpdateProfileModelDAO updateProfileDAO = (UpdateProfileModelDAO) dao;

                SSUpdateProfileModelVO updateProfileModelVO = new SSUpdateProfileModelVO();
                SSProfileSettingsVO profileSettingsVO = new SSProfileSettingsVO();
                SSUserProfileVO userProfileVO = new SSUserProfileVO();

                // The reply must contain a user profile with profile settings or this line throws.
                // The numeric account type id is converted to the enum with fromId.
                profileSettingsVO.setWalletAccountType(SSMobileWalletCoreEnumType.WalletAccountType.fromId(updateProfileDAO.getUserProfile().getProfileSettings().getWalletAccountTypeId()));
                profileSettingsVO.setWalletId(updateProfileDAO.getUserProfile().getProfileSettings().getWalletId());
                userProfileVO.setProfileSettings(profileSettingsVO);
                updateProfileModelVO.setUserProfile(userProfileVO);


                // Only the account type and wallet id reach the caller; no barcode data from the
                // reply is copied.
                onResultOnMainThread(serviceType, updateProfileModelVO, callback);
            }

            @Override
            public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
                // The processed error is kept in the inherited lastError and then reported through
                // onError to the callback.
                lastError = handleError(serviceType,error, callback);
                if (lastError.getType() == SSErrorType.SSErrorTypeBusiness) {

                }
                DetachQrService.this.onError(serviceType,lastError, callback);
            }
        });
    }
}
