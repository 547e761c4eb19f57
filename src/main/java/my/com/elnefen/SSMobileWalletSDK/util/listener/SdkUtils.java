/*
 * Formats SDK error messages and turns location events into a single result on an ErrorCallback.
 * startLocationMonitoring stores the callback and an enabled flag in the WalletDataStore
 * singleton, clears the static report flag, then installs a listener on the location handler and
 * starts updates. The first wait or error event after a start is forwarded. handleLocationError
 * maps the error code to a resource message, then calls onError while the store is enabled and
 * onSuccess otherwise. Reporting an error marks the location reminder as shown, so
 * isLocationAllowed returns false on later starts unless location is mandatory.
 */
package my.com.elnefen.SSMobileWalletSDK.util.listener;

import android.os.Build;

import java.util.Objects;

import my.com.elnefen.SSMobileAndroidUtilEngine.location.LocationProviderType;
import my.com.elnefen.SSMobileAndroidUtilEngine.location.LocationServiceHandler;
import my.com.elnefen.SSMobileAndroidUtilEngine.location.LocationServiceHandlerListener;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.R;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;

public class SdkUtils {
    // Ensures only the first location error or wait event is reported to the callback
    private static boolean locationErrorReported;

    /**
     * Appends the code in brackets to the localized default message; code E01 gives "<default
     * message> [E01]".
     */
    public static String withErrorCode(String errCode) {
        return getDefaultErrorMessage() + " [" + errCode + "]";
    }

    /**
     * Traced cases: ("E01", "Failed") gives "Failed [E01]". ("E01", "Failed [E01]") is returned
     * unchanged because the code is already present. ("E01", null) gives "Error Code: [E01]".
     * (null, null) gives an empty string.
     */
    public static String appendErrorCode(String errCode, String errMsg) {
        String newMsg;
        if (errMsg != null) {
            newMsg = errMsg;
            if (!newMsg.contains(errCode)) {
                newMsg = newMsg + " [" + errCode + "]";
            }
        } else if (errCode != null) {
            newMsg = "Error Code: [" + errCode + "]";
        } else {
            newMsg = "";
        }
        return newMsg;
    }

    /**
     * Uses the simulated provider when the config turns the default location service off, and the
     * Google provider otherwise; both the delegate and the update start in this class go through
     * here.
     */
    public static final LocationServiceHandler getLocationServiceHandler() {
        return LocationServiceHandler.getInstance(!SdkRuntime.getConfig().isDefaultLocationServiceEnabled() ? LocationProviderType.LocationProviderTypeSimulate : LocationProviderType.LocationProviderTypeGoogle);
    }

    /**
     * Both branches throw NullPointerException for null: from API 23 through
     * Objects.requireNonNull, and below it through throw null, which the language turns into a
     * NullPointerException. Non-null input returns with no effect.
     */
    public static final void requireNonNullCompat(Object obj) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Objects.requireNonNull(obj);
        } else if (obj == null) {
            throw null;
        }
    }

    /**
     * A null callback makes this a no-op. The callback is saved so onLocationPermissionChanged can
     * reach it later. The report flag is cleared before the listener is installed so the first
     * event of this run is not dropped.
     */
    public static final void startLocationMonitoring(final ErrorCallback callback) {
        if (callback != null) {
            WalletDataStore.getInstance().setCallback(callback);
            WalletDataStore.getInstance().setEnabled(isLocationAllowed());
            locationErrorReported = false;
            setLocationDelegate(callback);
        }
    }

    /**
     * Acts only on a denial; a grant does nothing. This synthetic error does not check the report
     * flag, so it reaches the stored callback even after an earlier event was already reported.
     */
    public static final void onLocationPermissionChanged(boolean allowed) {
        if (!allowed) {
            if (SdkRuntime.getLogger().isErrorEnabled()) {
                SdkRuntime.getLogger().error("Error occurred due to location permission disabled!");
            }
            if (WalletDataStore.getInstance().getCallback() != null) {
                handleLocationError(new SSError("SSMobileWalletSdkErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_LOCATION_PERMISSION_DISABLED, null, null, null, null), WalletDataStore.getInstance().getCallback());
            }
        }
    }

    /**
     * Picks the message by error code, ignoring case, then appends the code with no space, giving
     * "<permission denied text>[<code>]". A null error or null code skips the message step. While
     * the store is enabled, the reminder is marked shown before onError; when disabled, onSuccess
     * is called instead. An SSError from the reminder write goes to onError.
     */
    private static void handleLocationError(SSError error, ErrorCallback callback) {
        if (error != null && error.getCode() != null) {
            String errorMsg;

            if (error.getCode().equalsIgnoreCase(SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_LOCATION_SERVICE_DISABLED)) {

                errorMsg = SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_LOCATION_SERVICE_ANDROID_MSG);
            } else if (error.getCode().equalsIgnoreCase(SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_LOCATION_PERMISSION_DISABLED)) {

                errorMsg = SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_PERMISSION_LOCATION_DENIED_MSG);
            } else if (error.getCode().equalsIgnoreCase(SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_GOOGLE_PLAY_SERVICES_NEED_UPDATE)) {

                errorMsg = SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_LOCATION_SERVICE_LOCATION_GOOGLE_PLAY_SERVICES_UPDATE_MSG);
            } else if (error.getCode().equalsIgnoreCase(SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_MOCK_LOCATION_DETECTED)) {

                errorMsg = SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_LOCATION_SERVICE_MOCK_LOCATIONS_ALLOWED_MSG);
            } else {
                errorMsg = getDefaultErrorMessage();
            }

            error.setMessage(errorMsg);
            error.setMessage(error.getMessage() + "[" + error.getCode() + "]");
        }
        try {

            if (WalletDataStore.getInstance().isEnabled()) {

                UserDataHandler.getInstance().setLocationReminderShown(true);
                callback.onError(error);
            } else {
                callback.onSuccess();
            }


        } catch (SSError sse) {
            callback.onError(sse);
        }
    }

    /**
     * Sets the handler's delegate to a listener bound to this callback before starting updates, so
     * events reach the new listener.
     */
    private static void setLocationDelegate(ErrorCallback callback) {
        getLocationServiceHandler().setDelegate(new LocationServiceHandlerListener() {
            @Override
            public void locationServiceHandlerWaitLocationUpdate() {
                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isDebugEnabled()) {
                    SdkRuntime.getLogger().debug("Location wait for update");
                }
                // Waiting for a fix counts as success and uses up the one report allowed per
                // monitoring start; later errors are only logged.
                if (!SdkUtils.locationErrorReported) {
                    SdkUtils.locationErrorReported = true;
                    callback.onSuccess();
                }
            }

            @Override
            public void locationServiceHandlerDidReceiveLocation(String latitude, String longitude, String accuracy) {
                if (SdkRuntime.getLogger().isDebugEnabled()) {
                    SdkRuntime.getLogger().debug("Location received : latitude = " + latitude + " longitude = " + longitude);
                }
            }

            @Override
            public void locationServiceHandlerDidReceiveError(SSError error, boolean isPermissionDeniedForAlways) {
                if (SdkRuntime.getLogger().isErrorEnabled()) {
                    SdkRuntime.getLogger().error("Location error received : " + error.getCode());
                }
                if (!SdkUtils.locationErrorReported) {
                    SdkUtils.locationErrorReported = true;
                    SdkUtils.handleLocationError(error, callback);
                }
            }

            @Override
            public void locationServiceHandlerDidResetLocation() {
                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isDebugEnabled()) {
                    SdkRuntime.getLogger().debug("Location reset");
                }
            }
        });
        getLocationServiceHandler().startLocationUpdates(false);
    }

    /**
     * Returns true when location is mandatory or the reminder has not been shown yet. A read
     * failure returns false; through startLocationMonitoring, that makes later location errors end
     * in onSuccess.
     */
    public static boolean isLocationAllowed() {
        try {
            return SdkRuntime.getConfig().isLocationServiceMandatory() || !UserDataHandler.getInstance().isLocationReminderShown();
        } catch (SSError sse) {
            return false;
        }
    }

    /**
     * Falls back to a fixed English text when no Context is available, so it can be called without
     * one.
     */
    public static String getDefaultErrorMessage() {
        return SdkRuntime.getContext() == null ? "Sorry, an error has occurred. Please contact our support team." : SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_ERROR_MSG_SDK_ERROR);
    }
}
