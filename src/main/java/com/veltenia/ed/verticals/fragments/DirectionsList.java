/*
 * Lets a view be given a route, by database id or as a Route.
 */
package com.veltenia.ed.verticals.fragments;

import com.veltenia.android.maps.route.Route;

public interface DirectionsList {

	public void setRoute(long routeId, int updateUpToWayPointIndex);
	
	public void setRoute(Route route, int updateUpToWayPointIndex);
	
}
