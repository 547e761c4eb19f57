/*
 * Holds a request together with the status code and message received for it; the constructor sets
 * all three fields, and no method here changes them.
 */
package com.raltalin.android.http;

/**
 * Http 응답 객체
 */
public class AppHttpResponse {
	private String message;
	private int status;
	private AppHttpRequest request;

	public AppHttpResponse(AppHttpRequest request, int status, String message) {
		this.request = request;
		this.status = status;
		this.message = message;
	}

	public AppHttpRequest getRequest() {
		return this.request;
	}

	public String getMessage() {
		return this.message;
	}

	public int getStatus() {
		return this.status;
	}
}
