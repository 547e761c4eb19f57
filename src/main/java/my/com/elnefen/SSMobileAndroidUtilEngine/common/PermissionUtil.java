/*
 * Reports whether the app holds a runtime permission. It turns the integer result of
 * ContextCompat.checkSelfPermission into a two-value enum whose value() gives back the matching
 * PackageManager constant.
 */
package my.com.elnefen.SSMobileAndroidUtilEngine.common;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class PermissionUtil {

    /**
     * value() is the matching PackageManager result.
     */
    public enum PermissionState {
        GRANT(PackageManager.PERMISSION_GRANTED),
        NOT_GRANT(PackageManager.PERMISSION_DENIED);

        private final int value;

        PermissionState(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private PermissionUtil() {
    }

    public static PermissionState check(Activity activity, String permission) {
        // Only PERMISSION_GRANTED maps to GRANT; every other result is NOT_GRANT.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
                ? PermissionState.GRANT : PermissionState.NOT_GRANT;
    }
}
