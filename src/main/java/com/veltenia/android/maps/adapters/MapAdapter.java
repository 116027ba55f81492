package com.veltenia.android.maps.adapters;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltenia.android.maps.listeners.MapAdapterListener;

/**
 * Base adapter whose items are placed on the map by location; the selected and details views are
 * optional and default to none.
 */
public abstract class MapAdapter extends BaseAdapter {
	
    private MapAdapterListener mapAdapterListener;

	/**
	 * Gets the location at a specific index in the adapter.
	 * @param index
	 * @return
	 */
	public abstract Location getLocation(int index);
	
	/**
	 * Gets the selected view at a specific position.
	 * @param index
	 * @param view
	 * @param parent
	 * @return
	 */
    public View getSelectedView(int index, View view, ViewGroup parent) {
    	
    	// Returning null means the item has no separate selected look.
    	return null;
    }
	
	/**
	 * Returns the anchor to use for the view.
	 * @param index
	 * @return
	 */
	public int getViewAnchor(int index) {
		
		// Default anchor flags for the item view; the value is handed on as it stands to the
		// layout code.
		return 131106;
	}
	
	public View getDetailsView(int index, View view, ViewGroup parent) {
		
		return null;
	}
	
	/**
	 * An anchor of 0 is treated by AnnotationOverlay as no details view, so by default no details
	 * are shown.
	 */
	public int getDetailsViewAnchor(int i) {
		
		return 0;
	}

	/**
	 * Sets the map adapter listener.
	 * @param _mapAdapterListener
	 */
	public void setMapAdapterListener(MapAdapterListener _mapAdapterListener) {

		mapAdapterListener = _mapAdapterListener;
	}

	/**
	 * Gets the map adapter listener.
	 * @return
	 */
	public MapAdapterListener getMapAdapterListener() {

		return mapAdapterListener;
	}
}
