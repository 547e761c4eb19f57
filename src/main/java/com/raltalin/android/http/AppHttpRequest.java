/*
 * Describes one HTTP call: URL, method type, params map or raw body, and the retry and renewal
 * state the client updates while sending it; execute hands it to the shared client.
 */
package com.raltalin.android.http;

import java.util.HashMap;
import java.util.Map;

public class AppHttpRequest {

    /**
     * QUERY and BODY are param types; GET through DELETE are method types, with GET the default,
     * and the driver treats any unmatched value as GET.
     */
    public static final int QUERY       = 0;
    public static final int BODY        = 1;
    public static final int GET         = 0;
    public static final int POST        = 1;
    public static final int PATCH       = 2;
    public static final int PUT         = 3;
    public static final int DELETE      = 4;
    private int paramType 		= QUERY;
    private int methodType      = GET;
    private String url;
    private String body;
    private Map<String, Object> params;
    private int retryCount;
    private int remaining;
    private boolean renewed;

    public AppHttpRequest(String url, Map<String, Object> params, int retryCount) {
        this.url = url;
        this.params = params;
        this.setRetryCount(retryCount);
    }

    /**
     * Every constructor ends in the three-argument one, so params start as an empty map unless
     * given, and retryCount starts at 0, which means no retries.
     */
    public AppHttpRequest() {
        this(null);
    }

    public AppHttpRequest(String url) {
        this(url, new HashMap<String, Object>());
    }

    public AppHttpRequest(String url, String body) {
        this(url);
        this.body = body;
        this.paramType = BODY;
    }

    public AppHttpRequest(String url, String key, String val) {
        this(url);
        this.addParam(key, val);
    }

    public AppHttpRequest(String url, Map<String, Object> params) {
        this(url, params, 0);
    }

    /**
     * Restores remaining to retryCount after a token refresh, and marks the request as renewed.
     */
    public void renew() {
        this.setRetryCount(this.retryCount);
        // Nothing resets this flag, so a request renewed once skips the token refresh on every
        // later 401 or 403, even if executed again.
        this.renewed = true;
    }

    public boolean isRenewed() {
        return this.renewed;
    }

    public void setParam(Map<String, Object> params) {
        this.params = params;
    }

    public void addParam(String key, Object val) {
        this.params.put(key, val);
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, Object> getParams() {
        if (this.params == null)
            this.params = new HashMap<String, Object>();

        return this.params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * Also resets remaining, so calling it mid-retry restarts the countdown.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        this.remaining = retryCount;
    }

    public int getRemaining() {
        return this.remaining;
    }

    public void countdown() {
        // Not bounded below; the client only calls it while remaining is above 0.
        this.remaining--;
    }

    public int getParamType() {
        return this.paramType;
    }

    public int getMethodType() {
        return this.methodType;
    }

    public void setMethodType(int methodType) {
        this.methodType = methodType;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Changes the driver of the shared client, so it affects every request, not only this one.
     */
    public void setDriver(AppHttpDriver driver) {
        AppHttpClient.get().setDriver(driver);
    }

    public void execute(AppHttpCallback callback) {
        AppHttpClient.get().fetch(this, callback);
    }

}
