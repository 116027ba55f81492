/*
 * Lets the search fragment reach its host screen: it asks for the location listener and reports a
 * missing fix or disabled GPS, leaving any dialog to the host.
 */
package com.veltenia.ed.verticals;

import com.veltenia.ed.verticals.location.VerticalLocationListener;

/**
 * A screen hosting the search fields: it owns the location listener a "near me" search waits on
 * and tells the user when no fix is found or location services are off.
 */
public interface SearchLocationListener {

    public VerticalLocationListener getSearchLocationListener();

    public void onNoGPSLocationFound();

    public void onGPSDisabled();
}
