/*
 * Holds one overlay drawn over the map, in one of three modes fixed by the constructor used: a
 * bitmap quad, a polyline or a circle. Each constructor does the mode's setup in advance: texture
 * coordinates for a bitmap, or RGBA colour arrays from the Properties options plus, for a
 * polyline, groups of at most 100 points per zoom level. For a bitmap, updateScreenPosition must
 * fill the quad corners before draw2D uses them. draw2D runs on the GL thread, uploads textures
 * the first time they are needed, projects the shape through the GeoKitContext view, calls a
 * native draw function and returns a nonzero value when another frame is wanted.
 */
package com.mirivex.android.impl.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLUtils;

import com.mirivex.android.Position;
import com.mirivex.android.R;
import com.mirivex.android.impl.GeoKitContext;
import com.mirivex.android.impl.JNIInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

/**
 * The Class RenderInfo.
 */
public class RenderInfo {

	/** The gl texture id. */
	public long texID = -1;

	/** The vertices. */
	public final float vertices[] = new float[12];
	/**
	 * Integer copy of the quad corners, filled instead of vertices when
	 * GeoKitContext.isStencilAvailable, and passed to drawSquare.
	 */
	public final int vertices2D[] = new int[12];

	/** The indices. */
	public final short indices[] = {0, 1, 2, 0, 2, 3};

	/** The tex. */
	private final float tex[] = new float[8];
	/**
	 * Whole-texture coordinates for the circle quad: vertex 0 (x-r, y-r) gets (0,1), vertex 1
	 * (x+r, y-r) gets (1,1), and so on around the square.
	 */
	private final float texCircle[] = {0, 1, 1, 1, 1, 0, 0, 0};
	
	/** The w. */
	public final  int w;

	/** The h. */
	public final  int h;

	/** The bitmap. */
	public Bitmap bitmap;

	/**
	 * Values of mode, which is final and set only by the constructor called.
	 */
	public final static int TEXTURE = 1;
	public final static int POLY = 2;
	public final static int CIRCLE = 3;

	/** The mode. */
	public final  int mode;

	/** The center. */
	public Position  center;

	/** The radius. */
	public float  radius;

	/** The positions. */
	public Position positions[];
	
	/** The display levels. */
	public int displayLevels[];
	
	/** The boxes. */
	public List<PolyBox>[] boxes = new List[16];

	/** The current boxes. */
	private final List<PolyBox> currentBoxes = new ArrayList<PolyBox>();

	/** The current positions. */
	private final List<float[]> currentPositions = new ArrayList<float[]>();

	/** The animation step. */
	public float animStep = 2;
	
	/** The animation max step. */
	public float animStepMax = 19;

	/** The fill color. */
	public int fillColor = Color.BLUE;

	/** The stroke color. */
	public int strokeColor = Color.RED;

	/** The line width. */
	public int strokeWidth = 5;
	
	/**
	 * RGBA channels of fillColor as floats, filled by decodeRenderingOptions and passed to
	 * drawPolyline and drawCircle.
	 */
	private final float fillColorArray[] = new float[4];

	/** The stroke color array. */
	private final float strokeColorArray[] = new float[4];
	
	/**
	 * Used with the radius: distance per degree of longitude is measured in these units, so a
	 * circle radius is read in the same units.
	 */
	public final double EARTH_RADIUS = 6387007.348792;
	
	public final double DEG2RAD = 0.017453292500000000000;
	
	public boolean isVisible = true;
	
	/**
	 * Pulse length in milliseconds, measured from pulseStart, which is set when the object is
	 * created; 0 turns pulsing off.
	 */
	private int pulseDuration = 0;
	private long pulseStart = System.currentTimeMillis();
	
	/**
	 * Number of animStep frames in one pulse cycle.
	 */
	public float pulseStepMax = 60;

	/**
	 * Option keys read by decodeRenderingOptions; each value must be an Integer.
	 */
	public final static String FILL_COLOR = "fill_color";
	public final static String STROKE_COLOR = "stroke_color";
	public final static String STROKE_WIDTH = "stroke_width";
	public final static String PULSE_DURATION = "pulse_duration";

	/**
	 * Instantiates a new render info.
	 *
	 * @param bitmap the bitmap
	 * @param w the w
	 * @param h the h
	 */
	public RenderInfo(Bitmap bitmap, int w, int h) {
		this.mode = TEXTURE;
		this.bitmap = bitmap;
		this.w = w;
		this.h = h;
		tex[0] = 0;
		// Maps the quad onto the top-left w by h part of the bitmap; for example, a 32x32 icon in
		// a 64x64 bitmap gives 0.5. The bitmap must not be null and must have a nonzero size.
		tex[1] = (h*1.f)/bitmap.getHeight();
		tex[2] = (w*1.f)/bitmap.getWidth();
		tex[3] = (h*1.f)/bitmap.getHeight();
		tex[4] = (w*1.f)/bitmap.getWidth();
		tex[5] = 0;
		tex[6] = 0;
		tex[7] = 0;
	}

	/**
	 * Instantiates a new circle render info.
	 *
	 * @param center the center
	 * @param radius the radius
	 * @param renderingOptions the rendering options
	 */
	public RenderInfo(Position center, float radius, Properties renderingOptions) {
		this.mode = CIRCLE;
		// w and h are final, so they must be set here; only texture mode reads them.
		w = 0;
		h = 0;
		this.center = center;
		this.radius = radius;
		
		// Colours are decoded once here, not on each draw.
		this.decodeRenderingOptions(renderingOptions);
	}
	
	/**
	 * Instantiates a new polyline render info.
	 *
	 * @param positions the positions
	 * @param displayLevels the display levels
	 * @param renderingOptions the rendering options
	 */
	public RenderInfo(Position[] positions, int[] displayLevels, Properties renderingOptions) {
		this.mode = POLY;
		w = 0;
		h = 0;
		this.positions = positions;
		this.displayLevels = displayLevels;
		
		this.decodeRenderingOptions(renderingOptions);

		// For each of the 16 zoom levels, keeps the points whose display level passes
		// checkDisplayLevel and splits them into boxes. displayLevels must be at least as long as
		// positions.
		for (int zoom=0; zoom<boxes.length; zoom++) {
			int cpt = 0;
			double x1 = Double.POSITIVE_INFINITY;
			double y1 = Double.POSITIVE_INFINITY;
			double x2 = Double.NEGATIVE_INFINITY;
			double y2 = Double.NEGATIVE_INFINITY;
			ArrayList<Position> p = new ArrayList<Position>();
			boxes[zoom] = new ArrayList<PolyBox>();
			for (int i=0; i<this.positions.length; i++) {
				if (checkDisplayLevel(this.displayLevels[i], zoom) == false) {
					continue;
				}
				x1 = Math.min(x1, this.positions[i].getMercatorDegreeX());
				y1 = Math.min(y1, this.positions[i].getMercatorDegreeY());
				x2 = Math.max(x2, this.positions[i].getMercatorDegreeX());
				y2 = Math.max(y2, this.positions[i].getMercatorDegreeY());
				p.add(this.positions[i]);
				cpt++;
				// A box is closed after 100 kept points, and the points left at the end are stored
				// after the loop, so every level gets boxes of at most 100 points with a tight
				// Mercator bounding box.
				if (cpt == 100) {
					PolyBox box = new PolyBox();
					box.x1 = x1;
					box.y1 = y1;
					box.x2 = x2;
					box.y2 = y2;
					box.positions = p;
					boxes[zoom].add(box);

					cpt = 0;
					x1 = Double.POSITIVE_INFINITY;
					y1 = Double.POSITIVE_INFINITY;
					x2 = Double.NEGATIVE_INFINITY;
					y2 = Double.NEGATIVE_INFINITY;
					p = new ArrayList<Position>();
				}
			}
			// Stores the last, partly filled box. A level with no kept points still gets an empty
			// list, never null, so draw2D can index any of the 16 levels.
			if (cpt > 0) {
				PolyBox box = new PolyBox();
				box.x1 = x1;
				box.y1 = y1;
				box.x2 = x2;
				box.y2 = y2;
				box.positions = p;
				boxes[zoom].add(box);
			}
		}
	}
	
	/**
	 * A value of the wrong type makes the Integer cast throw; the exception is caught, a message
	 * is printed and the default stays. If the Properties object is null, every default is kept.
	 * The float arrays are computed in every case.
	 */
	private void decodeRenderingOptions(Properties renderingOptions) {
		if (renderingOptions != null) {
			// Fill color
			if (renderingOptions.get(FILL_COLOR) != null) {
				try {
					this.fillColor = (Integer) renderingOptions.get(FILL_COLOR);
				} catch (Exception e) {
					System.err.println("invalid fill color");
				}
			}
			// Stroke color
			if (renderingOptions.get(STROKE_COLOR) != null) {
				try {
					this.strokeColor = (Integer) renderingOptions.get(STROKE_COLOR);
				} catch (Exception e) {
					System.err.println("invalid stroke color");
				}
			}
			// Stroke width
			if (renderingOptions.get(STROKE_WIDTH) != null) {
				try {
					// Multiplying by 1 only unboxes the Integer.
					this.strokeWidth = 1 * (Integer) renderingOptions.get(STROKE_WIDTH);
				} catch (Exception e) {
					System.err.println("invalid stroke width");
				}
			}
			// Pulse duration
			if (renderingOptions.get(PULSE_DURATION) != null) {
				try {
					this.pulseDuration = 1 * (Integer) renderingOptions.get(PULSE_DURATION);
				} catch (Exception e) {
					System.err.println("invalid pulse duration");
				}
			}
			
		}
		// Colors: the given ones, else the default fillColor and strokeColor. Channels are divided
		// by 256, so full intensity 255 becomes about 0.996 rather than 1.
		this.fillColorArray[0] = (Color.red(this.fillColor) * 1.f) / 256;
		this.fillColorArray[1] = (Color.green(this.fillColor) * 1.f) / 256;
		this.fillColorArray[2] = (Color.blue(this.fillColor) * 1.f) / 256;
		this.fillColorArray[3] = (Color.alpha(this.fillColor) * 1.f) / 256;
		this.strokeColorArray[0] = (Color.red(this.strokeColor) * 1.f) / 256;
		this.strokeColorArray[1] = (Color.green(this.strokeColor) * 1.f) / 256;
		this.strokeColorArray[2] = (Color.blue(this.strokeColor) * 1.f) / 256;
		this.strokeColorArray[3] = (Color.alpha(this.strokeColor) * 1.f) / 256;
	}
	/**
	 * Check display level.
	 *
	 * @param displayLevel the display level
	 * @param zl the zl
	 * @return true, if successful
	 */
	private boolean checkDisplayLevel(int displayLevel, int zl) {
		// Inverts the zoom so that zoom 0 gives 16. For example, zoom 10 gives 6 and a mask of
		// 2^(6/2) = 8, so bit 3 of the display level must be set. Integer division already floors
		// zl / 2. Zooms 0 to 2 give 14 or more and test bit 14.
		boolean test = true;
		zl = 16 - zl;
		if (zl < 14) {
			int mask = (int)Math.pow(2, Math.floor(zl / 2));
			if ((displayLevel & mask) != mask) {
				test = false;
			}
		} else {
			int mask = (int) Math.pow(2, 14);
			if ((displayLevel & mask) != mask) {
				test = false;
			}
		}
		return test;
	}

	/**
	 * Update screen position.
	 *
	 * @param x the x
	 * @param y the y
	 */
	public void updateScreenPosition(float x, float y) {
		// x and y are the quad's centre on screen. For w = 32 and x = 100, the corners run from 84
		// to 116, in the order bottom-left, bottom-right, top-right, top-left in y-up terms.
		if (mode == TEXTURE) {
			if (GeoKitContext.isStencilAvailable) {
				// The cast truncates toward zero.
				vertices2D[0] = (int) (x - w / 2.f);
				vertices2D[1] = (int) (y - h / 2.f);
				vertices2D[2] = 0;
				vertices2D[3] = (int) (w / 2.f + x);
				vertices2D[4] = (int) (y - h / 2.f);
				vertices2D[5] = 0;
				vertices2D[6] = (int) (w / 2.f + x);
				vertices2D[7] = (int) (h / 2.f + y);
				vertices2D[8] = 0;
				vertices2D[9] = (int) (x - w / 2.f);
				vertices2D[10] = (int) (h / 2.f + y);
				vertices2D[11] = 0;
			} else {
				vertices[0] = x - w / 2.f;
				vertices[1] = y - h / 2.f;
				vertices[2] = 0;
				vertices[3] = w / 2.f + x;
				vertices[4] = y - h / 2.f;
				vertices[5] = 0;
				vertices[6] = w / 2.f + x;
				vertices[7] = h / 2.f + y;
				vertices[8] = 0;
				vertices[9] = x - w / 2.f;
				vertices[10] = h / 2.f + y;
				vertices[11] = 0;
			}
		}
	}

	/**
	 * Draw2d.
	 *
	 * @param gl the GL context
	 * @param gcontext the current GeoKit context
	 * @return non-zero if a redraw is requested
	 * @see com.mirivex.android.impl.GeoKitContext
	 */
	public int draw2D(GL10 gl, GeoKitContext gcontext) {
		// Counts reasons to draw another frame; 0 means no redraw is needed.
		int flag = 0;
		if (mode == TEXTURE) {
			// Build texture
			if (bitmap != null && texID < 0) {
				// Runs once on the GL thread. genAndBindTexture leaves the new texture bound, so
				// the glTexParameter calls apply to it. The bitmap is then recycled and cleared,
				// which stops this block from running again.
				texID = JNIInterface.genAndBindTexture();

				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
				bitmap.recycle();
				bitmap = null;
			}
			// vertices is never null, so this depends on texID. With no texture yet, a frame is
			// requested so the draw is tried again.
			if (vertices != null && texID >= 0) {
				// Asks for another frame while the fade-in is unfinished; the native call returns
				// the next step.
				if (animStep < animStepMax) {
					flag++;
				}
				if (GeoKitContext.isStencilAvailable) {
					animStep = JNIInterface.drawSquare(vertices2D, indices, tex, texID, animStep, animStepMax, -2);
				} else {
					animStep = JNIInterface.drawTile(vertices, indices, tex, texID, animStep, animStepMax, -2);
				}
			} else {
				flag++;
			}
		} else if (mode == POLY) {
			// Selection and zoom level check
			this.currentBoxes.clear();
			
			// Viewport true coordinates
			float viewportX1 = (1.f * gcontext.width) / 2;
			float viewportY1 = (1.f * gcontext.height) / 2;
			// Camera roll minus 90 degrees, in radians.
			double alpha = (gcontext.cameraRollAngle - 90) * 0.01745329252161111;
			// Rotates the four screen corners about the screen centre by alpha to find the visible
			// area in unrotated map pixels. At alpha 0, b is (0,0) and d is (width, height).
			double bx = viewportX1 + ((0 - viewportX1) * Math.cos(alpha) + (0 - viewportY1) * Math.sin(alpha));
			double by = viewportY1 + (-(0 - viewportX1) * Math.sin(alpha) + (0 - viewportY1) * Math.cos(alpha));
			double cx = viewportX1 + ((gcontext.width - viewportX1) * Math.cos(alpha) + (0 - viewportY1) * Math.sin(alpha));
			double cy = viewportY1 + (-(gcontext.width - viewportX1) * Math.sin(alpha) + (0 - viewportY1) * Math.cos(alpha));
			double dx = viewportX1 + ((gcontext.width - viewportX1) * Math.cos(alpha) + (gcontext.height- viewportY1) * Math.sin(alpha));
			double dy = viewportY1 + (-(gcontext.width - viewportX1) * Math.sin(alpha) + (gcontext.height- viewportY1) * Math.cos(alpha));
			double ex = viewportX1 + ((0 - viewportX1) * Math.cos(alpha) + (gcontext.height- viewportY1) * Math.sin(alpha));
			double ey = viewportY1 + (-(0 - viewportX1) * Math.sin(alpha) + (gcontext.height- viewportY1) * Math.cos(alpha));
			// Viewport's geographical coordinates
			double bx2 = gcontext.cx + (bx - viewportX1) * gcontext.pix2deg;
			double by2 = gcontext.cy + (by - viewportY1) * gcontext.pix2deg;
			double cx2 = gcontext.cx + (cx - viewportX1) * gcontext.pix2deg;
			double cy2 = gcontext.cy + (cy - viewportY1) * gcontext.pix2deg;
			double dx2 = gcontext.cx + (dx - viewportX1) * gcontext.pix2deg;
			double dy2 = gcontext.cy + (dy - viewportY1) * gcontext.pix2deg;
			double ex2 = gcontext.cx + (ex - viewportX1) * gcontext.pix2deg;
			double ey2 = gcontext.cy + (ey - viewportY1) * gcontext.pix2deg;
			// Viewport's bounding box
			double vx1 = Math.min(Math.min(bx2, cx2), Math.min(dx2, ex2));
			double vy1 = Math.min(Math.min(by2, cy2), Math.min(dy2, ey2));
			double vx2 = Math.max(Math.max(bx2, cx2), Math.max(dx2, ex2));
			double vy2 = Math.max(Math.max(by2, cy2), Math.max(dy2, ey2));

			// The zoom is truncated to index boxes, so it must lie between 0 and 15.
			int zl = (int)gcontext.zl;
			for (int j=0; j<boxes[zl].size(); j++) {
				PolyBox box = boxes[zl].get(j);
				// Keeps a box when it overlaps the viewport box; touching edges count as overlap.
				if (!(vx2 < box.x1)
						&& !(vy2 < box.y1)
						&& !(vx1 > box.x2)
						&& !(vy1 > box.y2)) {
					this.currentBoxes.add(box);
				}
			}

			// Bounding box
			if (this.currentBoxes.size() == 0) {
				// Nothing is visible, so the native draw is skipped and no redraw is requested.
				return 0;
			}
			
			// Calcul la chaîne de polygones
			double x = Double.MAX_VALUE;
			double y = Double.MAX_VALUE;
			double x1 = x;
			double y1 = y;
			this.currentPositions.clear();
			for (int j=0; j<this.currentBoxes.size(); j++) {
				PolyBox box = this.currentBoxes.get(j);
				for (int i=0; i<box.positions.size(); i++) {
					// Rotate position
					x = (box.positions.get(i).getMercatorDegreeX() - gcontext.vx1) * gcontext.deg2pix;
					y = (box.positions.get(i).getMercatorDegreeY() - gcontext.vy1) * gcontext.deg2pix;
					double x2 = viewportX1 + ((x - viewportX1) * Math.cos(alpha) + (y - viewportY1) * Math.sin(alpha));
					double y2 = viewportY1 + (-(x - viewportX1) * Math.sin(alpha) + (y - viewportY1) * Math.cos(alpha));

					if (x2 != x1 || y2 != y1) {
						x1 = x2;
						y1 = y2;
						currentPositions.add(new float[]{(float) x1, (float) y1});
					}
				}
			}
			
			if (currentPositions.isEmpty()) {
				return 0;
			}

			// Flattens the points into x,y pairs for the native call.
			float polyline[] = new float[currentPositions.size() * 2];
			int cpt = 0;
			for (int j=0; j<currentPositions.size(); j++) {
				polyline[cpt++] = currentPositions.get(j)[0];
				polyline[cpt++] = currentPositions.get(j)[1];
			}

			if (animStep < animStepMax) {
				flag++;
			}
			// Passes -1 with a stencil buffer and -2 without one. It uses the returned step the
			// same way as the texture branch.
			animStep = JNIInterface.drawPolyline(polyline, polyline.length / 2, GeoKitContext.isStencilAvailable ? -1 : -2, animStep, animStepMax, fillColorArray, strokeColorArray, strokeWidth);
			
		} else if (mode == CIRCLE) {
			// The two circle textures are shared through gcontext and built on the first circle
			// drawn with that context.
			if (gcontext.circleTexID1 == -1) {
				// Build texture
				Bitmap bitmap = BitmapFactory.decodeResource(gcontext.context.getResources(), R.drawable.circle1);
				// extractAlpha keeps only the alpha channel, which is uploaded as a GL_ALPHA
				// texture.
				gcontext.circleTexBitmap1 = bitmap.extractAlpha();
				bitmap = BitmapFactory.decodeResource(gcontext.context.getResources(), R.drawable.circle2);
				gcontext.circleTexBitmap2 = bitmap.extractAlpha();
				// Create and bind texture #1
				gcontext.circleTexID1 = JNIInterface.genAndBindTexture();
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_ALPHA, gcontext.circleTexBitmap1, 0);
				// Create and bind texture #2
				gcontext.circleTexID2 = JNIInterface.genAndBindTexture();
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_ALPHA, gcontext.circleTexBitmap2, 0);
			}
			// Center in screen pixels
			double x = (center.getMercatorDegreeX() - gcontext.vx1) * gcontext.deg2pix;
			double y = (center.getMercatorDegreeY() - gcontext.vy1) * gcontext.deg2pix;
			
			// Rotate position
			float viewportX1 = (1.f * gcontext.width) / 2;
			float viewportY1 = (1.f * gcontext.height) / 2;
			double alpha = (gcontext.cameraRollAngle - 90) * 0.01745329252161111;
			double x2 = viewportX1 + ((x - viewportX1) * Math.cos(alpha) + (y - viewportY1) * Math.sin(alpha));
			double y2 = viewportY1 + (-(x - viewportX1) * Math.sin(alpha) + (y - viewportY1) * Math.cos(alpha));

			// Circle radius in pixels
			double lon = center.getWGS84Longitude();
			double lat = center.getWGS84Latitude();
			double dlon = 1.0;
			// Great-circle distance from the centre to the point one degree of longitude east, by
			// the spherical law of cosines. At the equator this is about 111,470 units.
			double R2 = EARTH_RADIUS * Math.acos(Math.abs(Math.cos(lat * DEG2RAD) * Math.cos(lat * DEG2RAD) * Math.cos((lon + dlon) * DEG2RAD - lon * DEG2RAD) + Math.sin(lat * DEG2RAD) * Math.sin(lat * DEG2RAD)));
			// radius / R2 gives degrees, and dividing by pix2deg turns that into pixels. For
			// example, radius 1000, R2 111470 and pix2deg 0.0001 give about 89.7 pixels.
			double r = (1 / (R2 * gcontext.pix2deg))*radius;
			
			// Pulse
			boolean redraw = true;
			// While pulsing, the radius is scaled by (animStep mod pulseStepMax) / pulseStepMax,
			// which grows each frame; for example, step 2 of 60 gives 2/60 of r. Once the duration
			// has passed, the cycle runs until the step reaches a multiple of pulseStepMax. The
			// circle is then drawn at full radius with no redraw request. With no pulse set,
			// redraw stays true, so every frame asks for another.
			if (this.pulseDuration > 0) {
				if ((System.currentTimeMillis() - this.pulseStart) > this.pulseDuration) {
					if (this.animStep % this.pulseStepMax == 0) {
						// Pulse finished
						redraw = false;
					} else {
						r = (((this.animStep  % this.pulseStepMax) * 1.f / this.pulseStepMax) * r);
						this.animStep += 1;
					}
				} else {
					r = (((this.animStep  % this.pulseStepMax) * 1.f / this.pulseStepMax) * r);
					this.animStep += 1;
				}
			}

			// Update shape vertices
			vertices[0] = (float) (x2 - r);
			vertices[1] = (float) (y2 - r);
			vertices[2] = 0;
			vertices[3] = (float) (x2 + r);
			vertices[4] = (float) (y2 - r);
			vertices[5] = 0;
			vertices[6] = (float) (x2 + r);
			vertices[7] = (float) (y2 + r);
			vertices[8] = 0;
			vertices[9] = (float) (x2 - r);
			vertices[10] = (float) (y2 + r);
			vertices[11] = 0;
			
			JNIInterface.drawCircle(vertices,
					indices,
					texCircle,
					gcontext.circleTexID1,
					gcontext.circleTexID2,
					fillColorArray,
					strokeColorArray);

			// Request redraw
			if (redraw) {
				flag++;
			}
		}
		// Nonzero makes the caller draw another frame.
		return flag;
	}

	/**
	 * The Class PolyBox.
	 */
	private class PolyBox {

		/** The x1. */
		public double x1;

		/** The y1. */
		public double y1;

		/** The x2. */
		public double x2;

		/** The y2. */
		public double y2;

		/** The positions. */
		public List<Position> positions;
	}
}
