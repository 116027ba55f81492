/*
 * Walks a string with a position index that nextToken moves past each separator. init resets that
 * index, so one instance can serve many strings in turn. The parsers use one instance for lines
 * and another for fields.
 */
package com.mirivex.android.api;

/**
 * Splits a reply into lines or fields on one separator character. Empty fields are kept, tokens
 * are trimmed, and a separator at the very end starts no further token for hasMoreTokens
 * (nextToken still returns it as an empty one). After the last token, and for a null text,
 * nextToken returns null.
 */
public class LineTokenizer {

    private char separator;
    private String text;
    private int position;

    public LineTokenizer(char separator) {
        this.separator = separator;
    }

    public void init(String text) {
        this.text = text;
        this.position = 0;
    }

    public boolean hasMoreTokens() {
        return text != null && position < text.length();
    }

    public String nextToken() {
        // Example with "a|b": "a" leaves position at 2, "b" ends at 3 and leaves position at 4,
        // and since 4 > 3 the next call returns null.
        if (text == null || position > text.length()) {
            return null;
        }
        int end = text.indexOf(separator, position);
        if (end < 0) {
            end = text.length();
        }
        String token = text.substring(position, end).trim();
        position = end + 1;
        return token;
    }

    /**
     * Reads an error reply "key=code|key=message" (or null) into {code, message}; only the text
     * after each '=' is kept.
     */
    public static String[] error(String content) {
        // Example: "c=E1|m=bad" gives {"E1", "bad"}. A message that holds '=' is cut at that
        // character, and null content gives {null, null}.
        LineTokenizer st = new LineTokenizer('|');
        st.init(content);
        String code = st.nextToken();
        String msg = st.nextToken();

        st = new LineTokenizer('=');
        st.init(code);
        st.nextToken();
        String errorCode = st.nextToken();

        st.init(msg);
        st.nextToken();
        return new String[] { errorCode, st.nextToken() };
    }
}
