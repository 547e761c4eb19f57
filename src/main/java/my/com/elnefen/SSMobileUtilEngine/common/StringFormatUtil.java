package my.com.elnefen.SSMobileUtilEngine.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Pattern;

public final class StringFormatUtil {
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern NUMERIC_PATTERN = Pattern.compile("^[0-9]+$");
    private static final Pattern CREDIT_CARD_NUMBER_PATTERN = Pattern.compile("^[0-9]{13,19}$");

    private StringFormatUtil() {
    }

    /**
     * True for null, "" and text of white space only.
     */
    public static boolean isEmptyString(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean checkEmailFormat(String value) {
        return value != null && EMAIL_PATTERN.matcher(value).matches();
    }

    /**
     * Digits only, 13 to 19 of them.
     */
    public static boolean checkCreditCardNumberFormat(String value) {
        return value != null && CREDIT_CARD_NUMBER_PATTERN.matcher(value).matches();
    }

    public static boolean checkNumericFormat(String value) {
        return value != null && NUMERIC_PATTERN.matcher(value).matches();
    }

    /**
     * An EMV amount is a count of minor units ("000000001050"); the result has two decimals
     * ("10.50"). Text that is not a number is returned unchanged.
     */
    public static String formatCurrencyFromEmvFormat(String emvAmount) {
        if (isEmptyString(emvAmount)) {
            return emvAmount;
        }
        try {
            return new BigDecimal(emvAmount.trim()).movePointLeft(2).setScale(2).toPlainString();
        } catch (NumberFormatException | ArithmeticException ex) {
            return emvAmount;
        }
    }

    /**
     * With decimals the number has two fraction digits ("10.50"), without them none ("11"). No
     * grouping separator is written, so the result parses back as a double.
     */
    public static String formatNumber(double value, boolean withDecimals) {
        return String.format(Locale.ENGLISH, withDecimals ? "%.2f" : "%.0f", value);
    }

    public static String inputStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        try {
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            inputStream.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
