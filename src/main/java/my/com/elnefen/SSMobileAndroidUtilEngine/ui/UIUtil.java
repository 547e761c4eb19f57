/*
 * Static Android screen helpers: one hides the soft keyboard of an activity, the other converts
 * density-independent pixels to pixels using the display metrics.
 */
package my.com.elnefen.SSMobileAndroidUtilEngine.ui;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class UIUtil {

    private UIUtil() {
    }

    public static void dismissKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view still gives the window token of the activity's
        // window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static float dpToPixels(Context context, int dp) {
        // Example: 10 dp at density 2.0 gives 20.0 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
