/*
 * Callbacks through which WebPageLoader reports to the app when the connection opens and closes,
 * when the page starts and finishes, and when a load fails with an SSError.
 */
package my.com.elnefen.SSMobileWalletSDK.ui.internal.webview;

import android.webkit.WebView;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;

public interface WebViewHandlerListener
{
    public void webViewHandlerOverrideUrlLoading(WebView view, String url);
    
    public void webViewHandlerDidStartLoad(WebView webView);  // start load
    public void webViewHandlerDidOpenConnection();
    public void webViewHandlerDidCloseConnection();
    public void webViewHandlerDidFinishLoad(WebView webView);  // stop load
    public void webViewHandlerDidLoadFailed(WebView view, SSError error);
}
