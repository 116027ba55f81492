/*
 * Places a subclass-supplied view at a map location and, while the overlay is selected, a second
 * details view anchored to it. Drawing takes two passes of MapOverlayView's layer loop: layer 0
 * lays out the marker view and layer 1 the details view, so details appear above every overlay's
 * layer-0 content. A tap on the marker selects the overlay and queues a map animation that runs in
 * the next layer-1 draw. A tap on the details view is replayed into it as synthetic touch events,
 * and any other tap deselects.
 */
package com.veltenia.android.maps.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.veltenia.android.maps.MapOverlayView;
import com.veltenia.android.maps.MapViewFacade;
import com.veltenia.android.maps.util.LayoutUtils;

public abstract class AnnotationOverlay extends MapOverlay {

	/**
	 * Built on the first layer-0 draw and then cached, so later changes to getLocation, getView or
	 * getViewAnchor are not picked up here.
	 */
	private ViewDetails view;
	/**
	 * Non-null exactly while selected; select rebuilds it each time and deselect clears it.
	 */
	private ViewDetails detailsView;
	/**
	 * Target set by moveTo and consumed, then cleared, by the next layer-1 draw, so each selecting
	 * tap animates the map once.
	 */
	private Location animateTo;

	private static class ViewDetails {
		View view;
		Location location;
		int anchor;
	}

	@Override
	public boolean draw(MapViewFacade _mapView, Canvas _canvas, int _layer) {

		boolean success = false;

		if (_layer == 0) {

			if (view == null) {

				view = new ViewDetails();
				view.location = getLocation();

				if (view.location != null) {

					view.view = getView();
					view.anchor = getViewAnchor();
				}
			}

			// If the first lookup found no location, the cached entry stays empty and the marker
			// is never drawn.
			if (view.location != null) {

				if (view.view != null) {
					
					// Measuring needs layout params, so wrap_content is used when the subclass
					// supplied none.
					if(view.view.getLayoutParams() == null)
						view.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

					int[] wh = LayoutUtils.measure(_mapView, view.view, view.anchor);
					int[] bounds = LayoutUtils.layout(LayoutUtils.getPoint(_mapView, view.location, view.anchor), wh[0], wh[1], view.view, view.anchor);

					if (LayoutUtils.isOnMap(_mapView, bounds)) {
						LayoutUtils.draw(_canvas, view.view, bounds);
					}
				}
			}

			success = true;
		} else if (_layer == 1) {

			// An anchor of 0 turns the details view off: it is not drawn here and not hit-tested
			// in onClick or covers.
			if (view != null && view.view != null && detailsView != null && detailsView.view != null && detailsView.anchor != 0) {
				
				if(detailsView.view.getLayoutParams() == null)
					detailsView.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				int[] wh = LayoutUtils.measure(_mapView, detailsView.view, detailsView.anchor);

				if (animateTo != null) {
					
					// The combined height of both views in pixels; when it exceeds half the map
					// height, the animation target is shifted so the popup fits.
					int top = detailsView.view.getMeasuredHeight() + view.view.getMeasuredHeight();
					int middle = _mapView.getMeasuredHeight() / 2;
					
					if (middle < top) {
						
						// we need to move the map down a little in order to display the popup
						double longitude = animateTo.getLongitude();
						double latitudeDelta = top - middle;
						double latitude1 = _mapView.fromPixels(new Point(0, 0)).getLatitude();
						double latitude2 = _mapView.fromPixels(new Point(0, top)).getLatitude();
						
						// The latitude span between screen rows 0 and top, divided by top, gives
						// degrees per pixel, which is then scaled by the pixel shortfall. Example:
						// top 600, middle 400 and a span of 0.06 degrees give 0.0001 per pixel
						// times 200, so 0.02 degrees is added to the target latitude.
						double metersDelta = (latitude1 - latitude2) / top * latitudeDelta;
						latitude1 = animateTo.getLatitude() + metersDelta;
						
						animateTo = new Location(getClass().getSimpleName());
						animateTo.setLongitude(longitude);
						animateTo.setLatitude(latitude1);
					}

					_mapView.animateTo(animateTo);
					animateTo = null;
				}

				int[] bounds = LayoutUtils.layout(LayoutUtils.getPoint(_mapView,
						detailsView.location,
						detailsView.anchor),
						wh[0], wh[1],
						detailsView.view,
						detailsView.anchor,
						view.view,
						view.anchor);

				if (LayoutUtils.isOnMap(_mapView, bounds)) {
					LayoutUtils.draw(_canvas, detailsView.view, bounds);
				}
			}

			success = true;
		}

		return success;
	}
	
	@Override
	public boolean onClick(MapViewFacade _mapView, Point _point) {

		boolean success = true;
		
		// The overlay view is set by MapOverlayView.addOverlay, so this requires the overlay to be
		// added first; the delayed invalidate redraws 100 ms after the tap.
		final MapOverlayView overlayView = getOverlayView();
		
		overlayView.postDelayed(new Runnable() {

			@Override
			public void run() {
				
				overlayView.invalidate();
				
			}
			
		}, 100);
		
		if(_point != null) {
			
			Rect rect = new Rect();
			
			// The details view is tested first because it lies above the marker; if it doesn't
			// consume the tap, the marker is still tested.
			if(detailsView != null && detailsView.anchor != 0 && detailsView.view != null) {
				
				detailsView.view.getHitRect(rect);
				
				if(rect.contains(_point.x, _point.y)) {
					
					// The tap is converted to coordinates relative to the view's hit rectangle
					// before it is replayed.
					if(dispatchTap(_mapView, detailsView.view, _point.x - rect.left, _point.y - rect.top))
						return success;
				}
			}
			
			if(view != null && view.view != null) {
				
				view.view.getHitRect(rect);
				
				if(rect.contains(_point.x, _point.y)) {
					
					moveTo(_mapView);
					
					return success;
				}
				
			}
		}
		
		// Reached for taps outside both views, so every annotation a tap misses loses its
		// selection.
		deselect(_mapView);
		
		return false;
	}
	
	@Override
	public boolean covers(Point _point) {
		
		if(_point != null) {
			
			Rect rect = new Rect();
			
			if(detailsView != null && detailsView.anchor != 0 && detailsView.view != null) {
				
				detailsView.view.getHitRect(rect);
				
				if(rect.contains(_point.x, _point.y)) {
					
					return true;
				}
			}
			
			if(view != null && view.view != null) {
				
				view.view.getHitRect(rect);
				
				if(rect.contains(_point.x, _point.y)) {
					
					return true;
				}
				
			}
		}
		
		return false;
	}

	public boolean dispatchTap(MapViewFacade _mapView, View _view, float _x, float _y) {

		// A down event and an up event, stamped 10 ms and 5 ms in the past, are replayed; only the
		// up event's result decides whether the tap counts as handled.
		long time = SystemClock.uptimeMillis();

		// fake a click event
		_view.dispatchTouchEvent(MotionEvent.obtain(time - 10, time - 10, MotionEvent.ACTION_DOWN, _x, _y, 0));

		if (_view.dispatchTouchEvent(MotionEvent.obtain(time - 5, time - 5, MotionEvent.ACTION_UP, _x, _y, 0))) {
			MapAdapterOverlay.attachForClick(_mapView, _view);

			_mapView.requestLayout();

			return true;
		}

		return false;
	}
	
	public void moveTo(MapViewFacade _mapView) {

		select(_mapView);
		
		// After select, detailsView exists whenever getLocation is non-null, so the marker's
		// cached location serves only as the fallback.
		if (detailsView != null) {

			animateTo = detailsView.location;
		}
		else if (view != null) {

			animateTo = view.location;
		}
	}

	public void deselect(MapViewFacade _mapView) {
		
		detailsView = null;
		
		_mapView.requestLayout();
	}

	public void select(MapViewFacade _mapView) {

		detailsView = null;
		Location location = getLocation();

		if (location != null) {
			detailsView = new ViewDetails();
			detailsView.location = location;
			detailsView.view = getDetailsView();
			detailsView.anchor = getDetailsViewAnchor();
		}
		
		// The map view is notified and a layout requested even when getLocation is null and
		// nothing ends up selected.
		_mapView.select(this);
		_mapView.requestLayout();
	}

	public boolean selected() {

		return detailsView != null;
	}

	/**
	 * Gets the location of the item on the map.
	 * @return
	 */
	public abstract Location getLocation();

	/**
	 * Gets the view at location.
	 * @return
	 */
	public abstract View getView();

	/**
	 * Gets the details view at location.
	 * @return
	 */
	public abstract View getDetailsView();

	/**
	 * Gets the anchor location of the view.
	 * @return
	 */
	public abstract int getViewAnchor();

	/**
	 * Gets the anchor location of the details view.
	 * @return
	 */
	public abstract int getDetailsViewAnchor();
}
