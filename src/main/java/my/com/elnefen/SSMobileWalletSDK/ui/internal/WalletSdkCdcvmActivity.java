/*
 * Runs a PIN screen whose step (create, confirm, verify or change) comes from the launching intent
 * and advances as each PIN entry completes. onPinEntered dispatches on viewType. Create stores
 * firstPin and slides to confirm. Confirm compares the two entries and either saves locally or
 * first validates through CdcvmModuleHelper. Verify and change check the entry against
 * UserDataHandler's stored secret and count wrong attempts through handleLockout. Every outcome
 * goes to the CdcvmListener taken from WalletDataStore, and finishFlow closes the screen through
 * ViewControlManager, while the mismatch and showMismatchError flags tie the shake animation's end
 * to the step back from confirm to create.
 */
package my.com.elnefen.SSMobileWalletSDK.ui.internal;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.SSFingerprintHandler;
import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileAndroidUtilEngine.ui.UIUtil;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.R;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletCore.internal.session.CoreSessionStore;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkEnum;
import my.com.elnefen.SSMobileWalletSDK.service.account.auth.BaseService;
import my.com.elnefen.SSMobileWalletSDK.service.helper.CdcvmModuleHelper;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.dialog.AlertDialogListener;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.dialog.AlertDialogManager;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.dialog.AlertDialogType;
import my.com.elnefen.SSMobileWalletSDK.util.listener.CdcvmListener;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSCdcvmDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSLoginModelVO;

/**
 * Activity for handling CDCVM PIN operations.
 * Supports PIN creation, confirmation, verification, and change flows.
 */
public class WalletSdkCdcvmActivity extends SSCustomUIAppBaseActivity
{
    /**
     * Current step. onPinEntered moves it Change→Create→Confirm or Create→Confirm, and onShakeEnd
     * moves Confirm back to Create. It is null until readIntentData runs, and updateViewForType
     * switches on it, so it must be set before that call.
     */
    private WalletSdkEnum.CDCVMViewType viewType;

    /**
     * Receiver of every outcome of the flow; it is read from WalletDataStore in readIntentData and
     * called without null checks.
     */
    private CdcvmListener cdcvmListener;

    /**
     * Root layout. Its click listener, set in onCreate, dismisses the keyboard and takes focus,
     * and the back key on the PIN field triggers that click.
     */
    private ConstraintLayout mainLayout;

    private TextView titleLabel;
    private TextView errorLabel;
    private PinEntryEditText pinEntry;
    private Button forgotPinButton;
    /**
     * PIN typed in the Create step, held until Confirm compares it. It is set to null on a
     * mismatch, after saving, and when the server rejects it.
     */
    private String firstPin;

    /**
     * Optional theme, read from WalletDataStore and applied once in applyDesignTheme.
     */
    private SSDesignVO design;

    /**
     * Set by onPause; the next onResume treats it as the user leaving and closes the flow as a
     * user action.
     */
    private boolean wasPaused = false;

    /**
     * Initialize all UI views and elements for the CDCVM activity.
     */
    private void initViews() {
        // Views must be bound before setupPinListeners and applyDesignTheme use them. onCreate
        // calls this before readIntentData, so the listeners attached here may read viewType only
        // when they fire, not when they are attached.
        mainLayout = findViewById(R.id.main_layout_cdcvm);

        titleLabel = findViewById(R.id.lbl_cdcvm_title);
        errorLabel = findViewById(R.id.lbl_cdcvm_error);
        pinEntry = findViewById(R.id.cdcvm_pin_entry);

        forgotPinButton = findViewById(R.id.btn_cdcvm_forgotUserPin);

        setupPinListeners();

        // The error text and the forgot-PIN button start hidden; updateViewForType shows the
        // button only in the Change step.
        errorLabel.setVisibility(View.GONE);
        forgotPinButton.setVisibility(View.GONE);
    }

    /**
     * Handle PIN entry completion and process based on current view type.
     * @param pin The entered PIN
     */
    private void onPinEntered(String pin) {
        // Empty input is ignored outright. Any visible error is cleared first, so a new attempt
        // starts without the old message.
        if (!StringFormatUtil.isEmptyString(pin)) {
            if (errorLabel.getVisibility() == View.VISIBLE) {
                errorLabel.setVisibility(View.GONE);
            }

            // Acts only when the field holds exactly PIN_LENGTH characters; a shorter entry
            // changes no state.
            if (pinEntry.getText().toString().length() == PinEntryEditText.PIN_LENGTH) {
                switch (this.viewType) {
                    case CDCVMViewTypeCreate:
                        // Create keeps the PIN and switches to Confirm before sliding, because
                        // slideToNextStep redraws from viewType at the end of its slide-out.
                        firstPin = pin;
                        viewType = WalletSdkEnum.CDCVMViewType.CDCVMViewTypeConfirm;
                        slideToNextStep();
                        break;

                    case CDCVMViewTypeConfirm:
                        // The comparison ignores letter case. When the ecommerce feature is
                        // supported, the PIN must pass verifyLoginPin's service call before it is
                        // saved; otherwise it is saved at once.
                        if (pin.equalsIgnoreCase(firstPin)) {
                            if (UserDataHandler.getInstance().isTransactionFeatureSupported(SSMobileWalletCoreEnumType.TransactionFeatureType.TransactionFeatureTypeEcommerce)) {
                                // Must verify their normal pin
                                verifyLoginPin();
                            } else {
                                // Can save their pin and finish already
                                savePinAndFinish();
                            }
                        } else {
                            // On a mismatch the shake-end handler sees mismatch set with viewType
                            // still Confirm, so it resets to Create, clears the field and shows
                            // the unmatch error; firstPin is dropped here so the next Create entry
                            // replaces it.
                            firstPin = null;
                            mismatch = true;
                            pinEntry.startShakeAnimation(getApplicationContext(), R.anim.ss_anim_shake);
                        }

                        break;

                    case CDCVMViewTypeVerify:
                    case CDCVMViewTypeChange:
                        try {
                            // Verify and Change both check the entry against the stored secret. A
                            // correct entry resets the retry count to 0 before branching on the
                            // step.
                            if (UserDataHandler.getInstance().checkSecretKey(pin)) {
                                UserDataHandler.getInstance().setCdcvmRetryCount(0);
                                if (this.viewType == WalletSdkEnum.CDCVMViewType.CDCVMViewTypeVerify) {
                                    // Perform callback for verified and finish the activity
                                    onPinVerified();
                                } else if (this.viewType == WalletSdkEnum.CDCVMViewType.CDCVMViewTypeChange) {
                                    // Verified current PIN, now user creates the new PIN in create state
                                    this.viewType = WalletSdkEnum.CDCVMViewType.CDCVMViewTypeCreate;
                                    // The old PIN passed, so Change reuses the Create and Confirm
                                    // steps to take the new PIN; the later save reports Confirm as
                                    // the view type.
                                    slideToNextStep();
                                }
                            } else {
                                //Wrong PIN entered
                                pinEntry.clearPin();
                                // A wrong PIN clears the field and shakes it. The shake-end
                                // handler does nothing here, because mismatch is false and the
                                // step is not Confirm. handleLockout(true) then adds one to the
                                // retry count and may show a blocked dialog.
                                pinEntry.startShakeAnimation(getApplicationContext(), R.anim.ss_anim_shake);
                                errorLabel.setText(getString(R.string.SSMOBILEWALLETSDK_CDCVM_INPUT_ERROR_INVALID));
                                errorLabel.setVisibility(View.VISIBLE);
                                handleLockout(true);
                            }
                        } catch (SSError e) {
                            // A failed secret check reports the error and closes without
                            // onDismissed.
                            cdcvmListener.onFailure(e);
                            finishFlow(false);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Adds one failed attempt when asked, then asks UserDataHandler whether the PIN is blocked;
     * the threshold is decided there. It returns true only when the PIN is blocked and a dialog
     * was shown. Example: a stored count of 2 becomes 3, and if isCdcvmBlocked is then true,
     * Verify shows the single-action blocked alert while other steps show
     * showChangePinBlockedDialog. An SSError from any of these calls is swallowed and yields
     * false. onResume passes false to recheck the block without counting an attempt.
     */
    private boolean handleLockout(boolean increaseRetryCount) {
        try {
            int retryCount;

            if (increaseRetryCount) {
                // Reads the count and writes back count plus one through two separate calls on
                // UserDataHandler.
                retryCount = UserDataHandler.getInstance().getCdcvmRetryCount();
                UserDataHandler.getInstance().setCdcvmRetryCount(retryCount + 1);
            }

            if (UserDataHandler.getInstance().isCdcvmBlocked()) {
                UIUtil.dismissKeyboard(WalletSdkCdcvmActivity.this);
                // Verify offers no forgot-PIN path here, so its only button is OK, which reports
                // the max-retry error and closes.
                if (viewType == WalletSdkEnum.CDCVMViewType.CDCVMViewTypeVerify) {
                    AlertDialogManager.show(
                            WalletDataStore.getInstance().getContext(),
                            new AlertDialogListener() {
                                @Override
                                public void onResult(int which, int dialogId) {
                                    SharedHandler.runOnUiThread(new Runnable() {
                                        public void run() {
                                            // The error carries the same title and message the
                                            // dialog showed, so the listener receives the text the
                                            // user saw.
                                            SSError requestError = new SSError(
                                                    "SSMobileWalletSdkErrorDomain",
                                                    SSErrorType.SSErrorTypeApplication,
                                                    SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_CDCVM_MAX_RETRY_REACHED,
                                                    WalletDataStore.getInstance().getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_CDCVM_BLOCKED_TITLE),
                                                    WalletDataStore.getInstance().getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_CDCVM_BLOCKED_MSG),
                                                    null,
                                                    null
                                            );
                                            cdcvmListener.onFailure(requestError);
                                            finishFlow(false);
                                        }
                                    }, 300);
                                }
                            },
                            AlertDialogType.AlertDialogTypeSingleAction,
                            1011,
                            WalletDataStore.getInstance().getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_CDCVM_BLOCKED_TITLE),
                            WalletDataStore.getInstance().getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_CDCVM_BLOCKED_MSG),
                            WalletDataStore.getInstance().getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_GENERAL_BTN_TITLE_OK),
                            null
                    );
                } else {
                    // Steps other than Verify offer a reset through showChangePinBlockedDialog.
                    showChangePinBlockedDialog();
                }
                return true;
            }
        } catch (SSError ignored) {
        }
        return false;
    }

    /**
     * Read and process data passed via Intent.
     */
    private void readIntentData() {
        // The design and the listener come from the shared WalletDataStore rather than the intent,
        // so both must be stored there before launch.
        design = WalletDataStore.getInstance().getDesignVO();
        cdcvmListener = WalletDataStore.getInstance().getCdcvmListener();

        if(getIntent() != null) {
            // The step arrives as a serializable CDCVMViewType under this key; a missing extra
            // leaves viewType null.
            viewType = (WalletSdkEnum.CDCVMViewType)getIntent().getSerializableExtra("CDCVM_View_Type_Intent");
        }
    }

    /**
     * Single exit point. It hides the keyboard, asks ViewControlManager to close this screen and
     * sends onDismissed only when isUserAction is true. Callers that have already reported
     * onFailure or a result pass false, so the listener hears one outcome.
     */
    private void finishFlow(boolean isUserAction) {
        UIUtil.dismissKeyboard(WalletSdkCdcvmActivity.this);

        // ViewControlManager holds the reference that onCreate registers through setCdcvmActivity.
        ViewControlManager.getInstance().closeCdcvmActivity();
        if (isUserAction) {
            cdcvmListener.onDismissed();
        }
    }

    /**
     * Applies each themed attribute only when it is set. Null objects, a colour of 0 and a size of
     * 0 all count as unset and leave the layout's own value in place. The labels, button, field
     * and layout must already be bound, which initViews ensures.
     */
    private void applyDesignTheme() {
        if (design != null) {
            if (design.getToolbar() != null) {
                setToolbarDesign(design.getToolbar());
            }

            if (design.getGradientDrawable() != null) {
                mainLayout.setBackground(design.getGradientDrawable());
            }

            if (design.getCdcvm() != null) {
                SSCdcvmDesignVO cdcvmDesign = design.getCdcvm();

                // The description font styles the title label.
                if (cdcvmDesign.getDescriptionFont() != null) {

                    if (cdcvmDesign.getDescriptionFont().getColor() != 0) {
                        titleLabel.setTextColor(cdcvmDesign.getDescriptionFont().getColor());
                    }
                    if (cdcvmDesign.getDescriptionFont().getFontTypeFace() != null) {
                        titleLabel.setTypeface(cdcvmDesign.getDescriptionFont().getFontTypeFace());
                    }
                    if (cdcvmDesign.getDescriptionFont().getSize() != 0) {
                        titleLabel.setTextSize(cdcvmDesign.getDescriptionFont().getSize());
                    }
                }

                // The error font styles the label used for wrong and unmatched PINs.
                if (cdcvmDesign.getErrorFont() != null) {
                    if (cdcvmDesign.getErrorFont().getColor() != 0) {
                        errorLabel.setTextColor(cdcvmDesign.getErrorFont().getColor());
                    }
                    if (cdcvmDesign.getErrorFont().getFontTypeFace() != null) {
                        errorLabel.setTypeface(cdcvmDesign.getErrorFont().getFontTypeFace());
                    }
                    if (cdcvmDesign.getErrorFont().getSize() != 0) {
                        errorLabel.setTextSize(cdcvmDesign.getErrorFont().getSize());
                    }
                }

                // The forgot-PIN button takes colour states, background, typeface and size, each
                // only when present.
                if (cdcvmDesign.getForgotPinButton() != null) {
                    if (cdcvmDesign.getForgotPinButton().getTextColorStateList() != null) {
                        forgotPinButton.setTextColor(cdcvmDesign.getForgotPinButton().getTextColorStateList());
                    }
                    if (cdcvmDesign.getForgotPinButton().getBackgroundDrawable() != null) {
                        forgotPinButton.setBackground(cdcvmDesign.getForgotPinButton().getBackgroundDrawable());
                    }
                    if (cdcvmDesign.getForgotPinButton().getTextTypeface() != null) {
                        forgotPinButton.setTypeface(cdcvmDesign.getForgotPinButton().getTextTypeface());
                    }
                    if (cdcvmDesign.getForgotPinButton().getTextSize() != 0) {
                        forgotPinButton.setTextSize(cdcvmDesign.getForgotPinButton().getTextSize());
                    }
                }

                // The pin design styles the entry field's line colours and digit text.
                if (cdcvmDesign.getPin() != null) {
                    if (cdcvmDesign.getPin().getPinLineColorStateList() != null) {
                        pinEntry.setPinLineColors(cdcvmDesign.getPin().getPinLineColorStateList());
                    }
                    if (cdcvmDesign.getPin().getPinTextColor() != 0) {
                        pinEntry.setTextColor(cdcvmDesign.getPin().getPinTextColor());
                    }
                    if (cdcvmDesign.getPin().getPinTextSize() != 0) {
                        pinEntry.setTextSize(cdcvmDesign.getPin().getPinTextSize());
                    }
                }
            }
        }
    }

    /**
     * Set when the Confirm PIN does not match or the server rejects it; the shake-end listener
     * consumes it to return to Create.
     */
    private boolean mismatch;

    /**
     * Controls whether returning to Create shows the unmatch error. verifyLoginPin clears it
     * because its own dialog already gave the reason, and it is reset to true afterwards.
     */
    private boolean showMismatchError;

    /**
     * Reset the mismatch state and display relevant information according to the current view type.
     */
    private void updateViewForType() {
        // Runs on every step change. It clears the field, hides the forgot-PIN button, resets both
        // mismatch flags and then sets the title for viewType.
        pinEntry.clearPin();
        forgotPinButton.setVisibility(View.GONE);
        mismatch = false;
        showMismatchError = true;

        switch (viewType) {
            case CDCVMViewTypeCreate:
                try {
                    // An existing PIN selects the CREATE title and no PIN selects the SETUP title;
                    // on SSError the title is left unchanged.
                    if (UserDataHandler.getInstance().hasCdcvm()) {
                        titleLabel.setText(getString(R.string.SSMOBILEWALLETSDK_CDCVM_TITLE_CREATE));
                    } else {
                        titleLabel.setText(getString(R.string.SSMOBILEWALLETSDK_CDCVM_TITLE_SETUP));
                    }
                } catch (SSError e) {
                    e.printStackTrace();
                }
                break;

            // Create does not hide errorLabel, so the unmatch error that onShakeEnd sets just
            // before slideBackStep stays visible. Confirm hides it.
            case CDCVMViewTypeConfirm:
                titleLabel.setText(getString(R.string.SSMOBILEWALLETSDK_CDCVM_TITLE_CONFIRM));
                errorLabel.setVisibility(View.GONE);
                break;

            case CDCVMViewTypeVerify:
                titleLabel.setText(getString(R.string.SSMOBILEWALLETSDK_CDCVM_TITLE_ENTER));
                break;

            case CDCVMViewTypeChange:
                titleLabel.setText(getString(R.string.SSMOBILEWALLETSDK_CDCVM_TITLE_ENTER_EXISTING));
                // Only Change shows the forgot-PIN button. If the PIN is already blocked, or the
                // check itself fails, the reset dialog appears at once.
                forgotPinButton.setVisibility(View.VISIBLE);

                if (isPinLocked()) {
                    showChangePinBlockedDialog();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Called when PIN verification is successful. Notifies the callback and closes the activity.
     */
    private void onPinVerified()
    {
        try {
            // Fingerprint is enrolled again only when both CdcvmModuleHelper and UserDataHandler
            // report it enabled. Both flags are turned off before performFingerprintEnrollment,
            // and only UserDataHandler's flag is turned back on afterwards. An SSError at any
            // point is logged by its code, and the flow still completes.
            if (CdcvmModuleHelper.getInstance().isFingerprintEnabled() && UserDataHandler.getInstance().isFingerPrintEnabled()) {
                CdcvmModuleHelper.getInstance().setFingerprintEnabled(false);
                UserDataHandler.getInstance().setFingerPrintEnabled(false);

                SSFingerprintHandler.performFingerprintEnrollment(WalletSdkCdcvmActivity.this);

                UserDataHandler.getInstance().setFingerPrintEnabled(true);
            }
        } catch (SSError error) {
            SdkRuntime.getLogger().info("performFingerprintEnrollment error :: " + error.getCode());
        }

        // Reports success with the Verify view type and closes without onDismissed.
        cdcvmListener.onViewTypeChanged(viewType);
        finishFlow(false);
    }

    /**
     * Display alert dialog for when PIN is locked and needs to be reset.
     */
    private void showChangePinBlockedDialog() {
        // Two-button alert with dialog id 0 and the reset-now and cancel labels. It is shown from
        // updateViewForType in the Change step and from handleLockout for steps other than Verify.
        AlertDialogManager.show(
                WalletSdkCdcvmActivity.this,
                new AlertDialogListener() {
                    @Override
                    public void onResult(int which, int dialogId) {
                        // Positive opens the forgot-PIN flow and leaves this screen open. Negative
                        // reports error 80103 and closes without a cancellation callback. Any
                        // other button does nothing.
                        if (which == AlertDialog.BUTTON_POSITIVE) {
                            // Navigate to forgot PIN
                            btnForgotUserPINOnClicked(null);
                        } else if (which == AlertDialog.BUTTON_NEGATIVE) {
                            // The error uses the same title and change-PIN message as the dialog.
                            SSError requestError = new SSError(
                                    "SSMobileWalletSdkErrorDomain",
                                    SSErrorType.SSErrorTypeApplication,
                                    SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_CDCVM_BLOCKED,
                                    WalletDataStore.getInstance().getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_CDCVM_BLOCKED_TITLE),
                                    WalletDataStore.getInstance().getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_CDCVM_BLOCKED_CHANGE_PIN_MSG),
                                    null,
                                    null
                            );
                            cdcvmListener.onFailure(requestError);
                            finishFlow(false);
                        }
                    }
                },
                AlertDialogType.AlertDialogTypeTwoButtonsTwoActions,
                0,
                WalletDataStore.getInstance().getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_CDCVM_BLOCKED_TITLE),
                WalletDataStore.getInstance().getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_CDCVM_BLOCKED_CHANGE_PIN_MSG),
                WalletDataStore.getInstance().getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_GENERAL_BTN_TITLE_RESET_NOW),
                WalletDataStore.getInstance().getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_GENERAL_BTN_TITLE_CANCEL)
        );
    }

    /**
     * Check if the CDCVM PIN is locked.
     * @return true if PIN is locked, false otherwise
     */
    private boolean isPinLocked() {
        // Used by updateViewForType to decide whether Change opens with the reset dialog.
        try {
            return UserDataHandler.getInstance().isCdcvmBlocked();
        } catch (SSError ssError) {
            // Error occurred, treat the PIN as locked
            return true;
        }
    }

    /**
     * Save the entered PIN and complete the creation/change flow.
     */
    private void savePinAndFinish() {
        // Stores the new PIN and clears the failed-attempt count. On SSError the listener gets
        // onFailure instead of a result. In both branches firstPin is nulled and the field emptied
        // before closing, so the entered PIN is not kept in this object.
        try {
            UserDataHandler.getInstance().setCdcvm(firstPin);
            UserDataHandler.getInstance().setCdcvmRetryCount(0);
        } catch (SSError e) {
            firstPin = null;
            pinEntry.clearPin();
            cdcvmListener.onFailure(e);
            finishFlow(false);
            return;
        }
        firstPin = null;
        pinEntry.clearPin();
        // viewType is Confirm here, the step that completed the save.
        cdcvmListener.onViewTypeChanged(viewType);
        finishFlow(false);
    }

    /**
     * Validate the confirmed PIN through the service before saving it.
     */
    private void verifyLoginPin() {
        // The keyboard stays hidden while the service call runs.
        UIUtil.dismissKeyboard(WalletSdkCdcvmActivity.this);

        SSLoginModelVO modelVo = new SSLoginModelVO();
        // Only a hash of firstPin from CoreSessionStore goes into the request. firstPin stays set
        // so that savePinAndFinish can store it on success.
        modelVo.setCdcvmPinHash(CoreSessionStore.getInstance().hashPin(firstPin));

        // The service outcome decides the path: onResult saves locally and closes, and onError
        // either closes with the error or shows a dialog and restarts the entry.
        CdcvmModuleHelper.getInstance().performUpdateCdcvm(modelVo, this, new BaseService.ServiceCallback() {
            @Override
            public String submitRequest(SSMobileWalletCoreEnumType.ServiceType serviceType, String endpoint, String payload) {
                return null;
            }

            @Override
            public void onResult(SSMobileWalletCoreEnumType.ServiceType serviceType, Object result) {
                // Success stores firstPin and closes through savePinAndFinish.
                savePinAndFinish();
            }

            @Override
            public void onError(SSMobileWalletCoreEnumType.ServiceType serviceType, SSError error) {
                // Errors other than business-type, and code "9301" of any type, close the screen
                // and pass the error on. They skip finishFlow, so onCdcvmCancelled is never raised
                // for them.
                if (error.getType() != SSErrorType.SSErrorTypeBusiness || error.getCode().equals(SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_PROCESS_PAYLOAD_NULL)) {
                    UIUtil.dismissKeyboard(WalletSdkCdcvmActivity.this);

                    ViewControlManager.getInstance().closeCdcvmActivity();

                    cdcvmListener.onFailure(error);
                } else if (error.getType() == SSErrorType.SSErrorTypeBusiness) {
                    // Business errors show the server's message in a single-action dialog, then
                    // send the user back to Create.
                    AlertDialogManager.show(
                            WalletDataStore.getInstance().getContext(),
                            new AlertDialogListener() {
                                @Override
                                public void onResult(int which, int dialogId) {
                                    SharedHandler.runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Return to the first setup CDCVM for repeat
                                            firstPin = null;
                                            // Setting mismatch while viewType is still Confirm
                                            // makes the shake-end handler switch to Create.
                                            // showMismatchError false hides the unmatch text,
                                            // since this dialog already gave the reason.
                                            mismatch = true;
                                            showMismatchError = false;

                                            pinEntry.startShakeAnimation(getApplicationContext(), R.anim.ss_anim_shake);
                                        }
                                    }, 300);
                                }
                            },
                            AlertDialogType.AlertDialogTypeSingleAction,
                            0,
                            WalletDataStore.getInstance().getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_GENERAL_ERROR_TITLE),
                            error.getMessage(),
                            WalletDataStore.getInstance().getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_GENERAL_BTN_TITLE_OK),
                            null
                    );
                }
            }
        });
    }

    /**
     * Setup listeners for PIN entry field interactions.
     */
    private void setupPinListeners() {
        // Listeners attach only when the field was found in the layout.
        if (pinEntry != null) {
            pinEntry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
                @Override
                public void onPinEntered(CharSequence str) {
                    // Each entry event goes to the activity's onPinEntered as a String.
                    WalletSdkCdcvmActivity.this.onPinEntered(str.toString());
                }
            });

            pinEntry.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the field handle touches normally.
                    return false;
                }
            });

            pinEntry.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // The back key on the PIN field is consumed. It clicks mainLayout, whose
                    // listener dismisses the keyboard and moves focus, so this key does not leave
                    // the screen.
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        mainLayout.performClick();
                        return true;
                    }

                    return false;
                }
            });

            pinEntry.setOnPinShakeAnimListener(new PinEntryEditText.OnPinShakeAnimListener() {
                @Override
                public void onShakeStart() {
                }

                @Override
                public void onShakeEnd() {
                    // Runs after every shake, but only a Confirm mismatch acts, so wrong-PIN
                    // shakes in Verify and Change end here with no change.
                    if (mismatch && viewType == WalletSdkEnum.CDCVMViewType.CDCVMViewTypeConfirm) {
                        mismatch = false;

                        viewType = WalletSdkEnum.CDCVMViewType.CDCVMViewTypeCreate;

                        pinEntry.clearPin();
                        if (showMismatchError) {
                            errorLabel.setText(getString(R.string.SSMOBILEWALLETSDK_CDCVM_INPUT_ERROR_UNMATCH));
                            errorLabel.setVisibility(View.VISIBLE);
                        }

                        // Resets the flag so a later mismatch shows its error unless
                        // verifyLoginPin clears it again.
                        showMismatchError = true; // default
                        slideBackStep();
                    }
                }

                @Override
                public void onShakeRepeat() {
                }
            });
        }
    }

    /**
     * Animate transition to the next step in the flow (e.g., from create to confirm).
     */
    private void slideToNextStep() {
        // Slides the title out, calls updateViewForType for the already-updated viewType, then
        // slides the title in from the other side. Callers must set viewType before calling.
        Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.ss_slide_cdcvm_left_out);
        titleLabel.startAnimation(slideOut);

        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Update content
                updateViewForType();

                // Slide in from right
                Animation slideIn = AnimationUtils.loadAnimation(WalletSdkCdcvmActivity.this, R.anim.ss_slide_cdcvm_right_in);
                // The slide-in starts only after the content swap, so the new title is the one
                // that appears.
                titleLabel.startAnimation(slideIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Animate transition back to the previous step in the flow (e.g., from confirm to create).
     */
    private void slideBackStep() {
        // Mirrors slideToNextStep with the directions reversed; it is used when Confirm returns to
        // Create.
        Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.ss_slide_cdcvm_right_out);
        titleLabel.startAnimation(slideOut);

        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Update content
                updateViewForType();

                // Slide in from left
                Animation slideIn = AnimationUtils.loadAnimation(WalletSdkCdcvmActivity.this, R.anim.ss_slide_cdcvm_left_in);
                titleLabel.startAnimation(slideIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    // ==================== Activity Lifecycle ====================

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The base class's setContentViewWithAnimation inflates the layout, so views can only be
        // bound after it.
        super.onCreate(savedInstanceState);
        super.setContentViewWithAnimation(R.layout.ss_activity_wallet_sdk_cdcvm, false);

        // Order matters: views are bound, intent data is read, the theme is applied to the bound
        // views, and then updateViewForType runs, which needs both the views and viewType.
        initViews();
        readIntentData();
        applyDesignTheme();

        // Show the content for the current view type
        updateViewForType();

        // Tapping the background dismisses the keyboard and pulls focus off the PIN field.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.dismissKeyboard(WalletSdkCdcvmActivity.this);
                mainLayout.requestFocus();
            }
        });

        // Update wallet data store's activity reference to current activity
        WalletDataStore.getInstance().setContext(this);

        // Registers this screen so finishFlow can close it through ViewControlManager.
        // WalletDataStore's context, set just above, is the one handleLockout and verifyLoginPin
        // use for their dialogs.
        ViewControlManager.getInstance().setCdcvmActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause is recorded so that the next onResume ends the flow.
        wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // In Verify, rechecks the block without counting an attempt. If the PIN is blocked, a
        // dialog is up and the keyboard is kept hidden; otherwise the PIN field takes focus.
        if (viewType == WalletSdkEnum.CDCVMViewType.CDCVMViewTypeVerify && handleLockout(false)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            pinEntry.requestFocus();
        }

        // Resuming after a pause closes the flow as a user action, so the listener receives
        // onDismissed. The first onResume after onCreate is unaffected because the flag starts
        // false.
        if (wasPaused) {
            finishFlow(true);
            wasPaused = false;
        }
    }

    // ==================== Button Click Handlers ====================

    /**
     * Handle cancel button click.
     * @param view The clicked view
     */
    @Override
    public void btnCancelOnClicked(View view)
    {
        // The cancel button counts as a user action, so the listener receives onDismissed.
        finishFlow(true);
    }

    /**
     * Handle forgot PIN button click.
     * @param view The clicked view
     */
    public void btnForgotUserPINOnClicked(View view)
    {
        // Clears the input and error, then reports onSuccess to the listener. The view argument is
        // not read, which lets showChangePinBlockedDialog pass null.
        pinEntry.clearPin();
        errorLabel.setVisibility(View.GONE);
        cdcvmListener.onSuccess();
    }
}
