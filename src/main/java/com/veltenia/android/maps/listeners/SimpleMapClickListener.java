/*
 * MapClickListener that does nothing: clicks return false, so they stay unconsumed, and long
 * clicks are ignored.
 */
package com.veltenia.android.maps.listeners;

import android.location.Location;

/**
 * Simple map click listener implementation.
 *
 */
public class SimpleMapClickListener implements MapClickListener {

	@Override
	public boolean onClick(Location location) {

		return false;
	}

	@Override
	public void onLongClick(Location point) {

		
	}
}
