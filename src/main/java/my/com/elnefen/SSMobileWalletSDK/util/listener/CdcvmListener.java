package my.com.elnefen.SSMobileWalletSDK.util.listener;

import java.io.Serializable;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkEnum;

/**
 * CDCVM callbacks that notify the third party app on processing status change    
 * 
 */

public interface CdcvmListener extends Serializable {

	/**
	 * Notification callback method which will be invoked when CDCVM verificiation
	 * is successful
	 */
	void onSuccess();
	
	/**
	 * Notification callback method which will be invoked when CDCVM verification
	 * fails 
	 * 
	 * @param error An object representing the error encountered during CDCVM verification.
	 */
	void onFailure(SSError error);
	
	
	/**
	 * Notification callback method which will be invoked when the CDCVM view between 
	 * password/pin and fingerprint switches
	 */
	void onViewTypeChanged(WalletSdkEnum.CDCVMViewType newViewType);

    /**
     * Notification callback method which will be invoked when the CDCVM dialog is dismissed
     */
    void onDismissed();
}
