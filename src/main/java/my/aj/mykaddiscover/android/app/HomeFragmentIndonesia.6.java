package my.aj.mykaddiscover.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.raltalin.android.http.DataHandler;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.FcmNotificationDTO;
import my.aj.mykaddiscover.android.model.MerchantInfoViaQrCodeDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletSDK.SSMobileWalletSdk;
import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkLoginListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSyncDataListener;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSLoginModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletCardModelVO;

/**
 * Home tab fragment that drives the wallet SDK through init, login and data sync, and also handles
 * FCM token saving and merchant lookup by QR code. Every SDK network payload goes through
 * Util.callPassingPayload with an endpoint constant, and progress dismissals and alerts happen
 * only while the home tab is current in either tab layout.
 */
public class HomeFragmentIndonesia extends Fragment {

    /**
     * Used as the context for SDK calls and dialogs, so it must be set before any of these methods
     * run.
     */
    protected Activity mActivity;

    private MaterialCardView makePaymentByMssPayLayout;
    private ProgressDialog progressDialog;
    /**
     * One-shot flag read and cleared in login completion to decide whether to open the wallet.
     */
    private boolean isMssPayCardClicked = false;
    private boolean isWalletTopUp;
    private Gson gson;

    /**
     * First sync after login: fetches wallet card data, replaces the cached copy and opens the
     * wallet.
     */
    private void performSyncDataFirstTime() {
        // This runs only with both a wallet login and a wallet ID stored. Otherwise it returns
        // without touching the dialog or the card.
        if (AppCache.isWalletLogin() && AppCache.isHaveWalletID()) {
            try {
                SSMobileWalletSdk.performSyncData(mActivity, AppCache.getString("WALLET_ID_PREF"), new SSWalletSdkSyncDataListener() {
                    @Override
                    public String onSubmitCheckStatusRequest(String requestPayload, String url) {
                        Util.log("*** PerformSyncDataFirstTime : onSubmitCheckStatusRequest : payloadUrl : " + url);
                        // A null payload returns null without making a network call.
                        if (requestPayload != null) {
                            // start / trigger payload to the given URL
                            return Util.callPassingPayload(requestPayload, url, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                        }
                        return null;
                    }

                    @Override
                    public String onSubmitRequest(String requestPayload, String url) {
                        Util.log("*** PerformSyncDataFirstTime : onSubmitRequest : payloadUrl : " + url);
                        if (requestPayload != null) {
                            // start / trigger payload to the given URL
                            return Util.callPassingPayload(requestPayload, url, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                        }
                        return null;
                    }

                    @Override
                    public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                        return null;
                    }

                    @Override
                    public void onResponseCompleted(SSResponseVO vo) {
                        // The cast assumes sync completion always delivers an SSWalletCardModelVO;
                        // any other subtype throws ClassCastException here.
                        final SSWalletCardModelVO walletCardVo = (SSWalletCardModelVO) vo;
                        Util.log("*** PerformSyncDataFirstTime : onResponseCompleted ***");
                        Util.log("*** SSWalletCardModelVO :: " + gson.toJson(walletCardVo));

                        // Clear current saved Wallet Infos
                        AppCache.clearWalletInfo();
                        AppCache.saveUserWalletData(gson.toJson(walletCardVo));

                        performOpenMssWallet();
                    }

                    @Override
                    public void onError(SSError error) {
                        Util.log("*** PerformSyncDataFirstTime : onError - " + error.getMessage() + " | " + error.getCode());
                        // A failed sync drops any cached wallet info, so none outlives the
                        // failure.
                        if (AppCache.isHaveWalletInfo()) {
                            AppCache.clearWalletInfo();
                        }
                        // Dismissals and alerts check both tab enums, so they run while either
                        // layout has its home tab current and are skipped once the user has moved
                        // to another tab.
                        if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                            progressDialog.dismiss();
                        }
                        // The card is re-enabled on both failure paths so the user can tap it
                        // again.
                        makePaymentByMssPayLayout.setEnabled(true);
                        // Application-type errors show no alert. Only access denied acts, by
                        // clearing the login ID; other error types are shown to the user.
                        if (error.getType() == SSErrorType.SSErrorTypeApplication) {
                            if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                if (AppCache.isWalletLogin()) {
                                    AppCache.clearWalletLoginID();
                                }
                            }
                        } else {
                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                                Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), error.getMessage() + "(" + error.getCode() + ")");
                            }
                        }
                    }
                });
            } catch (NullArgumentException e) {
                e.printStackTrace();
                if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                    progressDialog.dismiss();
                }
                makePaymentByMssPayLayout.setEnabled(true);
            }
        }
    }

    /**
     * Initialises the SDK with the stored wallet ID and logs in on success if no login ID is
     * stored yet.
     */
    private void initSdkWithAutoLogin() {
        // The dialog is created once and reused across retries. It is indeterminate and cannot be
        // cancelled by the user.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
        }
        String walletId = AppCache.getString("WALLET_ID_PREF");
        try {
            SSMobileWalletSdk.performInit(mActivity, Constants.MSS_PAY_PMK, walletId, new SSWalletSdkListener() {
                @Override
                public String onSubmitRequest(String requestPayload, String url) {
                    Util.log("***** PerformInitWithAutoLogin : onSubmitRequest : payloadUrl : " + url);
                    if (requestPayload != null) {
                        // start / trigger payload to the given URL
                        return Util.callPassingPayload(requestPayload, url, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                    }
                    return null;
                }

                @Override
                public void onResponseCompleted(SSResponseVO sSResponseVO) {
                    Util.log("***** PerformInitWithAutoLogin onResponseComplete ******");
                    // If a login ID is already stored, init completion triggers nothing further
                    // here.
                    if (!AppCache.isWalletLogin()) {
                        performLoginWallet();
                    }
                }

                @Override
                public void onError(SSError error) {
                    Util.log("***** PerformInitWithAutoLogin : onError : " + error.getMessage() + " | " + error.getCode());
                    if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                        progressDialog.dismiss();
                    }
                    if (AppCache.isHaveWalletInfo()) {
                        AppCache.clearWalletInfo();
                    }
                    if (error.getType() == SSErrorType.SSErrorTypeApplication) {
                        // Access denied clears any stored login ID and reruns init. Because the
                        // login ID is now empty, a successful retry goes on to performLoginWallet,
                        // and the existing progress dialog is reused rather than recreated.
                        if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                AppCache.clearWalletLoginID();
                            }
                            initSdkWithAutoLogin();
                        } else if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)) {
                            // The rooted flag is stored even when the user is off the home tab and
                            // no alert is shown.
                            AppCache.putBoolean("ROOTED_PHONE_PREF", true);
                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setCancelable(false);
                                builder.setTitle(getString(R.string.alert_dialog_info_title));
                                builder.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
                                builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (AppCache.isWalletLogin()) {
                                            AppCache.clearWalletLoginID();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        }
                    } else {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(error.getMessage() + "(" + error.getCode() + ")");
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // For non-application errors, the same access-denied retry
                                    // runs only after the user taps OK.
                                    if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                        if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                            AppCache.clearWalletLoginID();
                                        }
                                        initSdkWithAutoLogin();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                }
            });
        } catch (NullArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs in with the stored wallet ID, then routes to top-up, wallet open or sync, or CDCVM
     * validation.
     */
    private void performLoginWallet() {
        SSLoginModelVO vo = new SSLoginModelVO();
        // Login ID and type are set only when a non-empty wallet ID is stored; otherwise the model
        // is sent with neither set.
        if (AppCache.getString("WALLET_ID_PREF") != null && AppCache.getString("WALLET_ID_PREF").length() > 0) {
            vo.setLoginId(AppCache.getString("WALLET_ID_PREF"));
            vo.setLoginType(SSMobileWalletCoreEnumType.LoginType.LoginTypeWalletId);
        }
        try {
            SSMobileWalletSdk.performLogin(mActivity, vo, new SSWalletSdkLoginListener() {
                @Override
                public String onSubmitRequest(String requestPayload, String url) {
                    // Login payloads go to the init endpoint constant, the same one performInit
                    // uses.
                    Util.log("*** PerformLogin : onSubmitRequest : payloadUrl : " + url);
                    if (requestPayload != null) {
                        // start / trigger payload to the given URL
                        return Util.callPassingPayload(requestPayload, url, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                    }
                    return null;
                }

                @Override
                public void shouldPerformOTPValidation(SSOtpModelVO sSOtpModelVO) {
                    Util.log("*** PerformLogin : shouldPerformOTPValidation ***");
                    Util.log("*** SSOtpModelVO :: " + gson.toJson(sSOtpModelVO));
                    if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                        progressDialog.dismiss();
                    }

                    // The top-up intent is dropped once OTP validation is needed, so a later login
                    // completion will not open top-up.
                    isWalletTopUp = false;
                    Intent intent = new Intent(getContext(), WalletOtpValidateActivity.class);
                    intent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_OTP_MODEL, gson.toJson(sSOtpModelVO));
                    intent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_FROM_WHERE, Constants.WALLET_LOGIN_OTP_VALIDATE_FROM_HOME_FRAGMENT);
                    // Request codes 333, 444 and 777 tell apart the results of the payment, OTP
                    // and top-up screens.
                    startActivityForResult(intent, 444);
                }

                @Override
                public void onResponseCompleted(SSResponseVO sSResponseVO) {
                    SSLoginModelVO vo = (SSLoginModelVO) sSResponseVO;
                    Util.log("*** PerformLogin : onResponseCompleted ***");
                    Util.log("*** SSLoginModelVO :: " + gson.toJson(vo));

                    // A null or empty login ID leaves the previously stored value in place.
                    if (vo.getLoginId() != null && vo.getLoginId().length() > 0) {
                        AppCache.putString("WALLET_LOGIN_ID_PREF", vo.getLoginId());
                    }

                    // Top-up takes priority over a card tap. Each flag is reset before its action
                    // so the next login does not repeat it.
                    if (isWalletTopUp) {
                        if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                            progressDialog.dismiss();
                        }
                        isWalletTopUp = false;
                        startActivityForResult(new Intent(getActivity(), WalletTopUpActivity.class), 777);
                    } else {
                        if (isMssPayCardClicked) {
                            isMssPayCardClicked = false;

                            // Non-empty cached wallet JSON means the wallet can open directly;
                            // otherwise it is synced first.
                            if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") != null && AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() != 0) {
                                performOpenMssWallet();
                            } else {
                                performSyncDataNormal();
                            }
                        } else {
                            performCdcvmValidation();
                        }
                    }
                }

                @Override
                public void onError(SSError error) {
                    Util.log("*** PerformLogin : onError - " + error.getMessage());
                    if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                        progressDialog.dismiss();
                    }
                    isWalletTopUp = false;
                    // Application-type login errors are silent; other error types show an alert on
                    // the home tab.
                    if (error.getType() != SSErrorType.SSErrorTypeApplication) {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), error.getMessage() + "(" + error.getCode() + ")");
                        }
                    }
                }
            });
        } catch (NullArgumentException e) {
            // Only the dialog is dismissed here; the payment card's enabled state is left as it
            // was.
            if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                progressDialog.dismiss();
            }
            e.printStackTrace();
        }
    }

    /**
     * Sends fcmToken to the server. On success the server's non-empty registration_id is stored;
     * on failure fcmTokenLocal is stored, so a token is saved in both cases.
     */
    private void touch(String fcmToken, final String fcmTokenLocal) {
        AppApi.touch(fcmToken, new DataHandler<FcmNotificationDTO>(FcmNotificationDTO.class) {
            @Override
            public void onSuccess(FcmNotificationDTO fcmNotificationDTO) {
                Util.log("*** Save fcm token success ***");
                if (fcmNotificationDTO != null && fcmNotificationDTO.registration_id != null && fcmNotificationDTO.registration_id.length() > 0) {
                    AppCache.putString("FCM_NOTIFICATION_TOKEN_PREF", fcmNotificationDTO.registration_id);
                }
            }

            @Override
            public void onFailure(FcmNotificationDTO error) {
                Util.log("*** Save fcm token failed ***");
                AppCache.putString("FCM_NOTIFICATION_TOKEN_PREF", fcmTokenLocal);
            }
        });
    }

    private void retrieveMerchantInfoViaQrcode(String qrCode) {
        AppApi.retrieveMerchantInfoViaQrCode(qrCode, new DataHandler<MerchantInfoViaQrCodeDTO>(MerchantInfoViaQrCodeDTO.class) {
            @Override
            public void onSuccess(MerchantInfoViaQrCodeDTO merchantInfoViaQrCodeDTO) {
                Util.log("*** Retrieve Outlet Info Via QrCode Success ***");
                if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                    progressDialog.dismiss();
                }

                // A successful call with a null body is handled like an invalid QR code, or as a
                // connectivity problem when the device is offline.
                if (merchantInfoViaQrCodeDTO != null) {
                    Intent intent = new Intent(getActivity(), MakePaymentTransactionActivity.class);
                    intent.putExtra(MakePaymentTransactionActivity.INTENT_PARAMS_OUTLET_INFO, gson.toJson(merchantInfoViaQrCodeDTO));
                    intent.putExtra(MakePaymentTransactionActivity.INTENT_PARAMS_PAYMENT_TYPE, Constants.PAYMENT_TYPE_CASH_POINT_PAYMENT);
                    startActivityForResult(intent, 333);
                } else {
                    if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                        if (Util.isOnline(mActivity)) {
                            Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_invalid_qrcode_error_message));
                        } else {
                            Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_no_internet_connection_message));
                        }
                    }
                }
            }

            @Override
            public void onFailure(MerchantInfoViaQrCodeDTO error) {
                Util.log("*** Retrieve Outlet Info Via QrCode Failed ***");
                if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                    progressDialog.dismiss();
                }
                if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                    // The server's detail message is preferred. Only an empty one falls back to
                    // the invalid-QR or no-connection text.
                    if (error.detail != null && error.detail.length() > 0) {
                        Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), error.detail);
                    } else {
                        if (Util.isOnline(mActivity)) {
                            Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_invalid_qrcode_error_message));
                        } else {
                            Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_no_internet_connection_message));
                        }
                    }
                }
            }
        });
    }
}
