package com.veltenia.ed.verticals.util;

import android.text.Html;
import android.text.Spanned;

import java.util.List;

public class StringUtil {

    private StringUtil() {
    }

    public static boolean isNotEmptyString(String s) {
        return s != null && s.trim().length() != 0;
    }

    /**
     * Wraps the text in HTML tags: bit 1 bold, bit 2 italic, bit 4 underline.
     */
    public static Spanned toHtml(String s, int format) {
        // Tags are added in the order b, i, then u, so the underline tag is outermost. The text
        // itself is not escaped before it is parsed as HTML.
        final StringBuilder sb = new StringBuilder(s);
        if ((format & 1) > 0) {
            sb.insert(0, "<b>");
            sb.insert(sb.length(), "</b>");
        }
        if ((format & 2) > 0) {
            sb.insert(0, "<i>");
            sb.insert(sb.length(), "</i>");
        }
        if ((format & 4) > 0) {
            sb.insert(0, "<u>");
            sb.insert(sb.length(), "</u>");
        }
        return Html.fromHtml(sb.toString());
    }

    /**
     * Joins the {@code List} of {@code Strings} in something readable. Each
     * item will be separated (by line breaks).
     */
    public static String toString(List<String> strings) {
        final StringBuilder sb = new StringBuilder();
        if (strings != null) {
            final int s = strings.size();
            for (int i = 0; i < s; i++) {
                sb.append(strings.get(i));
                // No separator goes after the last item; a null list gives an empty string.
                if (i != (s - 1)) {
                    sb.append("<br><br>");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Format a given {@code seconds} to ##:##.
     */
    public static String formatTime(long seconds) {
        // Example: 125 gives "02:05". Minutes above 99 widen the field rather than wrapping.
        final long minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Create a string with the properly formatted distance
     */
    public static String getDistanceString(int meters) {
        // Example: 999 gives "999 m", 1234 gives "1.2 km" (the decimal mark depends on the
        // locale), and 5999 gives "5 km" (truncated).
        if (meters < 1000) {
            return String.format("%d %s", meters, "m");
        } else if (meters < 5000) {
            return String
                    .format("%1.1f %s", (float) meters / 1000.0f, "km");
        } else {
            return String.format("%d %s", meters / 1000, "km");
        }
    }
}
