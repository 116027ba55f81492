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
import com.veltenia.android.maps.adapters.MapAdapter;
import com.veltenia.android.maps.listeners.MapAdapterListener;
import com.veltenia.android.maps.util.LayoutUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the adapter's markers on layer 0 and the selected item's details view on layer 1, and
 * routes taps to the details view or the topmost marker under the point.
 */
public class MapAdapterOverlay extends MapOverlay {

	private ViewDetails selectedView;
	private ViewDetails detailsView;
	
	/**
	 * Keyed by adapter position. Holds only markers laid out on the map plus the selected one, so
	 * hit tests in onClick and covers never see off-screen markers.
	 */
	private Map<Integer, ViewDetails> visiblePins = new HashMap<Integer, ViewDetails>();

	/**
	 * Set when a marker is selected and consumed by the next layer 1 draw, because the details
	 * view must be measured before the target can be shifted to fit it.
	 */
	private Location animateTo;
	private Runnable animateToRunnable;

	private boolean showAfter = false;

	private MapAdapter adapter;

	public MapAdapterOverlay(MapAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * <p>
	 * Creates an overlay that can be displayed on top of a map.
	 * </p>
	 * 
	 * @param adapter
	 *            The backing adapter from which markers and views can be
	 *            inflated.
	 * @param showAfter
	 *            if true, the details view will be shown after the map has
	 *            animated to the selected marker. The default (or false) will
	 *            be to show the view before navigating to it.
	 */
	public MapAdapterOverlay(MapAdapter adapter, boolean showAfter) {
		this(adapter);
		this.showAfter = showAfter;
	}

	public MapAdapter getAdapter() {
		return adapter;
	}

	@Override
	public boolean draw(MapViewFacade mapView, Canvas canvas, int shadow) {

		boolean result = false;

		if (shadow == 0) {
			if (adapter != null) {
				int count = adapter.getCount();
				if (0 < count) {
					int i;
					int[] selectedLp = null;
					
					// Setup marker views e.g. measure and create layout params
					for (i = 0; i < count; i++) {
						// The adapter is asked for the view, location and anchor on every draw,
						// and a cached entry only offers its view for reuse.
						ViewDetails cached = visiblePins.get(i);
						ViewDetails vd = new ViewDetails();
						vd.position = i;
						vd.location = adapter.getLocation(i);
						if (null != vd.location) {
							vd.view = adapter.getView(i, null != cached ? cached.view : null, null);
							vd.anchor = adapter.getViewAnchor(i);
						}
						
						// Items without a location are never drawn or cached, so they cannot be
						// tapped.
						if (null != vd.location && null != vd.view) {
							if (null == vd.view.getLayoutParams()) {
								// Measuring and laying out need layout params, so adapter views
								// that arrive without any get WRAP_CONTENT.
								vd.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							}

							// ensure that the size and position of the view is up to date
							int[] wh = LayoutUtils.measure(mapView, vd.view, vd.anchor);
							int[] lp = LayoutUtils.layout(LayoutUtils.getPoint(mapView, vd.location, vd.anchor), wh[0], wh[1], vd.view, vd.anchor);

							// cache visible markers
							if ((null != detailsView) && detailsView.position == vd.position) {

								// cache the selected view for drawing last and on top
								selectedView = vd;
								selectedLp = lp;

								// keep the selected marker view for later draw
								visiblePins.put(i, vd);

							} else if (LayoutUtils.isOnMap(mapView, lp)) {

								// draw the marker view
								LayoutUtils.draw(canvas, vd.view, lp);

								// cache and update the visible marker view
								visiblePins.put(i, vd);

							} else {
								// Markers that move off the map are dropped so they stop taking
								// taps.
								visiblePins.remove(i);
							}
						} else {
							visiblePins.remove(i);
						}
					}
					
					// draw the selected view on top of all other views
					if ((null != selectedView) && (null != selectedLp)) {
						LayoutUtils.draw(canvas, selectedView.view, selectedLp);
					}
				}
			}

			// default return value
			result = true;
		} else if (shadow == 1) {
			// An anchor of 0 means the details view is not drawn at all.
			if (null != detailsView && null != detailsView.view && 0 != detailsView.anchor) {
				if (null == detailsView.view.getLayoutParams()) {
					detailsView.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}

				int[] wh = LayoutUtils.measure(mapView, detailsView.view, detailsView.anchor);
				if (null != animateTo) {
					// The marker height is added because the details view sits on top of the
					// marker.
					int height = detailsView.view.getMeasuredHeight() + selectedView.view.getMeasuredHeight();

					// does not matter if the map height is odd
					int half = mapView.getMeasuredHeight() / 2;

					// If the details view plus marker is taller than half the map, the target is
					// moved by the overflow so the whole stack fits on screen. For example, with a
					// height of 500 and half of 400, the target moves by the latitude span of 100
					// pixels.
					if (half < height) {

						double longitude = animateTo.getLongitude();
						double diff = (height - half);
						double zero = mapView.fromPixels(new Point(0, 0)).getLatitude();
						double h = mapView.fromPixels(new Point(0, height)).getLatitude();
						// (zero - h) / height gives degrees of latitude per pixel at the current
						// zoom, and multiplying by diff turns the overflow into a latitude offset.
						double latitude = animateTo.getLatitude() + ((zero - h) / height) * diff;

						// create a new location
						animateTo = new Location(getClass().getSimpleName());
						animateTo.setLongitude(longitude);
						animateTo.setLatitude(latitude);
					}

					mapView.animateTo(animateTo, animateToRunnable);
					// Both fields are cleared so the animation starts only once for each
					// selection.
					animateTo = null;
					animateToRunnable = null;
				}

				int[] lp = LayoutUtils.layout(LayoutUtils.getPoint(mapView, detailsView.location, detailsView.anchor), wh[0], wh[1], detailsView.view, detailsView.anchor, selectedView.view, selectedView.anchor);

				// When showAfter is set, draw stays false until the animation runnable sets it to
				// true.
				if (LayoutUtils.isOnMap(mapView, lp) && detailsView.draw != false) {
					// draw the details view
					LayoutUtils.draw(canvas, detailsView.view, lp);
				}
			}

			result = true;
		}

		return result;
	}

	@Override
	public boolean onClick(MapViewFacade mapView, Point point) {

		boolean result = true;

		final MapOverlayView overlayView = getOverlayView();
		// Redraws 100 ms after the tap, whatever the tap hit.
		overlayView.postDelayed(new Runnable() {

			@Override
			public void run() {
				overlayView.invalidate();
			}
		}, 100);

		if (null != point && null != adapter && 0 < adapter.getCount()) {

			Rect r = new Rect();
			if (null != detailsView && 0 != detailsView.anchor && null != detailsView.view) {
				detailsView.view.getHitRect(r);
				if (r.contains(point.x, point.y)) {
					// Coordinates are made relative to the view's hit rect, as dispatchTap
					// expects.
					if (dispatchTap(mapView, detailsView.view, point.x - r.left, point.y - r.top)) {
						return result;
					}
				}
			}

			// check all visible markers for a click (iterate backwards, last
			// drawn make contact first)
			int count = adapter.getCount();
			if (0 < count && null != visiblePins && !visiblePins.isEmpty()) {
				int i;
				// Higher positions are drawn later and so lie on top, which means searching
				// backwards finds the topmost marker first.
				for (i = (count - 1); 0 <= i; i--) {
					ViewDetails vd = visiblePins.get(i);
					if (null != vd) {
						vd.view.getHitRect(r);
						if (r.contains(point.x, point.y)) {
							moveToSelected(mapView, vd.position, showAfter);
							return result;
						}
					}
				}
			}
		}

		// A tap that misses every marker clears the selection and leaves the event unhandled.
		setSelected(mapView, -1);

		return false;
	}

	@Override
	public boolean covers(Point point) {

		boolean result = false;

		if (null != point && null != adapter && 0 < adapter.getCount()) {
			Rect r = new Rect();

			if (null != detailsView && 0 != detailsView.anchor && null != detailsView.view) {
				detailsView.view.getHitRect(r);
				if (r.contains(point.x, point.y)) {
					return true;
				}
			}

			// check all visible markers. iterate backwards
			int count = adapter.getCount();
			if (0 < count && null != visiblePins && !visiblePins.isEmpty()) {
				int i;
				for (i = (count - 1); 0 <= i; i--) {
					ViewDetails vd = visiblePins.get(i);
					if (null != vd) {
						vd.view.getHitRect(r);
						if (r.contains(point.x, point.y)) {
							result = true;
							break;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * <p>
	 * Performs an emulation of what a touch event on a UI element
	 * looks like.
	 * </p>
	 * 
	 * @param view The view to emulate a touch on.
	 * @param tapX The x coordinate (relative to the view)
	 * @param tapY THe y coordinate (relative to the view)
	 * @return True if the tap was consumed, otherwise false.
	 */
	public boolean dispatchTap(MapViewFacade mapView, View view, float tapX, float tapY) {
		long now = SystemClock.uptimeMillis();

		// Simulate touch events
		view.dispatchTouchEvent(MotionEvent.obtain(now - 10, now - 10, MotionEvent.ACTION_DOWN, tapX, tapY, 0));
		boolean touched = view.dispatchTouchEvent(MotionEvent.obtain(now - 5, now - 5, MotionEvent.ACTION_UP, tapX, tapY, 0));
		if (touched) {
			attachForClick(mapView, view);

			// ensure a relayout for other listeners that observe
			// layout changes in the mapview
			mapView.requestLayout();
		}

		return touched;
	}

	/**
	 * Since Android 7 a view outside any window keeps the click that its touch posts until it is
	 * attached, and drops it when detached: a view drawn onto the map is attached, unseen, to the
	 * map view until that click has run.
	 */
	static void attachForClick(final MapViewFacade mapView, final View view) {
		if (view.getParent() == null && mapView instanceof ViewGroup) {
			final int visibility = view.getVisibility();
			view.setVisibility(View.INVISIBLE);
			((ViewGroup) mapView).addView(view);
			((ViewGroup) mapView).post(new Runnable() {
				public void run() {
					((ViewGroup) mapView).removeView(view);
					view.setVisibility(visibility);
				}
			});
		}
	}

	private void moveToSelected(final MapViewFacade mapView, final int position, boolean showAfter) {
		if (showAfter) {

			// transition to the proposed selected state without drawing the details view
			setSelected(mapView, position, false);

			// initiate animation for what the selected state looks like
			animateTo = (null != detailsView) ? detailsView.location : null;

			// show the details view once the animation has finished
			animateToRunnable = new Runnable() {

				@Override
				public void run() {
					if (null != detailsView) {
						detailsView.draw = true;
						mapView.invalidate();
					}
				}
			};
		} else {
			setSelected(mapView, position);
			animateTo = (null != detailsView) ? detailsView.location : null;
		}
	}

	public void moveToSelected(MapViewFacade mapView, int position) {
		moveToSelected(mapView, position, false);
	}

	/**
	 * <p>
	 * Sets the selected state of a specified id.
	 * </p>
	 * 
	 * @param id The id to set the selected state on.
	 */
	public void setSelected(MapViewFacade mapView, long id) {
		for (int i = 0; i < adapter.getCount(); i++) {
			long itemId = adapter.getItemId(i);
			if (itemId == id) {
				setSelected(mapView, i, true);
				break;
			}
		}
	}

	public void setSelected(MapViewFacade mapView, int position) {
		setSelected(mapView, position, true);
	}

	private void setSelected(MapViewFacade mapView, int position, boolean draw) {

		// create a new details view
		detailsView = null;
		// Any earlier selection is dropped before the listener is told about the change.
		selectedView = null;

		MapAdapterListener mapAdapterListener = adapter.getMapAdapterListener();
		if (null != mapAdapterListener) {
			mapAdapterListener.onChangeSelected(adapter, position);
		}

		// position outside of range means remove existing views and reset
		// cached variables
		if (0 <= position && position < adapter.getCount()) {

			Location location = adapter.getLocation(position);
			if (null != location) {

				detailsView = new ViewDetails();
				detailsView.position = position;
				detailsView.location = location;
				detailsView.view = adapter.getDetailsView(position, null, null);
				detailsView.anchor = adapter.getDetailsViewAnchor(position);
				detailsView.draw = draw;
			}
		}

		mapView.setSelected(this, position);
		mapView.requestLayout();
	}

	public int getSelected() {
		// Returns -1 when nothing is selected.
		return (null != detailsView) ? detailsView.position : -1;
	}

	public int getCount() {
		return (adapter != null ? adapter.getCount() : 0);
	}

	private static class ViewDetails {
		Location location;
		int anchor;
		View view;
		int position;
		boolean draw;
	}
}
