/*
 * Stand-in for the wallet server behind the MSS Pay relay (MSS_PAY_URL + MSS_SERVER_API_ENDPOINT_*):
 * it opens each payload the SDK built (the format at the top of the SDK's
 * EncryptedServiceHandler3), runs the wallet's side of the call named by payloadURL and answers in the
 * same format. Wallets (profile, card and balance, transactions, PIN, known devices) are kept per wallet
 * id; one-time passwords go to smsLog, as an SMS gateway would send them. The payment gateway of a
 * top-up is a plain page that approves. An in-app purchase is made by the shop (BackendState) for the
 * wallet's member, paid by the wallet.
 */
package my.aj.mykaddiscover.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import static my.aj.mykaddiscover.backend.BackendServer.*;

public class BackendWallet {

    /** The application key the partner app gives performInit (system property backend.walletAppKey). */
    static final String APP_KEY = System.getProperty("backend.walletAppKey", "6d73732d7061792d6170702d6b657931");
    static final OAEPParameterSpec OAEP = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
    static final int OTP_REGISTRATION = 10, OTP_LOGIN_SWITCH_DEVICE = 21, OTP_FORGOT_PIN = 40, OTP_CHANGE_MOBILE = 50;
    static final int TX_SPENDING = 10, TX_TOP_UP = 20, TX_WITHDRAWAL = 30, ST_APPROVED = 100, ST_PROCESSING = 101;
    static final BigDecimal WITHDRAWAL_CHARGE = new BigDecimal("1.00"), MAX_BALANCE = new BigDecimal("5000.00");

    /** One device's session, by udid. */
    static class Session {
        PublicKey client;
        String token, nonce, walletId, session;
        boolean loggedIn;
        JsonObject registration;
    }

    final BackendState state;
    final KeyPair server;
    final String spkXML;
    final SecureRandom random = new SecureRandom();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, JsonObject> wallets = new LinkedHashMap<>();
    /** Pending one-time passwords by pac number: type, value, mobile, walletId, udid. */
    final Map<String, JsonObject> otps = new HashMap<>();
    /** Top-ups and withdrawals waiting for their next step, by transaction request id. */
    final Map<String, JsonObject> pending = new HashMap<>();
    /** What the SMS gateway would have sent: mobile, text, otp. */
    final List<JsonObject> smsLog = new ArrayList<>();
    long seq = 1000;
    String lastGateway;

    BackendWallet(BackendState state) {
        this.state = state;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            server = generator.generateKeyPair();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        spkXML = xml((RSAPublicKey) server.getPublic());
    }

    void routes() {
        route("POST", "msspay", "/api/wallet/{}/", false, this::relay);
        route("GET", "msspay", "/gateway/pay/{}/", false, this::gateway);
        route("POST", "msspay", "/gateway/pay/{}/", false, this::gateway);
        route("GET", "msspay", "/gateway/done/{}/", false, r -> page("Payment approved"));
        route("GET", "msspay", "/gateway/cancel/{}/", false, r -> page("Payment cancelled"));
    }

    /** The code of the latest SMS the gateway sent to this mobile number (as its owner reads it), or null. */
    public static String lastCode(String mobile) {
        synchronized (BackendServer.state) {
            List<JsonObject> log = BackendServer.state.wallet.smsLog;
            for (int i = log.size() - 1; i >= 0; i--) {
                if (Objects.equals(mobile, str(log.get(i), "mobile"))) {
                    return str(log.get(i), "otp");
                }
            }
            return null;
        }
    }

    /** The gateway page of the latest top-up, as the SDK's web view is sent to it. */
    public static String lastGatewayUrl() {
        synchronized (BackendServer.state) {
            return BackendServer.state.wallet.lastGateway;
        }
    }

    // ---- the relay and the payload format

    /** Body {payloadURL, payload{...}, extra fields}; answers {responseStatus, payloadString}. */
    Object relay(Req r) throws Exception {
        JsonObject body = r.json.isJsonObject() ? r.json.getAsJsonObject() : new JsonObject();
        JsonObject payload = body.has("payload") && body.get("payload").isJsonObject() ? body.getAsJsonObject("payload") : null;
        String endpoint = String.valueOf(str(body, "payloadURL")).replaceAll("/x?auth$", "");
        if (payload == null || empty(str(payload, "cipherText"))) {
            r.status = 400;
            return obj("responseStatus", "400", "payload", error("9994", "The payload is missing."));
        }
        return obj("responseStatus", "200", "payloadString", answer(r, endpoint, payload));
    }

    String answer(Req r, String endpoint, JsonObject payload) throws Exception {
        String udid = str(payload, "udid");
        byte[] data = Base64.getDecoder().decode(str(payload, "cipherText"));
        boolean init = payload.has("salt");
        JsonObject envelope;
        try {
            if (init) {
                byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(APP_KEY.toCharArray(),
                        Base64.getDecoder().decode(str(payload, "salt")), 10000, 256)).getEncoded();
                envelope = JsonParser.parseString(gcmOpen(key, data, 0)).getAsJsonObject();
            } else {
                Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                rsa.init(Cipher.DECRYPT_MODE, server.getPrivate(), OAEP);
                int size = ((RSAPublicKey) server.getPublic()).getModulus().bitLength() / 8;
                envelope = JsonParser.parseString(gcmOpen(rsa.doFinal(data, 0, size), data, size)).getAsJsonObject();
            }
        } catch (Exception e) {
            return error("9999", "The payload could not be opened.");
        }
        String messageText = str(envelope, "message");
        JsonObject message = JsonParser.parseString(messageText).getAsJsonObject();
        JsonObject model = message.has("requestModel") && message.get("requestModel").isJsonObject() ? message.getAsJsonObject("requestModel") : new JsonObject();
        Session s = sessions.get(udid);
        if (init) {
            s = new Session();
            sessions.put(udid, s);
            s.token = hex(16);
            s.client = fromXml(str(model, "cpkXML"));
            JsonObject reply = reply(s, "InitModel");
            reply.addProperty("token", s.token);
            JsonObject m = reply.getAsJsonObject("responseModel");
            m.addProperty("spkXML", spkXML);
            m.add("userSessionCreatedData", sessionData(r, null));
            return seal(s, reply, false);
        }
        if (s == null || !Objects.equals(sign(str(message, "timestamp"), s.token, messageText), str(envelope, "signature"))) {
            return error("9999", "The payload signature does not match.");
        }
        // a refresh-init re-opens a session whose nonce and session the SDK lost: signed with the session token, it needs neither
        boolean refresh = endpoint.equals("/wallet/refreshInit");
        if (!refresh && (s.nonce == null || !s.nonce.equalsIgnoreCase(String.valueOf(str(message, "nonce"))))) {
            return error("2002", "The nonce was used before or is unknown.");
        }
        if (!refresh && !empty(str(envelope, "session")) && !str(envelope, "session").equals(s.session)) {
            return error("2002", "Unknown session.");
        }
        JsonObject reply = reply(s, str(model, "modelType"));
        // the answer model starts from the request's, without its secrets
        for (Map.Entry<String, JsonElement> e : model.entrySet()) {
            if (!e.getKey().matches("loginPassword|loginPasswordNew|cdcvmPinHash|otpSecKey|loginBiometricHash|cpkXML")) {
                reply.getAsJsonObject("responseModel").add(e.getKey(), e.getValue().deepCopy());
            }
        }
        try {
            handle(r, s, endpoint, message, model, reply);
        } catch (Refused e) {
            reply.add("error", obj("code", e.code, "message", e.getMessage()));
        }
        return seal(s, reply, true);
    }

    /** A business refusal: answered in a signed message with error {code, message}. */
    static class Refused extends RuntimeException {
        final String code;

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    JsonObject reply(Session s, String modelType) {
        s.nonce = hex(16);
        s.session = hex(8);
        return obj("nonce", s.nonce, "timestamp", String.valueOf(System.currentTimeMillis()), "responseModel", obj("modelType", modelType));
    }

    /** The response payload: the envelope under a fresh AES key wrapped for the client's key. */
    String seal(Session s, JsonObject message, boolean signed) throws Exception {
        String text = GSON.toJson(message);
        JsonObject envelope = obj("message", text, "session", s.session);
        if (signed) {
            envelope.addProperty("signature", sign(str(message, "timestamp"), s.token, text));
        }
        byte[] key = new byte[32], iv = new byte[12];
        random.nextBytes(key);
        random.nextBytes(iv);
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, s.client, OAEP);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] wrapped = rsa.doFinal(key), sealed = aes.doFinal(GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[wrapped.length + iv.length + sealed.length];
        System.arraycopy(wrapped, 0, out, 0, wrapped.length);
        System.arraycopy(iv, 0, out, wrapped.length, iv.length);
        System.arraycopy(sealed, 0, out, wrapped.length + iv.length, sealed.length);
        return GSON.toJson(obj("cipherText", Base64.getEncoder().encodeToString(out)));
    }

    static String error(String code, String message) {
        return GSON.toJson(obj("error", obj("code", code, "message", message)));
    }

    // ---- the wallet's side of each call

    void handle(Req r, Session s, String endpoint, JsonObject message, JsonObject model, JsonObject reply) throws Exception {
        JsonObject out = reply.getAsJsonObject("responseModel");
        JsonObject w = null;
        if (!endpoint.matches("/wallet/(register|registerContinue|login|otpValidate|otpResend|refreshInit)")) {
            w = wallets.get(str(message, "walletId"));
            if (w == null || !s.loggedIn || !Objects.equals(s.walletId, str(w, "walletId"))) {
                throw new Refused("2002", "Please log in to your wallet again.");
            }
        }
        switch (endpoint) {
            case "/wallet/refreshInit":
                s.client = fromXml(str(model, "cpkXML"));
                out.addProperty("spkXML", spkXML);
                out.add("userSessionCreatedData", sessionData(r, s.loggedIn ? wallets.get(s.walletId) : null));
                break;
            case "/wallet/register":
                register(s, model, out);
                break;
            case "/wallet/registerContinue":
                registerContinue(r, s, model, out, reply);
                break;
            case "/wallet/otpValidate":
                otpValidate(r, s, message, model, out, reply);
                break;
            case "/wallet/otpResend":
            case "/wallet/otpRequest":
                otpResend(s, message, model, out, w);
                break;
            case "/wallet/login":
                login(r, s, model, out, reply);
                break;
            case "/wallet/logout":
                s.loggedIn = false;
                break;
            case "/wallet/walletCardList":
                out.add("walletCardList", json(List.of(card(w))));
                out.addProperty("totalWalletCardCount", 1);
                break;
            case "/wallet/updateCdcvm":
                w.addProperty("_pin", secret(s, str(model, "cdcvmPinHash")));
                out.addProperty("cdcvmUpdated", "true");
                break;
            case "/wallet/topUp":
                topUp(r, w, model, out);
                break;
            case "/wallet/topUpCheckStatus":
                topUpStatus(w, model, out);
                break;
            case "/wallet/spending":
            case "/wallet/inAppPurchase":
                spend(r, w, model, out, endpoint.endsWith("inAppPurchase"));
                break;
            case "/wallet/statusEnquiry":
            case "/wallet/spendingQRCheckStatus":
            case "/wallet/directSpendingCheckStatus":
                spendingStatus(w, model, out);
                break;
            case "/wallet/withdrawalCheck":
                out.add("withdrawalDetail", obj("amount", money(balance(w)), "withdrawalCharges", money(WITHDRAWAL_CHARGE),
                        "withdrawalMaxAmount", money(balance(w).subtract(WITHDRAWAL_CHARGE).max(BigDecimal.ZERO)), "channelTypeId", 0));
                out.add("selectedWalletCard", card(w));
                break;
            case "/wallet/withdrawal":
                withdraw(w, model, out);
                break;
            case "/wallet/withdrawalConfirm":
                withdrawConfirm(w, model, out);
                break;
            case "/wallet/transactionHistory":
                history(w, model, out);
                break;
            case "/wallet/updateProfile":
                JsonObject profile = w.getAsJsonObject("userProfile");
                JsonObject given = model.has("userProfile") && model.get("userProfile").isJsonObject() ? model.getAsJsonObject("userProfile") : new JsonObject();
                for (String key : new String[]{"email", "fullName", "nickName", "profilePicture"}) {
                    if (!empty(str(given, key))) {
                        profile.addProperty(key, str(given, key));
                    }
                }
                // the SDK sends the changes of each wallet profile (e-mail, name, address) in the list, by profile id
                for (JsonObject change : list(given, "walletProfileList")) {
                    for (JsonObject kept : list(profile, "walletProfileList")) {
                        for (String key : new String[]{"email", "profileName", "address"}) {
                            if (Objects.equals(str(change, "profileId"), str(kept, "profileId")) && !empty(str(change, key))) {
                                kept.addProperty(key, str(change, key));
                            }
                        }
                    }
                }
                out.add("userProfile", profile.deepCopy());
                out.add("status", obj("code", 0, "message", "Profile updated"));
                break;
            case "/wallet/changeMobileNumber":
                if (!Objects.equals(secret(s, str(model, "loginPassword")), str(w, "_password"))) {
                    throw new Refused("20003", "The password is incorrect.");
                }
                out.add("otp", newOtp(OTP_CHANGE_MOBILE, str(model, "newMobileNo"), str(model, "newMobileNoCountryCode"), w, s));
                otps.get(str(out.getAsJsonObject("otp"), "otpPacNo")).addProperty("newMobileNo", str(model, "newMobileNo"));
                break;
            default:
                throw new Refused("80000", "This service is not offered: " + endpoint);
        }
    }

    void register(Session s, JsonObject model, JsonObject out) {
        JsonObject profile = model.has("userProfile") && model.get("userProfile").isJsonObject() ? model.getAsJsonObject("userProfile") : new JsonObject();
        String mobile = str(profile, "mobileNo");
        if (empty(mobile)) {
            mobile = str(model, "loginId");
        }
        if (empty(mobile)) {
            throw new Refused("80001", "A mobile number is required.");
        }
        for (JsonObject w : wallets.values()) {
            if (mobile.equals(str(w.getAsJsonObject("userProfile"), "mobileNo"))) {
                throw new Refused("20001", "This mobile number already has a wallet.");
            }
        }
        profile.addProperty("mobileNo", mobile);
        s.registration = obj("userProfile", profile, "validated", false);
        out.add("otp", newOtp(OTP_REGISTRATION, mobile, str(profile, "mobileNoCountryCode"), null, s));
        out.add("userProfile", profile.deepCopy());
    }

    void registerContinue(Req r, Session s, JsonObject model, JsonObject out, JsonObject reply) throws Exception {
        String[] otp = String.valueOf(secret(s, str(model, "otpSecKey"))).split("\\|");
        JsonObject sent = otp.length == 2 ? otps.get(otp[0]) : null;
        if (s.registration == null || sent == null || !sent.get("validated").getAsBoolean() || !otp[1].equals(str(sent, "value"))) {
            throw new Refused("20010", "Please verify your mobile number first.");
        }
        String password = secret(s, str(model, "loginPassword"));
        JsonObject profile = s.registration.getAsJsonObject("userProfile");
        if (model.has("userProfile") && model.get("userProfile").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : model.getAsJsonObject("userProfile").entrySet()) {
                if (!e.getKey().equals("mobileNo") && !e.getValue().isJsonNull()) {
                    profile.add(e.getKey(), e.getValue());
                }
            }
        }
        JsonObject body = r.json.getAsJsonObject();
        for (String[] k : new String[][]{{"fullname", "fullName"}, {"icno", "identificationNo"}, {"email", "email"}}) {
            if (empty(str(profile, k[1])) && !empty(str(body, k[0]))) {
                profile.addProperty(k[1], str(body, k[0]));
            }
        }
        String id = "W" + (++seq) + String.format("%06d", random.nextInt(1000000));
        profile.add("profileSettings", obj("walletId", id, "fullName", str(profile, "fullName"), "maxDailyLimit", "500000", "maxTxnLimit", "150000",
                "isTopUpEnable", true, "isP2pEnable", false, "isAgentTopUpEnable", false));
        profile.add("walletProfileList", json(List.of(obj("profileId", id, "profileName", str(profile, "fullName"), "profileTypeId", 0,
                "email", str(profile, "email")))));
        JsonObject w = obj("walletId", id, "cardId", "C" + id.substring(1), "cardNumber", "6012" + String.format("%012d", seq * 7919),
                "balance", "0", "userProfile", profile, "transactions", new JsonArray(), "devices", json(List.of(r.json.getAsJsonObject().get("payload")
                        .getAsJsonObject().get("udid").getAsString())), "_password", password, "_pin", null);
        wallets.put(id, w);
        otps.remove(otp[0]);
        s.registration = null;
        s.walletId = id;
        s.loggedIn = true;
        reply.addProperty("walletId", id);
        out.addProperty("walletId", id);
        out.addProperty("validated", true);
        out.add("userProfile", profile.deepCopy());
        out.add("userSessionCreatedData", sessionData(r, w));
    }

    JsonObject newOtp(int type, String mobile, String country, JsonObject w, Session s) {
        String pac = hex(4).toUpperCase();
        String value = String.format("%06d", random.nextInt(1000000));
        otps.put(pac, obj("type", type, "value", value, "mobile", mobile, "walletId", w == null ? null : str(w, "walletId"), "validated", false,
                "udid", sessionUdid(s)));
        smsLog.add(obj("mobile", mobile, "otp", value, "text", "Your MSS Pay code is " + value + " (ref " + pac + ")."));
        System.out.println("SMS to " + mobile + ": MSS Pay code " + value + " (ref " + pac + ")");
        return obj("otpPacNo", pac, "otpTypeId", type, "otpMobileNo", mask(mobile), "otpMobileNoCountryCode", country == null ? "60" : country);
    }

    String sessionUdid(Session s) {
        return sessions.entrySet().stream().filter(e -> e.getValue() == s).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    void otpValidate(Req r, Session s, JsonObject message, JsonObject model, JsonObject out, JsonObject reply) {
        JsonObject given = model.has("otp") && model.get("otp").isJsonObject() ? model.getAsJsonObject("otp") : new JsonObject();
        JsonObject sent = otps.get(str(given, "otpPacNo"));
        if (sent == null || !Objects.equals(sessionUdid(s), str(sent, "udid"))) {
            throw new Refused("20011", "This code has expired. Please request a new one.");
        }
        if (!Objects.equals(str(sent, "value"), str(given, "otpValue"))) {
            throw new Refused("20012", "The code is incorrect.");
        }
        sent.addProperty("validated", true);
        out.add("otp", given.deepCopy());
        JsonObject w = wallets.get(str(sent, "walletId"));
        switch ((int) num(sent, "type")) {
            case OTP_LOGIN_SWITCH_DEVICE:
                w.getAsJsonArray("devices").add(sessionUdid(s));
                otps.remove(str(given, "otpPacNo"));
                s.walletId = str(w, "walletId");
                s.loggedIn = true;
                reply.addProperty("walletId", s.walletId);
                out.addProperty("walletId", s.walletId);
                out.add("userSessionCreatedData", sessionData(r, w));
                break;
            case OTP_CHANGE_MOBILE:
                w.getAsJsonObject("userProfile").addProperty("mobileNo", str(sent, "newMobileNo"));
                otps.remove(str(given, "otpPacNo"));
                out.addProperty("newMobileNo", str(sent, "newMobileNo"));
                break;
            case OTP_FORGOT_PIN:
                w.addProperty("_pin", (String) null);
                otps.remove(str(given, "otpPacNo"));
                break;
            default:
                break;
        }
    }

    /** Resend (the pac number of a code sent before) or a new request (forgot PIN). */
    void otpResend(Session s, JsonObject message, JsonObject model, JsonObject out, JsonObject w) {
        JsonObject given = model.has("otp") && model.get("otp").isJsonObject() ? model.getAsJsonObject("otp") : new JsonObject();
        JsonObject sent = otps.remove(str(given, "otpPacNo"));
        if (sent != null && Objects.equals(sessionUdid(s), str(sent, "udid"))) {
            JsonObject otp = newOtp((int) num(sent, "type"), str(sent, "mobile"), null, wallets.get(str(sent, "walletId")), s);
            otps.get(str(otp, "otpPacNo")).add("newMobileNo", sent.get("newMobileNo"));
            out.add("otp", otp);
        } else if (w != null && num(given, "otpTypeId") == OTP_FORGOT_PIN) {
            out.add("otp", newOtp(OTP_FORGOT_PIN, str(w.getAsJsonObject("userProfile"), "mobileNo"), null, w, s));
        } else {
            throw new Refused("20011", "This code has expired. Please request a new one.");
        }
    }

    void login(Req r, Session s, JsonObject model, JsonObject out, JsonObject reply) throws Exception {
        String id = str(model, "loginId");
        JsonObject w = null;
        for (JsonObject c : wallets.values()) {
            JsonObject p = c.getAsJsonObject("userProfile");
            if (Objects.equals(id, str(c, "walletId")) || Objects.equals(id, str(p, "mobileNo")) || (id != null && id.equalsIgnoreCase(str(p, "email")))) {
                w = c;
            }
        }
        if (w == null) {
            throw new Refused("20002", "This wallet does not exist.");
        }
        // A wallet id login is the device's own wallet; other logins give the password.
        if (num(model, "loginTypeId") != 0 && !Objects.equals(secret(s, str(model, "loginPassword")), str(w, "_password"))) {
            throw new Refused("20003", "The password is incorrect.");
        }
        boolean known = false;
        for (JsonElement d : w.getAsJsonArray("devices")) {
            known |= d.getAsString().equals(sessionUdid(s));
        }
        if (!known) {
            out.addProperty("loginMode", 20);
            out.add("otp", newOtp(OTP_LOGIN_SWITCH_DEVICE, str(w.getAsJsonObject("userProfile"), "mobileNo"), null, w, s));
            return;
        }
        s.walletId = str(w, "walletId");
        s.loggedIn = true;
        reply.addProperty("walletId", s.walletId);
        out.addProperty("loginMode", 10);
        out.addProperty("walletId", s.walletId);
        out.addProperty("cdcvmUpdated", String.valueOf(str(w, "_pin") != null));
        out.add("userSessionCreatedData", sessionData(r, w));
    }

    void topUp(Req r, JsonObject w, JsonObject model, JsonObject out) {
        JsonObject detail = model.has("topUpDetail") && model.get("topUpDetail").isJsonObject() ? model.getAsJsonObject("topUpDetail") : new JsonObject();
        BigDecimal amount = amount(str(detail, "amount"));
        if (amount.compareTo(BigDecimal.TEN) < 0) {
            throw new Refused("80203", "The minimum top-up is RM10.00.");
        }
        if (balance(w).add(amount).compareTo(MAX_BALANCE) > 0) {
            throw new Refused("80202", "The top-up would take the balance over RM" + MAX_BALANCE + ".");
        }
        String request = empty(str(model, "transactionRequestId")) ? hex(8) : str(model, "transactionRequestId");
        String txId = "T" + (++seq);
        pending.put(request, obj("kind", "topUp", "walletId", str(w, "walletId"), "transactionId", txId, "amount", money(amount),
                "method", num(detail, "topUpMethod"), "status", ST_PROCESSING));
        out.addProperty("transactionId", txId);
        out.addProperty("transactionRequestId", request);
        out.addProperty("gatewayBaseUrl", r.url("/gateway/"));
        // the page the SDK's web view opens: the gateway's form for this payment
        out.addProperty("gatewayRequestUrl", "<html><body><form method=\"post\" action=\"" + (lastGateway = r.url("/gateway/pay/" + request + "/"))
                + "\"><p>MSS Pay top-up of RM " + amount + "</p><input type=\"submit\" value=\"Pay\"/></form></body></html>");
        detail.addProperty("amount", money(amount));
        out.add("topUpDetail", detail);
        out.add("status", obj("code", ST_PROCESSING, "message", "Waiting for the payment gateway"));
    }

    /** The payment gateway's page: it approves the payment and goes on to the return URL (the form sent: a redirect there). */
    Object gateway(Req r) {
        JsonObject p = pending.get(r.args[0]);
        if (p == null || !"topUp".equals(str(p, "kind"))) {
            throw fail(404, "detail", "Not found.");
        }
        if (num(p, "status") == ST_PROCESSING) {
            p.addProperty("status", ST_APPROVED);
        }
        String done = r.url("/gateway/done/" + r.args[0] + "/");
        if (r.method.equals("POST")) {
            r.status = 302;
            r.location = done;
        }
        r.type = "text/html";
        return "<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + done + "\"></head><body><p>Payment of RM " + str(p, "amount")
                + " approved.</p><a href=\"" + done + "\">Continue</a><script>location.replace('" + done + "');</script></body></html>";
    }

    Object page(String text) {
        return "<html><body><p>" + text + "</p></body></html>";
    }

    void topUpStatus(JsonObject w, JsonObject model, JsonObject out) {
        JsonObject p = pending.get(str(model, "transactionRequestId"));
        if (p == null || !str(w, "walletId").equals(str(p, "walletId"))) {
            // nothing waiting: the last top-up is settled and the wallet is free for a new one
            out.add("status", obj("code", ST_APPROVED, "message", "No top-up is waiting"));
            out.add("selectedWalletCard", card(w));
            return;
        }
        if (num(p, "status") == ST_PROCESSING) {
            throw new Refused("80201", "The top-up is still being processed.");
        }
        if (!p.has("_done")) {
            p.addProperty("_done", true);
            w.addProperty("balance", money(balance(w).add(amount(str(p, "amount")))));
            addTx(w, str(p, "transactionId"), TX_TOP_UP, "topUpDetail", obj("amount", str(p, "amount"), "topUpMethod", num(p, "method"), "channelTypeId", 0));
        }
        out.addProperty("transactionId", str(p, "transactionId"));
        out.add("topUpDetail", obj("amount", str(p, "amount"), "topUpMethod", num(p, "method"), "channelTypeId", 0));
        out.add("status", obj("code", ST_APPROVED, "message", "Top-up successful"));
        out.add("selectedWalletCard", card(w));
    }

    void spend(Req r, JsonObject w, JsonObject model, JsonObject out, boolean inApp) {
        JsonObject detail = model.has("spendingDetail") && model.get("spendingDetail").isJsonObject() ? model.getAsJsonObject("spendingDetail") : new JsonObject();
        BigDecimal amount = amount(str(detail, "amount"));
        String mid = empty(str(detail, "mid")) ? qrMid(str(detail, "barcodeData")) : str(detail, "mid");
        detail.addProperty("mid", mid);
        String merchant = null;
        for (JsonObject o : state.outlets.values()) {
            if (mid != null && mid.equals(str(o, "fasspay_mid"))) {
                merchant = str(o, "name");
            }
        }
        for (JsonObject p : state.shopProducts) {
            for (String kind : BackendState.SHOP_KINDS) {
                if (mid != null && p.has(kind) && mid.equals(str(p.getAsJsonObject(kind), "fasspay_mid"))) {
                    merchant = str(p, "name");
                }
            }
        }
        if (merchant == null) {
            throw new Refused("80004", "This merchant does not accept MSS Pay.");
        }
        if (amount.signum() <= 0) {
            throw new Refused("80005", "The amount is not valid.");
        }
        if (amount.compareTo(balance(w)) > 0) {
            throw new Refused("80008", "Your balance is not enough for this payment.");
        }
        if (inApp) {
            shopPurchase(r, w);
        }
        w.addProperty("balance", money(balance(w).subtract(amount)));
        String txId = "T" + (++seq);
        detail.addProperty("amount", money(amount));
        detail.addProperty("merchantName", merchant);
        detail.addProperty("approvalCode", String.format("%06d", seq));
        detail.addProperty("traceNo", String.valueOf(seq));
        detail.remove("barcodeData");
        addTx(w, txId, TX_SPENDING, "spendingDetail", detail);
        pending.put(empty(str(model, "transactionRequestId")) ? txId : str(model, "transactionRequestId"), obj("kind", "spending", "transactionId", txId,
                "walletId", str(w, "walletId")));
        out.addProperty("transactionId", txId);
        out.add("spendingDetail", detail.deepCopy());
        out.add("status", obj("code", ST_APPROVED, "message", inApp ? "Purchase successful" : "Payment successful"));
        out.add("selectedWalletCard", card(w));
    }

    /**
     * The shop's side of an in-app purchase: the app sends the product beside the payload (service_name, product and
     * reload_data, the body of the shop's own purchase), which the shop buys for the wallet's member, paid by the wallet.
     */
    void shopPurchase(Req r, JsonObject w) {
        JsonObject body = r.json.getAsJsonObject(), member = null;
        for (JsonObject m : state.members) {
            if (str(w, "walletId").equals(str(m, "fasspay_wallet_id"))) {
                member = m;
            }
        }
        String service = String.valueOf(str(body, "service_name"));
        Function<Req, Object> shop = service.equals("epay") ? state::buyEpay : service.equals("wisepay") ? state::buyWisepay : service.equals("mobilityone") ? state::buyMobilityOne : null;
        if (member == null || shop == null) {
            throw new Refused("80000", "This purchase is not offered.");
        }
        Req buy = new Req();
        buy.method = "POST";
        buy.server = r.server;
        buy.country = str(member, "country");
        buy.base = r.base;
        buy.prefix = r.prefix;
        buy.args = new String[]{str(body, "product")};
        buy.path = "/api/" + service + "/products/" + buy.args[0] + "/purchase/";
        buy.json = body.has("reload_data") ? body.get("reload_data") : new JsonObject();
        buy.member = member;
        try {
            shop.apply(buy);
        } catch (Fail f) {
            // the shop's reason: the first text of its answer (detail, error, a field's first error)
            String reason = null;
            for (Map.Entry<String, JsonElement> e : f.body.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue().isJsonArray() ? e.getValue().getAsJsonArray().get(0) : e.getValue();
                if (reason == null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    reason = v.getAsString();
                }
            }
            throw new Refused("80000", reason == null ? f.getMessage() : reason);
        }
    }

    void spendingStatus(JsonObject w, JsonObject model, JsonObject out) {
        JsonObject p = pending.get(str(model, "transactionRequestId"));
        String txId = p != null ? str(p, "transactionId") : str(model, "transactionId");
        JsonObject tx = null;
        for (JsonElement t : w.getAsJsonArray("transactions")) {
            if (str(t.getAsJsonObject(), "transactionId").equals(txId)) {
                tx = t.getAsJsonObject();
            }
        }
        if (tx == null) {
            throw new Refused("80400", "No payment is waiting.");
        }
        out.addProperty("transactionId", txId);
        out.add("spendingDetail", tx.get("spendingDetail"));
        out.add("status", obj("code", num(tx, "transactionStatusId"), "message", "Payment successful"));
        out.add("transactionCardList", json(List.of(obj("walletCardId", str(w, "cardId"), "loadMoreAvailable", false, "transactionList", List.of(tx)))));
    }

    void withdraw(JsonObject w, JsonObject model, JsonObject out) {
        JsonObject detail = model.has("withdrawalDetail") && model.get("withdrawalDetail").isJsonObject() ? model.getAsJsonObject("withdrawalDetail") : new JsonObject();
        BigDecimal amount = amount(str(detail, "amount"));
        if (amount.signum() <= 0 || amount.add(WITHDRAWAL_CHARGE).compareTo(balance(w)) > 0) {
            throw new Refused("80008", "Your balance is not enough for this withdrawal.");
        }
        if (empty(str(detail, "accountNo"))) {
            throw new Refused("80001", "A bank account number is required.");
        }
        String request = empty(str(model, "transactionRequestId")) ? hex(8) : str(model, "transactionRequestId");
        String txId = "T" + (++seq);
        detail.addProperty("amount", money(amount));
        detail.addProperty("withdrawalCharges", money(WITHDRAWAL_CHARGE));
        detail.addProperty("bankName", bankName((int) num(detail, "bankId")));
        pending.put(request, obj("kind", "withdrawal", "walletId", str(w, "walletId"), "transactionId", txId, "detail", detail));
        out.addProperty("transactionId", txId);
        out.addProperty("transactionRequestId", request);
        out.add("withdrawalDetail", detail.deepCopy());
        out.add("status", obj("code", ST_PROCESSING, "message", "Please confirm the withdrawal"));
        out.add("selectedWalletCard", card(w));
    }

    void withdrawConfirm(JsonObject w, JsonObject model, JsonObject out) {
        JsonObject p = null;
        for (Map.Entry<String, JsonObject> e : pending.entrySet()) {
            if ("withdrawal".equals(str(e.getValue(), "kind")) && str(w, "walletId").equals(str(e.getValue(), "walletId"))
                    && (e.getKey().equals(str(model, "transactionRequestId")) || str(e.getValue(), "transactionId").equals(str(model, "transactionId")))) {
                p = e.getValue();
            }
        }
        if (p == null || p.has("_done")) {
            throw new Refused("80000", "No withdrawal is waiting for confirmation.");
        }
        JsonObject detail = p.getAsJsonObject("detail");
        BigDecimal total = amount(str(detail, "amount")).add(WITHDRAWAL_CHARGE);
        if (total.compareTo(balance(w)) > 0) {
            throw new Refused("80008", "Your balance is not enough for this withdrawal.");
        }
        p.addProperty("_done", true);
        w.addProperty("balance", money(balance(w).subtract(total)));
        addTx(w, str(p, "transactionId"), TX_WITHDRAWAL, "withdrawalDetail", detail);
        out.addProperty("transactionId", str(p, "transactionId"));
        out.add("withdrawalDetail", detail.deepCopy());
        out.add("status", obj("code", ST_APPROVED, "message", "Withdrawal submitted"));
        out.add("selectedWalletCard", card(w));
    }

    void history(JsonObject w, JsonObject model, JsonObject out) {
        int per = (int) Math.max(1, num(model, "itemsPerPage") == 0 ? 20 : num(model, "itemsPerPage"));
        int page = (int) Math.max(1, num(model, "pagingNo"));
        List<JsonObject> all = new ArrayList<>();
        JsonArray txs = w.getAsJsonArray("transactions");
        for (int i = txs.size() - 1; i >= 0; i--) {
            all.add(txs.get(i).getAsJsonObject());
        }
        List<JsonObject> part = all.subList(Math.min(all.size(), (page - 1) * per), Math.min(all.size(), page * per));
        out.add("transactionCardList", json(List.of(obj("walletCardId", str(w, "cardId"), "loadMoreAvailable", page * per < all.size(),
                "transactionList", part))));
    }

    /** A settled transaction: its detail carries the amount authorized, its time is in epoch milliseconds (as the history screens read them). */
    void addTx(JsonObject w, String id, int type, String detailKey, JsonObject detail) {
        detail.addProperty("amountAuthorized", str(detail, "amount"));
        w.getAsJsonArray("transactions").add(obj("transactionId", id, "transactionTypeId", type, "transactionStatusId", ST_APPROVED,
                "transactionDateTime", String.valueOf(System.currentTimeMillis()), detailKey, detail.deepCopy()));
    }

    // ---- wallet data the SDK keeps

    JsonObject card(JsonObject w) {
        return obj("cardId", str(w, "cardId"), "cardNumber", str(w, "cardNumber"), "cardName", "MSS Pay", "cardBalance", str(w, "balance"),
                "cardAccountTypeId", 0, "cardTypeId", 8, "cardStatus", true, "isDefaultCard", true, "isSharedBalance", false,
                "profileId", str(w, "walletId"), "issuingBankName", "MSS Pay");
    }

    JsonObject sessionData(Req r, JsonObject w) {
        List<JsonObject> params = new ArrayList<>();
        String[][] values = {{"101", "70000"}, {"102", "RM"}, {"103", "MY"}, {"301", money(BigDecimal.TEN)}, {"302", money(MAX_BALANCE)}, {"303", money(BigDecimal.TEN)},
                {"401", r.url("/gateway/done/")}, {"402", r.url("/gateway/cancel/")}, {"403", r.url("/gateway/pay/")},
                {"404", String.valueOf(w != null && str(w, "_pin") != null)},
                // every transaction feature but e-commerce (109), which keeps the PIN on the server: the app relays no update-CDCVM request
                {"405", "100|101|102|103|104|105|106|107|108|110|111|112|113|114"}, {"406", "200|201|202"}};
        for (String[] v : values) {
            params.add(obj("paramId", Integer.parseInt(v[0]), "paramValue", v[1]));
        }
        return obj("userProfile", w == null ? null : w.getAsJsonObject("userProfile").deepCopy(), "parameterList", params,
                "topUpMethodList", List.of(obj("paramId", 0, "paramValue", "Online Banking"), obj("paramId", 5, "paramValue", "Credit/Debit Card")),
                "withdrawalBankList", List.of(obj("paramId", 1, "paramValue", bankName(1)), obj("paramId", 2, "paramValue", bankName(2))),
                "billPaymentList", new JsonArray(), "supplementaryProfileList", new JsonArray());
    }

    static String bankName(int id) {
        return id == 2 ? "Bank Rakyat" : "Maybank";
    }

    /** The merchant id of an EMV merchant QR: sub-field 01 of its merchant account template (26-51). */
    static String qrMid(String qr) {
        try {
            for (int i = 0; qr != null && i + 4 <= qr.length(); ) {
                int tag = Integer.parseInt(qr.substring(i, i + 2)), len = Integer.parseInt(qr.substring(i + 2, i + 4));
                String value = qr.substring(i + 4, i + 4 + len);
                if (tag >= 26 && tag <= 51) {
                    for (int j = 0; j + 4 <= value.length(); ) {
                        int l = Integer.parseInt(value.substring(j + 2, j + 4));
                        if (value.startsWith("01", j)) {
                            return value.substring(j + 4, j + 4 + l);
                        }
                        j += 4 + l;
                    }
                }
                i += 4 + len;
            }
        } catch (RuntimeException e) {
            // not a merchant QR
        }
        return null;
    }

    // ---- helpers

    static BigDecimal balance(JsonObject w) {
        return amount(str(w, "balance"));
    }

    /** Amounts travel as whole cents ("1050" is RM10.50). */
    static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim()).movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            throw new Refused("80005", "The amount is not valid.");
        }
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).movePointRight(2).toPlainString();
    }

    static String mask(String mobile) {
        return mobile == null || mobile.length() < 4 ? mobile : "*".repeat(mobile.length() - 4) + mobile.substring(mobile.length() - 4);
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** A secret inside a request model: Base64(IV + AES/CBC(text)) under SHA-256 of the session token. */
    static String secret(Session s, String value) throws Exception {
        if (empty(value)) {
            return null;
        }
        try {
            byte[] data = Base64.getDecoder().decode(value);
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] key = MessageDigest.getInstance("SHA-256").digest(s.token.getBytes(StandardCharsets.UTF_8));
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOfRange(data, 0, 16)));
            return new String(aes.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (RuntimeException | java.security.GeneralSecurityException e) {
            throw new Refused("9999", "A secret could not be read.");
        }
    }

    static String gcmOpen(byte[] key, byte[] data, int offset) throws Exception {
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, Arrays.copyOfRange(data, offset, offset + 12)));
        return new String(aes.doFinal(data, offset + 12, data.length - offset - 12), StandardCharsets.UTF_8);
    }

    static String sign(String timestamp, String token, String message) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((timestamp + token + message).getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(hash);
    }

    static String xml(RSAPublicKey key) {
        return "<RSAKeyValue><Modulus>" + Base64.getEncoder().encodeToString(unsigned(key.getModulus()))
                + "</Modulus><Exponent>" + Base64.getEncoder().encodeToString(unsigned(key.getPublicExponent())) + "</Exponent></RSAKeyValue>";
    }

    static byte[] unsigned(BigInteger n) {
        byte[] b = n.toByteArray();
        return b[0] == 0 && b.length > 1 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    static PublicKey fromXml(String xml) throws Exception {
        String modulus = xml.replaceAll("(?s).*<Modulus>(.*)</Modulus>.*", "$1");
        String exponent = xml.replaceAll("(?s).*<Exponent>(.*)</Exponent>.*", "$1");
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(1, Base64.getDecoder().decode(modulus)),
                new BigInteger(1, Base64.getDecoder().decode(exponent))));
    }
}
