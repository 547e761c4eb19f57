/*
 * Runs the unfavourite biller flow on a background thread. Each call is queued as a task that
 * checks the card id and product code, then hands the request to UnfavouriteBillerService with a
 * callback that bridges to the app's SSWalletSdkListener. Outgoing payloads go to the listener's
 * onSubmitRequest, and its returned string is passed back to the service. Results and service
 * errors are posted to the UI thread through SharedHandler. Validation failures are reported
 * through WalletSdkImpl instead of this class's own notifyError.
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
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.BaseService;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.UnfavouriteBillerService;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSpendingModelVO;

/**
 * Handles BillPaymentModule flows: Unfavourite Biller.
 */
public class BillPaymentModuleHelper {
    /** LOG TAG. */
    private static final String TAG_PREFIX           = "BillPaymentModuleHelper :: ";
    /**
     * The validation strips the last two characters of its message, so this separator must stay
     * two characters long.
     */
    private static final String SEPARATOR            = ", ";
    /** Instance. */
    private static volatile BillPaymentModuleHelper instance  = null;
    /** ThreadPoolExecutor to enqueue requests sequentially. */
    private ExecutorService executor                 = null;

    /** Last submitted task. */
    private Future<?> pendingTask;

    /**
     * Constructor.
     */
    public BillPaymentModuleHelper() {
        super();
        // With one thread, a later call's task starts only after the earlier task's run method has
        // returned.
        this.executor = Executors.newSingleThreadExecutor();
        // Throws junit's AssertionFailedError if the singleton already exists, so callers must use
        // getInstance.
        Assert.assertTrue("Duplication of singleton instance", BillPaymentModuleHelper.instance == null);
    }

    /**
     * Get Instance.
     *
     * @return - BillPaymentModuleHelper.
     */
    public static final BillPaymentModuleHelper getInstance() {
        // Double-checked locking on a volatile field, so the lock is taken only while the instance
        // is unset.
        if (BillPaymentModuleHelper.instance == null) {
            synchronized (BillPaymentModuleHelper.class) {
                if (BillPaymentModuleHelper.instance == null) {
                    BillPaymentModuleHelper.instance = new BillPaymentModuleHelper();
                }
            }
        }
        return BillPaymentModuleHelper.instance;
    }

    private void notifyError(SSError error, SSWalletSdkListener listener) {
        // The error is logged with its code only when a logger is set and error logging is on.
        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
            SdkRuntime.getLogger().error(SdkUtils.appendErrorCode(error.getCode(), error.getMessage()));
        }
        SharedHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs later on the UI thread, so listener must be non-null at that time.
                listener.onError(error);
            }
        });
    }

    private void notifyResponse(SSResponseVO response, SSWalletSdkListener listener) {
        SharedHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Delivered on the UI thread, not on the executor thread that called
                // notifyResponse.
                listener.onResponseCompleted(response);
            }
        });
    }

    /**
     * Perform Unfavourite Biller.
     *
     * @param activity - Activity.
     * @param spendingModelVO - SSSpendingModelVO carrying the card and the biller's product code.
     * @param listener - SSWalletSdkListener.
     */
    public final void performUnfavouriteBiller(final Activity activity, final SSSpendingModelVO spendingModelVO, final SSWalletSdkListener listener) {
        // Only the latest Future is kept in pendingTask. An exception thrown inside the task, such
        // as from a null spendingModelVO, is captured in that Future rather than reaching the
        // listener.
        this.pendingTask = this.executor.submit(new Runnable() {
            @Override
            public void run() {
                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled())
                    SdkRuntime.getLogger().info(BillPaymentModuleHelper.TAG_PREFIX + "===== performUnfavouriteBiller =====");

                /************************************  Input Validation  ****************************************/
                String missingDataAlert = "";
                // Each missing value appends its name and SEPARATOR. A null card, a null detail or
                // bill payment model, or an empty id or code all count as missing.
                missingDataAlert = missingDataAlert + (spendingModelVO.getSelectedWalletCard() == null || StringFormatUtil.isEmptyString(spendingModelVO.getSelectedWalletCard().getCardId()) ? "CardId" + BillPaymentModuleHelper.SEPARATOR : "");
                missingDataAlert = missingDataAlert + (spendingModelVO.getSpendingDetail() == null || spendingModelVO.getSpendingDetail().getBillPaymentModelVO() == null
                        || StringFormatUtil.isEmptyString(spendingModelVO.getSpendingDetail().getBillPaymentModelVO().getProductCode()) ? "ProductCode" + BillPaymentModuleHelper.SEPARATOR : "");

                if (StringFormatUtil.isEmptyString(missingDataAlert) == false) {
                    // Drops the trailing separator. For example, with both missing, "CardId,
                    // ProductCode, " becomes "SSSpendingModelVO :: CardId, ProductCode".
                    String errorMessage = "SSSpendingModelVO :: " + missingDataAlert.substring(0, missingDataAlert.length() - 2);
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, null, errorMessage), listener);
                    // Returning here means the service is never called when validation fails.
                    return;
                }

                //
                //  Proceed to call the unfavourite biller service
                //
                UnfavouriteBillerService.getInstance().unfavouriteBiller(activity, spendingModelVO, new BaseService.ServiceCallback() {

                    @Override
                    public String submitRequest(SSMobileWalletCoreEnumType.ServiceType service, String endpoint, String payload) {
                        // The listener receives the payload first and the endpoint second. The
                        // string it returns becomes the result of submitRequest.
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(SSMobileWalletCoreEnumType.ServiceType service, Object payload) {
                        // The API type is stored before the response is posted, so it is already
                        // set when the listener sees the result.
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());

                        // The cast requires the service to return an SSSpendingModelVO, which
                        // notifyResponse accepts as an SSResponseVO.
                        notifyResponse((SSSpendingModelVO) payload, listener);
                    }

                    @Override
                    public void onError(SSMobileWalletCoreEnumType.ServiceType service, SSError error) {
                        // Service errors go through this class's logging notifyError, unlike the
                        // validation errors above.
                        notifyError(error, listener);
                    }
                });
            }
        });
    }
}
