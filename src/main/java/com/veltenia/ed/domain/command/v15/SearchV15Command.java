/*
 * Extends SearchCommand with the what and where suggestion selections, a locationImproved flag and
 * a headQuarterId. toString is inherited, so none of these four fields appear in it.
 */
package com.veltenia.ed.domain.command.v15;

import com.veltenia.ed.domain.command.SearchCommand;

public class SearchV15Command extends SearchCommand {

	/**
	 * Stored as given, apart from the keywords and locations held by the parent.
	 */
	private String[] whatSuggestionSelections;
	private String[] whereSuggestionSelections;
	/**
	 * Starts false until setLocationImproved is called.
	 */
	private boolean locationImproved = false;
	private String headQuarterId;

	public String[] getWhatSuggestionSelections() {
		return whatSuggestionSelections;
	}

	public void setWhatSuggestionSelections(String[] whatSuggestionSelections) {
		this.whatSuggestionSelections = whatSuggestionSelections;
	}

	public String[] getWhereSuggestionSelections() {
		return whereSuggestionSelections;
	}

	public void setWhereSuggestionSelections(String[] whereSuggestionSelections) {
		this.whereSuggestionSelections = whereSuggestionSelections;
	}

	public boolean getLocationImproved() {
		return locationImproved;
	}

	public void setLocationImproved(boolean locationImproved) {
		this.locationImproved = locationImproved;

	}

	public void setHeadQuarterId(String headQuarterId) {
		this.headQuarterId = headQuarterId;
	}

	public String getHeadQuarterId() {
		return headQuarterId;
	}
}
