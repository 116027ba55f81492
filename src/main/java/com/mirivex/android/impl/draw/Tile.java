package com.mirivex.android.impl.draw;

import com.mirivex.android.impl.DownloadTask;
import com.mirivex.android.impl.GeoKitContext;

import java.lang.ref.SoftReference;

/**
 * The Class Tile.
 */
public class Tile {


	/** The object size. */
	public float objSize;

	/** The oym z coordinate. */
	public int oymZ;

	/** The oym x coordinate. */
	public int oymX;

	/** The oym y coordinate. */
	public int oymY;

	/** The x. */
	public int x;

	/** The y. */
	public int y;

	/** The z. */
	public int z;

	/** The tile size. */
	public int tileSize;

	/** The format. */
	public String format;

	/** The ID. */
	public String ID;

	/** The hash code. */
	public long hashCode = -1;

	/** The gl texture id. */
	public long texID = -1;

	/** The animation requested step. */
	public float animStep = 0;

	/** The animation max. */
	public float animStepMax = 12;

	/** The pool ID. */
	public int poolID = -1;

	/** The state. */
	public int state = -1;

	/** The vertices. */
	public final float vertices[] = new float[12];

	/** The indices. */
	public final short indices[] = {0, 1, 2, 0, 2, 3};

	/** The tex. */
	public final float tex[] = {0.f, 1.f, 1.f, 1.f, 1.f, 0.f, 0.f, 0.f};

	/** The bitmap. */
	public SoftReference<byte[]> bitmap;

	/** The task. */
	public DownloadTask task;

	/** The URL. */
	public String url;

	/** The current GeoKit's context */
	public GeoKitContext gkContext;

	/**
	 * Instantiates a new tile.
	 *
	 * @param poolID the pool ID
	 * @param gkContext the current GeoKit's context
	 */
	public Tile(int poolID, GeoKitContext gkContext) {
		this.poolID = poolID;
		this.gkContext = gkContext;
		task = new DownloadTask(this.gkContext);
	}

	/**
	 * Instantiates a new tile.
	 *
	 * @param ID the id
	 * @param hashCode the hash code
	 * @param format the format
	 * @param tileSize the tile size
	 * @param x the x
	 * @param y the y
	 * @param z the z
	 * @param objSize the obj size
	 */
	public Tile(String ID, long hashCode, String format, int tileSize, int x, int y, int z, float objSize, GeoKitContext gkContext) {
		this.gkContext = gkContext;
		task = new DownloadTask(gkContext);
		init(ID, hashCode, format, tileSize, x, y, z, objSize);
	}

	/**
	 * Download bitmap.
	 */
	public void download() {
		// Downloads run on the shared executor of the request manager, not on the caller's thread.
		gkContext.requestManager.executor.submit(task);
	}

	/**
	 * Inits the.
	 *
	 * @param ID the id
	 * @param hashCode the hash code
	 * @param format the format
	 * @param tileSize the tile size
	 * @param x the x
	 * @param y the y
	 * @param z the z
	 * @param objSize the obj size
	 */
	public void init(String ID, long hashCode, String format, int tileSize, int x, int y, int z, float objSize) {
		this.format = format;
		this.tileSize = tileSize;
		this.objSize = objSize;

		this.x = x;
		this.y = y;
		this.z = z;

		this.oymZ = 16 - this.z;
		// Screen tile indices are moved to a signed grid: at level z, x is shifted by 2^(z+1) and
		// y by 2^z. For z=2, x=8 gives oymX=0.
		this.oymX = x - (int) Math.pow(2, z + 1);
		this.oymY = y - (int) Math.pow(2, z);

		// Check if X is bigger than expected
		if (oymX > gkContext.tileXMax[oymZ]) {
			while (oymX > gkContext.tileXMax[oymZ]) {
				oymX = gkContext.tileXMin[oymZ] + (oymX - gkContext.tileXMax[oymZ]) - 1;
			}
		} else if (oymX < gkContext.tileXMin[oymZ]) {
			while (oymX < gkContext.tileXMin[oymZ]) {
				oymX = gkContext.tileXMax[oymZ] + (oymX - gkContext.tileXMin[oymZ]) + 1;
			}
		}

		this.ID = ID;
		this.hashCode = hashCode;

		vertices[0] = (x + 0.f) * objSize;
		vertices[1] = (y + 0.f) * objSize;
		vertices[2] = 0;
		vertices[3] = (x + 1.f) * objSize;
		vertices[4] = (y + 0.f) * objSize;
		vertices[5] = 0;
		vertices[6] = (x + 1.f) * objSize;
		vertices[7] = (y + 1.f) * objSize;
		vertices[8] = 0;
		vertices[9] = (x + 0.f) * objSize;
		vertices[10] = (y + 1.f) * objSize;
		vertices[11] = 0;
		
		// Resetting the animation, texture and bitmap state lets a pooled tile be reused for a new
		// position; task.init must come last so that the task sees the new fields.
		animStep = 0;

		bitmap = null;
		texID = -1;
		state = 0;

		task.init(this);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return ID + ", animstep=" + animStep + ", state=" + state + ", texID=" + texID;
	}
}
