/*
 * Runs supplement-card maintenance requests (sub-partner merchant list, top-up transfer,
 * configuration and unlinking) away from the caller's thread. Each public method submits a task to
 * one single-thread executor, so tasks run one at a time in submission order, and keeps the
 * returned Future in currentRequest for resetProcess. Inside a task the input is validated first,
 * and any failure reports an SSError and returns before a service is called. Valid requests go to
 * SupplementCardService or WalletTransferService with a ServiceCallback that hands each payload
 * and endpoint to the listener. Service results and errors reach the listener on the UI thread
 * through notifyResponse and notifyError.
 */
package my.com.elnefen.SSMobileWalletSDK.service.helper;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.R;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ChannelType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ServiceType;
import my.com.elnefen.SSMobileWalletCore.common.internal.SdkCore;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.BaseService;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.SupplementCardService;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.WalletTransferService;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSMerchantCategoryVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletTransferDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSMerchantListModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSUpdateProfileModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletTransferModelVO;

/***
 * This class is used as middle manager between sdk manager and services
 */
public class CardMaintenanceModuleHelper {
    /**
     * Created lazily by getInstance; volatile so that a thread reading a non-null value in the
     * unlocked check also sees the fully constructed object.
     */
    private static volatile CardMaintenanceModuleHelper instance = null;
    /**
     * Holds only the Future of the most recently submitted task; every public call overwrites it,
     * so resetProcess can reach the latest request but not tasks queued before it.
     */
    private Future<?> currentRequest;

    private final static String LOG_PREFIX      = "CardMaintenanceModuleHelper :: ";
    private final static String SEPARATOR       = ", ";

    /***
     * Core thread service handler
     */
    private ExecutorService executor;
    /**
     * Public, but constructing a second object after the singleton is set fails the assertion
     * below with junit's AssertionFailedError, so callers go through getInstance.
     */
    public CardMaintenanceModuleHelper(){
        // One worker thread: a new task starts only after the previous task's run method returns,
        // so two requests' validation and service calls never run at the same time on this
        // executor.
        executor = Executors.newSingleThreadExecutor();

        // Protect duplication of the singleton
        Assert.assertTrue("Duplication of singleton instance", (CardMaintenanceModuleHelper.instance == null));
    }

    // ===================================================================================================//
    // ===================================== Common Methods ==============================================//
    // ===================================================================================================//
    /**
     * Get the singleton instance
     */
    public final static CardMaintenanceModuleHelper getInstance() {
        // Unlocked fast path for the common case; the second null check inside the lock stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (CardMaintenanceModuleHelper.class) {
                // At this point instance is still null, so the constructor's assertion passes.
                if (instance == null) {
                    CardMaintenanceModuleHelper.instance = new CardMaintenanceModuleHelper();
                }
            }
        }
        return CardMaintenanceModuleHelper.instance;
    }

    /**
     * Logs the code and message only when a logger exists and error logging is on, then posts
     * onError to the UI thread; the listener is first dereferenced inside the posted Runnable, so
     * a null listener fails there rather than here.
     */
    private void notifyError(final SSError error, final SSWalletSdkListener listener) {

        if(SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled())
        {
            SdkRuntime.getLogger().error(SdkUtils.appendErrorCode(error.getCode(), error.getMessage()));
        }

        SharedHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
    /**
     * Posts onResponseCompleted to the UI thread; responseVO may be null, as unlinkSupCard passes
     * null on success.
     */
    private void notifyResponse(final SSResponseVO responseVO, final SSWalletSdkListener listener) {
        SharedHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onResponseCompleted(responseVO);
            }
        });
    }

    /**
     * True only when the whole string parses as a base-10 int: "250" and "-5" give true, while
     * "12.50", "" and anything beyond the int range give false; a null value also gives false
     * because Integer.parseInt throws NumberFormatException for null.
     */
    private boolean isNumeric(String value)
    {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    private boolean isBooleanText(String value)
    {
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
        {
            return true;
        }

        return false;
    }

    private void clearState()
    {

    }
    //====================================================================================================//
    //====================================== Wallet SDK Methods ==========================================//
    //====================================================================================================//

    //====================================================================================================//
    //==================================== Wallet SDK Card Maintenance Methods ===========================//
    //====================================================================================================//
    public final void getSubPartnerMerchantList(final Activity activity, final SSMerchantListModelVO model, final SSWalletSdkListener listener)
    {
        // Captures activity, model and listener; every check and the service call run on the
        // executor thread, so this method returns at once and results arrive only through the
        // listener.
        currentRequest = executor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                if((SdkRuntime.getLogger() != null) && (SdkRuntime.getLogger().isInfoEnabled()))
                {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performGetSubPartnerMerchantList =====");
                }

                String errorParam    = "";
                if(StringFormatUtil.isEmptyString(String.valueOf(model.getItemsPerPage())))
                {
                    errorParam +=  "ItemsPerPage" + SEPARATOR;
                }
                if(StringFormatUtil.isEmptyString(String.valueOf(model.getPagingNo())))
                {
                    errorParam +=  "PagingNo" + SEPARATOR;
                }

                // A non-empty errorParam means at least one paging value was missing.
                if(!StringFormatUtil.isEmptyString(errorParam))
                {
                    // With both values missing errorParam is "ItemsPerPage, PagingNo, "; dropping
                    // the last two characters (the separator) gives "CardMaintenanceModuleHelper
                    // :: ItemsPerPage, PagingNo".
                    errorParam = LOG_PREFIX + errorParam.substring(0, errorParam.length() - (SEPARATOR.length()));
                    // Missing-field errors go through WalletSdkImpl's notifyError rather than this
                    // class's own, with the field list as the last SSError argument.
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, null, errorParam), listener);
                    return;
                }

                // Both paging values must be at least 1. These two errors reach the listener
                // through notifyError, on the UI thread.
                if(model.getItemsPerPage() <=0)
                {
                    notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null,
                            SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_INVALID_ITEMS_PER_PAGE), null, null), listener);
                    return;
                }

                if(model.getPagingNo() <= 0)
                {
                    notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null,
                            SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_INVALID_PAGING_NO), null, null), listener);
                    return;
                }
                // Paging values are known to be present and at least 1 here; the service drives
                // the exchange through submitRequest and then reports through onResult or onError.
                SupplementCardService.getInstance().getMerchantList(activity, model, new BaseService.ServiceCallback() {
                    @Override
                    public String submitRequest(ServiceType serviceType, String endpoint, String payload) {
                        // The listener receives the payload first and the endpoint second. Its
                        // return value is handed back to the service.
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(ServiceType serviceType, Object resultObject) {
                        // The data store's API type is set from WalletSdkImpl before the response
                        // is posted, so it is already updated when onResponseCompleted runs.
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                        // The cast expects the service to report an SSMerchantListModelVO for this
                        // call; any other type throws ClassCastException here and no response is
                        // posted.
                        SSMerchantListModelVO merchantListModelVO = (SSMerchantListModelVO)resultObject;
                        notifyResponse(merchantListModelVO, listener);
                    }

                    @Override
                    public void onError(ServiceType serviceType, SSError error) {
                        notifyError(error, listener);
                    }
                });
            }
        });
    }

    /**
     * Validates a transfer from the selected wallet card to the entries of the model's P2P list
     * and submits it through WalletTransferService. Checks run in this order, each stopping at its
     * first failure: required fields, card known locally, numeric amounts, amount range, positive
     * source balance.
     */
    public final void topUpSupCard(final Activity activity, final SSWalletTransferModelVO model, final SSWalletSdkListener listener)
    {
        currentRequest = executor.submit(new Runnable()
        {
            @Override
            public void run() {
                if ((SdkRuntime.getLogger() != null) && (SdkRuntime.getLogger().isInfoEnabled())) {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performTopUpSupCard =====");
                }

                String errorParam = "";
                // Only the first transfer entry is checked for amount and wallet id here; an
                // empty list is reported as missing both.
                if (StringFormatUtil.isEmptyString(model.getSelectedWalletCard().getCardId())) {
                    errorParam += "cardId" + SEPARATOR;
                }

                if (model.getP2pList().isEmpty() || StringFormatUtil.isEmptyString(model.getP2pList().get(0).getAmount())) {
                    errorParam += "amount" + SEPARATOR;
                }

                if (model.getP2pList().isEmpty() || StringFormatUtil.isEmptyString(model.getP2pList().get(0).getUserProfile().getProfileSettings().getWalletId())) {
                    errorParam += "profileSettings.walletId" + SEPARATOR;
                }

                // Example: with the card id and the first amount both empty, the error text
                // becomes "SSWalletTransferModelVO :: cardId, amount".
                if (!StringFormatUtil.isEmptyString(errorParam)) {
                    errorParam = "SSWalletTransferModelVO :: " + errorParam.substring(0, errorParam.length() - (SEPARATOR.length()));
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, null, errorParam), listener);
                    return;
                }

                //Validate Local Card id
                if (WalletDataStore.getInstance().getCardById(model.getSelectedWalletCard().getCardId()) == null) {
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_CARD_ID, null, null, null, null), listener);
                    return;
                }

                // Unlike the presence check, every entry is tested here; the first amount that is
                // not a plain int stops the request with the INVALID_AMOUNT_EMV_FORMAT code.
                for (SSWalletTransferDetailVO item : model.getP2pList()) {
                    if (!isNumeric(item.getAmount())) {
                        WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_AMOUNT_EMV_FORMAT, null, null, null, null), listener);
                        return;
                    }
                }

                // Second pass over the same entries; every amount is now known to parse. An
                // SSError raised in this block is turned into an action-not-permitted application
                // error that carries its message.
                try {
                    for (SSWalletTransferDetailVO item : model.getP2pList()) {

                        // Zero and negative amounts are rejected here even though they passed the
                        // numeric check; "0" and "-5" both fail.
                        if (Integer.parseInt(item.getAmount()) <= 0) {
                            WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null,
                                    SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_ZERO_AMOUNT), null, null), listener);
                            return;
                        }

                        // The upper bound is inclusive and the limit is read and parsed again for
                        // each entry: with a limit of "1000", an amount of "1000" passes and
                        // "1001" fails.
                        if (Integer.parseInt(item.getAmount()) > Integer.parseInt(UserDataHandler.getInstance().getEmoneyMaxAmount())) {
                            WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null,
                                    SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_AMOUNT_MORE_THAN_EMONEY_LIMIT), null, null), listener);
                            return;
                        }
                    }
                } catch (SSError error) {
                    // The original error's message is kept, but its type and code are replaced by
                    // SSErrorTypeApplication and ACTION_NOT_PERMITTED.
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_ACTION_NOT_PERMITTED, null, error.getMessage(), null, null), listener);
                    return;
                }

                //Validate Source Card Balance
                int sourceCardBalance = Integer.parseInt(WalletDataStore.getInstance().getCardById(model.getSelectedWalletCard().getCardId()).getCardBalance());

                // The balance comes from the locally stored card found earlier, parsed as an int;
                // only a balance of zero or less stops the request, with a business-type error.
                if(sourceCardBalance <= 0){
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeBusiness, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_BALANCE_AMOUNT_FOR_TRANSFER, null,
                            SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_ZERO_BALANCE_FOR_TRANSFER), null, null), listener);
                    return;
                }


                // Every entry is tagged as a P2P fund transfer; this changes the caller's model
                // object, which is then passed on as the request.
                for (SSWalletTransferDetailVO item : model.getP2pList()) {
                    item.setChannelType(ChannelType.ChannelTypeFundTransferP2P);
                }

                // The validated and tagged model goes to the transfer service; no further checks
                // run after this call.
                WalletTransferService.getInstance().transferP2P(activity, model, new BaseService.ServiceCallback() {
                    @Override
                    public String submitRequest(ServiceType serviceType, String endpoint, String payload) {
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(ServiceType serviceType, Object resultObject) {
                        // Here the cast happens before the API type is updated, the reverse of the
                        // other callbacks; either way the type is set before the response is
                        // posted.
                        SSWalletTransferModelVO walletTransferModelVO = (SSWalletTransferModelVO) resultObject;
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                        notifyResponse(walletTransferModelVO, listener);
                    }

                    @Override
                    public void onError(ServiceType serviceType, SSError error) {
                        notifyError(error, listener);
                    }
                });
            }
        });
    }

    /**
     * Requires the profile's wallet id and, when a supported merchant category list exists, a
     * category id on its first item, then sends the model to configureSupplementCard.
     */
    public final void configureSupCard(final Context context, final SSUpdateProfileModelVO model, final SSWalletSdkListener listener)
    {
        currentRequest = executor.submit(new Runnable()
        {
            @Override
            public void run() {
                if ((SdkRuntime.getLogger() != null) && (SdkRuntime.getLogger().isDebugEnabled())) {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performConfigureSupCard =====");
                }

                String errorParam = "";
                if (StringFormatUtil.isEmptyString(model.getUserProfile().getProfileSettings().getWalletId())) {
                    errorParam += "ProfileSetting.walletId" + SEPARATOR;
                }

                // A null list skips this check and an empty list adds nothing, so either passes
                // validation.
                if (model.getUserProfile().getProfileSettings().getSupportedMerchantCategoryList() != null) {
                    // Only the first category is validated
                    for (SSMerchantCategoryVO item : model.getUserProfile().getProfileSettings().getSupportedMerchantCategoryList()) {
                        if (StringFormatUtil.isEmptyString(item.getMerchantCategoryId())) {
                            errorParam += "SupportedMerchantCategoryMid" + SEPARATOR;
                        }
                        break;
                    }
                }

                // Example: with both checks failing the error text becomes "SSUpdateProfileModelVO
                // :: ProfileSetting.walletId, SupportedMerchantCategoryMid".
                if (!StringFormatUtil.isEmptyString(errorParam)) {
                    errorParam = "SSUpdateProfileModelVO :: " + errorParam.substring(0, errorParam.length() - (SEPARATOR.length()));
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, null, errorParam), listener);
                    return;
                }

                // The Context is passed through to the service unchanged.
                SupplementCardService.getInstance().configureSupplementCard(context, model, new BaseService.ServiceCallback() {
                    @Override
                    public String submitRequest(ServiceType serviceType, String endpoint, String payload) {
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(ServiceType serviceType, Object resultObject) {
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                        SSUpdateProfileModelVO updateProfileModelVO = (SSUpdateProfileModelVO) resultObject;
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                        // The listener receives the service's updated profile model, not the one
                        // that was submitted.
                        notifyResponse(updateProfileModelVO, listener);
                    }

                    @Override
                    public void onError(ServiceType serviceType, SSError error) {
                        notifyError(error, listener);
                    }
                });
            }
        });
    }
    /**
     * Requires the profile's wallet id and, only when a supplement card object is present, its
     * serial number, then calls unlinkSupplementCard.
     */
    public final void unlinkSupCard(final Context context, final SSUpdateProfileModelVO model, final SSWalletSdkListener listener)
    {
        currentRequest = executor.submit(new Runnable()
        {
            @Override
            public void run() {
                if ((SdkRuntime.getLogger() != null) && (SdkRuntime.getLogger().isDebugEnabled())) {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performUnlinkSupCard =====");
                }

                String errorParam = "";
                if (StringFormatUtil.isEmptyString(model.getUserProfile().getProfileSettings().getWalletId())) {
                    errorParam += "ProfileSetting.walletId" + SEPARATOR;
                }

                // A null supplement card skips the serial check, so a request carrying just a
                // wallet id passes validation.
                if (model.getUserProfile().getProfileSettings().getSupplementCard() != null) {
                    if (StringFormatUtil.isEmptyString(model.getUserProfile().getProfileSettings().getSupplementCard().getCardSerialNo())) {
                        errorParam += "SupCardSerialNo" + SEPARATOR;
                    }
                }

                // Example: with the wallet id and serial both empty the error text becomes
                // "SSUpdateProfileModelVO :: ProfileSetting.walletId, SupCardSerialNo".
                if (!StringFormatUtil.isEmptyString(errorParam)) {
                    errorParam = "SSUpdateProfileModelVO :: " + errorParam.substring(0, errorParam.length() - (SEPARATOR.length()));
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, null, errorParam), listener);
                    return;
                }

                SupplementCardService.getInstance().unlinkSupplementCard(context, model, new BaseService.ServiceCallback() {
                    @Override
                    public String submitRequest(ServiceType serviceType, String endpoint, String payload) {
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(ServiceType serviceType, Object resultObject) {
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                        // The service's result object is ignored; success reaches the listener as
                        // onResponseCompleted(null).
                        notifyResponse(null, listener);
                    }

                    @Override
                    public void onError(ServiceType serviceType, SSError error) {
                        notifyError(error, listener);
                    }
                });
            }
        });
    }

    //==================================================================//
    //================== Processes =====================================//
    //==================================================================//
    public final void resetProcess()
    {
        // Logs through the core logger directly, without the null check used on SdkRuntime's
        // logger elsewhere.
        SdkCore.getCoreLogger().verbose("CardMaintenanceModuleHelper :: resetProcess");
        if (currentRequest != null) {
            // cancel(true) stops the latest task from starting if it is still queued, or
            // interrupts it if it is running; a finished task is unaffected, and earlier queued
            // tasks are not referenced here, so they still run.
            currentRequest.cancel(true);
        }
        clearState();
    }


}
