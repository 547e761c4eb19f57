/*
 * Sends one GET or POST through HttpURLConnection and returns the response body as text, with the
 * HttpHandler base class providing the request flow around it. sendRequest in the base class calls
 * resetVariables, which clears retryCount, then performHttpRequest, which opens and configures the
 * connection, adds the cookie and custom headers, writes any POST body, reads the body or error
 * stream, and maps exceptions to SSError codes. A read that fails with an EOF error, or an empty
 * cookie store on the first request, makes the method call itself again. The connection field is
 * shared with performDisconnectHTTP so another thread can close a request that is still running.
 */
package my.com.elnefen.SSMobileHttpEngine.integration.okhttp;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import my.com.elnefen.SSMobileHttpEngine.integration.HttpHandler;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.logging.DiscardLogger;

/**
 * 
 *
 * The HTTP URL Connection
 */
public final class UrlConnectionHandler extends HttpHandler {

   
    /**
     *
     * hostnameverifier
     *
     * The Hostname verifier
     */
    static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(final String hostname, SSLSession session) {

            // The default verifier is read on every call, so a later
            // HttpsURLConnection.setDefaultHostnameVerifier change also applies to connections
            // that already use this one.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     *
     * conn
     *
     * The HTTP Connection
     */
    private HttpURLConnection connection = null;

    /**
     *
     * responsestringbuilder
     *
     * The Response String Builder
     */
    private StringBuilder responseBuilder = null;

    /**
     *
     * timeoutConnection
     *
     * The HTTP timeout
     */
    private final int timeoutMillis = HttpConstants.TIMEOUT_MILLIS;

    /**
     *
     * timeStart
     *
     * The connection start time
     */
    private long requestTimeMillis;

    /**
     * 
     * coockieRetried
     */
    private boolean cookieRetried = false;
    
    /**
     * With retryCount starting at 0, EOF failures retry at counts 0 and 1, and the third failure
     * at count 2 raises error -1005.
     */
    private static final int MAX_RETRIES = 2;
    private int retryCount = 0;
    

    /**
     * Method to perform the prepare of reset variable.
     * 
     * @params :-
     * @return : Void
     * 
     */
    @Override
    protected void resetVariables() {

        /**
         * Call the Super class
         */
        super.resetVariables();

        // Both sendRequest and disconnectHTTP call this first, so each new request starts with its
        // full retry budget.
        this.retryCount = 0;

    }
    
    /**
     * Constructor for the HTTP URL Connection handler
     */
    public UrlConnectionHandler() {

    }

    @Override
    protected void performDisconnectHTTP()
            throws SSError {

        // The disconnect runs on its own thread so the caller does not wait on it. It disconnects
        // the connection that performHttpRequest is using when this is called.
        final HttpURLConnection activeConnection = connection;
        Thread httpDisconnectThread = new Thread()  {

            public void run() {

            	// The field is set to null at the end of every performHttpRequest, so when no
            	// request is running there is nothing to disconnect.
            	if (activeConnection != null) {
            		activeConnection.disconnect();
            	}
            }

        };

        httpDisconnectThread.start();

    }

    @Override
    protected String performHttpRequest(final String urlString, final String postString, final boolean isHttpPost)
            throws SSError {

        URL url = null;

        boolean retryRequestCaused = false;

        InputStream is = null;

        /**
         * Initialize the HTTP Response buffer reader
         */
        BufferedReader rd = null;

        /**
         * Initialize the HTTP output stream
         */
        OutputStream httpPostoutputStream = null;

        /**
         * Initialize the HTTP Response
         */
        String resposeString = null;
        SSError sserror = null;
        // It stays 0 when the performance logger is a DiscardLogger, and the check before the
        // duration is computed uses the same test, so no bogus duration is produced.
        long startMillis = 0;


        if (!(this.httpApi.getPerformanceLogger() instanceof DiscardLogger)) {

            /**
             * Get the current time
             */
            startMillis = System.currentTimeMillis();
        }

        try {

            /**
             * Initialize the URL
             */
            url = new URL(urlString);

            // The custom verifier is used only when the scheme is https and the bypass flag is on.
            // Every other URL keeps the connection's own verifier.
            if (url.getProtocol().toLowerCase().equals("https") && this.httpApi.isEnableBypassSSLCerts()) {

                HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
                connection = https;

            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            connection.setDoOutput(isHttpPost);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(this.timeoutMillis);
            connection.setReadTimeout(this.timeoutMillis);
            // GET passes 0 here, and the ternary keeps getBytes off the null postString. A POST
            // with a null postString throws NullPointerException at this line, which the generic
            // catch turns into error -1004.
            connection.setFixedLengthStreamingMode(isHttpPost ? postString.getBytes().length : 0);

            if (isHttpPost) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty(HttpConstants.CONTENT_TYPE_HEADER, "text/plain");

                // The length counts bytes in the platform default charset, not characters, so
                // "a=1" gives "3", but a non-ASCII character can add two or more.
                connection.setRequestProperty(HttpConstants.CONTENT_LENGTH_HEADER, String.format("%d", postString.getBytes().length));
            } else {
                connection.setRequestMethod("GET");
                connection.setRequestProperty(HttpConstants.CONTENT_TYPE_HEADER, "application/x-www-form-urlencoded");
                connection.setRequestProperty(HttpConstants.CONTENT_LENGTH_HEADER, "0");
            }

            connection.setRequestProperty(HttpConstants.CACHE_CONTROL_HEADER, "no-cache");
            connection.setRequestProperty(HttpConstants.PRAGMA_HEADER, "no-cache");

            // add the HTTP Cookie
            connection.setRequestProperty(HttpConstants.COOKIE_HEADER, this.getHttpAllCookies());


            // This asks the server to close the socket after the response, so each request,
            // retries included, opens a fresh connection.
            connection.setRequestProperty("Connection", "close");

            /**
             * Set the HTTP header
             */
            if (this.headers != null && this.headers.size() > 0) {
                // Custom headers are applied after the built-in ones, and setRequestProperty
                // replaces an earlier value, so a caller header such as Content-Type overrides the
                // default. Empty keys are skipped.
                Iterator<String> iKeys = this.headers.keySet().iterator();
                while (iKeys.hasNext()) {
                    String key = iKeys.next();
                    if (!StringFormatUtil.isEmptyString(key)) {
                        connection.setRequestProperty(key, this.headers.get(key));
                    }
                }
            }

            if (this.httpApi.getPerformanceLogger().isInfoEnabled()) {
                this.httpApi.getPerformanceLogger().info("Prepare request");
            }

            connection.connect();

            if (isHttpPost) {

                // The body is written after connect and before getResponseCode, which is the call
                // that reads the server's reply.
                httpPostoutputStream = new BufferedOutputStream(this.connection.getOutputStream());
                httpPostoutputStream.write(postString.getBytes());
                httpPostoutputStream.flush();
                httpPostoutputStream.close();
            }

            this.statusCode = this.connection.getResponseCode();

            if (this.httpApi.getLogger().isDebugEnabled()) {
                this.httpApi.getLogger().debug("HTTP Status Code : %d", this.statusCode);
            }

            /**
             * To check the data is there from the server or not
             */
            if (this.statusCode >= 200 && this.statusCode < 300) {

                /**
                 * Get the status
                 */
                if (this.connection.getInputStream() != null) {
                    is = this.connection.getInputStream();
                }
            } else {
                // Only 2xx codes read the normal body, and any other code, such as 404,
                // reads the error stream. When that stream is null the response string stays null.
                if (this.connection.getErrorStream() != null) {
                    is = this.connection.getErrorStream();
                }
            }


            // When is is set but the body is empty, the result is "" rather than null.
            if (is != null) {

                /**
                 * Initialize the http response string buffer
                 */
                rd = new BufferedReader(new InputStreamReader(is));

                /**
                 * Construct the HTTP response string
                 */
                responseBuilder = new StringBuilder();

                String line;
                while ((line = rd.readLine()) != null) {
                    // readLine drops line terminators, so a newline is added back after each line:
                    // a body "ok\r\nyes" becomes "ok\nyes\n".
                    responseBuilder.append(line).append("\n");
                }

                rd.close();

                resposeString = responseBuilder.toString();
            }

            if (this.httpApi.getPerformanceLogger().isInfoEnabled()) {
                this.httpApi.getPerformanceLogger().info("Server HTTP IO");
            }

        } catch (MalformedURLException mue) {
            /**
             * Show the stack trace
             */
            mue.printStackTrace();
            sserror = generateHttpRequestError(mue.getClass().getName(), mue.getLocalizedMessage(), "21000");
        } catch (UnknownHostException e) {
            /**
             * Show the stack trace
             */
            e.printStackTrace();
            sserror = generateHttpRequestError(e.getClass().getName(), e.getLocalizedMessage(), "21000");
        } catch (UnsupportedEncodingException uee) {
            /**
             * Show the stack trace
             */
            uee.printStackTrace();
            sserror = generateHttpRequestError(uee.getClass().getName(), uee.getLocalizedMessage(), "21000");
        } catch (SocketTimeoutException ste) {
            // The catches run from specific to general: SocketTimeoutException, ConnectException
            // and the earlier ones are IOException subclasses and must come before it.
            ste.printStackTrace();

            if (this.httpApi.getLogger().isDebugEnabled()) {
                this.httpApi.getLogger().debug("Http timeout");
            }
            // Both timeouts and refused connects report -1001 with no message.
            sserror = generateHttpRequestError(ste.getClass().getName(), null, "-1001");
        } catch (ConnectException ce) {
            ce.printStackTrace();

            if (this.httpApi.getLogger().isDebugEnabled()) {
                this.httpApi.getLogger().debug("Http timeout");
            }
            sserror = generateHttpRequestError(ce.getClass().getName(), null, "-1001");
        } catch (IOException ioe) {
            /**
             * Show the stack trace
             */
            ioe.printStackTrace();
            
            // The exception's toString text is matched without regard to case, and the EOF test
            // also matches EOFException itself, since its class name is part of that text.
            if ((ioe.toString().toLowerCase()).contains(new String("ECONNREFUSED").toLowerCase())) {
                sserror = generateHttpRequestError(IOException.class.getName(), null, "-1004");
            } else if ((ioe.toString().toLowerCase()).contains(new String("EOFException").toLowerCase())) {
                // Until the limit, an EOF failure leaves sserror null and sets the retry flag, so
                // the caller never sees the error.
                if (this.retryCount < UrlConnectionHandler.MAX_RETRIES) {
                    retryRequestCaused = true;
                } else {
                    sserror = generateHttpRequestError(EOFException.class.getName(), "Connection Error", "-1005");
                }
            } else {
                sserror = generateHttpRequestError(ioe.getClass().getName(), ioe.getLocalizedMessage(), "-1004");
            }
        } catch (Exception ex) {
            /**
             * Show the stack trace
             */
            ex.printStackTrace();
            sserror = generateHttpRequestError(ex.getClass().getName(), ex.getLocalizedMessage(), "-1004");
        }

        // Retry once when no cookie has been received yet
        if (!this.cookieRetried && this.cookieHelper.getCookies() != null && this.cookieHelper.getCookies().size() == 0) {

            if (this.httpApi.getLogger().isDebugEnabled()) {
                this.httpApi.getLogger().debug("COOKIE", "RETRY because of the stupid cookie wont received.");
            }
            // cookieRetried is not cleared by resetVariables, so this retry happens at most once
            // in the handler's lifetime. The store read here is the one init installs as the
            // default CookieHandler.
            this.cookieRetried = true;
            retryRequestCaused = true;
        }

        if (this.connection != null) {
            this.connection.disconnect();
        }
        // Clearing the field tells performDisconnectHTTP that no request is active.
        this.connection = null;

        if (retryRequestCaused) {
            this.retryCount++;
            // The retry runs before the headers are cleared below, so it sends the same custom
            // headers. Any error the retry raises propagates to the caller, and any error from
            // this attempt is dropped.
            resposeString = this.performHttpRequest(urlString, postString, isHttpPost);
            sserror = null;
        }

        if(this.headers != null && this.headers.size() > 0) {
            this.headers.clear();
        }

        // On a retry, the outer call's duration covers every nested attempt.
        if (!(this.httpApi.getPerformanceLogger() instanceof DiscardLogger)) {
            /**
             * Calculate the HTTP I/O
             */
            requestTimeMillis = System.currentTimeMillis() - startMillis;

            if (this.httpApi.getPerformanceLogger().isInfoEnabled()) {
                this.httpApi.getPerformanceLogger().info("Server IO : " + String.valueOf(requestTimeMillis) + "ms");
            }

        }
        if (sserror != null) {
            // The error is thrown only after disconnect, header clearing and timing, so those
            // steps run on failure too.
            throw sserror;
        }
        return resposeString;
    }

}
