package my.com.elnefen.SSMobileWalletSDK.util.listener;

import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSpendingPassthroughModelVO;

/**
 * Spending  callback interface
 * 
 */

public interface SpendingPassthroughListener {

	/**
	 * Notification callback method which will be invoked with the result
	 * of a spending passthrough attempt.
	 */
	void onSpendingPassthroughResult( SSSpendingPassthroughModelVO objSSSpendingPassthroughModelVO, boolean cancelled);
}
