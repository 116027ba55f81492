/*
 * Wraps the search answer under its single searchResponse property, so the outer JSON object maps
 * to this class before its lists are reached.
 */
package com.veltenia.ed.domain.response.v15;

/**
 * The one-key JSON wrapper of a v15 search answer.
 */
public class SearchV15ResponseWrapper {
	private SearchV15Response searchResponse;

	public SearchV15Response getSearchResponse() {
		return searchResponse;
	}

	public void setSearchResponse(SearchV15Response searchResponse) {
		this.searchResponse = searchResponse;
	}
}
