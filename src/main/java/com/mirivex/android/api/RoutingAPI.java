package com.mirivex.android.api;

/**
 * Sends the route result to the listener's onRouteResponse.
 */
public interface RoutingAPI {
	
	/**
	 * Requests a route for the given request.
	 */
	void route (RouteRequest req, ResponseListener l);
}
