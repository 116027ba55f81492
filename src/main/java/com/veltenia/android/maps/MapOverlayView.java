package com.veltenia.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.veltenia.android.maps.overlays.MapOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent view that stacks MapOverlay instances over the map, draws them in layers and
 * forwards taps to them in reverse add order.
 */
public class MapOverlayView extends View {

	private List<MapOverlay> overlays = new ArrayList<MapOverlay>();
	private MapViewFacade mapView;

	public MapOverlayView(Context context, MapViewFacade mapView) {
		super(context);
		this.mapView = mapView;
	}

	/**
	 * Removes an overlay from this view.
	 * @param overlay
	 */
	public void removeOverlay(MapOverlay overlay) {
		
		// The overlay is detached even if it was never in the list, so its view reference is
		// always cleared.
		overlays.remove(overlay);
		overlay.setOverlayView(null);
		
		invalidate();
	}

	/**
	 * Adds and overlay to this view.
	 * @param overlay
	 */
	public void addOverlay(MapOverlay overlay)
	{
		overlays.add(overlay);
		overlay.setOverlayView(this);
		
		invalidate();
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	
    	// Takes the full size offered by the parent, whatever the measure mode.
    	setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		// Every overlay draws layer 0 first, then layer 1 and so on, so higher layers of one
		// overlay land above lower layers of all others; drawing stops at the first layer no
		// overlay accepts.
		int layer = 0;
		
		// draw layer after layer until no overlay has anything left to draw
		while(true) {
			
			boolean success = false;
			
			for (MapOverlay overlay : overlays) {
				
				success |= overlay.draw(mapView, canvas, layer);
			}
			
			if(!success)
				break;
			else
				++layer;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		invalidate();
		
		// TODO: calculate if we should return the event here. Use that information below.
		
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		invalidate();
		
		return super.onTouchEvent(event);
	}
	
	public boolean tap(Point point) {
		
		// Visits the last added, topmost overlay first; every overlay is still offered the tap
		// even after one handles it.
		for(int o = overlays.size() - 1; o >= 0; --o) {
			
			MapOverlay overlay = overlays.get(o);
			
			if (overlay.onClick(mapView, point)) {
				
				point = null;
			}
		}
		
		invalidate();
		
		// if point is not null we did not handle click in any overlay and want event to be passed through
		return point == null;
	}

	/**
	 * True as soon as any overlay claims the point; an empty list never covers anything.
	 */
	public boolean covers(Point point) {
		
		for(int o = overlays.size() - 1; o >= 0; --o) {
			
			MapOverlay overlay = overlays.get(o);
			
			if (overlay.covers(point)) {
				
				return true;
			}
		}
		
		return false;
	}
}
