package my.com.elnefen.SSMobileWalletSDK.sdkListener;

import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWithdrawalModelVO;

/**
 * SSMobileWalletSDK listener for the withdrawal flow.
 */
public interface SSWalletSdkWithdrawalListener extends SSWalletSdkListener {

	/**
	 * Called when the checked withdrawal should be confirmed.
	 */
	void shouldPerformConfirmWithdrawal(final SSWithdrawalModelVO withdrawalModel);
}
