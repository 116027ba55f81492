/*
 * Bit flags packed into one int, which callers build with | from one or more groups. The low byte
 * holds ANCHOR_* flags for which side of a view sits on its point, the second byte holds ALIGN_*
 * flags, and the third byte holds PARENT_* flags. Each group is tested against its mask.
 */
package com.veltenia.android.maps.util;

/**
 * Small class containing anchor definitions.
 */
public abstract class Anchor {
	public static final int NONE = 0;
	/**
	 * Covers bits 0 to 7, although the anchor flags use only bits 0 to 5.
	 */
	public static final int ANCHOR_MASK = 0x000000ff;

	public static final int ANCHOR_TOP = 1 << 0; // 000000001
	public static final int ANCHOR_BOTTOM = 1 << 1; // 000000010
	public static final int ANCHOR_LEFT = 1 << 2; // 000000100
	public static final int ANCHOR_RIGHT = 1 << 3; // 000001000
	public static final int ANCHOR_CENTER_VERTICAL = 1 << 4; // 000010000
	public static final int ANCHOR_CENTER_HORIZONTAL = 1 << 5; // 000100000
	/**
	 * Both centre bits are set, so a test of the form (a & ANCHOR_CENTER) == ANCHOR_CENTER passes
	 * only when both are present.
	 */
	public static final int ANCHOR_CENTER = ANCHOR_CENTER_VERTICAL | ANCHOR_CENTER_HORIZONTAL; // 000110000

	/**
	 * Each ALIGN_* flag equals the ANCHOR_* flag of the same name shifted left by 8.
	 */
	public static final int ALIGN_MASK = 0x0000ff00;

	public static final int ALIGN_TOP = 1 << 8; // 000000001 00000000
	public static final int ALIGN_BOTTOM = 1 << 9; // 000000010 00000000
	public static final int ALIGN_LEFT = 1 << 10; // 000000100 00000000
	public static final int ALIGN_RIGHT = 1 << 11; // 000001000 00000000
	public static final int ALIGN_CENTER_VERTICAL = 1 << 12; // 000010000 00000000
	public static final int ALIGN_CENTER_HORIZONTAL = 1 << 13; // 000100000 00000000
	public static final int ALIGN_CENTER = ALIGN_CENTER_VERTICAL | ALIGN_CENTER_HORIZONTAL; // 000110000 00000000

	public static final int PARENT_MASK = 0x00ff0000;

	public static final int PARENT_MAP = 1 << 16; // 000000001 00000000 00000000
	public static final int PARENT_POINT = 1 << 17; // 000000010 00000000 00000000

	/**
	 * The class is abstract and its only constructor is private, so no instance is ever made.
	 */
	private Anchor() {
		// static class contains only fields
	}
}
