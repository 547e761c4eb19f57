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

    public void setPinLineColorStateList(ColorStateList pinLineColorStateList) {
        this.pinLineColorStateList = pinLineColorStateList;
    }

    public int getPinTextColor() {
        return pinTextColor;
    }

    public void setPinTextColor(int pinTextColor) {
        this.pinTextColor = pinTextColor;
    }

    public float getPinTextSize() {
        return pinTextSize;
    }

    public void setPinTextSize(float pinTextSize) {
        this.pinTextSize = pinTextSize;
    }
}
