/*
 * Targets the showSearchScreen path with the four search values. It always carries a log context,
 * and can also carry a location with its name and a route id, all as extras. The constructors
 * chain from the most arguments to the fewest, so each one adds its extras on top of the shorter
 * one. The getters read the extras with defaults: -1 for the route id and null for the others.
 */
package com.veltenia.ed.verticals.intents;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

public class ShowSearchScreenIntent extends ShowSearchIntent {
	private final static String BASEPATH = "showSearchScreen";

	private final static String EXTRA_LOCATIONNAME = "locationName";
	private final static String EXTRA_LOCATION = "location";
	private final static String EXTRA_LOGCONTEXT = "logContext";
	private final static String EXTRA_ROUTE_ID = "routeId";

	public ShowSearchScreenIntent(Context context, long searchBatchId, int verticalHeaderId, String searchType, String display, String logContext) {
		super(context, searchBatchId, verticalHeaderId, searchType, display);
		
		setData(getDataUri());
		
		putExtra(EXTRA_LOGCONTEXT, logContext);
	}

	public ShowSearchScreenIntent(Context context, long searchBatchId, int verticalHeaderId, String searchType, String display, String locationName, Location location, String logContext) {
		this(context, searchBatchId, verticalHeaderId, searchType, display, logContext);
		
		putExtra(EXTRA_LOCATIONNAME, locationName);
		putExtra(EXTRA_LOCATION, location);
	}

	/**
	 * The route id goes in an extra, not in a path segment, so the URI matches the one built
	 * without a route.
	 */
	public ShowSearchScreenIntent(Context context, long searchBatchId, int verticalHeaderId, String searchType, String display, String locationName, Location location, long routeId, String logContext) {
		this(context, searchBatchId, verticalHeaderId, searchType, display, locationName, location, logContext);

		putExtra(EXTRA_ROUTE_ID, routeId);
	}

	@Override
	String getBasePath() {
		return BASEPATH;
	}

	public static long getRouteId(Intent intent) {
		return intent.getLongExtra(EXTRA_ROUTE_ID, -1);
	}

	public static String getLocationName(Intent intent) {
		return intent.getStringExtra(EXTRA_LOCATIONNAME);
	}

	/**
	 * Returns null when no location extra was put, as with the four-argument constructor.
	 */
	public static Location getLocation(Intent intent) {
		return (Location)intent.getParcelableExtra(EXTRA_LOCATION);
	}

	public static String getLogContext(Intent intent) {
		return intent.getStringExtra(EXTRA_LOGCONTEXT);
	}
}
