/*
 * Carries the lists of search results. It also has two deprecated fields, an attribute set and
 * area-matching attributes, which the accessors still store and return unchanged.
 */
package com.veltenia.ed.domain;

import java.util.List;

public class SearchResponse {
	private List<SearchResultList> searchResultLists;
	@Deprecated private AttributeSet newAttributeSet;
	@Deprecated private List<MatchingAttributeValues> areaMatchingAttributes;
	
	public List<SearchResultList> getSearchResultLists() {
		return searchResultLists;
	}

	public void setSearchResultLists(List<SearchResultList> searchResultLists) {
		this.searchResultLists = searchResultLists;
	}

	@Deprecated
	public void setNewAttributeSet(AttributeSet newAttributeSet) {
		this.newAttributeSet = newAttributeSet;
	}

	@Deprecated
	public AttributeSet getNewAttributeSet() {
		return newAttributeSet;
	}

	@Deprecated
	public void setAreaMatchingAttributes(
			List<MatchingAttributeValues> areaMatchingAttributes) {
		this.areaMatchingAttributes = areaMatchingAttributes;
	}

	@Deprecated
	public List<MatchingAttributeValues> getAreaMatchingAttributes() {
		return areaMatchingAttributes;
	}

	/**
	 * Summarises only the count of result lists, e.g. "Result size: 2" for two lists, "Result
	 * size: 0" for an empty list and "not found" when the field is null.
	 */
	@Override
	public String toString() {
		return searchResultLists!=null ? "Result size: "+searchResultLists.size() : "not found";
	}
}
