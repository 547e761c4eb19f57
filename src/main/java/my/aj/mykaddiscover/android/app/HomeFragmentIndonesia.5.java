package my.aj.mykaddiscover.android.app;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.MssViewControlManager;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletSDK.SSMobileWalletSdk;
import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkEnum;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkCdcvmListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSCdcvmVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;

/**
 * Home screen for the Indonesia flow. It starts the wallet SDK, checks CDCVM before a payment scan
 * and sets up the CDCVM PIN. Dialogs from SDK callbacks appear only while a home tab (either tab
 * enum) is current.
 */
public class HomeFragmentIndonesia extends Fragment {
    /**
     * Set to the wallet payment type in performCdcvmValidation just before the camera permission
     * check.
     */
    private MssViewControlManager.Payment_Type strPaymentMethod;
    private ProgressDialog progressDialog;
    private MaterialCardView makePaymentByMssPayLayout;
    private Gson gson;
    protected Activity mActivity;

    /**
     * Initialises the wallet SDK for the stored wallet ID. A blocking progress dialog stays up
     * until a callback or the catch dismisses it.
     */
    private void initSdkNormal() {
        // Only the first call creates and shows the dialog. The last two arguments make it
        // indeterminate and not cancelable by the user.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true,
                    false);
        }
        String walletID = AppCache.getString("WALLET_ID_PREF");
        try {
            SSWalletSdkListener walletSdkListener = new SSWalletSdkListener() {
                @Override
                public String onSubmitRequest(String payload, String url) {
                    Util.log("***** PerformInitNormal : onSubmitRequest : payloadUrl : " + url);
                    if (payload != null) {
                        String jsonInitResponse =
                                Util.callPassingPayload(payload, url, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                        return jsonInitResponse;
                    }
                    return null;
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    Util.log("***** PerformInitNormal : onResponseCompleted ******");
                    // The order matters: a logged-in wallet syncs even if a wallet ID is also
                    // stored, and only without either is the wallet opened.
                    if (AppCache.isWalletLogin()) {
                        performSyncDataNormal();
                    } else if (AppCache.isHaveWalletID()) {
                        initSdk();
                    } else {
                        performOpenMssWallet();
                    }
                }

                @Override
                public void onError(SSError error) {
                    Util.log("***** PerformInitNormal : onError : " + error.getMessage() + " | " + error.getCode());
                    // The payment card is enabled again so the user can retry after a failed init.
                    makePaymentByMssPayLayout.setEnabled(true);
                    // This home-tab guard recurs below. Off the home tab, the progress dialog is
                    // left as is and no alert is built.
                    if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                        progressDialog.dismiss();
                    }

                    // Every init error drops cached wallet info before the error type is examined.
                    if (AppCache.isHaveWalletInfo()) {
                        AppCache.clearWalletInfo();
                    }
                    if (error.getType() == SSErrorType.SSErrorTypeApplication) {
                        if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            // Both null and empty count as "no login ID", so clearing is skipped
                            // in either case.
                            if ((AppCache.getString("WALLET_LOGIN_ID_PREF") != null) && (AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0)) {
                                AppCache.clearWalletLoginID();
                            }
                            // Access denied retries init through auto login after the stale login
                            // ID is gone.
                            initSdkWithAutoLogin();
                        } else if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)) {
                            // The rooted flag is stored at once, so it persists even when no
                            // dialog is shown because another tab is current.
                            AppCache.putBoolean("ROOTED_PHONE_PREF", true);
                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                                AlertDialog.Builder builder =
                                        new AlertDialog.Builder(mActivity);
                                builder.setCancelable(false);
                                builder.setTitle(getString(R.string.alert_dialog_info_title));
                                builder.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
                                builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new
                                        DialogInterface.OnClickListener
                                                () {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AppCache.putBoolean("ROOTED_PHONE_PREF", true);
                                                if (AppCache.isWalletLogin()) {
                                                    AppCache.clearWalletLoginID();
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                builder.show();
                            }
                        } else {
                            // Any other application error just logs the wallet out.
                            if (AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }
                        }
                    } else {
                        // Non-application errors are shown as "message(code)". Access denied is
                        // then handled only after the user presses OK.
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(mActivity);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(error.getMessage() + "(" + error.getCode() + ")");
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new
                                    DialogInterface.OnClickListener
                                            () {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                if ((AppCache.getString("WALLET_LOGIN_ID_PREF") != null) && (AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0)) {
                                                    AppCache.clearWalletLoginID();
                                                }
                                                initSdkWithAutoLogin();
                                            } else {
                                                if (AppCache.isWalletLogin()) {
                                                    AppCache.clearWalletLoginID();
                                                }
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        }
                    }
                }
            };

            // Starts init with Constants.MSS_PAY_PMK and the wallet ID read above, which may be
            // null if none is stored.
            SSMobileWalletSdk.performInit(mActivity, Constants.MSS_PAY_PMK, walletID, walletSdkListener);
        } catch (NullArgumentException exception) {
            exception.printStackTrace();
            if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                progressDialog.dismiss();
            }
            makePaymentByMssPayLayout.setEnabled(true);

        }

    }


    /**
     * Verifies the user by CDCVM for a spending transaction, then opens the payment QR scanner. A
     * failed validation only dismisses the progress dialog.
     */
    private void performCdcvmValidation() {

        SSDesignVO designVO = new SSDesignVO();
        designVO.setParentActivity(getActivity());

        try {
            SSWalletSdkCdcvmListener cdcvmValidationListener = new SSWalletSdkCdcvmListener() {

                @Override
				public String onSubmitRequest(String strData, String strUrl) {
					return null;
				}

                @Override
				public String onSubmitUpdateCdcvmRequest(String strData, String strUrl) {
					return null;
				}

                @Override
				public void onResponseCompleted(SSResponseVO responseVO) {
                    // This assumes the CDCVM listener always receives an SSCdcvmVO. Any other
                    // subtype throws ClassCastException.
                    SSCdcvmVO cdcvmVO = (SSCdcvmVO) responseVO;
                    Util.log("*** PerformCdcvmValidation : onResponseCompleted: is validation:" + cdcvmVO.isCdcvmValidated());

                    if ((progressDialog != null) && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                        progressDialog.dismiss();
                    }
                    if (cdcvmVO.isCdcvmValidated()) {
                        // Camera is a runtime permission from API 23 (M). Below that it is granted
                        // at install, so the scanner opens directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            strPaymentMethod = MssViewControlManager.Payment_Type.paymentTypeMssPay;

                            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                // The result comes back with request code 888, which the
                                // permission callback must match to continue the payment.
                                requestPermissions(new String[]{Manifest
                                        .permission
                                        .CAMERA}, 888);
                            } else {

                                // forSupportFragment routes the scan result to this fragment
                                // rather than to the host activity.
                                IntentIntegrator integrator =
                                        IntentIntegrator.forSupportFragment(HomeFragmentIndonesia.this);
                                integrator.setCaptureActivity(ScannerActivity.class);
                                integrator.setOrientationLocked(true);
                                // These extras travel in the ScannerActivity intent. The API 23+
                                // and older branches set the same values and must stay in step.
                                integrator.addExtra("PROMPT_MESSAGE", "");
                                integrator.addExtra("IS_MAKE_PAYMENT", true);
                                integrator.addExtra("PAYMENT_TYPE",
                                        MssViewControlManager
                                                .Payment_Type
                                                .paymentTypeMssPay);
                                integrator.initiateScan();
                            }
                        } else {
                            // Same scanner setup as the API 23+ branch without the permission
                            // check.
                            IntentIntegrator integrator =
                                    IntentIntegrator.forSupportFragment(HomeFragmentIndonesia.this);
                            integrator.setCaptureActivity(
                                    ScannerActivity.class);
                            integrator.setOrientationLocked(true);
                            integrator.addExtra("PROMPT_MESSAGE", "");
                            integrator.addExtra("IS_MAKE_PAYMENT", true);
                            integrator.addExtra("PAYMENT_TYPE",
                                    MssViewControlManager
                                            .Payment_Type
                                            .paymentTypeMssPay);
                            integrator.initiateScan();


                        }
                    }
                }

                @Override
				public void onError(SSError error) {
                    Util.log("*** PerformCdcvmValidation : onError - " + error.getMessage() + " | " + error.getCode());
                    if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                        progressDialog.dismiss();
                    }
                    if (error.getType() == SSErrorType.SSErrorTypeApplication) {
                        // An unconfigured CDCVM leads straight into PIN setup instead of an error.
                        if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_CDCVM_NOT_CONFIGURED)) {
                            performSetupCDCVM();
                        } else if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if (AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }
                            if (AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }
                            updateUserProfile();
                        } else if (!error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_INVALID_WORKFLOW)) {
                            if ((AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null) || (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0)) {
                                performSyncDataNormal();
                            }
                        }
                    } else {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(mActivity);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(error.getMessage() + "(" + error.getCode() + ")");
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new
                                    DialogInterface.OnClickListener
                                            () {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // In this dialog path any code other than the first
                                            // two syncs, including invalid workflow, unlike the
                                            // application-error branch above.
                                            if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_CDCVM_NOT_CONFIGURED)) {
                                                performSetupCDCVM();
                                            } else if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                if (AppCache.isWalletLogin()) {
                                                    AppCache.clearWalletLoginID();
                                                }
                                                if (AppCache.isHaveWalletInfo()) {
                                                    AppCache.clearWalletInfo();
                                                }
                                                updateUserProfile();
                                            } else {
                                                if ((AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null) || (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0)) {
                                                    performSyncDataNormal();
                                                }
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        }
                    }
                }

				@Override
				public void shouldPerformOTPValidation(SSOtpModelVO otpModelVO) {

				}

                @Override
                public void onCancelledCdcvm() {
                    Util.log("*** PerformCdcvmValidation : onCancelledCdcvm ***");
                    // Cancelling validation still syncs wallet data if none is cached, so the
                    // screen has data to show.
                    if ((AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null) || (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0)) {
                        performSyncDataNormal();
                    }

                }
            };

            // Uses the wallet ID stored in AppCache. The catch below only prints the trace and
            // leaves any progress dialog as it is.
            SSMobileWalletSdk.performCdcvmValidation(mActivity, AppCache.getString("WALLET_ID_PREF"), designVO, SSMobileWalletSdkEnum.CdcvmTransactionType.CdcvmTransactionTypeSpending, cdcvmValidationListener);
        } catch (NullArgumentException exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Runs the SDK's CDCVM PIN setup. On success it either offers fingerprint setup or syncs and
     * confirms the PIN.
     */
    private void performSetupCDCVM() {
        SSDesignVO designVO = new SSDesignVO();
        designVO.setParentActivity(getActivity());
        try {
            SSWalletSdkCdcvmListener cdcvmSetupListener = new SSWalletSdkCdcvmListener() {
                @Override
				public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                    return null;
                }

                @Override
				public String onSubmitRequest(String strData, String strUrl) {
					return null;
				}

                @Override
				public void onResponseCompleted(SSResponseVO responseVO) {
                    // The same SSCdcvmVO cast assumption as in validation applies here.
                    SSCdcvmVO cdcvmVO = (SSCdcvmVO) responseVO;
                    Util.log("*** PerformSetupCdcvmPIN : onResponseCompleted :: is fingerprint supported: " + cdcvmVO.getFingerprintSupported());
                    // Serialises the whole response for the log, so gson must be non-null when
                    // this callback runs.
                    Util.log("*** SSCdcvmVO :: " + gson.toJson(cdcvmVO));

                    // With fingerprint support, the success message and sync are left to the
                    // fingerprint dialog path.
                    if (cdcvmVO.getFingerprintSupported()) {
                        performDialogAskSetupCdcvmFingerprint();
                    } else {

                        // The sync runs before the success alert and only when no wallet JSON is
                        // cached.
                        if ((AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null) || (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0)) {
                            performSyncDataNormal();
                        }
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            Util.showAlertDialog(getActivity(),
                                    getString(R.string.alert_dialog_info_title),
                                    getString(R.string.alert_dialog_setup_cdcvm_pin_success_message));
                        }
                    }
                }

                @Override
				public void shouldPerformOTPValidation(SSOtpModelVO otpModelVO) {

				}

                @Override
				public void onError(SSError error) {
                    Util.log("*** PerformSetupCdcvmPIN : onError - " + error.getMessage() + " | " + error.getCode());
                    // Every setup error first syncs if no wallet JSON is cached, whatever the
                    // error type.
                    if ((AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null) || (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0)) {
                        performSyncDataNormal();
                    }
                    if (error.getType() == SSErrorType.SSErrorTypeApplication) {
                        // Of the application errors, only access denied is acted on: logout, clear
                        // wallet info, refresh the profile. Others are only logged.
                        if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if (AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }
                            if (AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }
                            updateUserProfile();
                        }
                    } else {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(mActivity);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(error.getMessage() + "(" + error.getCode() + ")");
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new
                                    DialogInterface.OnClickListener
                                            () {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Access denied repeats the logout and profile refresh
                                            // here, but only after the user confirms.
                                            if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                                if (AppCache.isWalletLogin()) {
                                                    AppCache.clearWalletLoginID();
                                                }
                                                if (AppCache.isHaveWalletInfo()) {
                                                    AppCache.clearWalletInfo();
                                                }
                                                updateUserProfile();
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        }
                    }
                }

                @Override
                public void onCancelledCdcvm() {
                    // Cancelling setup syncs cached-less wallet data the same way an error does.
                    Util.log("*** PerformSetupCdcvmPIN : onCancelledCdcvm ***");
                    if ((AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null) || (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0)) {
                        performSyncDataNormal();
                    }

                }
            };
            /* Set up the CDCVM PIN */
            SSMobileWalletSdk.performSetupCdcvmPIN(mActivity, AppCache.getString("WALLET_ID_PREF"), designVO, cdcvmSetupListener);
        } catch (NullArgumentException exception) {
            exception.printStackTrace();
        }

    }


}
