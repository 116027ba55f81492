/*
 * Groups a list of suggestion strings under one locale and one suggestion type, with plain
 * accessors and no validation.
 */
package com.veltenia.ed.domain;

import java.util.List;

public class CompressedSuggestionList {
	private String locale;
	private String suggestionType;
	/**
	 * Stored and returned by reference, so edits to the list are seen by every holder.
	 */
	private List<String> suggestions;

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getSuggestionType() {
		return suggestionType;
	}

	public void setSuggestionType(String suggestionType) {
		this.suggestionType = suggestionType;
	}

	public void setSuggestions(List<String> suggestions) {
		this.suggestions = suggestions;
	}

	public List<String> getSuggestions() {
		return suggestions;
	}

}
