/*
 * An EditText that watches its own text. Each time the length lands exactly on PIN_LENGTH, it
 * passes the text to the entered-listener. A shake animation loaded from a resource forwards its
 * start, end and repeat events to a second listener. Both listeners are optional and checked for
 * null before each call. clearPin resets the field without firing the entered-listener, because
 * the length becomes 0.
 */
package my.com.elnefen.SSMobileWalletSDK.ui.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

/**
 * PIN field of the CDCVM screen. Reports the PIN once PIN_LENGTH digits are typed, and can shake
 * to show a wrong PIN.
 */
public class PinEntryEditText extends EditText {

    /**
     * For example, typing the sixth digit fires the callback; deleting one digit and typing again
     * fires it once more.
     */
    public static final int PIN_LENGTH = 6;

    private OnPinEnteredListener onPinEnteredListener;
    private OnPinShakeAnimListener onPinShakeAnimListener;

    public interface OnPinEnteredListener {
        void onPinEntered(CharSequence str);
    }

    public interface OnPinShakeAnimListener {
        void onShakeStart();

        void onShakeEnd();

        void onShakeRepeat();
    }

    /**
     * All three constructors call init, so the watcher is present however the view is built or
     * inflated.
     */
    public PinEntryEditText(Context context) {
        super(context);
        init();
    }

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinEntryEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length must equal PIN_LENGTH exactly. A paste that jumps from 0 to 7
                // characters never fires.
                if (s.length() == PIN_LENGTH && onPinEnteredListener != null) {
                    // The live Editable is passed, not a copy, so later edits show through it.
                    onPinEnteredListener.onPinEntered(s);
                }
            }
        });
    }

    public void setOnPinEnteredListener(OnPinEnteredListener onPinEnteredListener) {
        this.onPinEnteredListener = onPinEnteredListener;
    }

    public void setOnPinShakeAnimListener(OnPinShakeAnimListener onPinShakeAnimListener) {
        this.onPinShakeAnimListener = onPinShakeAnimListener;
    }

    /**
     * Colours of the line under the PIN digits.
     */
    public void setPinLineColors(ColorStateList colors) {
        // Tints the view background, which is where the line under the digits is drawn.
        setBackgroundTintList(colors);
    }

    public void clearPin() {
        setText("");
    }

    /**
     * The animation is loaded from animResId through the given context. loadAnimation throws if
     * the resource is missing.
     */
    public void startShakeAnimation(Context context, int animResId) {
        Animation shake = AnimationUtils.loadAnimation(context, animResId);
        // The listener is attached before startAnimation so that onShakeStart is not missed.
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (onPinShakeAnimListener != null) {
                    onPinShakeAnimListener.onShakeStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onPinShakeAnimListener != null) {
                    onPinShakeAnimListener.onShakeEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (onPinShakeAnimListener != null) {
                    onPinShakeAnimListener.onShakeRepeat();
                }
            }
        });
        startAnimation(shake);
    }
}
