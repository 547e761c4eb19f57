/*
 * Runs the launch sequence: a remote version check, an optional store update prompt, a one-time
 * runtime permission request, then a 2000 ms delayed hand-off to the login or tabbed main screen,
 * carrying notification extras and deep-link ids along. The flags isClickUpdate, active and
 * pendingVersionCheck tie that sequence to the activity lifecycle, so an update prompt is only
 * shown while visible and the flow resumes after returning from the store. A country picker and a
 * wallet SDK chain (initializeSdk, initSdkFirstTime, performLogoutWallet, callLogout) are side
 * paths whose successful or access-denied endings feed back into appVersionChecking.
 */
package my.aj.mykaddiscover.android.app;

import android.Manifest.permission;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.raltalin.android.http.DataHandler;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.FcmNotificationDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.PermissionChecker;
import my.aj.mykaddiscover.android.utils.Util;
import my.aj.mykaddiscover.android.utils.VersionChecker;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletSDK.SSMobileWalletSdk;
import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.vo.SSConfigVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Holds the activity itself so anonymous listeners and runnables can build dialogs and intents
     * without qualifying the outer class.
     */
    private Context context = this;
    /**
     * Set only when the user taps the update button and leaves for the store; onResume reads it to
     * continue to the permission step on return instead of staying on the splash.
     */
    private boolean isClickUpdate = false;
    /**
     * True between onStart and onStop; the version callback uses it to decide whether a dialog can
     * be shown right now.
     */
    private boolean active = false;
    /**
     * Set when an update was found while the screen was not started; onStart consumes it and
     * reruns the check.
     */
    private boolean pendingVersionCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Removes the translucent status flag and lays the content out full screen behind a
        // transparent status bar, so the splash layout fills the whole display.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.ss_transparent));

        //Re-Init AppCache Service
        AppCache.init(context);

        Util.applyChangeLanguage(this);

        // Starts the chain; every normal path from here ends in goToIntroPage or goToMainPage.
        appVersionChecking();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before continuing so later resumes do not repeat the step; a user
        // who returns from the store without updating still proceeds to the permission check.
        if(isClickUpdate) {
            isClickUpdate = false;
            checkMultiPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the raw result to PermissionChecker, which calls isComplete once the request is
        // finished; the stored flag of 1 makes every later launch skip straight to goToMainPage.
        PermissionChecker.onMultiRequestPermissionResult(requestCode, permissions, grantResults, new PermissionChecker.MyPermissionListener() {
            @Override
            public void isComplete() {
                Util.log("***** Permission Result Callback ******");
                AppCache.putInt("FIRST_TIME_ASK_PERMISSION", 1);
                goToIntroPage();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // active is set before the pending check reruns, so the rerun's callback sees a visible
        // screen and can show its dialog instead of deferring again.
        active = true;
        if(pendingVersionCheck) {
            pendingVersionCheck = false;
            appVersionChecking();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    private void appVersionChecking() {
        // The listener is invoked with the check's result; updateAvailable true leads to the
        // prompt (or a deferral), false goes straight to the permission step.
        VersionChecker versionChecker = new VersionChecker(context, new VersionChecker.VersionUpdateListener() {
            @Override
            public void isVersionUpdateAvailable(boolean updateAvailable) {
                // If an update exists but the screen is not visible, no dialog is shown and the
                // check is run again when the screen is next started.
                if(updateAvailable) {
                    if(active){
                        // The dialog is built through runOnUiThread so it is created on the main
                        // thread whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                // Not cancelable, so the user must choose one of the two buttons
                                // and the flow cannot stall on a dismissed dialog.
                                builder.setCancelable(false);
                                builder.setTitle(getString(R.string.alert_dialog_new_version_title));
                                builder.setMessage(getString(R.string.alert_dialog_new_version_available_message));
                                // The positive button carries the "next time" label and skips the
                                // update, continuing with the permission check.
                                builder.setPositiveButton(getString(R.string.alert_dialog_next_time_button_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        checkMultiPermission();
                                    }
                                });
                                builder.setNegativeButton(getString(R.string.update_button_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Set before leaving so onResume knows to continue once
                                        // the user comes back from the store.
                                        isClickUpdate = true;
                                        dialog.dismiss();

                                        try {
                                            if (getPackageName() != null) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                // Tries the store app's market URI first; if no app
                                                // handles it, startActivity throws and the catch
                                                // block opens the same package page over https in a
                                                // browser instead.
                                                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                                context.startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            if (getPackageName() != null) {
                                                e.printStackTrace();
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                                context.startActivity(intent);
                                            }
                                        }
                                    }
                                });
                                builder.show();
                            }
                        });
                    } else {
                        // No dialog while stopped; onStart will rerun the whole check.
                        pendingVersionCheck = true;
                    }
                } else {
                    checkMultiPermission();
                }
            }
        });
        versionChecker.execute();
    }

    private void checkMultiPermission() {
        // ask permission is not done yet
        if(AppCache.getInt("FIRST_TIME_ASK_PERMISSION") == 0) {
            // Runtime permission prompts exist only from API 23; on older versions permissions are
            // granted at install, so the flag is just recorded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Requests location, storage, camera, phone call and phone state in one batch; the
                // listener runs when the batch completes, and onRequestPermissionsResult may also
                // complete it.
                PermissionChecker.permissionsMultiCheck(this, PermissionChecker.asArray(permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION, permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE, permission.CAMERA, permission.CALL_PHONE, permission.READ_PHONE_STATE), new PermissionChecker.MyPermissionListener() {
                    @Override
                    public void isComplete() {
                        AppCache.putInt("FIRST_TIME_ASK_PERMISSION", 1);
                        goToIntroPage();
                    }
                });
            } else {
                AppCache.putInt("FIRST_TIME_ASK_PERMISSION", 1);
                goToIntroPage();
            }
        } else {
            // Returning launches go to goToMainPage, which chooses between the tabbed screen and
            // login from the stored member data.
            goToMainPage();
        }
    }

    private void goToIntroPage() {
        // Launches that carry a deep link or notification extras take the main path, which
        // forwards them to the next screen.
        if(getIntent() != null && (getIntent().getExtras() != null || getIntent().getData() != null)) {
            goToMainPage();
            return;
        }
        // The 2000 ms delay keeps the splash on screen; finish removes the splash so Back from
        // login does not return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(context, LoginActivity.class);
                startActivity(mainIntent);
                finish();
            }
        }, 2000);

    }

    private void goToMainPage() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent;
                // A non-empty stored member JSON counts as logged in and opens TabHostActivity;
                // null or empty opens LoginActivity.
                if(AppCache.getString("MEMBER_JSON_PREF") != null && AppCache.getString("MEMBER_JSON_PREF").length() > 0) {
                    mainIntent = new Intent(context, TabHostActivity.class);
                } else {
                    mainIntent = new Intent(context, LoginActivity.class);
                }

                // CLEAR_TOP with NEW_TASK removes activities above an existing instance of the
                // target, so a notification or deep link does not stack a second copy on top.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if(getIntent() != null) {
                    //Click Notification
                    if(getIntent().getExtras() != null) {
                        // getString returns null for an absent key, so a launch with unrelated
                        // extras forwards null transaction id and action values.
                        mainIntent.putExtra(Constants.NOTIFICATION_INTENT_PARAMS_TRANS_ID, getIntent().getExtras().getString("transaction_id"));
                        mainIntent.putExtra(Constants.NOTIFICATION_INTENT_PARAMS_TRANS_ACTION, getIntent().getExtras().getString("transaction_action"));
                    }

                    //Deep Linking
                    if(getIntent().getData() != null && getIntent().getData().getScheme() != null && getIntent().getData().getHost() != null) {

                        if(getIntent().getData().getScheme().equalsIgnoreCase("https") && getIntent().getData().getHost().equalsIgnoreCase("deeplink-a.example")) {
                            Util.log("****** Deep Linking URL : " + getIntent().getData().toString() + " | Merchant Id : " + getIntent().getData().getLastPathSegment());
                            mainIntent.putExtra(Constants.DEEP_LINK_INTENT_PARAMS_MERCHNAT_ID, getIntent().getData().getLastPathSegment());

                        } else if(getIntent().getData().getScheme().equalsIgnoreCase("https") && getIntent().getData().getHost().equalsIgnoreCase("deeplink-b.example")) {
                            // A URL containing "?ref=" is treated as a referral rather than a
                            // merchant link.
                            if(getIntent().getData().toString().contains("?ref=")) {
                                String url = getIntent().getData().toString();
                                // Cuts from the last "?ref=" and removes the marker, e.g.
                                // ".../invite?ref=AB12" gives "AB12"; anything after the value,
                                // such as "&x=1", stays in the id.
                                String refId = url.substring(url.lastIndexOf("?ref=")).replace("?ref=","");
                                Util.log("****** Deep Linking URL : " + getIntent().getData().toString() + " | Referral Id : " + refId);

                                // A referral value of "none" (any case) is logged but not
                                // forwarded.
                                if(!refId.equalsIgnoreCase("none")) {
                                    mainIntent.putExtra(Constants.DEEP_LINK_INTENT_PARAMS_REFERRAL_ID, refId);
                                }
                            } else {
                                Util.log("****** Deep Linking URL : " + getIntent().getData().toString() + " | Merchant Id : " + getIntent().getData().getLastPathSegment());
                                mainIntent.putExtra(Constants.DEEP_LINK_INTENT_PARAMS_MERCHNAT_ID, getIntent().getData().getLastPathSegment());
                            }

                        } else if(getIntent().getData().getScheme().equalsIgnoreCase("https") && getIntent().getData().getHost().equalsIgnoreCase("deeplink-b-test.example")) {
                            // Same referral and merchant handling as the previous host, applied to
                            // the test host.
                            if(getIntent().getData().toString().contains("?ref=")) {
                                String url = getIntent().getData().toString();
                                String refId = url.substring(url.lastIndexOf("?ref=")).replace("?ref=","");
                                Util.log("****** Deep Linking URL : " + getIntent().getData().toString() + " | Referral Id : " + refId);

                                if(!refId.equalsIgnoreCase("none")) {
                                    mainIntent.putExtra(Constants.DEEP_LINK_INTENT_PARAMS_REFERRAL_ID, refId);
                                }
                            } else {
                                Util.log("****** Deep Linking URL : " + getIntent().getData().toString() + " | Merchant Id : " + getIntent().getData().getLastPathSegment());
                                mainIntent.putExtra(Constants.DEEP_LINK_INTENT_PARAMS_MERCHNAT_ID, getIntent().getData().getLastPathSegment());
                            }

                        } else if("mysmartshopper".equalsIgnoreCase(getIntent().getData().getScheme()) && "merchant".equalsIgnoreCase(getIntent().getData().getHost())) {
                            // For the custom scheme the merchant id comes from query parameter m;
                            // getQueryParameter returns null when it is absent, and that null is
                            // forwarded.
                            String merchantID = getIntent().getData().getQueryParameter("m");
                            Util.log("*** Deep Linking URL : " + getIntent().getData().toString() + " | param : " + merchantID);
                            mainIntent.putExtra(Constants.DEEP_LINK_INTENT_PARAMS_MERCHNAT_ID, merchantID);
                        }
                    }
                }

                startActivity(mainIntent);
                finish();
            }
        }, 2000);
    }

    /**
     * Shows a country picker with its close icon hidden and cancel disabled, so the dialog can
     * only be left by choosing a country; isNeedLogout decides whether choosing the second country
     * also resets the wallet session.
     */
    private void countryDialogSelection(final boolean isNeedLogout) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_country_selection, null);
        builder.setView(dialogView);

        final CustomFontTextView countryMalaysia = (CustomFontTextView)dialogView.findViewById(R.id.countryMalaysia);
        final CustomFontTextView countryIndonesia = (CustomFontTextView)dialogView.findViewById(R.id.countryIndonesia);
        AppImageView closeIcon = (AppImageView)dialogView.findViewById(R.id.closeIcon);
        closeIcon.setVisibility(View.GONE);

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        countryMalaysia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Selected Malaysia
                countryMalaysia.setBackgroundResource(R.drawable.rp_sorting_selected_background);
                countryMalaysia.setTextColor(ContextCompat.getColor(SplashScreenActivity.this.context, R.color.colorWhite));
                //Unselected Indonesia
                countryIndonesia.setBackgroundResource(R.drawable.rp_sorting_unselected_background);
                countryIndonesia.setTextColor(ContextCompat.getColor(SplashScreenActivity.this.context, R.color.my_primary_color));

                // An existing country is changed through updateSelectedCountry; a first choice is
                // written directly under COUNTRY_PREF.
                if(AppCache.isHaveCountry()) {
                    AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_MALAYSIA);
                } else {
                    AppCache.putString("COUNTRY_PREF", Constants.COUNTRY_CODE_MALAYSIA);
                }
                appVersionChecking();
                dialog.dismiss();
            }
        });

        countryIndonesia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Selected Indonesia
                countryIndonesia.setBackgroundResource(R.drawable.rp_sorting_selected_background);
                countryIndonesia.setTextColor(ContextCompat.getColor(SplashScreenActivity.this.context, R.color.colorWhite));
                //Unselected Malaysia
                countryMalaysia.setBackgroundResource(R.drawable.rp_sorting_unselected_background);
                countryMalaysia.setTextColor(ContextCompat.getColor(SplashScreenActivity.this.context, R.color.my_primary_color));

                if(AppCache.isHaveCountry()) {
                    AppCache.updateSelectedCountry(Constants.COUNTRY_CODE_INDONESIA);
                } else {
                    AppCache.putString("COUNTRY_PREF", Constants.COUNTRY_CODE_INDONESIA);
                }

                // With isNeedLogout the wallet SDK chain runs instead; its completion path ends in
                // callLogout, which itself reruns appVersionChecking.
                if(isNeedLogout) {
                    //Init SDK
                    initializeSdk();
                } else {
                    appVersionChecking();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Configures the wallet SDK with the application context, logging off, the app name as its
     * unique name and an "en" locale, then initialises it asynchronously.
     */
    private void initializeSdk() {
        try {
            // Create a config object for Mobile Wallet SDK use
            SSConfigVO ssConfigVO = new SSConfigVO();

            // Get Context
            ssConfigVO.setApplicationContext(getApplicationContext());
            // Disable logging output
            ssConfigVO.setEnableLogging(false);
            // Set your application unique name for FASSPAY to identify
            ssConfigVO.setAppUniqueName(getString(R.string.app_name));
            // Set your application default locale
            ssConfigVO.setApplicationLocale("en");

            // Initialize MSS Pay SDK
            SSMobileWalletSdk.initializeSdk(ssConfigVO, new SSWalletSdkListener() {

                @Override
                public String onSubmitRequest(String payload, String payloadUrl) {
                    return  null;
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {
                    Util.log("***** FASSPAY sdk initialize success ******");
                    //Initialize For First Time
                    initSdkFirstTime();
                }

                @Override
                public void onError(SSError ssError) {
                    // On error the chain only logs, so no further step runs and the splash stays
                    // where it is.
                    Util.log("***** FASSPAY sdk initialize failed : " + ssError.getMessage());
                }
            });
        } catch (NullArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the SDK's init with the stored wallet id and the PMK constant; success continues to
     * performLogoutWallet, while errors clear wallet data and show or skip dialogs by error type.
     */
    private void initSdkFirstTime() {
        String walletId = AppCache.getString("WALLET_ID_PREF");

        try {
            SSMobileWalletSdk.performInit(context, Constants.MSS_PAY_PMK, walletId, new SSWalletSdkListener() {
                // Handle Perform Init Response for Merchant Server
                @Override
                public String onSubmitRequest(String payload, String payloadUrl) {
                    Util.log("***** PerformInitFirstTime : " + "onSubmitRequest : payloadUrl : " + payloadUrl);

                    if (payload != null) {
                        // Send PMK Response to Merchant Server after SDK Perform Init
                        return Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_INIT);
                    }
                    return null;
                }

                // Handle Perform Init Response for Client App
                @Override
                public void onResponseCompleted(SSResponseVO responseVO) {
                    Util.log("***** PerformInitFirstTime onResponseCompleted ******");

                    //Call Perform Logout
                    performLogoutWallet();
                }

                // Handle Error Response for Client App
                @Override
                public void onError(SSError ssError) {
                    Util.log("***** PerformInitFirstTime : " + "onError : " + ssError.getMessage() + " | " + ssError.getCode());
                    // Stored wallet info is dropped on any init error before the error type is
                    // inspected.
                    if(AppCache.isHaveWalletInfo()) {
                        AppCache.clearWalletInfo();
                    }

                    // Application errors are handled silently or with a fixed message; any other
                    // type shows the SDK message with its code in brackets, e.g. "Message(code)".
                    if(ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                        if(ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if(AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                AppCache.clearWalletLoginID();
                            }
                            // Access denied is the only application error that continues the
                            // launch flow; it clears the stored login id first.
                            appVersionChecking();

                        } else if(ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)) {
                            // Marks the device as rooted and shows an info dialog; the flag is
                            // written again when OK is tapped, and the flow does not continue from
                            // here.
                            AppCache.putBoolean("ROOTED_PHONE_PREF", true);

                            final AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this.context);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppCache.putBoolean("ROOTED_PHONE_PREF", true);
                                    //Clear Wallet Login
                                    if(AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }

                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        } else {
                            // Other application errors only clear the wallet login, with no dialog
                            // and no further step.
                            if(AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }
                        }
                    } else {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this.context);
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.alert_dialog_info_title));
                        builder.setMessage(ssError.getMessage() + "("+ssError.getCode()+")");
                        builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Mirrors the application-error branch after the user acknowledges
                                // the message: access denied clears the login id and reruns the
                                // version check, any other code only clears the wallet login.
                                if(ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    if(AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                        AppCache.clearWalletLoginID();
                                    }
                                    appVersionChecking();
                                } else {
                                    if(AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
            });
        } catch (NullArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the wallet out through the SDK only when a wallet login is stored; either way
     * callLogout runs next, so the app-level logout happens even without a wallet session.
     */
    private void performLogoutWallet() {
        if(AppCache.isWalletLogin()) {
            String walletId = AppCache.getString("WALLET_ID_PREF");

            try {
                SSMobileWalletSdk.performLogout(SplashScreenActivity.this, walletId, new SSWalletSdkListener() {
                    @Override
                    public String onSubmitRequest(String payload, String payloadUrl) {
                        Util.log("*** PerformLogout : onSubmitRequest : payloadUrl : " + payloadUrl);
                        String response = null;
                        if (payload != null) {
                            // Send SDK Response to Merchant Server after SDK Perform Logout
                            response = Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_LOGOUT);
                        }
                        return response;
                    }

                    @Override
                    public void onResponseCompleted(SSResponseVO responseVO) {
                        Util.log("*** PerformLogout : onResponseCompleted ***");
                        //Clear Wallet Data
                        AppCache.clearWalletInfo();
                        AppCache.clearWalletLoginID();
                        AppCache.clearWalletId();

                        callLogout();
                    }

                    @Override
                    public void onError(SSError ssError) {
                        Util.log("*** PerformLogout : onError - " + ssError.getMessage() + " | " + ssError.getCode());
                        //Clear Wallet Data
                        AppCache.clearWalletInfo();
                        AppCache.clearWalletLoginID();
                        AppCache.clearWalletId();

                        callLogout();
                    }
                });
            } catch (NullArgumentException e) {
                e.printStackTrace();
            }
        } else {
            callLogout();
        }
    }

    private void callLogout() {
        // Calls the app's logout API; success and failure both clear user data and rerun the
        // version check, so the splash proceeds whether or not the server call worked.
        AppApi.logout(new DataHandler<FcmNotificationDTO>(FcmNotificationDTO.class) {
            @Override
            public void onSuccess(FcmNotificationDTO fcmNotificationDTO) {
                Util.log("*** Call Logout and Delete FCM Token Success in Splash Screen ***");
                AppCache.clearUserData();

                //Next Step - Verify App Version
                appVersionChecking();
            }

            @Override
            public void onFailure(FcmNotificationDTO data) {
                Util.log("*** Call Logout and Delete FCM Token Failed in Splash Screen ***");
                AppCache.clearUserData();

                //Next Step - Verify App Version
                appVersionChecking();
            }
        });
    }
}
