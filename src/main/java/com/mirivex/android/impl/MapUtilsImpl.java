/*
 * Converts between screen pixels and Mercator-degree positions using the current view in
 * GeoKitContext, and picks the zoom level that fits a box on screen. Pixel x counts rightward from
 * vx1 and pixel y downward from vy2, so the two conversions invert each other apart from the int
 * truncation in toPixels.
 */
package com.mirivex.android.impl;

import com.mirivex.android.Box;
import com.mirivex.android.MapUtils;
import com.mirivex.android.Point;
import com.mirivex.android.Position;

public class MapUtilsImpl implements MapUtils {

	private GeoKitContext gkContext;
	
	public MapUtilsImpl(GeoKitContext gkContext) {
		this.gkContext = gkContext;
	}
	
	@Override
	public Position fromPixels(Point point) {
		double coordX = gkContext.vx1 + point.getX() * gkContext.pix2deg;
		double coordY = gkContext.vy2 - point.getY() * gkContext.pix2deg;
		return new Position(Position.MERCATOR_DEGREE, coordX, coordY);
	}

	@Override
	public Point toPixels(Position pos) {
		// The casts truncate toward zero, so 12.9 pixels becomes 12.
		double pixX = (pos.getMercatorDegreeX() - gkContext.vx1) * gkContext.deg2pix;
		double pixY = (gkContext.vy2 - pos.getMercatorDegreeY()) * gkContext.deg2pix;
		return new Point((int)pixX, (int)pixY);
	}

	@Override
	public int getBoundsZoomLevel(Box box) {
		double xmax = box.getNorthEast().getMercatorDegreeX();
		double ymax = box.getNorthEast().getMercatorDegreeY();
		double xmin = box.getSouthWest().getMercatorDegreeX();
		double ymin = box.getSouthWest().getMercatorDegreeY();
		// extent of the box
		double lx = Math.abs(xmax - xmin);
		double ly = Math.abs(ymax - ymin);
		
		double r1 = lx / gkContext.width;
		double r2 = ly / gkContext.height;
		double dx;
		if(r1 > r2) {
			dx = lx;
		}
		else {
			dx = r2 * gkContext.width;
		}
		double scale = (dx / gkContext.width) * gkContext.tileSize;
		// Same fitting steps as MapControllerImpl.setState, but when no zooms entry is at least
		// scale the result starts from the last index instead of 0.
		int newZoomLevel = gkContext.zooms.length - 1;
		int i;
		for(i = gkContext.zooms.length - 1; i >= 0; i--){
			if(scale <= gkContext.zooms[i]) {
				newZoomLevel = i;
				break;
			}
		}
		double borderX = gkContext.width - ((lx * gkContext.tileSize) / gkContext.zooms[newZoomLevel]);
		double borderY = gkContext.height - ((ly * gkContext.tileSize) / gkContext.zooms[newZoomLevel]);
		
		if(borderX < 20 || borderY < 20) {
			newZoomLevel--;
		}
		
		if(newZoomLevel < 0) {
			newZoomLevel = 0;
		}
		
		return newZoomLevel;
	}
}
