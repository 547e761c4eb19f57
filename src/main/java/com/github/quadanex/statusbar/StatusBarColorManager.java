package com.github.quadanex.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * Colours the status bar of an activity. The bar gets a colour of its own (setStatusBarColorRes)
 * and, behind a transparent bar, a background view of status bar height at the top of the
 * window (setStatusBarBackground). With scrim the colour or background darkens towards the top
 * edge (ScrimUtil); with translucent the system's translucent status flag stays set.
 */
public class StatusBarColorManager {

    private static final int SCRIM_COLOR = 0x66000000;
    private static final int SCRIM_STOPS = 8;

    private final Activity activity;

    public StatusBarColorManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarColorRes(@ColorRes int colorRes, boolean scrim, boolean translucent) {
        int color = ContextCompat.getColor(activity, colorRes);
        Window window = prepareWindow(translucent);

        if (scrim) {
            window.setStatusBarColor(Color.TRANSPARENT);
            getStatusBarBackgroundView().setBackground(ScrimUtil.makeCubicGradientScrimDrawable(color, SCRIM_STOPS, Gravity.TOP));
        } else {
            window.setStatusBarColor(color);
        }
    }

    public void setStatusBarBackground(@DrawableRes int drawableRes, boolean scrim, boolean translucent) {
        Drawable background = ContextCompat.getDrawable(activity, drawableRes);
        prepareWindow(translucent);

        if (scrim) {
            background = new LayerDrawable(new Drawable[] { background,
                    ScrimUtil.makeCubicGradientScrimDrawable(SCRIM_COLOR, SCRIM_STOPS, Gravity.TOP) });
        }
        getStatusBarBackgroundView().setBackground(background);
    }

    /**
     * Light status bar means dark status bar icons (Android M and later).
     */
    public void setLightStatusBar(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    private Window prepareWindow(boolean translucent) {
        Window window = activity.getWindow();
        if (translucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        return window;
    }

    // the background view is added to the window's decor view once and found again by its tag
    private View getStatusBarBackgroundView() {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View view = decorView.findViewWithTag(StatusBarColorManager.class.getName());

        if (view == null) {
            view = new View(activity);
            view.setTag(StatusBarColorManager.class.getName());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            params.gravity = Gravity.TOP;
            decorView.addView(view, params);
        }
        return view;
    }

    private int getStatusBarHeight() {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
