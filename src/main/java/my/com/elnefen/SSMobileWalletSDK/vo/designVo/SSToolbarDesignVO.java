/*
 * Holds a toolbar's cancel icon and gradient background drawable as plain get/set fields; both
 * read null until set.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.designVo;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class SSToolbarDesignVO {

    private Drawable cancelIconDrawable;

    /**
     * Typed as GradientDrawable rather than the wider Drawable, so only gradient instances can be
     * stored.
     */
    private GradientDrawable gradientDrawable;

    public Drawable getCancelIconDrawable() {
        return cancelIconDrawable;
    }

    public GradientDrawable getGradientDrawable() {
        return gradientDrawable;
    }

    public void setCancelIconDrawable(Drawable cancelIconDrawable) {
        this.cancelIconDrawable = cancelIconDrawable;
    }

    public void setGradientDrawable(GradientDrawable gradientDrawable) {
        this.gradientDrawable = gradientDrawable;
    }
}
