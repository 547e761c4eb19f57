/*
 * Sends service requests over the context's HTTP module, with request signing and optional
 * encryption, and checks the signature and nonce on each reply. sendInitRequest and sendRequest
 * first set the initRequest and tokenRefresh flags. postRequest then turns the message object into
 * JSON, signs it with a SHA-256 digest of timestamp, token and body, and embeds it as a string in
 * the outer object. It encrypts the result with a key type chosen from the flags, posts it, and
 * hands the raw reply to handleResponse. handleResponse filters the HTTP status, decrypts, parses
 * both JSON layers through parseResponse and runs validateResponse against the lastNonce and
 * lastToken kept from the outgoing message. initialize must run before any call that reaches
 * cipher.
 */
package my.com.elnefen.SSMobileServiceEngine.integration.handlers;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.Set;

import my.com.elnefen.SSMobileServiceEngine.ServiceAPI;
import my.com.elnefen.SSMobileServiceEngine.dao.BaseDAO;
import my.com.elnefen.SSMobileServiceEngine.dao.BaseMessageDAO;
import my.com.elnefen.SSMobileServiceEngine.dao.ErrorDAO;
import my.com.elnefen.SSMobileServiceEngine.integration.ServiceHandler;
import my.com.elnefen.SSMobileServiceEngine.integration.ServiceHandlerKeyType;
import my.com.elnefen.SSMobileUtilEngine.codec.Base64;
import my.com.elnefen.SSMobileUtilEngine.codec.StringCodecUtil;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileUtilEngine.logging.DiscardLogger;
import my.com.elnefen.SSMobileUtilEngine.parser.GsonExtensionUtil;
import my.com.elnefen.SSMobileUtilEngine.security.HashUtil;

/**
 * Per-exchange state lives in instance fields that every send overwrites, so the flags, lastNonce
 * and lastToken describe the most recent request only.
 */
public final class EncryptedServiceHandler2 extends ServiceHandler
{
    /**
     * True while sendInitRequest runs and false while sendRequest runs. It selects the encryption
     * key, decides whether the request is signed and whether a 408 body is parsed, and gets the
     * GZIP header.
     */
    private boolean initRequest = false;
    /**
     * Reset to false by both send methods, then copied from initRequest only when the outgoing
     * message carries both a nonce and a token, so it is true only for an init request that
     * already has a token.
     */
    private boolean tokenRefresh = false;
    /**
     * Nonce of the latest outgoing message that had both a nonce and a token. When checkLastNonce
     * is set, a reply carrying this same nonce is rejected.
     */
    private String lastNonce = null;
    /**
     * Token of the same outgoing message. It is used to check the reply signature when the reply
     * message carries no token of its own.
     */
    private String lastToken = null;
    private Gson gson = GsonExtensionUtil.createExtendedGsonBuilder();
    /**
     * Null until initialize runs. Every encrypt, decrypt and security-init call goes through it.
     */
    private OfflineHelper cipher = null;
    /**
     * Holds the start time in milliseconds, is then overwritten with the elapsed time for the log,
     * and is finally reset to 0.
     */
    private long ioStartTime;

    @Override
    protected final void initialize(ServiceAPI serviceApi)
    {
        cipher = OfflineHelper.getInstance(serviceApi);
    }

    @Override
    protected final Object parseResponsePayload(String json, final Class<?> baseDAOClass) throws SSError
    {
        return null;
    }

    /**
     * Acts only on a BaseDAO whose message object is a BaseMessageDAO; any other object is
     * returned unchanged. A server error 5020 is raised before any check. Signature and nonce
     * failures both raise code 9999, which handleResponse catches and holds back so a timeout can
     * be reported first.
     */
    private Object validateResponse(final Object obj, final boolean checkSignature, final boolean checkLastNonce) throws SSError
    {
        if(isMessageDAO(obj))
        {
            final BaseDAO baseDAO = (BaseDAO) obj;
            final BaseMessageDAO msgDAO = baseDAO.getMessageObject();
            final ErrorDAO error = msgDAO.getError();

            // The error code is compared case-insensitively, and this error carries the server's
            // own code and message instead of 9999.
            if(error != null && error.getCode() != null && error.getCode().equalsIgnoreCase("5020"))
            {
                throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, error.getCode(), null, error.getMessage(), null, null);
            }
            else
            {
                // ---------------
                // To Verify msgDAO signature with current assigned one on BaseDAO
                // ---------------
                if(checkSignature)
                {
                    boolean isVerified = true;
                    final String signatureFromServer = baseDAO.getSignature();

                    // Defaults to the token sent with the request, so a reply without a token is
                    // still checked against a known token.
                    String computedToken = lastToken;
                    String derivedSignature = null;

                    if(StringFormatUtil.isEmptyString(signatureFromServer))
                    {
                        // An empty signature fails at once; derivedSignature then stays null in
                        // the error log below.
                        isVerified = false;
                    }
                    else
                    {
                        // 1st try on token base signature check
                        if(!StringFormatUtil.isEmptyString(msgDAO.getToken()))
                        {
                            computedToken = msgDAO.getToken();
                        }

                        // Hashes the message string exactly as received, not a re-serialized copy,
                        // so any change in its characters (whitespace included) changes the
                        // digest.
                        derivedSignature = computeSignature(msgDAO.getTimestamp(), computedToken, baseDAO.getMessage());

                        if(signatureFromServer.equalsIgnoreCase(derivedSignature))
                        {
                            isVerified = true;
                            localServiceApiContext.getLogger().debug("Server return Signature with Token");
                        }
                        else
                        {
                            // 2nd try on nonce base signature check
                            derivedSignature = computeSignature(msgDAO.getTimestamp(), msgDAO.getNonce(), baseDAO.getMessage());

                            if(signatureFromServer.equalsIgnoreCase(derivedSignature))
                            {
                                isVerified = true;
                                localServiceApiContext.getLogger().debug("Server return Signature with Nonce");
                            }
                            else
                            {
                                isVerified = false;
                            }
                        }
                    }

                    if(!isVerified)
                    {
                        // -- signature mismatch
                        if(localServiceApiContext.getLogger().isErrorEnabled())
                        {
                            localServiceApiContext.getLogger().error("Server does not return valid signature... \nserver sent::  " + signatureFromServer + " mobile gen:: " + derivedSignature);
                        }

                        // ----
                        // reset signature so the invalid/tampered signature is not used further
                        // ----
                        baseDAO.setSignature(null);
                        // --------------------------------------------------------------------------------
                        // throw error to tell that the signature is invalid hence the response is invalid
                        // --------------------------------------------------------------------------------
                        throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9999", null, null, null, null);
                    }
                }

                // -------------------------------------------------
                // To Verify msgDAO nonce is currently has a nonce assigned
                // -------------------------------------------------
                final String msgNonce = msgDAO.getNonce();

                // An empty nonce always fails. With checkLastNonce, a nonce equal to lastNonce
                // ignoring case also fails. Example: a request sent with nonce "ab12" and a reply
                // carrying "AB12" is rejected as a replay of the request's value.
                if(StringFormatUtil.isEmptyString(msgNonce) || (checkLastNonce && msgNonce.equalsIgnoreCase(lastNonce)))
                {
                    // nonce mismatch
                    if(localServiceApiContext.getLogger().isErrorEnabled())
                    {
                        localServiceApiContext.getLogger().error("Server does not return valid nonce");
                    }

                    // -----------------------------------------------------------------------------
                    // reset nonce so the invalid nonce is not used further
                    // -----------------------------------------------------------------------------
                    msgDAO.setNonce(null);
                    // -------------
                    // throw error to tell that the nonce is invalid hence the response is invalid
                    // -------------
                    throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9999", null, null, null, null);
                }
            }
        }

        // Returns the same object it was given, now checked.
        return obj;
    }

    /**
     * Runs the same nonce and token capture, signing and message-wrapping steps as postRequest and
     * returns the outer JSON without sending it. It also mutates the passed object the same way.
     */
    private String serializeRequest(final Object obj) throws SSError
    {
        final BaseDAO baseDAO = (BaseDAO) obj;
        final BaseMessageDAO msgDAO = baseDAO.getMessageObject();

        if((baseDAO != null) && (msgDAO != null) && (msgDAO.getNonce() != null) && (msgDAO.getToken() != null))
        {
            lastNonce = msgDAO.getNonce();
            lastToken = msgDAO.getToken();
            tokenRefresh = initRequest;
        }

        // ---------------------
        // Mutual Authentication - Generating signature base on seeds token & timestamp
        // ---------------------
        // Invoke json Serialization
        final String msgDAOJSON = gson.toJson(msgDAO);

        if(localServiceApiContext.getLogger().isDebugEnabled())
        {
            localServiceApiContext.getLogger().debug("Request Message Layer JSON :: " + GsonExtensionUtil.toPrettyFormat(msgDAOJSON));
        }

        // ---------------------
        // For TOKEN_REFRESH_INIT, still need to generate the signature with new token
        // ---------------------
        if(!initRequest || tokenRefresh)
        {
            // SignatureGeneration
            final String requestSignature = computeSignature(msgDAO.getTimestamp(), msgDAO.getToken(), msgDAOJSON);
            baseDAO.setSignature(requestSignature);
        }

        // ---------------------
        // Nullify ObjMessage to assign JSON message string to baseDAO
        baseDAO.setMessage(msgDAOJSON);
        baseDAO.setMessageObject(null);

        final String baseDAOJSON = gson.toJson(baseDAO);

        if(localServiceApiContext.getLogger().isDebugEnabled())
        {
            localServiceApiContext.getLogger().debug("Request JSON :: " + GsonExtensionUtil.toPrettyFormat(baseDAOJSON));
        }

        return baseDAOJSON;
    }

    /**
     * Concatenates the three parts with no separator, encodes them as UTF-8, hashes with SHA-256
     * and returns Base64. Example: timestamp "T1", token "K" and body "{}" hash the text "T1K{}".
     * By Java string rules a null part contributes the text "null".
     */
    private String computeSignature(final String timestamp, final String token, final String body)
    {
        final byte[] derivedSignature = HashUtil.sha256(StringCodecUtil.encodeUTF8(timestamp + token + body));
        final String derivedSignatureString = Base64.encodeToString(derivedSignature);

        if(localServiceApiContext.getLogger().isDebugEnabled())
        {
            localServiceApiContext.getLogger().debug("Signature seeds [ Timestamp ] :: " + timestamp);
        }

        return derivedSignatureString;
    }

    /**
     * The GET path skips signing, status checks, parsing and validation, and returns the reply as
     * a string, decrypted when service encryption is on. An empty reply raises 9996.
     */
    private Object httpGet(final String endPointPath) throws SSError
    {
        Object responsePayload;
        // -----------------------------------------
        // Perform Http Connection
        // -----------------------------------------
        // Check Network Reachability
        final SSError reachabilityError = localServiceApiContext.getDevice().checkDeviceNetworkReachability();

        // Simulate mode ignores reachability and uses the canned response string.
        if(!isSimulateMode && reachabilityError != null)
        {
            throw reachabilityError;
        }

        String httpResponsePayload;

        if(isSimulateMode)
        {
            httpResponsePayload = simulateRspString;
        }
        else
        {
            httpResponsePayload = localServiceApiContext.getHttpModule().doHttpGet(endPointPath);
        }

        if (!StringFormatUtil.isEmptyString(httpResponsePayload)){
            responsePayload = localServiceApiContext.isEnableServiceEncryption()? cipher.decrypt(httpResponsePayload) : httpResponsePayload;

        } else {

            if(localServiceApiContext.getLogger().isErrorEnabled()) {
                localServiceApiContext.getLogger().error("Error occurred due to empty or null service response!");
            }
            // throw connection error
            throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9996", null, null, null, null);
        }

        return responsePayload;
    }

    /**
     * Sends one POST and returns the parsed, validated response object. It relies on the caller
     * having set initRequest and tokenRefresh first, and it replaces the caller's message object
     * with its JSON string.
     */
    private Object postRequest(final String endPointPath, final Object baseDAOObject) throws SSError
    {
        String contentType = "";
        String httpResponsePayload = null;
        Object responsePayload = null;

        // A null request raises 9994 before any timing or network check.
        if(baseDAOObject == null)
        {
            if(localServiceApiContext.getLogger().isErrorEnabled())
            {
                localServiceApiContext.getLogger().error("Error occurred due to empty service object!");
            }
            // throw no response error
            throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9994", null, null, null, null);
        }

        // --------------------------
        // Serialize request message
        // --------------------------
        if(!(localServiceApiContext.getPerformanceLogger() instanceof DiscardLogger))
        {
            // Timing is recorded only when a real performance logger is configured.
            ioStartTime = System.currentTimeMillis();
        }

        final SSError reachabilityError = localServiceApiContext.getDevice().checkDeviceNetworkReachability();

        if(!isSimulateMode && reachabilityError != null)
        {
            throw reachabilityError;
        }

        final BaseDAO baseDAO = (BaseDAO) baseDAOObject;
        final BaseMessageDAO msgDAO = baseDAO.getMessageObject();

        // Both nonce and token must be present. Otherwise the earlier lastNonce and lastToken stay
        // in force and tokenRefresh keeps the false value set by the caller.
        if((baseDAO != null) && (msgDAO != null) && (msgDAO.getNonce() != null) && (msgDAO.getToken() != null))
        {
            lastNonce = msgDAO.getNonce();
            lastToken = msgDAO.getToken();
            tokenRefresh = initRequest;
        }

        //Invoke json Serialization
        final String msgDAOJSON = gson.toJson(msgDAO);

        if(localServiceApiContext.getLogger().isDebugEnabled())
        {
            localServiceApiContext.getLogger().debug("Request Message Layer JSON :: " + GsonExtensionUtil.toPrettyFormat(msgDAOJSON));
        }

        // ---------------------
        // Mutual Authentication - Generating signature base on seeds token & timestamp
        // ---------------------
        // For TOKEN_REFRESH_INIT, still need to generate the signature with new token
        if(!initRequest || tokenRefresh)
        {
            // SignatureGeneration
            final String requestSignature = computeSignature(msgDAO.getTimestamp(), msgDAO.getToken(), msgDAOJSON);
            baseDAO.setSignature(requestSignature);
        }

        // ---------------------
        // Nullify ObjMessage to assign JSON message string to baseDAO
        baseDAO.setMessage(msgDAOJSON);
        // The message travels only as a JSON string field of the outer object, so the message
        // object is cleared before the outer serialization.
        baseDAO.setMessageObject(null);

        final String baseDAOJSON = gson.toJson(baseDAO);

        if(localServiceApiContext.getLogger().isDebugEnabled())
        {
            localServiceApiContext.getLogger().debug("Request JSON :: " + GsonExtensionUtil.toPrettyFormat(baseDAOJSON));
        }

        // The compression header is set only on init requests and only when GZIP is enabled in the
        // context.
        if(localServiceApiContext.isEnableGZIP() && initRequest)
        {
            if(localServiceApiContext.getLogger().isDebugEnabled())
            {
                localServiceApiContext.getLogger().debug("GZIP enabled");

            }
            localServiceApiContext.getHttpModule().setHttpHeader("Compression-Method", "gzip");
        }

        // check custom http headers
        if(localServiceApiContext.getCustomHttpHeaderMap() != null)
        {
            if(localServiceApiContext.getLogger().isDebugEnabled())
            {
                localServiceApiContext.getLogger().debug("Add CustomHttpHeader...");
            }

            // Retrieve a set of all key/values
            final Set<String> headerMapKeySet = localServiceApiContext.getCustomHttpHeaderMap().keySet();

            // use for...each loop to iterate over key set object
            for(final String headerKey : headerMapKeySet)
            {

                // Each custom header is re-applied on every POST from the context's current map.
                localServiceApiContext.getHttpModule().setHttpHeader(headerKey, localServiceApiContext.getCustomHttpHeaderMap().get(headerKey));

                if(localServiceApiContext.getLogger().isDebugEnabled())
                {
                    localServiceApiContext.getLogger().debug(headerKey + " - " + localServiceApiContext.getCustomHttpHeaderMap().get(headerKey));
                }
            }
        }
            // -----------------------------------------
            // Perform Http Connection
            // -----------------------------------------
            if(localServiceApiContext.isEnableServiceEncryption())
            {
                contentType = "text/plain";
                String encryptedbaseDAOJSON;

                localServiceApiContext.getHttpModule().setHttpHeader("Content-Type", contentType);

                // choose the key type for encrypting the request
                if(tokenRefresh)
                {
                    encryptedbaseDAOJSON = cipher.encryptWithKeyType(ServiceHandlerKeyType.ServiceHandlerKeyTypeTokenBasedRefreshInit,baseDAOJSON);
                }
                else if(!initRequest)
                {
                    encryptedbaseDAOJSON = cipher.encrypt(baseDAOJSON);
                }
                else
                {
                    encryptedbaseDAOJSON = cipher.encryptWithKeyType(ServiceHandlerKeyType.ServiceHandlerKeyTypeTokenBasedInit,baseDAOJSON);
                }

                if(localServiceApiContext.getLogger().isDebugEnabled())
                {
                    localServiceApiContext.getLogger().debug("Encrypted Request JSON :: " + encryptedbaseDAOJSON);
                }

                if(isSimulateMode)
                {
                    // The canned response here is treated as already decrypted by handleResponse,
                    // which skips decryption in simulate mode.
                    httpResponsePayload = simulateRspString;
                    if(localServiceApiContext.getLogger().isDebugEnabled())
                    {
                        localServiceApiContext.getLogger().debug("Simulate Response JSON :: " + GsonExtensionUtil.toPrettyFormat(httpResponsePayload));
                    }
                }
                else
                {
                    // ---------------------
                    // Perform the HTTP operation and retrieve the HTTP Status Code and its response
                    // there is a chance that this will return success (200)
                    // server side error(5xx)
                    // or service failure
                    // ---------------------
                    httpResponsePayload = localServiceApiContext.getHttpModule().doHttpPost(endPointPath, encryptedbaseDAOJSON);

                    if(localServiceApiContext.getLogger().isDebugEnabled())
                    {
                        localServiceApiContext.getLogger().debug("Encrypted Response JSON :: " + httpResponsePayload);
                    }
                }
            }
            else
            {
                contentType = "application/json";
                localServiceApiContext.getHttpModule().setHttpHeader("Content-Type", contentType);

                if(isSimulateMode)
                {
                    httpResponsePayload = simulateRspString;
                }
                else
                {
                    // ---------------------
                    // Perform the HTTP operation and retrieve the HTTP Status Code and its response
                    // there is a chance that this will return success (200)
                    // server side error(5xx)
                    // or service failure
                    // ---------------------
                    httpResponsePayload = localServiceApiContext.getHttpModule().doHttpPost(endPointPath, baseDAOJSON);
                }

                if(localServiceApiContext.getLogger().isDebugEnabled())
                {
                    localServiceApiContext.getLogger().debug("Response JSON :: " + httpResponsePayload);
                }
            }

            if(!(localServiceApiContext.getPerformanceLogger() instanceof DiscardLogger))
            {
                // The start time is non-zero only if it was set above, so a logger swapped in
                // mid-call cannot log a bogus duration.
                if(ioStartTime > 0)
                {
                    // The elapsed time covers the reachability check, serialization, signing,
                    // encryption and the network round trip.
                    ioStartTime = System.currentTimeMillis() - ioStartTime;

                    if(localServiceApiContext.getPerformanceLogger().isInfoEnabled())
                    {
                        localServiceApiContext.getPerformanceLogger().info("PerformanceTest - Service IO : %s (ms)", String.valueOf(ioStartTime));
                    }

                    ioStartTime = 0;
                }
            }

            // -----------------------------------------
            // Handling the Response Payload
            // -----------------------------------------
            try
            {
                // create destination/response object on a given baseDAO
                responsePayload = Class.forName(baseDAOObject.getClass().getName()).newInstance();
            }
            catch(final Exception ex)
            {
                // throw no response error
                throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9994", null, null, null, null);
            }

            return handleResponse(httpResponsePayload, responsePayload);
    }

    /**
     * True only for a BaseDAO whose message object is present and is a BaseMessageDAO, which is
     * the shape that validateResponse and the timeout branch rely on.
     */
    private static boolean isMessageDAO(final Object obj)
    {
        if(obj != null && obj instanceof BaseDAO)
        {
            final BaseDAO returnDAO = (BaseDAO) obj;

            if(returnDAO.getMessageObject() != null && returnDAO.getMessageObject() instanceof BaseMessageDAO)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps the status code to an outcome: 302 gives 2002, 500 gives 1002 with 9996 also passed,
     * and any other code except 200 or 408 gives 9996. A 408 always ends in a 1002 error. Only a
     * 200 returns the parsed object, and then only if validation passed.
     */
    private Object handleResponse(final String httpResponsePayload, final Object responsePayload) throws SSError
    {
        String str = httpResponsePayload;
        Integer httpStatusCode = null;
        ErrorDAO error;
        Object modResponsePayload = responsePayload;
        SSError validationError = null;

        // -----------------------------------------
        // Handling the Response Payload
        // -----------------------------------------
        // retrieve http status code
        httpStatusCode = localServiceApiContext.getHttpModule().getHttpStatusCode();

        // in simulate mode the status code is always 200
        if(isSimulateMode)
        {
            httpStatusCode = HttpURLConnection.HTTP_OK;
        }

        if(localServiceApiContext.getLogger().isDebugEnabled())
        {
            localServiceApiContext.getLogger().debug("Service Http Status Code : " + httpStatusCode);
        }

        // a redirect is reported as an error
        if(httpStatusCode == HttpURLConnection.HTTP_MOVED_TEMP)
        {
            // throw no response error
            throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "2002", null, null, null, null);
        }

        // only 200 and 408 are processed further
        if((httpStatusCode != HttpURLConnection.HTTP_OK) && (httpStatusCode != HttpURLConnection.HTTP_CLIENT_TIMEOUT))
        {
            if(localServiceApiContext.getLogger().isErrorEnabled())
            {
                localServiceApiContext.getLogger().error("Error occurred due to error http status " + httpStatusCode);
            }

            // For any non-200 service status, throw SSError based on HTTPStatus
            if(httpStatusCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
            {
                // throw no connection error
                throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "1002", null, null, "9996", null);
            }
            else
            {
                // throw no connection error
                throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9996", null, null, null, null);
            }
        }
        else
        {
            // -------
            // First check if we got an response string
            // -------
            try
            {
                // a 408 on an init request is not parsed
                if((httpStatusCode == HttpURLConnection.HTTP_OK) || (!initRequest && (httpStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)))
                {
                    if(localServiceApiContext.isEnableServiceEncryption())
                    {
                        // Decryption is skipped in simulate mode because the canned response is
                        // used as plain JSON.
                        if(!StringFormatUtil.isEmptyString(str) && !isSimulateMode)
                        {
                            str = cipher.decrypt(str);

                            if(localServiceApiContext.getLogger().isDebugEnabled())
                            {
                                localServiceApiContext.getLogger().debug("Response JSON :: " + GsonExtensionUtil.toPrettyFormat(str));
                            }

                            // If decryption gives an empty result, parsing falls back to the raw
                            // payload.
                            if(StringFormatUtil.isEmptyString(str) && !StringFormatUtil.isEmptyString(httpResponsePayload))
                            {
                                str = httpResponsePayload;
                            }
                        }
                    }

                    // -----------------------------------------
                    // Handle the message if its a JSON/XML style string
                    // -----------------------------------------
                    if(!StringFormatUtil.isEmptyString(str))
                    {
                        try
                        {
                            // The signature is skipped in simulate mode, on a 408 and on an init
                            // without a token. The nonce reuse check is skipped only on an init
                            // without a token. Example: a 200 reply to an init with a token gives
                            // initial false and checkLastNonce true, so both checks run.
                            final boolean initial = (isSimulateMode || (httpStatusCode != HttpURLConnection.HTTP_OK) || ((initRequest && !tokenRefresh)));
                            final boolean checkLastNonce = !(initRequest && !tokenRefresh);

                            modResponsePayload = parseResponse(str, responsePayload);
                            this.validateResponse(modResponsePayload, !initial, checkLastNonce);
                        }
                        catch(final SSError ex)
                        {
                            // a signature or nonce failure is reported after the timeout check
                            if(!ex.getCode().equalsIgnoreCase("9999"))
                            {
                                throw ex;
                            }
                            validationError = ex;
                        }
                    }
                    else
                    {
                        if(localServiceApiContext.getLogger().isErrorEnabled())
                        {
                            localServiceApiContext.getLogger().error("Error occurred due to empty or null service response!");
                        }
                        // throw no response error
                        throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9996", null, null, null, null);
                    }
                }
            }
            catch(final SSError err)
            {
                // on a timeout (408) the error is reported as 1002, keeping the original code as inner code
                if(httpStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
                {
                    if(!err.getCode().equalsIgnoreCase("1002") && err.getInnerCode() == null)
                    {
                        err.setInnerCode(err.getCode());
                        err.setCode("1002");
                    }
                }

                // rethrow error
                throw err;
            }

            // A 408 always throws. A server error in the reply supplies the inner code and
            // message; otherwise the error is a plain 1002. A held-back validation error is not
            // reported on this path.
            if(httpStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
            {
                error = null;

                if(isMessageDAO(modResponsePayload))
                {
                    final BaseDAO baseDAO = (BaseDAO) modResponsePayload;
                    final BaseMessageDAO obj = baseDAO.getMessageObject();
                    error = obj.getError();

                    if(error != null)
                    {
                        // throw no connection error
                        throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "1002", null, null, error.getCode(), error.getMessage());
                    }
                }

                if(error == null)
                {
                    // throw no connection error
                    throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "1002", null, null, null, null);
                }
            }
            else
            {
                // --------
                // a response that failed signature or nonce validation is still reported as an error
                // --------
                if(isMessageDAO(modResponsePayload) && (validationError != null))
                {
                    throw validationError;
                }
            }
        }

        // The parsed object now holds both the raw message string and the decoded message object.
        return modResponsePayload;
    }

    /**
     * Parses in two stages: the outer JSON into the class of the template object, then that
     * object's message string into a BaseMessageDAO, which is attached as its message object. Any
     * exception, including a missing message or a non-BaseDAO result, becomes 9994. A null
     * template returns null.
     */
    private Object parseResponse(final String httpResponsePayload, final Object object) throws SSError
    {
        Object responsePayload = null;

        if(object != null)
        {
            try
            {
                responsePayload = gson.fromJson(httpResponsePayload, object.getClass());

                if(localServiceApiContext.getLogger().isDebugEnabled())
                {
                    localServiceApiContext.getLogger().debug("Response Message Layer JSON :: " + GsonExtensionUtil.toPrettyFormat(((BaseDAO) responsePayload).getMessage()));
                }

                // A null message string makes Gson return null, which the else branch turns into
                // the 9994 error.
                final BaseMessageDAO msgDAO = gson.fromJson(((BaseDAO) responsePayload).getMessage(), BaseMessageDAO.class);

                if(msgDAO != null)
                {
                    ((BaseDAO) responsePayload).setMessageObject(msgDAO);
                }
                else
                {
                    // throw exception
                    throw new RuntimeException("Error occurred due to BaseMessageDAO is NULL!");
                }
            }
            catch(final Exception ex)
            {
                if(localServiceApiContext.getLogger().isErrorEnabled())
                {
                    localServiceApiContext.getLogger().error("Something happened during Response JSON Parsing!");
                }
                // throw no response error
                throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9994", null, null, null, null);
            }
        }

        return responsePayload;
    }

    @Override
    protected final String buildSecurityInitRequest() throws SSError
    {
        // Building the security-init payload is left entirely to the cipher helper.
        return cipher.createInitRequest();
    }

    @Override
    protected final void handleSecurityInitResponse(String responseString)
    {
        // The init response string goes straight to the cipher helper, which keeps whatever state
        // it derives from it.
        cipher.processInitResponse(responseString);
    }

    @Override
    protected final Object sendInitRequest(final String endPointPath, final Object baseDAOObject) throws SSError
    {
        // These flags must be set before postRequest, since they pick the key type, signing, GZIP
        // and validation rules.
        initRequest = true;
        tokenRefresh = false;

        try
        {
            // All cookies are cleared before the init exchange, so it carries none from earlier
            // requests.
            localServiceApiContext.getHttpModule().clearHttpAllCookies();
            return postRequest(endPointPath, baseDAOObject);
        }
        catch(final SSError err)
        {
            throw err;
        }
    }

    @Override
    protected final Object sendRequest(final String endPointPath, final Object baseDAOObject,  boolean isPost) throws SSError
    {
        // Both flags are cleared so this call is signed, encrypted with the default key and fully
        // validated.
        initRequest = false;
        tokenRefresh = false;

        Object responsePayload;

        try
        {
            if(isPost)
                responsePayload = postRequest(endPointPath, baseDAOObject);
            else
                responsePayload = httpGet(endPointPath);

            return  responsePayload;
        }
        catch(final SSError err)
        {
            throw err;
        }
    }

    @Override
    protected final String buildPayload(Object object, boolean isInit, String applicationKey) throws SSError {
        return null;
    }

    @Override
    protected final void disconnect() throws SSError {
        // Closes the connection through the HTTP module; no handler state is reset here.
        localServiceApiContext.getHttpModule().disconnectHTTP();
    }
}
