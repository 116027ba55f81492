/*
 * Mutable snapshot of the view: center, bounds, zoom and map type, with zoom starting at -1 and
 * type at PLAN until set. GeoKit keeps one between pause and resume.
 */
package com.mirivex.android;

public class MappingState {
	private Position center;
	private Box box;
	private int zoom = -1;
	private int mapType = MapType.PLAN;

	public void setCenter(Position pos) {
		center = pos;
	}

	public void setBounds(Box box) {
		this.box = box;
	}

	public void setMapType(int i) {
		mapType = i;
	}

	public void setZoomLevel(int z) {
		zoom = z;
	}

	public Position getCenter() {
		return center;
	}

	public Box getBounds() {
		return box;
	}

	public int getMapType() {
		return mapType;
	}

	public int getZoomLevel() {
		return zoom;
	}
	
}
