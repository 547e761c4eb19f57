/*
 * Serializable callbacks for a card-binding flow that report cancellation, errors, success with an
 * SSBindCardModelVO, and a combined result with a cancelled flag.
 */
package my.com.elnefen.SSMobileWalletSDK.util.listener;

import java.io.Serializable;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBindCardModelVO;

public interface BindCardListener extends Serializable {
    void onCancelled();
    void onError(SSError error);
    void onBindCardSuccess(SSBindCardModelVO objSSBindCardModelVO);
    void onBindCardResult(SSBindCardModelVO objSSBindCardModelVO, boolean cancelled);
}
