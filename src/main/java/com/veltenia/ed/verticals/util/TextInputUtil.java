package com.veltenia.ed.verticals.util;

public class TextInputUtil {

    private TextInputUtil(){
    }

    /**
     * The auto suggest feature for String like New York , New York for input New will show entire New York
     * correct way would be to show New York once it already detected a New, thus removing the New and
     * showing New York directly also the space. This function does precisely so.
     * @param searchTerms current text in the search text box
     * @param uii suggestion by the webservice
     */
    public static String getFinalString(String searchTerms, String uii) {
        int terms = searchTerms.length();
        int uiis = uii.length();
        // Only the last uii.length() characters of the input can overlap the suggestion.
        int max = Math.max(0, terms - uiis);

        // without an overlap the whole input is kept
        int commonIndex = terms;
        for (int i = max; i < terms; i++) {
            String s = searchTerms.substring(i);
            if (s.equalsIgnoreCase(uii.substring(0, s.length()))) {
                commonIndex = i;
                break;
            }
        }
        return searchTerms.substring(0, commonIndex) + uii + " ";
    }
}
