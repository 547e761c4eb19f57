/*
 * Checks whether fingerprint sign-in can be used through the platform FingerprintManager, which
 * exists from API 23 (M) on. isDeviceEnabledFingerPrint answers yes or no, while
 * performFingerprintEnrollment throws an SSError that names the first unmet requirement. Both
 * methods handle an old platform or a missing USE_FINGERPRINT grant before touching the service.
 * Both turn any RuntimeException from the system services into code 9959. Errors are built by
 * createError with the engine's name as domain.
 */
package my.com.elnefen.SSMobileAndroidUtilEngine.common;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;

public final class SSFingerprintHandler {

    private SSFingerprintHandler() {
    }

    /**
     * True when the device has a fingerprint sensor, at least one finger enrolled and the app may
     * use it; error 9959 when the fingerprint service fails.
     */
    public static boolean isDeviceEnabledFingerPrint(Activity activity) throws SSError {
        // The version check comes first, so getSystemService(FingerprintManager.class) is never
        // reached below API 23. A missing permission also gives false here, not an error.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            FingerprintManager fingerprintManager = activity.getSystemService(FingerprintManager.class);
            return fingerprintManager != null && fingerprintManager.isHardwareDetected()
                    && fingerprintManager.hasEnrolledFingerprints();
        } catch (RuntimeException ex) {
            // The exception's message becomes the error's message and may be null.
            throw createError("9959", ex.getMessage());
        }
    }

    /**
     * Checks that fingerprints can sign the user in on this device: 9955 no sensor or no
     * permission, 9957 no secure lock screen, 9956 no finger enrolled, 9959 the service failed.
     */
    public static void performFingerprintEnrollment(Context context) throws SSError {
        // The order of the checks decides which code wins: sensor (9955), then secure lock screen
        // (9957), then enrolled fingers (9956). E.g. a device with a sensor but no secure lock and
        // no finger reports 9957.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            throw createError("9955", null);
        }
        try {
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                throw createError("9955", null);
            }
            KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
            if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
                throw createError("9957", null);
            }
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                throw createError("9956", null);
            }
        } catch (RuntimeException ex) {
            throw createError("9959", ex.getMessage());
        }
    }

    /**
     * Only the code and the message vary; the other SSError fields stay null.
     */
    private static SSError createError(String code, String message) {
        return new SSError("SSMobileAndroidUtilEngine", SSErrorType.SSErrorTypeApplication, code, null, message, null, null);
    }
}
