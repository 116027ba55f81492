/*
 * Parses one geocode reply in its constructor into either a list of addresses or an error code and
 * message. Each line is split on '|' and read strictly by position, so a field out of order shifts
 * every later one, and fields past the thirteenth are never read.
 */
package com.mirivex.android.api;

import com.mirivex.android.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses geocode replies, one address per line, best first:
 * {@code type|score|x|y|country|state|county|city|citySub|street|streetNo|postcode|bestZoom}.
 * Error replies leave the list null.
 */
public class GeocodeResponse {

    private List<Address> geocodedAddresses;
    private String errorCode, errorMessage;

    public GeocodeResponse(String content) throws Exception {

        // A null reply also takes this path, leaving both error fields and the address list null.
        if (content == null || content.startsWith("error")) {

            String[] error = LineTokenizer.error(content);
            errorCode = error[0];
            errorMessage = error[1];

            return;
        }

        geocodedAddresses = new ArrayList<Address>();
        LineTokenizer st = new LineTokenizer('\n');
        LineTokenizer value = new LineTokenizer('|');
        st.init(content);
        while (st.hasMoreTokens()) {
            value.init(st.nextToken());
            Address a = new Address();
            a.setType(value.nextToken().charAt(0));
            // Numeric fields throw NumberFormatException on an empty value, while empty text
            // fields simply become empty strings rather than null.
            a.setScore(Float.parseFloat(value.nextToken()));
            a.setPosition(new Position(Position.MERCATOR_DEGREE, Double.parseDouble(value.nextToken()), Double.parseDouble(value.nextToken())));
            a.setCountry(value.nextToken());
            a.setState(value.nextToken());
            a.setCounty(value.nextToken());
            a.setCity(value.nextToken());
            a.setCitySub(value.nextToken());
            a.setStreet(value.nextToken());
            a.setStreetNumber(value.nextToken());
            a.setPostcode(value.nextToken());
            // A line with only twelve fields reaches this point with a null token, and
            // Integer.parseInt throws, which ends the whole parse.
            a.setBestZoomLevel(Integer.parseInt(value.nextToken()));
            geocodedAddresses.add(a);
        }
    }

    public List<Address> getGeocodedAddresses() {
        return geocodedAddresses;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
