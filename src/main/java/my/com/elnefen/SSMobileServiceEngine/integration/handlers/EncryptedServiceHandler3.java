package my.com.elnefen.SSMobileServiceEngine.integration.handlers;

import com.google.gson.Gson;

import my.com.elnefen.SSMobileServiceEngine.ServiceAPI;
import my.com.elnefen.SSMobileServiceEngine.dao.BaseDAO;
import my.com.elnefen.SSMobileServiceEngine.dao.BaseMessageDAO;
import my.com.elnefen.SSMobileServiceEngine.dao.ErrorDAO;
import my.com.elnefen.SSMobileServiceEngine.dao.PayloadDAO;
import my.com.elnefen.SSMobileServiceEngine.integration.ServiceHandler;
import my.com.elnefen.SSMobileUtilEngine.codec.Base64;
import my.com.elnefen.SSMobileUtilEngine.codec.StringCodecUtil;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileUtilEngine.parser.GsonExtensionUtil;
import my.com.elnefen.SSMobileUtilEngine.security.HashUtil;

/*
 * Payload token based handler: the SDK does no HTTP itself. buildPayload turns a request into a
 * payload string that the host app relays (listener onSubmitRequest(payload, endpoint), endpoint =
 * the CoreServiceType path), and parseResponsePayload reads the relayed answer back.
 *
 * PAYLOAD FORMAT
 *
 * 1. Request payload: JSON of PayloadDAO (null fields left out)
 *      udid, timestamp, timeZone, language, appUniqueName   copied from the message header
 *      randomId     32 hex digits, new for every payload
 *      salt         init only: Base64 of 16 random bytes
 *      cipherText   the request envelope (3), encrypted (4)
 *
 * 2. Keys, exchanged in the init request/response model (InitModelDAO):
 *      cpkXML (request)   client RSA-2048 public key, spkXML (response) server RSA public key,
 *      both "<RSAKeyValue><Modulus>B64</Modulus><Exponent>B64</Exponent></RSAKeyValue>" with the
 *      unsigned big-endian numbers in Base64. The server answers each client under the cpkXML of
 *      its latest init or refresh-init; the client uses the latest spkXML it was sent. A
 *      refresh-init (InitModel with cpkXML, the stored nonce and wallet id) is an ordinary request:
 *      only CoreServiceTypeInit is an "init" below.
 *
 * 3. Envelope (plain text inside cipherText), the same JSON both ways:
 *      {"message": "<message JSON as a string>", "signature": "...", "session": "..."}
 *      Request message = MessageDAO: authToken, nonce, timestamp (epoch ms text), udid,
 *      appUniqueName, platform "sdk_android", device, versionNo, timeZone, language,
 *      notificationToken, walletId, requestModel (the service's model DAO, whose "modelType" is a
 *      ServiceEndpoints.ModelType name, e.g. "InitModel").
 *      The token is never sent: it is the shared secret of the signatures.
 *      Request signature (all but init): Base64(SHA-256(UTF-8(timestamp + token + message))).
 *      session: optional text the server sets in a response; the next request sends it back.
 *      Response message: nonce (always, and different from the request's except for init),
 *      timestamp, token (init: the session token; login, login OTP validation and register
 *      continue: a new session token, optional), walletId (login, login OTP, register continue),
 *      responseModel (with the "modelType" of the request), error {code, message} for a refused
 *      request (20037 makes the SDK send the request again).
 *      Response signature (all but init): Base64(SHA-256(UTF-8(timestamp + T + message))) with the
 *      response message's timestamp and T = the response token, or the request token when the
 *      response has none; T = the response nonce is accepted as well.
 *
 * 4. Encryption (JDK crypto; AES-GCM with a 12-byte IV and 128-bit tag, output = cipher text with
 *    the tag appended):
 *      init request:  key = PBKDF2WithHmacSHA256(application key given to performInit, salt,
 *                     10000 iterations, 256 bits); cipherText = Base64(IV + AES-GCM(plain)).
 *      other requests: random 256-bit AES key K; cipherText = Base64(RSA-OAEP(server key, K) +
 *                     IV + AES-GCM(K, plain)), RSA/ECB/OAEPWithSHA-256AndMGF1Padding with MGF1
 *                     SHA-256 (the wrapped key is as long as the modulus).
 *      responses:     the same as other requests, under the client key (cpkXML).
 *
 * 5. Response payload (the string the app hands back): JSON of PayloadDAO with cipherText, or
 *    {"error": {"code": "...", "message": "..."}} when the server could not take the payload
 *    (raised as an application error with that code).
 *
 * 6. Secrets inside the request models are encrypted once more by CoreSessionStore, under the
 *    session token: loginPassword, loginPasswordNew, cdcvmPinHash and otpSecKey ("otpPacNo|otpValue")
 *    are Base64(IV + AES/CBC/PKCS5Padding cipher text), 16-byte IV, key SHA-256(UTF-8(token)).
 *    The PIN inside cdcvmPinHash is Base64(SHA-256(UTF-8(PIN))). loginBiometricHash is
 *    Base64(HMAC-SHA256(timestamp)) keyed with the UTF-8 of Base64(SHA-256(UTF-8(udid + walletId))).
 */
public final class EncryptedServiceHandler3 extends ServiceHandler
{
    private boolean initRequest = false;
    private String lastNonce = null;
    private String lastToken = null;
    private Gson gson = GsonExtensionUtil.createExtendedGsonBuilder();
    private OfflineHelper cipher = null;

    @Override
    protected final void initialize(ServiceAPI serviceApi)
    {
        cipher = OfflineHelper.getInstance(serviceApi);
    }

    @Override
    protected final String buildPayload(Object requestModel, boolean isInit, String applicationKey) throws SSError
    {
        initRequest = isInit;

        final BaseDAO baseDAO = (BaseDAO) requestModel;
        final BaseMessageDAO msgDAO = (baseDAO != null) ? baseDAO.getMessageObject() : null;

        if(msgDAO == null)
        {
            if(localServiceApiContext.getLogger().isErrorEnabled())
            {
                localServiceApiContext.getLogger().error("Error occurred due to empty service object!");
            }
            throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9994", null, null, null, null);
        }

        if((msgDAO.getNonce() != null) && (msgDAO.getToken() != null))
        {
            lastNonce = msgDAO.getNonce();
            lastToken = msgDAO.getToken();
        }

        final String msgDAOJSON = gson.toJson(msgDAO);

        if(localServiceApiContext.getLogger().isDebugEnabled())
        {
            localServiceApiContext.getLogger().debug("Request Message Layer JSON :: " + GsonExtensionUtil.toPrettyFormat(msgDAOJSON));
        }

        if(!isInit)
        {
            baseDAO.setSignature(computeSignature(msgDAO.getTimestamp(), msgDAO.getToken(), msgDAOJSON));
        }

        baseDAO.setMessage(msgDAOJSON);
        baseDAO.setMessageObject(null);

        final String baseDAOJSON = gson.toJson(baseDAO);

        final PayloadDAO payload = new PayloadDAO();
        payload.setUdid(msgDAO.getUdid());
        payload.setTimestamp(msgDAO.getTimestamp());
        payload.setTimeZone(msgDAO.getTimeZone());
        payload.setLanguage(msgDAO.getLanguage());
        payload.setAppUniqueName(msgDAO.getAppUniqueName());
        payload.setRandomId(cipher.createRandomId());

        if(isInit)
        {
            final String salt = cipher.createSalt();
            payload.setSalt(salt);
            payload.setCipherText(cipher.encryptWithApplicationKey(applicationKey, salt, baseDAOJSON));
        }
        else
        {
            payload.setCipherText(cipher.encrypt(baseDAOJSON));
        }

        return gson.toJson(payload);
    }

    @Override
    protected final Object parseResponsePayload(String responseText, Class<?> responseClass) throws SSError
    {
        PayloadDAO payload;

        try
        {
            payload = gson.fromJson(responseText, PayloadDAO.class);
        }
        catch(final Exception ex)
        {
            payload = null;
        }

        if(payload == null)
        {
            if(localServiceApiContext.getLogger().isErrorEnabled())
            {
                localServiceApiContext.getLogger().error("Something happened during Response Payload Parsing!");
            }
            throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9994", null, null, null, null);
        }

        final ErrorDAO error = payload.getError();

        if(StringFormatUtil.isEmptyString(payload.getCipherText()))
        {
            if(error != null && error.getCode() != null)
            {
                throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, error.getCode(), null, error.getMessage(), null, null);
            }

            if(localServiceApiContext.getLogger().isErrorEnabled())
            {
                localServiceApiContext.getLogger().error("Error occurred due to empty or null service response!");
            }
            throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9996", null, null, null, null);
        }

        final String str = cipher.decrypt(payload.getCipherText());

        if(StringFormatUtil.isEmptyString(str))
        {
            throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9994", null, null, null, null);
        }

        if(localServiceApiContext.getLogger().isDebugEnabled())
        {
            localServiceApiContext.getLogger().debug("Response JSON :: " + GsonExtensionUtil.toPrettyFormat(str));
        }

        final Object responsePayload = parseResponse(str, responseClass);
        return validateResponse(responsePayload, !isSimulateMode && !initRequest, !initRequest);
    }

    private Object parseResponse(final String json, final Class<?> responseClass) throws SSError
    {
        try
        {
            final BaseDAO responsePayload = (BaseDAO) gson.fromJson(json, responseClass);
            final BaseMessageDAO msgDAO = gson.fromJson(responsePayload.getMessage(), BaseMessageDAO.class);

            if(msgDAO == null)
            {
                throw new RuntimeException("Error occurred due to BaseMessageDAO is NULL!");
            }
            responsePayload.setMessageObject(msgDAO);
            return responsePayload;
        }
        catch(final Exception ex)
        {
            if(localServiceApiContext.getLogger().isErrorEnabled())
            {
                localServiceApiContext.getLogger().error("Something happened during Response JSON Parsing!");
            }
            throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9994", null, null, null, null);
        }
    }

    /**
     * The checks of EncryptedServiceHandler2: error 5020 first, then the signature (token based,
     * else nonce based), then a nonce that is present and, after init, new.
     */
    private Object validateResponse(final Object obj, final boolean checkSignature, final boolean checkLastNonce) throws SSError
    {
        final BaseDAO baseDAO = (BaseDAO) obj;
        final BaseMessageDAO msgDAO = baseDAO.getMessageObject();
        final ErrorDAO error = msgDAO.getError();

        if(error != null && error.getCode() != null && error.getCode().equalsIgnoreCase("5020"))
        {
            throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, error.getCode(), null, error.getMessage(), null, null);
        }

        if(checkSignature)
        {
            final String signatureFromServer = baseDAO.getSignature();
            boolean isVerified = false;

            if(!StringFormatUtil.isEmptyString(signatureFromServer))
            {
                final String computedToken = StringFormatUtil.isEmptyString(msgDAO.getToken()) ? lastToken : msgDAO.getToken();

                isVerified = signatureFromServer.equalsIgnoreCase(computeSignature(msgDAO.getTimestamp(), computedToken, baseDAO.getMessage()))
                        || signatureFromServer.equalsIgnoreCase(computeSignature(msgDAO.getTimestamp(), msgDAO.getNonce(), baseDAO.getMessage()));
            }

            if(!isVerified)
            {
                if(localServiceApiContext.getLogger().isErrorEnabled())
                {
                    localServiceApiContext.getLogger().error("Server does not return valid signature... server sent:: " + signatureFromServer);
                }
                baseDAO.setSignature(null);
                throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9999", null, null, null, null);
            }
        }

        final String msgNonce = msgDAO.getNonce();

        if(StringFormatUtil.isEmptyString(msgNonce) || (checkLastNonce && msgNonce.equalsIgnoreCase(lastNonce)))
        {
            if(localServiceApiContext.getLogger().isErrorEnabled())
            {
                localServiceApiContext.getLogger().error("Server does not return valid nonce");
            }
            msgDAO.setNonce(null);
            throw new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9999", null, null, null, null);
        }

        return obj;
    }

    private String computeSignature(final String timestamp, final String token, final String body)
    {
        final byte[] derivedSignature = HashUtil.sha256(StringCodecUtil.encodeUTF8(timestamp + token + body));
        return Base64.encodeToString(derivedSignature);
    }

    @Override
    protected final String buildSecurityInitRequest() throws SSError
    {
        return cipher.createInitRequest();
    }

    @Override
    protected final void handleSecurityInitResponse(String responseString)
    {
        cipher.processInitResponse(responseString);
    }

    @Override
    protected final Object sendInitRequest(String endPointPath, Object baseDAOObject) throws SSError
    {
        return null;
    }

    @Override
    protected final Object sendRequest(String endPointPath, Object baseDAOObject, boolean isPost) throws SSError
    {
        return null;
    }

    @Override
    protected final void disconnect() throws SSError
    {
        localServiceApiContext.getHttpModule().disconnectHTTP();
    }
}
