/*
 * Holds a flat list of Suggestion objects with a plain setter and getter; the list is null until
 * set.
 */
package com.veltenia.ed.domain;

import java.util.List;

public class SearchSuggestionsResponse {
	private List<Suggestion> suggestions;

	public void setSuggestions(List<Suggestion> suggestions) {
		this.suggestions = suggestions;
	}

	public List<Suggestion> getSuggestions() {
		return suggestions;
	}
}
