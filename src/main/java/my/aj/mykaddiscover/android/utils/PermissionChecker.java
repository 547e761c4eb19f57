/*
 * Wraps ActivityCompat permission requests. Each check method either calls the listener at once,
 * when nothing needs asking, or stores the listener in the static pendingListener and starts a
 * request under one of two request codes. The activity's permission result must then reach
 * onRequestPermissionResult or one of the code-specific handlers, which match the code, clear the
 * stored listener and decide whether to call it. Only one request is tracked at a time; a new
 * check replaces the stored listener.
 */
package my.aj.mykaddiscover.android.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permission requests. The listener is told when the asked permissions are settled: a
 * single permission only once it is granted, a group once the user has answered, whatever the
 * answers. The listener of the request in progress is kept for onRequestPermissionResult.
 */
public class PermissionChecker {

    /**
     * These request codes tell the result handlers which kind of request answered, so they must
     * differ from any other codes the activity uses.
     */
    private static final int REQUEST_SINGLE_PERMISSION = 9001;
    private static final int REQUEST_MULTI_PERMISSION = 9002;

    /**
     * Holds only the listener of the most recent request that needed a dialog; it is set to null
     * when a result is handled or when no request is needed.
     */
    private static MyPermissionListener pendingListener;

    public interface MyPermissionListener {
        void isComplete();
    }

    // runtime permissions apply from Android M (API 23)
    public static boolean isAskPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static String[] asArray(String... permissions) {
        return permissions;
    }

    public static void permissionsSingleCheck(Activity activity, String permission, MyPermissionListener listener) {
        // Below API 23, permissions are granted at install time, so the listener runs immediately.
        if (!isAskPermission() || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            pendingListener = null;
            listener.isComplete();
        } else {
            pendingListener = listener;
            ActivityCompat.requestPermissions(activity, new String[] { permission }, REQUEST_SINGLE_PERMISSION);
        }
    }

    public static void permissionsMultiCheck(Activity activity, String[] permissions, MyPermissionListener listener) {
        // Collects only the permissions not yet granted, so the dialog asks for just those. Below
        // API 23 the list stays empty and the listener runs at once.
        ArrayList<String> missing = new ArrayList<>();
        if (isAskPermission()) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }

        if (missing.isEmpty()) {
            pendingListener = null;
            listener.isComplete();
        } else {
            pendingListener = listener;
            // toArray(new String[0]) returns an array of the right type, sized to the list.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_MULTI_PERMISSION);
        }
    }

    public static void onSingleRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, MyPermissionListener listener) {
        if (requestCode != REQUEST_SINGLE_PERMISSION) {
            return;
        }
        pendingListener = null;

        // An empty grantResults array, which Android delivers when the request is cancelled,
        // counts as a denial: the listener is not called.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.isComplete();
        } else {
            Util.log("*** Permission denied : " + (permissions.length > 0 ? permissions[0] : ""));
        }
    }

    public static void onMultiRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults, MyPermissionListener listener) {
        if (requestCode != REQUEST_MULTI_PERMISSION) {
            return;
        }
        pendingListener = null;

        // The individual grant results are not read; the listener runs whatever the user answered.
        listener.isComplete();
    }

    /**
     * For callers that pass no listener: finishes the request started by permissionsSingleCheck or
     * permissionsMultiCheck with the listener given there.
     */
    public static void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Read into a local first, because both handlers set pendingListener to null before they
        // call the listener.
        MyPermissionListener listener = pendingListener;
        if (listener == null) {
            return;
        }

        if (requestCode == REQUEST_SINGLE_PERMISSION) {
            onSingleRequestPermissionResult(activity, requestCode, permissions, grantResults, listener);
        } else if (requestCode == REQUEST_MULTI_PERMISSION) {
            onMultiRequestPermissionResult(requestCode, permissions, grantResults, listener);
        }
    }
}
