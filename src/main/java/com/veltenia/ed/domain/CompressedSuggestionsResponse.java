/*
 * Holds a list of CompressedSuggestionList entries, each carrying its own locale and type; the
 * setter keeps the given list without copying.
 */
package com.veltenia.ed.domain;

import java.util.List;

public class CompressedSuggestionsResponse {
	private List<CompressedSuggestionList> suggestionLists;

	public List<CompressedSuggestionList> getSuggestionLists() {
		return suggestionLists;
	}

	public void setSuggestionLists(List<CompressedSuggestionList> compressedSuggestionLists) {
		this.suggestionLists  = compressedSuggestionLists;
	}
}
