/*
 * Init result model that adds nothing to SSResponseVO, so it carries only walletId.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import java.io.Serializable;

public class SSInitModelVO extends SSResponseVO implements Serializable {
}
