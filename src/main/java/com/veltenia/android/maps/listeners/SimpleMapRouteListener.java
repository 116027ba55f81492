/*
 * MapRouteListener whose ready and failed callbacks both do nothing.
 */
package com.veltenia.android.maps.listeners;

import com.veltenia.android.maps.route.Route;

public class SimpleMapRouteListener implements MapRouteListener {

	@Override
	public void onRouteReady(Route _route) {

	}

	@Override
	public void onRouteFailed(Route _route) {

	}
}
