/*
 * Describes a text style as a color int, a Typeface and a float size. It is either built empty and
 * filled by setters or set all at once by the three-argument constructor.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.designVo;

import android.graphics.Typeface;

public class SSFontVO {

    private int color;
    private Typeface fontTypeFace;
    private float size;

    /**
     * Leaves color at 0, typeface null and size at 0.0f.
     */
    public SSFontVO() {
    }

    public SSFontVO(int color, Typeface fontTypeFace, float size) {
        this.color = color;
        this.fontTypeFace = fontTypeFace;
        this.size = size;
    }

    public int getColor() {
        return color;
    }

    public Typeface getFontTypeFace() {
        return fontTypeFace;
    }

    public float getSize() {
        return size;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFontTypeFace(Typeface fontTypeFace) {
        this.fontTypeFace = fontTypeFace;
    }

    public void setSize(float size) {
        this.size = size;
    }


}
