/*
 * Contract for sending a request and reporting the outcome to a callback.
 */
package com.raltalin.android.http;

public interface AppHttpDriver {
	public void fetch(AppHttpRequest request, AppHttpCallback callback);
}
