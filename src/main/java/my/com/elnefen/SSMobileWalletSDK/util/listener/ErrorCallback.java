/*
 * Receives the outcome of an SDK operation: onError with an SSError, or onSuccess.
 */
package my.com.elnefen.SSMobileWalletSDK.util.listener;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;

public interface ErrorCallback {

    void onError(SSError error);

    public void onSuccess();

}
