/*
 * Groups suggestions of one type for one locale and header id, and derives dotted keys and a
 * string-only view of the suggestions from those fields.
 */
package com.veltenia.ed.domain;

import java.util.LinkedList;
import java.util.List;

public class SuggestionList{
	public static final String TYPE_KEYWORDS = "what";
	public static final String TYPE_LOCATIONS = "where";
	
	private String suggestionType;
	private List<Suggestion> suggestions;
	private long lastModified;
	private String locale;
	private Integer headerId;
	
	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getLocale() {
		return locale;
	}
	
	public void setSuggestionType(String suggestionType) {
		this.suggestionType = suggestionType;
	}

	public String getSuggestionType() {
		return suggestionType;
	}

	public void setSuggestions(List<Suggestion> suggestions) {
		this.suggestions = suggestions;
	}

	public List<Suggestion> getSuggestions() {
		return suggestions;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public long lastModified() {
		return lastModified;
	}
	
	/**
	 * Returns each suggestion's value in list order. It returns null rather than an empty list
	 * when suggestions is null, while an empty suggestions list yields an empty LinkedList.
	 */
	public List<String> compressedSuggestions(){
		List<String> results = null;
		
		if(this.suggestions != null){
			results = new LinkedList<String>();
			for(Suggestion s : suggestions){
				results.add(s.getValue());
			}
		}
		
		return results;
	}
	
	public String generateKey(){
		return generateKey(locale, suggestionType);
	}

	/**
	 * Uses the header id in place of the suggestion type; a null headerId becomes the text "null",
	 * e.g. locale "en" gives "en.null".
	 */
	public String generateRefineKey(){
		return generateKey(locale, String.valueOf(headerId));
	}
	
	/**
	 * Joins the two parts with a dot, e.g. ("de", "what") gives "de.what"; a null part is written
	 * as "null".
	 */
	public static String generateKey(String locale, String suggestionKey){
		return String.format("%s.%s", locale, suggestionKey);
	}

	public Integer getHeaderId() {
		return headerId;
	}

	public void setHeaderId(Integer headerId) {
		this.headerId = headerId;
	}
	
	
}
