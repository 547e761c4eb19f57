/*
 * Persistence helpers in two nested holders. SharedPreferences keeps every value as a string in a
 * named preferences file, optionally AES-encrypted and Base64-encoded. Typed setters turn numbers,
 * booleans, objects and lists into text, and typed getters parse it back through Gson. Every
 * getter goes through getString and every setter through the four-argument setString. Keystore
 * loads the Android key store afresh on each call and manages RSA key pairs by alias, turning
 * every failure into a logged warning and a false or null result.
 */
package my.com.elnefen.SSMobileAndroidUtilEngine.common;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import my.com.elnefen.SSMobileAndroidUtilEngine.AndroidUtilAPI;
import my.com.elnefen.SSMobileUtilEngine.codec.Base64;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.security.CryptoUtil;
import my.com.elnefen.SSMobileUtilEngine.security.HashUtil;

public final class StorageUtil {
    /**
     * Log tag shared by the warnings of both nested classes.
     */
    private static final String TAG = "StorageUtil";

    private StorageUtil() {
    }

    /**
     * Values kept in the application's SharedPreferences files, as text. With an encryption key
     * the text is stored AES-encrypted under a key derived from it (SHA-256), so only the same key
     * reads it back; without one it is stored plain. Objects and lists are kept as JSON.
     */
    public static final class SharedPreferences {
        /**
         * One Gson instance serves every object and list conversion.
         */
        private static final Gson gson = new Gson();

        private SharedPreferences() {
        }

        private static android.content.SharedPreferences open(String fileName) {
            // Files are opened in private mode through the engine's context, so every method here
            // depends on AndroidUtilAPI having a context.
            return AndroidUtilAPI.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        }

        /**
         * Null when nothing is stored or the stored value does not open with the key.
         */
        public static String getString(String fileName, String key, String encryptionKey) {
            // The stored text is read first. With a null or empty key it is returned as is, so a
            // value written encrypted comes back as its Base64 cipher text.
            String stored = open(fileName).getString(key, null);
            if (stored == null || StringFormatUtil.isEmptyString(encryptionKey)) {
                return stored;
            }
            try {
                // Reverses setString: Base64 decode, then AES decrypt under the derived key, then
                // UTF-8 decode.
                byte[] plain = CryptoUtil.AES.decrypt(deriveKey(encryptionKey), Base64.decode(stored));
                return new String(plain, StandardCharsets.UTF_8);
            } catch (Exception ex) {
                Log.w(TAG, "Value of " + key + " not readable with this key");
                return null;
            }
        }

        public static String getString(String fileName, String key) {
            return getString(fileName, key, null);
        }

        /**
         * A null value removes the key.
         */
        public static void setString(String fileName, String key, String value, String encryptionKey) {
            // A null value removes the entry instead of storing text; setObject and the list
            // setters clear a key the same way.
            if (value == null) {
                open(fileName).edit().remove(key).commit();
                return;
            }
            String stored = value;
            // An empty key stores plain text, matching getString's rule, so the same key must be
            // given on write and on read.
            if (!StringFormatUtil.isEmptyString(encryptionKey)) {
                try {
                    stored = Base64.encodeToString(CryptoUtil.AES.encrypt(deriveKey(encryptionKey), value.getBytes(StandardCharsets.UTF_8)));
                } catch (Exception ex) {
                    // An encryption failure is rethrown unchecked before anything is written.
                    throw new IllegalStateException(ex);
                }
            }
            // commit writes synchronously before returning, unlike apply.
            open(fileName).edit().putString(key, stored).commit();
        }

        public static void setString(String fileName, String key, String value) {
            setString(fileName, key, value, null);
        }

        public static void setString(String fileName, String key, int value, String encryptionKey) {
            // Stored as text, e.g. 42 becomes "42" and true becomes "true"; read it back with
            // getString and parse it.
            setString(fileName, key, String.valueOf(value), encryptionKey);
        }

        public static void setString(String fileName, String key, boolean value, String encryptionKey) {
            setString(fileName, key, String.valueOf(value), encryptionKey);
        }

        /**
         * className names the class the JSON is read into.
         */
        public static Object getObject(String fileName, String key, String className, String encryptionKey) {
            // A missing value returns null before any class lookup. An unknown class name throws
            // IllegalArgumentException from loadClass.
            String json = getString(fileName, key, encryptionKey);
            if (json == null) {
                return null;
            }
            return gson.fromJson(json, loadClass(className));
        }

        public static void setObject(String fileName, String key, Object value, String encryptionKey) {
            // A null object clears the key rather than storing the JSON text null.
            setString(fileName, key, value == null ? null : gson.toJson(value), encryptionKey);
        }

        public static List<Object> getArrayObject(String fileName, String key, String className, String encryptionKey) {
            String json = getString(fileName, key, encryptionKey);
            if (json == null) {
                return null;
            }
            // Each array element is converted on its own into the item class. The stored JSON must
            // be an array, or getAsJsonArray throws.
            Class<?> itemClass = loadClass(className);
            List<Object> list = new ArrayList<Object>();
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                list.add(gson.fromJson(element, itemClass));
            }
            return list;
        }

        public static void setArrayObject(String fileName, String key, List<?> value, String encryptionKey) {
            setString(fileName, key, value == null ? null : gson.toJson(value), encryptionKey);
        }

        public static List<String> getArrayString(String fileName, String key, String encryptionKey) {
            String json = getString(fileName, key, encryptionKey);
            if (json == null) {
                return null;
            }
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            List<String> list = new ArrayList<String>();
            for (JsonElement element : array) {
                // JSON null elements stay null, and numbers and booleans come back as text, e.g.
                // [1,null,"a"] gives "1", null, "a".
                list.add(element.isJsonNull() ? null : element.getAsString());
            }
            return list;
        }

        public static void setArrayString(String fileName, String key, List<String> value, String encryptionKey) {
            setString(fileName, key, value == null ? null : gson.toJson(value), encryptionKey);
        }

        public static void clearAll(String fileName) {
            // Removes every key in the file, encrypted or not.
            open(fileName).edit().clear().commit();
        }

        private static byte[] deriveKey(String encryptionKey) {
            // The passphrase is hashed rather than used directly, so a passphrase of any length
            // gives a key of one fixed size.
            return HashUtil.sha256(encryptionKey.getBytes(StandardCharsets.UTF_8));
        }

        private static Class<?> loadClass(String className) {
            try {
                // An unknown name is rethrown as an unchecked IllegalArgumentException.
                return Class.forName(className);
            } catch (ClassNotFoundException ex) {
                throw new IllegalArgumentException(ex);
            }
        }
    }

    /**
     * RSA key pairs in the Android key store. Where the store is not available every method
     * reports no key (false or null).
     */
    public static final class Keystore {
        /**
         * Provider name used both to load the store and to generate keys inside it.
         */
        private static final String PROVIDER = "AndroidKeyStore";

        private Keystore() {
        }

        private static KeyStore load() throws Exception {
            KeyStore keyStore = KeyStore.getInstance(PROVIDER);
            // load(null) must run before any read; this key store needs no stream or password.
            keyStore.load(null);
            return keyStore;
        }

        public static boolean isValid(String alias) {
            try {
                KeyStore keyStore = load();
                // Both the alias and its certificate must exist, and the certificate is what
                // getPublicKey reads.
                return keyStore.containsAlias(alias) && keyStore.getCertificate(alias) != null;
            } catch (Exception ex) {
                Log.w(TAG, "Key store not available: " + ex.getMessage());
                return false;
            }
        }

        public static void remove(String alias) {
            try {
                // Failures are only logged, so the caller cannot tell whether the entry was
                // removed.
                load().deleteEntry(alias);
            } catch (Exception ex) {
                Log.w(TAG, "Key store not available: " + ex.getMessage());
            }
        }

        /**
         * Makes a 2048-bit RSA key pair for encryption with PKCS#1 padding under the alias; true
         * when it was made.
         */
        public static boolean create(Context context, String alias) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, PROVIDER);
                // The purposes allow only encryption and decryption, not signing, with PKCS#1
                // padding and SHA-256 digests.
                generator.initialize(new KeyGenParameterSpec.Builder(alias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setKeySize(2048)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .build());
                // The returned pair is dropped: the keys stay in the store under the alias and are
                // read back with getPublicKey and getPrivateKey.
                generator.generateKeyPair();
                return true;
            } catch (Exception ex) {
                Log.w(TAG, "Key pair not created: " + ex.getMessage());
                return false;
            }
        }

        public static PublicKey getPublicKey(String alias) {
            try {
                Certificate certificate = load().getCertificate(alias);
                // The public key is taken from the certificate the store keeps for the pair; no
                // certificate gives null.
                return certificate == null ? null : certificate.getPublicKey();
            } catch (Exception ex) {
                Log.w(TAG, "Key store not available: " + ex.getMessage());
                return null;
            }
        }

        public static PrivateKey getPrivateKey(String alias) {
            try {
                // No password is passed. An entry under the alias that is not a private key fails
                // the cast, is caught and gives null.
                return (PrivateKey) load().getKey(alias, null);
            } catch (Exception ex) {
                Log.w(TAG, "Key store not available: " + ex.getMessage());
                return null;
            }
        }
    }
}
