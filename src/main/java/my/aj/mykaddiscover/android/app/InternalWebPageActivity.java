/*
 * onCreate reads the type, title and url from the intent. For the registration and forgot-password
 * types, it replaces the url with a path on Util.domainURL(). It then loads the page into a
 * WebView with JavaScript and DOM storage turned on. A WebViewClient shows the progress bar while
 * a page loads and passes each url to isAppleSignInRedirect. That method uses the webType field
 * set in onCreate to decide whether the screen ends. Back steps through the page history before
 * the screen leaves with RESULT_CANCELED.
 */
package my.aj.mykaddiscover.android.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

/**
 * Shows a web page inside the app. The registration and forgot-password pages are found by their
 * web type alone; the other types bring their own url. For the Apple sign-in page the screen ends
 * when the page redirects to the sign-in redirect url, returning the authorization code.
 */
public class InternalWebPageActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate: the type as an int, and the title and url as strings.
     */
    public static final String INTENT_PARAMS_WEB_TYPE = "webType";
    public static final String INTENT_PARAMS_WEB_TITLE = "webTitle";
    public static final String INTENT_PARAMS_WEB_URL = "webUrl";

    /**
     * Web type values compared with webType; the forgot-password type comes from Constants.
     */
    public static final int WEB_TYPE_REGISTRATION = 2;
    public static final int WEB_TYPE_APPLE_SIGN_IN = 5;

    private Context context;

    private WebView webView;
    private ContentLoadingProgressBar loadingProgressBar;

    /**
     * Stays 0 when the intent has no extras. WebView callbacks read it after onCreate, through
     * isAppleSignInRedirect.
     */
    private int webType;

    public InternalWebPageActivity() {
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCache.init(context);

        Util.applyChangeLanguage(InternalWebPageActivity.this);

        setContentView(R.layout.activity_internal_web_page);

        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both
        // needed for setStatusBarColor to take effect.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        webView = (WebView) findViewById(R.id.webView);
        loadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.loadingProgressBar);

        Toolbar toolBarTopBar = (Toolbar) findViewById(R.id.toolbarInternalWebPage);
        AppImageView toolbarBackIcon = (AppImageView) toolBarTopBar.findViewById(R.id.toolbarBackIcon);
        CustomFontTextView lblTopBarTitle = (CustomFontTextView) toolBarTopBar.findViewById(R.id.toolbarTitle);

        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setSupportActionBar(toolBarTopBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Tints the spinner with the primary colour by multiplying it onto the drawable.
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.my_primary_color), PorterDuff.Mode.MULTIPLY);

        // Empty defaults so the length checks below never meet null.
        String webTitle = "";
        String webUrl = "";

        if (getIntent() != null && getIntent().getExtras() != null) {
            webType = getIntent().getIntExtra(INTENT_PARAMS_WEB_TYPE, 0);

            if (getIntent().getStringExtra(INTENT_PARAMS_WEB_TITLE) != null) {
                webTitle = getIntent().getStringExtra(INTENT_PARAMS_WEB_TITLE);
            }

            if (getIntent().getStringExtra(INTENT_PARAMS_WEB_URL) != null) {
                webUrl = getIntent().getStringExtra(INTENT_PARAMS_WEB_URL);
            }
        }

        // The member site of the stored country serves the registration and password pages.
        if (webType == WEB_TYPE_REGISTRATION) {
            // For these two types, any url from the intent is ignored, while a non-empty title
            // from the intent is kept.
            webUrl = Util.domainURL() + "/register/";
            if (webTitle.length() == 0) {
                webTitle = getString(R.string.register_activity_top_bar_title);
            }
        } else if (webType == Constants.WEB_FORGOT_PASSWORD_TYPE) {
            webUrl = Util.domainURL() + "/password/reset/";
            if (webTitle.length() == 0) {
                webTitle = "Forgot Password";
            }
        }

        lblTopBarTitle.setText(webTitle);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the redirect. Any other url
                // returns false, so the WebView loads it itself.
                return isAppleSignInRedirect(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The Apple page posts its form to the redirect url, which reaches only this
                // callback and not shouldOverrideUrlLoading.
                if (!isAppleSignInRedirect(url)) {
                    // The spinner is not shown for the redirect, because the screen is already
                    // finishing.
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner after every page, including pages that follow a link.
                loadingProgressBar.setVisibility(View.GONE);
            }
        });

        Util.log("*** Internal Web Page Type : " + webType + " | URL : " + webUrl);

        // With no url, nothing is loaded and the spinner is hidden, leaving a blank page.
        if (webUrl.length() > 0) {
            webView.loadUrl(webUrl);
        } else {
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first; the screen finishes with RESULT_CANCELED only when
        // there is no page to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * On the Apple sign-in page, a load of the redirect url ends the screen with the "code" (or
     * else "id_token") query value as the result. Returns true when the url was handled.
     */
    private boolean isAppleSignInRedirect(String url) {
        // Returns false for any other web type, for a null url, and for urls that do not begin
        // with the redirect prefix; a prefix match lets the query string follow.
        if (webType != WEB_TYPE_APPLE_SIGN_IN || url == null || !url.startsWith(Constants.SOCIAL_OAUTH_APPLE_SIGN_IN_REDIRECT_URL)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        // "code" wins over "id_token". For example, "?code=abc&id_token=xyz" gives abc, while
        // "?code=&id_token=xyz" gives xyz because the empty code falls through.
        String token = uri.getQueryParameter("code");
        if (token == null || token.length() == 0) {
            token = uri.getQueryParameter("id_token");
        }

        // A redirect without either value still ends the screen, as RESULT_CANCELED with an empty
        // intent.
        Intent resultIntent = new Intent();
        if (token != null && token.length() > 0) {
            resultIntent.putExtra(Constants.INTENT_PARAMS_APPLE_AUTH_TOKEN, token);
            setResult(RESULT_OK, resultIntent);
        } else {
            setResult(RESULT_CANCELED, resultIntent);
        }

        // Stops the redirect load before finishing; this can run from either WebView callback.
        webView.stopLoading();
        finish();
        return true;
    }
}
