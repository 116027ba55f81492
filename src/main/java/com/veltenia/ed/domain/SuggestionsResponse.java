/*
 * Holds the list of SuggestionList groups, each a typed, localised set of suggestions, with a
 * plain setter and getter.
 */
package com.veltenia.ed.domain;

import java.util.List;

public class SuggestionsResponse {
	private List<SuggestionList> suggestionLists;

	public void setSuggestionLists(List<SuggestionList> suggestionLists) {
		this.suggestionLists = suggestionLists;
	}

	public List<SuggestionList> getSuggestionLists() {
		return suggestionLists;
	}
}
