/*
 * Keeps gkContext.overlays sorted by descending zIndex, and uses tempMapping to find the wrapper
 * an overlay was stored under when it is updated or removed. List changes run inside
 * gkContext.geokit.mutex, and each change is followed by refreshCamera(true, false) so the map is
 * rendered again. On removal, an overlay's texture id goes into gkContext.texIDToRemove and its
 * own texID is set to -1.
 */
package com.mirivex.android.impl;

import com.mirivex.android.MapOverlayHandler;
import com.mirivex.android.Overlay;
import com.mirivex.android.Point;
import com.mirivex.android.Position;
import com.mirivex.android.impl.draw.RenderInfo;

import java.util.HashMap;
import java.util.Map;

public class MapOverlayHandlerImpl implements MapOverlayHandler {
	/**
	 * Links each added Overlay to the exact wrapper object placed in gkContext.overlays.
	 */
	private final Map<Overlay, OverlayAndZIndexWrapper> tempMapping = new HashMap<Overlay, OverlayAndZIndexWrapper>();
	private GeoKitContext gkContext;
	
	public MapOverlayHandlerImpl(GeoKitContext gkContext) {
		this.gkContext = gkContext;
	}

	@Override
	public void addOverlay(Overlay overlay, int zIndex) {
		OverlayAndZIndexWrapper overlayWrapper = new OverlayAndZIndexWrapper(overlay, zIndex);
		synchronized (gkContext.geokit.mutex) {
			// Skips every entry with a zIndex at least as large, so an equal zIndex goes after the
			// existing ones: inserting 3 into 5, 3, 1 stops at position 2 and gives 5, 3, 3, 1.
			int pos = 0;
			for (OverlayAndZIndexWrapper ow : gkContext.overlays) {
				if (zIndex > ow.zIndex)
					break;
				pos++;
			}
			gkContext.overlays.add(pos, overlayWrapper);
			tempMapping.put(overlay, overlayWrapper);
			// Compute a new rendering with this overlay
			gkContext.refreshCamera(true, false);
		}
	}

	@Override
	public void updateOverlay(Overlay overlay, int newZIndex) {
		synchronized (gkContext.geokit.mutex){
			// The overlay must have been added first, or the lookup gives null and setting its
			// zIndex throws a NullPointerException; the wrapper is taken out and put back by the
			// same ordering rule.
			OverlayAndZIndexWrapper overlayWrapper = tempMapping.get(overlay);
			gkContext.overlays.remove(overlayWrapper);
			overlayWrapper.zIndex = newZIndex;
			int pos = 0;
			for(OverlayAndZIndexWrapper ow : gkContext.overlays) {
				if(newZIndex > ow.zIndex)
					break;
				pos++;
			}
			gkContext.overlays.add(pos, overlayWrapper);
		}
		// Compute a new rendering with this updated zIndex
		gkContext.refreshCamera(true, false);
	}

	@Override
	public void clearOverlays() {
		synchronized(gkContext.geokit.mutex) {
			for(OverlayAndZIndexWrapper overlayWrapper : gkContext.overlays) {
				Overlay overlay = overlayWrapper.overlay;
				// Only texture overlays with a positive id are queued for release.
				if(overlay.getRenderInfo() != null
						&& overlay.getRenderInfo().mode == RenderInfo.TEXTURE
								&& overlay.getRenderInfo().texID > 0){
					gkContext.texIDToRemove.add(new Long(overlay.getRenderInfo().texID));
					overlay.getRenderInfo().texID = -1;
				}
			}
			gkContext.overlays.clear();
			tempMapping.clear();
		}
		gkContext.refreshCamera(true, false);
	}

	@Override
	public void overlayUpdated(Overlay overlay) {
		// Reload comes first so the refresh renders the overlay's new content.
		overlay.reload(gkContext.context);
		// Compute a new rendering with this updated overlay
		gkContext.refreshCamera(true, false);		
	}

	@Override
	public void removeOverlay(Overlay overlay) {
		synchronized (gkContext.geokit.mutex) {
			OverlayAndZIndexWrapper overlayWrapper = tempMapping.remove(overlay);
			if (overlay.getRenderInfo() != null
					&& overlay.getRenderInfo().mode == RenderInfo.TEXTURE) {
				gkContext.texIDToRemove
						.add(new Long(overlay.getRenderInfo().texID));
				overlay.getRenderInfo().texID = -1;
			}
			gkContext.overlays.remove(overlayWrapper);
		}
		// Compute a new rendering with this overlay deleted
		gkContext.refreshCamera(true, false);
	}

	@Override
	public void ensureOverlayIsVisible(Overlay overlay, boolean animated) {
		// The target is the overlay position moved by its anchor's pixel offset in degrees: anchor
		// (10, 20) with pix2deg 0.01 adds 0.1 and 0.2; the move itself goes through
		// gkContext.geokit.moveTo.
		Point p = overlay.getAnchor();
		Position newPosition = new Position(
				Position.MERCATOR_DEGREE,
				overlay.getPosition().getMercatorDegreeX()
						+ p.getX() * gkContext.pix2deg,
				overlay.getPosition().getMercatorDegreeY()
						+ p.getY() * gkContext.pix2deg);
		gkContext.geokit.moveTo(newPosition, animated);
		// Compute a new rendering to refresh the position of elements
		gkContext.refreshCamera(true, false);		
	}

}
