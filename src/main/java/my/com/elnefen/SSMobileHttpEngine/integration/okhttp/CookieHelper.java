package my.com.elnefen.SSMobileHttpEngine.integration.okhttp;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.util.List;

import my.com.elnefen.SSMobileHttpEngine.HttpAPI;

/**
 * 
 * CookieHelper
 *
 * The Cookie helper for the HTTP
 *
 */
public final class CookieHelper {

    /**
     *
     * cookieManager
     *
     * The cookie manager
     */
    private CookieManager cookieManager = null;



    /**
     * Constructor for the cookie
     *
     * @param :
     *          httpApi
     */
    public CookieHelper(HttpAPI httpApi) {

        /**
         * Initialize the cookie
         */
        this.cookieManager = new CookieManager();
        // ACCEPT_ALL stores cookies from any domain, not only those matching the request's origin.
        this.cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        this.httpApi = httpApi;
    }

    /**
     * Method to get the cookie manager
     * 
     * @return : CookieManager
     */
    public CookieManager getCookieManager() {
        return cookieManager;
    }

    /**
     * Function to get the HttpCookie
     *
     * @param :
     *         name prefix
     * @return :
     *         HttpCookie
     */
    public HttpCookie getCookie(String name) {
        List<HttpCookie> cookies = this.cookieManager.getCookieStore().getCookies();
        for (HttpCookie cookie : cookies) {
            // This is a prefix match that returns the first hit in store order, so "JSESSIONID"
            // also matches "JSESSIONID_X". It returns null when nothing matches.
            if (cookie.getName().startsWith(name)) {
                return cookie;
            }
        }
        return null;
    }


    /**
     * Function to get the HttpCookie value
     *
     * @param :
     *         name prefix
     * @return :
     *         String
     */
    public String getCookieValue(String name) {
        List<HttpCookie> cookies = this.cookieManager.getCookieStore().getCookies();
        for (HttpCookie cookie : cookies) {
            // Uses the same prefix rule and store order as getCookie, and also returns null when
            // nothing matches.
            if (cookie.getName().startsWith(name)) {
                return cookie.getValue();
            }
        }
        return null;
    }






    /**
     * Method to install as default URL cookie manager
     *
     * @params :
     * @return : Void
     */
    public void installAsDefault() {
        
        // This makes the manager process-wide, so HttpURLConnection stores every Set-Cookie it
        // receives into it.
        CookieHandler.setDefault(this.cookieManager);
    }


    /**
     * Function to get all the stored cookies
     *
     * @params :
     * @return : List<HttpCookie>
     */
    public List<HttpCookie> getCookies() {
        // An empty list here triggers the one-time cookie retry in UrlConnectionHandler.
        return cookieManager.getCookieStore().getCookies();
    }

    /**
     * Set by the constructor and read only by getCookieHeader.
     */
    private HttpAPI httpApi;
    /**
     * Function to generate the cookie header
     *
     * @return : String
     */
    public String getCookieHeader() {
        /**
         * Initialize the string builder
         */
        StringBuilder cookies = new StringBuilder();


            // With the flag on, every stored cookie is sent. Otherwise only the session cookie and
            // the ztoken cookie are sent.
            if (httpApi.isEnableGetAllHttpCookies()) {
                /**
                 * Get all the cookies
                 */
                List<HttpCookie> cookieList = cookieManager.getCookieStore().getCookies();

                /**
                 * Set the cookie header
                 */
                for (HttpCookie cookie : cookieList) {
                    // Pairs are joined with no space, for example "a=1;b=2;". The result is an
                    // empty string when no cookie applies.
                    cookies.append(String.format("%s=%s;", cookie.getName(),
                            cookie.getValue()));
                }

            } else {

                /**
                 * ONLY get the session cookies
                 */
                HttpCookie cookie = getCookie(HttpConstants.SESSION_COOKIE_NAME);

                // The prefix lookup adds at most one session cookie and at most one ztoken cookie.
                if (cookie != null) {
                    cookies.append(String.format("%s=%s;", cookie.getName(),
                            cookie.getValue()));
                }

                /**
                 * Get the ztoken cookies
                 */
                cookie = getCookie(HttpConstants.ZTOKEN_COOKIE_NAME);

                if (cookie != null) {
                    cookies.append(String.format("%s=%s;", cookie.getName(),
                            cookie.getValue()));
                }

            }

        return cookies.toString();
    }

    /**
     * Method to clear the cookie
     * 
     * @return : void
     */
    public void clearCookies() {
        // When installed as default, this empties the cookie store for the whole process.
        this.cookieManager.getCookieStore().removeAll();
    }
}
