package com.mirivex.android.impl.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.mirivex.android.impl.DiskCache;
import com.mirivex.android.impl.GeoKitContext;
import com.mirivex.android.impl.JNIInterface;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import javax.microedition.khronos.opengles.GL10;

/**
 * Manages tiles based on a memory cache. Also manages drawing the tiles with
 * JNI.
 * 
 */
public class TileManager {
	/**
	 * Offset added to every computed tile index; at 0 it has no effect.
	 */
	private final static int deltaTile = 0;
	/**
	 * Zoom levels on either side of the current one that selectTiles allows; minZL and maxZL come
	 * from it.
	 */
	private final static int deltaZL = 1;
	/**
	 * Field initialisers run before the constructor, so memoryCache and the arrays below are sized
	 * with 128; the constructor can only lower this afterwards.
	 */
	private int MAX_TILES = 128;

	public boolean isReady = false;
	public final Object mutex = new Object();
	public final MEMCache memoryCache = new MEMCache(MAX_TILES);
	/**
	 * Holds every tracked tile by ID. computeTiles scans it to find downloads that are no longer
	 * needed, and releaseTile removes entries from it.
	 */
	private final Map<String, Tile> memoryCacheNonOrdered = new HashMap<>();
	private final Map<String, Tile> altTiles = new HashMap<>();
	private final List<String> dlIDs = new ArrayList<String>();
	private final List<Tile> oldIDs = new ArrayList<Tile>();
	/**
	 * Filled from index 0 and followed by nulls, so drawTiles stops at the first null entry.
	 */
	public final Tile[] tileIDsToDisplay = new Tile[MAX_TILES];
	/**
	 * Texture IDs waiting to be deleted; draw deletes them as one batch once more than MAX_TILES
	 * have built up.
	 */
	public long[] deleteIDs = new long[MAX_TILES * 2];

	private GeoKitContext gkContext;

	// //////////////////////////
	// TEMP VARIABLES //
	// //////////////////////////
	private float pcx;
	private float pcy;
	private double rollAngleRad;
	private double px1;
	private double px2;
	private double px3;
	private double px4;
	private double py1;
	private double py2;
	private double py3;
	private double py4;
	private double x1;
	private double y1;
	private double x2;
	private double y2;
	private double x3;
	private double y3;
	private double x4;
	private double y4;
	private double vx1;
	private double vx2;
	private double vy1;
	private double vy2;
	private int currentZL;
	private int mintx;
	private int minty;
	private int maxtx;
	private int maxty;
	private int minZL;
	private int maxZL;
	private int oldZL;
	private int oldMintx;
	private int oldMinty;
	private int oldMaxtx;
	private int oldMaxty;
	private int tileCount;
	private int redrawCount;
	/**
	 * Spiral order of (x, y) tile indices. A row whose x is Integer.MAX_VALUE ends the list.
	 */
	private final int[][] snailIndexes = new int[MAX_TILES][2];
	private int moveOffset;
	private int nextMove;
	private int snailX;
	private int snailY;
	private int snailMinX;
	private int snailMaxX;
	private int snailMinY;
	private int snailMaxY;
	private int snailI;
	private int loopJ;
	private Tile currentTile;
	private int drawI;
	private int deleteTexCount = 0;
	private int loopK;
	private boolean oneUpdate = false;

	// //////////////////////////
	// LRU MemCache //
	// //////////////////////////

	/**
	 * An LRU memory cache for tiles.
	 * 
	 * 
	 */
	public class MEMCache extends LinkedHashMap<String, Tile> {
		private final int capacity;
		private static final long serialVersionUID = 7896755182289587927L;

		/**
		 * Constructor involving initializing the size of the cache.
		 * 
		 * @param capacity
		 *            The size of the cache
		 */
		public MEMCache(int capacity) {
			// The third argument turns on access order, so each get moves an entry to the end and
			// the eldest entry is the least recently used one.
			super(capacity + 1, 1.1f, true);
			this.capacity = capacity;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Tile> eldest) {
			// Runs after each put. When the cache grows past capacity, the least recently used
			// tile is released as well as dropped, so its texture or download is also cleaned up.
			if (size() > capacity) {
				releaseTile(eldest.getValue());
				return true;
			}
			return false;
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param geoKitContext
	 *            The GeoKit context
	 * @param maxTileDraw
	 *            How many tiles to be drawn in one frame
	 */
	public TileManager(GeoKitContext geoKitContext, int maxTileDraw) {
		super();

		this.gkContext = geoKitContext;
		// Limits how many tiles drawTiles reads from tileIDsToDisplay and how many computeTiles
		// places in it.
		MAX_TILES = Math.min(maxTileDraw, tileIDsToDisplay.length);
	}

	/**
	 * Resetting the old bounds to 0 makes the next checkNewViewport report a change unless the
	 * view really is zoom 0 with tile range (0,0)-(0,0).
	 */
	public void init() {
		memoryCache.clear();

		oldZL = 0;
		oldMintx = 0;
		oldMinty = 0;
		oldMaxtx = 0;
		oldMaxty = 0;
		isReady = true;
	}

	private boolean checkNewViewport(boolean layersUpdated) {
		currentZL = (int) Math.round(gkContext.zl);

		// With a roll other than 90 the screen is turned, so the four corners are rotated by (roll
		// - 90) degrees about the centre; the constant converts degrees to radians.
		if (gkContext.cameraRollAngle != 90) {
			pcx = (gkContext.width * 1.0f) / 2.0f;
			pcy = (gkContext.height * 1.0f) / 2.0f;
			rollAngleRad = (gkContext.cameraRollAngle - 90)
					* 0.01745329252161111;

			px1 = pcx + ((0.0f - pcx) * Math.cos(rollAngleRad)
					+ (0.0f - pcy) * Math.sin(rollAngleRad));
			py1 = pcy + (-(0.0f - pcx) * Math.sin(rollAngleRad)
					+ (0.0f - pcy) * Math.cos(rollAngleRad));

			px2 = pcx + ((gkContext.width - pcx) * Math.cos(rollAngleRad)
					+ (0.0f - pcy) * Math.sin(rollAngleRad));
			py2 = pcy + (-(gkContext.width - pcx) * Math.sin(rollAngleRad)
					+ (0.0f - pcy) * Math.cos(rollAngleRad));

			px3 = pcx + ((gkContext.width - pcx) * Math.cos(rollAngleRad)
					+ (gkContext.height - pcy) * Math.sin(rollAngleRad));
			py3 = pcy + (-(gkContext.width - pcx) * Math.sin(rollAngleRad)
					+ (gkContext.height - pcy) * Math.cos(rollAngleRad));

			px4 = pcx + ((0.0f - pcx) * Math.cos(rollAngleRad)
					+ (gkContext.height - pcy) * Math.sin(rollAngleRad));
			py4 = pcy + (-(0.0f - pcx) * Math.sin(rollAngleRad)
					+ (gkContext.height - pcy) * Math.cos(rollAngleRad));

			// Each rotated corner's pixel offset from the centre is scaled by pix2deg and added to
			// the centre coordinates.
			x1 = gkContext.cx + (px1 - pcx) * gkContext.pix2deg;
			y1 = gkContext.cy + (py1 - pcy) * gkContext.pix2deg;

			x2 = gkContext.cx + (px2 - pcx) * gkContext.pix2deg;
			y2 = gkContext.cy + (py2 - pcy) * gkContext.pix2deg;

			x3 = gkContext.cx + (px3 - pcx) * gkContext.pix2deg;
			y3 = gkContext.cy + (py3 - pcy) * gkContext.pix2deg;

			x4 = gkContext.cx + (px4 - pcx) * gkContext.pix2deg;
			y4 = gkContext.cy + (py4 - pcy) * gkContext.pix2deg;

			// The visible area is the bounding box of the four rotated corners.
			vx1 = Math.min(Math.min(x1, x2), Math.min(x3, x4));
			vy1 = Math.min(Math.min(y1, y2), Math.min(y3, y4));
			vx2 = Math.max(Math.max(x1, x2), Math.max(x3, x4));
			vy2 = Math.max(Math.max(y1, y2), Math.max(y3, y4));

			// A tile spans zooms[currentZL] degrees. For example, with 45° tiles, vx1 = -10 gives
			// floor(170 / 45) = 3.
			mintx = (int) (Math.floor((vx1 + 180.0) / gkContext.zooms[currentZL])) + deltaTile;
			maxtx = (int) (Math.floor((vx2 + 180.0) / gkContext.zooms[currentZL])) + deltaTile;
			minty = (int) (Math.floor((vy1 + 90.0) / gkContext.zooms[currentZL])) + deltaTile;
			maxty = (int) (Math.floor((vy2 + 90.0) / gkContext.zooms[currentZL])) + deltaTile;
		} else {
			// With no roll, the context's own viewport bounds are used directly.
			mintx = (int) (Math
					.floor((gkContext.vx1 + 180.0) / gkContext.zooms[currentZL])) + deltaTile;
			maxtx = (int) (Math
					.floor((gkContext.vx2 + 180.0) / gkContext.zooms[currentZL])) + deltaTile;
			minty = (int) (Math
					.floor((gkContext.vy1 + 90.0) / gkContext.zooms[currentZL])) + deltaTile;
			maxty = (int) (Math
					.floor((gkContext.vy2 + 90.0) / gkContext.zooms[currentZL])) + deltaTile;
		}

		// True when the layers changed or the zoom or tile range differs from the last selectTiles
		// call.
		return layersUpdated || currentZL != oldZL || mintx != oldMintx
				|| minty != oldMinty || maxtx != oldMaxtx || maxty != oldMaxty;
	}

	private void selectTiles() {
		minZL = currentZL - deltaZL;
		maxZL = currentZL + deltaZL;
		if (minZL < 0)
			minZL = 0;
		if (maxZL > gkContext.zooms.length - 1)
			maxZL = gkContext.zooms.length - 1;

		oldZL = currentZL;
		oldMintx = mintx;
		oldMinty = minty;
		oldMaxtx = maxtx;
		oldMaxty = maxty;

		// Starting from the middle tile makes central tiles come first. For the range x 0..2, y
		// 0..1 the order is (1,0), (2,0), (2,1), (1,1), (0,1), (0,0).
		snailX = mintx
				+ (int) Math.floor((maxtx - mintx) * 1.0f / 2.0f);
		snailY = minty
				+ (int) Math.floor((maxty - minty) * 1.0f / 2.0f);
		snailMinX = snailX;
		snailMaxX = snailX;
		snailMinY = snailY;
		snailMaxY = snailY;
		moveOffset = 0;
		nextMove = 1;

		// The spiral grows by one ring per turn and runs until its bounds pass the range on both
		// axes. Steps outside the range are walked but not recorded.
		while ((snailMinX >= mintx && snailMaxX <= maxtx)
				|| (snailMinY >= minty && snailMaxY <= maxty)) {

			if ((snailX >= mintx) && (snailX <= maxtx) && (snailY >= minty)
					&& (snailY <= maxty)) {
				snailIndexes[moveOffset][0] = snailX;
				snailIndexes[moveOffset++][1] = snailY;
			}

			// Moves cycle through right, down, left and up. Each move that passes the current
			// bound pushes that bound out by one and turns to the next direction.
			if (nextMove == 1) {
				snailX++;
				if (snailX > snailMaxX) {
					nextMove = 2;
					snailMaxX++;
				}

			} else if (nextMove == 2) {
				snailY++;
				if (snailY > snailMaxY) {
					nextMove = 3;
					snailMaxY++;
				}
			} else if (nextMove == 3) {
				snailX--;
				if (snailX < snailMinX) {
					nextMove = 4;
					snailMinX--;
				}
			} else if (nextMove == 4) {
				snailY--;
				if (snailY < snailMinY) {
					nextMove = 1;
					snailMinY--;
				}
			}
		}

		// Sentinel that computeTiles uses to stop reading snailIndexes.
		snailIndexes[moveOffset][0] = Integer.MAX_VALUE;
	}

	public void computeTiles(boolean layersUpdated) {

		// Calling computeTiles first sets everything up lazily.
		if (!isReady)
			init();

		synchronized (mutex) {
			if (checkNewViewport(layersUpdated)) {
				selectTiles();
				tileCount = 0;
				altTiles.clear();
				dlIDs.clear();
				oldIDs.clear();

				// Add active tiles; download if not available
				snailI = 0;
				while (snailI < snailIndexes.length
						&& snailIndexes[snailI][0] != Integer.MAX_VALUE) {
					loopJ = 0;
					while (loopJ < gkContext.tileLayers.size()) {
						if (!gkContext.tileLayers.get(loopJ).isVisible) {
							loopJ++;
							continue;
						}

						final String loopFormat = gkContext.tileLayers
								.get(loopJ).format;

						// The ID "x_y_z_format" is the key in both caches and the DiskCache.
						final String loopTileID = snailIndexes[snailI][0] + "_"
								+ snailIndexes[snailI][1] + "_" + currentZL
								+ "_" + loopFormat;
						// A get also marks the tile as recently used in the LRU order.
						Tile loopTile = memoryCache.get(loopTileID);
						if (loopTile == null) {
							loopTile = new Tile(loopTileID, -1,
									loopFormat,
									gkContext.tileSize,
									snailIndexes[snailI][0],
									snailIndexes[snailI][1], currentZL,
									gkContext.tileObjSizes[currentZL], gkContext);
							memoryCache.put(loopTileID, loopTile);
							memoryCacheNonOrdered.put(loopTileID, loopTile);
							loopTile.download();
						}

						// Search for a tile that can be used in place
						// Check lower zoom levels
						if (loopTile.state != 2
								|| loopTile.animStep < loopTile.animStepMax) {
							if (gkContext.zoomTopDown) {
								loopK = currentZL - 1;
								while (loopK >= 0) {
									// The parent index is the index divided by 2^(levels apart).
									// For example, x = 13 at zoom 5 gives floor(13 / 4) = 3 at
									// zoom 3.
									if (displayAltTile(
											(int) Math
													.floor(snailIndexes[snailI][0]
															/ (float) (1 << (currentZL - loopK))),
											(int) Math
													.floor(snailIndexes[snailI][1]
															/ (float) (1 << (currentZL - loopK))),
											loopK, loopFormat)) {
										minZL = loopK;
										break;
									}
									loopK--;
								}
							} else {
								// Check the next higher zoom level
								displayAltTile(
										(int) Math.floor(snailIndexes[snailI][0] * 2),
										(int) Math.floor(snailIndexes[snailI][1] * 2),
										currentZL + 1, loopFormat);
								displayAltTile(
										(int) Math.floor(snailIndexes[snailI][0] * 2),
										(int) Math.floor(snailIndexes[snailI][1] * 2) + 1,
										currentZL + 1, loopFormat);
								displayAltTile(
										(int) Math.floor(snailIndexes[snailI][0] * 2) + 1,
										(int) Math.floor(snailIndexes[snailI][1] * 2),
										currentZL + 1, loopFormat);
								displayAltTile(
										(int) Math.floor(snailIndexes[snailI][0] * 2) + 1,
										(int) Math.floor(snailIndexes[snailI][1] * 2) + 1,
										currentZL + 1, loopFormat);
							}
						}

						if (tileCount < MAX_TILES)
							tileIDsToDisplay[tileCount++] = loopTile;
						loopJ++;
					}

					snailI++;
				}

				// Clears entries left over from the previous pass so drawTiles stops at the new
				// end.
				for (int i = tileCount; i < MAX_TILES; i++)
					tileIDsToDisplay[i] = null;

				// Identify old tiles
				for (final String key : memoryCacheNonOrdered.keySet()) {
					// Keys are collected first and released afterwards because releaseTile removes
					// entries from this map, which is being iterated.
					final Tile testTile = memoryCacheNonOrdered.get(key);
					if (testTile.state == 0
							&& (testTile.x < mintx || testTile.x > maxtx
									|| testTile.y < minty || testTile.y > maxty || testTile.z != currentZL
									))
						dlIDs.add(key);
					else {
						oldIDs.add(testTile);
					}
				}

				// Release old tile textures
				for (int i = 0; i < dlIDs.size(); i++) {
					// The tile may already have left the LRU cache; releaseTile ignores null.
					releaseTile(memoryCache.remove(dlIDs.get(i)));
				}

			}
		}
	}

	private boolean displayAltTile(final int x, final int y, final int z,
			final String format) {
		final String tileID = "" + x + "_" + y + "_" + z + "_" + format;
		final Tile altTile = memoryCache.get(tileID);
		// Only a tile whose texture is already on the GPU can stand in for another.
		if (altTile != null
				&& altTile.state == 2
				&& altTile.texID > 0) {
			altTile.animStep = 4.0f * 5.0f;
			// Returns true even when the tile was already listed or the list is full, so the
			// parent search still stops.
			if (!altTiles.containsKey(tileID) && tileCount < MAX_TILES) {
				altTiles.put(tileID, null);
				tileIDsToDisplay[tileCount++] = altTile;
			}
			return true;
		}
		return false;
	}

	public int draw(GL10 gl) {
		synchronized (mutex) {
			// Deletion is batched so GL textures are freed only on the draw path, under the lock.
			if (deleteTexCount > MAX_TILES) {
				JNIInterface.deleteTextures(deleteTexCount, deleteIDs);
				deleteTexCount = 0;
			}

			oneUpdate = false;
			redrawCount = 0;

			// Coarser levels are drawn first in top-down mode so finer tiles paint over them.
			// Otherwise the order runs from the finer level down to the current one.
			if (gkContext.zoomTopDown) {
				for (int z = minZL; z <= currentZL; z++)
					drawTiles(z, gl);
			} else {
				for (int z = maxZL; z >= currentZL; z--)
					drawTiles(z, gl);
			}

			// A nonzero result means at least one tile is still animating or still waiting for its
			// texture.
			return redrawCount;
		}
	}

	private void drawTiles(int z, GL10 gl) {
		for (drawI = 0; drawI < MAX_TILES
				&& tileIDsToDisplay[drawI] != null; drawI++) {
			// drawTiles is called once per zoom level, so it skips tiles of other levels and tiles
			// that have been released.
			currentTile = tileIDsToDisplay[drawI];
			if (currentTile.z != z
					|| currentTile.state == -1)
				continue;

			if (currentTile.state == 2) {
				// Set updated animStep; Draw tile
				if (currentTile.animStep < currentTile.animStepMax)
					redrawCount++;

				// The JNI call draws the tile and returns the next animStep, which is stored back
				// on the tile.
				currentTile.animStep = JNIInterface.drawTile(
						currentTile.vertices, currentTile.indices,
						currentTile.tex, currentTile.texID,
						currentTile.animStep, currentTile.animStepMax, -1);
			} else {
				// Tiles without a texture count as pending redraws until they are uploaded.
				redrawCount++;

				// oneUpdate is reset only in draw, so across all zoom levels at most one bitmap is
				// uploaded per frame.
				if (!oneUpdate
						&& currentTile.state == 1
						&& currentTile.bitmap != null) {
					oneUpdate = loadBitmapIntoGPU(currentTile, gl);
				}
			}

		}
	}

	public boolean loadBitmapIntoGPU(Tile t, GL10 gl) {
		boolean success = false;
		// The encoded bytes may have been cleared from memory; the DiskCache is tried next. If
		// both are empty, the tile goes back to state 0 and false is returned.
		byte[] encodedBitmap = t.bitmap.get();
		if (encodedBitmap == null) {
			final SoftReference<byte[]> cached = DiskCache.getInstance().get(t.ID);
			if (cached != null) {
				encodedBitmap = cached.get();
			}
			if (encodedBitmap == null) {
				t.bitmap = null;
				t.state = 0;
				return success;
			}
		}

		final Bitmap image = BitmapFactory.decodeByteArray(encodedBitmap, 0,
				encodedBitmap.length);
		// A decode failure also clears the disk entry, so the same bad bytes are not read again.
		if (image == null) {
			System.err.println("ERROR: problem decoding bitmap: " + t.ID);
			t.bitmap = null;
			t.state = 0;
			DiskCache.getInstance().put(t.ID, null);
		} else {
			// The new texture is bound first, so the parameters and texImage2D below apply to it;
			// this needs the GL context to be current.
			t.texID = JNIInterface.genAndBindTexture();

			// ///////////////////////////////////////////
			// Set texture parameters //
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);
			// Linear filtering and clamp-to-edge wrapping are set on the bound texture.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);

			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_CLAMP_TO_EDGE);

			// // Specify a 2D texture and its size
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, image, 0);

			// ////////////////////////////////////////////
			t.animStep = 2.0f;
			t.state = 2;

			// The pixels are on the GPU now, so the Bitmap's memory can be freed.
			image.recycle();
			System.gc();

			success = true;
		}

		return success;
	}

	private void releaseTile(Tile t) {
		// Null or already released tiles are ignored.
		if (t != null && t.state != -1)
			try {
				try {
					// A running download is cancelled and taken off the executor queue, then the
					// method returns early. The tile stays in state 0, but the finally block still
					// unlinks it.
					if (t.state == 0
							&& t.task.isRunning && !t.task.cancel) {
						t.task.cancel();
						final ThreadPoolExecutor executor = (ThreadPoolExecutor) gkContext.requestManager.executor;
						executor.getQueue().remove(t.task);
						return;
					}
				} catch (Exception e) {
				}

				// The texture is queued for deletion in draw rather than deleted here.
				if (t.state == 2
						&& t.texID > 0)
					deleteIDs[deleteTexCount++] = t.texID;
				t.texID = -1;
				t.bitmap = null;
				t.state = -1;
			} finally {
				// Runs on every path, including the early return, so the tile always leaves
				// memoryCacheNonOrdered.
				t.hashCode = -1;
				memoryCacheNonOrdered.remove(t.ID);
			}
	}
}
