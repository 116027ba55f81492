/*
 * Wraps one SearchResponse as its only property, with a plain setter and getter.
 */
package com.veltenia.ed.domain;

public class SearchResponseWrapper {
	private SearchResponse searchResponse;

	public void setSearchResponse(SearchResponse searchResponse) {
		this.searchResponse = searchResponse;
	}

	public SearchResponse getSearchResponse() {
		return searchResponse;
	}
}
