package com.veltenia.android.maps.overlays;

import android.graphics.Canvas;
import android.graphics.Point;

import com.veltenia.android.maps.MapOverlayView;
import com.veltenia.android.maps.MapViewFacade;

/**
 * <p>
 * Overlay class for a {@link MapOverlayView}
 * </p>
 * 
 * @see MapOverlayView
 */
public abstract class MapOverlay {

	private MapOverlayView overlayView;

	public void setOverlayView(MapOverlayView overlayView) {
		this.overlayView = overlayView;
	}

	protected MapOverlayView getOverlayView() {
		return overlayView;
	}

	/**
	 * Draws the overlay
	 * 
	 * @param mapView
	 *            The map view that contains this overlay.
	 * @param canvas
	 *            Canvas to draw the overlay onto
	 * @param shadow
	 *            The layer to draw
	 * @return true if this overlay handles the layer; false otherwise.
	 */
	public abstract boolean draw(MapViewFacade mapView, Canvas canvas, int shadow);

	/**
	 * Handles a tap event
	 * 
	 * @param mapView
	 *            The map view that contains this overlay.
	 * @param point
	 *            The point of the tap.
	 * @return true if this overlay handles the event; false otherwise.
	 */
	public abstract boolean onClick(MapViewFacade mapView, Point point);

	/**
	 * Reports whether a point lies on anything this overlay draws, without handling it as a tap.
	 */
	public abstract boolean covers(Point point);
}
