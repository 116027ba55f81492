/*
 * FrameLayout that hosts the map surface; init clears any children and adds a new GLWorldView
 * filling the frame, which GeoKit.attachToView then links to its context.
 */
package com.mirivex.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mirivex.android.impl.draw.GLWorldView;

public class GeoKitView extends FrameLayout {

	public GLWorldView worldView;

	public GeoKitView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init() {
		removeAllViews();
		worldView = new GLWorldView(getContext());
		worldView.setLayoutParams(new LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		addView(worldView);
	}
}
