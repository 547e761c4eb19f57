/*
 * Refreshes the wallet card list and collects related user data for the app. syncData decides on
 * the caller's thread whether a full refresh is needed, then queues a task on a single-thread
 * executor that calls WalletCardService.updateWalletCardList. Outgoing requests are routed by
 * service type to one of three listener methods, and the app's reply goes back to the service. On
 * success, the result is filled in from WalletDataStore and UserDataHandler before it reaches the
 * listener. Results and errors are both posted through SharedHandler.
 */
package my.com.elnefen.SSMobileWalletSDK.service.helper;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSyncDataListener;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.BaseService;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.WalletCardService;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletCardModelVO;

public class SyncDataModuleHelper {

    /**
     * Volatile so that getInstance's double-checked locking hands other threads a fully
     * constructed helper.
     */
    private static volatile SyncDataModuleHelper instance = null;

    private ExecutorService executor;
    /**
     * Overwritten by every syncData call, so it refers only to the latest queued sync.
     */
    private Future<?> pendingTask;
    private static final String separator = ", ";
    private static final String logPrefix = "SyncDataModuleHelper :: ";


    // Constructor
    public SyncDataModuleHelper() {
        executor = Executors.newSingleThreadExecutor();

        // A second construction fails this junit assertion with AssertionFailedError once the
        // singleton exists.
        Assert.assertTrue("Duplication of singleton instance", instance == null);
    }

    public static final SyncDataModuleHelper getInstance() {
        // The unlocked check skips synchronisation after creation, and the locked recheck stops
        // two racing threads from each creating a helper.
        if (instance == null) {
            synchronized (SyncDataModuleHelper.class) {
                if (instance == null) {
                    instance = new SyncDataModuleHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Logs the error code and message if an error-level logger exists, then hands onError to
     * SharedHandler.runOnUiThread instead of calling it from the worker thread.
     */
    private void notifyError(final SSError error, final SSWalletSdkSyncDataListener listener) {

        if (SdkRuntime.getLogger() != null) {
            if (SdkRuntime.getLogger().isErrorEnabled()) {
                SdkRuntime.getLogger().error(
                        SdkUtils.appendErrorCode(error.getCode(), error.getMessage()));
            }
        }

        SharedHandler.runOnUiThread(new Runnable() {
            public void run() {
                listener.onError(error);
            }
        });
    }

    private void notifySuccess(final SSResponseVO responseVO, final SSWalletSdkSyncDataListener listener) {

        SharedHandler.runOnUiThread(new Runnable() {

            public void run() {

                listener.onResponseCompleted(responseVO);
            }
        });
    }

    private void clearState() {

    }

    public final void syncData(final Activity activity, final String walletId, final SSWalletSdkSyncDataListener listener) {

        if (SdkRuntime.getLogger() != null) {

            if (SdkRuntime.getLogger().isInfoEnabled()) {
                SdkRuntime.getLogger().info(logPrefix + "===== performSyncData =====");
            }
        }
        // Built before the task is queued, so the refresh decision reflects the cached card list
        // at the moment syncData is called.
        final SSWalletCardModelVO walletCardModelVO = new SSWalletCardModelVO();
        // Defaults to a partial refresh, and switches to a full refresh only when no card list is
        // cached yet.
        walletCardModelVO.setRefreshAll(false);
        // If getCardList throws SSError, the error is dropped and the flag stays false, so the
        // sync still runs as a partial refresh.
        try {
            if(UserDataHandler.getInstance().getCardList() == null) {
                walletCardModelVO.setRefreshAll(true);
            }
        } catch (SSError ssError) {
        }

        this.pendingTask = executor.submit(new Runnable() {
            public void run() {

                WalletCardService.getInstance().updateWalletCardList(activity, walletCardModelVO ,new BaseService.ServiceCallback() {
                    /*
                     * delegation fired to app when SDK update a URL
                     */
                    @Override
                    public String submitRequest(SSMobileWalletCoreEnumType.ServiceType serviceType, String endpoint, String payload) {
                        String reply = "";
                        // Check-status and CDCVM-update requests go to their own listener methods,
                        // and every other service type uses onSubmitRequest; whatever the listener
                        // returns is the reply passed back to the service.
                        if (serviceType == SSMobileWalletCoreEnumType.ServiceType.ServiceTypeTopUpCheckStatus) {
                            reply = listener.onSubmitCheckStatusRequest(payload, endpoint);
                        } else if (serviceType == SSMobileWalletCoreEnumType.ServiceType.ServiceTypeUpdateCdcvm) {
                            reply = listener.onSubmitUpdateCdcvmRequest(payload, endpoint);
                        } else {
                            reply = listener.onSubmitRequest(payload, endpoint);
                        }
                        return reply;
                    }

                    /*
                     * result from SDK
                     */
                    @Override
                    public void onResult(SSMobileWalletCoreEnumType.ServiceType serviceType, Object resultObject) {
                        //Cache Api Type for last request
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                        SSWalletCardModelVO walletCardModelVOResult = (SSWalletCardModelVO) resultObject;
                        // Adds the profile, favourite and bill payment lists cached in
                        // WalletDataStore, so the listener receives them together with the card
                        // list.
                        walletCardModelVOResult.setUserProfileVO(WalletDataStore.getInstance().getUserProfile());
                        walletCardModelVOResult.setTopUpFavouriteCardList(WalletDataStore.getInstance().getFilteredCardList());
                        walletCardModelVOResult.setBillPaymentFavouriteList(WalletDataStore.getInstance().getFilteredBillPaymentDetailList());
                        walletCardModelVOResult.setBillPaymentList(WalletDataStore.getInstance().getBillPaymentDetailList());
                        walletCardModelVOResult.setSupplementaryProfileList(WalletDataStore.getInstance().getUserProfileList());
                        // An SSError from UserDataHandler skips the remaining setters without
                        // being reported, and success is still sent; for example, if the
                        // referral-feature check throws, the e-money maximum is set but both
                        // reward amounts stay unset.
                        try {
                            walletCardModelVOResult.setEmoneyMaxAmount(UserDataHandler.getInstance().getEmoneyMaxAmount());
                            // Reward amounts are copied only when the account supports the
                            // referral program.
                            if(UserDataHandler.getInstance().isAccountFeatureSupported(SSMobileWalletCoreEnumType.AccountFeatureType.AccountFeatureTypeReferralProgram)) {
                                walletCardModelVOResult.setRefereeRewardAmount(UserDataHandler.getInstance().getRefereeRewardAmount());
                                walletCardModelVOResult.setReferrerRewardAmount(UserDataHandler.getInstance().getReferrerRewardAmount());
                            }

                        } catch (SSError ssError) {

                        }

                        notifySuccess(walletCardModelVOResult ,listener);

                    }

                    /*
                     * error message from SDK
                     */
                    @Override
                    public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
                        notifyError(error, listener);

                    }
                });
            }
        });

    }

    public final void resetProcess() {
        // Uses the SdkRuntime logger only when one is configured.
        if (SdkRuntime.getLogger() != null) {
            SdkRuntime.getLogger().verbose(logPrefix + "resetProcess");
        }

        if (pendingTask != null) {
            // cancel(true) may interrupt a sync already in progress, and only the most recently
            // queued sync is reached.
            pendingTask.cancel(true);
        }

        // Reset helper state
        clearState();
    }
}
