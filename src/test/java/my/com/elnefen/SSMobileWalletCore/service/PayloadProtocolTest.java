/*
 * Plays the server side of the payload-token protocol against a ServiceHandler of that type,
 * building and opening each payload with the JCE directly. The init request travels under an
 * AES-GCM key derived with PBKDF2 from the application key and a salt sent alongside. Its reply,
 * and each later reply, is an envelope under a fresh AES-GCM key whose bytes are RSA-OAEP-wrapped
 * for the client key the init request carried. After processSecurityServiceInitResponse hands the
 * server key to the handler, requests are wrapped for that key and signed with the token from the
 * init reply; a reply signed with another token is refused. The single test runs init, one signed
 * login and one forged reply in that order, since each step uses keys and tokens from the one
 * before.
 */
package my.com.elnefen.SSMobileWalletCore.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import my.com.elnefen.SSMobileHttpEngine.HttpAPI;
import my.com.elnefen.SSMobileHttpEngine.integration.HttpHandler;
import my.com.elnefen.SSMobileHttpEngine.integration.HttpHandlerType;
import my.com.elnefen.SSMobileServiceEngine.ServiceAPI;
import my.com.elnefen.SSMobileServiceEngine.dao.BaseDAO;
import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileServiceEngine.integration.ServiceHandler;
import my.com.elnefen.SSMobileServiceEngine.integration.ServiceHandlerType;
import my.com.elnefen.SSMobileUtilEngine.common.DeviceUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.logging.DiscardLogger;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints.ModelType;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.InitModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.modelDao.LoginModelDAO;
import my.com.elnefen.SSMobileWalletCore.service.internal.dao.MessageDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The payload token protocol of EncryptedServiceHandler3, with this test as the server end.
 */
@RunWith(RobolectricTestRunner.class)
public class PayloadProtocolTest {

	/**
	 * Password for the PBKDF2 key that seals the init request; it is also passed on the later
	 * request call.
	 */
	private static final String APP_KEY = "PARTNER-APP-KEY";
	/**
	 * Both the OAEP digest and MGF1 are fixed to SHA-256 here instead of leaving MGF1 to the
	 * provider's default for this transformation.
	 */
	private static final OAEPParameterSpec OAEP = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);

	@Test
	public void initAndRequestTravelEncryptedAndSigned() throws Exception {
		ServiceHandler handler = newHandler();
		// The server's key pair: its public half goes to the handler as XML and its private half
		// opens the later request.
		KeyPair server = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String spkXML = xml((RSAPublicKey) server.getPublic());

		// Init: made under the application key; the server answers under the client key.
		InitModelDAO initModel = new InitModelDAO();
		// The client's public key XML from the handler goes into the init model so the server can
		// wrap its reply for it.
		initModel.setCpkXML(handler.processSecurityServiceInitRequest());
		// true selects the init path: the payload carries salt, cipherText and udid, with the
		// cipher text under a key derived from APP_KEY.
		JsonObject payload = JsonParser.parseString(handler.processServiceRequestPayload(request(initModel, null, null, "1000"), true, APP_KEY)).getAsJsonObject();
		// PBKDF2-HMAC-SHA256 with the sent salt, 10000 rounds and a 256-bit output has to equal
		// the handler's derivation, or the GCM tag check fails.
		byte[] initKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(APP_KEY.toCharArray(),
				Base64.getDecoder().decode(payload.get("salt").getAsString()), 10000, 256)).getEncoded();
		// Offset 0, as the init cipher text is just IV and GCM data; the envelope's message field
		// holds the message JSON as a string, parsed a second time.
		JsonObject envelope = parse(gcmOpen(initKey, Base64.getDecoder().decode(payload.get("cipherText").getAsString()), 0));
		JsonObject message = parse(envelope.get("message").getAsString());
		assertEquals("UDID-1", payload.get("udid").getAsString());
		assertEquals("InitModel", message.getAsJsonObject("requestModel").get("modelType").getAsString());
		// The client key recovered here is the one reply() wraps each AES key for.
		PublicKey client = fromXml(message.getAsJsonObject("requestModel").get("cpkXML").getAsString());

		String initReply = "{\"nonce\":\"N1\",\"timestamp\":\"1001\",\"token\":\"T1\",\"responseModel\":{\"modelType\":\"InitModel\",\"spkXML\":\"" + spkXML + "\"}}";
		// The init reply carries no signature; the handler still accepts it and yields the spkXML
		// and token.
		BaseDAO response = (BaseDAO) handler.processServiceResponsePayload(reply(client, initReply, null), true, BaseDAO.class, false);
		assertEquals(spkXML, ((InitModelDAO) response.getMessageObject().getResponseModel()).getSpkXML());
		assertEquals("T1", response.getMessageObject().getToken());
		// From here on, requests are wrapped for the server key instead of the application key.
		handler.processSecurityServiceInitResponse(spkXML);

		// Next request: under the server key, signed with the token, which itself is not sent.
		LoginModelDAO login = new LoginModelDAO();
		login.setLoginId("0123456789");
		// false selects the later-request path; nonce N1 and token T1 come from the init reply.
		payload = JsonParser.parseString(handler.processServiceRequestPayload(request(login, "N1", "T1", "2000"), false, APP_KEY)).getAsJsonObject();
		byte[] data = Base64.getDecoder().decode(payload.get("cipherText").getAsString());
		Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
		rsa.init(Cipher.DECRYPT_MODE, server.getPrivate(), OAEP);
		// The first 256 bytes are the RSA-wrapped AES key; the IV and GCM data follow at offset
		// 256.
		envelope = parse(gcmOpen(rsa.doFinal(data, 0, 256), data, 256));
		String messageText = envelope.get("message").getAsString();
		// Worked: the signature equals Base64 of SHA-256 over "2000" + "T1" + the message text,
		// 2000 being the timestamp given to request().
		assertEquals(sign("2000", "T1", messageText), envelope.get("signature").getAsString());
		// The token goes into the signature but is not itself in the message.
		assertFalse(parse(messageText).has("token"));
		assertEquals("0123456789", parse(messageText).getAsJsonObject("requestModel").get("loginId").getAsString());

		String loginReply = "{\"nonce\":\"N2\",\"timestamp\":\"2001\",\"responseModel\":{\"modelType\":\"LoginModel\",\"walletId\":\"W-77\"}}";
		// The reply carries no token; it is signed with its own timestamp 2001 and the T1 kept
		// from init, and is accepted.
		response = (BaseDAO) handler.processServiceResponsePayload(reply(client, loginReply, sign("2001", "T1", loginReply)), false, BaseDAO.class, false);
		assertEquals("W-77", ((LoginModelDAO) response.getMessageObject().getResponseModel()).getWalletId());

		// A reply signed with another token is refused.
		handler.processServiceRequestPayload(request(login, "N2", "T1", "3000"), false, APP_KEY);
		// The request with nonce N2 is sent first, keeping the request-then-reply order of the
		// earlier steps; this reply's signature uses T-OTHER where T1 is expected.
		String forged = "{\"nonce\":\"N3\",\"timestamp\":\"3001\",\"responseModel\":{\"modelType\":\"LoginModel\",\"walletId\":\"W-99\"}}";
		try {
			handler.processServiceResponsePayload(reply(client, forged, sign("3001", "T-OTHER", forged)), false, BaseDAO.class, false);
			fail("forged reply accepted");
		} catch (SSError error) {
			// The refusal surfaces as an SSError with code 9999.
			assertEquals("9999", error.getCode());
		}
	}

	/**
	 * Registers only InitModel and LoginModel, with MessageDAO as the message class, so replies
	 * resolve to those classes.
	 */
	private static ServiceHandler newHandler() {
		DiscardLogger log = new DiscardLogger();
		HttpHandler http = HttpHandler.init(new HttpAPI(log, log, HttpHandlerType.HttpHandlerTypeDefault, false, false, null));
		HashMap<String, Class<? extends BaseModelDAO>> models = new HashMap<String, Class<? extends BaseModelDAO>>();
		models.put(ModelType.InitModel.toString(), InitModelDAO.class);
		models.put(ModelType.LoginModel.toString(), LoginModelDAO.class);
		DeviceUtil device = new DeviceUtil() {
			@Override
			public SSError checkDeviceNetworkReachability() {
				return null;
			}
		};
		return ServiceHandler.init(new ServiceAPI(log, log, http, device, false, false, models, MessageDAO.class, new HashMap<String, String>()),
				ServiceHandlerType.ServiceHandlerTypePayloadTokenBased);
	}

	/**
	 * Wraps the model in a MessageDAO with udid UDID-1 inside a BaseDAO; the init call passes null
	 * nonce and token.
	 */
	private static BaseDAO request(BaseModelDAO model, String nonce, String token, String timestamp) {
		MessageDAO message = new MessageDAO();
		message.setUdid("UDID-1");
		message.setNonce(nonce);
		message.setToken(token);
		message.setTimestamp(timestamp);
		message.setRequestModel(model);
		BaseDAO request = new BaseDAO();
		request.setMessageObject(message);
		return request;
	}

	/** The server's answer: the envelope under a fresh AES key wrapped for the client. */
	private static String reply(PublicKey client, String message, String signature) throws Exception {
		// The message goes in as a string field, so it is JSON inside JSON, as in the request
		// envelopes.
		JsonObject envelope = new JsonObject();
		envelope.addProperty("message", message);
		if (signature != null) {
			envelope.addProperty("signature", signature);
		}
		// Layout built here: the RSA-OAEP-wrapped 32-byte AES key, then a 12-byte IV, then GCM
		// cipher text with its 128-bit tag.
		byte[] aesKey = new byte[32];
		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(aesKey);
		new SecureRandom().nextBytes(iv);
		Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, client, OAEP);
		Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
		byte[] sealed = concat(rsa.doFinal(aesKey), iv, aes.doFinal(envelope.toString().getBytes(StandardCharsets.UTF_8)));
		return "{\"cipherText\":\"" + Base64.getEncoder().encodeToString(sealed) + "\"}";
	}

	/**
	 * Takes the 12-byte IV at offset and decrypts everything after it; the 128-bit tag length has
	 * to match the sealer's, and a wrong key or altered byte makes doFinal throw.
	 */
	private static String gcmOpen(byte[] key, byte[] data, int offset) throws Exception {
		Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
		Key aesKey = new SecretKeySpec(key, "AES");
		aes.init(Cipher.DECRYPT_MODE, aesKey, new GCMParameterSpec(128, Arrays.copyOfRange(data, offset, offset + 12)));
		return new String(aes.doFinal(data, offset + 12, data.length - offset - 12), StandardCharsets.UTF_8);
	}

	/**
	 * Worked: timestamp "2001", token "T1" and message M hash the UTF-8 bytes of "2001T1" followed
	 * by M; the signature is the Base64 of those 32 bytes.
	 */
	private static String sign(String timestamp, String token, String message) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest((timestamp + token + message).getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(hash);
	}

	/**
	 * toByteArray gives two's-complement bytes, which start with a zero byte when the top bit is
	 * set; fromXml reads them as unsigned, so both forms give the same number.
	 */
	private static String xml(RSAPublicKey key) {
		return "<RSAKeyValue><Modulus>" + Base64.getEncoder().encodeToString(key.getModulus().toByteArray())
				+ "</Modulus><Exponent>" + Base64.getEncoder().encodeToString(key.getPublicExponent().toByteArray()) + "</Exponent></RSAKeyValue>";
	}

	private static PublicKey fromXml(String xml) throws Exception {
		// Each regex keeps only the element's text, relying on there being one Modulus and one
		// Exponent element.
		String modulus = xml.replaceAll(".*<Modulus>(.*)</Modulus>.*", "$1");
		String exponent = xml.replaceAll(".*<Exponent>(.*)</Exponent>.*", "$1");
		return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(1, Base64.getDecoder().decode(modulus)),
				new BigInteger(1, Base64.getDecoder().decode(exponent))));
	}

	private static JsonObject parse(String json) {
		return JsonParser.parseString(json).getAsJsonObject();
	}

	/**
	 * The first pass sizes the output; the second copies each part in argument order.
	 */
	private static byte[] concat(byte[]... parts) {
		int length = 0;
		for (byte[] part : parts) {
			length += part.length;
		}
		byte[] out = new byte[length];
		int at = 0;
		for (byte[] part : parts) {
			System.arraycopy(part, 0, out, at, part.length);
			at += part.length;
		}
		return out;
	}
}
