/*
 * Sends service requests through the context's HTTP module and maps JSON replies onto a new
 * instance of the request object's class, encrypting request bodies and decrypting replies through
 * OfflineHelper when service encryption is enabled. sendInitRequest and sendRequest set the
 * initRequest flag, which selects the encryption key type, the gzip header and whether a reused
 * nonce is rejected. A POST runs postJson, which serializes the request, sends it and times it,
 * then processResponse checks the HTTP status, decrypts and parses the reply, and validateResponse
 * checks the returned session key or nonce. The sessionKey, nonce, initRequest and
 * requestStartTime fields are rewritten on each request, and initialize must set the encryptor
 * before any encrypted call, since it starts as null.
 */
package my.com.elnefen.SSMobileServiceEngine.integration.handlers;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.Map;

import my.com.elnefen.SSMobileServiceEngine.ServiceAPI;
import my.com.elnefen.SSMobileServiceEngine.dao.BaseServiceDAO;
import my.com.elnefen.SSMobileServiceEngine.dao.ErrorDAO;
import my.com.elnefen.SSMobileServiceEngine.integration.ServiceHandler;
import my.com.elnefen.SSMobileServiceEngine.integration.ServiceHandlerKeyType;
import my.com.elnefen.SSMobileServiceEngine.integration.ServiceHandlerType;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileUtilEngine.logging.DiscardLogger;
import my.com.elnefen.SSMobileUtilEngine.parser.GsonExtensionUtil;

/*
 * Service handler that posts JSON requests (optionally encrypted) and
 * validates the session key or nonce returned by the server.
 */
final public class EncryptedServiceHandler extends ServiceHandler {

    // for performance
    private long requestStartTime;

    // flag for init requests
    private boolean initRequest = false;

    // Session Key
    private String sessionKey = null;

    // Gson
    private Gson gson = GsonExtensionUtil.createExtendedGsonBuilder();

    // security
    private OfflineHelper encryptor = null;

    // nonce
    private String nonce = null;

    /**
     * Returns null for anything that is not a BaseServiceDAO, so only DAO replies that pass these
     * checks reach callers. A key or nonce failure throws code 9999, which processResponse holds
     * back instead of rethrowing at once.
     */
    private Object validateResponse(Object result, boolean checkLastNonce) throws SSError {
        Object resultObj = null;
        if (isServiceDao(result)) {
            BaseServiceDAO daoObj = (BaseServiceDAO) result;

            ErrorDAO daoError = daoObj.getError();
            if (daoError != null && daoError.getCode() != null) {
                // Server error 5020 is matched case-insensitively and raised with the server's
                // message. Its code is not 9999, so processResponse propagates it straight away.
                if (daoError.getCode().equalsIgnoreCase("5020")) {
                    throw new SSError("SSMobileServiceEngine",
                            SSErrorType.SSErrorTypeApplication,
                            daoError.getCode(),
                            null,
                            daoError.getMessage(),
                            null, null);
                }
            }

            // V2 handlers check the nonce; every other handler type checks the session key.
            if (serviceHandlerType == ServiceHandlerType.ServiceHandlerTypeOnlineSessionBasedV2) {
                // validate nounce
                String tmpNonce = daoObj.getNonce();
                // An empty nonce always fails. With checkLastNonce, a nonce equal to the one
                // recorded from the request also fails, ignoring case: request nonce "abc" and
                // reply nonce "ABC" are rejected.
                if (
                        (StringFormatUtil.isEmptyString(tmpNonce)) ||
                                (checkLastNonce && tmpNonce.equalsIgnoreCase(nonce))
                        ) {
                    if (localServiceApiContext.getLogger().isErrorEnabled()) {
                        localServiceApiContext.getLogger().error("Server does not return valid nonce");
                    }
                    daoObj.setNonce(null);
                    throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9999", null, null, null, null);
                }
            }
            else {
                String tmpKey = daoObj.getSessionKey();
                // Runs for init requests too. During init, sessionKey still holds the value from
                // the last non-init request, or null at first. equalsIgnoreCase(null) is false, so
                // in that case only an empty key fails.
                if ((StringFormatUtil.isEmptyString(tmpKey)) || (tmpKey.equalsIgnoreCase(sessionKey))) {
                    if (localServiceApiContext.getLogger().isDebugEnabled()) {
                        localServiceApiContext.getLogger().debug("Server does not return valid Session Key");
                    }
                    daoObj.setSessionKey(null);
                    throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9999", null, null, null, null);
                }
            }

            resultObj = result;
        }

        return resultObj;
    }

    // serializing
    private String serializeRequest(Object obj) throws SSError {
        // Serializes the request with the extended Gson instance and logs the pretty-printed JSON
        // when debug is on.
        String jsonString = null;

        try {
            if (isServiceDao(obj)) {
                BaseServiceDAO daoObj = (BaseServiceDAO) obj;
                // Runs for every DAO request, whether init or not and for any handler type. The
                // nonce therefore always ends up as the request's own nonce, even where postJson
                // skipped it. validateResponse compares the reply's nonce against this value.
                nonce = daoObj.getNonce();
            }
            jsonString = gson.toJson(obj);
            if (localServiceApiContext.getLogger().isDebugEnabled()) {
                localServiceApiContext.getLogger().debug("Request JSON :: " + GsonExtensionUtil.toPrettyFormat(jsonString));
            }
        } catch (Exception ex) {
            if (localServiceApiContext.getLogger().isErrorEnabled()) {
                localServiceApiContext.getLogger().error("Something happened during Request JSON Encoding!");
            }
            // Any serialization failure is reported as 9994, and the original exception is not
            // attached.
            throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9994", null, null, null, null);
        }

        return jsonString;
    }

    /**
     * Performs a GET and returns the body, decrypted when service encryption is on. An empty or
     * null body raises 9996. Nothing is parsed or validated.
     */
    private Object fetchResponse(String urlString) throws SSError {
        String responseString = null;

        // check reachability here
        SSError errDevice = localServiceApiContext.getDevice().checkDeviceNetworkReachability();
        // Reachability is checked even in simulate mode, but its error is thrown only when not
        // simulating.
        if (!isSimulateMode) {
            if (errDevice != null) {
                throw errDevice;
            }
        }

        // simulate mode
        if (isSimulateMode) {
            responseString = simulateRspString;
        }
        else {
            responseString = localServiceApiContext.getHttpModule().doHttpGet(urlString);
        }

        if (!StringFormatUtil.isEmptyString(responseString)) {
            if (localServiceApiContext.isEnableServiceEncryption()) {
                return encryptor.decrypt(responseString);
            }
            else {
                return responseString;
            }
        }
        else {
            if (localServiceApiContext.getLogger().isDebugEnabled()) {
                localServiceApiContext.getLogger().debug("Error occurred due to empty or null service response!");
            }
            throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9996", null, null, null, null);
        }
    }

    /**
     * A null request is rejected with 9994 before any timing, header or network work happens.
     */
    private Object postJson(String urlString, Object object) throws SSError {
        if (object == null) {
            if (localServiceApiContext.getLogger().isDebugEnabled()) {
                localServiceApiContext.getLogger().debug("Error occurred due to empty service object!");
            }
            throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9994", null, null, null, null);
        }

        // performance test
        if (!(localServiceApiContext.getPerformanceLogger() instanceof DiscardLogger)) {
            // Timing starts only when a real performance logger is configured. It covers the
            // reachability check, serialization, header setup, encryption and the POST.
            requestStartTime = System.currentTimeMillis();
        }

        // check reachability here
        SSError errDevice = localServiceApiContext.getDevice().checkDeviceNetworkReachability();
        if (!isSimulateMode) {
            if (errDevice != null) {
                throw errDevice;
            }
        }

        // Only non-init requests record the outgoing nonce (V2) or session key (other types). Init
        // requests leave the previous session key in place for validateResponse to compare
        // against.
        if (!initRequest && (object != null) && (object instanceof BaseServiceDAO)) {
            if (serviceHandlerType == ServiceHandlerType.ServiceHandlerTypeOnlineSessionBasedV2) {
                nonce = ((BaseServiceDAO) object).getNonce();
            } else {
                sessionKey = ((BaseServiceDAO) object).getSessionKey();
            }
        }
        String reqJsonString = serializeRequest(object);
        if (localServiceApiContext.getLogger().isDebugEnabled()) {
            localServiceApiContext.getLogger().debug("Request JSON :: " + reqJsonString);
        }

        // gzip support
        if (localServiceApiContext.isEnableGZIP()) {
            // The Compression-Method header is set only during an init request.
            if (initRequest) {
                if (localServiceApiContext.getLogger().isDebugEnabled()) {
                    localServiceApiContext.getLogger().debug("GZIP enabled");
                }
                localServiceApiContext.getHttpModule().setHttpHeader("Compression-Method", "gzip");
            }
        }

        // Add custom HTTP header
        if (localServiceApiContext.getCustomHttpHeaderMap() != null) {
            if (localServiceApiContext.getLogger().isDebugEnabled()) {
                localServiceApiContext.getLogger().debug("Add CustomHttpHeader...");
            }

            // Custom headers are applied on every request before Content-Type is set below, so a
            // custom Content-Type entry is overwritten.
            for (Map.Entry<String, String> entry : localServiceApiContext.getCustomHttpHeaderMap().entrySet()) {
                if (localServiceApiContext.getLogger().isDebugEnabled()) {
                    localServiceApiContext.getLogger().debug(entry.getKey() + " - " + entry.getValue());
                }
                localServiceApiContext.getHttpModule().setHttpHeader(entry.getKey(), entry.getValue());
            }
        }

        String rspJsonString = null;

        if (localServiceApiContext.isEnableServiceEncryption()) {
            localServiceApiContext.getHttpModule().setHttpHeader("Content-Type", "text/plain");
            // Init requests encrypt with an explicit key type: TokenBasedInit for V2 handlers and
            // Default for others. Non-init requests use the encryptor's plain encrypt call.
            if (initRequest) {
                if (serviceHandlerType == ServiceHandlerType.ServiceHandlerTypeOnlineSessionBasedV2) {
                    reqJsonString = encryptor.encryptWithKeyType(ServiceHandlerKeyType.ServiceHandlerKeyTypeTokenBasedInit, reqJsonString);
                }
                else {
                    reqJsonString = encryptor.encryptWithKeyType(ServiceHandlerKeyType.ServiceHandlerKeyTypeDefault, reqJsonString);
                }
            } else {
                // non init request
                reqJsonString = encryptor.encrypt(reqJsonString);
            }
            if (localServiceApiContext.getLogger().isDebugEnabled()) {
                localServiceApiContext.getLogger().debug("Encrypted Request JSON :: " + reqJsonString);
            }

            // In simulate mode nothing is posted and simulateRspString is taken as the reply.
            // processResponse also skips decryption for it.
            if (!isSimulateMode) {
                rspJsonString = localServiceApiContext.getHttpModule().doHttpPost(urlString, reqJsonString);
                if (localServiceApiContext.getLogger().isDebugEnabled()) {
                    localServiceApiContext.getLogger().debug("Encrypted Response JSON :: " + rspJsonString);
                }
            } else {
                rspJsonString = simulateRspString;
            }
        }
        else {
            localServiceApiContext.getHttpModule().setHttpHeader("Content-Type", "application/json");
            if (!isSimulateMode) {
                rspJsonString = localServiceApiContext.getHttpModule().doHttpPost(urlString, reqJsonString);
                if (localServiceApiContext.getLogger().isDebugEnabled()) {
                    localServiceApiContext.getLogger().debug("Response JSON :: " + rspJsonString);
                }
            }
            else {
                rspJsonString = simulateRspString;
            }
        }

        // performance test
        if (!(localServiceApiContext.getPerformanceLogger() instanceof DiscardLogger)) {
            // Converts the start time into an elapsed time, then resets it to 0. For example, a
            // start of 1000 ms and an end of 1250 ms logs 250.
            if (requestStartTime > 0.0) {
                requestStartTime = System.currentTimeMillis() - requestStartTime;
                if (localServiceApiContext.getPerformanceLogger().isInfoEnabled()) {
                    localServiceApiContext.getPerformanceLogger().info("PerformanceTest - Service IO : %s (ms)", String.valueOf(requestStartTime));
                }
                requestStartTime = 0L;
            }
        }

        Object serviceObject = null;

        try {
            // The reply container is a new instance of the request's own class, created through
            // its no-argument constructor. Any failure to find or construct the class becomes
            // 9994.
            String name= object.getClass().getName();
            Class<?> clazz= Class.forName(name);
            serviceObject = clazz.newInstance();
        } catch (Exception ex) {
            throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9994", null, null, null, null);
        }

        return processResponse(rspJsonString, serviceObject);
    }

    private static boolean isServiceDao(Object object) {
        return object != null && object instanceof BaseServiceDAO;
    }

    /**
     * Simulate mode forces status 200, so real status codes from the HTTP module are ignored
     * there.
     */
    private Object processResponse(String result, Object object) throws SSError {
        SSError errService = null;
        Object resultObj = null;
        Integer responseCode = this.localServiceApiContext.getHttpModule().getHttpStatusCode();
        if (isSimulateMode) {
            responseCode = HttpURLConnection.HTTP_OK;
        }

        if (localServiceApiContext.getLogger().isDebugEnabled()) {
            localServiceApiContext.getLogger().debug("Service Http Status Code : " + responseCode);
        }
        // Only 200 and 408 go on to parsing. A 500 maps to 1002 with inner code 1002, a 302 maps
        // to 2002, and every other status maps to 9996.
        if ((responseCode != HttpURLConnection.HTTP_OK) && (responseCode != HttpURLConnection.HTTP_CLIENT_TIMEOUT)) {
            if (localServiceApiContext.getLogger().isDebugEnabled()) {
                localServiceApiContext.getLogger().debug("Error occurred due to error http status " + responseCode);
            }

            if ( responseCode== HttpURLConnection.HTTP_INTERNAL_ERROR ){
                throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "1002", null, null, "1002", null);
            }

            if ( responseCode == HttpURLConnection.HTTP_MOVED_TEMP ) {
                throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "2002", null, null, null, null);
            }

            throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9996", null, null, null, null);
        }

        try {
            // proceed
            String jsonString = null;

            // A 408 body is parsed only for non-init requests. For an init request on 408 nothing
            // is parsed, and the method falls through to the plain 1002 error below.
            if ((responseCode == HttpURLConnection.HTTP_OK) || ((responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) && (!initRequest))) {
                // a request timeout is only parsed for non-init requests
                if (localServiceApiContext.isEnableServiceEncryption() && !isSimulateMode) {
                    // An empty reply skips decryption and is passed on, so it reaches the 9996
                    // check below.
                    if (!StringFormatUtil.isEmptyString(result)) {
                        jsonString = encryptor.decrypt(result);
                        if (localServiceApiContext.getLogger().isDebugEnabled()) {
                            localServiceApiContext.getLogger().debug("Response JSON :: " + jsonString);
                        }
                    }
                    else {
                        jsonString = result;
                    }
                } else {
                    jsonString = result;
                }

                if (!StringFormatUtil.isEmptyString(jsonString)) {
                    // parse response now
                    try {
                        resultObj = parseResponse(jsonString, object);
                        boolean checkLastNonce = (serviceHandlerType == ServiceHandlerType.ServiceHandlerTypeOnlineSessionBasedV2) && (!initRequest);   // v2 only
                        resultObj = validateResponse(resultObj, checkLastNonce);
                    } catch (SSError ex) {
                        // Key and nonce failures (9999) are stored in errService so that a 408
                        // reply can still be reported as 1002 below. All other errors propagate
                        // immediately.
                        if (ex.getCode().equalsIgnoreCase("9999")) {
                            errService = ex;
                        }
                        else {
                            throw ex;
                        }
                    }
                }
                else {
                    if (localServiceApiContext.getLogger().isDebugEnabled()) {
                        localServiceApiContext.getLogger().debug("Error occurred due to empty or null service response!");
                    }
                    throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9996", null, null, null, null);
                }
            }
        } catch (SSError ex) {
            // On 408, any error other than 1002 is rewrapped when it has no inner code. The
            // original code moves to the inner code and the code becomes 1002. For example, a
            // parse failure 9994 becomes code 1002 with inner code 9994.
            if (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                if (!ex.getCode().equalsIgnoreCase("1002")) {
                    if (StringFormatUtil.isEmptyString(ex.getInnerCode())) {
                        ex.setInnerCode(ex.getCode());
                        ex.setCode("1002");
                    }
                }
            }
            throw ex;
        } catch (Exception ex) {
            if (localServiceApiContext.getLogger().isDebugEnabled()) {
                localServiceApiContext.getLogger().error("Caught non-SSError during postProcessPostJSONServiceImpl !");
            }
            // Non-SSError exceptions, such as a runtime failure inside decrypt, become 9996.
            throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9996", null, null, null, null);
        }

        // A 408 always ends in error 1002. If the parsed DAO carries an ErrorDAO, its code and
        // message go into the inner fields.
        if (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            if (isServiceDao(resultObj)) {
                ErrorDAO error = ((BaseServiceDAO) resultObj).getError();
                if (error != null) {
                    throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "1002",null,null,error.getCode(),error.getMessage());
                }
            }
            throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "1002",null,null,null,null);
        }
        else {
            // When validateResponse threw, resultObj still holds the parsed DAO, because the
            // exception came before the reassignment. So on 200 the stored 9999 is raised here
            // rather than returning that object.
            if ((isServiceDao(resultObj)) && (errService != null)) {
                throw errService;
            }
        }

        return resultObj;
    }

    /**
     * Only the runtime class of serviceObject is used. Gson builds a new object, and the passed
     * instance itself is not filled. A null serviceObject or any parse failure becomes 9994.
     */
    private Object parseResponse(String responseJsonString, Object serviceObject) throws SSError {
        try {
            if (serviceObject == null) {
                String errMsg = "Error occurred due to serviceObject is NULL!";
                throw new RuntimeException(errMsg);
            }

            return gson.fromJson(responseJsonString, serviceObject.getClass());
        } catch (Exception ex) {
            if (localServiceApiContext.getLogger().isErrorEnabled()) {
                localServiceApiContext.getLogger().error("Something happened during Response JSON Parsing!");
            }
            throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9994", null, null, null, null);
        }
    }


    /**
     * Returns null; this handler parses replies in parseResponse instead.
     */
    @Override
    final protected Object parseResponsePayload(String jsonString, Class<?> responseDataClass) throws SSError {
        return null;
    }

    /**
     * Sets initRequest and clears every cookie before posting. The flag stays true until
     * sendRequest resets it, so the init-only paths in postJson and processResponse apply to this
     * call.
     */
    @Override
    final protected Object sendInitRequest(String urlString, Object object) throws SSError {
        initRequest = true;
        try {
            localServiceApiContext.getHttpModule().clearHttpAllCookies();
            return postJson(urlString, object);
        }
        catch (SSError ex) {
            throw ex;
        }
    }

    /**
     * Clearing initRequest makes a POST record the outgoing key or nonce, use the encryptor's
     * plain encrypt, reject a reused nonce on V2, and parse 408 replies.
     */
    @Override
    final protected Object sendRequest(String urlString, Object object, boolean isPost) throws SSError {
        initRequest = false;

        try {
            // With isPost false the object is ignored. The URL is fetched by GET and the
            // raw string is returned, decrypted when encryption is on, with no parsing or nonce or
            // key checks.
            if (isPost) {
                // generic
                return postJson(urlString, object);
            } else {
                // check reachability here
                SSError errDevice = localServiceApiContext.getDevice().checkDeviceNetworkReachability();
                if (!isSimulateMode) {
                    if (errDevice != null) {
                        throw errDevice;
                    }
                }


                String responseString = null;

                // simulate mode
                if (isSimulateMode) {
                    responseString = simulateRspString;
                }
                else {
                    responseString = localServiceApiContext.getHttpModule().doHttpGet(urlString);
                }

                if (!StringFormatUtil.isEmptyString(responseString)) {
                    if (localServiceApiContext.isEnableServiceEncryption()) {
                        return encryptor.decrypt(responseString);
                    }
                    else {
                        return responseString;
                    }
                }
                else {
                    if (localServiceApiContext.getLogger().isDebugEnabled()) {
                        localServiceApiContext.getLogger().debug("Error occurred due to empty or null service response!");
                    }
                    throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9996", null, null, null, null);
                }

            }
        }
        catch (SSError ex) {
            throw ex;
        }

    }

    /**
     * Returns null; this handler builds request bodies in serializeRequest.
     */
    @Override
    final protected String buildPayload(Object object, boolean isInit, String applicationKey) throws SSError {
        return null;
    }

    @Override
    final protected void disconnect() throws SSError {
        localServiceApiContext.getHttpModule().disconnectHTTP();
    }

    /**
     * Passes the raw security init response to the OfflineHelper instance set by initialize.
     */
    @Override
    final protected void handleSecurityInitResponse(String response){
        encryptor.processInitResponse(response);
    }

    /**
     * Assigns the shared encryptor. Every encrypt, decrypt and security init call dereferences it,
     * so this must run first.
     */
    @Override
    final protected void initialize(ServiceAPI api) {
        this.encryptor = OfflineHelper.getInstance(api);
    }

    /**
     * Builds the security init request through the encryptor, which is null until initialize has
     * run.
     */
    @Override
    final protected String buildSecurityInitRequest() throws SSError {
        return encryptor.createInitRequest();
    }

}
