package com.veltenia.android.maps;

import android.graphics.Point;
import android.location.Location;

import com.veltenia.android.maps.listeners.MapClickListener;
import com.veltenia.android.maps.listeners.MapPositionListener;
import com.veltenia.android.maps.listeners.MapRouteListener;
import com.veltenia.android.maps.overlays.AnnotationOverlay;
import com.veltenia.android.maps.overlays.MapAdapterOverlay;
import com.veltenia.android.maps.overlays.MapOverlay;
import com.veltenia.android.maps.route.Route;

/**
 * Map-view contract shared by overlays and listeners, including projection between screen pixels
 * and locations.
 */
public interface MapViewFacade {

	/**
	 * Sets an overlay to draw or not to draw.
	 * @param overlay
	 * @param draw
	 */
	public void setDraw(MapOverlay overlay, boolean draw);
	
	/**
	 * Removes an overlay.
	 * @param overlay
	 */
	public void removeOverlay(MapOverlay overlay);
	
	/**
	 * Adds an overlay to the map.
	 * @param overlay
	 */
	public void addOverlay(MapOverlay overlay);
	
	/**
	 * Adds an adapter overlay.
	 * @param overlay
	 * @param keepSelected
	 */
	public void addOverlay(MapAdapterOverlay overlay, boolean keepSelected);

	/**
	 * Gets zoom level.
	 * @return
	 */
	public int getZoomLevel();
	
	/**
	 * Sets zoom level.
	 * @param zoomLevel
	 */
	public void setZoomLevel(int zoomLevel);
	
	/**
	 * Zooms out one zoom level.
	 */
	public void zoomOut();
	
	/**
	 * Zooms in one zoom level.
	 */
	public void zoomIn();
	
	/**
	 * Gets min zoom level.
	 * @return
	 */
	public int getMinZoomLevel();

	/**
	 * Gets max zoom level.
	 * @return
	 */
	public int getMaxZoomLevel();
	
	/**
	 * Gets left offset.
	 * @return
	 */
	public int getLeftOffset();

	/**
	 * Sets left offset.
	 * @param offset
	 */
	public void setLeftOffset(int offset);

	/**
	 * Gets top offset.
	 * @return
	 */
	public int getTopOffset();

	/**
	 * Sets top offset.
	 * @param offset
	 */
	public void setTopOffset(int offset);

	/**
	 * Gets right offset.
	 * @return
	 */
	public int getRightOffset();

	/**
	 * Sets right offset.
	 * @param offset
	 */
	public void setRightOffset(int offset);

	/**
	 * Gets bottom offset.
	 * @return
	 */
	public int getBottomOffset();

	/**
	 * Sets bottom offset.
	 * @param offset
	 */
	public void setBottomOffset(int offset);
	
	/**
	 * Sets offsets.
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setOffsets(int left, int top, int right, int bottom);

	/**
	 * Gets current map click listener.
	 * @return
	 */
	public MapClickListener getMapClickListener();
	
	/**
	 * Sets map click listener.
	 * @param mapClickListener
	 */
	public void setMapClickListener(MapClickListener mapClickListener);

	/**
	 * Gets map position listener.
	 * @return
	 */
	public MapPositionListener getMapPositionListener();
	
	/**
	 * Sets map position listener.
	 * @param mapPositionListener
	 */
	public void setMapPositionListener(MapPositionListener mapPositionListener);
	
	/**
	 * Gets map route listener.
	 * @return
	 */
	public MapRouteListener getMapRouteListener();
	
	/**
	 * Requests a route computed for the given route's points; the result goes to the given
	 * listener rather than the stored one.
	 */
	public void getRoute(Route route, MapRouteListener mapRouteListener);
	
	/**
	 * Sets map route listener.
	 * @param mapRouteListener
	 */
	public void setMapRouteListener(MapRouteListener mapRouteListener);

	/**
	 * Gets current location of the center of the map.
	 * @return
	 */
	public Location getLocation();
	
	/**
	 * Moves to a location.
	 * @param location
	 */
	public void moveTo(Location location);

	/**
	 * Moves to a specific latitude and longitude.
	 * @param latitude
	 * @param longitude
	 */
	public void moveTo(double latitude, double longitude);

	/**
	 * Animates to a location.
	 * @param location
	 */
	public void animateTo(Location location);

	/**
	 * Animates to a location.
	 * @param location
	 * @param whenDone
	 */
	public void animateTo(Location location, Runnable whenDone);
	
	/**
	 * Animates to a specific latitude and longitude.
	 * @param latitude
	 * @param longitude
	 */
	public void animateTo(double latitude, double longitude);
	
	/**
	 * Animates to a specific latitude and longitude.
	 * @param latitude
	 * @param longitude
	 * @param whenDone
	 */
	public void animateTo(double latitude, double longitude, Runnable whenDone);
	
	/**
	 * Turns a point on the screen to a location.
	 * @param point
	 * @return
	 */
	public Location fromPixels(Point point);
	
	/**
	 * Turns a location to a point on the screen.
	 * @param location
	 * @return
	 */
	public Point toPixels(Location location);
	
	/**
	 * Calculates a meters value to pixels (assuming the value is centered around the center of the map).
	 * @param meters
	 * @return
	 */
	public int metersToPixels(float meters);
	
	/**
	 * Calculates a pixel value to meters (assuming the value is centered around the center of the map).
	 * @param pixels
	 * @return
	 */
	public float pixelsToMeters(int pixels);
	
	/**
	 * Zooms to a latitude, longitude span.
	 * @param latitudeNorth
	 * @param latitudeSouth
	 * @param longitudeEast
	 * @param longitudeWest
	 */
	public void zoomTo(double latitudeNorth, double latitudeSouth, double longitudeEast, double longitudeWest);
	
	/**
	 * Zooms to a latitude, longitude span.
	 * @param latitudeNorth
	 * @param latitudeSouth
	 * @param longitudeEast
	 * @param longitudeWest
	 * @param animate
	 */
	public void zoomTo(double latitudeNorth, double latitudeSouth, double longitudeEast, double longitudeWest, boolean animate);
	
	/**
	 * Calculates the delta in degrees latitude for a specific pixels.
	 * @param pixels
	 * @return
	 */
	double pixelsToDegreesLatitude(int pixels);
	
	/**
	 * Calculates the delta in degrees longitude for a specific pixels.
	 * @param pixels
	 * @return
	 */
	double pixelsToDegreesLongitude(int pixels);
	
	/**
	 * These mirror android.view.View methods so overlays can relayout and size against the map;
	 * getMeasuredHeight is used to find the vertical middle of the map.
	 */
	public void requestLayout();
	
	public int getMeasuredWidth();
	public int getMeasuredHeight();

	/**
	 * Invalidates the map.
	 */
	public void invalidate();

	/**
	 * Sets an adapter overlay to the selected position.
	 * @param _adapterOverlay
	 * @param _position
	 */
	public void setSelected(MapAdapterOverlay _adapterOverlay, int _position);

	/**
	 * Selects an annotation overlay.
	 * @param _annotationOverlay
	 */
	public void select(AnnotationOverlay _annotationOverlay);
}
