/*
 * A Location that also carries an int level with plain accessors; it changes nothing in Location's
 * own coordinate handling.
 */
package com.veltenia.android.maps.route;

import android.location.Location;

/**
 * One point of a route's geometry, with the level bitmask that tells at which zoom levels the
 * point is drawn.
 */
public class GeometryLocation extends Location {

	private int level;

	public GeometryLocation() {
		// Location needs a provider name, so the class's simple name fills it.
		super(GeometryLocation.class.getSimpleName());
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
