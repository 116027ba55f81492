/*
 * Holds six int values in selected and unselected pairs for background, foreground and border,
 * plus the NormalResult they go with, all through plain accessors.
 */
package com.veltenia.ed.domain;

public class GoldenBannerResult {
	/**
	 * The int fields default to 0 when never set and carry no range check, so a stored 0 cannot be
	 * told apart from a value that was never set.
	 */
	private int selectedBackground;
	private int unselectedBackground;
	private int selectedForeground;
	private int unselectedForeground;
	private int selectedBorder;
	private int unselectedBorder;
	/**
	 * Stored by reference and may be null until setNormalResult is called.
	 */
	private NormalResult normalResult;

	public int getSelectedBackground() {
		return selectedBackground;
	}

	public void setSelectedBackground(int selectedBackground) {
		this.selectedBackground = selectedBackground;
	}

	public int getUnselectedBackground() {
		return unselectedBackground;
	}

	public void setUnselectedBackground(int unselectedBackground) {
		this.unselectedBackground = unselectedBackground;
	}

	public int getSelectedForeground() {
		return selectedForeground;
	}

	public void setSelectedForeground(int selectedForeground) {
		this.selectedForeground = selectedForeground;
	}

	public int getUnselectedForeground() {
		return unselectedForeground;
	}

	public void setUnselectedForeground(int unselectedForeground) {
		this.unselectedForeground = unselectedForeground;
	}

	public int getSelectedBorder() {
		return selectedBorder;
	}

	public void setSelectedBorder(int selectedBorder) {
		this.selectedBorder = selectedBorder;
	}

	public int getUnselectedBorder() {
		return unselectedBorder;
	}

	public void setUnselectedBorder(int unselectedBorder) {
		this.unselectedBorder = unselectedBorder;
	}

	public NormalResult getNormalResult() {
		return normalResult;
	}

	public void setNormalResult(NormalResult normalResult) {
		this.normalResult = normalResult;
	}

	

}
