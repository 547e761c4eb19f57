/*
 * Computes SHA-256 digests. It turns the checked NoSuchAlgorithmException into an unchecked
 * IllegalStateException, because every Java platform is required to provide SHA-256.
 */
package my.com.elnefen.SSMobileUtilEngine.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {

    private HashUtil() {
    }

    public static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
