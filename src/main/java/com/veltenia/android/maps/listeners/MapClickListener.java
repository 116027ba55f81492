package com.veltenia.android.maps.listeners;

import android.location.Location;

/**
 * Map click listener.
 *
 */
public interface MapClickListener {

	/**
	 * Called when the map is clicked.
	 * @param location
	 * @return
	 */
	boolean onClick(Location location);
	
	/**
	 * Called when the map is long clicked.
	 * @param location
	 */
	void onLongClick(Location location);
}
