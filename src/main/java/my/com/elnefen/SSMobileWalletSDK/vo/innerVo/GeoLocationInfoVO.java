/*
 * A serializable type with no fields or methods.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.innerVo;

import java.io.Serializable;

public class GeoLocationInfoVO implements Serializable {
}
