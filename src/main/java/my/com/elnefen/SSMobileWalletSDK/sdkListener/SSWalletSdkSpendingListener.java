package my.com.elnefen.SSMobileWalletSDK.sdkListener;

import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSSpendingDetailVO;

/**
 * SSMobileWalletSDK listener for the spending flow.
 */
public interface SSWalletSdkSpendingListener extends SSWalletSdkListener {

	/**
	 * Called when the scanned barcode data has been processed.
	 */
	void onBarcodeDataProcessed(final boolean requirePaymentAmount, final SSSpendingDetailVO spendingDetail);
}
