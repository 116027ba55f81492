package com.veltenia.android.maps.listeners;

import com.veltenia.android.maps.route.Route;

/**
 * Map route listener.
 *
 */
public interface MapRouteListener {

	/**
	 * Called when a route is ready.
	 * @param _route
	 */
	void onRouteReady(Route _route);
	
	/**
	 * Called when a route failed.
	 * @param _route
	 */
	void onRouteFailed(Route _route);
}
