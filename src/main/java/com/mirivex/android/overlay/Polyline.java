/*
 * Describes a line overlay as one RenderInfo built from positions, a parallel array of per-point
 * levels and rendering options. Both constructors go through init: one takes positions and levels
 * from a Route's geometry, the other gives every point level 255. The other Overlay queries return
 * fixed null or false values, and setVisibility writes into the RenderInfo.
 */
package com.mirivex.android.overlay;

import android.content.Context;
import android.view.View;

import com.mirivex.android.Box;
import com.mirivex.android.Overlay;
import com.mirivex.android.Point;
import com.mirivex.android.Position;
import com.mirivex.android.api.Route;
import com.mirivex.android.impl.draw.RenderInfo;

import java.util.Arrays;
import java.util.Properties;

public class Polyline implements Overlay{

	private RenderInfo rInfo;
	public static final String FILL_COLOR = "fill_color";
	public static final String STROKE_COLOR = "stroke_color";
	public static final String STROKE_WIDTH = "stroke_width";
	
	public Polyline (Route route, Properties renderingOptions){
		init(route.getGeometryPositions(), route.getGeometryLevels(), renderingOptions);
	}
	
	public Polyline (Position[] posArray, Properties renderingOptions){
		int [] levels = new int [posArray.length];
		// There is one level per position, so both arrays keep the same length; for example, three
		// positions give levels {255, 255, 255}.
		Arrays.fill(levels, 255);
		init (posArray, levels, renderingOptions);
	}
	
	private void init (Position[] posArray, int[] levels, Properties renderingOptions){
		try {
			this.rInfo = new RenderInfo(posArray, levels, renderingOptions);
		} catch(Exception ex){
			// A failure is only printed and leaves rInfo null, which getRenderInfo then returns.
			ex.printStackTrace();
		}
	}
		
	@Override
	public void reload(Context context) {
	}
	
	@Override
	public boolean displayMoreInfoButton() {
		return false;
	}

	@Override
	public Point getAnchor() {
		return null;
	}

	@Override
	public Box getBounds() {
		return null;
	}

	@Override
	public Position getPosition() {
		return null;
	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public String infoSubTitle() {
		return null;
	}

	@Override
	public boolean isResizable() {
		return false;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public void redraw(Box bounds) {
	}
	
	@Override
	public RenderInfo getRenderInfo() {
		return this.rInfo;
	}

	@Override
	public void setVisibility(boolean isVisible) {
		this.rInfo.isVisible = isVisible;
	}	
}
