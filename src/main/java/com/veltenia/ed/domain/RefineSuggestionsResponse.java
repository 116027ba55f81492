/*
 * Holds the list of RefineSuggestionList entries.
 */
package com.veltenia.ed.domain;

import java.util.List;

public class RefineSuggestionsResponse {
	/**
	 * Has no access modifier, so classes in the same package can reach it without the setter.
	 */
	List<RefineSuggestionList> refineSuggestionLists;

	public List<RefineSuggestionList> getRefineSuggestionLists() {
		return refineSuggestionLists;
	}

	public void setRefineSuggestionLists(List<RefineSuggestionList> refineSuggestionLists) {
		this.refineSuggestionLists = refineSuggestionLists;
	}
	
}
