/*
 * Holds the result lists of one v15 answer; the list is stored and returned as given and stays
 * null until set.
 */
package com.veltenia.ed.domain.response.v15;

import java.util.List;

/**
 * The result lists of a v15 search or details request.
 */
public class SearchV15Response {
	private List<SearchResultV15List> searchResultLists;

	public List<SearchResultV15List> getSearchResultLists() {
		return searchResultLists;
	}

	public void setSearchResultLists(List<SearchResultV15List> searchResultLists) {
		this.searchResultLists = searchResultLists;
	}
}
