/*
 * A TextInputLayout that uses reflection to reach the Material component's private collapsing-hint
 * helper and move the collapsed hint's left edge after each layout, and that drives its
 * CustomClearableEditText child's prefix, hint colour, error state and editability. initReflection
 * runs in every constructor and leaves all three reflective fields null if any lookup fails, which
 * makes the hint shift do nothing. showPrefix and resetHint share prefixEnabled, so a delayed
 * prefix display is skipped when a reset comes first. Most methods cast the child to
 * CustomClearableEditText, so the layout expects that type as its edit text.
 */
package my.com.elnefen.SSMobileWalletSDK.ui.internal;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.KeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import my.com.elnefen.SSMobileAndroidUtilEngine.ui.UIUtil;

public class CustomClearableTextInputLayout extends TextInputLayout {
    private Object collapsingTextHelper;
    private Rect collapsedBounds;
    private Method recalculateMethod;
    /**
     * Extra pixels added to the collapsed hint's left edge; the value takes effect at the next
     * layout.
     */
    private int hintPaddingLeft = 0;
    private boolean prefixEnabled;
    /**
     * Holds the key listener that setEditable(false) removes, so that setEditable(true) can
     * restore it.
     */
    private KeyListener savedKeyListener;

    public CustomClearableTextInputLayout(final Context context) {
        super(context);
        initReflection();
    }

    public CustomClearableTextInputLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initReflection();
    }

    public CustomClearableTextInputLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initReflection();
    }

    private void updateCollapsedBounds() {
        if (null == collapsingTextHelper)
            return;
        try {
            // collapsedBounds is the helper's own Rect, so it is changed in place; its left
            // becomes the child's left plus its left padding plus hintPaddingLeft (for example 0 +
            // 16 + 8 = 24), and recalculate makes the helper reposition the hint from it.
            // Reflection failures are ignored and leave the hint where it was.
            collapsedBounds.left = getCustomEditText().getLeft() + getCustomEditText().getPaddingLeft() + hintPaddingLeft;
            recalculateMethod.invoke(collapsingTextHelper);
        } catch (final IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {}
    }

    private void initReflection() {
        try {
            // The collapsing hint helper held by TextInputLayout
            final Field collapsingTextHelperField = TextInputLayout.class.getDeclaredField("mCollapsingTextHelper");
            collapsingTextHelperField.setAccessible(true);
            collapsingTextHelper = collapsingTextHelperField.get(this);
            // Bounds of the collapsed hint, shifted in updateCollapsedBounds()
            final Field collapsedBoundsField = collapsingTextHelper.getClass().getDeclaredField("mCollapsedBounds");
            collapsedBoundsField.setAccessible(true);
            collapsedBounds = (Rect) collapsedBoundsField.get(collapsingTextHelper);
            recalculateMethod = collapsingTextHelper.getClass().getDeclaredMethod("recalculate");
        } catch (final NoSuchFieldException | IllegalAccessException | NoSuchMethodException e) {
            // All three are cleared together, so the single null check in updateCollapsedBounds
            // covers them.
            collapsingTextHelper = null;
            collapsedBounds = null;
            recalculateMethod = null;
        }
    }

    public void clearError() {
        // The error text is cleared before the error area is disabled; setCustomError uses the
        // reverse order.
        setError(null);
        setErrorEnabled(false);
    }

    public void resetHint(final int hintColor, final Context context) {
        prefixEnabled = false;
        getCustomEditText().clearPrefix();
        // A hintColor of 0 keeps the current colour; any other value is resolved as a colour
        // resource.
        if (0 != hintColor)
            getCustomEditText().setHintTextColor(ContextCompat.getColor(context, hintColor));
        getCustomEditText().setHint("");
    }

    public void showPrefix(final String prefix, final int hintColor, final String hint, final int prefixColor, final int delay, final int padding, final Context context) {
        if (0 != hintColor)
            getCustomEditText().setHintTextColor(ContextCompat.getColor(context, hintColor));
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one.
        final Handler handler = new Handler();
        int pad = 0;
        if (0 != padding)
            pad = (int) UIUtil.dpToPixels(context, padding);
        // Set before posting, so a resetHint within delay milliseconds clears it and the posted
        // run does nothing.
        prefixEnabled = true;
        final int finalPad = pad;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (prefixEnabled) {
                    getCustomEditText().setPrefix(prefix, finalPad);
                    if (0 != prefixColor) {
                        final SpannableStringBuilder ssb = new SpannableStringBuilder();
                        ssb.append(hint);
                        // The colour span covers the whole hint text.
                        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, prefixColor)), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        getCustomEditText().setHint(ssb);
                    } else
                        getCustomEditText().setHint(hint);
                }
            }
        }, delay);
    }

    public CustomClearableEditText getCustomEditText() {
        // Throws ClassCastException if the child is another EditText type, and returns null before
        // a child is attached.
        return (CustomClearableEditText) getEditText();
    }

    public String getText() {
        final Editable t = getEditText().getText();
        return t.toString();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super's layout so that the shifted hint edge is reapplied after each layout
        // pass.
        updateCollapsedBounds();
    }

    public void setCustomError(final CharSequence errorText) {
        setErrorEnabled(true);
        setError(errorText);
    }

    public void setEditable(final boolean editable) {
        getCustomEditText().setClickable(editable);
        setClickable(editable);
        getCustomEditText().setFocusableInTouchMode(editable);
        getCustomEditText().setFocusable(editable);
        setFocusable(editable);
        // When editing is re-enabled with no saved listener, the method returns after only the
        // click and focus flags have been restored.
        if (editable) {
            if (null == savedKeyListener)
                return;
            getCustomEditText().setKeyListener(savedKeyListener);
        } else {
            if (null != getCustomEditText().getKeyListener())
                savedKeyListener = getCustomEditText().getKeyListener();
            getCustomEditText().setKeyListener(null);
        }
    }

    public void setHintPaddingLeft(final int hintPaddingLeft) {
        this.hintPaddingLeft = hintPaddingLeft;
    }

    public void setSelection(final int index) {
        getEditText().setSelection(index);
    }

    public void setText(final CharSequence text) {
        getEditText().setText(text);
    }
}
