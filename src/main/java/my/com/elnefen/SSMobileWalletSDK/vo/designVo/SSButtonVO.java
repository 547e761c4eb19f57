/*
 * Bundles the look of a button: text colors per view state, a background drawable, a text typeface
 * and a text size. An instance comes either from the empty constructor followed by setters or from
 * the four-argument constructor. Both only store the given references, and the getters return them
 * unchanged.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.designVo;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class SSButtonVO {

    private ColorStateList textColorStateList;
    private Drawable backgroundDrawable;
    private Typeface textTypeface;
    private float textSize;

    /**
     * Leaves the three object fields null and textSize at 0.0f until the setters run.
     */
    public SSButtonVO() {
    }

    /**
     * Stores the arguments in the order given: text colors, background, typeface, size.
     */
    public SSButtonVO(ColorStateList textColorStateList, Drawable backgroundDrawable, Typeface textTypeface, float textSize) {
        this.textColorStateList = textColorStateList;
        this.backgroundDrawable = backgroundDrawable;
        this.textTypeface = textTypeface;
        this.textSize = textSize;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public ColorStateList getTextColorStateList() {
        return textColorStateList;
    }

    public float getTextSize() {
        return textSize;
    }

    public Typeface getTextTypeface() {
        return textTypeface;
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public void setTextColorStateList(ColorStateList textColorStateList) {
        this.textColorStateList = textColorStateList;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextTypeface(Typeface textTypeface) {
        this.textTypeface = textTypeface;
    }


}
