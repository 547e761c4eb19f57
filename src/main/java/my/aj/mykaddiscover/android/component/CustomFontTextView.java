/*
 * Sets one of two font files from the assets on every text view of this class. Each constructor
 * runs applyCustomFont after the superclass has applied the XML attributes, so a bold text style
 * picks the bold file. Loaded typefaces are shared across all instances through a static cache.
 */
package my.aj.mykaddiscover.android.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;

/**
 * TextView in the app's BentonSans font: bentonsansbold.otf where the text style is bold,
 * bentonsansregular.otf otherwise. Each font file is read from the assets once.
 */
public class CustomFontTextView extends AppCompatTextView {

    /**
     * Maps a font file name to its loaded Typeface, so at most two entries are ever stored.
     */
    private static final HashMap<String, Typeface> fontCache = new HashMap<>();

    public CustomFontTextView(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context);
    }

    private void applyCustomFont(Context context) {
        // The superclass constructor has already applied any textStyle from the attributes, so a
        // bold style shows up here.
        boolean isBold = getTypeface() != null && getTypeface().isBold();
        String fontName = isBold ? "bentonsansbold.otf" : "bentonsansregular.otf";

        Typeface typeface;
        // Lookup and insertion share one lock, so concurrent constructions load a file only once.
        synchronized (fontCache) {
            typeface = fontCache.get(fontName);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
                fontCache.put(fontName, typeface);
            }
        }
        // The typeface is set without a style argument, so bold comes from the chosen font file.
        setTypeface(typeface);
    }
}
