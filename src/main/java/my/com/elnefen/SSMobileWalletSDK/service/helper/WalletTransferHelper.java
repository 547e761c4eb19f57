/*
 * Validates a top-up transfer to a card on a background thread, then sends it through
 * WalletTransferService and relays the outcome to the listener. performTopUpSupCard queues its
 * task on a single-thread executor and keeps the Future in pendingFuture. The task checks, in
 * order, that a card id and the first transfer entry's amount are present, that the card exists in
 * WalletDataStore, that the amount parses as an int, and that the stored card balance is above
 * zero. The first failure is reported through WalletSdkImpl and ends the task. Otherwise
 * transferP2P runs with a callback whose outcomes are posted to the UI thread through
 * notifySuccess and notifyError.
 */
package my.com.elnefen.SSMobileWalletSDK.service.helper;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.R;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.BaseService;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.WalletTransferService;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletTransferModelVO;

public class WalletTransferHelper {

    private static final String LOG_PREFIX = "WalletTransferModuleHelper :: ";
    /**
     * Trailing separator after each missing field; cut off before reporting, e.g. "cardId, amount,
     * " becomes "cardId, amount".
     */
    private static final String SEPARATOR = ", ";
    /*** PROPERTY ***/
    private static volatile WalletTransferHelper instance = null;
    /**
     * Single worker thread, so queued transfers run one at a time in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Future<?> pendingFuture;


    /*** CONSTRUCTOR ***/
    public WalletTransferHelper() {
        // getInstance constructs only while instance is null; direct construction after the
        // singleton exists fails this junit assertion.
        Assert.assertTrue("Duplication of singleton instance", instance == null);
    }

    /*** INTERFACE MISC - SINGLETON ***/
    public final static WalletTransferHelper getInstance() {
        // Double-checked locking on the class lock; the volatile field lets other threads see the
        // instance once it is published.
        if (instance == null) {
            synchronized (WalletTransferHelper.class) {
                if (instance == null) {
                    instance = new WalletTransferHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Logs only when error logging is enabled, then posts listener.onError to the UI thread; used
     * for service errors only.
     */
    private void notifyError(final SSError error, final SSWalletSdkListener listener) {
        // log error
        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
            SdkRuntime.getLogger().error(SdkUtils.appendErrorCode(error.getCode(), error.getMessage()));
        }

        // notify
        SharedHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    /**
     * Posts onResponseCompleted to the UI thread rather than calling the listener from the
     * executor thread.
     */
    private void notifySuccess(final SSResponseVO responseVO, final SSWalletSdkListener listener) {
        // notify
        SharedHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onResponseCompleted(responseVO);
            }
        });
    }

    /**
     * True only for a string Integer.parseInt accepts: "100" and "-5" pass, while "10.50", "",
     * null and "3000000000" (beyond int range) all return false.
     */
    private boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Only the first entry of getP2pList is read, so the list needs at least one entry; an empty
     * list throws IndexOutOfBoundsException inside the task.
     */
    public final void performTopUpSupCard(final Activity activity, final SSWalletTransferModelVO ssWalletTransferModelVO, final SSWalletSdkListener listener) {
        pendingFuture = executor.submit(new Runnable() {
            @Override
            public void run() {
                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performTopUpSupCard =====");
                }
                String errorString = "";

                // valid params
                errorString = errorString + (StringFormatUtil.isEmptyString(ssWalletTransferModelVO.getSelectedWalletCard().getCardId()) ? "cardId" + SEPARATOR : "");
                // The amount is only null-checked here; an empty or non-numeric amount passes this
                // step and is rejected by isInteger below. Example: empty cardId and null amount
                // give "SSWalletTransferModelVO :: cardId, amount".
                errorString = errorString + (ssWalletTransferModelVO.getP2pList().get(0).getAmount() == null ? "amount" + SEPARATOR : "");

                if (StringFormatUtil.isEmptyString(errorString) == false) {
                    // update error string
                    errorString = "SSWalletTransferModelVO :: " + errorString.substring(0, errorString.length() - SEPARATOR.length());

                    // return error
                    SSError ssError = new SSError(
                            "SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                            null, null, null, errorString);
                    WalletSdkImpl.getInstance().notifyError(ssError, listener);
                    return;
                }

                // validate selected card ID
                if (WalletDataStore.getInstance().getCardById(ssWalletTransferModelVO.getSelectedWalletCard().getCardId()) == null) {
                    // return error
                    SSError ssError = new SSError(
                            "SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_CARD_ID,
                            null, null, null, null);
                    WalletSdkImpl.getInstance().notifyError(ssError, listener);
                    return;
                }
                // The amount must be a whole int string, e.g. "1000" passes but "10.00" fails with
                // INVALID_AMOUNT_EMV_FORMAT.
                if (isInteger(ssWalletTransferModelVO.getP2pList().get(0).getAmount()) == false) {
                    // return error
                    SSError ssError = new SSError(
                            "SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_AMOUNT_EMV_FORMAT,
                            null, null, null, null);
                    WalletSdkImpl.getInstance().notifyError(ssError, listener);
                    return;
                }
                Double checkDouble = Double.parseDouble(ssWalletTransferModelVO.getP2pList().get(0).getAmount());
                // The stored card balance string is parsed as an int, and zero or below is a
                // business error carrying the localized zero-balance message; a balance that is
                // not an int string throws NumberFormatException, which submit captures in the
                // Future, so the listener gets no callback.
                if (Integer.parseInt(WalletDataStore.getInstance().getCardById(ssWalletTransferModelVO.getSelectedWalletCard().getCardId()).getCardBalance()) <= 0) {
                    // return error
                    SSError ssError = new SSError(
                            "SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeBusiness,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_BALANCE_AMOUNT_FOR_TRANSFER,
                            null, SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_ZERO_BALANCE_FOR_TRANSFER),
                            null, null);
                    WalletSdkImpl.getInstance().notifyError(ssError, listener);
                    return;
                }

                // do service call
                WalletTransferService.getInstance().transferP2P(activity, ssWalletTransferModelVO, new BaseService.ServiceCallback() {
                    @Override
                    public String submitRequest(SSMobileWalletCoreEnumType.ServiceType serviceType, String endpoint, String payload) {
                        // Submission is delegated to the listener with the payload and
                        // endpoint.
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(SSMobileWalletCoreEnumType.ServiceType serviceType, Object result) {
                        // The result is cast to SSWalletTransferModelVO, the current api type is
                        // recorded in WalletDataStore, and success is posted to the UI thread.
                        SSWalletTransferModelVO ssWalletTransferModelVOTmp = (SSWalletTransferModelVO) result;
                        // store local copy
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                        // notify
                        notifySuccess(ssWalletTransferModelVOTmp, listener);
                    }

                    // Service errors are logged and posted to the UI thread, unlike the validation
                    // errors above.
                    @Override
                    public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
                        // notify
                        notifyError(error, listener);
                    }
                });
            }
        });
    }
}
