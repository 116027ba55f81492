package com.veltenia.android.maps.listeners;

import android.location.Location;

/**
 * Map position listener.
 *
 */
public interface MapPositionListener {

	/**
	 * Called when the map location changes. Return true if location is consumed.
	 * @param location
	 * @param force
	 * @return
	 */
	boolean onLocationChanged(Location location, boolean force);
	
	/**
	 * Gets the moving radius in meters.
	 * @return
	 */
	int getLingerDistance();

	/**
	 * Gets the timeout that indicates that the map linger at the same position.
	 * @return
	 */
	int getLingerTimeout();
	
	/**
	 * Method that is triggered when the user lingers on the map in the same position.
	 * @param location
	 */
	boolean onLocationLinger(Location location);
}
