/*
 * Turns one raw reply string into either a suggestion list or an error code and message, all in
 * the constructor, so nothing changes once the object is built. Lines go through one LineTokenizer
 * and fields through a second one, which init resets for each line.
 */
package com.mirivex.android.api;

import com.mirivex.android.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses autocomplete replies, one suggestion per line, best first:
 * {@code type|displayForm|x|y|country}. Error replies leave the list null.
 */
public class AutoCompleteResponse {

    private List<Address> suggestions;
    private String errorCode, errorMessage;

    public AutoCompleteResponse(String content) throws Exception {

        // A null reply also takes this path; both error fields then come back null, and
        // suggestions stays null.
        if (content == null || content.startsWith("error")) {

            String[] error = LineTokenizer.error(content);
            errorCode = error[0];
            errorMessage = error[1];

            return;
        }

        suggestions = new ArrayList<Address>();
        LineTokenizer st = new LineTokenizer('\n');
        LineTokenizer value = new LineTokenizer('|');
        st.init(content);
        while (st.hasMoreTokens()) {
            value.init(st.nextToken());
            Address a = new Address();
            // An empty line or an empty type field throws StringIndexOutOfBoundsException here. A
            // trailing newline does not, because hasMoreTokens stops there.
            a.setType(value.nextToken().charAt(0));
            a.setDisplayForm(value.nextToken());
            a.setPosition(new Position(Position.MERCATOR_DEGREE, Double.parseDouble(value.nextToken()), Double.parseDouble(value.nextToken())));
            a.setCountry(value.nextToken());
            suggestions.add(a);
        }
    }

    public List<Address> getSuggestions() {
        return suggestions;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
