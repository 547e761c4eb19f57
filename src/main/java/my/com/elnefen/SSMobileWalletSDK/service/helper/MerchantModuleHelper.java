/*
 * Runs the merchant flows of the wallet SDK (merchant list paging, in-app purchase and status
 * enquiry), each queued on a private single-thread executor so requests execute one at a time in
 * submission order. Each perform method validates its VO and stops at a failed check with an
 * SSError to the listener. Otherwise it calls the matching MerchantService method with a callback
 * that routes network exchanges through the listener's onSubmitRequest and delivers results or
 * errors via notifyResponse and notifyError, which post to the listener through
 * SharedHandler.runOnUiThread. Every submit overwrites pendingTask, which resetProcess cancels,
 * and purchase outcomes also reset CdcvmModuleHelper.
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
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.BaseService;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.MerchantService;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBillPaymentInputFieldVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSMerchantListModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSpendingModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSTransactionHistoryModelVO;

/**
 * Handles MerchantModule flows: Get Merchant List, Merchant In App Payment, Status Enquiry.
 */
public class MerchantModuleHelper {
    /** LOG TAG. */
    private static final String TAG_PREFIX           = "MerchantModuleHelper :: ";
    /**
     * Appended after each missing field name; the final two characters are removed before the
     * names go into the error message.
     */
    private static final String SEPARATOR            = ", ";
    /** Instance. */
    private static volatile MerchantModuleHelper instance     = null;
    /** ThreadPoolExecutor to enqueue requests sequentially. */
    private ExecutorService executor                 = null;

    /** Track and cancel pending task. */
    private Future<?> pendingTask;

    /**
     * Constructor.
     */
    public MerchantModuleHelper() {
        super();
        // One worker thread serves the list, purchase and status enquiry flows alike, so a
        // purchase submitted behind a list request waits for that request to finish.
        this.executor = Executors.newSingleThreadExecutor();
        // Fails through junit's Assert if the shared instance already exists, so other code has to
        // obtain the object through getInstance.
        Assert.assertTrue("Duplication of singleton instance", MerchantModuleHelper.instance == null);
    }

    /**
     * Get Instance.
     *
     * @return - MerchantModuleHelper.
     */
    public static final MerchantModuleHelper getInstance() {
        // Lock-free first check keeps the common path cheap once the instance exists; the volatile
        // field makes the fully built instance visible to other threads.
        if (MerchantModuleHelper.instance == null) {
            //
            //  Synchronized
            //
            synchronized (MerchantModuleHelper.class) {
                // Re-checked under the class lock so two threads that both saw null cannot each
                // create one.
                if (MerchantModuleHelper.instance == null) {
                    MerchantModuleHelper.instance = new MerchantModuleHelper();
                }
            } // synchronized
        }
        return MerchantModuleHelper.instance;
    }

    private void notifyError(SSError error, SSWalletSdkListener listener) {
        // Logging is skipped when no logger is configured; the listener is notified regardless.
        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
            SdkRuntime.getLogger().error(SdkUtils.appendErrorCode(error.getCode(), error.getMessage()));
        }
        // The error reaches the listener through SharedHandler.runOnUiThread, not on the thread
        // that produced it.
        SharedHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    private void notifyResponse(SSResponseVO response, SSWalletSdkListener listener) {
        // Successful responses take the same route to the listener as errors.
        SharedHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onResponseCompleted(response);
            }
        });
    }

    /**
     * Decides by Integer.parseInt: "1250" gives true, while "12.50", "", null and "3000000000"
     * (beyond 2147483647) all give false, the last through overflow.
     */
    private boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
            // s is a valid integer

            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * Clear state.
     */
    private final void clearState() {

    }

    /**
     * Perform Merchant List.
     *
     * @param activity - Activity.
     * @param merchantListModelVO - SSMerchantListModelVO.
     * @param listener - SSWalletSdkListener.
     */
    public final void performGetMerchantList(final Activity activity, final SSMerchantListModelVO merchantListModelVO, final SSWalletSdkListener listener) {
        /* Submit request into queue */
        this.pendingTask = this.executor.submit(new Runnable() {
            @Override
            public void run() {
                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled())
                                                                    SdkRuntime.getLogger().info(MerchantModuleHelper.TAG_PREFIX + "===== performGetMerchantList =====");

                /************************************  Input Validation  ****************************************/

                //
                //  Check for any missing input field data
                //

                // Check mandatory field data
                String missingDataAlert = "";
                missingDataAlert        = missingDataAlert + (StringFormatUtil.isEmptyString(String.valueOf(merchantListModelVO.getItemsPerPage())) ? "ItemsPerPage" + SEPARATOR : "");
                missingDataAlert        = missingDataAlert + (StringFormatUtil.isEmptyString(String.valueOf(merchantListModelVO.getPagingNo())) ? "PagingNo" + SEPARATOR : "");

                if (StringFormatUtil.isEmptyString(missingDataAlert) == false) {
                    // Strips the trailing separator, e.g. "ItemsPerPage, PagingNo, " becomes
                    // "ItemsPerPage, PagingNo"; this flow prefixes the helper name where the
                    // others use the VO name.
                    String errorMessage = "MerchantModuleHelper :: " + missingDataAlert.substring(0, missingDataAlert.length() - 2);
                    // Missing-field errors go through WalletSdkImpl's notifier, not this class's
                    // notifyError, with the invalid-parameter code and no localized message.
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, null, errorMessage), listener);
                    return;
                }

                /* Input Validation */
                if (merchantListModelVO.getItemsPerPage() <= 0) {
                    // A page size of zero or below is rejected; the message text is read from the
                    // core library's string resources, so SdkRuntime.getContext() has to be set by
                    // this point.
                    SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null,
                            SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_INVALID_ITEMS_PER_PAGE), null, null);
                    // Sent through notifyError, so it is logged and delivered on the UI thread.
                    notifyError(error, listener);
                    return;
                }

                /* Input Validation */
                if (merchantListModelVO.getPagingNo() <= 0) {
                    // Valid paging numbers are 1 and up; 0 or below is rejected the same way as a
                    // bad page size.
                    SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null,
                            SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_INVALID_PAGING_NO), null, null);
                    notifyError(error, listener);
                    return;
                }

                //
                //  Proceed to call the merchant list service
                //
                MerchantService.getInstance().performGetMerchantList(activity, merchantListModelVO, new BaseService.ServiceCallback() {

                    // Each network exchange the service needs is delegated to the listener, whose
                    // returned string goes back to the service.
                    @Override
                    public String submitRequest(SSMobileWalletCoreEnumType.ServiceType service, String endpoint, String payload) {
                        // The listener submits each service call, given the payload and the
                        // endpoint.
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    // The API type is stored before notifying, so the listener already sees the
                    // updated data store.
                    @Override
                    public void onResult(SSMobileWalletCoreEnumType.ServiceType service, Object payload) {
                        // Set api type in wallet data store
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());

                        //  Merchant list retrieved successfully. Notify.
                        SSMerchantListModelVO merchantListModelVO = (SSMerchantListModelVO) payload;
                        // The payload is cast to SSMerchantListModelVO; a payload of another type
                        // would raise ClassCastException here.
                        notifyResponse(merchantListModelVO, listener);
                    }

                    @Override
                    public void onError(SSMobileWalletCoreEnumType.ServiceType service, SSError error) {
                        // Service errors are logged and handed to the listener unchanged.
                        notifyError(error, listener);
                    }
                });

            } // run
        });

    }

    /**
     * Perform In App Purchase.
     *
     * @param activity - Activity.
     * @param spendingModelVO - SSSpendingModelVO.
     * @param listener - SSWalletSdkListener.
     */
    public final void performInAppPurchase(final Activity activity, final SSSpendingModelVO spendingModelVO, final SSWalletSdkListener listener) {
        /* Submit request into queue */
        this.pendingTask = this.executor.submit(new Runnable() {
            @Override
            public void run() {
                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled())
                                                                    SdkRuntime.getLogger().info(MerchantModuleHelper.TAG_PREFIX + "===== performInAppPurchase =====");

                /************************************  Input Validation  ****************************************/

                //
                //  Check for any missing input field data
                //

                // Check mandatory field data
                String missingDataAlert = "";
                // Card id and amount are required on both payment paths; the selected card and the
                // spending detail objects themselves have to be non-null before this point.
                missingDataAlert        = missingDataAlert + (StringFormatUtil.isEmptyString(spendingModelVO.getSelectedWalletCard().getCardId()) ? "CardId" + SEPARATOR : "");
                missingDataAlert        = missingDataAlert + (StringFormatUtil.isEmptyString(spendingModelVO.getSpendingDetail().getAmount()) ? "Amount" + SEPARATOR : "");

                // When bill payment is an enabled feature for the user and the detail carries a
                // bill payment VO, biller data is required instead of a merchant id; otherwise the
                // purchase is a merchant payment needing Mid.
                if (UserDataHandler.getInstance().isTransactionFeatureSupported(SSMobileWalletCoreEnumType.TransactionFeatureType.TransactionFeatureTypeBillPayment) && spendingModelVO.getSpendingDetail().getBillPaymentModelVO() != null) {
                    // This is for Bill Payment
                    missingDataAlert = missingDataAlert + (StringFormatUtil.isEmptyString(spendingModelVO.getSpendingDetail().getBillPaymentModelVO().getProductCode()) ? "Biller Product Code" + SEPARATOR : "");
                    // Only the first entry of the biller input field list is checked, cast to
                    // SSBillPaymentInputFieldVO, so the list needs at least one entry.
                    missingDataAlert = missingDataAlert + (StringFormatUtil.isEmptyString(((SSBillPaymentInputFieldVO) spendingModelVO.getSpendingDetail().getBillPaymentModelVO().getBillPaymentInputFieldList().get(0)).getBillPaymentFieldValue()) ? "Biller Fields" + SEPARATOR : "");
                }
                else {
                    missingDataAlert = missingDataAlert + (StringFormatUtil.isEmptyString(spendingModelVO.getSpendingDetail().getMid()) ? "Mid" + SEPARATOR : "");
                }

                if (StringFormatUtil.isEmptyString(missingDataAlert) == false) {
                    // Example: missing card id and amount give "CardId, Amount, ", trimmed to the
                    // message "SSSpendingModelVO :: CardId, Amount".
                    String errorMessage = "SSSpendingModelVO :: " + missingDataAlert.substring(0, missingDataAlert.length() - 2);
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, null, errorMessage), listener);
                    return;
                }

                /* Input Validation */
                if (WalletDataStore.getInstance().getCardById(spendingModelVO.getSelectedWalletCard().getCardId()) == null) {
                    // The card id has to match a card already held in WalletDataStore; otherwise
                    // the invalid-card-id code is sent with no message.
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_CARD_ID, null, null, null, null), listener);
                    return;
                }

                /* Input Validation */
                if (Integer.parseInt(WalletDataStore.getInstance().getCardById(spendingModelVO.getSelectedWalletCard().getCardId()).getCardBalance()) <= 0) {
                    // The stored card balance is parsed as an integer, and a balance of 0 or below
                    // stops the purchase as a business error with the invalid-balance code rather
                    // than as an input validation alert.
                    SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeBusiness,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_BALANCE_AMOUNT, null,
                            SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_ZERO_BALANCE), null, null);
                    WalletSdkImpl.getInstance().notifyError(error, listener);
                    return;
                }

                /* Input Validation */
                if (isInteger(spendingModelVO.getSpendingDetail().getAmount()) == false) {
                    // Runs before the range checks, so the parseInt calls on the amount below
                    // cannot fail on format; a decimal such as "10.00" is rejected here with the
                    // EMV amount format code.
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_AMOUNT_EMV_FORMAT, null, null, null, null), listener);
                    return;
                }

                /* Input Validation */
                try {
                    // An amount such as "0" or "-5" stops here with the zero-amount message.
                    if (Integer.parseInt(spendingModelVO.getSpendingDetail().getAmount()) <= 0) {
                        SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                                SSErrorType.SSErrorTypeInputValidationAlert,
                                SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null,
                                SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_ZERO_AMOUNT), null, null);
                        WalletSdkImpl.getInstance().notifyError(error, listener);
                        return;
                    }
                    // Compares against the e-money maximum from UserDataHandler, also parsed as an
                    // integer: with a maximum of "150000", amount "150001" is rejected and
                    // "150000" passes.
                    if (Integer.parseInt(spendingModelVO.getSpendingDetail().getAmount()) > Integer.parseInt(UserDataHandler.getInstance().getEmoneyMaxAmount())) {
                        SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                                SSErrorType.SSErrorTypeInputValidationAlert,
                                SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null,
                                SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_AMOUNT_MORE_THAN_EMONEY_LIMIT), null, null);
                        WalletSdkImpl.getInstance().notifyError(error, listener);
                        return;
                    }
                }
                catch (SSError error) {
                    // An SSError thrown inside the range checks is rewrapped as an application
                    // error with the action-not-permitted code, keeping only its message.
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_ACTION_NOT_PERMITTED, null, error.getMessage(), null, null), listener);
                    return;
                }

                // The channel is written into the caller's spending detail only after every check
                // passes, so rejected requests leave the VO unchanged.
                spendingModelVO.getSpendingDetail().setChannelType(SSMobileWalletCoreEnumType.ChannelType.ChannelTypeSpendingInAppPurchase);

                //
                //  Proceed to call the in app purchase service
                //
                MerchantService.getInstance().performInAppPurchase(activity, spendingModelVO, new BaseService.ServiceCallback() {

                    @Override
                    public String submitRequest(SSMobileWalletCoreEnumType.ServiceType service, String endpoint, String payload) {
                        // Network exchanges for the purchase go through the listener, and its
                        // returned string is handed back to the service.
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(SSMobileWalletCoreEnumType.ServiceType service, Object payload) {

                        // Shadows the outer spendingModelVO: from here on the name means the VO
                        // returned by the service, not the caller's input.
                        SSSpendingModelVO spendingModelVO = (SSSpendingModelVO) payload;

                        // A result counts as success only when its status code maps to the
                        // approved status; any other status becomes an error even though the
                        // service called onResult.
                        if (SSMobileWalletCoreEnumType.TransactionStatusType.fromId(spendingModelVO.getStatus().getCode()) == SSMobileWalletCoreEnumType.TransactionStatusType.TransactionStatusTypeApproved) {
                            // Set api type in wallet data store
                            WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());

                            // Cleanup resources
                            CdcvmModuleHelper.getInstance().resetProcess();
                            // The API type is stored and the CDCVM helper reset before the
                            // listener hears of the approval.
                            notifyResponse(spendingModelVO, listener);
                        }
                        else {
                            // Check on error message
                            String failureMessage = spendingModelVO.getStatus().getMessage();
                            // The failure uses this class's log prefix as domain, the status code
                            // as text as its code and the status message as its message, so a
                            // declined transaction can be told apart from a service error.
                            SSError error = new SSError(MerchantModuleHelper.TAG_PREFIX, SSErrorType.SSErrorTypeBusiness, String.valueOf(spendingModelVO.getStatus().getCode()), null, failureMessage, null, null);

                            // Cleanup resources
                            CdcvmModuleHelper.getInstance().resetProcess();
                            // The CDCVM helper is reset on this path as on the other two callback
                            // outcomes before the listener is told.
                            notifyError(error, listener);
                        }
                    }

                    @Override
                    public void onError(SSMobileWalletCoreEnumType.ServiceType service, SSError error) {
                        // Cleanup resources
                        CdcvmModuleHelper.getInstance().resetProcess();
                        // Service failures also reset the CDCVM helper, then pass the error on
                        // unchanged.
                        notifyError(error, listener);
                    }
                });

            } // run
        });

    }

    /**
     * Reset the processing flow.
     */
    public final void resetProcess() {
        // Logged only at verbose level and only when a logger exists.
        if (SdkRuntime.getLogger() != null) SdkRuntime.getLogger().verbose(MerchantModuleHelper.TAG_PREFIX + "resetProcess");
        /* Cancel pending task if any */
        if (this.pendingTask != null) {
            // Cancels only the most recently submitted task, since every perform method overwrites
            // pendingTask; passing true interrupts it if already running, and a finished task is
            // unaffected.
            this.pendingTask.cancel(true);
        }
        clearState();
    }

    /**
     * Perform Status Enquiry.
     *
     * @param activity - Activity.
     * @param spendingModelVO - SSSpendingModelVO.
     * @param listener - SSWalletSdkListener.
     */
    public final void performStatusEnquiry(final Activity activity, final SSSpendingModelVO spendingModelVO, final SSWalletSdkListener listener) {
        /* Submit request into queue */
        this.pendingTask = this.executor.submit(new Runnable() {
            @Override
            public void run() {
                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled())
                                                                    SdkRuntime.getLogger().info(MerchantModuleHelper.TAG_PREFIX + "===== performStatusEnquiry =====");

                /************************************  Input Validation  ****************************************/

                //
                //  Check for any missing input field data
                //

                // Check mandatory field data
                String missingDataAlert = "";
                // A status enquiry needs the card id and the trace number of the transaction being
                // queried.
                missingDataAlert        = missingDataAlert + (StringFormatUtil.isEmptyString(spendingModelVO.getSelectedWalletCard().getCardId()) ? "CardId" + SEPARATOR : "");
                missingDataAlert        = missingDataAlert + (StringFormatUtil.isEmptyString(spendingModelVO.getSpendingDetail().getTraceNo()) ? "TraceNo" + SEPARATOR : "");

                if (StringFormatUtil.isEmptyString(missingDataAlert) == false) {
                    String errorMessage = "SSSpendingModelVO :: " + missingDataAlert.substring(0, missingDataAlert.length() - 2);
                    // Same trimmed message form as the purchase flow, e.g. "SSSpendingModelVO ::
                    // TraceNo" when only the trace number is missing.
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, null, errorMessage), listener);
                    return;
                }

                /* Input Validation */
                if (WalletDataStore.getInstance().getCardById(spendingModelVO.getSelectedWalletCard().getCardId()) == null) {
                    // The card has to be known to WalletDataStore; unlike the purchase flow, no
                    // balance or amount checks follow.
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_CARD_ID, null, null, null, null), listener);
                    return;
                }

                //
                //  Proceed to call the status enquiry service
                //
                MerchantService.getInstance().performStatusEnquiry(activity, spendingModelVO, new BaseService.ServiceCallback() {

                    @Override
                    public String submitRequest(SSMobileWalletCoreEnumType.ServiceType service, String endpoint, String payload) {
                        // Network exchanges are delegated to the listener, whose returned string
                        // goes back to the service.
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(SSMobileWalletCoreEnumType.ServiceType service, Object payload) {
                        // Set api type in wallet data store
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());

                        //  Status enquiry completed successfully. Notify.
                        SSTransactionHistoryModelVO transactionHistoryModelVO = (SSTransactionHistoryModelVO) payload;
                        // The result is cast to SSTransactionHistoryModelVO, a different type from
                        // the SSSpendingModelVO the request was built from.
                        notifyResponse(transactionHistoryModelVO, listener);
                    }

                    @Override
                    public void onError(SSMobileWalletCoreEnumType.ServiceType service, SSError error) {
                        // Errors pass to the listener unchanged, and unlike the purchase flow this
                        // path does not reset the CDCVM helper.
                        notifyError(error, listener);
                    }
                });

            } // run
        });

    }
}
