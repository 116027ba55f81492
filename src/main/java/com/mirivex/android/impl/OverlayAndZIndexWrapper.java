/*
 * Pairs an Overlay with its zIndex; MapOverlayHandlerImpl.updateOverlay rewrites zIndex in place.
 */
package com.mirivex.android.impl;

import com.mirivex.android.Overlay;

/**
 * Temporary data for an Overlay
 */
public class OverlayAndZIndexWrapper {
	public Overlay overlay;
	public int zIndex;

	public OverlayAndZIndexWrapper(Overlay overlay, int zIndex) {
		this.overlay = overlay;
		this.zIndex = zIndex;
	}
}
