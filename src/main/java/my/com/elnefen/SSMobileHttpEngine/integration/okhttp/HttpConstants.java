package my.com.elnefen.SSMobileHttpEngine.integration.okhttp;

/**
 * 
 * HttpConstants
 *
 * The Constants for the http
 *
 */
final class HttpConstants {

    /**
     *
     * TIMEOUT_MILLIS
     *
     * The timeout
     */
    public static final int TIMEOUT_MILLIS = 60000;

    /**
     *
     * CONTENT_TYPE_HEADER
     *
     * The HTTP content type
     */
    public static final String CONTENT_TYPE_HEADER = "Content-Type";

    /**
     *
     * COOKIE_HEADER
     *
     * The Cookie header
     */
    public static final String COOKIE_HEADER = "Cookie";

    /**
     *
     * CONTENT_LENGTH_HEADER
     *
     * The HTTP content length
     */
    public static final String CONTENT_LENGTH_HEADER = "Content-Length";

    /**
     *
     * PRAGMA_HEADER
     *
     * The pragma
     */
    public static final String PRAGMA_HEADER = "Pragma";

    /**
     *
     * CACHE_CONTROL_HEADER
     *
     * The cache control header
     */
    public static final String CACHE_CONTROL_HEADER = "Cache-Control";

    /**
     *
     * SESSION_COOKIE_NAME
     *
     * The session cookie name
     */
    public static final String SESSION_COOKIE_NAME = "JSESSIONID";

    /**
     *
     * ZTOKEN_COOKIE_NAME
     *
     * The ztoken cookie
     */
    public static final String ZTOKEN_COOKIE_NAME = "ztoken";

    /**
     * Private constructor, no instances
     */
    private HttpConstants() {
    }

}
