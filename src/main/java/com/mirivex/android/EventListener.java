/*
 * Callbacks for map moves, zoom changes and single, double or long taps; each tap receives the
 * touched position, an overlay and the zoom.
 */
package com.mirivex.android;

public interface EventListener {
	public void onMapMoved(Position old_pos, Position new_pos);
	public void onMapZoomed(double old_zoom, double new_zoom);
	public void onMapSingleTap(Position pos, Overlay o, double zoom);
	public void onMapDoubleTap(Position pos, Overlay o, double zoom);
	public void onMapLongPress(Position pos, Overlay o, double zoom);
	
}
