/*
 * Holds one GeocodeV15Response under the field geocodeResponse, matching the answer's single key;
 * it stays null until set.
 */
package com.veltenia.ed.domain.response.v15;

/**
 * The one-key JSON wrapper of a v15 geocode answer.
 */
public class GeocodeV15ResponseWrapper {
	private GeocodeV15Response geocodeResponse;

	public GeocodeV15Response getGeocodeResponse() {
		return geocodeResponse;
	}

	public void setGeocodeResponse(GeocodeV15Response geocodeResponse) {
		this.geocodeResponse = geocodeResponse;
	}
}
