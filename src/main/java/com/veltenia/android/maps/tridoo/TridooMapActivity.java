/*
 * Base Android activity that creates one GeoKit in onCreate, binds it to a TridooMapView passed to
 * setMapView, and forwards resume, pause and destroy to it. The map's center location and zoom
 * level are saved in onSaveInstanceState, read back in onCreate, and reapplied once the window is
 * attached.
 */
package com.veltenia.android.maps.tridoo;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.veltenia.android.maps.MapActivityFacade;
import com.veltenia.android.maps.MapViewFacade;
import com.mirivex.android.GeoKit;

/**
 * A base activity for Tridoo based maps.
 *
 *
 */
public abstract class TridooMapActivity extends FragmentActivity implements MapActivityFacade {

    private static final String STATE_CENTER_LOCATION = "centerLocation";
    private static final String STATE_ZOOM_LEVEL = "zoomLevel";

    private Location mCenterLocation;
    private int mZoomLevel;
    /**
     * A Tridoo abstraction
     */
    private GeoKit mGeoKit;
    /**
     * The map view that is passed in, integration with the Tridoo backends
     * is done by GeoKit
     */
    private MapViewFacade mMapView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mCenterLocation = savedInstanceState.getParcelable(STATE_CENTER_LOCATION);
            // A bundle without a zoom entry yields -1, which makes onAttachedToWindow skip the
            // restore.
            mZoomLevel = savedInstanceState.getInt(STATE_ZOOM_LEVEL, -1);
        }

        // shared handler for the Tridoo models
        Handler handler = new Handler();
        // setMapView uses mGeoKit without a null check, so calling it before onCreate would throw
        // a NullPointerException.
        mGeoKit = new GeoKit(TridooMapActivity.this, handler);
        if (mMapView != null && mMapView instanceof TridooMapView) {
            TridooMapView map = (TridooMapView) mMapView;
            mGeoKit.attachToView(map);
            map.setGeoKit(mGeoKit);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        //Only do this stuff if we set a location and a zoom level
        if (mMapView instanceof View && mCenterLocation != null && ((mCenterLocation.getLongitude() != 0) || mCenterLocation.getLatitude() != 0) && mZoomLevel != -1) {
            // Posting runs moveTo and setZoomLevel later on the view's message queue rather than
            // during the attach callback; a restored center of exactly 0,0 latitude and longitude
            // counts as unset and is not reapplied.
            final ViewGroup view = (ViewGroup) mMapView;
            view.post(new Runnable() {
                public void run() {
                    mMapView.moveTo(mCenterLocation);
                    mMapView.setZoomLevel(mZoomLevel);
                }
            });
        }
    }

    @Override
    public final boolean supportsRoutes() {
        return true;
    }

    @Override
    public void setMapView(MapViewFacade mapView) {
        // The view is stored before the type check, so a rejected non-Tridoo view is still
        // returned by getMapView after the exception.
        mMapView = mapView;

        if (!(mapView instanceof TridooMapView)) {
            throw new RuntimeException("can't have a non tridoo view here");
        }

        TridooMapView tridooMapView = (TridooMapView) mapView;
        // The GeoKit is attached to the view and the view is given the GeoKit, so they are linked
        // in both directions.
        mGeoKit.attachToView(tridooMapView);
        tridooMapView.setGeoKit(mGeoKit);
    }

    @Override
    public MapViewFacade getMapView() {
        return mMapView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GeoKit follows the activity lifecycle: resumed here, paused in onPause, stopped in
        // onDestroy.
        mGeoKit.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGeoKit.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mGeoKit.stop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Save location and zoom level
        if (mMapView != null) {
            // These values are read back in onCreate under the same two keys.
            Location centerLocation = mMapView.getLocation();
            outState.putParcelable(STATE_CENTER_LOCATION, centerLocation);
            outState.putInt(STATE_ZOOM_LEVEL, mMapView.getZoomLevel());
        }
    }
}
