package my.com.elnefen.SSMobileWalletSDK.ui.internal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import my.com.elnefen.SSMobileWalletCore.R;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSToolbarDesignVO;

/**
 * Base of the SDK screens. Each screen layout holds the toolbar (ss_toolbar) whose cancel button
 * calls btnCancelOnClicked; the back key does the same unless a screen overrides onBackPressed.
 */
public abstract class SSCustomUIAppBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the screen layout; when animated, the screen slides in from the right.
     */
    protected void setContentViewWithAnimation(int layoutResId, boolean animated) {
        setContentView(layoutResId);
        if (animated) {
            overridePendingTransition(R.anim.ss_slide_cdcvm_right_in, R.anim.ss_slide_cdcvm_left_out);
        }
    }

    /**
     * Applies the toolbar background and cancel icon of the design; a null part keeps the layout's.
     */
    protected void setToolbarDesign(SSToolbarDesignVO toolbarDesign) {
        View toolbar = findViewById(R.id.ss_toolbar);
        if (toolbar != null && toolbarDesign.getGradientDrawable() != null) {
            toolbar.setBackground(toolbarDesign.getGradientDrawable());
        }

        ImageButton cancelButton = (ImageButton) findViewById(R.id.ss_btn_toolbar_cancel);
        if (cancelButton != null && toolbarDesign.getCancelIconDrawable() != null) {
            cancelButton.setImageDrawable(toolbarDesign.getCancelIconDrawable());
        }
    }

    /**
     * Toolbar cancel button. Screens override it to tell their listener; this one only closes.
     */
    public void btnCancelOnClicked(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        btnCancelOnClicked(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
