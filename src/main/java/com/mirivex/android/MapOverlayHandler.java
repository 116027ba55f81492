/*
 * Overlay management: add or update with a z-index, remove one or all, signal changes, and bring
 * one into view.
 */
package com.mirivex.android;

public interface MapOverlayHandler {
	public void addOverlay(Overlay overlay, int zIndex);

	public void updateOverlay(Overlay overlay, int zIndex);

	public void clearOverlays();

	public void ensureOverlayIsVisible(Overlay overlay,boolean animate);
	
	public void overlayUpdated(Overlay overlay);
	
	public void removeOverlay(Overlay overlay);
}
