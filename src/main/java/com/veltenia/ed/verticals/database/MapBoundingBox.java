/*
 * A mutable holder of four corner coordinates with no checks, so nothing ensures that a min value
 * lies below its max. All fields start at 0 until their setters run.
 */
package com.veltenia.ed.verticals.database;

/**
 * The box of stored results the map zooms to, in degrees.
 */
public class MapBoundingBox {
	private double minLatitude;
	private double minLongitude;
	private double maxLatitude;
	private double maxLongitude;

	public double getMinLatitude() {
		return minLatitude;
	}

	public void setMinLatitude(double minLatitude) {
		this.minLatitude = minLatitude;
	}

	public double getMinLongitude() {
		return minLongitude;
	}

	public void setMinLongitude(double minLongitude) {
		this.minLongitude = minLongitude;
	}

	public double getMaxLatitude() {
		return maxLatitude;
	}

	public void setMaxLatitude(double maxLatitude) {
		this.maxLatitude = maxLatitude;
	}

	public double getMaxLongitude() {
		return maxLongitude;
	}

	public void setMaxLongitude(double maxLongitude) {
		this.maxLongitude = maxLongitude;
	}
}
