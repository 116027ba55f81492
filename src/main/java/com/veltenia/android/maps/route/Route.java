/*
 * Holds one route: an id, a transport mode, total distance and duration, a load status, the
 * geometry and the ordered waypoints. It also defines the int constants for transport modes,
 * headings and turn actions. The waypoint list starts unset and is created on the first add. The
 * contains and goesVia queries match only ViaPoint waypoints, by id or by equals, and goesVia
 * skips the first and last entries.
 */
package com.veltenia.android.maps.route;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class Route {

	public enum Status {

		PENDING, LOADING, READY, FAILED
	}

	public static final int BY_FOOT = 0;
	public static final int BY_CAR = 1;

	public static final int HEADING_NONE = 0;
	public static final int HEADING_LEFT_LIGHT = 1;
	public static final int HEADING_LEFT = 2;
	public static final int HEADING_LEFT_SHARP = 3;
	public static final int HEADING_RIGHT_LIGHT = 4;
	public static final int HEADING_RIGHT = 5;
	public static final int HEADING_RIGHT_SHARP = 6;

	public final static int ROUTEACTION_NONE = 0;
	public final static int ROUTEACTION_TURN_RIGHT = 1;
	public final static int ROUTEACTION_TURN_LEFT = 2;
	public final static int ROUTEACTION_SHARP_RIGHT = 3;
	public final static int ROUTEACTION_SHARP_LEFT = 4;
	public final static int ROUTEACTION_ROUND_ABOUT = 5;
	public final static int ROUTEACTION_RAMP_RIGHT = 6;
	public final static int ROUTEACTION_RAMP_LEFT = 7;
	public final static int ROUTEACTION_MERGE_RIGHT = 8;
	public final static int ROUTEACTION_MERGE_LEFT = 9;
	public final static int ROUTEACTION_LIGHT_RIGHT = 10;
	public final static int ROUTEACTION_LIGHT_LEFT = 11;
	public final static int ROUTEACTION_KEEP_RIGHT = 12;
	public final static int ROUTEACTION_KEEP_LEFT = 13;
	public final static int ROUTEACTION_EXIT_RIGHT = 14;
	public final static int ROUTEACTION_EXIT_LEFT = 15;
	public final static int ROUTEACTION_CONTINUE_AHEAD = 16;
	public final static int ROUTEACTION_START = 17;
	public final static int ROUTEACTION_STOP = 18;

	/**
	 * Stays -1 until setId is called.
	 */
	private long id = -1;
	private int transportationMode;
	private int distance;
	private long duration;
	/**
	 * A new route starts as PENDING; only setStatus changes it.
	 */
	private Status status = Status.PENDING;
	private List<GeometryLocation> geometry;

	private List<Location> waypoints;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setWaypoints(List<Location> waypoints) {
		this.waypoints = waypoints;
	}

	public List<Location> getWaypoints() {
		return waypoints;
	}

	public void setGeometry(List<GeometryLocation> geometry) {
		this.geometry = geometry;
	}

	public List<GeometryLocation> getGeometry() {
		return geometry;
	}

	public void setTransportationMode(int transportationMode) {
		this.transportationMode = transportationMode;
	}

	public int getTransportationMode() {
		return transportationMode;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getDistance() {
		return distance;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getDuration() {
		return duration;
	}

	public void addWayPoint(Location wayPoint) {
		if (null == waypoints) {
			waypoints = new ArrayList<Location>();
		}
		waypoints.add(wayPoint);
	}

	/**
	 * If no list exists yet, the position is ignored and the point becomes the first entry.
	 * Otherwise List.add shifts later entries right, and a position outside 0..size throws
	 * IndexOutOfBoundsException.
	 */
	public void addWayPoint(Location wayPoint, int position) {
		if (null == waypoints) {
			addWayPoint(wayPoint);
		} else {
			waypoints.add(position, wayPoint);
		}
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * Requires a waypoint list to have been set or added to. Waypoints that are plain Locations
	 * never match, even when the id fits.
	 */
	public boolean contains(long id) {
		for (Location wayPoint : waypoints) {
			if ( wayPoint instanceof ViaPoint && ((ViaPoint)wayPoint).getId() == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares with the waypoint's equals, and only ViaPoint entries are checked.
	 */
	public boolean contains(Location other) {
		for (Location wayPoint : waypoints) {
			if ( wayPoint instanceof ViaPoint && wayPoint.equals(other)) {
				return true;
			}
		}
		return false;
	}

	public boolean goesVia(long id) {
		// size holds the last index, so the loop visits only the inner entries. With five
		// waypoints it checks indices 1, 2 and 3. With one or two waypoints it checks nothing and
		// returns false.
		int size = waypoints.size() - 1;
		for (int i = 1; i < size; i++) {
			Location wayPoint = waypoints.get(i);
			if ( wayPoint instanceof ViaPoint && ((ViaPoint)wayPoint).getId() == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same inner-only range as goesVia(long), but it matches by equals instead of id.
	 */
	public boolean goesVia(Location other) {
		int size = waypoints.size() - 1;
		for (int i = 1; i < size; i++) {
			Location wayPoint = waypoints.get(i);
			if ( wayPoint instanceof ViaPoint && wayPoint.equals(other)) {
				return true;
			}
		}
		return false;
	}
}
