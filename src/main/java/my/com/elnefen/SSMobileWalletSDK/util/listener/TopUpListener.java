package my.com.elnefen.SSMobileWalletSDK.util.listener;

import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSTopUpModelVO;

/**
 * Top up callback interface
 * 
 */

public interface TopUpListener {

	/**
	 * Notification callback method which will be invoked with the result
	 * of a top up attempt.
	 */
	void onTopUpResult( SSTopUpModelVO objSSTopUpModelVO, boolean cancelled);
}
