/*
 * Turns a reverse geocoding reply into a list of addresses, one for each newline-separated row
 * with '|'-separated fields, or into an error code and message. No header row is skipped, so every
 * row must be an address.
 */
package com.mirivex.android.api;

import com.mirivex.android.Position;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeocodeResponse {

	private List<Address> reverseGeocodedAddresses;	
	private String errorCode, errorMessage;

	public ReverseGeocodeResponse (String content) throws Exception {
		
		if (content == null || content.startsWith("error")) {
			
			reverseGeocodedAddresses = null;

			String[] error = LineTokenizer.error(content);
			errorCode = error[0];
			errorMessage = error[1];

			return;
		}

		reverseGeocodedAddresses = new ArrayList<Address>();

		if (content != null){
			LineTokenizer st = new LineTokenizer('\n');
			st.init(content);

			// The fields are read in a fixed order: type, distance, two coordinates, country,
			// state, county, city, city sub, street, street number, postcode and an optional zoom
			// level.
			while (st.hasMoreTokens()) {
				LineTokenizer value = new LineTokenizer('|');	
				value.init(st.nextToken());				

				Address a = new Address();

				// Only the first character of the type field is kept, so an empty field throws.
				a.setType(value.nextToken().charAt(0));
				a.setDistance(Float.parseFloat(value.nextToken()));
				a.setPosition(new Position(Position.MERCATOR_DEGREE, Double.parseDouble(value.nextToken()), 
						Double.parseDouble(value.nextToken())));
				a.setCountry(value.nextToken());
				a.setState(value.nextToken());
				a.setCounty(value.nextToken());
				a.setCity(value.nextToken());
				a.setCitySub(value.nextToken());
				a.setStreet(value.nextToken());
				a.setStreetNumber(value.nextToken());
				a.setPostcode(value.nextToken());
				// A missing or non-numeric zoom level is swallowed, and the address keeps whatever
				// default it had.
				try {
					a.setBestZoomLevel(Integer.parseInt(value.nextToken()));
				}catch (Exception ex) {
					// ignore a missing or unparsable zoom level
				}
				reverseGeocodedAddresses.add(a);
			}
		}
	}

	public List<Address> getReverseGeocodedAddresses() {
		return reverseGeocodedAddresses;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
