/*
 * Static device checks and facts for the engine. Network reachability and root detection report
 * their outcome as an SSError, the first by returning it and the second by throwing it. The other
 * helpers read the build, the default locale and time zone, and the screen configuration.
 * Reachability takes its context from AndroidUtilAPI, while the others take it from the caller or
 * need none.
 */
package my.com.elnefen.SSMobileAndroidUtilEngine.common;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

import my.com.elnefen.SSMobileAndroidUtilEngine.AndroidUtilAPI;
import my.com.elnefen.SSMobileAndroidUtilEngine.ui.UIUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;

public final class AndroidDeviceUtil {
    /**
     * getDeviceScreenInfo: the screen width in dp.
     */
    public static final int SCREEN_INFO_WIDTH_DP = 1300;

    /**
     * Checked in order by checkDeviceRooted; the scan stops at the first path that exists, so at
     * most these 12 files are probed.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/.su",
            "/system/usr/we-need-root/su-backup", "/system/xbin/mu", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/su/bin/su", "/system/app/Superuser.apk"
    };

    private AndroidDeviceUtil() {
    }

    /**
     * Null when a network is connected; otherwise error -1009 (not connected).
     */
    public static SSError checkNetworkReachability() {
        // A missing context, a missing connectivity service and no connected active network all
        // fall through to the same -1009 error.
        Context context = AndroidUtilAPI.getContext();
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return null;
            }
        }
        return new SSError("SSMobileAndroidUtilEngine", SSErrorType.SSErrorTypeApplication, "-1009", null,
                "The Internet connection appears to be offline.", null, null);
    }

    /**
     * Throws error 9990 when the system is built with test keys or a su binary or Superuser app
     * is present.
     */
    public static void checkDeviceRooted(Context context) throws SSError {
        // The test-keys tag is checked first; when it is present no file is probed, because the
        // loop condition !rooted ends the scan before it starts.
        boolean rooted = Build.TAGS != null && Build.TAGS.contains("test-keys");
        for (int i = 0; !rooted && i < SU_PATHS.length; i++) {
            rooted = new File(SU_PATHS[i]).exists();
        }
        if (rooted) {
            throw new SSError("SSMobileAndroidUtilEngine", SSErrorType.SSErrorTypeApplication, "9990", null,
                    "Rooted device", null, null);
        }
    }

    public static String getDeviceModel() {
        // Joined with one space, e.g. manufacturer "Maker" and model "M1" give "Maker M1".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceLanguage() {
        // Language code only, without country, e.g. "en" for an en_GB default locale.
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceTimeZoneName() {
        // A zone ID such as "Europe/London", not a display name or an offset.
        return TimeZone.getDefault().getID();
    }

    public static float dpToPixels(Context context, int dp) {
        // Delegates to UIUtil.dpToPixels and returns its float unchanged.
        return UIUtil.dpToPixels(context, dp);
    }

    public static int getDeviceScreenInfo(Context context, int infoType) {
        Configuration configuration = context.getResources().getConfiguration();
        switch (infoType) {
            // The width is read from the current resources configuration, so it is the width for
            // the present orientation.
            case SCREEN_INFO_WIDTH_DP:
                return configuration.screenWidthDp;
            default:
                // Any selector other than SCREEN_INFO_WIDTH_DP throws instead of returning a
                // default.
                throw new IllegalArgumentException("Unknown screen info: " + infoType);
        }
    }
}
