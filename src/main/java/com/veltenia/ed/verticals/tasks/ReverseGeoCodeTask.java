/*
 * Turns a device location into one address through the server's reverse geocode request, sending
 * the location's latitude and longitude as strings. The result is the first address returned, or
 * null when the response lists none. An IOException from the request propagates out of
 * tryInBackground.
 */
package com.veltenia.ed.verticals.tasks;

import android.location.Location;
import android.util.Log;

import com.veltenia.ed.domain.Address;
import com.veltenia.ed.domain.command.v15.ReverseGeocodeV15Command;
import com.veltenia.ed.domain.response.v15.GeocodeV15Response;
import com.veltenia.ed.verticals.application.VerticalApplication;

import java.io.IOException;

public abstract class ReverseGeoCodeTask extends ErrorCheckingTask<Address> {

	private static final String LOG_TAG = ReverseGeoCodeTask.class.getSimpleName();

	/**
	 * Sent as the radius string "0".
	 */
	private static final int DISTANCE = 0;
	/**
	 * Caps the reply at one address, which is why only index 0 is read.
	 */
	private static final int ADDRESSES = 1;

	private VerticalApplication application;
	private Location location;

	public ReverseGeoCodeTask(VerticalApplication application, Location location) {
		this.application = application;
		this.location = location;
	}

	@Override
	public Address tryInBackground() throws IOException {
		Log.i(LOG_TAG, "starting reverse geocode");
		Address address = null;

		final ReverseGeocodeV15Command reverseGeocodeCommand = new ReverseGeocodeV15Command();
		reverseGeocodeCommand.setApplicationId(application.getApplicationId());
		reverseGeocodeCommand.setApplicationType(application.getApplicationType());
		reverseGeocodeCommand.setOpco(application.getOpco());
		reverseGeocodeCommand.setRadius(String.valueOf(DISTANCE));
		reverseGeocodeCommand.setMaxNumberOfAddresses(ADDRESSES);
		reverseGeocodeCommand.setLatitude(String.valueOf(location.getLatitude()));
		reverseGeocodeCommand.setLongitude(String.valueOf(location.getLongitude()));

		final GeocodeV15Response geocodeResponse = application.getRequestAPI().reverseGeoCode(reverseGeocodeCommand);

		// A null or empty address list leaves the result null.
		if (geocodeResponse.getAddresses() != null && geocodeResponse.getAddresses().size() > 0) {
			address = (Address) geocodeResponse.getAddresses().get(0);
		}

		Log.i(LOG_TAG, "finished reverse geocode");
		return address;
	}
	
}
