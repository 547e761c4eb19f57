package my.com.elnefen.SSMobileUtilEngine.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;

import my.com.elnefen.SSMobileUtilEngine.codec.Base64;
import my.com.elnefen.SSMobileUtilEngine.codec.HexUtil;
import my.com.elnefen.SSMobileUtilEngine.codec.StringCodecUtil;

import org.junit.Test;

public class CryptoUtilTest {

	/** AES text round trip: the same key gives the text back, each encryption differs, another key does not open it. */
	@Test
	public void aesRoundTrip() {
		byte[] keyBytes = new byte[32];
		new SecureRandom().nextBytes(keyBytes);
		String key = Base64.encodeToString(keyBytes);
		String plain = "{\"cardNumber\":\"4111111111111111\",\"amount\":\"1050\"}";

		String encrypted = CryptoUtil.AES.encrypt(key, plain, CryptoUtil.EncodingMode.EncodingModeBase64KeyBase64Data);
		assertNotEquals(plain, encrypted);
		assertNotEquals(encrypted, CryptoUtil.AES.encrypt(key, plain, CryptoUtil.EncodingMode.EncodingModeBase64KeyBase64Data));
		assertEquals(plain, CryptoUtil.AES.decrypt(key, encrypted, CryptoUtil.EncodingMode.EncodingModeBase64KeyBase64Data));

		keyBytes[0] ^= 1;
		assertNotEquals(plain, CryptoUtil.AES.decrypt(Base64.encodeToString(keyBytes), encrypted, CryptoUtil.EncodingMode.EncodingModeBase64KeyBase64Data));
	}

	/** A value kept encrypted under the built-in runtime key (the certificate pins) opens with that key. */
	@Test
	public void runtimeKeyOpensWhatItSealed() {
		String pins = "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";
		String sealed = CryptoUtil.AES.encrypt(CryptoUtil.AES.getRuntimeKeyDefault(), pins, CryptoUtil.EncodingMode.EncodingModeBase64KeyBase64Data);
		assertEquals(pins, CryptoUtil.AES.decrypt(CryptoUtil.AES.getRuntimeKeyDefault(), sealed, CryptoUtil.EncodingMode.EncodingModeBase64KeyBase64Data));
	}

	/** The app key (hex) wrapped with an RSA public key comes back whole with the private key, as Base64 text in between. */
	@Test
	public void rsaRoundTripOfHexKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		String appKey = "00112233445566778899AABBCCDDEEFF";

		String stored = Base64.encodeToString(CryptoUtil.RSA.encrypt(keyPair.getPublic(), HexUtil.decode(appKey)));
		byte[] opened = CryptoUtil.RSA.decrypt(keyPair.getPrivate(), Base64.decode(stored));
		assertEquals(appKey, HexUtil.encodeToString(opened));
	}

	/** The message signature is Base64 of SHA-256 over the UTF-8 text. */
	@Test
	public void sha256Signature() {
		byte[] digest = HashUtil.sha256(StringCodecUtil.encodeUTF8("abc"));
		assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", HexUtil.encodeToString(digest));
		assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", Base64.encodeToString(digest));
		assertArrayEquals(digest, Base64.decode("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0="));
	}
}
