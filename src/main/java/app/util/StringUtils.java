/*
 * Static text helpers for joining with separators, padding, and formatting an exception for logs;
 * none of them keeps state.
 */
package app.util;

import java.util.Collection;

public class StringUtils {

    /**
     * Joins the items in iteration order, with the separator between each pair, for example
     * "a,b,c". An empty collection gives "".
     */
    public static String join(Collection<String> items, String separator) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String item : items) {
            // The separator goes before every item but the first, so a single item gives just that
            // item.
            if (!first) {
                sb.append(separator);
            }
            // A null item is appended as "null".
            sb.append(item);
            first = false;
        }
        return sb.toString();
    }

    /**
     * Joins the two parts with ", ", leaving out a part that is null or empty. Never returns
     * null.
     */
    public static String joinNonEmpty(String first, String second) {
        boolean hasFirst = first != null && first.length() > 0;
        boolean hasSecond = second != null && second.length() > 0;
        if (hasFirst && hasSecond) {
            return first + ", " + second;
        }
        // For example, ("Main St", null) gives "Main St" and (null, "") gives "".
        return hasFirst ? first : (hasSecond ? second : "");
    }

    /**
     * Pads with spaces on the right up to the given length. Longer text is returned unchanged.
     */
    public static String padRight(String text, int length) {
        // padRight("ab", 4) gives "ab  "; null text throws NullPointerException.
        StringBuilder sb = new StringBuilder(text);
        while (sb.length() < length) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * The exception's class and message followed by its stack trace, for log lines.
     */
    public static String describeException(Throwable e) {
        StringBuilder sb = new StringBuilder(e.toString());
        for (StackTraceElement element : e.getStackTrace()) {
            // Only this throwable's own frames are listed; any cause and its frames are left out.
            sb.append("\n\tat ").append(element);
        }
        return sb.toString();
    }
}
