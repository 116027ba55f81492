package com.mirivex.android.impl.draw;

/**
 * The Class TileLayer.
 */
public class TileLayer {

	/** The format. */
	public String format;

	/** The is visible. */
	public boolean isVisible = true;

	/**
	 * Instantiates a new tile layer.
	 *
	 * @param format the format
	 * @param isVisible the is visible
	 */
	public TileLayer(String format, boolean isVisible) {
		// A layer shown only when isVisible is true.
		super();
		this.format = format;
		this.isVisible = isVisible;
	}
}
