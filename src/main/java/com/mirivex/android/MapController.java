/*
 * Map controller contract covering zooming, centring, panning, rotation, reading the current zoom,
 * center, bounds and map type, and capturing or restoring the whole view as a MappingState. GeoKit
 * forwards to it and uses getState and setState to keep the view across pause and resume.
 */
package com.mirivex.android;

public interface MapController {

	public void zoomIn(Point screenCenter, boolean animate);

	public void zoomOut(Point screenCenter, boolean animate);

	public void setZoomLevel(int zoomLevel, boolean animate);

	public void setCenterAndZoomLevel(Position position, int zoomLevel,
			boolean animate);

	public void moveDirection(int deltaX, int deltaY, boolean animate);

	public void moveTo(Position position, boolean animate);

	public void rotate(float angle, boolean animate);

	public int getZoomLevel();

	public Position getCenter();

	public Box getBounds();

	public int getMapType();

	public void setMapType(int mapType);
	
	public MappingState getState();
	
	public void setState(MappingState newstate);

}
