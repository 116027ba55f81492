/*
 * Drives the map view held in a shared GeoKitContext: it reads center, bounds, map type and zoom
 * from that context's fields and changes them through its setCenter, move, rotate and
 * changeMapType calls. Animated requests are cut into frames, each a Runnable posted with a
 * growing delay on gkContext.mHandler and recorded in animationPipe. Each move, rotate and zoom
 * call first cancels the frames still pending, so a new request replaces an earlier one instead of
 * mixing with it. Non-animated requests make one direct call. setState restores a saved center and
 * zoom, or fits a bounding box to the view.
 */
package com.mirivex.android.impl;

import com.mirivex.android.Box;
import com.mirivex.android.MapController;
import com.mirivex.android.MappingState;
import com.mirivex.android.Point;
import com.mirivex.android.Position;

import java.util.ArrayList;
import java.util.List;

public class MapControllerImpl implements MapController {
	
	/**
	 * Each animation posts one frame at every STEP of delay from 0 through TIME inclusive, so
	 * 300/10 gives 31 frames for move and zoom and 100/10 gives 11 for rotation.
	 */
	private final int ZOOM_AND_CENTER_ANIM_TIME = 300, ZOOM_AND_CENTER_ANIM_STEP = 10;
	private final int ZOOM_ANIM_TIME = 300, ZOOM_ANIM_STEP = 10;
	private final int MOVE_ANIM_TIME = 300, MOVE_ANIM_STEP = 10;
	private final int ROTATE_ANIM_TIME = 100, ROTATE_ANIM_STEP = 10;
	/**
	 * Holds the frames posted on gkContext.mHandler so resetAnimationPipe can cancel them; entries
	 * that already ran stay here until the next reset.
	 */
	private List<Runnable> animationPipe = new ArrayList<Runnable>();
	private GeoKitContext gkContext;

	public MapControllerImpl(GeoKitContext gkContext) {
		this.gkContext = gkContext;
	}
	
	@Override
	public Box getBounds() {
		// The corners come straight from the context fields vx1, vy1 and vx2, vy2 in Mercator
		// degrees; MapUtilsImpl.fromPixels treats vx1 as the left edge and vy2 as the top.
		return new Box(new Position(Position.MERCATOR_DEGREE, gkContext.vx1, gkContext.vy1), new Position(Position.MERCATOR_DEGREE, gkContext.vx2, gkContext.vy2));
	}

	@Override
	public Position getCenter() {		
		return new Position(Position.MERCATOR_DEGREE, gkContext.cx, gkContext.cy);
	}

	@Override
	public int getMapType() {
		return gkContext.mapType;
	}

	@Override
	public MappingState getState() {
		MappingState state = new MappingState();
		state.setCenter(getCenter());
		state.setBounds(getBounds());
		state.setMapType(getMapType());
		state.setZoomLevel(getZoomLevel());
		return state;
	}

	@Override
	public int getZoomLevel() {
		// Animated zooms feed fractional levels into zl, and the cast truncates them, so 3.7 reads
		// as 3.
		return (int)gkContext.zl;
	}
	/**
	 * Reset all animations (move, zoom...) we have programmed
	 */
	private void resetAnimationPipe() {
		// Cancels each frame not yet run; frames that already ran keep their effect on the view,
		// and clearing keeps the list from growing across calls.
		for(Runnable r : animationPipe) {
			gkContext.mHandler.removeCallbacks(r);
		}
		animationPipe.clear();
	}

	@Override
	public void moveDirection(int dx, int dy, boolean animated) {
		resetAnimationPipe();
		
		if (animated) {
			
			// Each of the 31 frames moves by dx/31, so the total is dx. Both branches pass dx and
			// dy with the same sign.
			final float deltaX = dx / (float)(MOVE_ANIM_TIME / MOVE_ANIM_STEP + 1);
			final float deltaY = dy / (float)(MOVE_ANIM_TIME / MOVE_ANIM_STEP + 1);
			
			for (int i = 0; i <= MOVE_ANIM_TIME; i += MOVE_ANIM_STEP) {
				final int delay = i;
				final Runnable r = new Runnable() {
					public void run() {
						gkContext.move(deltaX, deltaY, true);
					}
				};
				animationPipe.add(r);
				gkContext.mHandler.postDelayed(r, delay);
			}
		} else {
			gkContext.move(dx, dy, true);
		}
		
	}

	@Override
	public void moveTo(Position pos, boolean animated) {
		resetAnimationPipe();
		
		if (animated) {
			// The start is read once at call time, so each frame is a fixed point on the line to
			// the target: from x 0 toward 30 the frame at delay 150 sets 15 and the one at 300
			// sets exactly 30.
			double x = gkContext.cx;
			double y = gkContext.cy;

			for (int i = 0; i <= MOVE_ANIM_TIME; i += MOVE_ANIM_STEP) {
				final int delay = i;
				final double newX = x + (pos.getMercatorDegreeX() - x) * ((i * 1.f) / MOVE_ANIM_TIME);
				final double newY = y + (pos.getMercatorDegreeY() - y) * ((i * 1.f) / MOVE_ANIM_TIME);
				final Runnable r = new Runnable() {
					public void run() {
						gkContext.setCenter(newX, newY, gkContext.zl, true);
					}
				};
				animationPipe.add(r);
				gkContext.mHandler.postDelayed(r, delay);
			}
		} else {
			gkContext.setCenter(pos.getMercatorDegreeX(), pos.getMercatorDegreeY(), gkContext.zl, true);
		}
	}

	@Override
	public void rotate(float angle, boolean animated) {
		resetAnimationPipe();
		
		// Turns the requested angle into the context's roll: angle - 90 is wrapped into 0..360 and
		// then mirrored, so angle 0 gives 270 and then 90, and angle 90 gives 0 and then 360.
		float tmpAngle = angle - 90;
		
		while (tmpAngle < 0) {
			tmpAngle += 360;
		}
		while (tmpAngle > 360) {
			tmpAngle -= 360;
		}
		tmpAngle = 360 - tmpAngle;
		
		if (animated) {
			float camRollAngle = gkContext.cameraRollAngle;
			
			
			for (int i = 0; i <= ROTATE_ANIM_TIME; i += ROTATE_ANIM_STEP) {
				final int delay = i;
				// Example: roll 10 and target 300 differ by 290, so the second formula gives 10 -
				// 70 * fraction, ending at -60 after turning 70 degrees instead of 290.
				float newRollAngle;
				// Chooses which way to turn, based on the difference between target and current
				// roll. The second formula interpolates from the current roll toward tmpAngle -
				// 360.
				if (tmpAngle - camRollAngle < 180.0f)
					newRollAngle = camRollAngle + (tmpAngle - camRollAngle) * ((i * 1.f) / ROTATE_ANIM_TIME);
				else
					newRollAngle = camRollAngle - (camRollAngle - (tmpAngle - 360)) * ((i * 1.f) / ROTATE_ANIM_TIME);
				final float rollAngle = newRollAngle;
				final Runnable r = new Runnable() {
					public void run() {
						gkContext.rotate(rollAngle, true);
					}
				};
				animationPipe.add(r);
				gkContext.mHandler.postDelayed(r, delay);
			}
		} else {
			// Without animation the roll jumps to tmpAngle in one call.
			gkContext.rotate(tmpAngle, true);
		}
	}

	@Override
	public void setCenterAndZoomLevel(Position pos, int zoomLevel, boolean animated) {
		resetAnimationPipe();
		
		if (animated) {
			// Center and zoom are interpolated together from the values at call time, so
			// in-between frames carry fractional zoom levels; the last frame lands exactly on pos
			// and zoomLevel.
			double x = gkContext.cx;
			double y = gkContext.cy;
			double z = gkContext.zl;
			final int futureZ = zoomLevel;
			for (int i = 0; i <= ZOOM_AND_CENTER_ANIM_TIME; i += ZOOM_AND_CENTER_ANIM_STEP) {
				final int delay = i;
				final double newX = x + (pos.getMercatorDegreeX() - x) * ((i * 1.f) / ZOOM_AND_CENTER_ANIM_TIME);
				final double newY = y + (pos.getMercatorDegreeY() - y) * ((i * 1.f) / ZOOM_AND_CENTER_ANIM_TIME);
				final double newZ = z + (futureZ - z) * ((i * 1.f) / ZOOM_AND_CENTER_ANIM_TIME);
				final Runnable r = new Runnable() {
					public void run() {
						gkContext.setCenter(newX, newY, newZ, true);
					}
				};
				animationPipe.add(r);
				gkContext.mHandler.postDelayed(r, delay);
			}
		} else {
			gkContext.setCenter(pos.getMercatorDegreeX(), pos.getMercatorDegreeY(), zoomLevel, true);
		}
	}

	@Override
	public void setMapType(int mapType) {
		gkContext.changeMapType(mapType);
	}

	@Override
	public void setState(MappingState state) {
		if (state != null) {
			// A zoom of -1 counts as unset; a state with both center and zoom wins over its
			// bounds, neither path animates, and a state with neither leaves the view unchanged.
			if (state.getCenter() != null && state.getZoomLevel() != -1) {
				setCenterAndZoomLevel(state.getCenter(), state.getZoomLevel(), false);
			} else if (state.getBounds() != null) {
				double xmin = state.getBounds().getSouthWest().getMercatorDegreeX();
				double ymin = state.getBounds().getSouthWest().getMercatorDegreeY();
				double xmax = state.getBounds().getNorthEast().getMercatorDegreeX();
				double ymax = state.getBounds().getNorthEast().getMercatorDegreeY();
				double cx = (xmin + xmax) / 2.0;
				double cy = (ymin + ymax) / 2.0;
				// extent of the box
				double lx = Math.abs(xmax - xmin);
				double ly = Math.abs(ymax - ymin);
				
				// Degrees per pixel needed to fit each axis; dx is the horizontal span that covers
				// both. With width 400, height 200 and a 40 by 40 box, r1 is 0.1 and r2 is 0.2, so
				// dx is 0.2 * 400 = 80.
				double r1 = lx / gkContext.width;
				double r2 = ly / gkContext.height;
				double dx;
				if(r1 > r2) {
					dx = lx;
				}
				else {
					dx = r2 * gkContext.width;
				}
				// Degrees spanned by one tile at the density that fits the box.
				double scale = (dx / gkContext.width) * gkContext.tileSize;
				int newZoomLevel = 0;
				int i;
				// Takes the highest index whose zooms entry is at least scale; if none is, the
				// level stays 0.
				for(i = gkContext.zooms.length - 1; i >= 0; i--){
					if(scale <= gkContext.zooms[i]) {
						newZoomLevel = i;
						break;
					}
				}
				// Pixels left over on each axis when the box is drawn at the chosen level; under
				// 20 on either axis, the level drops by one so the box gets a margin.
				double borderX = gkContext.width - ((lx * gkContext.tileSize) / gkContext.zooms[newZoomLevel]);
				double borderY = gkContext.height - ((ly * gkContext.tileSize) / gkContext.zooms[newZoomLevel]);

				if(borderX < 20 || borderY < 20) {
					newZoomLevel--;
				}
				
				// Stops the margin step from going below level 0.
				if(newZoomLevel < 0) {
					newZoomLevel = 0;
				}
				
				setCenterAndZoomLevel(new Position(Position.MERCATOR_DEGREE, cx, cy), newZoomLevel, false);
			}
		}
	}

	@Override
	public void setZoomLevel(int zoomLevel, boolean animated) {
		resetAnimationPipe();
		
		double x = gkContext.cx;
		double y = gkContext.cy;
		// The center stays at its value at call time, and each frame computes its zoom from its
		// own delay, reaching zoomLevel at delay 300.
		final double z = gkContext.zl;
		
		if (animated) {
			final int futureZ = zoomLevel;
			for (int i = 0; i <= ZOOM_ANIM_TIME; i += ZOOM_ANIM_STEP) {
				final int delay = i;
				final Runnable r = new Runnable() {
					public void run() {
						double newZ = z + (futureZ - z) * ((delay * 1.f) / ZOOM_ANIM_TIME);
						gkContext.setCenter(x, y, newZ, true);
					}
				};
				animationPipe.add(r);
				gkContext.mHandler.postDelayed(r, delay);
			}
		} else {
			gkContext.setCenter(x, y, zoomLevel, true);
		}
	}

	@Override
	public void zoomIn(Point point, boolean animated) {
		resetAnimationPipe();
		
		final double z = gkContext.zl;
		int px, py;
		double x, y;
		// With no point, the anchor is the screen center, so the center holds still; otherwise the
		// anchor is the touched pixel and its map position under the current view.
		if(point == null) {
			px = gkContext.width / 2;
			py = gkContext.height / 2;			
			x = gkContext.cx;
			y = gkContext.cy;
		}
		else {
			px = point.getX();
			py = point.getY();
			// Screen y grows downward while map y grows upward, hence the subtraction from the top
			// edge vy2.
			x = gkContext.vx1 + px * gkContext.pix2deg;
			y = gkContext.vy2 - py * gkContext.pix2deg;
		}

		if (animated) {

			for (int i = 0; i <= ZOOM_ANIM_TIME; i += ZOOM_ANIM_STEP) {
				final int delay = i;
				final double baseX = x;
				final int anchorX = px;
				final double baseY = y;
				final int anchorY = py;
				final Runnable r = new Runnable() {
					public void run() {
						// Zoom grows by delay/300, reaching z + 1 on the last frame, and is capped
						// at 15.
						double newZ = z + (1.f * delay) / ZOOM_ANIM_TIME;
						if (newZ > 15) newZ = 15;
						// degrees per pixel at the new zoom level
						double newPix2deg = 0.3515625 / Math.pow(2, newZ);
						// Moves the center so the anchored map point stays under its pixel at the
						// new scale: with width 480 and anchor x 120, the center lands 120 new
						// pixels to the right of baseX.
						double newX = baseX + ((1.f * gkContext.width / 2) - anchorX) * newPix2deg;
						double newY = baseY - ((1.f * gkContext.height / 2) - anchorY) * newPix2deg;
						gkContext.setCenter(newX, newY, newZ, true);
					}
				};
				animationPipe.add(r);
				gkContext.mHandler.postDelayed(r, delay);
			}
		} else {
			// Same one-level step and anchor math as a single jump to the final frame.
			double newZ = gkContext.zl + 1;
			if (newZ > 15) newZ = 15;
			double newPix2deg = 0.3515625 / Math.pow(2, newZ);
			double newX = x + ((1.f * gkContext.width / 2) - px) * newPix2deg;
			double newY = y - ((1.f * gkContext.height / 2) - py) * newPix2deg;
			gkContext.setCenter(newX, newY, newZ, true);
		}
	}


	@Override
	public void zoomOut(Point point, boolean animated) {
		resetAnimationPipe();
		
		final double z = gkContext.zl;
		int px, py;
		double x, y;
		if(point == null) {
			px = gkContext.width / 2;
			py = gkContext.height / 2;			
			x = gkContext.cx;
			y = gkContext.cy;
		}
		else {
			px = point.getX();
			py = point.getY();
			x = gkContext.vx1 + px * gkContext.pix2deg;
			y = gkContext.vy2 - py * gkContext.pix2deg;
		}

		if (animated) {

			for (int i = 0; i <= ZOOM_ANIM_TIME; i += ZOOM_ANIM_STEP) {
				final int delay = i;
				final double baseX = x;
				final int anchorX = px;
				final double baseY = y;
				final int anchorY = py;
				final Runnable r = new Runnable() {
					public void run() {
						// The zoom is clamped to the range 0 to 15 here.
						double newZ = z - (1.f * delay) / ZOOM_ANIM_TIME;
						if (newZ > 15) newZ = 15;
						if (newZ < 0) newZ = 0;
						// degrees per pixel at the new zoom level
						double newPix2deg = 0.3515625 / Math.pow(2, newZ);
						double newX = baseX + ((1.f * gkContext.width / 2) - anchorX) * newPix2deg;
						double newY = baseY - ((1.f * gkContext.height / 2) - anchorY) * newPix2deg;
						gkContext.setCenter(newX, newY, newZ, true);
					}
				};
				animationPipe.add(r);
				gkContext.mHandler.postDelayed(r, delay);
			}
		} else {
			// One level down in a single jump, clamped and anchored as in the animated frames.
			double newZ = gkContext.zl - 1;
			if (newZ > 15) newZ = 15;
			if (newZ < 0) newZ = 0;
			double newPix2deg = 0.3515625 / Math.pow(2, newZ);
			double newX = x + ((1.f * gkContext.width / 2) - px) * newPix2deg;
			double newY = y - ((1.f * gkContext.height / 2) - py) * newPix2deg;
			gkContext.setCenter(newX, newY, newZ, true);
		}
	}
}
