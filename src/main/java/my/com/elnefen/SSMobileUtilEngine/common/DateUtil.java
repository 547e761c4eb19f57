package my.com.elnefen.SSMobileUtilEngine.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {

    private DateUtil() {
    }

    /**
     * True when the whole value parses strictly with the pattern, e.g. "0928" with "MMyy".
     */
    public static boolean checkDateFormat(String value, String format) {
        return parse(value, format) != null;
    }

    /**
     * A date given to the month ("MMyy") stays valid to the end of that month. A value that does
     * not parse counts as expired.
     */
    public static boolean isDateExpired(String value, String format) {
        Date date = parse(value, format);
        if (date == null) {
            return true;
        }
        Calendar end = Calendar.getInstance();
        end.setTime(date);
        if (!format.contains("d")) {
            end.add(Calendar.MONTH, 1);
        } else {
            end.add(Calendar.DAY_OF_MONTH, 1);
        }
        return !new Date().before(end.getTime());
    }

    private static Date parse(String value, String format) {
        if (value == null || format == null || value.length() != format.length()) {
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        dateFormat.setLenient(false);
        try {
            return dateFormat.parse(value);
        } catch (ParseException ex) {
            return null;
        }
    }
}
