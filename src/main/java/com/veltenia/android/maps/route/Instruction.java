/*
 * A Location that also carries one route step: its text, duration, distance, action and heading,
 * set only at construction and read-only afterwards.
 */
package com.veltenia.android.maps.route;

import android.location.Location;

public class Instruction extends Location {

	private String text;
	private long duration;
	private double distance;
	private int action;
	private int heading;

	/**
	 * Copies only the location, so text stays null and the four numbers stay zero.
	 */
	public Instruction(Location location) {
		super(location);
	}

	public Instruction(Location location, String text, long duration, double distance, int action, int heading) {
		super(location);

		this.text = text;
		this.duration = duration;
		this.distance = distance;
		this.action = action;
		this.heading = heading;
	}

	public String getText() {
		return text;
	}

	public long getDuration() {
		return duration;
	}

	public double getDistance() {
		return distance;
	}

	public int getAction() {
		return action;
	}

	public int getHeading() {
		return heading;
	}

}
