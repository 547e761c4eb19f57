/*
 * Runs work on the main thread through one Handler, created on first use and bound to the main
 * Looper, either at once or after a delay.
 */
package my.com.elnefen.SSMobileAndroidUtilEngine.common;

import android.os.Handler;
import android.os.Looper;

public final class SharedHandler {
    private static Handler mainHandler;

    private SharedHandler() {
    }

    /**
     * synchronized so that two threads calling for the first time never create two handlers.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        // Always posted, even from the main thread and even with a zero delay, so the runnable
        // never runs inside this call.
        getMainHandler().postDelayed(runnable, delayMillis);
    }
}
