/*
 * Parses one POI data reply in its constructor into a POI with its attributes, or into an error
 * code and message. A line tokenizer walks the reply, and a field tokenizer, reset for each line,
 * splits every line; the first field decides how the rest is read. Lines of any other type are
 * skipped.
 */
package com.mirivex.android.api;

import com.mirivex.android.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses POI full data replies: a first line that is skipped, the server time, then
 * {@code POI|id|lastUpd|start|end|x|y|distance} and one {@code ATTR|name|value} line per
 * attribute, in which "__CR__" stands for a newline and "__PIPE__" for '|'. Error replies leave
 * the POI null.
 */
public class POIFullDataResponse {

    private POI poi;
    private int serverTime;
    private String errorCode, errorMessage;

    public POIFullDataResponse(String content) throws Exception {

        if (content == null || content.startsWith("error")) {

            String[] error = LineTokenizer.error(content);
            errorCode = error[0];
            errorMessage = error[1];

            return;
        }

        LineTokenizer st = new LineTokenizer('\n');
        LineTokenizer value = new LineTokenizer('|');
        st.init(content);
        // The first line is read and dropped. serverTime then needs a parseable int on the second
        // line, or the constructor throws.
        st.nextToken();
        serverTime = Integer.parseInt(st.nextToken());
        List<POIAttribute> attributes = new ArrayList<POIAttribute>();
        while (st.hasMoreTokens()) {
            value.init(st.nextToken());
            String type = value.nextToken();
            if (type.equals("POI")) {
                poi = new POI();
                poi.setID(value.nextToken());
                poi.setLastUpdateDate(Integer.parseInt(value.nextToken()));
                poi.setStartDate(Integer.parseInt(value.nextToken()));
                poi.setEndDate(Integer.parseInt(value.nextToken()));
                poi.setPosition(new Position(Position.MERCATOR_DEGREE, Double.parseDouble(value.nextToken()), Double.parseDouble(value.nextToken())));
                poi.setDistance(Float.parseFloat(value.nextToken()));
                // The POI gets the shared list, so ATTR lines before or after the POI line all end
                // up in it. With several POI lines the last one wins, and with none the POI stays
                // null.
                poi.setAttributes(attributes);
            } else if (type.equals("ATTR")) {
                String name = value.nextToken();
                // A line with no value field gives null here and throws NullPointerException. In
                // the replacement string "\\|" the backslash escapes the pipe, which yields a
                // literal '|'.
                String attVal = value.nextToken().replaceAll("__CR__", "\n").replaceAll("__PIPE__", "\\|");
                attributes.add(new POIAttribute(name, attVal, -1, -1, null));
            }
        }
    }

    public POI getPoi() {
        return poi;
    }

    public int getServerTime() {
        return serverTime;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
