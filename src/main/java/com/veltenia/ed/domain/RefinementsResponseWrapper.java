/*
 * Holds a single RefinementsResponse as its only property, so the response sits one level below
 * this wrapper object.
 */
package com.veltenia.ed.domain;

public class RefinementsResponseWrapper {
	private RefinementsResponse refinementsResponse;

	public void setRefinementsResponse(RefinementsResponse refinementsResponse) {
		this.refinementsResponse = refinementsResponse;
	}

	public RefinementsResponse getRefinementsResponse() {
		return refinementsResponse;
	}
}
