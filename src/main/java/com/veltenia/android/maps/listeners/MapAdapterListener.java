/*
 * Callback that receives the adapter and position when an adapter's selection changes.
 */
package com.veltenia.android.maps.listeners;

import com.veltenia.android.maps.adapters.MapAdapter;

/**
 * Map adapter listener.
 *
 */
public interface MapAdapterListener {

	public void onChangeSelected(MapAdapter _mapAdapter, int _position);
}
