/*
 * Single-field envelope holding a GeocodeResponse, read back through getGeocodeResponse.
 */
package com.veltenia.ed.domain;

public class GeocodeResponseWrapper {
	private GeocodeResponse geocodeResponse;

	public GeocodeResponse getGeocodeResponse() {
		return geocodeResponse;
	}

	public void setGeocodeResponse(GeocodeResponse geocodeResponse) {
		this.geocodeResponse = geocodeResponse;
	}

	
	
}
