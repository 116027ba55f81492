/*
 * MapPositionListener that does nothing: it never consumes location changes or lingers, and
 * reports a linger timeout of -1 and a linger distance of 0.
 */
package com.veltenia.android.maps.listeners;

import android.location.Location;

/**
 * Simple map position listener.
 *
 */
public class SimpleMapPositionListener implements MapPositionListener {

	@Override
	public boolean onLocationChanged(Location location, boolean force) {
		
		return false;
	}

	@Override
	public int getLingerTimeout() {
		
		return -1;
	}

	@Override
	public int getLingerDistance() {
		
		return 0;
	}

	@Override
	public boolean onLocationLinger(Location point) {
		
		return false;
	}
}
