/*
 * Loads a page into a supplied WebView in one of four modes held in the shared loadMode field.
 * startLoad checks reachability, then runs a PageLoadTask. Its background step either passes the
 * input through or, in loadByDataWithBaseURL, downloads the HTML over HttpURLConnection and
 * follows redirects; its main-thread step configures the WebView and loads the result.
 * WebViewEventClient forwards page start, finish and errors to the listener. loadMode and baseUrl
 * persist between calls, so a mode set by one call still applies to the next; set the listener
 * before loading to receive callbacks.
 */
package my.com.elnefen.SSMobileWalletSDK.ui.internal.webview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.AndroidDeviceUtil;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.internal.SdkCore;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;

public final class WebPageLoader {
	/**
	 * Raw AsyncTask: doInBackground runs fetchContent off the main thread, and onPostExecute hands
	 * the String result to showContent on the main thread. A cancelled task skips onPostExecute,
	 * so a superseded load never touches the WebView.
	 */
	private class PageLoadTask extends AsyncTask
    {
        /**
         * Starts as the task's input and is replaced by each redirect's Location, so after
         * redirects it holds the last fetched address, which later serves as the base URL.
         */
        String  url     = null;
        /**
         * Copied from the loader by startLoad before execute; when non-null it switches loadByData
         * to loadByDataWithBaseURL.
         */
        String  baseUrl = null;
        /**
         * Returns the string showContent will use, or null on failure or any exception. Only
         * loadByDataWithBaseURL touches the network; the other modes return their input unchanged
         * or a placeholder.
         */
        protected String fetchContent(String... urls) {
            try {
                url     = urls[0];

                if (loadMode == LoadMode.loadByLocalHTML) {
                    // A single space is non-empty, so showContent's empty check passes and it
                    // loads url directly; the content itself is ignored in this mode.
                    return " ";

                } else if (loadMode == LoadMode.loadByData) {
                    if (baseUrl != null) {
                        // Writes the loader's shared mode from the background thread, so
                        // showContent and later loads see loadByDataWithBaseURL. The input is
                        // still returned as-is, not fetched, because this branch was already
                        // taken.
                        loadMode = LoadMode.loadByDataWithBaseURL;
                    }

                    return url;

                } else if (loadMode == LoadMode.loadByURL) {
                    return url;

                } else if ( loadMode == LoadMode.loadByDataWithBaseURL) {
                    // Redirect budget, traced from 5: each 3xx checks counter and then decrements
                    // it (5→4 … 1→0), so five redirects are followed and the sixth returns null.
                    int counter = 5;
                    while (true) {
                        URL damnUrl = new URL (url);
                        // Drops the previous hop's or previous load's connection before opening a
                        // new one; the field is shared with cancelLoad.
                        if (connection != null) {
                            connection.disconnect();
                            connection = null;
                        }

                        // With the app config flag set, HTTPS uses a context built from the
                        // platform's default trust managers and a verifier that delegates to the
                        // system default; if no factory can be made, the connection keeps its own.
                        if ( damnUrl.getProtocol().toLowerCase().equals("https") && SdkCore.getAppConfig().isWebViewBypassSslCertsEnabled()) {
                            SSLSocketFactory bypassSocketFactory = platformTrustCertificates();
                            HttpsURLConnection damnConnection = (HttpsURLConnection) damnUrl.openConnection();
                            if (bypassSocketFactory != null) {
                                damnConnection.setSSLSocketFactory(bypassSocketFactory);
                            }
                            damnConnection.setHostnameVerifier(defaultHostnames);
                            connection = damnConnection;
                        } else {
                            connection = (HttpURLConnection) damnUrl.openConnection();
                        }

                        // Only the connect timeout is set; reads use the connection's default.
                        connection.setConnectTimeout(60000);
                        connection.connect();

                        boolean isRedirect = false;
                        int status = connection.getResponseCode();
                        // A 200 returns the body as a string; a 200 with a null stream falls
                        // through, counts as not a redirect, and returns null.
                        if (status == HttpURLConnection.HTTP_OK) {
                            if (connection.getInputStream() != null) {
                                return StringFormatUtil.inputStreamToString(connection.getInputStream());
                            }
                        } else {
                            isRedirect = ( status >=300 && status < 400 );
                        }

                        if (isRedirect) {
                            // A Location that is missing or not an absolute URL makes the next new
                            // URL call throw, and the catch turns that into null.
                            url = connection.getHeaderField("Location");
                        }

                        if (!isRedirect) {
                            return null;
                        }

                        if (counter-- <= 0) {
                            return null;
                        }
                    }

                }

            } catch (Exception e) {
                // Any exception is only logged at debug level; the method then returns null, which
                // showContent reports as a load failure.
                if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isDebugEnabled()) {
                    SdkRuntime.getLogger().debug("WebViewHandler Exception : " + e.toString());
                }
            }

            return null;
        }

        /**
         * Runs on the main thread. Null or empty content, or a missing WebView, is reported to the
         * listener with the unexpected-exception code and nothing loads; otherwise it loads
         * according to loadMode, which fetchContent may have changed.
         */
        protected void showContent(String content) {
            if (content == null || content.length() <= 0 || webView == null) {

                if (getListener() != null) {
                    SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                            SSErrorType.SSErrorTypeApplication,
                            SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_MOBILE_UNEXPECTED_EXCEPTION,
                            null, null, null, null);
                    getListener().webViewHandlerDidLoadFailed(webView, error);
                }

                return;
            }

            // This local shadows the field for the rest of the method; the null check above used
            // the field.
            WebView webView = WebPageLoader.this.webView;
            WebSettings settings = webView.getSettings();
            settings.setBuiltInZoomControls(true);
            // Guarded because setDisplayZoomControls exists only from API level 11.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                settings.setDisplayZoomControls(false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setJavaScriptEnabled(true);
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            // No cache, so every load requests the page again.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

            // A fresh client per load routes this load's page events to the listener.
            WebPageLoader.this.webView.setWebViewClient(new WebViewEventClient());
            switch (loadMode) {
                case loadByLocalHTML: {
                    webView.loadUrl(url);

                    break;
                }

                case loadByURL: {
                    webView.loadUrl(url);

                    break;
                }

                case loadByData: {
                    // loadByData without a base URL: content is the HTML string the caller passed.
                    webView.loadData(content, "text/html", "UTF-8");
                    break;
                }

                case loadByDataWithBaseURL: {
                    // Prefers the caller's base URL; otherwise uses the last fetched address, so
                    // relative links resolve against the final redirect target.
                    if (baseUrl != null) {
                        webView.loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", null);
                    } else {
                        webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
                    }
                    break;
                }
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
        	// The cast holds because startLoad passes a String array as the whole varargs array.
        	return fetchContent((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
        	showContent((String) result);
        }

    	
    }
	
	private class WebViewEventClient extends WebViewClient
    {
    	/**
    	 * Returning false lets the WebView follow every navigation itself.
    	 */
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url)
    	{
    		return false;
    	}
    	
    	@Override
    	public void onReceivedError(WebView view,
    			int errorCode,
    			String description,
    			String failingUrl)
    	{
    		super.onReceivedError(view, errorCode, description, failingUrl);

    		if (getListener() != null)
    		{
                // The WebView's numeric error code becomes the SSError code as text; for example
                // errorCode -6 gives code "-6".
                SSError error = new SSError("SSMobileWalletSdkErrorDomain",
                		SSErrorType.SSErrorTypeApplication,
                		String.valueOf(errorCode),
                		null,
                		null,
                        null,
                        null);

    			getListener().webViewHandlerDidLoadFailed(view, error);
    		}
    	}
    	
    	@Override
    	public void onPageStarted(WebView view,
    			String url,
    			Bitmap favicon)
    	{
    		super.onPageStarted(view, url, favicon);

    		if (getListener() != null)
    		{
    			getListener().webViewHandlerDidStartLoad(view);
    		}        
    	}
    	
    	@Override
    	public void onPageFinished(WebView view, String url)
    	{
    		super.onPageFinished(view, url);

    		if (getListener() != null)
    		{
    			getListener().webViewHandlerDidFinishLoad(view);
    		}        
    	}

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (SdkRuntime.getLogger() != null && SdkRuntime.getLogger().isDebugEnabled())
            {
                SdkRuntime.getLogger().debug("onReceivedSslError");
            }

            // Uses the same app config flag as the download path: when it is set the page proceeds
            // past the certificate error, otherwise the load is cancelled.
            if (SdkCore.getAppConfig().isWebViewBypassSslCertsEnabled()) {
                handler.proceed();
            } else {
                handler.cancel();
            }
        }
    }

    /**
     * The caller chooses the mode through setLoadMode or loadDataWithBaseUrl, loadUrl picks it for
     * file: URLs, and the task may change loadByData to loadByDataWithBaseURL.
     */
    public enum LoadMode {
        loadByLocalHTML,
        loadByURL,
        loadByData,
        loadByDataWithBaseURL
    }

    /**
     * Delegates on each call to whatever default verifier HttpsURLConnection holds at that moment.
     */
    static final HostnameVerifier defaultHostnames = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    private PageLoadTask loadTask;
    private WebView    webView;
    /**
     * Set on the background thread and read by cancelLoad, which disconnects it without clearing
     * the field.
     */
    private HttpURLConnection connection;
    private String  baseUrl     = null;
    /**
     * The default mode downloads the page and loads it with its own address as the base URL.
     */
    private LoadMode loadMode = LoadMode.loadByDataWithBaseURL;
	private WebViewHandlerListener listener 		= null;

	public WebViewHandlerListener getListener()
	{
		return listener;
	}

    /**
     * Reads the raw resource one byte at a time and decodes it with the platform default charset.
     * A null context gives null; an IOException returns what was read so far.
     */
    private String readRawResource(Context context, int resId) {
	    if (context == null) {
	        return null;
        }

        Resources resources = context.getResources();
        InputStream inputStream = resources.openRawResource(resId);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int currentChar;

        try {
            currentChar = inputStream.read();
            while (currentChar != -1) {
                byteArrayOutputStream.write(currentChar);
                currentChar = inputStream.read();
            }

            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return byteArrayOutputStream.toString();
    }

	/**
	 * Any URL containing "file:" in any case switches to local loading. Other URLs keep the
	 * current mode, so under the default mode the page is downloaded rather than loaded by URL.
	 */
	public final void loadUrl(String url, WebView webView)
    {
        if (url.toLowerCase().contains("file:")) {
            loadMode = LoadMode.loadByLocalHTML;
        }

        startLoad(url, webView);
	}

    private void startLoad(String url, WebView webView) {
        this.webView = webView;

		// Local HTML skips the reachability check. A non-null result from the check counts as
		// unreachable and is reported with code 1000, and no task starts.
		if (loadMode != LoadMode.loadByLocalHTML && AndroidDeviceUtil.checkNetworkReachability() != null)
		{
			if (this.getListener() != null)
			{
	            SSError error = new SSError("SSMobileWalletSdkErrorDomain",
	            		SSErrorType.SSErrorTypeApplication,
	            		"1000",
	            		null,
	            		null,
                        null,
                        null);
	            this.getListener().webViewHandlerDidLoadFailed(webView, error);
			}
		} else {

            // The listener hears of the open before any previous task is cancelled.
            if (this.getListener() != null) {
                this.getListener().webViewHandlerDidOpenConnection();
            }

            // Only one task runs at a time: cancel(true) interrupts the old one, and its result is
            // dropped.
            if (loadTask != null) {
                if (!loadTask.isCancelled()) {
                    loadTask.cancel(true);
                }

                loadTask = null;
            }

            loadTask = new PageLoadTask();
            // baseUrl stays on the loader after loadDataWithBaseUrl, so later loads also get it.
            if (baseUrl != null) {
                loadTask.baseUrl = baseUrl;
            }

            loadTask.execute(new String[]{url});
		} 
	}

    /**
     * Cancels the task and disconnects the current connection on a separate thread so the caller
     * does not wait on it. The listener is told the connection closed even when nothing was
     * running.
     */
    private void cancelLoad() {
        if  (loadTask != null) {
            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
        }

        final HttpURLConnection currentConnection = connection;
        if (currentConnection != null) {
            new Thread(new Runnable()
            {
                @Override
                public void run() {
                    currentConnection.disconnect();
                }
            }).start();
        }

        if (this.getListener() != null) {
            this.getListener().webViewHandlerDidCloseConnection();
        }
    }

	/**
	 * content goes where startLoad expects a URL: in loadByData it is the HTML itself, and in
	 * loadByDataWithBaseURL it is fetched as an address.
	 */
	public final void loadDataWithBaseUrl(String content, String baseUrl, WebView webView, LoadMode loadMode)
	{		
		this.baseUrl = baseUrl;
        this.loadMode = loadMode;

        startLoad(content, webView);
	}

	public void setLoadMode(LoadMode loadMode) {
        this.loadMode = loadMode;
    }

	public void setListener(WebViewHandlerListener listener) {
		this.listener = listener;
	}
	
	public final void stop() {
		cancelLoad();
	}

    public LoadMode getLoadMode() {
        return loadMode;
    }

    /**
     * A socket factory for this loader's own connection that checks certificates with the
     * platform's trust manager, or null when none can be made.
     */
    private static SSLSocketFactory platformTrustCertificates() {
        // Any failure in getInstance or init is printed and gives null; the caller then leaves the
        // connection's own factory in place.
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No trust managers given: the context takes the platform's default ones.
            sslContext.init(null, null, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
