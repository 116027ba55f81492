/*
 * Pairs one attribute id with the list of matching attribute value ids.
 */
package com.veltenia.ed.domain;

import java.util.List;

public class MatchingAttributeValues {
	private int attributeId;
	/**
	 * The int id reads 0 until set, while this list stays null until set and is kept without
	 * copying.
	 */
	private List<Integer> attributeValueIds;

	public void setAttributeId(int attributeId) {
		this.attributeId = attributeId;
	}

	public int getAttributeId() {
		return attributeId;
	}

	public void setAttributeValueIds(List<Integer> attributeValueIds) {
		this.attributeValueIds = attributeValueIds;
	}

	public List<Integer> getAttributeValueIds() {
		return this.attributeValueIds;
	}
}
