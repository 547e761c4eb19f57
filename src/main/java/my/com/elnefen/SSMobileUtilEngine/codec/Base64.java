package my.com.elnefen.SSMobileUtilEngine.codec;

/**
 * Standard Base64 (RFC 4648) without line breaks.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encodeToString(byte[] data) {
        if (data == null) {
            return null;
        }
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Line breaks and surrounding white space are ignored; any other character outside the
     * alphabet throws IllegalArgumentException.
     */
    public static byte[] decode(String data) {
        if (data == null) {
            return null;
        }
        return java.util.Base64.getDecoder().decode(data.replaceAll("\\s", ""));
    }
}
