/*
 * Encrypts request text and decrypts response text for the service handlers with JDK RSA-OAEP and
 * AES-GCM. getInstance returns one process-wide instance, which creates a client RSA key pair at
 * construction. createInitRequest exports the public half of that pair as XML, and
 * processInitResponse loads the server public key. Only after that can encrypt wrap a fresh AES
 * key per message for the server, and decrypt reverses the same layout with the client private
 * key. The init path instead derives its AES key by PBKDF2 from an application key and a salt from
 * createSalt.
 */
package my.com.elnefen.SSMobileServiceEngine.integration.handlers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import my.com.elnefen.SSMobileServiceEngine.ServiceAPI;
import my.com.elnefen.SSMobileServiceEngine.integration.ServiceHandlerKeyType;
import my.com.elnefen.SSMobileUtilEngine.codec.Base64;
import my.com.elnefen.SSMobileUtilEngine.codec.HexUtil;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;

/**
 * Message encryption of the service handlers (the format is described at the top of
 * EncryptedServiceHandler3). The client RSA key pair lives as long as the process; the server key
 * is the one of the last init response.
 */
public final class OfflineHelper
{
    private static final String RSA_TRANSFORMATION = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    /**
     * Passing this spec to every RSA init fixes both the OAEP digest and MGF1 to SHA-256 for
     * encryption and decryption alike, whatever the provider's default for the bare transformation
     * name.
     */
    private static final OAEPParameterSpec OAEP_SHA256 = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
    private static final String AES_TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int RSA_KEY_BITS = 2048;
    /**
     * 32 bytes gives AES-256; the same constant sets the PBKDF2 output to 256 bits.
     */
    private static final int AES_KEY_BYTES = 32;
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;
    private static final int SALT_BYTES = 16;
    private static final int PBKDF2_ITERATIONS = 10000;

    private static OfflineHelper instance = null;

    private final SecureRandom random = new SecureRandom();
    private final KeyPair clientKeyPair;
    /**
     * Null until processInitResponse reads a key; encrypt refuses to run while it is null.
     */
    private PublicKey serverKey = null;
    /**
     * Used only for logging and may be null; every log site checks it.
     */
    private ServiceAPI serviceApi;

    private OfflineHelper(ServiceAPI serviceApi)
    {
        this.serviceApi = serviceApi;
        try
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // A 2048-bit modulus makes each key wrapped for this client 256 bytes long, the length
            // decrypt splits off.
            generator.initialize(RSA_KEY_BITS, random);
            clientKeyPair = generator.generateKeyPair();
        }
        catch (Exception ex)
        {
            // A missing RSA provider surfaces as an unchecked error from getInstance.
            throw new IllegalStateException(ex);
        }
    }

    public static synchronized OfflineHelper getInstance(ServiceAPI serviceApi)
    {
        if (instance == null)
        {
            instance = new OfflineHelper(serviceApi);
        }
        // Each call replaces serviceApi, so logging follows the latest caller while the key pair
        // and server key stay.
        instance.serviceApi = serviceApi;
        return instance;
    }

    /**
     * The client public key as &lt;RSAKeyValue&gt; XML.
     */
    public String createInitRequest()
    {
        RSAPublicKey key = (RSAPublicKey) clientKeyPair.getPublic();
        // Example: a modulus with its top bit set comes from toByteArray as 257 bytes with a
        // leading zero; unsigned trims it to 256 before Base64.
        return "<RSAKeyValue><Modulus>" + Base64.encodeToString(unsigned(key.getModulus()))
                + "</Modulus><Exponent>" + Base64.encodeToString(unsigned(key.getPublicExponent()))
                + "</Exponent></RSAKeyValue>";
    }

    /**
     * Takes the server public key from its &lt;RSAKeyValue&gt; XML; a key that cannot be read leaves
     * the previous one.
     */
    public void processInitResponse(String spkXML)
    {
        try
        {
            // Signum 1 reads the bytes as an unsigned big-endian number, the form
            // createInitRequest writes.
            BigInteger modulus = new BigInteger(1, Base64.decode(xmlValue(spkXML, "Modulus")));
            BigInteger exponent = new BigInteger(1, Base64.decode(xmlValue(spkXML, "Exponent")));
            serverKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
        }
        catch (Exception ex)
        {
            if (serviceApi != null && serviceApi.getLogger().isErrorEnabled())
            {
                serviceApi.getLogger().error("Server key not readable :: " + ex.getMessage());
            }
        }
    }

    /**
     * Under the server key: Base64 of the RSA-wrapped AES key, the IV and the AES-GCM cipher text.
     */
    public String encrypt(String plainText) throws SSError
    {
        if (serverKey == null)
        {
            throw mobileError("No server key, init first");
        }
        try
        {
            // A new AES key for every message, wrapped under the server public key just below.
            byte[] aesKey = randomBytes(AES_KEY_BYTES);
            Cipher rsa = Cipher.getInstance(RSA_TRANSFORMATION);
            rsa.init(Cipher.ENCRYPT_MODE, serverKey, OAEP_SHA256);
            byte[] wrappedKey = rsa.doFinal(aesKey);
            byte[] sealed = seal(aesKey, plainText);

            // For a 2048-bit server key: 256 wrapped bytes, a 12-byte IV, the cipher text and a
            // 16-byte tag; 100 plain bytes give 384 bytes.
            byte[] out = new byte[wrappedKey.length + sealed.length];
            System.arraycopy(wrappedKey, 0, out, 0, wrappedKey.length);
            System.arraycopy(sealed, 0, out, wrappedKey.length, sealed.length);
            return Base64.encodeToString(out);
        }
        catch (Exception ex)
        {
            // Any crypto failure is logged with its reason and becomes error 9994.
            throw mobileError(ex.getMessage());
        }
    }

    /**
     * A refresh-init goes under the server key. An init has no server key yet and carries only the
     * client key and device header, so it goes Base64 encoded.
     */
    public String encryptWithKeyType(ServiceHandlerKeyType keyType, String plainText) throws SSError
    {
        if (keyType == ServiceHandlerKeyType.ServiceHandlerKeyTypeTokenBasedRefreshInit)
        {
            return encrypt(plainText);
        }
        // Init and default key types both land here: the UTF-8 bytes are only Base64 encoded.
        return Base64.encodeToString(plainText.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reverses encrypt with the client private key; null when the text is not such a cipher text.
     */
    public String decrypt(String cipherText)
    {
        try
        {
            byte[] data = Base64.decode(cipherText);
            // Assumes the wrapped key is as long as the client modulus in bytes: 2048 / 8 = 256.
            int wrappedLength = ((RSAPublicKey) clientKeyPair.getPublic()).getModulus().bitLength() / 8;
            Cipher rsa = Cipher.getInstance(RSA_TRANSFORMATION);
            rsa.init(Cipher.DECRYPT_MODE, clientKeyPair.getPrivate(), OAEP_SHA256);
            // Unwraps only the first wrappedLength bytes; open reads the IV and the AES-GCM data
            // that follow.
            byte[] aesKey = rsa.doFinal(data, 0, wrappedLength);
            return open(aesKey, data, wrappedLength);
        }
        catch (Exception ex)
        {
            if (serviceApi != null && serviceApi.getLogger().isErrorEnabled())
            {
                serviceApi.getLogger().error("Response not decryptable :: " + ex.getMessage());
            }
            // A bad key, a short input or a tag that does not match all end here as null instead
            // of an exception.
            return null;
        }
    }

    /**
     * Under the AES key that PBKDF2 derives from the application key and the salt: Base64 of the IV
     * and the AES-GCM cipher text.
     */
    String encryptWithApplicationKey(String applicationKey, String salt, String plainText) throws SSError
    {
        if (StringFormatUtil.isEmptyString(applicationKey))
        {
            throw mobileError("No application key");
        }
        try
        {
            // The salt text from createSalt is decoded back to its bytes; the server gets the same
            // salt from the payload.
            PBEKeySpec spec = new PBEKeySpec(applicationKey.toCharArray(), Base64.decode(salt), PBKDF2_ITERATIONS, AES_KEY_BYTES * 8);
            byte[] aesKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return Base64.encodeToString(seal(aesKey, plainText));
        }
        catch (Exception ex)
        {
            throw mobileError(ex.getMessage());
        }
    }

    String createSalt()
    {
        return Base64.encodeToString(randomBytes(SALT_BYTES));
    }

    String createRandomId()
    {
        // 16 random bytes give 32 hex characters.
        return HexUtil.encodeToString(randomBytes(16));
    }

    private byte[] seal(byte[] aesKey, String plainText) throws Exception
    {
        // A new random IV for every seal, stored in front of the output so open can read it back.
        byte[] iv = randomBytes(IV_BYTES);
        Cipher aes = Cipher.getInstance(AES_TRANSFORMATION);
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        byte[] encrypted = aes.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

        // Output is the IV followed by cipher text with the tag that doFinal appends; 50 plain
        // bytes give 12 + 50 + 16 = 78 bytes.
        byte[] out = new byte[IV_BYTES + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_BYTES);
        System.arraycopy(encrypted, 0, out, IV_BYTES, encrypted.length);
        return out;
    }

    private static String open(byte[] aesKey, byte[] data, int offset) throws Exception
    {
        Cipher aes = Cipher.getInstance(AES_TRANSFORMATION);
        // The IV is read in place at offset, right after the wrapped key.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(TAG_BITS, data, offset, IV_BYTES));
        // Cipher text and tag run from offset + 12 to the end; a tag that does not match makes
        // doFinal throw.
        byte[] plain = aes.doFinal(data, offset + IV_BYTES, data.length - offset - IV_BYTES);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private byte[] randomBytes(int length)
    {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    private static byte[] unsigned(BigInteger value)
    {
        byte[] bytes = value.toByteArray();
        // Only the single sign byte is dropped; a one-byte value such as zero keeps its byte.
        if (bytes.length > 1 && bytes[0] == 0)
        {
            byte[] trimmed = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, trimmed, 0, trimmed.length);
            return trimmed;
        }
        return bytes;
    }

    private static String xmlValue(String xml, String tag)
    {
        // The lazy group and the surrounding \s* strip whitespace around the value; the first
        // matching tag wins.
        Matcher matcher = Pattern.compile("<" + tag + ">\\s*([^<]*?)\\s*</" + tag + ">").matcher(xml);
        if (!matcher.find())
        {
            // Thrown into processInitResponse's catch, which logs it and keeps the old key.
            throw new IllegalArgumentException("No " + tag);
        }
        return matcher.group(1);
    }

    /**
     * Returns rather than throws, so callers write throw mobileError(...); the reason goes only to
     * the log, and the error always carries 9994.
     */
    private SSError mobileError(String reason)
    {
        if (serviceApi != null && serviceApi.getLogger().isErrorEnabled())
        {
            serviceApi.getLogger().error("Encryption failed :: " + reason);
        }
        return new SSError("SSMobileServiceEngine", SSErrorType.SSErrorTypeApplication, "9994", null, null, null, null);
    }
}
