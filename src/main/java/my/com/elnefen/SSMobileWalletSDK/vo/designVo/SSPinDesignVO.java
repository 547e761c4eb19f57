/*
 * Holds PIN field design values: a colour state list for the line, a text colour and a text size.
 * It has getters only, so unset the list reads null and the two numbers read 0.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.designVo;

import android.content.res.ColorStateList;

import java.io.Serializable;

public class SSPinDesignVO implements Serializable {
    private ColorStateList pinLineColorStateList;
    private int pinTextColor;
    private float pinTextSize;

    public ColorStateList getPinLineColorStateList() {
        return pinLineColorStateList;
    }

    public int getPinTextColor() {
        return pinTextColor;
    }

    public float getPinTextSize() {
        return pinTextSize;
    }
}
