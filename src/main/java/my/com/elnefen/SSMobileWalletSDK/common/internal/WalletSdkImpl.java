/*
 * Exposes the wallet SDK's operations as static entry points that check their arguments, enforce
 * the order of calls, and then hand the work to module helper singletons. Each entry point first
 * checks the context, the listener and the required model fields, throwing NullArgumentException
 * when one is null. Some entry points also compare the previous step recorded in WalletDataStore
 * against the step they expect. Each then stores its own WalletSdkApiType in the static
 * currentApiType and calls checkSessionAndRun with an ErrorCallback, which checks init, device,
 * wallet ID and login state before running onSuccess. onSuccess runs feature checks and calls the
 * helper, and every failure is routed through notifyError, which shows an alert over an Activity
 * or posts the error to the UI thread. initialize must run before performInit, and performInit
 * must run before the other operations; resetSdkSession clears the shared store and helper state
 * but keeps the config.
 */
package my.com.elnefen.SSMobileWalletSDK.common.internal;

import static my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils.requireNonNullCompat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.AndroidDeviceUtil;
import my.com.elnefen.SSMobileAndroidUtilEngine.common.PermissionUtil;
import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.R;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.AccountFeatureType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.TransactionFeatureType;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletSDK.SSMobileWalletSdk;
import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkEnum;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkEnum.CdcvmTransactionType;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkBindCardListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkCdcvmListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkChangeMobileNumberListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkLoginListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkRegistrationListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSpendingListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSpendingPassthroughListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSyncDataListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkTopUpListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkWithdrawalListener;
import my.com.elnefen.SSMobileWalletSDK.service.helper.BillPaymentModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.service.helper.BindCardModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.service.helper.CardMaintenanceModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.service.helper.CdcvmModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.service.helper.ChangeMobileNumberModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.service.helper.DetachModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.service.helper.LoginModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.service.helper.MerchantModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.service.helper.OtpModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.service.helper.SpendingModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.service.helper.SpendingPassthroughModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.service.helper.SuperksModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.service.helper.SyncDataModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.service.helper.TopUpModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.service.helper.TransactionHistoryModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.service.helper.UpdateProfileHelper;
import my.com.elnefen.SSMobileWalletSDK.service.helper.WithdrawalModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.dialog.AlertDialogListener;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.dialog.AlertDialogManager;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.dialog.AlertDialogType;
import my.com.elnefen.SSMobileWalletSDK.util.listener.ErrorCallback;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SdkUtils;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.SSConfigVO;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBindCardModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSChangeMobileNumberModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSChangePasswordModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSForgotPasswordModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSLoginModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSMerchantListModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSRegisterModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSpendingModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSpendingPassthroughModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSuperksModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSTopUpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSTransactionHistoryModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSUpdateProfileModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletTransferModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWithdrawalModelVO;

/**
 * Keeps a single instance that owns the permission receiver and the instance-level checks; callers
 * use the static entry points, which reach those instance methods through getInstance().
 */
public class WalletSdkImpl {

  /**
   * Put before each entry point's info or debug message so this class's lines can be picked out of
   * the SDK logger output.
   */
  private static final String  LOG_PREFIX = "SSMobileWalletSdkImpl :: ";

  /**
   * volatile so that a thread taking the unsynchronised fast path in getInstance sees a fully
   * constructed object, not only a non-null reference.
   */
  private static volatile WalletSdkImpl instance;

  /**
   * Set to true by initialize, and only after the config has been stored and the receiver
   * registered. Nothing in this class sets it back to false, so once initialize has succeeded,
   * performInit passes isSdkInitialized for the rest of the process.
   */
  private static boolean       initialized;

  /**
   * The operation now being started. Each entry point assigns it just before checkSessionAndRun,
   * which reads it to decide which session checks apply, and clearSessionState sets it back to
   * Unknown. It is separate from WalletDataStore.getApiType(), which is the recorded previous step
   * that the order checks compare against.
   */
  private static WalletSdkApiType currentApiType = WalletSdkApiType.WalletSdkApiTypeUnknown;

  /**
   * Held in a field so that the same receiver object can be unregistered later; each broadcast it
   * gets is passed to handlePermissionIntent on this instance.
   */
  private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      handlePermissionIntent(intent);
    }
  };

  /**
   * Public, but junit's Assert.assertTrue throws AssertionFailedError once an instance exists, so
   * any direct construction after getInstance has run fails.
   */
  public WalletSdkImpl() {
    Assert.assertTrue("Duplication of singleton instance", instance == null);
  }

  /**
   * Double-checked locking: the outer test skips the lock after the instance is created, and the
   * inner test stops two threads that both saw null from each building one, which the
   * constructor's assertion would reject.
   */
  public static final WalletSdkImpl getInstance() {
    if (instance == null) {
      synchronized (WalletSdkImpl.class) {
        if (instance == null) {
          instance = new WalletSdkImpl();
        }
      }
    }
    return instance;
  }

  /**
   * Must run before performInit. A null config, a null application context or a null listener
   * throws NullArgumentException. An empty app unique name is reported to the listener and returns
   * without setting initialized. On success the listener gets onResponseCompleted(null) on the
   * calling thread.
   */
  public static final void initialize(SSConfigVO SSConfigVO, SSWalletSdkListener callback) throws NullArgumentException {
    try {
      // A NullPointerException from requireNonNullCompat is caught and turned into a
      // NullArgumentException naming "config", so callers see one exception type for every missing
      // argument.
      requireNonNullCompat(SSConfigVO);
    } catch (NullPointerException ne) {
      throwNullArgument("config");
    }

    // Checks the application context taken from the config, not an Activity. The context that this
    // stores in WalletDataStore is dropped when clearSessionState replaces the store a few lines
    // below.
    validateContextAndListener(SSConfigVO.getApplicationContext(), callback);

    if (StringFormatUtil.isEmptyString(SSConfigVO.getAppUniqueName())) {
      // Reported with type InputValidationAlert, so notifyError shows no dialog for it and
      // delivers it to the listener through SharedHandler.runOnUiThread.
      getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeInputValidationAlert, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE, null, null, null, "SSMobileWalletSdkImpl :: AppUniqueName"), callback);
      return;
    }

    // Runs before the receiver calls and the logging below because those read
    // SdkRuntime.getContext() and SdkRuntime.getLogger(); with no context, the receiver would not
    // be registered.
    SdkRuntime.initialize(SSConfigVO);
    // Clears the previous operation and the data store. It has to come before setConfigVO, because
    // clearing afterwards would throw away the config that was just stored.
    getInstance().clearSessionState();
    WalletDataStore.getInstance().setConfigVO(SSConfigVO);
    // Unregistering before registering means that calling initialize again does not leave the same
    // receiver registered twice with LocalBroadcastManager.
    getInstance().unregisterPermissionReceiver();
    getInstance().registerPermissionReceiver();

    initialized = true;

    // The logger may be null, so each log call in this class checks it before use; the debug lines
    // are only written when debug logging is on.
    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isDebugEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== Initialized!! =====");
      SdkRuntime.getLogger().debug(LOG_PREFIX + "APP_PLATFORM :: sdk_android");
      SdkRuntime.getLogger().debug(LOG_PREFIX + "VERSION_CODE :: 11102");
      SdkRuntime.getLogger().debug(LOG_PREFIX + "PREFERRED_LOCALE :: " + SdkRuntime.getConfig().getPreferredLocale());
    }

    // Success is reported synchronously on the caller's thread, while errors from notifyError
    // arrive later through a dialog or a UI-thread post.
    callback.onResponseCompleted(null);
  }

  /**
   * Call for terminating current user session
   *
   * @param walletId  User WalletID
   * @param callback  Callback an interface to invoke when the performLogout() is completed.
   * @throws NullArgumentException throws if either context or listener is null.
   */
  public static final void performLogout(final Activity activity, final String walletId, final SSWalletSdkListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performLogout =====");
    }

    // Like every entry point, this throws NullArgumentException before any state changes if the
    // activity or listener is null.
    validateContextAndListener(activity, callback);

    // Logout is not in checkSessionAndRun's exempt list, so walletId must match the logged-in
    // wallet ID ignoring case, and the user must be logged in, before LoginModuleHelper runs.
    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformLogout;
    getInstance().checkSessionAndRun(walletId, false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        LoginModuleHelper.getInstance().performLogout(activity, walletId, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Init SDK and start the initialization process.
   *
   * @param applicationKey The application key for SDK.
   * @param walletId  WalletID
   * @param callback  Callback an interface to invoke when the performInit() is completed.
   * @throws NullArgumentException throws if either context or listener is null.
   */
  public static final void performInit(final Context context, final String applicationKey, final String walletId, final SSWalletSdkListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performInit =====");
    }

    // The context here may be any Context, not only an Activity. If it is not an Activity,
    // notifyError later delivers errors without a dialog.
    validateContextAndListener(context, callback);

    // An empty application key is thrown as NullArgumentException instead of being reported to the
    // listener.
    if (StringFormatUtil.isEmptyString(applicationKey)) {
      throwNullArgument("applicationKey");
    }

    // check sdk initialized
    if (!getInstance().isSdkInitialized(callback)) return;

    // reset wallet sdk session and initialized data store
    getInstance().resetSdkSession();
    // resetSdkSession has already cleared the store that validateContextAndListener wrote to, so
    // the context is set again here. The store is marked inactive so that only performInit can
    // pass the active check in checkSessionAndRun.
    WalletDataStore.getInstance().setActive(false);
    WalletDataStore.getInstance().setContext(context);

    // PerformInit is the only type that bypasses the isActive test in checkSessionAndRun, which is
    // required because the store was just made inactive. It is also exempt from the wallet ID and
    // login checks, so walletId is not compared here.
    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformInit;

    getInstance().checkSessionAndRun(walletId, false, new ErrorCallback() {

      @Override
      public void onSuccess() {
        LoginModuleHelper.getInstance().performInit(context, applicationKey, walletId, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });
  }

  /**
   * Synchronise wallet data of current user
   *
   * @param activity  Activity context
   * @param walletId  User WalletID
   * @param callback  Callback an interface to invoke when the performSyncData() is completed.
   * @throws NullArgumentException throws if either context or listener is null.
   */
  public static final void performSyncData(final Activity activity, final String walletId, final SSWalletSdkSyncDataListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performSyncData =====");
    }

    validateContextAndListener(activity, callback);

    // Sync needs a matching wallet ID and a logged-in user; no previous-step check is made.
    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformSyncData;
    getInstance().checkSessionAndRun(walletId, false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        SyncDataModuleHelper.getInstance().syncData(activity, walletId, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * To request for user PIN or Fingerprint verification
   *
   * @param activity  Activity Context
   * @param walletId  User WalletID
   * @param design    Wallet design.
   * @param cdcvmTransactionType
   * @param callback  Callback an interface to invoke when the performCdcvmValidation() is completed.
   * @throws NullArgumentException throws if either activity, design or callback is null.
   */
  public static final void performCdcvmValidation(final Activity activity, final String walletId, final SSDesignVO design, final CdcvmTransactionType cdcvmTransactionType, final SSWalletSdkCdcvmListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performCdcvmValidation =====");
    }

    validateContextAndListener(activity, callback);

    try {
      requireNonNullCompat(design);
    } catch (NullPointerException ne) {
      throwNullArgument("design");
    }

    // Only the withdrawal CDCVM type checks order: the recorded previous step must be exactly
    // WithdrawalCheck. Other transaction types go straight to the session checks.
    if (cdcvmTransactionType == SSMobileWalletSdkEnum.CdcvmTransactionType.CdcvmTransactionTypeWithdrawal
            && !getInstance().checkApiType(WalletSdkApiType.WalletSdkApiTypePerformWithdrawalCheck, callback)) {
      return;
    }

    // The CDCVM helper gets the design and transaction type unchanged. Later steps such as
    // performWithdrawal accept CdcvmValidation as their recorded predecessor.
    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformCdcvmValidation;
    getInstance().checkSessionAndRun(walletId, false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        CdcvmModuleHelper.getInstance().performCdcvmValidation(activity, walletId, design, cdcvmTransactionType, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Set up Cardholder Device CVM PIN.
   *
   * @param activity  Activity Context.
   * @param walletId  User WalletID.
   * @param design    Wallet design.
   * @param callback
   * @throws NullArgumentException if any of the given input parameters is null.
   */
  public static final void performSetupCdcvmPIN(final Activity activity, final String walletId, final SSDesignVO design, final SSWalletSdkCdcvmListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performSetupCdcvmPIN =====");
    }

    validateContextAndListener(activity, callback);

    try {
      requireNonNullCompat(design);
    } catch (NullPointerException ne) {
      throwNullArgument("design");
    }

    // Sets up the PIN only after the design is non-null and the session checks pass; no
    // previous-step check is made.
    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformSetupCdcvmPIN;
    getInstance().checkSessionAndRun(walletId, false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        CdcvmModuleHelper.getInstance().performSetupCdcvmPIN(activity, walletId, design, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Setup Fingerprint authentication.
   *
   * @param activity  Activity Context.
   * @param walletId  User WalletID.
   * @param enableFingerprint True to enable fingerprint, false to disable it.
   * @param design    Wallet design.
   * @param callback
   * @throws NullArgumentException if any of the given input parameters is null.
   */
  public static final void performSetupCdcvmFingerprint(final Activity activity, final String walletId, final boolean enableFingerprint, final SSDesignVO design, final SSWalletSdkCdcvmListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performSetupCdcvmFingerprint =====");
    }

    validateContextAndListener(activity, callback);

    try {
      requireNonNullCompat(design);
    } catch (NullPointerException ne) {
      throwNullArgument("design");
    }

    // The enableFingerprint flag is passed through to the helper unchanged; only the design and
    // the session are checked here.
    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformSetupCdcvmFingerprint;
    getInstance().checkSessionAndRun(walletId, false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        CdcvmModuleHelper.getInstance().performSetupCdcvmFingerprint(activity, walletId, enableFingerprint, design, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Bind Card
   *
   * @param activity  Activity Context
   * @param designVO  Wallet design.
   * @param callback  Callback an interface to invoke when the performBindCard() is completed.
   * @throws NullArgumentException throws if a required parameter is null.
   */
  public static final void performBindCard(final Activity activity, final SSDesignVO designVO, final SSBindCardModelVO bindCardModelVO, final SSWalletSdkBindCardListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performBindCard =====");
    }

    validateContextAndListener(activity, callback);

    // nullParam is updated before each check, so the catch names the first null item. For example,
    // a non-null model whose getBindCardDetail() returns null throws with
    // "bindCardModelVO.bindCardDetail", and the deeper card check is not reached.
    String nullParam = "designVO";

    try {
      requireNonNullCompat(designVO);

      nullParam = "bindCardModelVO";
      requireNonNullCompat(bindCardModelVO);

      nullParam = "bindCardModelVO.bindCardDetail";
      requireNonNullCompat(bindCardModelVO.getBindCardDetail());

      nullParam = "bindCardModelVO.bindCardDetail.walletCard";
      requireNonNullCompat(bindCardModelVO.getBindCardDetail().getCreditDebitCard());
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformBindCard;
    // The wallet ID comes from the model. The model is known to be non-null here because
    // throwNullArgument throws on every call.
    getInstance().checkSessionAndRun(bindCardModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        // The feature check runs inside onSuccess, after the session checks have passed. When the
        // feature is unsupported, notifyError reports it and the helper is not called.
        if (!getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeBindCard, callback))
          return;

        BindCardModuleHelper.getInstance().performBindCard(activity, designVO, bindCardModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });
  }

  /**
   * Unbind wallet card
   *
   * @param activity  Activity Context
   * @param bindCardModelVO selectedWalletCard must not be NULL.
   * @param callback  Callback an interface to invoke when the performUnbindCard() is completed.
   * @throws NullArgumentException throws if a required parameter is null.
   */
  public static final void performUnbindCard(final Activity activity, final SSBindCardModelVO bindCardModelVO, final SSWalletSdkListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performUnbindCard =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "bindCardModelVO";

    try {
      requireNonNullCompat(bindCardModelVO);

      nullParam = "bindCardModelVO.selectedWalletCard";
      requireNonNullCompat(bindCardModelVO.getSelectedWalletCard());
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformUnbindCard;
    getInstance().checkSessionAndRun(bindCardModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        // Unbinding is gated by the same bind-card transaction feature as binding.
        if (!getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeBindCard, callback))
          return;

        BindCardModuleHelper.getInstance().performUnbindCard(activity, bindCardModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Change mobile number
   *
   * @param activity  Activity context
   * @param changeMobileNumberModelVO
   * @param callback
   * @param skipCdcvm TRUE to skip CDCVM validation
   * @throws NullArgumentException throws if a required parameter is null.
   */
  public static final void performChangeMobileNumber(final Activity activity, final SSChangeMobileNumberModelVO changeMobileNumberModelVO, final SSWalletSdkChangeMobileNumberListener callback, final boolean skipCdcvm) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performChangeMobileNumber =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "changeMobileNumberModelVO";

    try {
      requireNonNullCompat(changeMobileNumberModelVO);
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // Unless skipCdcvm is set, the recorded previous step must be CdcvmValidation, or
    // ChangeMobileNumber itself so the call can be repeated, and CDCVM must be validated for the
    // change-mobile-number type. The same flag is also passed to the helper.
    if (!skipCdcvm) {
      if (!getInstance().checkApiTypeMatch(
          WalletSdkApiType.WalletSdkApiTypePerformCdcvmValidation,
          WalletSdkApiType.WalletSdkApiTypePerformChangeMobileNumber,
          callback)
          || !CdcvmModuleHelper.getInstance().isCdcvmValidated(CdcvmTransactionType.CdcvmTransactionTypeChangeMobileNo, callback))
        return;
    }

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformChangeMobileNumber;
    getInstance().checkSessionAndRun(changeMobileNumberModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        ChangeMobileNumberModuleHelper.getInstance().changeMobileNumber(activity, changeMobileNumberModelVO, callback, skipCdcvm);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * To change password while login/new password/forgot password reset
   *
   * @param activity  Activity context
   * @param changePasswordModelVO
   * @param callback    Callback an interface to invoke when the performChangePassword() is completed.
   * @throws NullArgumentException throws if a required parameter is null.
   */
  public static final void performChangePassword(final Activity activity, final SSChangePasswordModelVO changePasswordModelVO, final SSWalletSdkListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performChangePassword =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "changePasswordModelVO";

    try {
      requireNonNullCompat(changePasswordModelVO);
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // Only the reset-password path checks order: the previous step must be exactly OTPValidation,
    // and an OTP model must exist for ForgotPassword.
    if (changePasswordModelVO.isResetPassword()) {
      try {
        if (!getInstance().checkApiType(WalletSdkApiType.WalletSdkApiTypePerformOTPValidation, callback)
                || !getInstance().checkOtpValidated(WalletSdkApiType.WalletSdkApiTypePerformForgotPassword, callback))
          return;

        // A reset is refused for a logged-in user with an ACTION_NOT_PERMITTED application error;
        // the text is read from resources when SdkRuntime has a context and is a fixed string
        // otherwise.
        if (UserDataHandler.getInstance().isLoggedIn()) {
          if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
            SdkRuntime.getLogger().error("Error occurred due to invalid workflow! \n Reset Password should be done before login");
          }

          String errorMsg;
          if (SdkRuntime.getContext() == null)
            errorMsg = "Error occurred due to invalid workflow.";
          else
            errorMsg = SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_SDK_INVALID_WORKFLOW);
          getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_ACTION_NOT_PERMITTED, null, errorMsg, null, null), callback);
          return;
        }

      } catch (SSError ssError) {
        // ignored
      }
    }

    // ChangePassword is exempt from the wallet ID and login checks in checkSessionAndRun, so
    // passing null as walletId is accepted.
    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformChangePassword;
    getInstance().checkSessionAndRun(null, false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        LoginModuleHelper.getInstance().performChangePassword(activity, changePasswordModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Performs forgot password request
   *
   * @param activity  Activity context.
   * @param forgotPasswordModelVO
   * @param callback    Callback an interface to invoke when the performForgotPassword() is completed.
   * @throws NullArgumentException throws if a required parameter is null.
   */
  public static final void performForgotPassword(final Activity activity, final SSForgotPasswordModelVO forgotPasswordModelVO, final SSWalletSdkLoginListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performForgotPassword =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "forgotPasswordModelVO";

    try {
      requireNonNullCompat(forgotPasswordModelVO);

      nullParam = "forgotPasswordModelVO.userProfile";
      requireNonNullCompat(forgotPasswordModelVO.getUserProfile());

    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // Forgot password may only follow performInit directly; any other recorded step is reported by
    // reportInvalidWorkflow.
    if (!getInstance().checkApiType(WalletSdkApiType.WalletSdkApiTypePerformInit, callback))
      return;

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformForgotPassword;
    getInstance().checkSessionAndRun(null, false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        LoginModuleHelper.getInstance().performForgotPassword(activity, forgotPasswordModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Performs biometric confirmation
   *
   * @param activity
   * @param loginModelVO
   * @param callback
   * @throws NullArgumentException throws if a required parameter is null.
   */
  public static final void performConfirmBiometric(final Activity activity, final SSLoginModelVO loginModelVO, final SSWalletSdkListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performConfirmBiometric =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "loginModelVO";

    try {
      requireNonNullCompat(loginModelVO);
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // Biometric confirmation is not exempt, so the model's wallet ID must match the logged-in
    // wallet and the user must already be logged in.
    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformConfirmBiometric;
    getInstance().checkSessionAndRun(loginModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        LoginModuleHelper.getInstance().performConfirmBiometric(activity, loginModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Performs login with user credential provided
   *
   * @param activity  Activity context.
   * @param loginModelVO
   * @param callback    Callback an interface to invoke when the performLogin() is completed.
   * @param alwaysAskPIN
   * @throws NullArgumentException throws if a required parameter is null.
   */
  public static final void performLogin(final Activity activity, final SSLoginModelVO loginModelVO, final SSWalletSdkLoginListener callback, final boolean alwaysAskPIN) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performLogin =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "loginModelVO";

    try {
      requireNonNullCompat(loginModelVO);
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // Login must directly follow performInit. It is exempt from the wallet ID and login checks,
    // which is why null is passed as walletId.
    if (!getInstance().checkApiType(WalletSdkApiType.WalletSdkApiTypePerformInit, callback))
      return;

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformLogin;
    getInstance().checkSessionAndRun(null, false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        LoginModuleHelper.getInstance().performLogin(activity, loginModelVO, callback, alwaysAskPIN);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * The merchant list is gated by the in-app-purchase transaction feature, which is checked after
   * the session checks inside onSuccess.
   */
  public static final void performGetMerchantList(final Activity activity, final SSMerchantListModelVO merchantListModelVO, final SSWalletSdkListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performGetMerchantList =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "merchantListModelVO";

    try {
      requireNonNullCompat(merchantListModelVO);
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformGetMerchantList;
    getInstance().checkSessionAndRun(merchantListModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        if (!getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeSpendingInAppPurchase, callback))
          return;

        MerchantModuleHelper.getInstance().performGetMerchantList(activity, merchantListModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  public static final void performOTPValidation(final Activity activity, final SSOtpModelVO otpModelVO, final SSWalletSdkListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performOTPValidation =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "otpModelVO";

    try {
      requireNonNullCompat(otpModelVO);

      nullParam = "otpModelVO.Otp";
      requireNonNullCompat(otpModelVO.getOtp());
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // OTP validation is allowed only when the recorded previous step is Login, Register,
    // ChangeCdcvmPIN, ChangeMobileNumber or ForgotPassword; any other step is refused with
    // ACTION_NOT_PERMITTED.
    if (WalletDataStore.getInstance().getApiType() != WalletSdkApiType.WalletSdkApiTypePerformLogin
            && WalletDataStore.getInstance().getApiType() != WalletSdkApiType.WalletSdkApiTypePerformRegister
            && WalletDataStore.getInstance().getApiType() != WalletSdkApiType.WalletSdkApiTypePerformChangeCdcvmPIN
            && WalletDataStore.getInstance().getApiType() != WalletSdkApiType.WalletSdkApiTypePerformChangeMobileNumber
            && WalletDataStore.getInstance().getApiType() != WalletSdkApiType.WalletSdkApiTypePerformForgotPassword) {

      if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
        SdkRuntime.getLogger().error("Error occurred due to invalid workflow! Should be called after WalletSdkApiTypePerformLogin / WalletSdkApiTypePerformRegister / WalletSdkApiTypePerformChangeCdcvmPIN / WalletSdkApiTypePerformChangeMobileNumber.");
      }

      String errorMsg;
      if (SdkRuntime.getContext() == null)
        errorMsg = "Error occurred due to invalid workflow.";
      else
        errorMsg = SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_SDK_INVALID_WORKFLOW);
      getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_ACTION_NOT_PERMITTED, null, errorMsg, null, null), callback);

      return;
    }

    // OTPValidation is exempt from the wallet ID and login checks, so it can run before login,
    // during registration or during a password reset.
    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformOTPValidation;
    getInstance().checkSessionAndRun(null, false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        OtpModuleHelper.getInstance().performOtpValidation(activity, otpModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Registration needs a user profile in the model and is exempt from the login check, since no
   * user exists yet.
   */
  public static final void performRegister(final Activity activity, final SSRegisterModelVO registerModelVO, final SSWalletSdkRegistrationListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performRegister =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "registerModelVO";

    try {
      requireNonNullCompat(registerModelVO);

      nullParam = "registerModelVO.userProfile";
      requireNonNullCompat(registerModelVO.getUserProfile());
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // The recorded previous step must be exactly PerformInit, the same rule as for login and
    // forgot password.
    if (!getInstance().checkApiType(WalletSdkApiType.WalletSdkApiTypePerformInit, callback))
      return;

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformRegister;
    getInstance().checkSessionAndRun(null, false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        LoginModuleHelper.getInstance().performRegister(activity, registerModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Continue registration after OTP validation
   * @param activity
   * @param registerModelVO
   * @param callback
   * @param skipReferral True to skip referral process.
   * @throws NullArgumentException
   */
  public static final void performRegisterContinue(final Activity activity, final SSRegisterModelVO registerModelVO, final SSWalletSdkRegistrationListener callback, final boolean skipReferral) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performRegisterContinue =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "registerModelVO";

    try {
      requireNonNullCompat(registerModelVO);

      nullParam = "registerModelVO.userProfile";
      requireNonNullCompat(registerModelVO.getUserProfile());
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // Both checks must pass: the previous step must be exactly OTPValidation, and an OTP model
    // must exist for Register. An OTP validated for a login or a password reset therefore cannot
    // continue a registration.
    if (!getInstance().checkApiType(WalletSdkApiType.WalletSdkApiTypePerformOTPValidation, callback)
            || !getInstance().checkOtpValidated(WalletSdkApiType.WalletSdkApiTypePerformRegister, callback))
      return;

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformRegisterContinue;
    getInstance().checkSessionAndRun(null, false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        LoginModuleHelper.getInstance().performRegisterContinue(activity, registerModelVO, callback, skipReferral);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Removing a favourite biller needs a selected wallet card and the bill-payment transaction
   * feature.
   */
  public static final void performUnfavouriteBiller(final Activity activity, final SSSpendingModelVO spendingModelVO, final SSWalletSdkListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performUnfavouriteBiller =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "spendingModelVO";

    try {
      requireNonNullCompat(spendingModelVO);

      nullParam = "spendingModelVO.selectedWalletCard";
      requireNonNullCompat(spendingModelVO.getSelectedWalletCard());
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformUnfavouriteBiller;
    getInstance().checkSessionAndRun(spendingModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        if (!getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeBillPayment, callback))
          return;

        BillPaymentModuleHelper.getInstance().performUnfavouriteBiller(activity, spendingModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  public static final void performInAppPurchase(final Activity activity, final SSSpendingModelVO spendingModelVO, final SSWalletSdkListener callback, final boolean skipCdcvm) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performInAppPurchase =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "spendingModelVO";

    try {
      requireNonNullCompat(spendingModelVO);

      nullParam = "spendingModelVO.selectedWalletCard";
      requireNonNullCompat(spendingModelVO.getSelectedWalletCard());

      nullParam = "spendingModelVO.spendingDetail";
      requireNonNullCompat(spendingModelVO.getSpendingDetail());
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // check cdcvm validation unless skipped
    if (!skipCdcvm) {
      // Unlike most CDCVM-guarded calls, this uses checkApiType, so the recorded step must be
      // exactly CdcvmValidation and a repeated InAppPurchase does not pass. skipCdcvm bypasses
      // both checks.
      if (!getInstance().checkApiType(WalletSdkApiType.WalletSdkApiTypePerformCdcvmValidation, callback)
              || !CdcvmModuleHelper.getInstance().isCdcvmValidated(CdcvmTransactionType.CdcvmTransactionTypeInAppPurchase, callback))
        return;
    }

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformInAppPurchase;
    // checkLocation is true, so on success checkSessionAndRun hands the callback to
    // SdkUtils.startLocationMonitoring instead of calling onSuccess itself.
    getInstance().checkSessionAndRun(spendingModelVO.getWalletId(), true, new ErrorCallback() {
      @Override
      public void onSuccess() {
        // check transaction feature
        if (!getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeSpendingInAppPurchase, callback))
          return;

        // A purchase carrying a bill-payment model also needs the bill-payment feature in addition
        // to in-app purchase; either failing stops before the merchant helper runs.
        if ((spendingModelVO.getSpendingDetail().getBillPaymentModelVO() != null)) {
          if (!getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeBillPayment, callback))
            return;
        }
        MerchantModuleHelper.getInstance().performInAppPurchase(activity, spendingModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  public static final void performQRRequest(final Activity activity, final SSSpendingModelVO spendingModelVO, final SSWalletSdkSpendingListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performQRrequest =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "spendingModelVO";

    try {
      requireNonNullCompat(spendingModelVO);

      nullParam = "spendingModelVO.selectedWalletCard";
      requireNonNullCompat(spendingModelVO.getSelectedWalletCard());
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // The recorded step may be CdcvmValidation or SpendingQRRequest itself, so a QR can be
    // requested again without a new CDCVM validation, as long as the spending CDCVM is still
    // validated.
    if (!getInstance().checkApiTypeMatch(WalletSdkApiType.WalletSdkApiTypePerformCdcvmValidation, WalletSdkApiType.WalletSdkApiTypePerformSpendingQRRequest, callback)
            || !CdcvmModuleHelper.getInstance().isCdcvmValidated(CdcvmTransactionType.CdcvmTransactionTypeSpending, callback))
      return;

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformSpendingQRRequest;
    getInstance().checkSessionAndRun(spendingModelVO.getWalletId(), true, new ErrorCallback() {
      @Override
      public void onSuccess() {
        if (!getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeSpendingQRCustomerPresented, callback))
          return;

        // Clears the spending helper's previous process before starting a new QR request.
        SpendingModuleHelper.getInstance().resetProcess();
        SpendingModuleHelper.getInstance().performQrRequest(activity, spendingModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  public static final void performSpendingPassthroughCheckStatus(final Activity activity, final SSSpendingPassthroughModelVO spendingPassthroughModelVO, final SSWalletSdkSpendingPassthroughListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performSpendingPassthroughCheckStatus =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "spendingPassthroughModelVO";

    try {
      requireNonNullCompat(spendingPassthroughModelVO);
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // Records DirectSpendingCheck, the step that performSpendingPassthrough later requires as its
    // predecessor.
    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformDirectSpendingCheck;
    getInstance().checkSessionAndRun(spendingPassthroughModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        if (!getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeSpendingPassthrough, callback))
          return;

        SpendingPassthroughModuleHelper.getInstance().performSpendingPassthroughCheckStatus(activity, spendingPassthroughModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Start spending passthrough transaction
   * @param activity
   * @param spendingPassthroughModelVO
   * @param designVO
   * @param callback
   * @throws NullArgumentException
   */
  public static final void performSpendingPassthrough(final Activity activity, final SSSpendingPassthroughModelVO spendingPassthroughModelVO, final SSDesignVO designVO, final SSWalletSdkSpendingPassthroughListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performSpendingPassthrough =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "spendingPassthroughModelVO";

    try {
      requireNonNullCompat(spendingPassthroughModelVO);

      nullParam = "spendingPassthroughModelVO.spendingPassthroughDetail";
      requireNonNullCompat(spendingPassthroughModelVO.getSpendingPassthroughDetail());

      nullParam = "designVO";
      requireNonNullCompat(designVO);
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // Starting a passthrough needs the recorded previous step to be exactly DirectSpendingCheck;
    // the design is also required, unlike the status check.
    if (!getInstance().checkApiType(WalletSdkApiType.WalletSdkApiTypePerformDirectSpendingCheck, callback))
      return;

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformDirectSpending;
    getInstance().checkSessionAndRun(spendingPassthroughModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        if (!getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeSpendingPassthrough, callback))
          return;

        SpendingPassthroughModuleHelper.getInstance().startSpendingPassthrough(activity, spendingPassthroughModelVO, designVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });
  }

  /**
   * To update superks ID.
   *
   * @param activity
   * @param superksModelVO
   * @param callback
   * @throws NullArgumentException throws if a required parameter is null.
   */
  public static final void performUpdateSuperksId(final Activity activity, final SSSuperksModelVO superksModelVO, final SSWalletSdkListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performUpdateSuperksId =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "superksModelVO";

    try {
      requireNonNullCompat(superksModelVO);
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformUpdateSuperksId;
    getInstance().checkSessionAndRun(superksModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        // Superks is gated by an account feature, not a transaction feature, so a failure is
        // reported with the ACCOUNT_FEATURE_NOT_SUPPORTED code.
        if (!getInstance().isAccountFeatureSupported(AccountFeatureType.AccountFeatureTypeSuperks, callback))
          return;

        SuperksModuleHelper.getInstance().updateSuperksId(activity, superksModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Check top up status
   * @param activity
   * @param topUpModelVO
   * @param callback
   * @throws NullArgumentException
   */
  public static final void performTopUpCheckStatus(final Activity activity, final SSTopUpModelVO topUpModelVO, final SSWalletSdkTopUpListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performTopUpCheckStatus =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "topUpModelVO";

    try {
      requireNonNullCompat(topUpModelVO);

      nullParam = "topUpModelVO.selectedWalletCard";
      requireNonNullCompat(topUpModelVO.getSelectedWalletCard());
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformTopUpCheck;
    getInstance().checkSessionAndRun(topUpModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {

        // The check passes if either top-up feature in the array is supported; an error is
        // reported only when neither is.
        TransactionFeatureType[] transactionFeatureTypes = new TransactionFeatureType[]{TransactionFeatureType.TransactionFeatureTypeTopUpIPay88, TransactionFeatureType.TransactionFeatureTypeTopUpNetpay};
        if (!getInstance().isAnyTransactionFeatureSupported(transactionFeatureTypes, callback))
          return;

        TopUpModuleHelper.getInstance().performTopUpCheckStatus(activity, topUpModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Top up card
   * @param activity
   * @param topUpModelVO
   * @param callback
   * @throws NullArgumentException
   */
  public static final void performTopUp(final Activity activity, final SSTopUpModelVO topUpModelVO, final SSDesignVO designVO, final SSWalletSdkTopUpListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performTopUp =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "topUpModelVO";

    try {
      requireNonNullCompat(topUpModelVO);

      nullParam = "topUpModelVO.selectedWalletCard";
      requireNonNullCompat(topUpModelVO.getSelectedWalletCard());

      nullParam = "topUpModelVO.topUpDetail";
      requireNonNullCompat(topUpModelVO.getTopUpDetail());

      nullParam = "design";
      requireNonNullCompat(designVO);
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // A top-up needs the recorded previous step to be exactly TopUpCheck, so
    // performTopUpCheckStatus has to come first.
    if (!getInstance().checkApiType(WalletSdkApiType.WalletSdkApiTypePerformTopUpCheck, callback))
      return;

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformTopUp;
    getInstance().checkSessionAndRun(topUpModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {

        TransactionFeatureType[] transactionFeatureTypes = new TransactionFeatureType[]{TransactionFeatureType.TransactionFeatureTypeTopUpIPay88, TransactionFeatureType.TransactionFeatureTypeTopUpNetpay};
        if (!getInstance().isAnyTransactionFeatureSupported(transactionFeatureTypes, callback))
          return;

        TopUpModuleHelper.getInstance().performTopUp(activity, topUpModelVO, designVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * To cancel current top-up transaction.
   */
  public static final void cancelTopUp() {
    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performCancelTopUp =====");
    }
    // Cancelling does no argument, order or session check; it goes straight to the top-up helper.
    TopUpModuleHelper.getInstance().performCancelTopUp();
  }

  /**
   * Get transaction history.
   * @param activity
   * @param transactionHistoryModelVO
   * @param callback
   * @throws NullArgumentException
   */
  public static final void performGetTransactionHistory(final Activity activity, final SSTransactionHistoryModelVO transactionHistoryModelVO, final SSWalletSdkListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performGetTransactionHistory =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "transactionHistoryModelVO";

    try {
      requireNonNullCompat(transactionHistoryModelVO);

    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // History needs only a matching wallet ID and a logged-in user; no feature or order check is
    // made.
    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformGetTransactionHistory;
    getInstance().checkSessionAndRun(transactionHistoryModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        TransactionHistoryModuleHelper.getInstance().getTransactionHistory(activity, transactionHistoryModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Get profile barcode
   * @param activity
   * @param updateProfileModelVO
   * @param callback
   * @throws NullArgumentException
   */
  public static final void performGetProfileBarcode(final Activity activity, final SSUpdateProfileModelVO updateProfileModelVO, final CdcvmTransactionType cdcvmTransactionType, final SSWalletSdkListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performGetProfileBarcode =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "updateProfileModelVO";

    try {
      requireNonNullCompat(updateProfileModelVO);

    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // A non-null cdcvmTransactionType only turns this branch on. The recorded step must be
    // CdcvmValidation or GetProfileBarcode, and validation is looked up for
    // CdcvmTransactionTypeDetach whatever value was passed.
    if (cdcvmTransactionType != null) {
      if (!getInstance().checkApiTypeMatch(
              WalletSdkApiType.WalletSdkApiTypePerformCdcvmValidation,
              WalletSdkApiType.WalletSdkApiTypePerformGetProfileBarcode,
              callback)
              || !CdcvmModuleHelper.getInstance().isCdcvmValidated(CdcvmTransactionType.CdcvmTransactionTypeDetach, callback))
        return;
    }

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformGetProfileBarcode;
    getInstance().checkSessionAndRun(updateProfileModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {

        // The P2P feature is checked only when no CDCVM type was given; the CDCVM path skips the
        // feature check.
        if (cdcvmTransactionType == null && !getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeP2P, callback))
          return;

        UpdateProfileHelper.getInstance().performGetProfileBarcode(activity, updateProfileModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Update user profile
   * @param activity
   * @param updateProfileModelVO
   * @param callback
   * @throws NullArgumentException
   */
  public static final void performUpdateProfile(final Activity activity, final SSUpdateProfileModelVO updateProfileModelVO, final SSWalletSdkListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performUpdateProfile =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "updateProfileModelVO";

    try {
      requireNonNullCompat(updateProfileModelVO);

      // With isRefreshAll set, the user profile may be null; otherwise a null profile throws with
      // "updateProfileModelVO.userProfile".
      if (!updateProfileModelVO.isRefreshAll()) {
        nullParam = "updateProfileModelVO.userProfile";
        requireNonNullCompat(updateProfileModelVO.getUserProfile());
      }
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformUpdateProfile;
    getInstance().checkSessionAndRun(updateProfileModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        UpdateProfileHelper.getInstance().performUpdateProfile(activity, updateProfileModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Top up sup card
   * @param activity
   * @param walletTransferModelVO
   * @param callback
   * @throws NullArgumentException
   */
  public static final void performTopUpSupCard(final Activity activity, final SSWalletTransferModelVO walletTransferModelVO, final SSWalletSdkListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performTopUpSupCard =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "walletTransferModelVO";

    try {
      requireNonNullCompat(walletTransferModelVO);

      nullParam = "walletTransferModelVO.selectedWalletCard";
      requireNonNullCompat(walletTransferModelVO.getSelectedWalletCard());
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformTopUpSupCard;
    getInstance().checkSessionAndRun(walletTransferModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        // Topping up a supplementary card is gated by the P2P transaction feature.
        if (!getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeP2P, callback))
          return;

        CardMaintenanceModuleHelper.getInstance().topUpSupCard(activity, walletTransferModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Check withdrawal.
   * @param activity
   * @param withdrawalModelVO
   * @param callback
   * @throws NullArgumentException
   */
  public static final void performWithdrawalCheck(final Activity activity, final SSWithdrawalModelVO withdrawalModelVO, final SSWalletSdkWithdrawalListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performWithdrawalCheck =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "withdrawalModelVO";

    try {
      requireNonNullCompat(withdrawalModelVO);
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformWithdrawalCheck;
    // The withdrawal check starts location monitoring before onSuccess. It has no previous-step
    // check, and its recorded type is what the withdrawal CDCVM validation requires.
    getInstance().checkSessionAndRun(withdrawalModelVO.getWalletId(), true, new ErrorCallback() {
      @Override
      public void onSuccess() {
        if (!getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeWithdrawal, callback))
          return;

        WithdrawalModuleHelper.getInstance().performWithdrawalCheck(activity, withdrawalModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Context is checked before the listener, and a non-null context is stored in WalletDataStore at
   * once, so it is already stored even when a null listener then throws. Listener subtypes are
   * accepted because each one is passed as SSWalletSdkListener.
   */
  private static void validateContextAndListener(Context context, SSWalletSdkListener callback) throws NullArgumentException {
    // validate param - context
    if (context == null) {
      throwNullArgument("Context");
    } else {
      WalletDataStore.getInstance().setContext(context);
    }

    // validate param - listener
    if (callback == null) {
      throwNullArgument("SSWalletSdkListener");
    }
  }

  /**
   * A missing "status" extra counts as NOT_GRANT, and a missing "data" extra as 0, which matches
   * neither branch. Granted states do nothing.
   */
  private void handlePermissionIntent(Intent intent) {
    int extra = intent.getIntExtra("data", 0);
    int state = intent.getIntExtra("status", PermissionUtil.PermissionState.NOT_GRANT.value());
    if (state != PermissionUtil.PermissionState.GRANT.value()) {
      // Code 10000 marks location permission as lost through SdkUtils; code 10001 only logs a
      // message; any other code is ignored.
      if (extra == 10000) {
        SdkUtils.onLocationPermissionChanged(false);
      } else if (extra == 10001) {
        Log.e(SSMobileWalletSdk.class.getSimpleName(), "Write permission denied. Please enable Storage permission setting to allow write to storage log file.");
      }
    }
  }

  /**
   * Always throws after logging, so the callers' later uses of the checked argument are never
   * reached with a null value.
   */
  private static void throwNullArgument(String nullParam) throws NullArgumentException {
    String loggingMsg;
    loggingMsg = "Error occurred due to NULL or empty parameter! \n( '" + nullParam + "' can not be NULL )";
    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
      SdkRuntime.getLogger().error(loggingMsg);
    }
    throw new NullArgumentException(loggingMsg);
  }

  /**
   * The log names the step that should have run first; the listener gets a generic
   * invalid-workflow message with ACTION_NOT_PERMITTED. Because the type is Application,
   * notifyError shows it in a dialog when the stored context is an Activity.
   */
  private void reportInvalidWorkflow(String msg, SSWalletSdkListener callback) {
    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled())
      SdkRuntime.getLogger().error("Error occurred due to invalid workflow! \n" + msg + " should be called first.");
    String errorMsg;
    if (SdkRuntime.getContext() == null)
      errorMsg = "Error occurred due to invalid workflow.";
    else
      errorMsg = SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_SDK_INVALID_WORKFLOW);
    SSError error = new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_ACTION_NOT_PERMITTED, null, errorMsg, null, null);
    getInstance().notifyError(error, callback);
  }

  /**
   * Runs the shared session checks in order: the init or active state, device rooting when the
   * config makes that check mandatory, and then the wallet ID and login state for non-exempt
   * operations. It ends in exactly one of callback.onError, location monitoring or
   * callback.onSuccess. It reads the static currentApiType, so callers must set that first.
   */
  private void checkSessionAndRun(String walletId, boolean checkLocation, ErrorCallback callback) throws NullArgumentException {
    // validate error callback
    if (callback == null)
      throw new NullArgumentException();

    // make WalletDataStore keep a reference to errorCallback
    WalletDataStore.getInstance().setCallback(callback);

    // check if 'performInit' has been called
    if (SdkRuntime.getContext() == null
            || (currentApiType != WalletSdkApiType.WalletSdkApiTypePerformInit && !WalletDataStore.getInstance().isActive())) {
      // Reached when SdkRuntime has no context, or when an operation other than performInit runs
      // while the store is inactive, which is the state performInit leaves it in until the store
      // is marked active again.
      String loggingMsg = "Error occurred due to performInit() not done yet!";
      if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
        SdkRuntime.getLogger().error(loggingMsg);
      }

      String errorMsg;
      if (SdkRuntime.getContext() == null)
        errorMsg = "Error occurred due to init not done yet!";
      else
        errorMsg = SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_SDK_INIT_NOT_DONE);
      SSError error = new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_ACTION_NOT_PERMITTED, null, errorMsg, null, null);

      // invoke error callback
      callback.onError(error);
      return;
    }

    // Check device rooted (if mandatory)
    if (SdkRuntime.getConfig().isDeviceCheckMandatory()) {
      // Any exception from the root check is reported as DEVICE_ROOTED with SdkUtils' default
      // message, and the operation stops.
      try {
        AndroidDeviceUtil.checkDeviceRooted(SdkRuntime.getContext());
      } catch (Exception e) {
        SSError error = new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_DEVICE_ROOTED, SdkUtils.getDefaultErrorMessage(), null, null, null);
        // invoke error callback
        callback.onError(error);
        return;
      }
    }

    // These pre-login operations skip the wallet ID and login checks; every other type must pass
    // both.
    if (currentApiType != WalletSdkApiType.WalletSdkApiTypePerformInit
            && currentApiType != WalletSdkApiType.WalletSdkApiTypePerformLogin
            && currentApiType != WalletSdkApiType.WalletSdkApiTypePerformRegister
            && currentApiType != WalletSdkApiType.WalletSdkApiTypePerformRegisterContinue
            && currentApiType != WalletSdkApiType.WalletSdkApiTypePerformOTPValidation
            && currentApiType != WalletSdkApiType.WalletSdkApiTypePerformOTPResend
            && currentApiType != WalletSdkApiType.WalletSdkApiTypePerformForgotPassword
            && currentApiType != WalletSdkApiType.WalletSdkApiTypePerformChangePassword) {

      // check if walletId is correct
      boolean invalidWalletId = true;
      // An empty or null walletId keeps invalidWalletId true, so a non-exempt call without a
      // wallet ID fails with INVALID_WALLET_ID.
      if (!StringFormatUtil.isEmptyString(walletId)) {
        try {
          // The comparison ignores case, so "abc123" matches a stored "ABC123". An SSError thrown
          // by UserDataHandler is passed to the callback as it is.
          invalidWalletId = !walletId.equalsIgnoreCase(UserDataHandler.getInstance().getWalletId());
        } catch (SSError ssError) {
          // invoke error callback
          callback.onError(ssError);
          return;
        }
      }

      if (invalidWalletId) {
        String loggingMsg = "Error occurred due to missing/mismatch walletID!";
        if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
          SdkRuntime.getLogger().error(loggingMsg);
        }

        SSError error = new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_INVALID_WALLET_ID, null, null, null, null);
        // invoke error callback
        callback.onError(error);
        return;
      }

      // check if user logged in
      try {
        // A logged-out user gets ACTION_NOT_PERMITTED with the login-not-done message, read from
        // resources when a context exists.
        if (!UserDataHandler.getInstance().isLoggedIn()) {
          String loggingMsg = "Error occurred due to login/register not done yet!";
          if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
            SdkRuntime.getLogger().error(loggingMsg);
          }

          String errorMsg;
          if (SdkRuntime.getContext() == null)
            errorMsg = "Error occurred due to login not done yet!";
          else
            errorMsg = SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_SDK_LOGIN_NOT_DONE);
          SSError error = new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_ACTION_NOT_PERMITTED, null, errorMsg, null, null);

          // invoke error callback
          callback.onError(error);
          return;
        }
      } catch (SSError ssError) {
        // invoke error callback
        callback.onError(ssError);
        return;
      }
    }

    // With location checking on, SdkUtils.startLocationMonitoring receives the callback and
    // onSuccess is not called here.
    if (checkLocation)
      SdkUtils.startLocationMonitoring(callback);
    else
      callback.onSuccess();
  }

  /********************INTERNAL LOGIC********************/
  private void clearSessionState() {
    // init SDK state variables
    currentApiType = WalletSdkApiType.WalletSdkApiTypeUnknown;

    // Also drops the config, so callers that need to keep it (initialize, resetSdkSession) have to
    // set it again afterwards.
    WalletDataStore.clearInstance();
  }

  /**
   * Registers only on API level 23 (M) and above, and only when SdkRuntime has a context; on older
   * devices no permission broadcasts are received.
   */
  private void registerPermissionReceiver() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (SdkRuntime.getContext() != null) {
        LocalBroadcastManager.getInstance(SdkRuntime.getContext()).registerReceiver(permissionReceiver,
                new IntentFilter("my.com.elnefen.location.PERMISSION"));
      }
    }
  }

  /**
   * Uses the same version and context guards as registration, so it undoes exactly what
   * registerPermissionReceiver may have done.
   */
  private void unregisterPermissionReceiver() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (SdkRuntime.getContext() != null) {
        LocalBroadcastManager.getInstance(SdkRuntime.getContext()).unregisterReceiver(permissionReceiver);
      }
    }
  }

  /**
   * A null error is ignored. The message is filled in when empty, then logged. Application errors
   * are shown in a dialog when the stored context is an Activity, and the listener is called when
   * the dialog is dismissed; every other case is posted to the UI thread. A null listener means
   * the error is only logged or shown.
   */
  public void notifyError(final SSError error, final SSWalletSdkListener callback) {
    if (error == null)
      return;

    // An empty message is replaced with text derived from the error code; for input-validation
    // errors that have an inner message, a line naming that inner value as null is added after it.
    if (StringFormatUtil.isEmptyString(error.getMessage())) {
      error.setMessage(SdkUtils.withErrorCode(error.getCode()));

      if (error.getType() == SSErrorType.SSErrorTypeInputValidationAlert && error.getInnerMessage() != null) {
        String errorMsg;
        if (SdkRuntime.getContext() == null)
          errorMsg = error.getMessage() + "\n- [" + error.getInnerMessage()+ "] can not be Null.";
        else
          errorMsg = error.getMessage() + "\n- [" + error.getInnerMessage() + SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_NULL_PARAMETER);
        error.setMessage(errorMsg);
      }
    }

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
      SdkRuntime.getLogger().error(SdkUtils.appendErrorCode(error.getCode(), error.getMessage()));
    }

    // Both conditions are needed for a dialog: the context stored by the last
    // validateContextAndListener call must be an Activity, and the type must be Application.
    // Errors from initialize use the config's application context, so they never produce a dialog.
    if (WalletDataStore.getInstance().getContext() != null && (WalletDataStore.getInstance().getContext() instanceof Activity) && (error.getType() == SSErrorType.SSErrorTypeApplication)) {

      String alertTitle;
      String alertBtnTitleOK;
      if (SdkRuntime.getContext() == null) {
        alertTitle = "Error";
        alertBtnTitleOK = "OK";
      } else {
        alertTitle = SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_GENERAL_ERROR_TITLE);
        alertBtnTitleOK = SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_GENERAL_BTN_TITLE_OK);
      }

      String errorMessage;
      // Adds the code once. For example, code "E12" with message "Failed" gives "Failed [E12]",
      // while "Failed (E12)" is left as it is because it already contains the code.
      if (error.getMessage().contains(error.getCode()))
        errorMessage = error.getMessage();
      else
        errorMessage = error.getMessage() + " [" + error.getCode() + "]";

      // Single-action dialog with id 1000; the listener's onError is called from onResult, so the
      // caller hears about the error only after the user presses the button.
      AlertDialogManager.show(WalletDataStore.getInstance().getContext(), new AlertDialogListener() {
        @Override
        public void onResult(int which, int dialogId) {
          if (callback != null) {
            callback.onError(error);
          }
        }
      }, AlertDialogType.AlertDialogTypeSingleAction, 1000, alertTitle, errorMessage, alertBtnTitleOK, null);

    } else {
      // SharedHandler.runOnUiThread is used so that listeners always get non-dialog errors on the
      // UI thread, whichever thread raised them.
      SharedHandler.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (callback != null) {
            callback.onError(error);
          }
        }
      });
    }
  }

  /**
   * Keeps the config across the reset: it is read before clearSessionState replaces the store and
   * then written back. After that it resets the listed module helpers and clears UserDataHandler,
   * so login state and wallet ID are gone.
   */
  public void resetSdkSession() {
    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isVerboseEnabled()) {
      SdkRuntime.getLogger().verbose("SSMobileWalletSdkImpl :: resetSdkSession");
    }

    SSConfigVO SSConfigVO = WalletDataStore.getInstance().getConfigVO();

    getInstance().clearSessionState();

    WalletDataStore.getInstance().setConfigVO(SSConfigVO);

    CdcvmModuleHelper.getInstance().resetProcess();
    ChangeMobileNumberModuleHelper.getInstance().resetProcess();
    LoginModuleHelper.getInstance().resetProcess();
    MerchantModuleHelper.getInstance().resetProcess();
    OtpModuleHelper.getInstance().resetProcess();
    SpendingModuleHelper.getInstance().resetProcess();
    SyncDataModuleHelper.getInstance().resetProcess();
    TopUpModuleHelper.getInstance().resetProcess();
    TransactionHistoryModuleHelper.getInstance().resetProcess();
    UpdateProfileHelper.getInstance().resetProcess();
    WithdrawalModuleHelper.getInstance().resetProcess();
    // Clearing UserDataHandler last means the helpers above reset while the user data is still
    // there.
    UserDataHandler.clearInstance();
  }

  /**
   * Marks the user as logged out and then runs the full reset. An SSError from setLoggedIn is only
   * printed, so the reset still happens.
   */
  public void sessionTimeout() {
    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isVerboseEnabled()) {
      SdkRuntime.getLogger().verbose("SSMobileWalletSdkImpl :: sessionTimeout");
    }

    try {
      UserDataHandler.getInstance().setLoggedIn(false);
    } catch (SSError ssError) {
      ssError.printStackTrace();
    }

    resetSdkSession();
  }

  /**
   * Looks up the account feature for the current user; when it is unsupported, an
   * ACCOUNT_FEATURE_NOT_SUPPORTED error goes to notifyError and false is returned so the caller
   * stops.
   */
  private boolean isAccountFeatureSupported(AccountFeatureType accountFeatureType, SSWalletSdkListener callback) {
    boolean accountFeatureSupported = UserDataHandler.getInstance().isAccountFeatureSupported(accountFeatureType);
    if (!accountFeatureSupported) {
      String loggingMsg = "Error occurred due to account feature \n" + accountFeatureType.name() + " not supported.";
      if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled())
        SdkRuntime.getLogger().error(loggingMsg);
      String errorMsg;
      if (SdkRuntime.getContext() == null)
        errorMsg = "Error occurred due to account feature not supported.";
      else
        errorMsg = SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_SDK_ACCOUNT_FEATURE_NOT_SUPPORTED);
      SSError error = new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_ACCOUNT_FEATURE_NOT_SUPPORTED, null, errorMsg, null, null);
      getInstance().notifyError(error, callback);
    }
    return accountFeatureSupported;
  }

  /**
   * Single-feature counterpart of isAnyTransactionFeatureSupported; both use
   * reportTransactionFeatureUnsupported for the same error.
   */
  private boolean isTransactionFeatureSupported(TransactionFeatureType transactionFeatureType, SSWalletSdkListener callback) {
    boolean transactionFeatureSupported = UserDataHandler.getInstance().isTransactionFeatureSupported(transactionFeatureType);
    if (!transactionFeatureSupported) {
      reportTransactionFeatureUnsupported(callback);
    }
    return transactionFeatureSupported;
  }

  /**
   * With no context, the log text is also used as the message the listener sees; otherwise the
   * localised resource string is used.
   */
  private void reportTransactionFeatureUnsupported(SSWalletSdkListener callback) {
    String loggingMsg = "Error occurred due to transaction feature not supported.";
    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled())
      SdkRuntime.getLogger().error(loggingMsg);
    String errorMsg;
    if (SdkRuntime.getContext() == null)
      errorMsg = loggingMsg;
    else
      errorMsg = SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_SDK_TRANSACTION_FEATURE_NOT_SUPPORTED);
    SSError error = new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_TRANSACTION_FEATURE_NOT_SUPPORTED, null, errorMsg, null, null);
    getInstance().notifyError(error, callback);
  }

  /**
   * The parameter shadows the static currentApiType field, so the OTP model is looked up for the
   * type passed in (for example Register or ForgotPassword), not the operation now running.
   */
  private boolean checkOtpValidated(WalletSdkApiType currentApiType, SSWalletSdkListener callback) {
    if (OtpModuleHelper.getInstance().getOtpModel(currentApiType) == null) {
      String loggingMsg = "Error occurred due to invalid workflow! \n" + currentApiType.name() + " should be calling OTP Validation first.";
      if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
        SdkRuntime.getLogger().error(loggingMsg);
      }

      String errorMsg;
      if (SdkRuntime.getContext() == null)
        errorMsg = "Error occurred due to invalid workflow.";
      else
        errorMsg = SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_SDK_INVALID_WORKFLOW);
      SSError error = new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_ACTION_NOT_PERMITTED, null, errorMsg, null, null);

      getInstance().notifyError(error, callback);
      return false;
    }
    return true;
  }

  /**
   * Requires an exact match: passing Unknown as the current type turns off the alternative in
   * checkApiTypeMatch.
   */
  private boolean checkApiType(WalletSdkApiType previousApiType, SSWalletSdkListener callback) {
    return checkApiTypeMatch(previousApiType, WalletSdkApiType.WalletSdkApiTypeUnknown, callback);
  }

  /**
   * Passes when the recorded step equals previousApiType, or, if currentApiType is not Unknown,
   * when it equals currentApiType. For example, with CdcvmValidation and Withdrawal, a recorded
   * CdcvmValidation or Withdrawal passes, while a recorded WithdrawalCheck is reported and returns
   * false.
   */
  private boolean checkApiTypeMatch(WalletSdkApiType previousApiType, WalletSdkApiType currentApiType, SSWalletSdkListener callback) {
    if (previousApiType != WalletDataStore.getInstance().getApiType()
            && (currentApiType == WalletSdkApiType.WalletSdkApiTypeUnknown || currentApiType != WalletDataStore.getInstance().getApiType())) {
      reportInvalidWorkflow(previousApiType.name(), callback);
      return false;
    }
    return true;
  }

  /**
   * Returns true at the first element equal to the recorded step. Otherwise it reports every name
   * in the array as the missing flow.
   */
  private boolean checkAnyApiType(WalletSdkApiType[] previousApiType, SSWalletSdkListener callback) {
    String missingFlow = "";
    for(WalletSdkApiType item : previousApiType) {
      missingFlow = missingFlow + item.name() + ", ";
      if(item == WalletDataStore.getInstance().getApiType())
        return true;
    }
    // Removes the trailing ", " left by the loop; for three elements A, B and C the log reads "A,
    // B, C should be called first."
    reportInvalidWorkflow(missingFlow.substring(0, missingFlow.length()-2), callback);
    return false;
  }

  /**
   * Stops at the first supported feature; a single error is reported only when every element is
   * unsupported.
   */
  private boolean isAnyTransactionFeatureSupported(TransactionFeatureType[] transactionFeatureTypes, SSWalletSdkListener callback) {
    for(TransactionFeatureType item : transactionFeatureTypes) {
      boolean transactionFeatureSupported = UserDataHandler.getInstance().isTransactionFeatureSupported(item);
      if (transactionFeatureSupported)
        return true;
    }
    reportTransactionFeatureUnsupported(callback);
    return false;
  }

  /**
   * Reports with the log text as the message, whether or not a context exists, and with
   * ACTION_NOT_PERMITTED; performInit stops when this returns false.
   */
  private boolean isSdkInitialized(SSWalletSdkListener callback) {
    if(!initialized) {
      String loggingMsg = "Error occurred due to SDK not initialized yet!";
      if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled())
        SdkRuntime.getLogger().error(loggingMsg);
      SSError error = new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_ACTION_NOT_PERMITTED, null, loggingMsg, null, null);
      getInstance().notifyError(error, callback);
      return false;
    }
    return true;
  }

  /**
   * Returns the operation most recently started here, or Unknown after initialize or a session
   * reset.
   */
  public static WalletSdkApiType getApiType() {
    return currentApiType;
  }

  /**
   * Cancel CDCVM process
   */
  public static final void cancelCdcvm() {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performCancelCdcvm =====");
    }

    // Cancelling needs no arguments and runs no session or order checks; it is passed straight to
    // the CDCVM helper.
    CdcvmModuleHelper.getInstance().performCancelCdcvm();
  }

  /**
   * Change Cardholder Device CVM
   *
   * @param activity  Activity Context.
   * @param walletId  User WalletID.
   * @param design    Wallet design.
   * @param callback
   * @throws NullArgumentException if any of the given input parameters is null.
   */
  public static final void performChangeCdcvmPIN(final Activity activity, final String walletId, final SSDesignVO design, final SSWalletSdkCdcvmListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performChangeCdcvmPIN =====");
    }

    validateContextAndListener(activity, callback);

    try {
      requireNonNullCompat(design);
    } catch (NullPointerException ne) {
      throwNullArgument("design");
    }

    // Changing the PIN needs a matching wallet ID and a logged-in user. Its recorded type is one
    // of the steps after which OTP validation and resend are allowed.
    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformChangeCdcvmPIN;
    getInstance().checkSessionAndRun(walletId, false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        CdcvmModuleHelper.getInstance().performChangeCdcvmPIN(activity, walletId, design, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Reset Cardholder Device CVM PIN after OTP validation
   *
   * @param activity  Activity Context.
   * @param walletId  User WalletID.
   * @param design    Wallet design.
   * @param callback
   * @throws NullArgumentException if any of the given input parameters is null.
   */
  public static final void performResetCdcvmPIN(final Activity activity, final String walletId, final SSDesignVO design, final SSWalletSdkCdcvmListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performResetCdcvmPIN =====");
    }

    validateContextAndListener(activity, callback);

    try {
      requireNonNullCompat(design);
    } catch (NullPointerException ne) {
      throwNullArgument("design");
    }

    // Resetting the PIN requires the recorded step to be exactly OTPValidation and an OTP model
    // for ChangeCdcvmPIN, so an OTP validated for another flow is refused.
    if (!getInstance().checkApiType(WalletSdkApiType.WalletSdkApiTypePerformOTPValidation, callback)
            || !getInstance().checkOtpValidated(WalletSdkApiType.WalletSdkApiTypePerformChangeCdcvmPIN, callback))
      return;

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformResetCdcvmPIN;
    getInstance().checkSessionAndRun(walletId, false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        CdcvmModuleHelper.getInstance().performResetCdcvmPIN(activity, walletId, design, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Get sub partner merchant list
   * @param activity
   * @param merchantListModelVO
   * @param callback
   * @throws NullArgumentException
   */
  public static final void performGetSubPartnerMerchantList(final Activity activity, final SSMerchantListModelVO merchantListModelVO, final SSWalletSdkListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performGetSubPartnerMerchantList =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "merchantListModelVO";

    try {
      requireNonNullCompat(merchantListModelVO);
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // Goes to the card-maintenance helper with only the session checks; no feature check is made
    // here.
    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformGetSubPartnerMerchantList;
    getInstance().checkSessionAndRun(merchantListModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        CardMaintenanceModuleHelper.getInstance().getSubPartnerMerchantList(activity, merchantListModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * To resend OTP
   *
   * @param activity
   * @param otpModelVO
   * @param callback   Callback an interface to invoke when the performOTPResend() is completed.
   * @throws NullArgumentException throws if a required parameter is null.
   */
  public static final void performOTPResend(final Activity activity, final SSOtpModelVO otpModelVO, final SSWalletSdkListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performOTPResend =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "otpModelVO";

    try {
      requireNonNullCompat(otpModelVO);

      nullParam = "otpModelVO.Otp";
      requireNonNullCompat(otpModelVO.getOtp());
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // Resend uses the same five allowed previous steps as performOTPValidation, so after an OTP
    // validation the recorded step must be one of those for a resend to pass.
    if (WalletDataStore.getInstance().getApiType() != WalletSdkApiType.WalletSdkApiTypePerformLogin
            && WalletDataStore.getInstance().getApiType() != WalletSdkApiType.WalletSdkApiTypePerformRegister
            && WalletDataStore.getInstance().getApiType() != WalletSdkApiType.WalletSdkApiTypePerformChangeCdcvmPIN
            && WalletDataStore.getInstance().getApiType() != WalletSdkApiType.WalletSdkApiTypePerformChangeMobileNumber
            && WalletDataStore.getInstance().getApiType() != WalletSdkApiType.WalletSdkApiTypePerformForgotPassword) {

      if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled()) {
        SdkRuntime.getLogger().error("Error occurred due to invalid workflow! Should be called after WalletSdkApiTypePerformLogin / WalletSdkApiTypePerformRegister / WalletSdkApiTypePerformChangeCdcvmPIN / WalletSdkApiTypePerformChangeMobileNumber.");
      }

      String errorMsg;
      if (SdkRuntime.getContext() == null)
        errorMsg = "Error occurred due to invalid workflow.";
      else
        errorMsg = SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_SDK_INVALID_WORKFLOW);
      getInstance().notifyError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_ACTION_NOT_PERMITTED, null, errorMsg, null, null), callback);

      return;
    }

    // OTPResend is exempt from the wallet ID and login checks, matching OTP validation.
    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformOTPResend;
    getInstance().checkSessionAndRun(null, false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        OtpModuleHelper.getInstance().performOtpResend(activity, otpModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  public static final void performValidateReferral(final Activity activity, final SSRegisterModelVO registerModelVO, final SSWalletSdkRegistrationListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performValidateReferral =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "registerModelVO";

    try {
      requireNonNullCompat(registerModelVO);
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformValidateReferral;
    getInstance().checkSessionAndRun(registerModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        // Referral validation is not exempt from the session checks and is gated by the
        // referral-programme account feature.
        if (!getInstance().isAccountFeatureSupported(AccountFeatureType.AccountFeatureTypeReferralProgram, callback))
          return;

        LoginModuleHelper.getInstance().performValidateReferral(activity, registerModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * To perform status enquiry.
   * @param activity
   * @param spendingModelVO
   * @param callback
   * @throws NullArgumentException
   */
  public static final void performStatusEnquiry(final Activity activity, final SSSpendingModelVO spendingModelVO, final SSWalletSdkListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performInAppPurchase =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "spendingModelVO";

    try {
      requireNonNullCompat(spendingModelVO);

      nullParam = "spendingModelVO.selectedWalletCard";
      requireNonNullCompat(spendingModelVO.getSelectedWalletCard());

      nullParam = "spendingModelVO.spendingDetail";
      requireNonNullCompat(spendingModelVO.getSpendingDetail());
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // Status enquiry uses location monitoring like the purchase, but has no order, CDCVM or
    // feature check.
    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformStatusEnquiry;
    getInstance().checkSessionAndRun(spendingModelVO.getWalletId(), true, new ErrorCallback() {
      @Override
      public void onSuccess() {
        MerchantModuleHelper.getInstance().performStatusEnquiry(activity, spendingModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  public static final void performQRCheckStatus(final Activity activity, final SSSpendingModelVO spendingModelVO, final SSWalletSdkSpendingListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performQRCheckStatus =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "spendingModelVO";

    try {
      requireNonNullCompat(spendingModelVO);

      nullParam = "spendingModelVO.selectedWalletCard";
      requireNonNullCompat(spendingModelVO.getSelectedWalletCard());
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // Checking a QR status requires the recorded step to be exactly SpendingQRRequest and spending
    // CDCVM to still be validated.
    if (!getInstance().checkApiType(WalletSdkApiType.WalletSdkApiTypePerformSpendingQRRequest, callback)
            || !CdcvmModuleHelper.getInstance().isCdcvmValidated(CdcvmTransactionType.CdcvmTransactionTypeSpending, callback))
      return;

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformSpendingQRCheckStatus;
    getInstance().checkSessionAndRun(spendingModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        // check transaction feature
        if (!getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeSpendingQRCustomerPresented, callback)) {
          return;
        }
        SpendingModuleHelper.getInstance().performQrCheckStatus(activity, spendingModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Configure supplementary card
   * @param activity
   * @param updateProfileModelVO
   * @param callback
   * @throws NullArgumentException
   */
  public static final void performConfigureSupCard(final Activity activity, final SSUpdateProfileModelVO updateProfileModelVO, final SSWalletSdkListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performConfigureSupCard =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "updateProfileModelVO";

    try {
      requireNonNullCompat(updateProfileModelVO);

      // As in performUpdateProfile, isRefreshAll lets the user profile be null.
      if (!updateProfileModelVO.isRefreshAll()) {
        nullParam = "updateProfileModelVO.userProfile";
        requireNonNullCompat(updateProfileModelVO.getUserProfile());
      }
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformConfigureSupCard;
    getInstance().checkSessionAndRun(updateProfileModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        CardMaintenanceModuleHelper.getInstance().configureSupCard(activity, updateProfileModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * Unlink sup card
   * @param activity
   * @param updateProfileModelVO
   * @param callback
   * @throws NullArgumentException
   */
  public static final void performUnlinkSupCard(final Activity activity, final SSUpdateProfileModelVO updateProfileModelVO, final SSWalletSdkListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performUnlinkSupCard =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "updateProfileModelVO";

    try {
      requireNonNullCompat(updateProfileModelVO);

      if (!updateProfileModelVO.isRefreshAll()) {
        nullParam = "updateProfileModelVO.userProfile";
        requireNonNullCompat(updateProfileModelVO.getUserProfile());
      }
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // The model checks match performConfigureSupCard; only the recorded type and the helper method
    // differ.
    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformUnlinkSupCard;
    getInstance().checkSessionAndRun(updateProfileModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        CardMaintenanceModuleHelper.getInstance().unlinkSupCard(activity, updateProfileModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  public static final void performWithdrawal(final Activity activity, final SSWithdrawalModelVO withdrawalModelVO, final SSWalletSdkWithdrawalListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performWithdrawal =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "withdrawalModelVO";

    try {
      requireNonNullCompat(withdrawalModelVO);
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // The recorded step must be CdcvmValidation or Withdrawal itself, and withdrawal CDCVM must be
    // validated. Together with performCdcvmValidation, the order is withdrawal check, CDCVM
    // validation, then withdrawal.
    if (!getInstance().checkApiTypeMatch(WalletSdkApiType.WalletSdkApiTypePerformCdcvmValidation, WalletSdkApiType.WalletSdkApiTypePerformWithdrawal, callback)
            || !CdcvmModuleHelper.getInstance().isCdcvmValidated(CdcvmTransactionType.CdcvmTransactionTypeWithdrawal, callback))
      return;

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformWithdrawal;
    getInstance().checkSessionAndRun(withdrawalModelVO.getWalletId(), true, new ErrorCallback() {
      @Override
      public void onSuccess() {
        if (!getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeWithdrawal, callback))
          return;

        WithdrawalModuleHelper.getInstance().performWithdrawal(activity, withdrawalModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * To confirm withdrawal.
   * @param activity
   * @param withdrawalModelVO
   * @param callback
   * @throws NullArgumentException
   */
  public static final void performConfirmWithdrawal(final Activity activity, final SSWithdrawalModelVO withdrawalModelVO, final SSWalletSdkWithdrawalListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performConfirmWithdrawal =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "withdrawalModelVO";

    try {
      requireNonNullCompat(withdrawalModelVO);
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // Confirming needs the recorded step to be exactly Withdrawal and the withdrawal CDCVM to
    // still be validated; location monitoring runs again before onSuccess.
    if (!getInstance().checkApiType(WalletSdkApiType.WalletSdkApiTypePerformWithdrawal, callback)
            || !CdcvmModuleHelper.getInstance().isCdcvmValidated(CdcvmTransactionType.CdcvmTransactionTypeWithdrawal, callback))
      return;

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformConfirmWithdrawal;
    getInstance().checkSessionAndRun(withdrawalModelVO.getWalletId(), true, new ErrorCallback() {
      @Override
      public void onSuccess() {
        if (!getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeWithdrawal, callback))
          return;

        WithdrawalModuleHelper.getInstance().performConfirmWithdrawal(activity, withdrawalModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * To cancel current Spending Passthrough transaction.
   */
  public static final void cancelSpendingPassthrough() {
    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performCancelSpendingPassthrough =====");
    }
    // No argument, order or session check is made before the passthrough helper cancels.
    SpendingPassthroughModuleHelper.getInstance().cancelSpendingPassthrough();
  }

  /**
   * To start spending.
   * @param activity
   * @param spendingModelVO
   * @param callback
   * @throws NullArgumentException
   */
  public static final void performSpending(final Activity activity, final SSSpendingModelVO spendingModelVO, final SSWalletSdkSpendingListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performSpending =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "spendingModelVO";

    try {
      requireNonNullCompat(spendingModelVO);

      nullParam = "spendingModelVO.selectedWalletCard";
      requireNonNullCompat(spendingModelVO.getSelectedWalletCard());

      nullParam = "spendingModelVO.spendingDetail";
      requireNonNullCompat(spendingModelVO.getSpendingDetail());
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // Spending may follow CDCVM validation, a QR request, or another spending call.
    WalletSdkApiType[] previousApiTypes = new WalletSdkApiType[]{WalletSdkApiType.WalletSdkApiTypePerformCdcvmValidation, WalletSdkApiType.WalletSdkApiTypePerformSpending, WalletSdkApiType.WalletSdkApiTypePerformSpendingQRRequest};
    // The CDCVM check runs first, so a missing validation is reported even when the recorded step
    // would also fail; the order check reports every allowed predecessor by name.
    if (!CdcvmModuleHelper.getInstance().isCdcvmValidated(CdcvmTransactionType.CdcvmTransactionTypeSpending, callback)
            || !getInstance().checkAnyApiType(previousApiTypes, callback))
      return;

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformSpending;
    getInstance().checkSessionAndRun(spendingModelVO.getWalletId(), true, new ErrorCallback() {
      @Override
      public void onSuccess() {
        if (!getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeSpendingQRMerchantPresented, callback))
          return;

        // Clears the spending helper's previous process before this spending starts, as
        // performQRRequest does.
        SpendingModuleHelper.getInstance().resetProcess();
        SpendingModuleHelper.getInstance().performSpending(spendingModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  /**
   * To confirm spending.
   * @param activity
   * @param spendingModelVO
   * @param callback
   * @throws NullArgumentException
   */
  public static final void performConfirmSpending(final Activity activity, final SSSpendingModelVO spendingModelVO, final SSWalletSdkSpendingListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performConfirmSpending =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "spendingModelVO";

    try {
      requireNonNullCompat(spendingModelVO);

      nullParam = "spendingModelVO.selectedWalletCard";
      requireNonNullCompat(spendingModelVO.getSelectedWalletCard());

      nullParam = "spendingModelVO.spendingDetail";
      requireNonNullCompat(spendingModelVO.getSpendingDetail());
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    // Confirming needs the recorded step to be exactly Spending and spending CDCVM to still be
    // validated; unlike performSpending, it uses no location monitoring.
    if (!getInstance().checkApiType(WalletSdkApiType.WalletSdkApiTypePerformSpending, callback)
            || !CdcvmModuleHelper.getInstance().isCdcvmValidated(CdcvmTransactionType.CdcvmTransactionTypeSpending, callback))
      return;

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformConfirmSpending;
    getInstance().checkSessionAndRun(spendingModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        if (!getInstance().isTransactionFeatureSupported(TransactionFeatureType.TransactionFeatureTypeSpendingQRMerchantPresented, callback))
          return;

        SpendingModuleHelper.getInstance().performConfirmSpending(activity, spendingModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }

  public static final void performProcessDetachQR(final Activity activity, final SSUpdateProfileModelVO updateProfileModelVO, final SSWalletSdkListener callback) throws NullArgumentException {

    if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isInfoEnabled()) {
      SdkRuntime.getLogger().info(LOG_PREFIX + "===== performProcessDetachQR =====");
    }

    validateContextAndListener(activity, callback);

    String nullParam = "updateProfileModelVO";

    try {
      requireNonNullCompat(updateProfileModelVO);

      // Unlike the other profile calls, the user profile is always required here, because there is
      // no refresh-all exemption.
      nullParam = "updateProfileModelVO.userProfile";
      requireNonNullCompat(updateProfileModelVO.getUserProfile());
    } catch (NullPointerException ne) {
      throwNullArgument(nullParam);
    }

    currentApiType = WalletSdkApiType.WalletSdkApiTypePerformProcessDetachQR;
    getInstance().checkSessionAndRun(updateProfileModelVO.getWalletId(), false, new ErrorCallback() {
      @Override
      public void onSuccess() {
        DetachModuleHelper.getInstance().performProcessDetachQR(activity, updateProfileModelVO, callback);
      }

      @Override
      public void onError(SSError error) {
        getInstance().notifyError(error, callback);
      }
    });

  }
}
