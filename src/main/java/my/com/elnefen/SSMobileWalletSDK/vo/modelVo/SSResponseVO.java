package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import java.io.Serializable;

/**
 * Base of the results handed to SSWalletSdkListener.onResponseCompleted. Every model carries the
 * wallet id it belongs to.
 */
public class SSResponseVO implements Serializable {
    private String walletId;

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }
}
