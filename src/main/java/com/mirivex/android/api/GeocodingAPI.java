/*
 * Each call takes a request bean and a listener and returns nothing, so a result can only reach
 * the caller through the listener.
 */
package com.mirivex.android.api;

/**
 * Geocode, reverse geocode and autocomplete requests; each result goes to the given listener.
 */
public interface GeocodingAPI {

    public void autoComplete(AutoCompleteRequest req, ResponseListener l);

    public void geocode(GeocodeRequest req, ResponseListener l);

    public void reverseGeocode(ReverseGeocodeRequest req, ResponseListener l);
}
