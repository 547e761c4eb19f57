/*
 * Runs the wallet top-up flow on a single background worker: it validates the caller's
 * SSTopUpModelVO, sends requests through TopUpService, and reports results to an
 * SSWalletSdkTopUpListener on the UI thread. performTopUp either starts the card-binding screen
 * first or goes straight to the payment gateway web view. Either way, the web view's result comes
 * back to checkTopUpStatusFromWebView, which queries the final status once per cycle.
 * performTopUpCheckStatus queries the status of a wallet card on its own and adds the current
 * top-up limits. The topUpInProgress and topUpCompleted flags gate the web-view status check, and
 * resetProcess clears them for the next top-up.
 */
package my.com.elnefen.SSMobileWalletSDK.service.helper;

import android.app.Activity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.R;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ChannelType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ServiceType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.TopUpMethodType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.TransactionFeatureType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.TransactionStatusType;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkEnum.BindCardViewType;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkTopUpListener;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.BaseService;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.TopUpService;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.LoadingViewDialog;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.ViewControlManager;
import my.com.elnefen.SSMobileWalletSDK.util.listener.BindCardListener;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.TopUpListener;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSTopUpDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBindCardModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSTopUpModelVO;

/**
 * Meant to be used as a single shared instance through getInstance. Each public entry point queues
 * its work on one executor, so a new request waits until the previous task has finished.
 */
public class TopUpModuleHelper {

    /**
     * Prefix for every log line from this class; it is also used as the error domain of SSError
     * objects built from a non-approved transaction status.
     */
    private static final String      LOG_TAG       = "TopUpModuleHelper :: ";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile TopUpModuleHelper instance      = null;
    /**
     * Joins the names of missing input fields in validation messages; its length is trimmed off
     * the end of the finished list.
     */
    private static final String      SEPARATOR     = ", ";
    /**
     * Static and shared by every call: performTopUp sets it just before opening the bind-card
     * screen, to choose between a new card entry and a charge to a saved card.
     */
    private static BindCardViewType  bindCardViewType = null;

    // Thread management services
    private ExecutorService          executor      = Executors.newSingleThreadExecutor();
    /**
     * Holds only the most recently submitted task, so resetProcess can cancel that task but not
     * earlier ones.
     */
    private Future<?>                topUpFuture  = null;

    /**
     * Set while the web-view status check is running; together with topUpCompleted it stops a
     * second check from starting.
     */
    private volatile boolean         topUpInProgress = false;
    /**
     * Stays true after a web-view status check has reported back, which blocks further checks
     * until resetFlags runs through resetProcess.
     */
    private volatile boolean         topUpCompleted = false;

    /* constructor */
    public TopUpModuleHelper() {
        // Fails with an assertion error if an instance already exists, so code must not call this
        // constructor directly after getInstance has run.
        Assert.assertTrue("Duplication of singleton instance", instance == null);
    }

    /**
     * The first check skips the lock once the instance exists; the second check inside the lock
     * stops two threads that both saw null from creating two instances.
     */
    public static final TopUpModuleHelper getInstance() {
        if (instance == null) {
            synchronized (TopUpModuleHelper.class) {
                if (instance == null) {
                    instance = new TopUpModuleHelper();
                }
            }
        }
        return instance;
    }


    /**
     * Status-only check for a wallet card: it needs only the selected card's id and the wallet id,
     * and replies with the balance, the allowed top-up range and the lists held in
     * WalletDataStore.
     */
    public final void performTopUpCheckStatus (final Activity activity,
                                       final SSTopUpModelVO topUpModel,
                                       final SSWalletSdkTopUpListener listener) {

        // Runs on the single-thread executor, so validation and the service call happen off the
        // caller's thread; listener callbacks are posted back through notifyError or
        // notifyResponse.
        topUpFuture = executor.submit(new Runnable() {
            @Override
            public void run() {

                // Log
                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
                    SdkRuntime.getLogger().info(LOG_TAG + "===== performTopUpCheckStatus =====");
                }

                // Collects the names of missing fields, each followed by SEPARATOR, so every
                // missing field is reported in one error.
                String errorParameterList = "";

                // Throws NullPointerException if the model has no selected wallet card, because
                // the card id is read without a null check.
                if (StringFormatUtil.isEmptyString(topUpModel.getSelectedWalletCard().getCardId())) {
                    errorParameterList += "cardId" + SEPARATOR;
                }

                // The trailing SEPARATOR is cut off before the list is reported, so "cardId, "
                // becomes "SSTopUpModelVO :: cardId".
                if (!StringFormatUtil.isEmptyString(errorParameterList)) {
                    // From index zero to length of message minus length of separator
                    errorParameterList = errorParameterList.substring(0, errorParameterList.length() - SEPARATOR.length());

                    String errorMessage = "SSTopUpModelVO :: " + errorParameterList;

                    // The listener is passed to WalletSdkImpl, which delivers input-validation
                    // failures.
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                            null,
                            null,
                            null,
                            errorMessage), listener);

                    return;
                }

                // The card must already be known to WalletDataStore, which means the wallet cards
                // must have been loaded before this call.
                if (WalletDataStore.getInstance().getCardById(topUpModel.getSelectedWalletCard().getCardId()) == null) {
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_CARD_ID,
                            null,
                            null,
                            null,
                            null), listener);

                    return;
                }

                // Builds a new request model instead of sending the caller's model, so only the
                // wallet id, the card id and the request id reach the service.
                SSTopUpModelVO topUpModelR = new SSTopUpModelVO();
                topUpModelR.setWalletId(topUpModel.getWalletId());
                // A synchronous check is requested; the result comes back through onResult below.
                topUpModelR.setAsyncCheck(false);
                // Can be null when UserDataHandler throws SSError; see
                // getTopUpTransactionRequestId.
                topUpModelR.setTransactionRequestId(getTopUpTransactionRequestId());

                SSWalletCardVO walletCardVO = new SSWalletCardVO();
                walletCardVO.setCardId(topUpModel.getSelectedWalletCard().getCardId());

                topUpModelR.setSelectedWalletCard(walletCardVO);


                // TopUpService calls back into submitRequest to send the request, then calls
                // onResult with the parsed model or onError.
                TopUpService.getInstance().checkTopUpStatus(
                        activity,
                        topUpModelR,
                        new BaseService.ServiceCallback() {

                    // The merchant app does the network call: the SDK hands over the payload and
                    // endpoint, and the string the listener returns is passed back to
                    // TopUpService.
                    @Override
                    public String submitRequest(ServiceType serviceType, String endpoint, String payload) {
                        // The merchant listener submits the check status request, given the
                        // payload and the endpoint.
                        return listener.onSubmitCheckStatusRequest(payload, endpoint);
                    }

                    // The outcome depends on the status code: approved leads to a balance check
                    // and a response, processing leads to a pending error, and any other code is
                    // turned into a business error.
                    @Override
                    public void onResult(ServiceType serviceType, Object object) {

                        // The cast assumes that TopUpService returns an SSTopUpModelVO for this
                        // service call.
                        SSTopUpModelVO topUpModelResult = (SSTopUpModelVO) object;

                        // Approved is matched through fromId here, while the processing branch
                        // below compares the raw code with getId; either way the same numeric code
                        // is checked.
                        if (TransactionStatusType.fromId(topUpModelResult.getStatus().getCode()) == TransactionStatusType.TransactionStatusTypeApproved) {
                            try {
                               // Both limits are parsed as doubles; a non-numeric string from
                               // either source would throw NumberFormatException, which the catch
                               // below does not handle.
                               double emoneyMaxAmount = Double.parseDouble(UserDataHandler.getInstance().getEmoneyMaxAmount());
                               double totalWalletCardBalance = Double.parseDouble(topUpModelResult.getSelectedWalletCard().getCardBalance());

                               // A balance equal to the e-money maximum also counts as over the
                               // limit. For example, with a maximum of 5000 and a balance of
                               // 5000.00, the listener gets the exceed-max error and no response.
                               if (totalWalletCardBalance >= emoneyMaxAmount) {
                                   String errorMessage = SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_TOP_UP_CHECK_STATUS_BALANCE_EXCEED_MAX_LIMIT);
                                   WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                           SSErrorType.SSErrorTypeBusiness,
                                           SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_TOP_UP_CHECK_STATUS_BALANCE_EXCEED_MAX_LIMIT,
                                           null,
                                           errorMessage,
                                           null,
                                           null), listener);
                                   return;
                               }

                                // Set API type in data store
                                WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());

                                // SSTopUpModelVO for notify to merchant
                                final SSTopUpModelVO newTopUpModel = new SSTopUpModelVO();

                                // Only the balance and id of the returned card are copied into the
                                // reply to the merchant.
                                SSWalletCardVO selectedWalletCardVO = new SSWalletCardVO();
                                selectedWalletCardVO.setCardBalance(topUpModelResult.getSelectedWalletCard().getCardBalance());
                                selectedWalletCardVO.setCardId(topUpModelResult.getSelectedWalletCard().getCardId());
                                newTopUpModel.setSelectedWalletCard(selectedWalletCardVO);
                                // Both limits are worked out from the balance held in
                                // WalletDataStore for this card, not from the balance just
                                // returned. getMinTopUpAmount also calls getMaxTopUpAmount, so the
                                // data store is read twice.
                                newTopUpModel.setMaxTopUpAmount(getMaxTopUpAmount(topUpModel.getSelectedWalletCard().getCardId()));
                                newTopUpModel.setMinTopUpAmount(getMinTopUpAmount(topUpModel.getSelectedWalletCard().getCardId()));
                                // The top-up method list and the favourite card list are read from
                                // WalletDataStore as they stand at this moment.
                                newTopUpModel.setTopUpMethodList(WalletDataStore.getInstance().getParameterList());
                                newTopUpModel.setTopUpFavouriteCardList(WalletDataStore.getInstance().getFilteredCardList());

                                // Delivered on the UI thread through notifyResponse.
                                notifyResponse(newTopUpModel, listener);
                            } catch (SSError error) {
                                // An SSError from UserDataHandler or the limit helpers goes to the
                                // listener as an error instead of a response.
                                notifyError(error, listener);
                            }
                        } else if (topUpModelResult.getStatus().getCode() == TransactionStatusType.TransactionStatusTypeProcessing.getId()) {
                            // A processing status is reported as an error carrying a pending
                            // message, not as a response, so the merchant must call this method
                            // again later to get a final result.
                            String errorMessage = SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_TOP_UP_CHECK_STATUS_TRANSACTION_PENDING);
                            WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                    SSErrorType.SSErrorTypeBusiness,
                                    SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_TOP_UP_CHECK_STATUS_TRANSACTION_PENDING,
                                    null,
                                    errorMessage,
                                    null,
                                    null), listener);
                        } else {

                            // The status code becomes the error code as a string and the server's
                            // status message becomes the error message, so the merchant sees the
                            // raw transaction status.
                            SSError ssError = new SSError(LOG_TAG,
                                    SSErrorType.SSErrorTypeBusiness,
                                    String.valueOf(topUpModelResult.getStatus().getCode()),
                                    null,
                                    topUpModelResult.getStatus().getMessage(),
                                    null,
                                    null);

                            notifyError(ssError, listener);
                        }
                    }

                    @Override
                    public void onError(ServiceType serviceType, SSError ssError) {
                        // Service failures are passed on unchanged, on the UI thread.
                        notifyError(ssError, listener);
                    }
                });
            }
        });
    }

    /**
     * Handle top up in merchant project
     * @param activity
     * @param topUpModel
     * @param designVO
     * @param listener
     *
     */
    public final void performTopUp (final Activity activity,
                                    final SSTopUpModelVO topUpModel,
                                    final SSDesignVO designVO,
                                    final SSWalletSdkTopUpListener listener) {

        // Validation, limit checks and the choice of flow run on the executor. Later steps go
        // through the bind-card screen, the service callbacks and the web view, which end in
        // checkTopUpStatusFromWebView.
        topUpFuture = executor.submit(new Runnable() {
            @Override
            public void run() {

                // Log
                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
                    SdkRuntime.getLogger().info(LOG_TAG + "===== performTopUp =====");
                }

                // Same accumulate-then-trim pattern as in performTopUpCheckStatus. For example, a
                // missing card id and a missing amount give "SSTopUpModelVO :: cardId, amount".
                String errorParameterList = "";

                // Throws NullPointerException if the selected wallet card or the top-up detail is
                // null, since neither is checked before it is read.
                if (StringFormatUtil.isEmptyString(topUpModel.getSelectedWalletCard().getCardId())) {
                    errorParameterList += "cardId" + SEPARATOR;
                }

                // A null method is only recorded here; the method later decides between the
                // bind-card flow and the direct flow.
                if (topUpModel.getTopUpDetail().getTopUpMethod() == null) {
                    errorParameterList += "topUpMethod" + SEPARATOR;
                }

                if (topUpModel.getTopUpDetail().getAmount() == null) {
                    errorParameterList += "amount" + SEPARATOR;
                }

                // The error is sent only after all three fields have been checked, so one call
                // reports every missing field.
                if (!StringFormatUtil.isEmptyString(errorParameterList)) {
                    // From index zero to length of message minus length of separator
                    errorParameterList = errorParameterList.substring(0, errorParameterList.length() - SEPARATOR.length());

                    String errorMessage = "SSTopUpModelVO :: " + errorParameterList;

                    // Uses the same error code as the card-id check in performTopUpCheckStatus,
                    // with the list of missing fields as the detail.
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                            null,
                            null,
                            null,
                            errorMessage), listener);

                    return;
                }

                // Designed VO data to store in WalletDataStore
                WalletDataStore.getInstance().setDesignVO(designVO);

                // Runs after the design VO is stored, so the design is saved even when the card id
                // turns out to be unknown.
                if (WalletDataStore.getInstance().getCardById(topUpModel.getSelectedWalletCard().getCardId()) == null) {
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeInputValidationAlert,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_CARD_ID,
                            null,
                            null,
                            null,
                            null), listener);

                    return;
                }

                // Amount checks run in order: whole-number format first, then the lower bound,
                // then the upper bounds. The first failure sends one error and stops.
                try {

                    // isNumeric accepts only values that Integer.parseInt can read, so "100"
                    // passes while "100.50" or "1e3" is rejected with the EMV format error.
                    if (!isNumeric(topUpModel.getTopUpDetail().getAmount())) {
                        WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                SSErrorType.SSErrorTypeInputValidationAlert,
                                SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_AMOUNT_EMV_FORMAT,
                                null,
                                null,
                                null,
                                null), listener);

                        return;
                    }

                    // The amount has already passed the integer check, so this parse only turns it
                    // into a double for comparison with the limits.
                    double topUpAmount = Double.parseDouble(topUpModel.getTopUpDetail().getAmount());

                    // The minimum comes from getMinTopUpAmount, which is never more than the
                    // headroom. For example, with a configured minimum of 10 and a headroom of 5,
                    // the minimum is "5", so an amount of 3 is rejected and 5 passes. Zero or
                    // negative amounts are rejected whatever the minimum is.
                    if (topUpAmount <= 0 || topUpAmount < Double.parseDouble(getMinTopUpAmount(topUpModel.getSelectedWalletCard().getCardId()))) {
                        WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                SSErrorType.SSErrorTypeInputValidationAlert,
                                SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_TOP_UP_AMOUNT_BELOW_CARD_MIN,
                                null,
                                null,
                                null,
                                null), listener);

                        return;
                    }

                    // Two upper bounds: the card's headroom, which is the e-money maximum minus
                    // its balance, rounded down, and the e-money maximum itself. For example, with
                    // a maximum of 5000 and a balance of 4900, an amount of 101 exceeds the
                    // headroom of 100.
                    if (topUpAmount > Double.parseDouble(getMaxTopUpAmount(topUpModel.getSelectedWalletCard().getCardId())) || topUpAmount > Double.parseDouble(UserDataHandler.getInstance().getEmoneyMaxAmount())) {
                        WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                SSErrorType.SSErrorTypeInputValidationAlert,
                                SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_TOP_UP_AMOUNT_EXCEED_BALANCE_MAX_LIMIT,
                                null,
                                null,
                                null,
                                null), listener);

                        return;
                    }

                } catch (SSError error) {

                }

                // The bind-card flow is used only when the user's features include binding a card
                // and the method is anything other than online banking; otherwise the request goes
                // straight to the gateway.
                if (UserDataHandler.getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeBindCard)
                        && topUpModel.getTopUpDetail().getTopUpMethod() != TopUpMethodType.TopUpMethodTypeOnlineBanking) {

                    // The card-based flow needs a credit/debit card object: either a new card tied
                    // to a profile, or a saved card id.
                    if (topUpModel.getTopUpDetail().getCreditDebitCard() == null) {
                        WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                SSErrorType.SSErrorTypeInputValidationAlert,
                                SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                                null,
                                null,
                                null,
                                "SSTopUpModelVO - SSTopupDetail :: CreditDebitCard"), listener);

                        return;
                    }

                    // An empty card id means a new card will be entered, and it must then name one
                    // of the user's wallet profiles.
                    if (StringFormatUtil.isEmptyString(topUpModel.getTopUpDetail().getCreditDebitCard().getCardId())) {

                        // Collects every profile id from the user profile in WalletDataStore, so
                        // the card's profile id can be checked against the list.
                        List<String> profileIdList = new ArrayList<>();

                        // Throws NullPointerException if the user profile or its wallet profile
                        // list has not been loaded.
                        for (SSWalletProfileVO ssWalletProfileVO : WalletDataStore.getInstance().getUserProfile().getWalletProfileList()) {
                            profileIdList.add(ssWalletProfileVO.getProfileId());
                        }

                        // An exact string match against the collected ids; a null profile id
                        // passes only if the list itself contains null.
                        if (!profileIdList.contains(topUpModel.getTopUpDetail().getCreditDebitCard().getProfileId())) {
                            WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                    SSErrorType.SSErrorTypeInputValidationAlert,
                                    SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PROFILE_ID,
                                    null,
                                    null,
                                    null,
                                    null), listener);

                            return;
                        } else {
                            // A new card will be entered and bound on the bind-card screen.
                            bindCardViewType = BindCardViewType.BindCardNewEntry;
                        }
                    } else {
                        // A given card id must be one of the filtered cards in WalletDataStore;
                        // otherwise a source-card error is sent.
                        if (WalletDataStore.getInstance().getFilteredCardById(topUpModel.getTopUpDetail().getCreditDebitCard().getCardId()) == null) {
                            WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                    SSErrorType.SSErrorTypeInputValidationAlert,
                                    SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_TOP_UP_SOURCE_INVALID_CARD_ID,
                                    null,
                                    null,
                                    null,
                                    null), listener);

                            return;
                        } else {
                            // The saved card will be charged again without entering its details.
                            bindCardViewType = BindCardViewType.BindCardSubsequentCharge;
                        }
                    }

                    // Opens the bind-card screen. The top-up itself is sent only from
                    // onBindCardSuccess, after the card has been bound.
                    ViewControlManager.getInstance().startBindCard(bindCardViewType,
                            topUpModel.getWalletId(),
                            topUpModel.getTopUpDetail().getCreditDebitCard(),
                            new BindCardListener() {
                        @Override
                        public void onCancelled() {
                            // Cancelling card entry is reported through its own listener method,
                            // not as an error.
                            listener.onCancelledCardDetailEntry();
                        }

                        @Override
                        public void onError(SSError ssError) {
                            // Bind-card failures reach the merchant as ordinary errors on the UI
                            // thread.
                            notifyError(ssError, listener);
                        }

                        @Override
                        public void onBindCardSuccess(SSBindCardModelVO bindCardModelVO) {
                            // The loading dialog is shown before the service call and hidden in
                            // every outcome of it: the result, the error, and an SSError thrown
                            // while the request is being built.
                            try {
                                // Uses the context stored in WalletDataStore rather than the
                                // activity passed in.
                                LoadingViewDialog.showLoading(WalletDataStore.getInstance().getContext(), R.style.SSFadeInOutAnim);

                                SSTopUpDetailVO topUpDetailVO = new SSTopUpDetailVO();
                                topUpDetailVO.setAmount(topUpModel.getTopUpDetail().getAmount());
                                topUpDetailVO.setTopUpMethod(topUpModel.getTopUpDetail().getTopUpMethod());
                                // The card comes from the bind result, not from the caller's
                                // model, so its details are the ones the bind-card screen
                                // returned.
                                topUpDetailVO.setCreditDebitCard(bindCardModelVO.getBindCardDetail().getCreditDebitCard());
                                // The card holder name is always set from the signed-in user's
                                // full name and replaces any name already in the bound card.
                                topUpDetailVO.getCreditDebitCard().setCardHolderName(UserDataHandler.getInstance().getUserProfile().getFullName());
                                // The bind-card flow always uses the credit/debit card channel.
                                topUpDetailVO.setChannelType(ChannelType.ChannelTypeTopUpCreditDebitCard);

                                SSWalletCardVO selectedWalletCardVO = new SSWalletCardVO();
                                selectedWalletCardVO.setCardId(topUpModel.getSelectedWalletCard().getCardId());

                                final SSTopUpModelVO topUpModelR = new SSTopUpModelVO();
                                topUpModelR.setSelectedWalletCard(selectedWalletCardVO);
                                topUpModelR.setTopUpDetail(topUpDetailVO);

                                // The request model holds only the selected card id and the top-up
                                // detail; the wallet id is not copied into it.
                                TopUpService.getInstance().topUp(activity, topUpModelR, new BaseService.ServiceCallback() {

                                    @Override
                                    public String submitRequest(ServiceType serviceType, String endpoint, String payload) {
                                        return listener.onSubmitRequest(payload, endpoint);
                                    }

                                    @Override
                                    public void onResult(ServiceType serviceType, Object object) {
                                        // The dialog is hidden on the service callback's thread,
                                        // before the web view is opened on the UI thread.
                                        LoadingViewDialog.hideLoading();
                                        final SSTopUpModelVO topUpModelResult = (SSTopUpModelVO) object;

                                        SharedHandler.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Loads the gateway request URL returned by the
                                                // service in the top-up web view; its result goes to
                                                // checkTopUpStatusFromWebView.
                                                ViewControlManager.getInstance().startTopUpWebView(topUpModelR.getSelectedWalletCard().getCardId(),
                                                        topUpModelResult.getGatewayRequestUrl(),
                                                        topUpModelResult.getGatewayBaseUrl(),
                                                        new TopUpListener() {
                                                    @Override
                                                    public void onTopUpResult(SSTopUpModelVO newTopUpModelVO, boolean aborted) {
                                                        // The web view's aborted flag is passed on
                                                        // unchanged.
                                                        checkTopUpStatusFromWebView(activity, newTopUpModelVO, aborted, listener);
                                                    }
                                                }, null, null);
                                                // The bind-card screen is closed after the web view
                                                // has been started, inside the same UI-thread task.
                                                ViewControlManager.getInstance().closeBindCardActivity();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(ServiceType serviceType, SSError ssError) {
                                        // Hidden before the error is passed on, so no loading
                                        // dialog stays on screen over the merchant's error
                                        // handling.
                                        LoadingViewDialog.hideLoading();
                                        notifyError(ssError, listener);
                                    }
                                });
                            } catch (SSError e) {
                                LoadingViewDialog.hideLoading();
                                notifyError(e, listener);
                            }
                        }

                        // Left empty, so nothing in this flow reacts to this bind-card callback.
                        @Override
                        public void onBindCardResult(SSBindCardModelVO bindCardModelVO, boolean aborted) {

                        }
                    });
                } else {

                    // Direct flow: no card details are attached, and the same request shape is
                    // built as in the bind-card flow.
                    SSTopUpDetailVO topUpDetailVO = new SSTopUpDetailVO();
                    topUpDetailVO.setAmount(topUpModel.getTopUpDetail().getAmount());
                    topUpDetailVO.setTopUpMethod(topUpModel.getTopUpDetail().getTopUpMethod());
                    // Online banking goes through the CASA channel; every other method uses the
                    // credit/debit card channel.
                    topUpDetailVO.setChannelType(topUpModel.getTopUpDetail().getTopUpMethod() == TopUpMethodType.TopUpMethodTypeOnlineBanking ?
                            ChannelType.ChannelTypeTopUpCASA : ChannelType.ChannelTypeTopUpCreditDebitCard);

                    SSWalletCardVO selectedWalletCardVO = new SSWalletCardVO();
                    selectedWalletCardVO.setCardId(topUpModel.getSelectedWalletCard().getCardId());

                    final SSTopUpModelVO topUpModelR = new SSTopUpModelVO();
                    topUpModelR.setSelectedWalletCard(selectedWalletCardVO);
                    topUpModelR.setTopUpDetail(topUpDetailVO);

                    // No loading dialog is shown in this flow, unlike the bind-card flow.
                    TopUpService.getInstance().topUp(activity, topUpModelR, new BaseService.ServiceCallback() {

                        @Override
                        public String submitRequest(ServiceType serviceType, String endpoint, String payload) {
                            return listener.onSubmitRequest(payload, endpoint);
                        }

                        @Override
                        public void onResult(ServiceType serviceType, Object object) {
                            final SSTopUpModelVO topUpModelResult = (SSTopUpModelVO) object;

                            SharedHandler.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // No bind-card screen is open in this flow, so only the web
                                    // view is started.
                                    ViewControlManager.getInstance().startTopUpWebView(topUpModelR.getSelectedWalletCard().getCardId(),
                                            topUpModelResult.getGatewayRequestUrl(),
                                            topUpModelResult.getGatewayBaseUrl(),
                                            new TopUpListener() {
                                        @Override
                                        public void onTopUpResult(SSTopUpModelVO newTopUpModelVO, boolean aborted) {
                                            // The web view's aborted flag is passed on unchanged,
                                            // as in the bind-card flow.
                                            checkTopUpStatusFromWebView(activity, newTopUpModelVO, aborted, listener);
                                        }
                                    }, null, null);
                                }
                            });
                        }

                        @Override
                        public void onError(ServiceType serviceType, SSError ssError) {
                            notifyError(ssError, listener);
                        }
                    });
                }
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    // For the topup process (from webview)
    //----------------------------------------------------------------------------------------------

    public void setTopUpInProgress(boolean topUpInProgress) {
        // Public, so other SDK code can set the web-view guard; setting it to true stops
        // checkTopUpStatusFromWebView from starting a check.
        this.topUpInProgress = topUpInProgress;
    }

    /**
     * Setting this to true also blocks checkTopUpStatusFromWebView until both flags are false
     * again.
     */
    public void setTopUpCompleted(boolean topUpCompleted) {
        this.topUpCompleted = topUpCompleted;
    }

    public boolean isTopUpInProgress() {
        return topUpInProgress;
    }

    public boolean isTopUpCompleted() {
        return topUpCompleted;
    }
    /**
     * Re-queries the status after the web view reports back. The aborted parameter receives
     * the web view's aborted flag: when it is true, any non-approved status is rewritten to
     * cancelled before reporting.
     */
    private final synchronized void checkTopUpStatusFromWebView (final Activity activity,
                                                        final SSTopUpModelVO topUpModel,final boolean aborted,
                                                        final SSWalletSdkTopUpListener listener) {

        // Checked and set inside this synchronized method, so two web-view callbacks arriving
        // together start at most one status check. A call made while a check runs, or after one
        // has finished, does nothing until resetProcess clears the flags.
        if (!topUpInProgress && !topUpCompleted) {
            // Set before the task is queued, so a call that arrives while the task waits on the
            // executor is already rejected.
            topUpInProgress = true;
            // Log
            if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
                SdkRuntime.getLogger().info(LOG_TAG + "===== performTopUpCheckStatusFromTopUpWebView =====");
            }

            // Shown here and hidden in onResult or onError; it is not hidden if the queued task is
            // cancelled first.
            LoadingViewDialog.showLoading(WalletDataStore.getInstance().getContext(), R.style.SSFadeInOutAnim);

            // Replaces topUpFuture, so resetProcess would cancel this check rather than the top-up
            // task that came before it.
            topUpFuture = executor.submit(new Runnable() {
                @Override
                public void run() {

                    // The model from the web view is sent as it is, unlike
                    // performTopUpCheckStatus, which builds a new request model.
                    TopUpService.getInstance().checkTopUpStatus(
                            activity,
                            topUpModel,
                            new BaseService.ServiceCallback() {

                        @Override
                        public String submitRequest(ServiceType serviceType, String endpoint, String payload) {
                            return listener.onSubmitCheckStatusRequest(payload, endpoint);
                        }

                        @Override
                        public void onResult(ServiceType serviceType, Object object) {

                            // The dialog is hidden before any status handling, so it is hidden on
                            // both the approved and the error paths.
                            LoadingViewDialog.hideLoading();

                            // The API type is stored after each finished web-view check, the same
                            // as on the approved path of performTopUpCheckStatus.
                            WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());

                            // The flags change here on the callback's thread, outside the lock;
                            // because they are volatile, the next synchronized call sees them.
                            topUpInProgress = false;
                            topUpCompleted = true;

                            SSTopUpModelVO topUpModelResult = (SSTopUpModelVO) object;
                            // The status is read into a local so the aborted rewrite below can
                            // change it before the branch.
                            TransactionStatusType status = TransactionStatusType.fromId(topUpModelResult.getStatus().getCode());

                            // An abort changes only a status that is not approved. For example, a
                            // processing code with aborted true is reported as cancelled with the
                            // cancelled message, while an approved code with aborted true is still
                            // reported as approved.
                            if (status != TransactionStatusType.TransactionStatusTypeApproved && aborted) {
                                topUpModelResult.getStatus().setCode(TransactionStatusType.TransactionStatusTypeCancelled.getId());
                                topUpModelResult.getStatus().setMessage(SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_TOP_UP_CANCELLED));
                                // The status is read again from the rewritten code so the branch
                                // below sees cancelled.
                                status = TransactionStatusType.fromId(topUpModelResult.getStatus().getCode());
                            }

                            // Only an approved status closes the web view and sends a response;
                            // every other status, including cancelled, becomes an error and the
                            // web view stays open.
                            if (status == TransactionStatusType.TransactionStatusTypeApproved) {

                                // SSTopUpModelVO for notify to merchant
                                final SSTopUpModelVO newTopUpModel = new SSTopUpModelVO();

                                SSWalletCardVO selectedWalletCardVO = new SSWalletCardVO();
                                selectedWalletCardVO.setCardBalance(topUpModelResult.getSelectedWalletCard().getCardBalance());
                                selectedWalletCardVO.setCardId(topUpModelResult.getSelectedWalletCard().getCardId());
                                newTopUpModel.setSelectedWalletCard(selectedWalletCardVO);
                                // Unlike performTopUpCheckStatus, this reply carries the
                                // transaction id, the status and the top-up detail, and no limits
                                // or lists.
                                newTopUpModel.setTransactionId(topUpModelResult.getTransactionId());
                                newTopUpModel.setStatus(topUpModelResult.getStatus());
                                newTopUpModel.setTopUpDetail(topUpModelResult.getTopUpDetail());

                                // Closing the web view and calling the listener happen in the same
                                // UI-thread task, so the web view is closed before the merchant
                                // gets the result.
                                SharedHandler.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewControlManager.getInstance().closeTopUpWebView();
                                        listener.onResponseCompleted(newTopUpModel);
                                    }
                                });
                            } else {

                                // Same error shape as the non-approved branch of
                                // performTopUpCheckStatus: the status code as text and the status
                                // message.
                                SSError ssError = new SSError(LOG_TAG,
                                        SSErrorType.SSErrorTypeBusiness,
                                        String.valueOf(topUpModelResult.getStatus().getCode()),
                                        null,
                                        topUpModelResult.getStatus().getMessage(),
                                        null,
                                        null);

                                notifyError(ssError, listener);
                            }
                        }

                        @Override
                        public void onError(ServiceType serviceType, SSError ssError) {

                            // As in onResult, the dialog is hidden and the cycle is marked
                            // finished, so an error also blocks further checks until resetProcess.
                            LoadingViewDialog.hideLoading();

                            // The flags are set before the error is sent to the listener.
                            topUpInProgress = false;
                            topUpCompleted = true;

                            notifyError(ssError, listener);
                        }
                    });
                }
            });
        }
    }


    //----------------------------------------------------------------------------------------------
    // Common helper methods
    //----------------------------------------------------------------------------------------------
    private void notifyError(final SSError ssError, final SSWalletSdkListener listener) {
        // The error code and message are logged first, on the calling thread, and the listener is
        // then called on the UI thread.
        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
            SdkRuntime.getLogger().error(SdkUtils.appendErrorCode(ssError.getCode(), ssError.getMessage()));
        }

        // Posting to the UI thread lets the merchant listener update views no matter which worker
        // or callback thread the error came from.
        SharedHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onError(ssError);
            }
        });
    }

    /**
     * Takes the base SSResponseVO type so any response model can be delivered; it is posted to the
     * UI thread the same way as notifyError.
     */
    private void notifyResponse(final SSResponseVO ssResponseVO, final SSWalletSdkListener listener) {
        SharedHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onResponseCompleted(ssResponseVO);
            }
        });
    }

    /**
     * Only accepts text that Integer.parseInt can read: a signed whole number in int range.
     * "2147483648" and "12.5" both return false.
     */
    private boolean isNumeric(String str) {

        try {
            // Throws NumberFormatException for null and for empty text, so both also return false.
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Remaining headroom is the e-money maximum minus the stored balance of the card, rounded down
     * to a whole number. For example, 5000 - 1234.56 = 3765.44, which is formatted as "3765". The
     * result is negative when the balance is above the maximum. It falls back to "0" when the card
     * is unknown or the user data lookup throws SSError.
     */
    private String getMaxTopUpAmount(String cardId) {

        // Default returned when the card is missing or the user data lookup fails.
        String cardValue = "0";

        // Reads the card's stored balance from WalletDataStore, not from a server response.
        SSWalletCardVO ssWalletCardVO = WalletDataStore.getInstance().getCardById(cardId);

        if (ssWalletCardVO != null) {
            try {

                Double emoneyMaxAmount = Double.parseDouble(UserDataHandler.getInstance().getEmoneyMaxAmount());
                Double walletCardBalance = Double.parseDouble(ssWalletCardVO.getCardBalance());

                // Rounding down toward negative infinity means a negative headroom moves further
                // from zero: 5000 - 5000.25 = -0.25 becomes -1.
                Double maxTopUpAmount = Math.floor(emoneyMaxAmount - walletCardBalance);

                // Log
                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isDebugEnabled()) {
                    SdkRuntime.getLogger().debug(LOG_TAG + "===== getMaxTopUpAmount: " + formatAmount(maxTopUpAmount));
                }

                return formatAmount(maxTopUpAmount);
            } catch (SSError ssError) {
                return cardValue;
            }
        }

        return cardValue;
    }

    /**
     * The minimum is capped at the card's headroom. For example, a configured minimum of 10 with a
     * headroom of 3765 gives "10", while with a headroom of 4 it gives "4". A negative headroom
     * gives a negative minimum, which performTopUp's zero check still rejects.
     */
    private String getMinTopUpAmount(String cardId) {

        // Returned only when UserDataHandler throws SSError.
        String cardValue = "0";

        try {
            // Calls getMaxTopUpAmount, which reads WalletDataStore and UserDataHandler again.
            Double topUpMinAmount = Double.parseDouble(UserDataHandler.getInstance().getTopUpMinAmount());
            // Parses the formatted string back into a number, so the headroom is already a whole
            // number here.
            Double maxTopUpAmount = Double.parseDouble(getMaxTopUpAmount(cardId));

            // Only lowers the minimum, never raises it.
            if (maxTopUpAmount < topUpMinAmount) {
                topUpMinAmount = maxTopUpAmount;
            }

            // Log
            if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isDebugEnabled()) {
                SdkRuntime.getLogger().debug(LOG_TAG + "===== getMinTopUpAmount: " + formatAmount(topUpMinAmount));
            }

            // Formatted with no decimals, so a configured minimum of 10.5 becomes "10", because
            // DecimalFormat's default half-even rounding goes to the even neighbour.
            return formatAmount(topUpMinAmount);
        } catch (SSError ssError) {
            return cardValue;
        }
    }


    /**
     * Clearing both flags is what lets checkTopUpStatusFromWebView run again; only resetProcess
     * calls this.
     */
    private void resetFlags() {
        topUpInProgress = false;
        topUpCompleted = false;
    }

    /**
     * Reads the request id from UserDataHandler, once for the debug log and once for the return
     * value.
     */
    private String getTopUpTransactionRequestId() {
        try {

            // Log
            if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isDebugEnabled()) {
                SdkRuntime.getLogger().debug(LOG_TAG + "===== getTopUpTransactionRequestID: " + UserDataHandler.getInstance().getTopUpRequestId());
            }

            return UserDataHandler.getInstance().getTopUpRequestId();
        } catch (SSError ssError) {
            // A failed lookup gives null, which is then set as the transaction request id in
            // performTopUpCheckStatus.
            return null;
        }
    }

    /**
     * The "#" pattern prints no fraction or grouping, and US symbols keep a plain minus sign and
     * ASCII digits whatever the device locale is.
     */
    public String formatAmount(double amount) {
        // A new formatter is made on each call; DecimalFormat instances are not thread-safe, so
        // they are not shared between the worker and other threads.
        DecimalFormat decimalFormat = new DecimalFormat("#", new DecimalFormatSymbols(Locale.US));
        return decimalFormat.format(amount);
    }

    //----------------------------------------------------------------------------------------------
    // Reset Topup process
    //----------------------------------------------------------------------------------------------

    public final void performCancelTopUp () {

        // Log
        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
            // Cancelling only tears down the UI: it does not clear the flags or cancel the queued
            // task, which is done by resetProcess.
            SdkRuntime.getLogger().info(LOG_TAG + "===== performCancelTopUp =====");
        }

        // Hide loading if any
        LoadingViewDialog.hideLoading();

        // Perform cancel action in BindCard
        BindCardModuleHelper.getInstance().performCancelBindCard();

        // Close top up webview
        ViewControlManager.getInstance().closeTopUpWebView();
    }


    /**
     * Cancels the latest queued task and clears the web-view guard, so a new top-up cycle can run
     * a status check.
     */
    public final void resetProcess() {

        // Log
        if (SdkRuntime.getLogger() != null) {
            SdkRuntime.getLogger().verbose(LOG_TAG + "resetProcess");
        }

        // Null until the first task is submitted, so a reset before any top-up only clears the
        // flags.
        if (topUpFuture != null) {
            // Passing true interrupts the worker if the task is already running; a task that has
            // not started yet is removed from the queue.
            topUpFuture.cancel(true);
        }

        // Reset all flags
        resetFlags();
    }
}
