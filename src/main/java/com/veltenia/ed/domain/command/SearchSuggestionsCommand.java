/*
 * Holds the input of one suggestion lookup: the text typed so far, a suggestion type, a locale and
 * how many suggestions to return, with toString joining all four by pipes.
 */
package com.veltenia.ed.domain.command;

public class SearchSuggestionsCommand extends BaseCommand {

	private String searchString;
	private String suggestionType;
	private String locale;
	/**
	 * Defaults to 0 until set; no upper or lower limit is enforced here.
	 */
	private int numberOfSuggestions;

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSuggestionType(String suggestionType) {
		this.suggestionType = suggestionType;

	}

	public String getSuggestionType() {
		return suggestionType;
	}

	public void setLocale(String locale) {
		this.locale = locale;

	}

	public String getLocale() {
		return locale;
	}

	public void setNumberOfSuggestions(int numberOfSuggestions) {
		this.numberOfSuggestions = numberOfSuggestions;

	}

	public int getNumberOfSuggestions() {
		return numberOfSuggestions;
	}

	@Override
	public String toString() {
		// Unset strings print as null, so an empty command gives null|null|null|0.
		return this.searchString + "|" + this.suggestionType + "|" + this.locale + "|" + this.numberOfSuggestions;
	}
}
