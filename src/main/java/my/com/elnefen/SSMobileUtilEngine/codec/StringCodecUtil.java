/*
 * Turns text into its UTF-8 bytes and returns null for null input instead of throwing.
 */
package my.com.elnefen.SSMobileUtilEngine.codec;

import java.nio.charset.StandardCharsets;

public final class StringCodecUtil {

    private StringCodecUtil() {
    }

    public static byte[] encodeUTF8(String value) {
        if (value == null) {
            return null;
        }
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
