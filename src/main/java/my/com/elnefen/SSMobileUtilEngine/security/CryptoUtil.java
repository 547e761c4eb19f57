package my.com.elnefen.SSMobileUtilEngine.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import my.com.elnefen.SSMobileUtilEngine.codec.Base64;

public final class CryptoUtil {

    /**
     * How the key and data strings of the text methods are encoded. The encrypted data holds the
     * 16-byte IV followed by the cipher text.
     */
    public enum EncodingMode {
        EncodingModeBase64KeyBase64Data
    }

    private CryptoUtil() {
    }

    /**
     * AES/CBC/PKCS5Padding with a random IV for each message; the key is 16, 24 or 32 bytes.
     */
    public static final class AES {
        private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
        private static final int IV_LENGTH = 16;
        private static final String RUNTIME_KEY_SEED = "SSMobileUtilEngine.CryptoUtil.AES.runtime";

        private AES() {
        }

        /**
         * The library's built-in key (Base64), the same on every run, for values kept encrypted in
         * configuration.
         */
        public static String getRuntimeKeyDefault() {
            return Base64.encodeToString(HashUtil.sha256(RUNTIME_KEY_SEED.getBytes(StandardCharsets.UTF_8)));
        }

        public static byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return out;
        }

        public static byte[] decrypt(byte[] key, byte[] data) throws GeneralSecurityException {
            if (data.length <= IV_LENGTH) {
                throw new GeneralSecurityException("AES data too short");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        }

        /**
         * Encrypts the UTF-8 text; returns null when the key or data is invalid.
         */
        public static String encrypt(String key, String data, EncodingMode mode) {
            try {
                byte[] encrypted = encrypt(Base64.decode(key), data.getBytes(StandardCharsets.UTF_8));
                return Base64.encodeToString(encrypted);
            } catch (GeneralSecurityException | RuntimeException ex) {
                return null;
            }
        }

        /**
         * Decrypts to UTF-8 text; returns null when the key or data is invalid or does not match.
         */
        public static String decrypt(String key, String data, EncodingMode mode) {
            try {
                byte[] decrypted = decrypt(Base64.decode(key), Base64.decode(data));
                return new String(decrypted, StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | RuntimeException ex) {
                return null;
            }
        }
    }

    /**
     * RSA/ECB/PKCS1Padding, which the Android key store supports for its RSA key pairs.
     */
    public static final class RSA {
        private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

        private RSA() {
        }

        public static byte[] encrypt(PublicKey key, byte[] data) throws GeneralSecurityException {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        }

        public static byte[] decrypt(PrivateKey key, byte[] data) throws GeneralSecurityException {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        }
    }
}
