/*
 * Model that adds a single superksId String to SSResponseVO's walletId; the id is null until set.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import java.io.Serializable;

public class SSSuperksModelVO extends SSResponseVO implements Serializable {
    private String superksId;

    public String getSuperksId() {
        return superksId;
    }

    public void setSuperksId(String superksId) {
        this.superksId = superksId;
    }
}
