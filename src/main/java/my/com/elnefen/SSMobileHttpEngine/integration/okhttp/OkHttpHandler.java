/*
 * Sends GET and POST requests through one OkHttp client shared by every instance, and turns
 * failures into SSError values with numeric codes. The constructor rebuilds the shared client with
 * timeouts and no retry. performHttpRequest builds a tagged request, can pin the host's
 * certificate from an encrypted SHA-256 pin, runs the call synchronously and returns the body
 * text. performDisconnectHTTP cancels the tagged calls. Cookies go through a static in-memory jar
 * keyed by host, which merges new cookies into the stored ones. Because client and clientBuilder
 * are static, each constructor call or pinning step changes them for all instances.
 */
package my.com.elnefen.SSMobileHttpEngine.integration.okhttp;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

import my.com.elnefen.SSMobileHttpEngine.HttpAPI;
import my.com.elnefen.SSMobileHttpEngine.integration.HttpHandler;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.security.CryptoUtil;

import okhttp3.Call;
import okhttp3.CertificatePinner;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

public final class OkHttpHandler extends HttpHandler {
    private static final String LOG_TAG = "HTTPHandler";

    /**
     * Static, and reassigned by the constructor and by the pinning step, so the most recently
     * built client serves every handler.
     */
    private static OkHttpClient client = new OkHttpClient();
    /**
     * Shared builder carrying the cookie jar; the non-bypass constructor path and the pinning step
     * mutate it, so settings added there remain in later builds.
     */
    private static OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

    private static final String REQUEST_TAG = "OKHTTP";

    private static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain; charset=utf-8");

    private static CookieJar cookieJar = new CookieJar() {

        // Keyed by host name only, so different ports and paths of one host share a single cookie
        // list.
        private final HashMap<String, List<Cookie>> cookieStore = new HashMap<String, List<Cookie>>();

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            // The cookiesCleared flag is consumed on the next load: the store is emptied for every
            // host and the flag is reset, so this request goes out with no stored cookies.
            if(cookiesCleared){
                cookiesCleared = false;
                cookieStore.clear();
            }

            List<Cookie> cookies = cookieStore.get(url.host());

            // An unknown host gets an empty list rather than null, since OkHttp expects a non-null
            // list from a cookie jar.
            return (cookies == null) ? new ArrayList<>() : cookies;
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

            if(cookies != null) {
                // When the store holds no host at all, the list is saved as given, even if empty;
                // otherwise an empty response list leaves the stored cookies untouched.
                if(cookieStore == null || cookieStore.size() == 0){
                    cookieStore.put(url.host(), cookies);
                }else if(cookies.size() > 0) {
                    List<Cookie> cookiesToSave = cookieStore.get(url.host());
                    if(cookiesToSave != null && cookiesToSave.size() > 0) {
                        List<Cookie> newList = new ArrayList<Cookie>();
                        newList.addAll(cookiesToSave);

                        // First pass: a stored cookie whose name contains ztoken (in any case) is
                        // replaced by the first new cookie whose name also contains it, and
                        // likewise for names containing JSESSIONID (case-sensitive), so
                        // differently named variants of these cookies overwrite each other.
                        for (int i = 0; i < newList.size(); i++) {
                            for (Cookie newCookie : cookies) {
                                if (newCookie.name().toLowerCase().contains("ztoken") && newList.get(i).name().toLowerCase().contains("ztoken")) {
                                    newList.set(i, newCookie);
                                    break;
                                } else if (newCookie.name().contains("JSESSIONID") && newList.get(i).name().contains("JSESSIONID")) {
                                    newList.set(i, newCookie);
                                    break;
                                }
                            }
                        }
                        // Second pass: each new cookie replaces the stored one with exactly the
                        // same name, or is appended. Example: stored [JSESSIONID=a, lang=en] and
                        // new [JSESSIONID=b, x=1] give [JSESSIONID=b, lang=en, x=1].
                        for (Cookie newCookie : cookies) {
                            boolean exists = false;
                            for (int i = 0; i < newList.size(); i++) {
                                if (newList.get(i).name().equals(newCookie.name())) {
                                    newList.set(i, newCookie);
                                    exists = true;
                                    break;
                                }
                            }
                            if (!exists) {
                                newList.add(newCookie);
                            }
                        }
                        // The merged copy replaces the host's list instead of editing the stored
                        // list in place.
                        cookieStore.put(url.host(), newList);
                    }else{
                        cookieStore.put(url.host(), cookies);
                    }
                }
            }
        }
    };

    static{
        // Attached once at class load, so every client built from clientBuilder shares this jar
        // and its store.
        clientBuilder.cookieJar(cookieJar);
    }

    /**
     * The API object's bypass flag picks the setup. Both paths set connect, write and read
     * timeouts from HttpConstants.TIMEOUT_MILLIS and turn off retry on connection failure, so a
     * single failed attempt surfaces as an error.
     */
    public OkHttpHandler(HttpAPI httpEntity){
        if(httpEntity.isEnableBypassSSLCerts()){

            // bypass the SSL certificate pinning; certificates and hostnames are still checked by
            // the platform's trust manager and OkHttp's hostname verifier
            try {
                final SSLContext sslContext = SSLContext.getInstance("SSL");
                // No trust managers given: the context takes the platform's default ones
                sslContext.init(null, null, new java.security.SecureRandom());
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                // Built from a copy of the shared builder, so the socket factory, timeouts and
                // verifier go onto this client only and are not written back into clientBuilder.
                client = clientBuilder.build().newBuilder()
                        .sslSocketFactory(sslSocketFactory)
                        .connectTimeout(HttpConstants.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                        .writeTimeout(HttpConstants.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                        .readTimeout(HttpConstants.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(false)
                        .hostnameVerifier(OkHostnameVerifier.INSTANCE).build();

            } catch (Exception e) {
                // Any failure while setting up the SSL context aborts construction with an
                // unchecked exception wrapping the cause.
                e.printStackTrace();
                throw new RuntimeException(e);
            }

        }else{

            // Here the shared builder itself receives the timeouts, so the pinned rebuilds in
            // performHttpRequest keep them.
            client = clientBuilder
                    .connectTimeout(HttpConstants.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                    .writeTimeout(HttpConstants.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                    .readTimeout(HttpConstants.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false)
                    .build();

        }

    }

    private String runtimeKey;

    /**
     * Fetched from CryptoUtil and cached per instance; it is fetched again only while the cached
     * value is empty.
     */
    private String getRuntimeKey(){
        if(StringFormatUtil.isEmptyString(runtimeKey)) {
            runtimeKey = CryptoUtil.AES.getRuntimeKeyDefault();
        }

        return runtimeKey;
    }

    @Override
    protected void performDisconnectHTTP()  throws SSError {
        // Cancels queued calls first, then running ones, on the current shared client's
        // dispatcher, matching the tag that every request from performHttpRequest carries.
        List<Call> calls = client.dispatcher().queuedCalls();

        for(Call call : calls){
            if(REQUEST_TAG.equals(call.request().tag())){
                call.cancel();
            }
        }

        calls = client.dispatcher().runningCalls();

        for(Call call : calls){
            if(REQUEST_TAG.equals(call.request().tag())){
                call.cancel();
            }
        }
    }

    @Override
    protected String performHttpRequest(String urlString, String jsonData, boolean isPostRequest) throws SSError{
        Response response;
        Request.Builder requestBuilder = null;
        SSError sslError = null;

        boolean bypassSSLCerts = false;

        if(httpApi.isEnableBypassSSLCerts()){
            bypassSSLCerts = true;

            // In bypass mode the Cookie header is also set by hand from getHttpAllCookies.
            requestBuilder = new Request.Builder()
                    .url(urlString)
                    .addHeader("Cookie", getHttpAllCookies());
        }

        if(!bypassSSLCerts){
            requestBuilder = new Request.Builder()
                    .url(urlString);
        }

        requestBuilder.tag(REQUEST_TAG);

        // Headers whose key isEmptyString rejects are skipped; addHeader appends, so a key already
        // set above gets a second value rather than being replaced.
        if(headers != null && headers.size() > 0){
            for(String key : headers.keySet()){
                if(!StringFormatUtil.isEmptyString(key)) {
                    String value = headers.get(key);
                    requestBuilder.addHeader(key, value);
                }
            }
        }

        if(isPostRequest){
            // The body is sent as text/plain in UTF-8 even though it carries JSON.
            requestBuilder.post(RequestBody.create(TEXT_MEDIA_TYPE, jsonData));
        }else{
            requestBuilder.get();
        }

        try{
            Request request = requestBuilder.build();

            if(httpApi.getPerformanceLogger().isInfoEnabled()) {
                httpApi.getPerformanceLogger().info("Time Taken to make request");
            }

            // do SSL pinning here
            String httpPrefix = urlString.substring(0,5);

            // Pinning applies only without bypass and when the first five characters read https in
            // any case. A URL shorter than five characters makes the substring above throw
            // StringIndexOutOfBoundsException, which neither catch below handles.
            if(!httpApi.isEnableBypassSSLCerts() && httpPrefix.equalsIgnoreCase("https")){
                String desCert = httpApi.getCertificatePinningSha256();

                String domainRegex = Pattern.quote("//") + "([^:/?#]+)";

                String domain = "";

                final Pattern domainPattern = Pattern.compile(domainRegex);
                Matcher matcher = domainPattern.matcher(urlString);

                if(matcher.find()) {
                    domain = matcher.group(1);
                }

                if(desCert != null && desCert.length() > 0){
                    // The stored pin is AES-decrypted with the runtime key; a missing pin, or one
                    // that decrypts to empty, sets error -1006.
                    desCert = CryptoUtil.AES.decrypt(getRuntimeKey(), desCert, CryptoUtil.EncodingMode.EncodingModeBase64KeyBase64Data);

                    if(desCert != null && desCert.length() > 0){
                        CertificatePinner.Builder builder = new CertificatePinner.Builder()
                                .add(domain, desCert);

                        if(builder != null) {
                            CertificatePinner certificatePinner = builder.build();
                            // The pinner goes on the shared builder and replaces any earlier one,
                            // so only the latest host's pin is kept for all later clients.
                            clientBuilder.certificatePinner(certificatePinner);
                        }else{
                            sslError = generateHttpRequestError(IOException.class.getName(), null, "-1006");
                        }

                        // Rebuilt on every pinned request so the new pinner applies to the call
                        // below.
                        client = clientBuilder.build();
                    }else{
                        sslError = generateHttpRequestError(IOException.class.getName(), null, "-1006");
                    }
                }else{
                    sslError = generateHttpRequestError(IOException.class.getName(), null, "-1006");
                }
            }

            // Thrown before execution, so a request with a missing pin never reaches the network.
            if(sslError != null){
                throw sslError;
            }

            // Runs synchronously on the calling thread; a cancel from performDisconnectHTTP
            // surfaces here as an IOException.
            response = client.newCall(request).execute();

            // The status is recorded before the body is read, and the body is returned whatever
            // the code, so an error reply still comes back as text.
            statusCode = response.code();

            if(httpApi.getPerformanceLogger().isInfoEnabled()) {
                httpApi.getPerformanceLogger().info("Server HTTP IO");
            }

            // string() reads the whole body and closes it.
            return  response.body().string();

        }catch (IOException ex){

            ex.printStackTrace();

            // Checked in order against the exception's lowercased text, first match wins:
            // ECONNREFUSED gives -1004, EOFException gives -1005 with Connection Error, pinning
            // (OkHttp's pin-mismatch message contains it) gives -1006, and anything else gives
            // -1004 with the exception's class and message.
            if(ex.toString().toLowerCase().contains(new String("ECONNREFUSED").toLowerCase())){
                sslError = generateHttpRequestError(IOException.class.getName(), null, "-1004");
            }else if(ex.toString().toLowerCase().contains(new String("EOFException").toLowerCase())) {
                sslError = generateHttpRequestError(EOFException.class.getName(), "Connection Error", "-1005");
            }else if(ex.toString().toLowerCase().contains(new String("pinning").toLowerCase())) {
                sslError = generateHttpRequestError(EOFException.class.getName(), null, "-1006");
            }else{
                sslError = generateHttpRequestError(ex.getClass().getName(), ex.getLocalizedMessage(), "-1004");
            }


            // Rebuild the client after an SSL failure
            if(ex instanceof SSLException){
                // The replacement is built from the failed client's own settings, so the pinner,
                // timeouts and cookie jar carry over.
                OkHttpClient.Builder rebuildFrom = client.newBuilder();
                client = null;
                client = new OkHttpClient();
                client = rebuildFrom.build();
            }

        }catch (IllegalArgumentException ex){
            ex.printStackTrace();

            // Certificate pin failures are reported as a certificate error
            if(ex.toString().toLowerCase().contains(new String("pins").toLowerCase())) {
                sslError = generateHttpRequestError(EOFException.class.getName(), null, "-1006");
            }else{
                sslError = generateHttpRequestError(ex.getClass().getName(), ex.getLocalizedMessage(), "-1004");
            }
        }

        // Every caught exception sets an error above, so a failed request always ends in this
        // throw.
        if(sslError != null){
            throw sslError;
        }

        return null;
    }
}
