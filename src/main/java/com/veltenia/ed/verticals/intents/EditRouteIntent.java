/*
 * Carries the search context of ShowSearchIntent under the editRoute path and adds one of three
 * sets of extras: a listing id, a location with its name, or a route id. The receiving side calls
 * the static contains methods to learn which constructor was used, then calls the matching getter.
 * All of these work on a plain Intent.
 */
package com.veltenia.ed.verticals.intents;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

public class EditRouteIntent extends ShowSearchIntent {

	private final static String EDITROUTE = "editRoute";

	private final static String EXTRA_LISTINGID = "listingId";
	private final static String EXTRA_LOCATION = "location";
	private final static String EXTRA_LOCATIONNAME = "locationName";
	private final static String EXTRA_ROUTEID = "routeId";
	
	/**
	 * Only the extras differ between the constructors. The URI built by the super constructor
	 * already uses the editRoute base path, because getBasePath returns a constant, so these
	 * constructors do not rebuild it.
	 */
	public EditRouteIntent(Context context, long searchBatchId, int verticalHeaderId, String searchType, String display, long listingId) {
		super(context, searchBatchId, verticalHeaderId, searchType, display);
		
		putExtra(EXTRA_LISTINGID, listingId);
	}

	public EditRouteIntent(Context context, long searchBatchId, int verticalHeaderId, String searchType, String display, Location location, String locationName) {
		super(context, searchBatchId, verticalHeaderId, searchType, display);
		
		putExtra(EXTRA_LOCATION, location);
		putExtra(EXTRA_LOCATIONNAME, locationName);
	}

	// The extra parameter only distinguishes this constructor from the listing one
	public EditRouteIntent(Context context, long searchBatchId, int verticalHeaderId, String searchType, String display, long routeId, Object extra) {
		super(context, searchBatchId, verticalHeaderId, searchType, display);
		
		putExtra(EXTRA_ROUTEID, routeId);
	}

	@Override
	String getBasePath() {
		return EDITROUTE;
	}

	public final static boolean containsListing(Intent intent) {
		return intent.hasExtra(EXTRA_LISTINGID);
	}

	/**
	 * Returns -1 when the listing extra is absent, so check containsListing first if -1 could be a
	 * real id.
	 */
	public final static long getListingId(Intent intent) {
		return intent.getLongExtra(EXTRA_LISTINGID, -1);
	}

	/**
	 * Both the location and its name must be present, so an intent holding only one of them counts
	 * as having no location.
	 */
	public final static boolean containsLocation(Intent intent) {
		return intent.hasExtra(EXTRA_LOCATION) && intent.hasExtra(EXTRA_LOCATIONNAME);
	}

	public final static Location getLocation(Intent intent) {
		return (Location)intent.getParcelableExtra(EXTRA_LOCATION);
	}

	public final static String getLocationName(Intent intent) {
		return intent.getStringExtra(EXTRA_LOCATIONNAME);
	}
	
	public static boolean containsRoute(Intent intent) {
		return intent.hasExtra(EXTRA_ROUTEID);
	}

	public static long getRouteId(Intent intent) {
		// Returns -1 when the route extra is absent.
		return intent.getLongExtra(EXTRA_ROUTEID, -1);
	}
}
