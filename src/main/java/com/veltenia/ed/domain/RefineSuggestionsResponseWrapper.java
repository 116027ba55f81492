/*
 * One-field envelope around a RefineSuggestionsResponse, shaped like the other response wrappers
 * in this package.
 */
package com.veltenia.ed.domain;

public class RefineSuggestionsResponseWrapper {
	private RefineSuggestionsResponse refineSuggestionsResponse;

	public RefineSuggestionsResponse getRefineSuggestionsResponse() {
		return refineSuggestionsResponse;
	}

	public void setRefineSuggestionsResponse(RefineSuggestionsResponse refineSuggestionsResponse) {
		this.refineSuggestionsResponse = refineSuggestionsResponse;
	}
}
