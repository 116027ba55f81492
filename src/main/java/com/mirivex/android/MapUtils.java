/*
 * Converts between screen pixels and positions, and finds a zoom level that fits a box.
 */
package com.mirivex.android;

public interface MapUtils {

	public Position fromPixels(Point pixel);

	public int getBoundsZoomLevel(Box bounds);

	public Point toPixels(Position position);

}
