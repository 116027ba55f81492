/*
 * Adds a filled, outlined circle to the drawable overlay, with a radius equal to the location's
 * accuracy in meters converted to pixels. The circle is painted in layer 0 and the drawable in
 * layer 1, by reusing the parent's layer-0 drawing. The overlay therefore takes two passes and
 * returns false from layer 2 on.
 */
package com.veltenia.android.maps.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import com.veltenia.android.maps.MapViewFacade;
import com.veltenia.android.maps.util.LayoutUtils;

public abstract class GpsOverlay extends DrawableOverlay {
	
	/**
	 * Outline width in pixels, which is also the margin added around the circle's clip box.
	 */
	private static final int STROKE = 2;
	private static final int ANCHOR = 131120;
	
	private int circleBorder;
	private int circleBackground;
	private Paint circleBorderPaint;
	private Paint circleBackgroundPaint;

	public GpsOverlay(Context _context, int _drawableId, int _circleBorder, int _circleBackground) {
		super(_context, _drawableId);
		
		circleBorder = _circleBorder;
		circleBackground = _circleBackground;
		
		circleBorderPaint = new Paint();
		circleBorderPaint.setStyle(Paint.Style.STROKE);
		circleBorderPaint.setStrokeWidth(STROKE);
		circleBorderPaint.setColor(_circleBorder);
		circleBorderPaint.setAntiAlias(true);
		
		circleBackgroundPaint = new Paint();
		circleBackgroundPaint.setStyle(Paint.Style.FILL);
		circleBackgroundPaint.setColor(_circleBackground);
		circleBackgroundPaint.setAntiAlias(true);
	}

	@Override
	public boolean draw(MapViewFacade _mapView, Canvas _canvas, int _layer) {

		boolean success = false;
		
		if(_layer == 1) {
		
			// the drawable is drawn above the accuracy circle
			success = super.draw(_mapView, _canvas, 0);
		}
		else if(_layer == 0) {
			
			Location location = getLocation();
			
			// Without an accuracy, or with an accuracy of 0, no circle is drawn but layer 0 still
			// succeeds; the circle does not check the draw flag.
			if(location != null && location.hasAccuracy()) {
				
				Point point = LayoutUtils.getPoint(_mapView, location, ANCHOR);
				float accuracy = location.getAccuracy();
				
				if(accuracy > 0) {
					
					int radiusPx = _mapView.metersToPixels(accuracy);
					// Example: 25 m at 40 px gives an 80 px square, widened by STROKE on each side
					// to 84 px so the outline's outer half isn't clipped.
					int diameterPx = radiusPx << 1;
					
					int[] inRect = LayoutUtils.layout(point, diameterPx, diameterPx, null, ANCHOR);
	
					inRect[0] -= STROKE;
					inRect[1] -= STROKE;
					inRect[2] += STROKE;
					inRect[3] += STROKE;
					
					if(LayoutUtils.isOnMap(_mapView, inRect)) {
						
						int canvasCount = _canvas.save();
						
						_canvas.clipRect(inRect[0], inRect[1], inRect[2], inRect[3]);
							
						// Fill first, then outline, so the border stays visible on top.
						_canvas.drawCircle(point.x, point.y, radiusPx, circleBackgroundPaint);
						_canvas.drawCircle(point.x, point.y, radiusPx, circleBorderPaint);
							
						_canvas.restoreToCount(canvasCount);
					}
				}
			}
			
			success = true;
		}
		
		return success;
	}

	public int getBorderColor() {

		return circleBorder;
	}
	
	public int getBackgroundColor() {

		return circleBackground;
	}
}
