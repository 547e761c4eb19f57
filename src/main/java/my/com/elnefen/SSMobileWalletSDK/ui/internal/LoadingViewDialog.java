/*
 * Shows at most one full-screen, non-cancellable loading dialog, kept in a static singleton: a
 * centred message with a spinner above it. The static methods create the dialog lazily through
 * getInstance with the caller's Context, set the message and the window animation style, then show
 * it. The style only takes effect when onStart runs. hideLoading and onStop both clear the
 * singleton, so the next show builds a new dialog on whatever Context is passed then. A static
 * back-press flag is reset to false by every show call except showWithMessageAndFlag, and
 * onBackPressed reads it.
 */
package my.com.elnefen.SSMobileWalletSDK.ui.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.AndroidDeviceUtil;
import my.com.elnefen.SSMobileWalletCore.R;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;

public final class LoadingViewDialog extends Dialog {
    // For animation

    private int animationStyle;
    /**
     * Static, so it outlives any single dialog. While false, the back key is swallowed as long as
     * the loading dialog is up.
     */
    private static boolean backPressEnabled = false;

    // Singleton
    private static LoadingViewDialog instance;
    private Context context;
    private LoadingLayout layout;

    /**
     * Only getInstance calls this, and only while the singleton is null, so the assertion fails if
     * that rule is broken. setCancelable(false) stops the system from dismissing the dialog on
     * back; onBackPressed decides instead. The no-title feature has to be requested before
     * setContentView.
     */
    private LoadingViewDialog(Context context)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        Assert.assertTrue("Duplication of singleton instance", instance == null);
        this.context = context;
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        // The widened width only takes effect once the attributes are written back to the window.
        getWindow().setAttributes(params);

        layout = new LoadingLayout(this.context);
        this.setContentView(layout);
    }

    /**
     * The Context is used only when the dialog is created. Later calls return the existing dialog,
     * still tied to the first Context, until hideLoading or onStop clears it.
     */
    public final static LoadingViewDialog getInstance(Context context)
    {
        if (instance == null)
            instance = new LoadingViewDialog(context);
        return instance;
    }

    /**
     * Unlike showWithMessage, this shows for any Context without checking for a finishing
     * Activity, and keeps whatever message is already set.
     */
    public static void showLoading(Context context, final int _animationStyle) {
        setBackPressEnabled(false);
        getInstance(context).setAnimationAndShow(context, _animationStyle);
    }

    public static void showWithMessage(Context context, int _animationStyle, final String message) {
        setBackPressEnabled(false);
        showIfActivityRunning(context, _animationStyle, message);
    }

    /**
     * The only show path that can leave the back key enabled. With flag true, back both goes back
     * in the Activity and hides the loading dialog.
     */
    public static void showWithMessageAndFlag(Context context, int _animationStyle, final String message, boolean flag) {
        setBackPressEnabled(flag);
        showIfActivityRunning(context, _animationStyle, message);
    }

    /**
     * Updates an existing dialog only and never creates one, so with no instance the message is
     * dropped. Here getInstance simply returns the existing instance.
     */
    public static void setMessage(String message)
    {
        if (instance != null)
        {
            LoadingViewDialog loadingDialog = getInstance(instance.context);
            if (loadingDialog.layout != null && loadingDialog.layout.getMessageView() != null)
            {
                loadingDialog.layout.getMessageView().setText(message);
            }
        }
    }

    public static void setBackPressEnabled(boolean flag) {
        backPressEnabled = flag;
    }

    public static boolean isBackPressEnabled() {
        return backPressEnabled;
    }

    /**
     * Resets the back flag first, so a later show starts with back disabled. Dismisses only when
     * the dialog is showing, but clears the singleton either way whenever it has a Context. An
     * exception is logged only when the logger allows errors and the exception carries a message;
     * otherwise it is ignored.
     */
    public static void hideLoading() // Hide loading
    {
        setBackPressEnabled(false);

        try
        {
            if ((instance != null) && (instance.context != null))
            {
                LoadingViewDialog loadingDialog = getInstance(instance.context);
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();

                instance = null;
            }
        }
        catch (Exception e)
        {
            if (e.getMessage() != null)
            {
                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isErrorEnabled())
                {
                    SdkRuntime.getLogger().error("EWalletLoadingViewDialog CATCH Exception ! " + e.getMessage());
                }
            }
        }
    }

    /**
     * Both getInstance calls return this same dialog, because the caller took it from the
     * singleton. The style must be set before show so that onStart can apply it.
     */
    private void setAnimationAndShow(Context context, final int _animationStyle){
        // store the animation applied in onStart
        getInstance(context).animationStyle = _animationStyle;
        getInstance(context).show();
    }

    /**
     * Shows only for an Activity that is not finishing; any other Context shows nothing and builds
     * no dialog on it.
     */
    private static void showIfActivityRunning(Context context,final int _animationStyle,final String message)
    {
        if ((context instanceof Activity) && (!((Activity) context).isFinishing()))
        {
            LoadingViewDialog loadingDialog = getInstance(context);

            if (loadingDialog.layout != null)
            {
                if(loadingDialog.layout.getMessageView() != null)
                    loadingDialog.layout.getMessageView().setText(message);
            }
            // Stored before show because onStart reads it.
            loadingDialog.animationStyle=_animationStyle;

            loadingDialog.show();
        }
    }

    /**
     * Returns false when no dialog exists; otherwise getInstance returns the existing instance.
     */
    public static boolean isLoadingShowing()
    {
        return (instance != null && getInstance(instance.context).isShowing());
    }

    @Override
    public void onBackPressed() {
        if(isBackPressEnabled())
        {
            Activity activity = (Activity) instance.context;
            if(activity!=null) {
                activity.onBackPressed();
            }
            hideLoading();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the style stored by the show methods. The field is 0 when nothing was stored.
        getWindow().setWindowAnimations(this.animationStyle);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the singleton whenever the dialog stops, including after dismiss, so the next
        // show builds a fresh dialog.
        instance = null;
    }

    /**
     * Builds the dialog content in code: a full-screen container, a message centred in it, and a
     * spinner placed above the message.
     */
    private class LoadingLayout extends RelativeLayout
    {
        private static final int MESSAGE_VIEW_ID = 1001;
        private TextView messageView;
        private ProgressBar progressBar;
        private Context context;

        public LoadingLayout(Context context)
        {
            super(context);
            this.context = context;
            buildLayout();
        }

        public LoadingLayout(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            this.context = context;
            buildLayout();
        }

        public LoadingLayout(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
            this.context = context;
            buildLayout();
        }

        private void buildLayout()
        {
            {
                LayoutParams lp = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                setLayoutParams(lp);
                setGravity(Gravity.CENTER);
                setBackgroundColor(Color.parseColor("#98000000"));
            }
            {
                LayoutParams lp = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                messageView = new TextView(context);
                // The id lets the spinner's ABOVE rule refer to this view.
                messageView.setId(MESSAGE_VIEW_ID);
                messageView.setLayoutParams(lp);
                // The default text comes from the SDK runtime's resources, not from this layout's
                // own Context.
                messageView.setText(SdkRuntime.getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_LOADING_VIEW_MSG_DEFAULT_MSG));
                messageView.setTextColor(Color.WHITE);
                messageView.setTypeface(null, Typeface.BOLD);
                messageView.setTextSize(15);
                addView(messageView);
            }
            {
                LayoutParams lp = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ABOVE, MESSAGE_VIEW_ID);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Keeps 25dp between the bottom of the spinner and the message below it.
                lp.setMargins(0,0,0, (int)AndroidDeviceUtil.dpToPixels(context, 25));

                // smaller screens get the normal-size spinner
                if (AndroidDeviceUtil.getDeviceScreenInfo(context, 1300) < 360) {
                    progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
                } else {
                    progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
                }

                progressBar.setLayoutParams(lp);
                addView(progressBar);
            }
        }

        public TextView getMessageView()
        {
            return messageView;
        }
    }
}
