/*
 * Holds two corners, north-west and south-east, as four doubles with plain accessors and no logic.
 */
package com.veltenia.ed.domain;

/**
 * The corners of the area that holds a result list.
 */
public class BoundingBox {
	/**
	 * Primitive doubles default to 0.0, so an unset corner reads as 0,0 rather than null; nothing
	 * checks that the north-west corner really lies north and west of the other.
	 */
	private double nwLatitude;
	private double nwLongitude;
	private double seLatitude;
	private double seLongitude;

	public double getNwLatitude() {
		return nwLatitude;
	}

	public void setNwLatitude(double nwLatitude) {
		this.nwLatitude = nwLatitude;
	}

	public double getNwLongitude() {
		return nwLongitude;
	}

	public void setNwLongitude(double nwLongitude) {
		this.nwLongitude = nwLongitude;
	}

	public double getSeLatitude() {
		return seLatitude;
	}

	public void setSeLatitude(double seLatitude) {
		this.seLatitude = seLatitude;
	}

	public double getSeLongitude() {
		return seLongitude;
	}

	public void setSeLongitude(double seLongitude) {
		this.seLongitude = seLongitude;
	}
}
