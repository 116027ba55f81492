package com.veltenia.android.maps;

import android.location.Location;

import com.veltenia.android.maps.route.Route;

/**
 * Map-screen contract for route editing and access to the map view; callers check supportsRoutes
 * before using the route methods.
 */
public interface MapActivityFacade {
	
	/**
	 * Indicates if this facade supports routes.
	 * @return
	 */
	public boolean supportsRoutes();

	/**
	 * Gets the current route.
	 * @return
	 */
	public abstract Route getRoute();

	/**
	 * Adds a point to a route.
	 * @param route
	 * @param point
	 * @param id
	 */
	public abstract void addToRoute(Route route, Location point, String id);
	
	/**
	 * Adds a point to a route.
	 * @param route
	 * @param point
	 * @param id
	 * @param timestamp
	 */
	public abstract void addToRoute(Route route, Location point, String id, long timestamp);

	/**
	 * Removes a point from a route.
	 * @param route
	 * @param point
	 */
	public abstract void removeFromRoute(Route route, Location point);
	
	/**
	 * Removes the route point added with this timestamp, the counterpart of the timestamped
	 * addToRoute.
	 */
	public abstract void removeFromRoute(Route route, long timestamp);

	/**
	 * Gets the map view.
	 * @return
	 */
	public abstract MapViewFacade getMapView();

	/**
	 * Sets the map view.
	 * @param mapView
	 */
	public abstract void setMapView(MapViewFacade mapView);
}
