/*
 * Wraps one SearchSuggestionsResponse as its only property, one level above the flat suggestion
 * list, with a plain setter and getter.
 */
package com.veltenia.ed.domain;

public class SearchSuggestionsResponseWrapper {
	private SearchSuggestionsResponse searchSuggestionsResponse;

	public void setSearchSuggestionsResponse(
			SearchSuggestionsResponse searchSuggestionsResponse) {
		this.searchSuggestionsResponse = searchSuggestionsResponse;
	}

	public SearchSuggestionsResponse getSearchSuggestionsResponse() {
		return searchSuggestionsResponse;
	}
}
