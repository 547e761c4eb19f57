/*
 * Runs a three-step wallet withdrawal (check, withdraw, confirm) on one background thread, checks
 * each request locally, then passes it to WithdrawalService and relays the outcome to the caller's
 * listener on the UI thread. performWithdrawalCheck first resets all state, then keeps a passing
 * result in checkedModel. performWithdrawal needs that checked model for the same card, enforces
 * its maximum amount and keeps a passing result in withdrawalModel. performConfirmWithdrawal needs
 * that stored model to match both card id and transaction request id, and clears both models on
 * success. The listener also carries the network traffic: each service call hands it a payload and
 * endpoint through onSubmitRequest and uses the string it returns.
 */
package my.com.elnefen.SSMobileWalletSDK.service.helper;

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
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.ServiceType;
import my.com.elnefen.SSMobileWalletCore.common.internal.SdkCore;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkWithdrawalListener;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.BaseService;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.WithdrawalService;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWithdrawalModelVO;

//Class to handle Withdraw related activity
public class WithdrawalModuleHelper
{
    /**
     * Appended after each missing field name; the two characters it adds are cut from the end when
     * the message is built, so "CardId, Amount, " becomes "CardId, Amount".
     */
    private static final String SEPARATOR = ", ";

    /**
     * Start of every debug and verbose line this helper writes, so its entries can be told apart
     * in the log.
     */
    private static final String LOG_PREFIX = "WithdrawalModuleHelper :: ";

    /**
     * Volatile so that the double-checked lock in getInstance makes a fully built instance visible
     * to other threads.
     */
    private static volatile WithdrawalModuleHelper instance;

    /**
     * Result of a successful performWithdrawal step, kept only when the balance exceeds the
     * charges; performConfirmWithdrawal compares its card id and transaction request id with the
     * incoming request.
     */
    private SSWithdrawalModelVO withdrawalModel;
    /**
     * Result of a successful performWithdrawalCheck; performWithdrawal refuses requests while it
     * is null or for another card, and reads the allowed maximum amount from it.
     */
    private SSWithdrawalModelVO checkedModel;

    /**
     * A single worker thread, so the submitted steps run one at a time in submission order and
     * never overlap.
     */
    private ExecutorService executor;
    /**
     * Holds only the most recently submitted step; each perform method overwrites it, so
     * resetProcess can cancel just that latest one.
     */
    private Future<?> pendingTask;

    /**
     * Public, but the assertion throws if a shared instance already exists; getInstance calls it
     * only while instance is still null, so that path passes.
     */
    public WithdrawalModuleHelper()
    {
        Assert.assertTrue("Duplication of singleton instance", instance == null);

        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Builds the display amount as the localized currency string resource, a space, then the given
     * amount, as used in the maximum-amount error text.
     */
    private String prefixCurrency(String amount)
    {
        return SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_WITHDRAW_CURRENCY) + " " + amount;
    }

    /**
     * Double-checked locking: the unsynchronized test skips the lock once the instance exists, and
     * the second test inside the lock keeps two racing threads from both constructing it.
     */
    public static final WithdrawalModuleHelper getInstance()
    {
        if (instance == null)
        {
            synchronized (WithdrawalModuleHelper.class)
            {
                if (instance == null)
                {
                    instance = new WithdrawalModuleHelper();
                }
            }
        }

        return instance;
    }

    /**
     * Used for errors coming back from WithdrawalService; it logs the code and message when error
     * logging is on, then calls listener.onError on the UI thread. Local validation errors go
     * through WalletSdkImpl.notifyError instead.
     */
    private void notifyError(SSError error, SSWalletSdkListener listener)
    {
        //Error logging
        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled())
        {
            SdkRuntime.getLogger().error(SdkUtils.appendErrorCode(error.getCode(), error.getMessage()));
        }

        SharedHandler.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs later on the UI thread, using the error and listener captured when the task
                // was posted.
                listener.onError(error);
            }
        });
    }

    /**
     * Posts the completed response to the listener on the UI thread, so callers never get it on
     * the worker thread.
     */
    private void notifyResponse(SSResponseVO responseVO, SSWalletSdkListener listener)
    {
        SharedHandler.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onResponseCompleted(responseVO);
            }
        });
    }

    private void setWithdrawalModel(SSWithdrawalModelVO model)
    {
        withdrawalModel = model;
    }

    /**
     * Dropping both models means withdraw and confirm fail their checks until a new
     * performWithdrawalCheck succeeds.
     */
    private void clearState()
    {
        withdrawalModel = null;
        checkedModel = null;
    }

    /**
     * First step of the flow; it checks that the card id is present and known to the data store,
     * then asks the service what a withdrawal from that card allows.
     */
    public final void performWithdrawalCheck(final Context context,
                                             final SSWithdrawalModelVO model,
                                             final SSWalletSdkWithdrawalListener listener)
    {
        //Reset any remaining process.
        CdcvmModuleHelper.getInstance().resetProcess();
        // Cancels any step still pending and clears both models before the new task replaces
        // pendingTask, so a new check always starts from empty state.
        this.resetProcess();

        pendingTask = executor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isDebugEnabled())
                {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performWithdrawalCheck =====");
                }

                // Collects the names of the missing fields; an empty result means every required
                // field was given.
                String invalidCharacter = "";

                if (StringFormatUtil.isEmptyString(model.getSelectedWalletCard().getCardId()))
                {
                    invalidCharacter += "CardId" + SEPARATOR;
                }

                if (!StringFormatUtil.isEmptyString(invalidCharacter))
                {
                    // With only the card id missing, "CardId, " loses its last two characters and
                    // the message reads "SSWithdrawalModelVO :: CardId".
                    String errorMsg = "SSWithdrawalModelVO :: " + invalidCharacter.substring(0, invalidCharacter.length() - 2);
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                                        SSErrorType.SSErrorTypeInputValidationAlert,
                                                                        SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                                                                        null, null, null, errorMsg), listener);
                    return;
                }
                else if (WalletDataStore.getInstance().getCardById(model.getSelectedWalletCard().getCardId()) == null)
                {
                    //Check if Card exists in DataStore
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                                        SSErrorType.SSErrorTypeInputValidationAlert,
                                                                        SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_CARD_ID,
                                                                        null, null, null, null), listener);
                    return;
                }

                // The service calls submitRequest to send the payload through the listener, then
                // reports either onResult with the parsed model or onError.
                WithdrawalService.getInstance().checkWithdrawal(context, model, new BaseService.ServiceCallback()
                {
                    @Override
                    public String submitRequest(ServiceType type, String endpoint, String payload)
                    {
                        // The listener submits the request, given the payload and the
                        // endpoint.
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(ServiceType type, Object resultData)
                    {
                        //Update config
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());

                        final SSWithdrawalModelVO withdrawalModel = (SSWithdrawalModelVO) resultData;

                        // Balance and charges are parsed as whole numbers, and equality counts as
                        // insufficient: a balance of 500 against charges of 500 is refused, 501
                        // passes.
                        if (Integer.parseInt(withdrawalModel.getSelectedWalletCard().getCardBalance()) <=
                                            Integer.parseInt(withdrawalModel.getWithdrawalDetail().getWithdrawalCharges()))
                        {
                            SharedHandler.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                                                        SSErrorType.SSErrorTypeBusiness,
                                                                                        SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_WITHDRAWAL_INSUFFICIENT_BALANCE,
                                                                                        null, SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_WITHDRAW_INSUFFICIENT_BALANCE), null, null), listener);
                                }
                            });
                        }
                        else
                        {
                            // Attaches the data store's secondary parameter list as the bank list
                            // before the model is stored and returned.
                            withdrawalModel.setWithdrawalBankList(WalletDataStore.getInstance().getSecondaryParameterList());

                            //Store Checked Model for comparison.
                            checkedModel = withdrawalModel;
                            //Response Complete!
                            notifyResponse(checkedModel, listener);
                        }
                    }

                    @Override
                    public void onError(ServiceType type, SSError error)
                    {
                        // Service failures leave checkedModel as it was and go straight to the
                        // listener.
                        notifyError(error, listener);
                    }
                });
            }
        });
    }

    /**
     * Can be called from outside or by performWithdrawalCheck; it cancels only the task held in
     * pendingTask and then drops both models.
     */
    public final void resetProcess()
    {
        SdkCore.getCoreLogger().verbose(LOG_PREFIX + "resetProcess");

        // cancel(true) interrupts the step if it is running; a step that has already finished is
        // unaffected.
        if (pendingTask != null) pendingTask.cancel(true);

        clearState();
    }

    /**
     * Second step; unlike the check it does not reset state, because it depends on the
     * checkedModel left by a successful performWithdrawalCheck.
     */
    public final void performWithdrawal(final Context context,
                                        final SSWithdrawalModelVO model,
                                        final SSWalletSdkWithdrawalListener listener)
    {
        pendingTask = executor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isDebugEnabled())
                {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performWithdrawal =====");
                }

                // Unlike the check step, every withdrawal detail is required here, and all missing
                // ones are reported together in a single error.
                String invalidCharacter = "";

                if (StringFormatUtil.isEmptyString(model.getSelectedWalletCard().getCardId()))
                {
                    invalidCharacter += "CardId" + SEPARATOR;
                }

                if (StringFormatUtil.isEmptyString(model.getWithdrawalDetail().getAmount()))
                {
                    invalidCharacter += "Amount" + SEPARATOR;
                }

                if (StringFormatUtil.isEmptyString(String.valueOf(model.getWithdrawalDetail().getBankId())))
                {
                    invalidCharacter += "BankId" + SEPARATOR;
                }

                if (StringFormatUtil.isEmptyString(model.getWithdrawalDetail().getAccountNo()))
                {
                    invalidCharacter += "AccountNo" + SEPARATOR;
                }

                if (StringFormatUtil.isEmptyString(model.getWithdrawalDetail().getAccountName()))
                {
                    invalidCharacter += "AccountName" + SEPARATOR;
                }

                if (StringFormatUtil.isEmptyString(model.getWithdrawalDetail().getIdentificationImage()))
                {
                    invalidCharacter += "IdentificationImage" + SEPARATOR;
                }

                if (!StringFormatUtil.isEmptyString(invalidCharacter))
                {
                    // For example, a missing amount and account number give "SSWithdrawalModelVO
                    // :: Amount, AccountNo".
                    String errorMsg = "SSWithdrawalModelVO :: " + invalidCharacter.substring(0, invalidCharacter.length() - 2);
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                                        SSErrorType.SSErrorTypeInputValidationAlert,
                                                                        SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                                                                        null, null, null, errorMsg), listener);
                    return;
                }
                else if (WalletDataStore.getInstance().getCardById(model.getSelectedWalletCard().getCardId()) == null
                || checkedModel == null
                || !model.getSelectedWalletCard().getCardId().equals(checkedModel.getSelectedWalletCard().getCardId()))
                {
                    //Check if Card exists in DataStore
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                                        SSErrorType.SSErrorTypeInputValidationAlert,
                                                                        SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_CARD_ID,
                                                                        null, null, null, null), listener);
                    // This branch is taken when the card is unknown, no check has succeeded since
                    // the last reset, or the card differs from the checked one; all three give the
                    // same invalid-card error.
                    return;
                }
                else if(Integer.parseInt(model.getWithdrawalDetail().getAmount()) >
                        Integer.parseInt(checkedModel.getWithdrawalDetail().getWithdrawalMaxAmount()))
                {
                    // Compared as integers against the checked maximum, and only a larger amount
                    // fails: with a maximum of 500, 500 passes and 501 fails. The message adds the
                    // maximum, converted from its EMV form and prefixed with the currency.
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                                        SSErrorType.SSErrorTypeBusiness,
                                                                        SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_WITHDRAWAL_MAX_AMOUNT_EXCEEDED,
                                                                        null, SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_WITHDRAW_MAXIMUM_AMOUNT_ERROR) +
                                                                             " " + prefixCurrency(StringFormatUtil.formatCurrencyFromEmvFormat(checkedModel.getWithdrawalDetail().getWithdrawalMaxAmount())) , null, null), listener);

                    return;
                }

                // Only requests that passed every local check reach the service, which prepares
                // the withdrawal and returns the model to confirm.
                WithdrawalService.getInstance().withdraw(context, model, new BaseService.ServiceCallback()
                {
                    @Override
                    public String submitRequest(ServiceType type, String endpoint, String payload)
                    {
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(ServiceType type, Object resultData)
                    {
                        //Update config
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());

                        final SSWithdrawalModelVO withdrawalModel = (SSWithdrawalModelVO) resultData;

                        // Each branch sets this to one task, and a single post to the UI thread
                        // below runs it.
                        Runnable runnable;

                        // Same whole-number test as in the check step, now against the balance and
                        // charges returned for this withdrawal.
                        if (Integer.parseInt(withdrawalModel.getSelectedWalletCard().getCardBalance()) <=
                            Integer.parseInt(withdrawalModel.getWithdrawalDetail().getWithdrawalCharges()))
                        {
                            runnable = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                                                        SSErrorType.SSErrorTypeBusiness,
                                                                                        SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_WITHDRAWAL_INSUFFICIENT_BALANCE,
                                                                                        null, SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_WITHDRAW_INSUFFICIENT_BALANCE), null, null), listener);
                                }
                            };
                        }
                        else
                        {
                            //Store Withdrawal Model
                            setWithdrawalModel(withdrawalModel);

                            // The model just stored is the one performConfirmWithdrawal checks, so
                            // the caller must confirm with the card id and transaction request id
                            // it carries.
                            runnable = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    listener.shouldPerformConfirmWithdrawal(withdrawalModel);
                                }
                            };
                        }

                        //Run on UI Thread.
                        SharedHandler.runOnUiThread(runnable);
                    }

                    @Override
                    public void onError(ServiceType type, SSError error)
                    {
                        notifyError(error, listener);
                    }
                });
            }
        });
    }

    /**
     * Final step; it needs the withdrawalModel stored by performWithdrawal and is refused if the
     * card id or transaction request id differs from it.
     */
    public final void performConfirmWithdrawal(final Context context,
                                               final SSWithdrawalModelVO model,
                                               final SSWalletSdkWithdrawalListener listener)
    {
        pendingTask = executor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isDebugEnabled())
                {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== performConfirmWithdrawal =====");
                }

                String invalidCharacter = "";

                // Only the card id and the transaction request id are required; the amount and
                // bank details were already checked in the withdraw step.
                if (StringFormatUtil.isEmptyString(model.getSelectedWalletCard().getCardId()))
                {
                    invalidCharacter += "CardId" + SEPARATOR;
                }

                if (StringFormatUtil.isEmptyString(model.getTransactionRequestId()))
                {
                    invalidCharacter += "TransactionRequestId" + SEPARATOR;
                }

                if (!StringFormatUtil.isEmptyString(invalidCharacter))
                {
                    String errorMsg = "SSWithdrawalModelVO :: " + invalidCharacter.substring(0, invalidCharacter.length() - 2);
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                                        SSErrorType.SSErrorTypeInputValidationAlert,
                                                                        SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE,
                                                                        null, null, null, errorMsg), listener);
                    return;
                }
                else if (WalletDataStore.getInstance().getCardById(model.getSelectedWalletCard().getCardId()) == null)
                {
                    //Check if Card exists in DataStore
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                                        SSErrorType.SSErrorTypeInputValidationAlert,
                                                                        SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_CARD_ID,
                                                                        null, null, null, null), listener);
                    return;
                }
                else if (withdrawalModel == null || !model.getSelectedWalletCard().getCardId().equals(withdrawalModel.getSelectedWalletCard().getCardId()))
                {
                    //Card is not matching with previous process
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                                        SSErrorType.SSErrorTypeInputValidationAlert,
                                                                        SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_CARD_ID,
                                                                        null, null, null, null), listener);
                    // withdrawalModel is null when no withdraw step has succeeded since the last
                    // reset or confirmation, so confirming without one fails here.
                    return;
                }
                else if (!model.getTransactionRequestId().equals(withdrawalModel.getTransactionRequestId()))
                {
                    //Transaction request ID is not matching with previous process
                    WalletSdkImpl.getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain",
                                                                        SSErrorType.SSErrorTypeBusiness,
                                                                        SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_WITHDRAWAL_MISMATCH_TRANSACTION_REQUEST_ID,
                                                                        null, SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_WITHDRAW_TRANSACTION_REQUEST_ID_NOT_MATCH), null, null), listener);
                    // Unlike the card checks, a mismatched request id is reported as a business
                    // error and carries a localized message.
                    return;
                }

                // The service receives the caller's model; the local checks above ensure that its
                // card and request id match the prepared withdrawal.
                WithdrawalService.getInstance().confirmWithdrawal(context, model, new BaseService.ServiceCallback()
                {
                    @Override
                    public String submitRequest(ServiceType type, String endpoint, String payload)
                    {
                        return listener.onSubmitRequest(payload, endpoint);
                    }

                    @Override
                    public void onResult(ServiceType type, Object resultData)
                    {
                        //Update config
                        WalletDataStore.getInstance().setApiType(WalletSdkImpl.getApiType());

                        // Clearing state after success means repeating the confirmation with the
                        // same data fails the card check above.
                        final SSWithdrawalModelVO withdrawalModel = (SSWithdrawalModelVO) resultData;

                        //Clear state
                        clearState();

                        //Reset any remaining process.
                        CdcvmModuleHelper.getInstance().resetProcess();

                        //Response Completed!
                        notifyResponse(withdrawalModel, listener);
                    }

                    @Override
                    public void onError(ServiceType type, SSError error)
                    {
                        //Reset any remaining process.
                        CdcvmModuleHelper.getInstance().resetProcess();

                        // State is not cleared on failure, so a retry with the same card and
                        // request id passes the local checks again.
                        notifyError(error, listener);
                    }
                });
            }
        });
    }

}
