/*
 * Sends each request on its own AsyncTask through a shared HttpClient, building a POST, PUT,
 * PATCH, DELETE or GET from the request's method type, params, optional JSON body and any cached
 * access token. The background step reads the whole response as text and returns it with the
 * status code. On the UI thread, status 200, 201 or 204 goes to the callback's onSuccess and any
 * other status to onFailure. A params map becomes a query string, a URL-encoded form or, when a
 * value is an image file, a multipart body.
 */
package com.raltalin.android.http;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpDelete;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPatch;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.ByteArrayBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Util;

public class AppHttpDefaultDriver implements AppHttpDriver {
	/**
	 * Static, so every driver instance and the file downloader share these connections and their
	 * settings.
	 */
	public static HttpClient otherClient = new DefaultHttpClient();
	public static HttpClient wisepayClient = new DefaultHttpClient();
	public static HttpClient imageClient = new DefaultHttpClient();

	public AppHttpDefaultDriver() {
		HttpParams httpParams = new BasicHttpParams();
		HttpParams wisepayParams = new BasicHttpParams();
		// set the timeout in milliseconds until a connection is established
		// the default value is zero, that means the timeout is not used
		int timeoutConnection = 15000;
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		HttpConnectionParams.setConnectionTimeout(wisepayParams, timeoutConnection);
		HttpConnectionParams.setConnectionTimeout(wisepayParams, timeoutConnection);
		// Applied to the shared clients each time a driver is constructed; this reaches
		// otherClient, which every request here and every file download goes through.
		HttpConnectionParams.setConnectionTimeout(otherClient.getParams(), timeoutConnection);
		HttpConnectionParams.setConnectionTimeout(wisepayClient.getParams(), timeoutConnection);
	}

	/**
	 * Appends url-encoded params to the URL, choosing the separator from what is already there:
	 * /items becomes /items?q=1, /items?p=2 becomes /items?p=2&q=1, and a URL ending in ? gets the
	 * params directly; with no params the URL comes back unchanged.
	 */
	private String paramsUrl(String url, List<NameValuePair> params) {
		if (params == null || params.size() == 0) {
			return url;
		}

		if (!url.endsWith("?")) {
			url += url.contains("?") ? "&" : "?";
		}

		url += URLEncodedUtils.format(params, "utf-8");

		return url;
	}

	/**
	 * Builds name-value pairs from each value's toString, in the map's iteration order; entries
	 * with a null value are dropped.
	 */
	private List<NameValuePair> newParams(Map<String, Object> params) {
		List<NameValuePair> query = new ArrayList<NameValuePair>();
		String key;
		Object object;

		for (Map.Entry<String, Object> entry : params.entrySet()) {
			key = entry.getKey();
			object = entry.getValue();

			if (object == null) continue;

			query.add(new BasicNameValuePair(key, object.toString()));
		}

		return query;
	}

	private HttpEntity newEntity(Map<String, Object> params, HttpTask task) throws UnsupportedEncodingException {
		String key;
		Object object;

		Set<Map.Entry<String,Object>> entrys = params.entrySet();
		// Any file value switches the whole body to multipart; the returned file itself is not
		// used, since the loop reads each value again.
		AppHttpFile fileObject = this.isMultiPart(params);

		if (fileObject != null) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();

			for (Map.Entry<String, Object> entry : entrys) {
				key = entry.getKey();
				object = entry.getValue();

				if (object instanceof AppHttpFile) {
					fileObject = (AppHttpFile) object;
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					// Every file part is sent as a JPEG at quality 90 with type image/jpeg and
					// filename file.jpg, whatever name or content type the file object holds.
					fileObject.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao);
					builder.addPart(key, new ByteArrayBody(bao.toByteArray(), "image/jpeg", "file.jpg"));
				}
				else if (object != null) {
					builder.addPart(key, new StringBody(object.toString(), Charset.forName("UTF-8")));
				}
			}

			return builder.build();
		}


		// Without files the params go as a UTF-8 form body, again with null values dropped.
		return new UrlEncodedFormEntity(this.newParams(params), "UTF-8");
	}

	/**
	 * Returns the first file value in iteration order, or null when no value is a file.
	 */
	private AppHttpFile isMultiPart(Map<String, Object> params) {
		Object object;

		for (Map.Entry<String, Object> entry : params.entrySet()) {
			object = entry.getValue();

			if (object instanceof AppHttpFile) {
				return (AppHttpFile) object;
			}
		}

		return null;
	}

	class HttpTask extends AsyncTask<Call, Double, AppHttpResponse> {

		private Call call;

		public void doProgress(double value) {
			publishProgress(value);
		}

		@Override
		protected AppHttpResponse doInBackground(Call... params) {
			this.call = params[0];

			AppHttpRequest request = this.call.request;
			// These pairs only decide whether a POST, PUT or PATCH gets a param entity, and they
			// form the query string for DELETE and GET.
			List<NameValuePair> query = newParams(request.getParams());

			try {
				HttpRequestBase httpRequestBase;

				if (request.getMethodType() == AppHttpRequest.POST) {
					httpRequestBase = new HttpPost(request.getUrl());

					if (query != null && query.size() > 0) {
						HttpEntity httpEntity = newEntity(request.getParams(), this);
						((HttpPost) httpRequestBase).setEntity(httpEntity);
					}

					// Check if Body is present on the request
					if (request.getBody() != null && request.getBody().length() > 0) {
						Util.log("request.getBody() == " + request.getBody());
						// The JSON body replaces any param entity set just above, since a request
						// holds a single entity.
						ByteArrayEntity entity = new ByteArrayEntity(request.getBody().getBytes("UTF-8"));
						((HttpPost) httpRequestBase).setEntity(entity);
						((HttpPost) httpRequestBase).setHeader("Content-Type", "application/json");

						// With a body or without, the bearer token is attached whenever the cache
						// reports one; only where the check sits differs between the branches.
						if (AppCache.isHaveAccessToken()) {
							((HttpPost) httpRequestBase).setHeader("Authorization", "Bearer " + AppCache.getString("ACCESS_TOKEN_PREF"));
						}

					}
					else if (AppCache.isHaveAccessToken()) {
							((HttpPost) httpRequestBase).setHeader("Authorization", "Bearer " + AppCache.getString("ACCESS_TOKEN_PREF"));
					}
				}
				else if (request.getMethodType() == AppHttpRequest.PUT) {
					// For PUT, the Authorization header is added whenever an access token is present.
					httpRequestBase = new HttpPut(request.getUrl());

					if (query != null && query.size() > 0) {
						HttpEntity httpEntity = newEntity(request.getParams(), this);
						((HttpPut) httpRequestBase).setEntity(httpEntity);
					}

					// Check if Body is present on the request
					if (request.getBody() != null && request.getBody().length() > 0) {
						Util.log("request.getBody() == " + request.getBody());
						ByteArrayEntity entity = new ByteArrayEntity(request.getBody().getBytes("UTF-8"));
						((HttpPut) httpRequestBase).setEntity(entity);
						((HttpPut) httpRequestBase).setHeader("Content-Type", "application/json");

						if (AppCache.isHaveAccessToken()) {
							((HttpPut) httpRequestBase).setHeader("Authorization", "Bearer " + AppCache.getString("ACCESS_TOKEN_PREF"));
						}
					}
					else if (AppCache.isHaveAccessToken()) {
						((HttpPut) httpRequestBase).setHeader("Authorization", "Bearer " + AppCache.getString("ACCESS_TOKEN_PREF"));
					}
				}
				else if (request.getMethodType() == AppHttpRequest.PATCH) {
					httpRequestBase = new HttpPatch(request.getUrl());

					if (query != null && query.size() > 0) {
						HttpEntity httpEntity = newEntity(request.getParams(), this);
						((HttpPatch) httpRequestBase).setEntity(httpEntity);
					}

					// Check if Body is present on the request
					if (request.getBody() != null && request.getBody().length() > 0) {
						Util.log("request.getBody() == " + request.getBody());
						ByteArrayEntity entity = new ByteArrayEntity(request.getBody().getBytes("UTF-8"));
						((HttpPatch) httpRequestBase).setEntity(entity);
						((HttpPatch) httpRequestBase).setHeader("Content-Type", "application/json");
					}

					// PATCH sets the bearer header after the body check, so it applies with or
					// without a body.
					if (AppCache.isHaveAccessToken())
						((HttpPatch) httpRequestBase).setHeader("Authorization", "Bearer " + AppCache.getString("ACCESS_TOKEN_PREF"));


				}
				else if (request.getMethodType() == AppHttpRequest.DELETE) {
					// DELETE and GET carry their params in the URL and send no entity.
					httpRequestBase = new HttpDelete(paramsUrl(request.getUrl(), query));

					if (AppCache.isHaveAccessToken())
						((HttpDelete) httpRequestBase).setHeader("Authorization", "Bearer " + AppCache.getString("ACCESS_TOKEN_PREF"));
				}
				else {
					// Any method type not matched above, including GET, is sent as a GET.
					httpRequestBase = new HttpGet(paramsUrl(request.getUrl(), query));

					if (AppCache.isHaveAccessToken())
						((HttpGet) httpRequestBase).setHeader("Authorization", "Bearer " + AppCache.getString("ACCESS_TOKEN_PREF"));

				}


				HttpResponse httpResponse;

				httpResponse = otherClient.execute(httpRequestBase);

				HttpEntity httpEntity = httpResponse.getEntity();

				StringBuilder result = new StringBuilder();

				if (httpEntity != null) {
					// readLine strips line breaks and lines are joined with nothing between them,
					// so a multi-line body arrives as one line.
					BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
					String line = null;

					while ((line = reader.readLine()) != null) {
						result.append(line);
					}
				}

				return new AppHttpResponse(request, httpResponse.getStatusLine().getStatusCode(), result.toString());
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, from building the request or from the network, becomes a
				// status-500 response with a fixed JSON message, so it reaches onFailure and the
				// client's retry logic like a server error.
				return new AppHttpResponse(request, 500, "{\"code\":\"Unstable internet connection\",\"msg\":\"Unstable internet connection\"}");
			}
		}

		@Override
		protected void onProgressUpdate(Double... progress) {
			// Runs on the UI thread and forwards only the first published value.
			this.call.callback.onProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(AppHttpResponse response) {
			// Only these three codes count as success; other 2xx codes such as 202, and every
			// other status, go to onFailure.
			if (response.getStatus() == 200 || response.getStatus() == 201 || response.getStatus() == 204) {
				call.callback.onSuccess(response);
				return;
			}

			call.callback.onFailure(response);
		}

	}

	/**
	 * Passes writes through to the wrapped stream and, for each array write, reports the running
	 * byte total as a fraction of size through the task's progress: with size 1000, writes of 400
	 * then 600 report 0.4 then 1.0.
	 */
	static class CoutingOutputStream extends FilterOutputStream {
		int total;
		int size;
		HttpTask task;

		CoutingOutputStream(OutputStream out, int size, HttpTask task) {
			super(out);

			this.task = task;
			this.size = size;
		}

		public void write(byte[] buffer, int offset, int length) throws IOException {
			this.out.write(buffer, offset, length);
			this.total += length;
			this.task.doProgress((double) this.total / this.size);
		}

	}

	/**
	 * Pairs a request with its callback so both travel into the AsyncTask as one argument.
	 */
	class Call {

		public AppHttpRequest request;
		public AppHttpCallback callback;

		public Call(AppHttpRequest request, AppHttpCallback callback) {
			this.request = request;
			this.callback = callback;
		}

	}

	@Override
	public void fetch(AppHttpRequest request, AppHttpCallback callback) {
		// A fresh task per call, since an AsyncTask instance can be executed only once; results
		// arrive on the UI thread.
		new HttpTask().execute(new Call(request, callback));
	}

}
