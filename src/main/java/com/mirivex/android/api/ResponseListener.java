package com.mirivex.android.api;

/**
 * Callback that receives the responses to API requests.
 */
public interface ResponseListener {

	/**
	 * Called when an auto-complete response has arrived.
	 * @param auto the parsed response
	 */
	public void onAutoCompleteResponse(AutoCompleteResponse auto);
	
	/**
	 * Called when a geocode response has arrived.
	 * @param geo the parsed response
	 */
	public void onGeocodeResponse(GeocodeResponse geo);
	
	/**
	 * Called when a reverse geocode response has arrived.
	 * @param rev the parsed response
	 */
	public void onReverseGeocodeResponse(ReverseGeocodeResponse rev);
	
	/**
	 * Called when a route response has arrived.
	 * @param rout the parsed response
	 */
	public void onRouteResponse(RouteResponse rout);
	
	/**
	 * Called when a POI full data response has arrived.
	 * @param poi the parsed response
	 */
	public void onPOIFullDataResponse(POIFullDataResponse poi);
	
	/**
	 * Called when a POI partial data response has arrived.
	 * @param poi the parsed response
	 */
	public void onPOIPartialDataResponse(POIPartialDataResponse poi);
	
	/**
	 * Called when a POI search response has arrived.
	 * @param poi the parsed response
	 */
	public void onPOISearchResponse(POISearchResponse poi);
}
