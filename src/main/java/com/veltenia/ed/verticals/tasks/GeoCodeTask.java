/*
 * Turns a free-text address into a Location on a background thread. It sends a geocode command
 * asking for at most one address, takes the first address returned and parses its latitude and
 * longitude strings. When no address comes back it throws NoLocationFoundException.
 * ErrorCheckingTask hands that exception to the subclass's onFailure, as it does any parse or
 * request exception.
 */
package com.veltenia.ed.verticals.tasks;

import android.location.Location;
import android.util.Log;

import com.veltenia.ed.domain.Address;
import com.veltenia.ed.domain.GeocodeResponse;
import com.veltenia.ed.domain.command.GeocodeCommand;
import com.veltenia.ed.verticals.application.VerticalApplication;

import java.io.IOException;
import java.util.List;

public abstract class GeoCodeTask extends ErrorCheckingTask<Location> {

	private static final String LOG_TAG = GeoCodeTask.class
			.getSimpleName();

	private static final int ADDRESSES = 1;

	private VerticalApplication application;

	private String freeText;

	public GeoCodeTask(VerticalApplication application, String freeText) {
		this.application = application;
		this.freeText = freeText;
	}

	@Override
	public Location tryInBackground() throws IOException {
		Log.i(LOG_TAG, "starting geocode");
		Location location = null;
		Log.i(LOG_TAG, "geocoding " + freeText);
		GeocodeCommand geocodeCommand = new GeocodeCommand();
		geocodeCommand.setApplicationId(application.getApplicationId());
    	geocodeCommand.setApplicationType(application.getApplicationType());
    	geocodeCommand.setOpco(application.getOpco());
		geocodeCommand.setMaxNumberOfAddresses(ADDRESSES);
		geocodeCommand.setFreeText(freeText);
		GeocodeResponse geocodeResponse = application.getRequestAPI()
				.geocode(geocodeCommand);

		List<Address> addresses = geocodeResponse.getAddresses();
		if (addresses.size() > 0) {
			Address address = addresses.get(0);
			// The provider name is the runtime class's simple name, which is the subclass name, or
			// empty for an anonymous subclass.
			location = new Location(getClass().getSimpleName());
			location.setLatitude(Double.parseDouble(address.getLatitude()));
			location.setLongitude(Double.parseDouble(address.getLongitude()));
		}
		Log.i(LOG_TAG, "finished geocode");

		if (location == null) {
			throw new NoLocationFoundException("no location found");
		}
		return location;
	}

	/**
	 * Unchecked, so tryInBackground can throw it without declaring it.
	 */
	public static class NoLocationFoundException extends RuntimeException {
		public NoLocationFoundException(String message) {
			super(message);
		}
	}
}
