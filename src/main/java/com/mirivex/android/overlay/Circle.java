/*
 * Describes a circle overlay entirely through one RenderInfo built from a centre position, radius
 * and rendering options. The other Overlay queries return fixed null or false values, so a
 * renderer gets everything it draws from getRenderInfo, and setVisibility writes straight into
 * that same RenderInfo.
 */
package com.mirivex.android.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.mirivex.android.Box;
import com.mirivex.android.Overlay;
import com.mirivex.android.Point;
import com.mirivex.android.Position;
import com.mirivex.android.impl.draw.RenderInfo;

import java.util.Properties;

public class Circle implements Overlay{

	private RenderInfo rInfo;
	public static final String FILL_COLOR = "fill_color";
	public static final String STROKE_COLOR = "stroke_color";
	public static final String PULSE_DURATION = "pulse_duration";
	
	public Circle(Position pos, float radius, boolean isSelectable, Properties renderingOptions){
		try {
			this.rInfo = new RenderInfo(pos, radius, renderingOptions);
		} catch(Exception ex){
			// If building the RenderInfo throws, the exception is only printed and rInfo stays
			// null, so getRenderInfo then returns null.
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
	
	public Bitmap getBitmap(){
		return null;
	}
	
	@Override
	public RenderInfo getRenderInfo() {
		return this.rInfo;
	}

	@Override
	public void setVisibility(boolean isVisible) {
		// Visibility is kept on the RenderInfo rather than in this class, so whoever holds that
		// object sees the change.
		this.rInfo.isVisible = isVisible;
	}	
}
