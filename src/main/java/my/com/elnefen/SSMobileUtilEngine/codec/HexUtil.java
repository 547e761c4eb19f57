package my.com.elnefen.SSMobileUtilEngine.codec;

/**
 * Upper-case hexadecimal text, two characters a byte.
 */
public final class HexUtil {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtil() {
    }

    public static String encodeToString(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = HEX_DIGITS[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX_DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Either letter case is accepted; an odd length or a non-hex character throws
     * IllegalArgumentException.
     */
    public static byte[] decode(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd hex length: " + hex.length());
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Invalid hex character at " + (i * 2));
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }

    /**
     * The value as hex with at least two digits, e.g. 10 gives "0A".
     */
    public static String fromInt(int value) {
        String hex = Integer.toHexString(value).toUpperCase();
        return hex.length() < 2 ? "0" + hex : hex;
    }
}
