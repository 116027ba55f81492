/*
 * Stores three int display values for one text (selected colour, unselected colour and typeface)
 * with no range checks, so any value set is returned as it is and an unset one reads 0.
 */
package com.veltenia.ed.domain.response.v15;

/**
 * How one text of a result is shown: its colours when selected and unselected, and its typeface.
 */
public class TextFormat {
	private int selectedColor;
	private int unselectedColor;
	private int typeface;

	public int getSelectedColor() {
		return selectedColor;
	}

	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}

	public int getUnselectedColor() {
		return unselectedColor;
	}

	public void setUnselectedColor(int unselectedColor) {
		this.unselectedColor = unselectedColor;
	}

	public int getTypeface() {
		return typeface;
	}

	public void setTypeface(int typeface) {
		this.typeface = typeface;
	}
}
