/*
 * Moves the selection of a route overlay one position at a time, forward or back, using the base
 * overlay's item count and current selection. It also narrows the adapter getter to a
 * RouteAdapter.
 */
package com.veltenia.android.maps.overlays;

import com.veltenia.android.maps.MapViewFacade;
import com.veltenia.android.maps.adapters.RouteAdapter;

public class RouteAdapterOverlay extends MapAdapterOverlay {

	public RouteAdapterOverlay(RouteAdapter adapter) {
		super(adapter);
	}

	/**
	 * With nothing selected (getSelected gives -1), selection starts at position 0. At the last
	 * position, for example 4 of a count of 5, it returns false and keeps the selection.
	 */
	public boolean selectNext(MapViewFacade mapView) {
		int count = getCount();

		if (0 < count) {
			int selected = getSelected();
			if (selected < 0) {
				setSelected(mapView, 0);
				return true;
			} else if ((selected + 1) < count) {
				setSelected(mapView, selected + 1);
				return true;
			}
		}

		return false;
	}

	/**
	 * With nothing selected, selection starts at the last position, count - 1. At position 0 it
	 * returns false.
	 */
	public boolean selectPrev(MapViewFacade mapView) {
		int count = getCount();

		if (0 < count) {
			int selected = getSelected();
			if (selected < 0) {
				setSelected(mapView, count - 1);
				return true;
			} else if ((selected - 1) >= 0) {
				setSelected(mapView, selected - 1);
				return true;
			}
		}

		return false;
	}

	/**
	 * The cast holds because the only constructor passes a RouteAdapter to the base class, which
	 * sets its adapter only in its constructors.
	 */
	@Override
	public RouteAdapter getAdapter() {
		return (RouteAdapter) super.getAdapter();
	}

}
