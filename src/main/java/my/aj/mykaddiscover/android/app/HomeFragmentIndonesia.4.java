package my.aj.mykaddiscover.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletSDK.SSMobileWalletSdk;
import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSyncDataListener;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletCardModelVO;

/**
 * Indonesian home fragment. Handles the wallet startup flow:
 * syncing wallet data, initialising the wallet SDK and handling the resulting errors.
 */
public class HomeFragmentIndonesia extends Fragment {

    // Miscellaneous Variables
    protected Activity mActivity;
    /**
     * Shared by every flow in this class. It stays null until the first ProgressDialog.show, and
     * dismiss never resets it, so initSdk can show the same instance again later.
     */
    private ProgressDialog progressDialog;
    /**
     * One-shot flag read by performSyncDataNormal. It is cleared right after the dialog is shown,
     * so only the first sync after it is set shows a dialog from there.
     */
    private boolean isBackFromOTP = false;

    // Wallet Layout
    private MaterialCardView makePaymentByMssPayLayout;
    /**
     * Used both to log the sync result and to turn it into the JSON string stored by
     * AppCache.saveUserWalletData.
     */
    private Gson gson;

    /**
     * Use to sync wallet data of a logged-in wallet
     */
    private void performSyncDataNormal() {
        // Only this case opens a dialog here. Otherwise the sync runs with whatever dialog, if
        // any, is already held.
        if (isBackFromOTP) {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
            isBackFromOTP = false;
        }

        // The SDK is only called for a logged-in user with a stored wallet ID. In any other case
        // the method returns without doing anything.
        if (AppCache.isWalletLogin() && AppCache.isHaveWalletID()) {
            try {
                SSMobileWalletSdk.performSyncData(mActivity, AppCache.getString("WALLET_ID_PREF"), new SSWalletSdkSyncDataListener() {
                    @Override
                    public String onSubmitRequest(String payloadString, String payloadUrl) {
                        Util.log("*** PerformSyncDataNormal : onSubmitRequest : payloadUrl : " + payloadUrl);
                        // A null payload returns null without a server call. Otherwise the result
                        // of Util.callPassingPayload against the sync-data endpoint goes straight
                        // back to the SDK.
                        String authorizationToken = null;
                        if (payloadString != null) {
                            authorizationToken = Util.callPassingPayload(payloadString, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                            return authorizationToken;
                        }
                        return authorizationToken;
                    }

                    @Override
                    public String onSubmitCheckStatusRequest(String headerValue, String encryptedData) {
                        // The header value goes in the payload position and the encrypted data in
                        // the URL position of the same helper and sync-data endpoint.
                        Util.log("*** PerformSyncDataNormal : onSubmitCheckStatusRequest : payloadUrl : " + encryptedData);
                        String authorizationToken = null;
                        if (headerValue != null) {
                            authorizationToken = Util.callPassingPayload(headerValue, encryptedData, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                            return authorizationToken;
                        }
                        return authorizationToken;
                    }

                    @Override
                    public String onSubmitUpdateCdcvmRequest(String s, String s1) {
                        // No request is sent for this callback. The SDK gets null.
                        return null;
                    }

                    @Override
                    public void onResponseCompleted(SSResponseVO ssResponseVO) {
                        // The cast expects the sync response to be a SSWalletCardModelVO. Any
                        // other subtype throws ClassCastException.
                        SSWalletCardModelVO result = (SSWalletCardModelVO) ssResponseVO;
                        Util.log("*** PerformSyncDataNormal : onResponseCompleted ***");
                        Util.log("*** SSWalletCardModelVO :: " + gson.toJson(result));

                        // Clear / Reset Wallet Info Data into Model
                        AppCache.clearWalletInfo();

                        // Save wallet data result into shared preference
                        AppCache.saveUserWalletData(gson.toJson(result));
                        // The wallet opens only after the old info is cleared and the new JSON is
                        // saved.
                        performOpenMssWallet();
                    }

                    @Override
                    public void onError(SSError ssError) {
                        Util.log("*** PerformSyncDataNormal : onError - " + ssError.getMessage() + " | " + ssError.getCode());
                        // A failed sync drops any cached wallet info.
                        if (AppCache.isHaveWalletInfo()) {
                            AppCache.clearWalletInfo();
                        }

                        // The dialog is dismissed only while the home tab is current in either tab
                        // set. From another tab it stays up.
                        if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                            progressDialog.dismiss();
                        }

                        // The pay card is re-enabled on every error result, whatever the error
                        // type.
                        makePaymentByMssPayLayout.setEnabled(true);
                        // Application errors show no dialog. Only access-denied acts further, by
                        // clearing the login ID and reinitialising with auto-login. Other
                        // application codes stop here.
                        if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                            if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                // The stored login ID is cleared only when it is present and
                                // non-empty.
                                if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                    AppCache.clearWalletLoginID();
                                }
                                initSdkWithAutoLogin();
                            }
                        } else {

                            // Non-application errors are shown with the message and code, and only
                            // while the home tab is current.
                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setCancelable(false);
                                builder.setTitle(getString(R.string.alert_dialog_info_title));
                                builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                                builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        // An access-denied code arriving as a non-application
                                        // error is handled the same way, but only after the user
                                        // taps OK.
                                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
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
            } catch (NullArgumentException ex) {
                // A NullArgumentException from the SDK gets the same cleanup as an error callback:
                // log, dismiss on the home tab, re-enable the card.
                ex.printStackTrace();
                if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                    progressDialog.dismiss();
                }

                makePaymentByMssPayLayout.setEnabled(true);
            }
        }
    }

    /**
     * Use to initial SDK
     */
    private void initSdkFirstTime() {
        // The wallet ID is passed as read, with no null or empty check.
        String walletId = AppCache.getString("WALLET_ID_PREF");
        try {
            SSMobileWalletSdk.performInit(mActivity, Constants.MSS_PAY_PMK, walletId, new SSWalletSdkListener() {
                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    Util.log("***** PerformInitFirstTime onResponseCompleted ******");
                    // This records that the SDK has been initialised, using the key name as its
                    // own value.
                    AppCache.putString("MSS_IS_INITIALIZED_SDK", "MSS_IS_INITIALIZED_SDK");
                    // A logged-in user goes to the first-time sync. A stored wallet ID without
                    // login goes through initSdk, which runs performInit again and then logs in.
                    // With neither, the wallet opens directly.
                    if (AppCache.isWalletLogin()) {
                        performSyncDataFirstTime();
                    } else {
                        if (AppCache.isHaveWalletID()) {
                            initSdk();
                        } else {
                            performOpenMssWallet();
                        }
                    }
                }

                @Override
                public String onSubmitRequest(String payloadString, String payloadUrl) {
                    Util.log("***** PerformInitFirstTime : onSubmitRequest : payloadUrl : " + payloadUrl);
                    String authorizationToken = null;
                    if (payloadString != null) {
                        authorizationToken = Util.callPassingPayload(payloadString, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                        return authorizationToken;
                    }
                    return authorizationToken;
                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("***** PerformInitFirstTime : onError : " + ssError.getMessage() + " | " + ssError.getCode());

                    // As with sync, any init error drops cached wallet info.
                    boolean isHaveWalletInfo = AppCache.isHaveWalletInfo();
                    if (isHaveWalletInfo) {
                        AppCache.clearWalletInfo();
                    }

                    if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                        progressDialog.dismiss();
                    }

                    makePaymentByMssPayLayout.setEnabled(true);
                    if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                AppCache.clearWalletLoginID();
                            }
                            // Here access-denied moves to the auto-login init. initSdk instead
                            // retries itself.
                            initSdkWithAutoLogin();
                        } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)) {
                            // The rooted flag is stored before the tab check, so it is set even
                            // when no dialog is shown.
                            AppCache.putBoolean("ROOTED_PHONE_PREF", true);

                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setCancelable(false);
                                builder.setTitle(getString(R.string.alert_dialog_info_title));
                                builder.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
                                builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Tapping OK stores the rooted flag again and logs out a
                                        // logged-in wallet.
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
                            // Other application error codes only log out a logged-in wallet, with
                            // no message.
                            if (AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }
                        }
                    } else {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                        if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                            AppCache.clearWalletLoginID();
                                        }
                                        initSdkWithAutoLogin();
                                    } else {
                                        // Non-application errors other than access-denied also log
                                        // the wallet out once OK is tapped.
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
            });
        } catch (NullArgumentException ex) {
            ex.printStackTrace();
            if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                progressDialog.dismiss();
            }

            makePaymentByMssPayLayout.setEnabled(true);
        }
    }

    /**
     * Use to initial SDK
     */
    private void initSdk() {
        // An existing dialog is kept as is. It is not shown again here, so one dismissed earlier
        // stays hidden until a later show.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
        }
        String walletId = AppCache.getString("WALLET_ID_PREF");
        try {
            SSMobileWalletSdk.performInit(mActivity, Constants.MSS_PAY_PMK, walletId, new SSWalletSdkListener() {
                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    Util.log("***** PerformInit : onResponseCompleted ******");
                    // After init, a stored wallet ID leads to login. Without one the wallet opens
                    // directly.
                    if (AppCache.isHaveWalletID()) {
                        performLoginWallet();
                    } else {
                        performOpenMssWallet();
                    }
                }

                @Override
                public String onSubmitRequest(String payloadString, String payloadUrl) {
                    Util.log("***** PerformInit : onSubmitRequest : payloadUrl : " + payloadUrl);
                    String authorizationToken = null;
                    if (payloadString != null) {
                        authorizationToken = Util.callPassingPayload(payloadString, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                        return authorizationToken;
                    }
                    return authorizationToken;
                }

                @Override
                public void onError(SSError ssError) {
                    Util.log("***** PerformInit : onError : " + ssError.getMessage() + " | " + ssError.getCode());
                    if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                        progressDialog.dismiss();
                    }

                    makePaymentByMssPayLayout.setEnabled(true);
                    if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                AppCache.clearWalletLoginID();
                            }

                            // A dialog dismissed by the check above is shown again before the
                            // retry, or created if none exists.
                            if (progressDialog != null) {
                                progressDialog.show();
                            } else {
                                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                            }
                            // This calls initSdk again. Each further access-denied result repeats
                            // the step.
                            initSdk();
                        } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)) {
                            // On this path the rooted dialog only closes. Unlike initSdkFirstTime,
                            // it leaves the login ID alone.
                            AppCache.putBoolean("ROOTED_PHONE_PREF", true);

                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setCancelable(false);
                                builder.setTitle(getString(R.string.alert_dialog_info_title));
                                builder.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
                                builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        }
                    } else {
                        // Non-application errors are shown only on the home tab. Access-denied
                        // retries initSdk after OK.
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                        if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                            AppCache.clearWalletLoginID();
                                        }
                                        initSdk();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                }
            });
        } catch (NullArgumentException ex) {
            ex.printStackTrace();
            // The card is re-enabled before the dismiss here. The order has no effect on the
            // result.
            makePaymentByMssPayLayout.setEnabled(true);
            if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)) {
                progressDialog.dismiss();
            }
        }
    }
}
