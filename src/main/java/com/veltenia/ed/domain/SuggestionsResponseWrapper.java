/*
 * Wraps one SuggestionsResponse as its only property, so the grouped suggestion lists sit one
 * level below this object.
 */
package com.veltenia.ed.domain;

public class SuggestionsResponseWrapper {
	private SuggestionsResponse suggestionsResponse;

	public void setSuggestionsResponse(SuggestionsResponse suggestionsResponse) {
		this.suggestionsResponse = suggestionsResponse;
	}

	public SuggestionsResponse getSuggestionsResponse() {
		return suggestionsResponse;
	}
}
