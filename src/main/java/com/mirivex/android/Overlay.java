/*
 * Contract for drawable map items, giving render info, bounds, position, anchor and an optional
 * Android View. It also exposes selection and info-button flags, plus hooks to redraw an area,
 * reload with a Context and toggle visibility.
 */
package com.mirivex.android;

import android.content.Context;
import android.view.View;

import com.mirivex.android.impl.draw.RenderInfo;

public interface Overlay {

	public RenderInfo getRenderInfo();

	public Box getBounds();

	public void redraw(Box area);

	public Position getPosition();

	public boolean displayMoreInfoButton();

	public String infoSubTitle();

	public boolean isSelectable();

	public Point getAnchor();
	
	public View getView();
	
	public boolean isResizable();
	
	public void reload(Context c);

	public void setVisibility(boolean b);

}
