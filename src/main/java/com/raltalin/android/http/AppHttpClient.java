/*
 * Wraps a pluggable driver, by default the AsyncTask-based one, and adds retries and a token
 * refresh to each fetch; requests reach it through a singleton created on first use. A driver
 * failure with status 401 or 403 goes to the authenticator, whose refresh request is sent straight
 * through the driver; returned tokens are stored in the app cache, and the original request is
 * renewed and executed again. Other failures are fetched again until the request's remaining count
 * runs out.
 */
package com.raltalin.android.http;

import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class AppHttpClient implements AppHttpDriver{
	private AppHttpDriver driver;
	private Authenticator authenticator;

	public static AppHttpClient get(){
		return ClientHolder.client;
	}

	public AppHttpClient(){
		driver = new AppHttpDefaultDriver();
	}

	public void setDriver(AppHttpDriver driver){
		this.driver = driver;
	}

	public void setAuthenticator(AppHttpClient.Authenticator authenticator){
		this.authenticator = authenticator;
	}

	private void authenticate(final AppHttpRequest request, final AppHttpResponse response, final AppHttpCallback callback){
		// Without a login there is nothing to refresh, so the original 401 or 403 response is
		// reported as the failure.
		if(!authenticator.isLogin()){
			callback.onFailure(response);
		}
		else{
			driver.fetch(authenticator.request(), new AppHttpCallback() {
				@Override
				public void onSuccess(AppHttpResponse response) {
					// The response carries the new tokens, so its content is not logged
					Util.log("callback success");
					try {
						JSONObject jsonData = new JSONObject(response.getMessage());
						// optString returns an empty string for a missing key, so a token absent
						// from the reply leaves the stored value untouched.
						String accessToken = jsonData.optString("access_token");
						String refreshToken = jsonData.optString("refresh_token");
						if (accessToken != null && accessToken.length() > 0)
							AppCache.putString("ACCESS_TOKEN_PREF", accessToken);
						if (refreshToken != null && refreshToken.length() > 0)
							AppCache.putString("REFRESH_TOKEN_PREF", refreshToken);

						// renew resets the countdown and marks the request, so a second 401 or 403
						// on the re-sent request falls to plain retry instead of another refresh;
						// execute goes through the singleton client.
						request.renew();
						request.execute(callback);
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onFailure(response);
					}
				}

				@Override
				public void onFailure(AppHttpResponse response) {
					Util.log("callback failed : "+response.getMessage());
					callback.onFailure(response);
				}
			});
		}
	}

	@Override
	public void fetch(final AppHttpRequest request, final AppHttpCallback callback) {
		driver.fetch(request, new AppHttpCallback() {

			@Override
			public void onProgress(double value) {
				callback.onProgress(value);
			}

			@Override
			public void onSuccess(AppHttpResponse response) {
				callback.onSuccess(response);
			}

			@Override
			public void onFailure(AppHttpResponse response) {
				// An auth failure goes to the authenticator whenever one is set, once per request, and
				// uses no retry. Other failures, and an auth failure after the refresh, are retried
				// while remaining > 0, decrementing before each retry.
				if ((response.getStatus() == 401 || response.getStatus() == 403) && authenticator != null && !request.isRenewed()) {
					Util.log("Invalid login..");
					authenticate(request, response, callback);
				} else if (request.getRemaining() > 0) {
					request.countdown();
					fetch(request, callback);
				} else {
					callback.onFailure(response);
				}
			}
		});
	}


	private static class ClientHolder{
		public static AppHttpClient client = new AppHttpClient();
	}

	public static abstract class Authenticator {
		public abstract boolean isLogin();
		public abstract AppHttpRequest request();
		public void authenticate(AppHttpCallback callback){
			this.request().execute(callback);
		};
	}
}
