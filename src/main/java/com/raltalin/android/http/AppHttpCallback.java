/*
 * Callback for an HTTP request: optional progress updates, then a success or failure response.
 */
package com.raltalin.android.http;

public abstract class AppHttpCallback {
	public void onProgress(double value){};
	public abstract void onSuccess(AppHttpResponse response);
	public abstract void onFailure(AppHttpResponse response);
}
