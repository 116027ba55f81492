package com.mirivex.android.api;

/**
 * Search, partial data and full data requests; each result goes to the given listener.
 */
public interface PointOfInterestAPI {
	/**
	 * Searches for points of interest matching the given request.
	 */
	public void poiSearch (POISearchRequest req, ResponseListener l);
	
	/**
	 * Fetches part of the points of interest of a previous search.
	 */
	public void poiPartialData (POIPartialDataRequest req, ResponseListener l);
	
	/**
	 * Fetches all details of the requested points of interest.
	 */
	public void poiFullData (POIFullDataRequest req, ResponseListener l);
}
