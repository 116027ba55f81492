package com.veltenia.android.maps.tridoo;

import com.mirivex.android.EventListener;
import com.mirivex.android.Overlay;
import com.mirivex.android.Position;
import com.mirivex.android.api.AutoCompleteResponse;
import com.mirivex.android.api.GeocodeResponse;
import com.mirivex.android.api.POIFullDataResponse;
import com.mirivex.android.api.POIPartialDataResponse;
import com.mirivex.android.api.POISearchResponse;
import com.mirivex.android.api.ResponseListener;
import com.mirivex.android.api.ReverseGeocodeResponse;
import com.mirivex.android.api.RouteResponse;

/**
 * A no-op base class for the ResponseListener and EventListener callbacks
 *
 */
public class TridooListener implements ResponseListener, EventListener {

    /**
     * Every callback is empty so a subclass overrides only the map events or backend responses it
     * cares about, and any callback it does not override is silently dropped.
     */
    @Override
    public void onGeocodeResponse(GeocodeResponse response) {
        // ignore if not implemented overriding class
    }

    @Override
    public void onReverseGeocodeResponse(ReverseGeocodeResponse response) {
        // ignore if not implemented overriding class
    }

    @Override
    public void onAutoCompleteResponse(AutoCompleteResponse response) {
        // ignore if not implemented overriding class
    }

    @Override
    public void onRouteResponse(RouteResponse response) {
        // ignore if not implemented overriding class
    }

    @Override
    public void onPOIFullDataResponse(POIFullDataResponse response) {
        // ignore if not implemented overriding class
    }

    @Override
    public void onPOIPartialDataResponse(POIPartialDataResponse response) {
        // ignore if not implemented overriding class
    }

    @Override
    public void onPOISearchResponse(POISearchResponse response) {
        // ignore if not implemented overriding class
    }

    /**
     * Fired after the map center changes, with both old and new positions; the default does
     * nothing, so pan events are lost unless a subclass overrides this.
     */
    @Override
    public void onMapMoved(Position oldPosition, Position newPosition) {
        // ignore if not implemented overriding class
    }

    @Override
    public void onMapZoomed(double oldZoomLevel, double newZoomLevel) {
        // ignore if not implemented overriding class
    }

    /**
     * The tap callbacks also carry the overlay hit and its distance from the tap; the defaults
     * ignore all three, so subclasses decide how to react.
     */
    @Override
    public void onMapSingleTap(Position position, Overlay overlay, double distance) {
        // ignore if not implemented overriding class
    }

    @Override
    public void onMapDoubleTap(Position position, Overlay overlay, double distance) {
        // ignore if not implemented overriding class
    }

    @Override
    public void onMapLongPress(Position position, Overlay overlay, double distance) {
        // ignore if not implemented overriding class
    }
}
