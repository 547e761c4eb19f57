package my.com.elnefen.SSMobileHttpEngine.integration;

import java.net.HttpCookie;
import java.util.HashMap;

import my.com.elnefen.SSMobileHttpEngine.HttpAPI;
import my.com.elnefen.SSMobileHttpEngine.integration.okhttp.CookieHelper;
import my.com.elnefen.SSMobileHttpEngine.integration.okhttp.OkHttpHandler;
import my.com.elnefen.SSMobileHttpEngine.integration.okhttp.UrlConnectionHandler;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;

/**
 * 
 * HttpHandler
 *
 * The HTTP Handler
 *
 */
public abstract class HttpHandler {

    /**
     * Set only by init. Every method that logs or checks the HTTP type reads it, so an instance
     * built without init throws NullPointerException on first use.
     */
    protected HttpAPI httpApi;

    /**
     *
     * cookiehelper
     *
     * The cookie helper
     */
    protected CookieHelper cookieHelper = null;

    /**
     *
     * httpstatuscode
     *
     * The HTTP Status Code
     */
    protected int statusCode = 0;

    /**
     *
     * headers
     *
     * The HTTP Headers
     */
    protected HashMap<String, String> headers = null;

    /**
     * Method to perform the HTTP Request
     * This method is to perform the HTTP Request with the following steps :-
     *
     * 1.) Reset all related variable
     *
     * 2.) Execute the HTTP Request
     *
     * 3.) Reset the variables to a default state
     *
     * @params :-
     * @param ( urlString[input URL Address],
     *          postString [input the POST Request string],
     *          isHttpPost[input Flag that show the request is GET/POST]
     * @return : String
     *
     */
    private String sendRequest(final String urlString, final String postString, final boolean isHttpPost)
            throws SSError {

        String resposeString = null;

        /**
         * Reset the variables
         */
        resetVariables();

        // If this throws, postResetVariables below does not run, so headers set for this call stay
        // in the map. The URL connection subclass clears them itself before throwing.
        resposeString = performHttpRequest(urlString, postString, isHttpPost);

        /**
         * Reset the variable to a default state
         */
        postResetVariables();
        return resposeString;
    }

    /**
     * Method to init the HTTP Handler
     *
     * @params :-
     * @return : HttpHandler
     *
     */
    public final static HttpHandler init(final HttpAPI httpApi) {
        HttpHandler httpHandler = null;
        // Both branches give the handler its own CookieHelper. Only the default branch installs it
        // as the process-wide CookieHandler, and a later init of that type replaces the earlier
        // one.
        switch (httpApi.getHttpType()) {

            case HttpHandlerTypeOKHttp:

                httpHandler = new OkHttpHandler(httpApi);
                httpHandler.cookieHelper = new CookieHelper(httpApi);

                break;

            default:

                httpHandler = new UrlConnectionHandler();
                httpHandler.cookieHelper = new CookieHelper(httpApi);

                 httpHandler.cookieHelper.installAsDefault();

                break;

        }
        // The header map is created only here. A handler made with a bare constructor keeps
        // headers null, and setHttpHeader then ignores every header.
        httpHandler.headers = new HashMap<String, String>();
        httpHandler.httpApi = httpApi;
        return httpHandler;
    }

    /**
     * Static, so one flag is shared by all handlers. It is set only for the OkHttp type and never
     * reset in this class.
     */
    protected static boolean cookiesCleared = false;

    /**
     * Method to clear the HTTP Cookie
     *
     * @params :-
     * @return : Void
     *
     */
    public final void clearHttpAllCookies() {
        // For the default type this store is also the process-wide cookie handler, so clearing it
        // affects every HttpURLConnection user.
        cookieHelper.clearCookies();

        if (this.httpApi.getHttpType() == HttpHandlerType.HttpHandlerTypeOKHttp) {
            cookiesCleared = true;
        }

    }

    /**
     * Method to disconnect the HTTP
     *
     * @params :-
     * @return : Void
     *
     */
    public final void disconnectHTTP()
            throws SSError {
        if (this.httpApi.getLogger().isDebugEnabled()) {
            this.httpApi.getLogger().debug("Disconnect HTTP");
        }
        // The status code goes back to 0 before disconnecting, so getHttpStatusCode returns 0
        // afterwards.
        resetVariables();

        performDisconnectHTTP();
    }

    /**
     * Method to perform the HTTP GET request
     *
     * @params :-
     * @param ( url [input URL Address]
     * @return : String
     *
     */
    public final String doHttpGet(final String url)
            throws SSError {
        return sendRequest(url, null, false);
    }

    /**
     * Method to perform the HTTP POST request
     *
     * @params :-
     * @param ( urlString[input URL Address],
     *          postString [input the POST Request string]
     * @return : String
     *
     */
    public final String doHttpPost(final String urlString, final String postString)
            throws SSError {
        return sendRequest(urlString, postString, true);
    }

    /**
     * Method to generate the HTTP Request Error
     *
     * @params :-
     * @param ( errorname[input Error Name],
     *          errormessage[input Error Message],
     *          errorcode[input Error Code]
     * @return : SSError
     *
     */
    protected SSError generateHttpRequestError(final String errorName, final String errorMessage, final String errorCode) {

        /**
         * Show the debug message if the debug logging is enabled
         */
        if (this.httpApi.getLogger().isDebugEnabled()) {
            // errorName appears only in this debug line. The returned SSError carries just the
            // code and the message.
            this.httpApi.getLogger().debug("Http Error Name : " + errorName + " | Error Message : " + errorMessage + " | Error Code : " + errorCode);
        }

        /**
         * Initialize the error
         */
        return new SSError("SSMobileHttpEngine", SSErrorType.SSErrorTypeApplication, errorCode, null, errorMessage, null, null);

    }

    /**
     * Method to get all the HTTP Cookie
     *
     * @params :-
     * @return : String
     *
     */
    public final String getHttpAllCookies() {
            return this.cookieHelper.getCookieHeader();
    }



    /**
     * Method to get the HTTP cookie
     *
     * @params :-
     * @param ( name [input Cookie name]
     * @return : HttpCookie
     *
     */
    public final HttpCookie getHttpCookie(final String name) {
        return this.cookieHelper.getCookie(name);
    }

    /**
     * Method to get the HTTP cookie value
     *
     * @params :-
     * @param ( name [input Cookie name]
     * @return : String
     *
     */
    public final String getHttpCookieValue(final String name) {
        return this.cookieHelper.getCookieValue(name);
    }



    /**
     * Method to get the HTTP Status Code
     *
     * @params :-
     * @return : int
     *
     */
    public final int getHttpStatusCode() {
        // This is 0 until a response code has been read, and again after every reset, for example
        // when a request fails before any response.
        return this.statusCode;
    }

    /**
     * Method to perform the Disconnect HTTP
     * @params :-
     *
     * @return : Void
     *
     */
    protected abstract void performDisconnectHTTP()
            throws SSError;

    /**
     * Method to perform the HTTP Request
     *
     * @params :-
     * @param ( urlString[input URL Address],
     *          postString [input the POST Request string],
     *          isHttpPost[input Flag that show the request is GET/POST]
     * @return : String
     *
     */
    protected abstract String performHttpRequest(final String urlString, final String postString, final boolean isHttpPost)
            throws SSError;

    /**
     * Method to perform the Post reset variable.
     *
     * @params :-
     * @return : Void
     *
     */
    protected void postResetVariables() {

        /**
         * Reset the HTTP Header
         */
        this.headers.clear();
    }

    /**
     * Method to perform the prepare of reset variable.
     *
     * @params :-
     * @return : Void
     *
     */
    protected void resetVariables() {

        /**
         * Reset the HTTP Status code
         */
        this.statusCode = 0;

    }

    /**
     * Method to set the header
     *
     * @params :-
     * @param ( name [input Header name]
     * @param ( value [input Header value]
     * @return : void
     *
     */
    public final void setHttpHeader(final String name, final String value)
            throws SSError {
        try {
            /**
             * Set the HTTP header
             */
            if (this.headers != null) {
                // HashMap overwrites an existing name, so the last value set for a header before
                // the request is the one sent.
                this.headers.put(name, value);
            }
        } catch (Exception e) {

            /**
             * Show the stack trace
             */
            e.printStackTrace();
            // Any failure while storing a header is reported as error code 21000.
            throw generateHttpRequestError(e.getClass().getName(), e.getLocalizedMessage(), "21000");
        }
    }
}
