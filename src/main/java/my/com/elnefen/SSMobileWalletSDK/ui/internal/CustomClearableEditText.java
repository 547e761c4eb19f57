/*
 * An EditText that shows a clear icon in its right compound slot while it is focused and
 * non-empty, can strip a just-typed symbol when emoji are disallowed, can trim its text on focus
 * loss, and draws a prefix string before the text. Construction reads the XML flags first; then
 * initialize wires a touch listener, a TextWatcher and a focus listener, and each of these calls
 * updateClearIcon so the icon tracks both text and focus. The prefix is measured into
 * prefixBounds, whose width widens getCompoundPaddingLeft so typed text starts after it, while
 * onDraw paints the prefix at the unwidened padding. Callers receive events through the two nested
 * listener interfaces, because this view sets the platform focus listener for itself.
 */
package my.com.elnefen.SSMobileWalletSDK.ui.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import my.com.elnefen.SSMobileWalletCore.R;

public final class CustomClearableEditText extends EditText {
    public interface FocusChangeListener {
        void onFocusChange(final View v, final boolean hasFocus);
    }

    public interface TextChangeListener {
        void afterTextChanged2(final View v, final Editable s);
        void beforeTextChanged2(final View v, final CharSequence s);
        void onTextChanged2(final String text);
    }

    private Drawable clearDrawable;
    private Drawable backgroundDrawable;
    private FocusChangeListener focusChangeListener;
    private TextChangeListener textChangeListener;
    private boolean parentTextInputLayout;
    private boolean autoTrimText;
    private String prefixText = ""; // Text that is to be prepended
    /**
     * Measured bounds of prefixText, possibly widened by setPrefix's extra spacing; its width
     * feeds getCompoundPaddingLeft.
     */
    private Rect prefixBounds = new Rect();
    /**
     * Defaults to true, so filtering is off unless the XML attribute turns it off; in the shown
     * code only readAttributes changes it.
     */
    private boolean allowEmoji = true;

    public CustomClearableEditText(final Context context) {
        super(context);
        // This constructor skips readAttributes, so every XML flag keeps its field default.
        initialize();
    }

    public CustomClearableEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // readAttributes must run before initialize, because initialize reads
        // parentTextInputLayout to decide whether to replace the background.
        readAttributes(context, attrs);
        initialize();
    }

    public CustomClearableEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initialize();
    }

    private void readAttributes(final Context context, final AttributeSet attrs) {
        // Without attributes, the field defaults stay.
        if (null == attrs)
            return;

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomClearableEditText);
        parentTextInputLayout = a.getBoolean(R.styleable.CustomClearableEditText_isParentTextInputLayout, false);
        allowEmoji = a.getBoolean(R.styleable.CustomClearableEditText_allowEmoji, true);
        autoTrimText = a.getBoolean(R.styleable.CustomClearableEditText_autoTrimText, false);
        a.recycle();
    }

    private void setTextAndMoveCursorToEnd(final String text) {
        setText(text);
        // Placing the selection at the text length keeps the cursor at the end after the text is
        // replaced.
        setSelection(getText().length());
    }

    /**
     * Java reports SURROGATE for either half of a pair, so any character outside the Basic
     * Multilingual Plane counts here, not just emoji. U+FE0F is the mark that asks for a symbol's
     * emoji form, as in a typed heart.
     */
    private boolean isEmojiCharacter(final char character) {
        final int type = Character.getType(character);
        return ('\uFE0F' == character ||
                Character.ENCLOSING_MARK == type ||
                Character.SURROGATE == type ||
                Character.OTHER_SYMBOL == type);
    }

    private void initialize() {
        // At construction backgroundDrawable is still null, so the parentTextInputLayout flag
        // alone decides whether the background becomes transparent.
        if (null == backgroundDrawable && !parentTextInputLayout)
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        updateClearIcon();
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                final EditText t = CustomClearableEditText.this;
                // Index 2 is the right-hand drawable; when no icon is showing, the touch is left
                // to normal handling.
                if (t.getCompoundDrawables()[2] == null)
                    return false;
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                // A tap counts as a clear only when its x lies within the icon's width, measured
                // in from the right padding. Example: width 400, right padding 16 and icon width
                // 48 give x > 336. Every path returns false, so EditText still handles the touch
                // normally.
                if (clearDrawable != null && event.getX() > t.getWidth() - t.getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
                    t.setText("");
                    updateClearIcon();
                }
                return false;
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                if (null != textChangeListener)
                    textChangeListener.afterTextChanged2(CustomClearableEditText.this, s);
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                if (null != textChangeListener)
                    textChangeListener.beforeTextChanged2(CustomClearableEditText.this, s);
            }

            // The emoji filter runs only when the text is non-empty, and onTextChanged2 only when
            // a listener is also set.
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                updateClearIcon();
                if (!s.toString().equals("")) {
                    // The watcher is detached so that the setText in the emoji branch cannot
                    // re-enter this callback; it is re-added below.
                    removeTextChangedListener(this);
                    // Only the last character of the whole text is checked. The text is cut back
                    // to its first start characters. Example: with "ab" and an emoji typed at the
                    // end, start is 2 and the text becomes "ab"; any characters after start are
                    // dropped too.
                    if (!allowEmoji && isEmojiCharacter(s.charAt(s.length() - 1))) {
                        setTextAndMoveCursorToEnd(s.toString().substring(0, start));
                    } else if (null != textChangeListener) {
                        textChangeListener.onTextChanged2(s.toString());
                    }
                    addTextChangedListener(this);
                }
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // Trimming happens only when focus is lost and autoTrimText is set; trimText's
                // setText goes through the TextWatcher, so listeners see the trimmed text.
                if (autoTrimText)
                    if (!hasFocus)
                        trimText();
                if (null != focusChangeListener)
                    focusChangeListener.onFocusChange(v, hasFocus);
                updateClearIcon();
            }
        });
    }

    /**
     * Bounds come from the intrinsic size because setCompoundDrawables, unlike its
     * WithIntrinsicBounds variant, draws with whatever bounds are set. Passing a null background
     * removes the background.
     */
    private void applyDrawables(final Drawable clearDrawable, final Drawable backgroundDrawable) {
        this.clearDrawable = clearDrawable;
        this.backgroundDrawable = backgroundDrawable;
        if (null != this.clearDrawable)
            this.clearDrawable.setBounds(0, 0, this.clearDrawable.getIntrinsicWidth(), this.clearDrawable.getIntrinsicHeight());
        setBackgroundDrawable(this.backgroundDrawable);
    }

    /**
     * Keeps the left, top and bottom drawables and puts clearDrawable on the right only while the
     * view is focused and the text is non-empty. A newly set icon appears at the next text, focus
     * or touch event that calls this.
     */
    private void updateClearIcon() {
        final String t = getText().toString();
        if (t.equals("") || !isFocused())
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
        else
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], clearDrawable, getCompoundDrawables()[3]);
    }

    private void trimText() {
        final String t = getText().toString();
        setText(t.trim());
    }

    /**
     * Sets up the icon the same way as applyDrawables but leaves the background untouched.
     */
    private void setCustomClearableEditTextUIImpl(final Drawable drawable) {
        if (null == drawable) {
            clearDrawable = drawable;
        } else {
            clearDrawable = drawable;
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
    }

    /**
     * Forcing right to 0 drops the extra spacing that setPrefix added, so the left padding shrinks
     * back and the text moves left.
     */
    public void clearPrefix() {
        prefixText = "";
        final TextPaint t = getPaint();
        t.getTextBounds(prefixText, 0, prefixText.length(), prefixBounds);
        prefixBounds.right = 0;
        invalidate();
    }

    public void setClearDrawables(final Drawable clearDrawable, final Drawable backgroundDrawable) {
        applyDrawables(clearDrawable, backgroundDrawable);
    }

    /**
     * right adds extra pixels after the measured text bounds. Example: a prefix measured 30 px
     * wide with right 8 widens the left padding by 38 px. Each call measures again, so the extras
     * do not pile up.
     */
    public void setPrefix(final String prefixText, final int right) {
        this.prefixText = prefixText;
        final TextPaint t = getPaint();
        t.getTextBounds(prefixText, 0, prefixText.length(), prefixBounds);
        prefixBounds.right += right;
        invalidate();
    }

    @Override
    public int getCompoundPaddingLeft() {
        // Widening the left padding by the prefix width shifts the text, hint and cursor so that
        // they start after the prefix.
        return super.getCompoundPaddingLeft() + prefixBounds.width();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Drawn at super's padding rather than this override, so the prefix fills the gap that the
        // widened padding opens; it uses the text's baseline and paint.
        canvas.drawText(prefixText, super.getCompoundPaddingLeft(), getBaseline(), getPaint());
    }

    /**
     * Called from the internal focus listener, after any trim and before the icon is updated.
     */
    public void setCustomClearableEditTextOnFocusChangeListener(final FocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    /**
     * Replaces any earlier listener; null turns the callbacks off.
     */
    public void setCustomClearableEditTextOnTextChangeListener(final TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public void setCustomClearableEditTextUI(final Drawable drawable) {
        setCustomClearableEditTextUIImpl(drawable);
    }

    public void setCustomFontWithTypeFace(final Typeface t) {
        setTypeface(t);
    }
}
