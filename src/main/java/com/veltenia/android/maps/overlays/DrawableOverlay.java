/*
 * Draws one resource drawable at a location and anchor, in layer 0 only, and treats taps inside
 * its drawn bounds as clicks. The bounds set while drawing are what onClick and covers test, so
 * hit testing follows the last draw. getLocation and onClick() default to null and false.
 */
package com.veltenia.android.maps.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.veltenia.android.maps.MapViewFacade;
import com.veltenia.android.maps.util.Anchor;
import com.veltenia.android.maps.util.LayoutUtils;

public class DrawableOverlay extends MapOverlay {

	private static final int DEFAULT_ANCHOR = 131120;

	private Drawable drawable;
	private int drawableId;
	
	private int anchor;
	private boolean draw = true;
	
	public DrawableOverlay(Context _context, int _drawableId, int _anchor) {
		super();
		
		drawableId = _drawableId;
		drawable = _context.getResources().getDrawable(_drawableId);
		anchor = _anchor;
	}
	
	public DrawableOverlay(Context _context, int _drawableId) {
		this(_context, _drawableId, DEFAULT_ANCHOR);
	}

	@Override
	public boolean draw(MapViewFacade _mapView, Canvas _canvas, int _layer) {
		
		boolean success = false;
		
		if(_layer == 0) {
			
			// Layer 0 reports success even when the overlay is hidden or unplaced, so it always
			// takes exactly one pass.
			success = true;
			
			if(draw()) {
				
				Location location = getLocation();
				
				// The anchor's PARENT_MAP bit allows drawing with no location; the position then
				// comes from the anchor alone.
				if(location != null || (anchor & Anchor.PARENT_MAP) == Anchor.PARENT_MAP) {
					
					Point point = LayoutUtils.getPoint(_mapView, location, anchor);
					int[] inRect = LayoutUtils.layout(point, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), null, anchor);
					
					// Bounds are set before the on-map check, so hit tests follow the last
					// computed position even when it lay off screen.
					drawable.setBounds(inRect[0], inRect[1], inRect[2], inRect[3]);
					
					if(LayoutUtils.isOnMap(_mapView, inRect)) {
							
						int cc = _canvas.save();
						
						// Clipping keeps the drawable from painting outside its computed box.
						_canvas.clipRect(inRect[0], inRect[1], inRect[2], inRect[3]);
							
						drawable.draw(_canvas);
							
						_canvas.restoreToCount(cc);
					}
				}
			}
		}
		
		return success;
	}
	
	@Override
	public boolean onClick(MapViewFacade _mapView, Point _point) {

		if(_point != null) {
			
			Rect rect = drawable.getBounds();
			
			if(rect != null) {
				
				if(rect.contains(_point.x, _point.y)) {
					
					return onClick();
				}
			}
		}
		
		return false;
	}
	
	@Override
	public boolean covers(Point _point) {
		
		if(_point != null) {
			
			Rect rect = drawable.getBounds();
			
			if(rect != null) {
				
				if(rect.contains(_point.x, _point.y)) {
					
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Called for taps inside the bounds; returning false leaves the tap unhandled.
	 */
	public boolean onClick() {
		
		return false;
	}
	
	public Location getLocation() {

		return null;
	}
	
	/**
	 * Stores the flag read by draw() and hands the same value to the map view.
	 */
	public final void setDraw(MapViewFacade _mapView, boolean _draw) {

		draw = _draw;
		_mapView.setDraw(this, _draw);
	}
	
	public final boolean draw() {

		return draw;
	}
	
	public int getAnchor() {
		
		return anchor;
	}
	
	public Drawable getDrawable() {

		return drawable;
	}
	
	public int getDrawableId() {

		return drawableId;
	}
}
