/*
 * Runs the QR spending flow of the wallet SDK on one background thread and reports each outcome to
 * a spending listener on the UI thread. Two paths share the helper's fields. In the merchant-QR
 * path, performSpending decodes the barcode and stores the card, merchant, terminal and amount;
 * performConfirmSpending must then be called with the same card and barcode to send the payment.
 * In the customer-QR path, performQrRequest stores the server's returned model, which
 * performQrCheckStatus needs before it can poll. An approved status or resetProcess clears the
 * stored fields.
 */
package my.com.elnefen.SSMobileWalletSDK.service.helper;

import android.app.Activity;

import java.math.BigDecimal;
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
import my.com.elnefen.SSMobileWalletCore.common.internal.SdkCore;
import my.com.elnefen.SSMobileWalletCore.qrcode.MerchantQR;
import my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException;
import my.com.elnefen.SSMobileWalletCore.qrcode.dto.MerchantQRDTO;
import my.com.elnefen.SSMobileWalletCore.qrcode.validation.template.InitiationMode;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSpendingListener;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.BaseService;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.SpendingService;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSSpendingDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSpendingModelVO;

/**
 * A process-wide helper reached through getInstance. Every public operation except resetProcess is
 * queued on a single-thread executor, so operations run one at a time in the order they are
 * called. Later steps read the fields that earlier steps left behind.
 */
public class SpendingModuleHelper {

    /**
     * Prefix for this class's log lines. It is also used as the error domain of SSErrors built
     * from non-approved server statuses.
     */
    private static final String LOG_PREFIX = "SpendingModuleHelper :: ";
    /**
     * Placed after each missing field name when a validation message is built; the last one is cut
     * off before the message is reported.
     */
    private static final String SEPARATOR = ", ";
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * reference to a half-built helper.
     */
    private static volatile SpendingModuleHelper instance = null;
    /**
     * The single worker thread means a check-status or confirm task always sees the fields written
     * by a spending or QR-request task submitted before it.
     */
    private ExecutorService executor;
    /**
     * Holds only the most recently submitted task. resetProcess can therefore cancel only that
     * task, not earlier ones still queued.
     */
    private Future<?> spendingTask;
    /**
     * The raw QR string accepted by parseMerchantQr. performConfirmSpending compares it, ignoring
     * case, with the barcode the caller sends back.
     */
    private String barcodeData;
    private String merchantName;
    /**
     * Set only for a merchant-dynamic QR and kept in its decoded form, not minor units. When it is
     * null, the payer must enter the amount.
     */
    private String amount;
    private String merchantId;
    private String terminalId;
    /**
     * Set by performSpending only after every one of its checks passes. It is the sign
     * performConfirmSpending uses to know a barcode was processed for this card.
     */
    private String cardId;
    /**
     * The model returned by a successful performQrRequest. performQrCheckStatus checks the card id
     * and transaction request id against it.
     */
    private SSSpendingModelVO spendingModel;

    /**
     * Builds the single-thread executor that runs every queued operation.
     */
    public SpendingModuleHelper() {
        executor = Executors.newSingleThreadExecutor();

        // prevent duplicating construction
        Assert.assertTrue("Duplication of singleton instance", instance == null);
    }

    /**
     * Double-checked locking: the first null check avoids taking the lock once the helper exists,
     * and the second, inside the lock, stops two racing threads from each building one.
     */
    public static final SpendingModuleHelper getInstance() {

        if(instance == null) {
            synchronized (SpendingModuleHelper.class) {
                if(instance == null) {
                    instance = new SpendingModuleHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Logs the error code and message when error logging is on, then posts onError to the UI
     * thread. Callers on the worker thread or in service callbacks can use it without touching UI
     * state themselves.
     */
    private void notifyError(final SSError error, final SSWalletSdkListener listener) {
        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
            SdkRuntime.getLogger().error(SdkUtils.appendErrorCode(error.getCode(), error.getMessage()));
        }
        // raise error to the listener on UI thread
        SharedHandler.runOnUiThread(new Runnable() {
            public void run() {
                listener.onError(error);
            }
        });
    }

    /**
     * Posts the completed response to the UI thread, so the listener never runs on the executor
     * thread.
     */
    private void notifyResponse(final SSResponseVO response, final SSWalletSdkListener listener) {
        SharedHandler.runOnUiThread(new Runnable() {
            public void run() {
                listener.onResponseCompleted(response);
            }
        });
    }

    /**
     * Posts the decoded merchant details to the UI thread. The flag tells the listener whether it
     * must still collect an amount from the user.
     */
    private void notifyBarcodeProcessed(final boolean requirePaymentAmount, final SSSpendingDetailVO spendingDetail, final SSWalletSdkSpendingListener listener) {
        SharedHandler.runOnUiThread(new Runnable() {
            public void run() {
                listener.onBarcodeDataProcessed(requirePaymentAmount, spendingDetail);
            }
        });
    }

    /**
     * Returns true only when the barcode decodes and its point of initiation is merchant static or
     * merchant dynamic, compared ignoring case. In that case it overwrites the barcode, merchant
     * name, merchant id, terminal id and amount fields. On any other mode, a null decode or a
     * QRCodeException it returns false and leaves those fields as they were.
     */
    private boolean parseMerchantQr(String merchantQr){
        try {
            MerchantQRDTO merchantQRDTO = MerchantQR.decode(merchantQr);

            if(merchantQRDTO != null && (merchantQRDTO.getPointOfInit().equalsIgnoreCase(InitiationMode.MERCHANT_STATIC.getId()) || merchantQRDTO.getPointOfInit().equalsIgnoreCase(InitiationMode.MERCHANT_DYNAMIC.getId()))){
                barcodeData = merchantQr;
                merchantName = merchantQRDTO.getMerchantName();
                merchantId = merchantQRDTO.getMerchantID();
                terminalId = merchantQRDTO.getAdTerminalNumber();
                // The amount is reset first so that a static QR never inherits the amount of an
                // earlier dynamic one.
                amount = null;

                // Only a dynamic QR carries a transaction amount. For a static one, amount stays
                // null, and this later sets requirePaymentAmount and the static channel.
                if(merchantQRDTO.getPointOfInit().equalsIgnoreCase(InitiationMode.MERCHANT_DYNAMIC.getId())){
                    amount = merchantQRDTO.getTransactionAmount();
                }
            } else {
                return false;
            }

        } catch (QRCodeException e){
            // A decode failure is logged at debug level and reported to the caller as an
            // invalid-barcode error by performSpending.
            SdkCore.getCoreLogger().debug("QRCodeException - " + e);
            return false;
        }

        return true;
    }

    /**
     * Shifts the decimal point two places right to get a minor-unit string. BigDecimal keeps any
     * digits left over, so "12.50" and "12.5" both give "1250", "12" gives "1200", and "12.505"
     * gives "1250.5", which isNumeric later rejects. Text that is not a number returns "0", and
     * performConfirmSpending then rejects that through its zero-amount check.
     */
    private String convertAmount(String amount){
        try{
            BigDecimal bigDecimal = new BigDecimal(amount);

            bigDecimal = bigDecimal.movePointRight(2);

            return  bigDecimal.toString();
        } catch (NumberFormatException nfe){
            return "0";
        }
    }

    /**
     * Clears the per-transaction fields that the spending, QR-request and confirm steps share. The
     * executor and the last task handle are kept, so the helper can be used again at once.
     */
    private void clearState() {
        cardId = null;
        barcodeData = null;
        merchantName = null;
        amount = null;
        merchantId = null;
        spendingModel = null;
        terminalId = null;
    }

    /**
     * True when the string parses as a signed int. Decimals, empty text, null and values above
     * 2147483647 give false, so "1250" passes and "1250.5" fails.
     */
    private boolean isNumeric(String amount) {
        try {
            int intAmount = Integer.parseInt(amount);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /*********************** PERFORM QR Request *********************/
    public final void performQrRequest (final Activity activity, final SSSpendingModelVO spendingModel, final SSWalletSdkSpendingListener listener) {
        // Queued behind any earlier operation. The helper's fields are changed only when the
        // server result arrives, in onResult.
        spendingTask = executor.submit(new Runnable() {
            @Override
            public void run() {
                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performQRrequest =====");
                }

                // check for validation of the spendingModel input data.
                String validationErrorMessage = "";

                // Fails the same way for a null or empty card id. A null selected card would
                // instead throw here on the worker thread.
                if (StringFormatUtil.isEmptyString(spendingModel.getSelectedWalletCard().getCardId())) {
                    validationErrorMessage += "CardId" + SEPARATOR;
                }
                // With only the card id missing, the reported message is "SSSpendingModelVO ::
                // CardId". The substring removes the trailing separator.
                if (StringFormatUtil.isEmptyString(validationErrorMessage) == false) {
                    validationErrorMessage = "SSSpendingModelVO :: " + validationErrorMessage.substring(0, validationErrorMessage.length() - SEPARATOR.length());
                    // Validation failed for input parameters, raise error accordingly.
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, null, validationErrorMessage), listener);
                    return;
                }

                // check card data exist in database
                if(WalletDataStore.getInstance().getCardById(spendingModel.getSelectedWalletCard().getCardId())==null) {
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_CARD_ID, null, null, null, null), listener);
                    return;
                }

                // A fresh detail marked as a customer-presented dynamic channel replaces whatever
                // spending detail the caller put on the model before it is sent.
                SSSpendingDetailVO spendingDetail = new SSSpendingDetailVO();
                spendingDetail.setChannelType(SSMobileWalletCoreEnumType.ChannelType.ChannelTypeSpendingCustomerPresentedDynamic);
                // Set spending detail
                spendingModel.setSpendingDetail(spendingDetail);

                // The service builds the request and passes it back through submitRequest for the
                // host app to send. The app's response string is returned to the service, which
                // then calls onResult or onError.
                SpendingService.getInstance().performQrRequest(activity, spendingModel, new BaseService.ServiceCallback(){

                    @Override
                    public String submitRequest(SSMobileWalletCoreEnumType.ServiceType serviceType, String endpoint, String payload) {
                        // The two strings reach the listener in swapped order: the payload
                        // first, then the endpoint.
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(SSMobileWalletCoreEnumType.ServiceType serviceType, Object o) {
                        // The API type is saved to the data store only on success.
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());

                        SSSpendingModelVO resultSpendingModel = (SSSpendingModelVO) o;
                        // Keeps the returned model so performQrCheckStatus can check the caller's
                        // card id and transaction request id against it.
                        SpendingModuleHelper.this.spendingModel = resultSpendingModel;
                        SpendingModuleHelper.this.notifyResponse(resultSpendingModel, listener);
                    }

                    @Override
                    public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError ssError) {
                        SpendingModuleHelper.this.notifyError(ssError, listener);
                        return;
                    }
                });
            }
        }
        );
    }

    /*********************** PERFORM QR spending *********************/
    public final void performSpending (final SSSpendingModelVO spendingModel, final SSWalletSdkSpendingListener listener) {
        // Handles the merchant-presented QR. It decodes the barcode and reports merchant details
        // back without calling any service; the payment itself is sent later by
        // performConfirmSpending.
        spendingTask = executor.submit(new Runnable() {
            @Override
            public void run() {
                // Stays false for a dynamic QR, whose amount comes from the code itself.
                boolean requirePaymentAmount = false;

                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performSpending =====");
                }

                // check for validation of the spendingModel input data.
                String validationErrorMessage = "";

                if(StringFormatUtil.isEmptyString(spendingModel.getSelectedWalletCard().getCardId())) {
                    validationErrorMessage += "CardId" + SEPARATOR;
                }
                // Both fields are checked before anything is reported, so a call missing both gets
                // "SSSpendingModelVO :: CardId, BarcodeData" in a single error.
                if (StringFormatUtil.isEmptyString(spendingModel.getSpendingDetail().getBarcodeData())) {
                    validationErrorMessage += "BarcodeData" + SEPARATOR;
                }
                if (StringFormatUtil.isEmptyString(validationErrorMessage) == false) {
                    validationErrorMessage = "SSSpendingModelVO :: " + validationErrorMessage.substring(0, validationErrorMessage.length() - SEPARATOR.length());
                    // Validation failed for input parameters, raise error accordingly.
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, null, validationErrorMessage), listener);
                    return;
                }

                // check card data exist in database
                if (WalletDataStore.getInstance().getCardById(spendingModel.getSelectedWalletCard().getCardId()) == null) {
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_CARD_ID, null, null, null, null), listener);
                    return;
                }

                // validate barcode data
                if(!SpendingModuleHelper.this.parseMerchantQr(spendingModel.getSpendingDetail().getBarcodeData())){
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_BARCODE_DATA, null, null, null, null), listener);
                    return;
                }

                // Recorded last, only after the card and barcode checks pass. A failed call
                // therefore leaves cardId as it was.
                SpendingModuleHelper.this.cardId = spendingModel.getSelectedWalletCard().getCardId();

                // prepare response
                SSSpendingDetailVO spendingDetail = new SSSpendingDetailVO();

                // auto fill data
                spendingDetail.setMerchantName(SpendingModuleHelper.this.merchantName);
                spendingDetail.setMid(SpendingModuleHelper.this.merchantId); // mid
                spendingDetail.setTid(SpendingModuleHelper.this.terminalId); //tid
                // For a dynamic QR with amount "12.50", the detail carries "1250" and
                // requirePaymentAmount stays false. For a static QR, no amount is set and the flag
                // becomes true.
                if(SpendingModuleHelper.this.amount!=null) {
                    spendingDetail.setAmount(SpendingModuleHelper.this.convertAmount(SpendingModuleHelper.this.amount)); // amount
                } else {
                    requirePaymentAmount = true;
                }

                // The API type is saved only after the barcode has been accepted.
                WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                // Report the processed barcode data
                SpendingModuleHelper.this.notifyBarcodeProcessed(requirePaymentAmount, spendingDetail, listener);
            }
        }
        );
    }

    /*********************** Reset *********************/
    public final void resetProcess() {
        // Runs on the caller's thread, not the executor, so the fields are cleared at once even
        // while a task is still queued or running.
        if (SdkRuntime.getLogger() != null) {
            SdkRuntime.getLogger().verbose(LOG_PREFIX + "resetProcess");
        }
        if (spendingTask != null) {
            // Passing true interrupts the latest task if it is already running, or stops it from
            // starting if it is still queued. Tasks submitted before it are not affected.
            spendingTask.cancel(true);
        }
        clearState();
    }

    /*********************** PERFORM QR CHECK STATUS *********************/
    public final void performQrCheckStatus (final Activity activity, final SSSpendingModelVO spendingModel, final SSWalletSdkSpendingListener listener) {
        // Polls the status of a customer-presented QR transaction. It needs the model stored by a
        // successful performQrRequest.
        spendingTask = executor.submit(new Runnable() {
                                           @Override
                                           public void run() {
                                               if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
                                                   SdkRuntime.getLogger().info(LOG_PREFIX + "===== performQRCheckStatus =====");
                                               }

                                               // check for validation of the spendingModel input data.
                                               String validationErrorMessage = "";

                                               if(StringFormatUtil.isEmptyString(spendingModel.getSelectedWalletCard().getCardId())) {
                                                   validationErrorMessage += "CardId" + SEPARATOR;
                                               }
                                               // The transaction request id is required here
                                               // because it is compared with the one the server
                                               // returned from performQrRequest.
                                               if(StringFormatUtil.isEmptyString(spendingModel.getTransactionRequestId())) {
                                                   validationErrorMessage += "TransactionRequestId" + SEPARATOR;
                                               }
                                               if (StringFormatUtil.isEmptyString(validationErrorMessage) == false) {
                                                   validationErrorMessage = "SSSpendingModelVO :: " + validationErrorMessage.substring(0, validationErrorMessage.length() - SEPARATOR.length());
                                                   // Validation failed for input parameters, raise error accordingly.
                                                   WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                           SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, null, validationErrorMessage), listener);
                                                   return;
                                               }

                                               // check card data exist in database
                                               if (SpendingModuleHelper.this.spendingModel == null || WalletDataStore.getInstance().getCardById(spendingModel.getSelectedWalletCard().getCardId()) == null || !spendingModel.getSelectedWalletCard().getCardId().equals(SpendingModuleHelper.this.spendingModel.getSelectedWalletCard().getCardId())) {
                                                   WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                           SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_CARD_ID, null, SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_CARD_NULL), null, null), listener);
                                                   return;
                                               }

                                               // check if transaction request id is right
                                               if (!spendingModel.getTransactionRequestId().equals(SpendingModuleHelper.this.spendingModel.getTransactionRequestId())) {
                                                   WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                           SSErrorType.SSErrorTypeBusiness, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_SPENDING_MISMATCH_TRANSACTION_REQUEST_ID,
                                                           null, SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_SPENDING_TRANSACTION_REQUEST_ID_NOT_MATCH), null, null), listener);
                                                   return;
                                               }

                                               // get balance
                                               String cardId = spendingModel.getSelectedWalletCard().getCardId();
                                               // The stored balance string must parse as an int. A
                                               // balance such as "0" is rejected just below.
                                               int cardBalance = Integer.parseInt(WalletDataStore.getInstance().getCardById(cardId).getCardBalance());

                                               if(cardBalance <= 0) {
                                                   WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                           SSErrorType.SSErrorTypeBusiness, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_BALANCE_AMOUNT,
                                                           null, SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_ZERO_BALANCE), null, null), listener);
                                                   return;
                                               }

                                                // Sent through the host app the same way as in
                                                // performQrRequest, with the payload passed before
                                                // the endpoint.
                                                SpendingService.getInstance().performQrCheckStatus(activity, spendingModel,
                                                        new BaseService.ServiceCallback(){

                                                            @Override
                                                            public String submitRequest(SSMobileWalletCoreEnumType.ServiceType serviceType, String endpoint, String payload) {
                                                                return listener.onSubmitRequest(payload, endpoint);
                                                            }

                                                            @Override
                                                            public void onResult(SSMobileWalletCoreEnumType.ServiceType serviceType, Object o) {
                                                                SSSpendingModelVO resultSpendingModel = (SSSpendingModelVO) o;

                                                                // The status code from the server decides which of
                                                                // the three outcomes below runs.
                                                                SSMobileWalletCoreEnumType.TransactionStatusType transactionStatusType =
                                                                        SSMobileWalletCoreEnumType.TransactionStatusType.fromId(resultSpendingModel.getStatus().getCode());

                                                                // An approved status clears the spending state and
                                                                // resets the cdcvm helper before the response is
                                                                // posted, so a further poll fails the stored-model
                                                                // check.
                                                                if (transactionStatusType == SSMobileWalletCoreEnumType.TransactionStatusType.TransactionStatusTypeApproved) {
                                                                    WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                                                                    SpendingModuleHelper.this.clearState();
                                                                    CdcvmModuleHelper.getInstance().resetProcess();
                                                                } else if (transactionStatusType == SSMobileWalletCoreEnumType.TransactionStatusType.TransactionStatusTypeProcessing){
                                                                } else {
                                                                    // Any other status becomes a business error. Its
                                                                    // code is the server's status code and its message
                                                                    // is the server's status message.
                                                                    SSError ssError = new SSError(LOG_PREFIX, SSErrorType.SSErrorTypeBusiness, String.valueOf(resultSpendingModel.getStatus().getCode()),
                                                                            null, resultSpendingModel.getStatus().getMessage(), null, null);
                                                                    CdcvmModuleHelper.getInstance().resetProcess();
                                                                    SpendingModuleHelper.this.notifyError(ssError, listener);
                                                                    return;
                                                                }

                                                                SpendingModuleHelper.this.notifyResponse(resultSpendingModel, listener);
                                                            }

                                                            @Override
                                                            public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError ssError) {
                                                                // Transport or service errors reset the cdcvm helper
                                                                // but keep the spending state, unlike an approved
                                                                // result.
                                                                CdcvmModuleHelper.getInstance().resetProcess();
                                                                SpendingModuleHelper.this.notifyError(ssError, listener);
                                                                return;
                                                            }
                                                        });
                                           }
                                       }
        );
    }

    /*********************** PERFORM CONFIRM SPENDING *********************/
    public final void performConfirmSpending (final Activity activity, final SSSpendingModelVO spendingModel, final SSWalletSdkSpendingListener listener) {
        // Sends the merchant-QR payment. It relies on the card id, barcode and amount that a
        // successful performSpending left in the fields.
        spendingTask = executor.submit(new Runnable() {
                                           @Override
                                           public void run() {
                                               if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
                                                   SdkRuntime.getLogger().info(LOG_PREFIX + "===== performConfirmSpending =====");
                                               }

                                               // check for validation of the spendingModel input data.
                                               String validationErrorMessage = "";

                                               if(StringFormatUtil.isEmptyString(spendingModel.getSelectedWalletCard().getCardId())) {
                                                   validationErrorMessage += "CardId" + SEPARATOR;
                                               }
                                               if (StringFormatUtil.isEmptyString(spendingModel.getSpendingDetail().getBarcodeData())) {
                                                   validationErrorMessage += "BarcodeData" + SEPARATOR;
                                               }
                                               // An amount is required from the caller only when
                                               // the QR carried none, that is, for a static QR.
                                               if (SpendingModuleHelper.this.amount == null && StringFormatUtil.isEmptyString(spendingModel.getSpendingDetail().getAmount())) {
                                                   validationErrorMessage += "Amount" + SEPARATOR;
                                               }

                                               if (StringFormatUtil.isEmptyString(validationErrorMessage) == false) {
                                                   validationErrorMessage = "SSSpendingModelVO :: " + validationErrorMessage.substring(0, validationErrorMessage.length() - SEPARATOR.length());
                                                   // Validation failed for input parameters, raise error accordingly.
                                                   WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                           SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, null, validationErrorMessage), listener);
                                                   return;
                                               }

                                               // check if merchant data was processed
                                               if(SpendingModuleHelper.this.cardId == null){
                                                   WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                           SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_CARD_NULL), null, null), listener);
                                                   return;
                                               }

                                               // check if merchant data was processed
                                               if(SpendingModuleHelper.this.barcodeData == null){
                                                   WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                           SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_BARCODE_NULL), null, null), listener);
                                                   return;
                                               }

                                               // check if card matched
                                               if (!SpendingModuleHelper.this.cardId.equalsIgnoreCase(spendingModel.getSelectedWalletCard().getCardId())) {
                                                   WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                           SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_CARD_ID, null, null, null, null), listener);
                                                   return;
                                               }
                                               // get balance
                                               int cardBalance = Integer.parseInt(WalletDataStore.getInstance().getCardById(SpendingModuleHelper.this.cardId).getCardBalance());

                                               if(cardBalance <= 0) {
                                                   WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                           SSErrorType.SSErrorTypeBusiness, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_BALANCE_AMOUNT,
                                                           null, SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_ZERO_BALANCE), null, null), listener);
                                                   return;
                                               }

                                               // check if barcode matched
                                               if (!SpendingModuleHelper.this.barcodeData.equalsIgnoreCase(spendingModel.getSpendingDetail().getBarcodeData())) {
                                                   WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                           SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_BARCODE_DATA, null, null, null, null), listener);
                                                   return;
                                               }

                                               // For a dynamic QR, the QR's own amount, converted
                                               // to minor units, replaces any amount the caller
                                               // supplied. For example, "12.50" becomes "1250" and
                                               // the channel is set to merchant-presented dynamic.
                                               if (SpendingModuleHelper.this.amount != null){
                                                   spendingModel.getSpendingDetail().setChannelType(SSMobileWalletCoreEnumType.ChannelType.ChannelTypeSpendingMerchantPresentedDynamic);
                                                   spendingModel.getSpendingDetail().setAmount(SpendingModuleHelper.this.convertAmount(SpendingModuleHelper.this.amount));
                                                   // Catches QR amounts with more than two decimal
                                                   // places, for example "12.505" becoming "1250.5".
                                                   if (!SpendingModuleHelper.this.isNumeric(spendingModel.getSpendingDetail().getAmount())) {
                                                       WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                               SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_AMOUNT_EMV_FORMAT, null, null, null, null), listener);
                                                       return;
                                                   }
                                               } else {

                                                   // check amount from user
                                                   if (!SpendingModuleHelper.this.isNumeric(spendingModel.getSpendingDetail().getAmount())) {
                                                       WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                               SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_AMOUNT_EMV_FORMAT, null, null, null, null), listener);
                                                       return;
                                                   }
                                                   spendingModel.getSpendingDetail().setChannelType(SSMobileWalletCoreEnumType.ChannelType.ChannelTypeSpendingMerchantPresentedStatic);
                                               }

                                               try {
                                                   // The amount is parsed again as an int. Zero or
                                                   // negative values, including the "0" that
                                                   // convertAmount returns for text that is not a
                                                   // number, give the zero-amount error.
                                                   if(Integer.parseInt(spendingModel.getSpendingDetail().getAmount()) <= 0) {
                                                       WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                               SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_ZERO_AMOUNT), null, null), listener);
                                                       return;
                                                   }

                                                   // The amount must not exceed the user's e-money
                                                   // maximum. For example, with a maximum of "50000",
                                                   // an amount of "60000" is rejected and "50000" is
                                                   // accepted.
                                                   if (Integer.parseInt(spendingModel.getSpendingDetail().getAmount()) > Integer.parseInt(UserDataHandler.getInstance().getEmoneyMaxAmount())) {
                                                       WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                               SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_AMOUNT_MORE_THAN_EMONEY_LIMIT), null, null), listener);
                                                       return;
                                                   }
                                               } catch (SSError e) {
                                                   // An SSError raised in this block is reported as
                                                   // action-not-permitted with its message. The payment
                                                   // is not sent.
                                                   WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                           SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_ACTION_NOT_PERMITTED, null, e.getMessage(), null, null), listener);
                                                   return;
                                               }



                                               // Sent through the host app the same way as the
                                               // other service calls, with the payload passed
                                               // before the endpoint.
                                               SpendingService.getInstance().performConfirmSpending(activity, spendingModel,
                                                       new BaseService.ServiceCallback(){

                                                           @Override
                                                           public String submitRequest(SSMobileWalletCoreEnumType.ServiceType serviceType, String endpoint, String payload) {
                                                               return listener.onSubmitRequest(payload, endpoint);
                                                           }

                                                           @Override
                                                           public void onResult(SSMobileWalletCoreEnumType.ServiceType serviceType, Object o) {
                                                               SSSpendingModelVO resultSpendingModel = (SSSpendingModelVO) o;

                                                               SSMobileWalletCoreEnumType.TransactionStatusType transactionStatusType =
                                                                       SSMobileWalletCoreEnumType.TransactionStatusType.fromId(resultSpendingModel.getStatus().getCode());

                                                                // Unlike the status poll, there is no processing
                                                                // case here. Only an approved status is reported as
                                                                // a response.
                                                                if (transactionStatusType ==
                                                                        SSMobileWalletCoreEnumType.TransactionStatusType.TransactionStatusTypeApproved) {
                                                                    WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());
                                                                    // Clearing the state after approval means a repeated
                                                                    // confirm fails the cardId check until
                                                                    // performSpending runs again.
                                                                    SpendingModuleHelper.this.clearState();
                                                                    CdcvmModuleHelper.getInstance().resetProcess();
                                                                    SpendingModuleHelper.this.notifyResponse(resultSpendingModel, listener);
                                                                } else {
                                                                    // Any non-approved status, processing included,
                                                                    // becomes a business error built from the server's
                                                                    // status code and message. The cdcvm helper is
                                                                    // reset, but the spending fields are kept.
                                                                    SSError ssError = new SSError(LOG_PREFIX, SSErrorType.SSErrorTypeBusiness, String.valueOf(resultSpendingModel.getStatus().getCode()),
                                                                            null, resultSpendingModel.getStatus().getMessage(), null, null);
                                                                    CdcvmModuleHelper.getInstance().resetProcess();
                                                                    SpendingModuleHelper.this.notifyError(ssError, listener);
                                                                    return;
                                                                }
                                                           }

                                                           @Override
                                                           public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError ssError) {
                                                               // A service error resets the cdcvm helper and
                                                               // reports the error. The spending fields are kept,
                                                               // so the confirm can be sent again with the same
                                                               // card and barcode.
                                                               CdcvmModuleHelper.getInstance().resetProcess();
                                                               SpendingModuleHelper.this.notifyError(ssError, listener);
                                                               return;
                                                           }
                                                       }
                                               );
                                           }
                                       }
        );
    }
}
