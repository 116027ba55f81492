/*
 * A Location used as a route waypoint, with an optional name and an id that stays -1 unless one is
 * given.
 */
package com.veltenia.android.maps.route;

import android.location.Location;

public class ViaPoint extends Location {

	private boolean currentLocation = false;
	private String name;
	private long id = -1;

	/**
	 * Only this constructor marks the point as the current location. Like the name-only
	 * constructor, it starts from a new Location whose provider is the class name.
	 */
	public ViaPoint() {
		super(ViaPoint.class.getSimpleName());

		currentLocation = true;
	}

	public ViaPoint(Location location) {
		super(location);
	}

	public ViaPoint(Location location, String name) {
		super(location);
		this.name = name;
	}

	/**
	 * Delegates to the named constructor, then sets the id.
	 */
	public ViaPoint(Location location, String name, long id) {
		this(location, name);
		this.id = id;
	}

	public ViaPoint(String name) {
		super(ViaPoint.class.getSimpleName());
		this.name = name;
	}

	public boolean isCurrentLocation() {
		return currentLocation;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
