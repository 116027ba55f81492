package com.veltenia.android.maps.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.view.View;

import com.veltenia.android.maps.MapViewFacade;

public abstract class LayoutUtils {

	private LayoutUtils() {
		// static class
	}

	/**
	 * Measure an anchored view
	 * 
	 * @param mapView
	 *            - the MapView
	 * @param view
	 *            - the view to get the dimensions from
	 * @param anchor
	 *            - the anchor
	 * 
	 * @return - [ width, height ]
	 */
	public static int[] measure(MapViewFacade mapView, View view, int anchor) {
		int ws = 0;
		int hs = 0;
		// A dimension is forced to the map size only when both opposite ALIGN flags are set;
		// otherwise a zero spec (UNSPECIFIED, size 0) lets the view choose its own size.
		if ((anchor & Anchor.PARENT_MAP) == Anchor.PARENT_MAP) {
			if (((anchor & Anchor.ALIGN_LEFT) == Anchor.ALIGN_LEFT) && ((anchor & Anchor.ALIGN_RIGHT) == Anchor.ALIGN_RIGHT)) {
				ws = View.MeasureSpec.makeMeasureSpec(mapView.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
			}
			if (((anchor & Anchor.ALIGN_TOP) == Anchor.ALIGN_TOP) && ((anchor & Anchor.ALIGN_BOTTOM) == Anchor.ALIGN_BOTTOM)) {
				hs = View.MeasureSpec.makeMeasureSpec(mapView.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
			}
		}
		view.measure(ws, hs);
		return new int[] {
				view.getMeasuredWidth(),
				view.getMeasuredHeight()
		};
	}

	/**
	 * Anchors a view at the specific point
	 * 
	 * @param p
	 *            - the point
	 * @param width
	 *            - the width of the view
	 * @param height
	 *            - the height of the view
	 * @param view
	 *            - the view, may be null to avoid assignment
	 * @param anchor
	 *            - the anchor
	 * 
	 * @return [ l, t, r, b ]
	 */
	public static int[] layout(Point p, int width, int height, View view, int anchor) {
		int l;
		int t;
		int r;
		int b;

		// LEFT is checked before RIGHT, so if both are set the view starts at the point.
		if ((anchor & Anchor.ANCHOR_LEFT) == Anchor.ANCHOR_LEFT) {
			l = p.x;
			r = p.x + width;
		} else if ((anchor & Anchor.ANCHOR_RIGHT) == Anchor.ANCHOR_RIGHT) {
			l = p.x - width;
			r = p.x;
		} else {
			// An odd width puts the extra pixel on the right, e.g. width 5 at x=10 gives l=8,
			// r=13, so r - l always equals width.
			int w2 = width >> 1;
			int rem = width & 1;
			l = p.x - w2;
			r = p.x + w2 + rem;
		}

		if ((anchor & Anchor.ANCHOR_TOP) == Anchor.ANCHOR_TOP) {
			t = p.y;
			b = p.y + height;
		} else if ((anchor & Anchor.ANCHOR_BOTTOM) == Anchor.ANCHOR_BOTTOM) {
			t = p.y - height;
			b = p.y;
		} else {
			int h2 = height >> 1;
			int rem = height & 1;
			t = p.y - h2;
			b = p.y + h2 + rem;
		}

		// The bounds are returned even when no view is given, so callers can test them with
		// isOnMap before drawing.
		if (view != null) {
			view.layout(l, t, r, b);
		}

		return new int[] {
				l, t, r, b
		};
	}

	/**
	 * Anchors a view relative to another view
	 * 
	 * @param p
	 *            - the point
	 * @param width
	 *            - the width of the view
	 * @param height
	 *            - the height of the view
	 * @param view
	 *            - the view, may be null to avoid assignment
	 * @param anchor
	 *            - the anchor
	 * @param relativeTo
	 *            - may be null when relativeToAnchor has no PARENT_POINT
	 * @param relativeToAnchor
	 *            - the anchor, Anchor.NONE ignored
	 * 
	 * @return [ l, t, r, b ]
	 */
	public static int[] layout(Point p, int width, int height, View view, int anchor, View relativeTo, int relativeToAnchor) {

		int x_align = 0;
		int y_align = 0;

		// align relative to another view
		if (((anchor & Anchor.ALIGN_MASK) != 0) && ((relativeToAnchor & Anchor.PARENT_POINT) == Anchor.PARENT_POINT)) {

			// tentative X align
			int rw = relativeTo.getMeasuredWidth();
			// x_align moves the point from the relative view's anchor point to the requested edge,
			// e.g. a right-anchored view of width 40 aligned left moves by -40.
			if ((relativeToAnchor & Anchor.ANCHOR_LEFT) == Anchor.ANCHOR_LEFT) {
				if ((anchor & Anchor.ALIGN_LEFT) == Anchor.ALIGN_LEFT) {
					x_align = 0;
				} else if ((anchor & Anchor.ALIGN_RIGHT) == Anchor.ALIGN_RIGHT) {
					x_align = rw;
				} else {
					x_align = rw >> 1;
				}
			} else if ((relativeToAnchor & Anchor.ANCHOR_RIGHT) == Anchor.ANCHOR_RIGHT) {
				if ((anchor & Anchor.ALIGN_LEFT) == Anchor.ALIGN_LEFT) {
					x_align = -rw;
				} else if ((anchor & Anchor.ALIGN_RIGHT) == Anchor.ALIGN_RIGHT) {
					x_align = 0;
				} else {
					x_align = -(rw >> 1);
				}
			} else {
				if ((anchor & Anchor.ALIGN_LEFT) == Anchor.ALIGN_LEFT) {
					x_align = -(rw >> 1);
				} else if ((anchor & Anchor.ALIGN_RIGHT) == Anchor.ALIGN_RIGHT) {
					x_align = rw >> 1;
				} else {
					x_align += 0;
				}
			}

			// tentative Y adjust
			int rh = relativeTo.getMeasuredHeight();
			if ((relativeToAnchor & Anchor.ANCHOR_TOP) == Anchor.ANCHOR_TOP) {
				if ((anchor & Anchor.ALIGN_TOP) == Anchor.ALIGN_TOP) {
					y_align = 0;
				} else if ((anchor & Anchor.ALIGN_BOTTOM) == Anchor.ALIGN_BOTTOM) {
					y_align = rh;
				} else {
					y_align = rh >> 1;
				}
			} else if ((relativeToAnchor & Anchor.ANCHOR_BOTTOM) == Anchor.ANCHOR_BOTTOM) {
				if ((anchor & Anchor.ALIGN_TOP) == Anchor.ALIGN_TOP) {
					y_align = -rh;
				} else if ((anchor & Anchor.ALIGN_BOTTOM) == Anchor.ALIGN_BOTTOM) {
					y_align = 0;
				} else {
					y_align = -(rh >> 1);
				}
			} else {
				if ((anchor & Anchor.ALIGN_TOP) == Anchor.ALIGN_TOP) {
					y_align = -(rh >> 1);
				} else if ((anchor & Anchor.ALIGN_BOTTOM) == Anchor.ALIGN_BOTTOM) {
					y_align = rh >> 1;
				} else {
					y_align = 0;
				}
			}
		}

		// adjust point relative to view
		p.x += x_align;
		p.y += y_align;
		return LayoutUtils.layout(p, width, height, view, anchor);

	}

	/**
	 * Returns whether a View with specified layout is on the map
	 * 
	 * @param mapView
	 * @param layout
	 * @return
	 */
	public static boolean isOnMap(MapViewFacade mapView, int[] layout) {
		// True when the rectangle overlaps the map at all, even partly; layout is [l, t, r, b].
		return layout[2] > 0 && layout[3] > 0 && layout[0] < mapView.getMeasuredWidth() && layout[1] < mapView.getMeasuredHeight();
	}

	/**
	 * Draws the specified view at the specified layout
	 * 
	 * @param canvas
	 *            - the canvas
	 * @param view
	 *            - the view
	 * @param layout
	 *            - the layout ([ l, t, r, b ] as returned by layout)
	 */
	public static void draw(Canvas canvas, View view, int[] layout) {
		// Save and restore keep the clip and translation from leaking into later drawing on the
		// shared canvas.
		int cc = canvas.save();
		canvas.clipRect(layout[0], layout[1], layout[2], layout[3]);
		// The view draws in its own coordinates starting at 0,0, so the canvas is shifted to its
		// left/top.
		canvas.translate(layout[0], layout[1]);
		view.draw(canvas);
		canvas.restoreToCount(cc);
	}

	/**
	 * Gets a point on mapView
	 * 
	 * @param mapView
	 * @param location
	 * @param anchor
	 *            an anchor or a parent
	 * @return
	 */
	public static Point getPoint(MapViewFacade mapView, Location location, int anchor) {
		Point point = null;
		if ((anchor & Anchor.PARENT_MAP) == Anchor.PARENT_MAP) {
			point = new Point();
			boolean l = (anchor & Anchor.ALIGN_LEFT) == Anchor.ALIGN_LEFT;
			boolean r = (anchor & Anchor.ALIGN_RIGHT) == Anchor.ALIGN_RIGHT;
			if (l && !r) {
				point.x = 0;
			} else if (r && !l) {
				point.x = mapView.getMeasuredWidth();
			} else {
				// Both flags or neither gives the centre, matching the stretch case in measure.
				point.x = mapView.getMeasuredWidth() >> 1;
			}

			boolean t = (anchor & Anchor.ALIGN_TOP) == Anchor.ALIGN_TOP;
			boolean b = (anchor & Anchor.ALIGN_BOTTOM) == Anchor.ALIGN_BOTTOM;
			if (t && !b) {
				point.y = 0;
			} else if (b && !t) {
				point.y = mapView.getMeasuredHeight();
			} else {
				point.y = mapView.getMeasuredHeight() >> 1;
			}
		} else {
			// For any anchor without PARENT_MAP the location is projected to map pixels; location
			// must then be non-null.
			point = mapView.toPixels(location);
		}
		return point;
	}

	/**
	 * Returns the point to anchor the view (l,t positive offsets)
	 * 
	 * @param view
	 * @param anchor
	 * @return
	 */
	public static Point getOffset(View view, int anchor) {
		return getOffset(view.getMeasuredWidth(), view.getMeasuredHeight(), anchor);
	}

	/**
	 * Returns the point to anchor the bitmap (l,t positive offsets)
	 * 
	 * @param bitmap
	 * @param anchor
	 * @return
	 */
	public static Point getOffset(Bitmap bitmap, int anchor) {
		return getOffset(bitmap.getWidth(), bitmap.getHeight(), anchor);
	}

	/**
	 * The offset is measured from the centre: left-anchored gives -w/2, e.g. w=20 gives x=-10, and
	 * an unset axis gives 0.
	 */
	private static Point getOffset(int w, int h, int anchor) {
		Point point = new Point();
		int w2 = w >> 1;
		int h2 = h >> 1;

		if ((anchor & Anchor.ANCHOR_LEFT) == Anchor.ANCHOR_LEFT) {
			point.x = -w2;
		} else if ((anchor & Anchor.ANCHOR_RIGHT) == Anchor.ANCHOR_RIGHT) {
			point.x = w2;
		} else {
			point.x = 0;
		}

		if ((anchor & Anchor.ANCHOR_TOP) == Anchor.ANCHOR_TOP) {
			point.y = -h2;
		} else if ((anchor & Anchor.ANCHOR_BOTTOM) == Anchor.ANCHOR_BOTTOM) {
			point.y = h2;
		} else {
			point.y = 0;
		}
		return point;
	}

	/**
	 * Gets a offset for view relative to pin (positive l,t)
	 * 
	 * @param view
	 * @param anchor
	 * @param pin
	 * @param pinAnchor
	 * @return
	 */
	public static Point getOffset(View view, int anchor, View pin, int pinAnchor) {
		Point point = getOffset(view, anchor);

		int pw = pin.getMeasuredWidth();
		int w2 = pw >> 1;
		int w5 = pw & 1;

		int ph = pin.getMeasuredHeight();
		int h2 = ph >> 1;
		int h5 = ph & 1;

		if ((anchor & Anchor.ALIGN_LEFT) == Anchor.ALIGN_LEFT) {
			if ((pinAnchor & Anchor.ANCHOR_LEFT) == Anchor.ANCHOR_LEFT) {
				// no adjust
			} else if ((pinAnchor & Anchor.ANCHOR_RIGHT) == Anchor.ANCHOR_RIGHT) {
				point.x += pw;
			} else {
				// An odd pin size rounds the half up, e.g. width 7 moves by 4.
				point.x += w2 + w5;
			}
		} else if ((anchor & Anchor.ALIGN_RIGHT) == Anchor.ALIGN_RIGHT) {
			if ((pinAnchor & Anchor.ANCHOR_LEFT) == Anchor.ANCHOR_LEFT) {
				point.x -= pw;
			} else if ((pinAnchor & Anchor.ANCHOR_RIGHT) == Anchor.ANCHOR_RIGHT) {
				// no adjust
			} else {
				point.x -= w2 + w5;
			}
		}

		if ((anchor & Anchor.ALIGN_TOP) == Anchor.ALIGN_TOP) {
			if ((pinAnchor & Anchor.ANCHOR_TOP) == Anchor.ANCHOR_TOP) {
			} else if ((pinAnchor & Anchor.ANCHOR_BOTTOM) == Anchor.ANCHOR_BOTTOM) {
				point.y += ph;
			} else {
				point.y += h2 + h5;
			}
		} else if ((anchor & Anchor.ALIGN_BOTTOM) == Anchor.ALIGN_BOTTOM) {
			if ((pinAnchor & Anchor.ANCHOR_TOP) == Anchor.ANCHOR_TOP) {
				point.y -= ph;
			} else if ((pinAnchor & Anchor.ANCHOR_BOTTOM) == Anchor.ANCHOR_BOTTOM) {
			} else {
				point.y -= h2 + h5;
			}
		}

		return point;
	}

	/**
	 * Gets the position for a specific w,h
	 * 
	 * @param w
	 * @param h
	 * @param align
	 * @return
	 */
	public static Point getPosition(int w, int h, int align) {
		Point point = new Point();

		if ((align & Anchor.ALIGN_LEFT) == Anchor.ALIGN_LEFT) {
			point.x = 0;
		} else if ((align & Anchor.ALIGN_CENTER_HORIZONTAL) == Anchor.ALIGN_CENTER_HORIZONTAL) {
			point.x = w / 2;
		} else if ((align & Anchor.ALIGN_RIGHT) == Anchor.ALIGN_RIGHT) {
			point.x = w;
		}

		if ((align & Anchor.ALIGN_TOP) == Anchor.ALIGN_TOP) {
			// Y is inverted compared with getOffset: TOP gives h and BOTTOM gives 0. With no ALIGN
			// flag on an axis the coordinate stays 0.
			point.y = h;
		} else if ((align & Anchor.ALIGN_CENTER_VERTICAL) == Anchor.ALIGN_CENTER_VERTICAL) {
			point.y = h / 2;
		} else if ((align & Anchor.ALIGN_BOTTOM) == Anchor.ALIGN_BOTTOM) {
			point.y = 0;
		}

		return point;
	}

	public static double distanceTo(Point from, Point to) {
		int xx = Math.abs(from.x - to.x);
		int yy = Math.abs(from.y - to.y);
		// Squaring in int overflows once a difference exceeds 46340 pixels.
		xx *= xx;
		yy *= yy;
		return Math.sqrt(xx + yy);
	}
}
