/*
 * Describes an ambiguous search term: its type, the candidate Disambiguation entries, coordinates
 * kept as strings and a replacement key, all set and read through plain accessors.
 */
package com.veltenia.ed.domain;

import java.util.List;

public class DisambiguationResult {
	/**
	 * KEYWORD and LOCATION hold the strings what and where; nothing in this class checks
	 * disambiguationType against them, so any string is accepted.
	 */
	public static final String KEYWORD = "what";
	public static final String LOCATION = "where";
	private String disambiguationType;
	private List<Disambiguation> disambiguations;
	/**
	 * Longitude and latitude stay as unparsed strings; no range or format check happens here.
	 */
	private String longitude;
	private String latitude;
	private String replaceCategoryLocationKey;
	
	public String getDisambiguationType() {
		return disambiguationType;
	}
	public void setDisambiguationType(String disambiguationType) {
		this.disambiguationType = disambiguationType;
	}
	public List<Disambiguation> getDisambiguations() {
		return disambiguations;
	}
	public void setDisambiguations(List<Disambiguation> disambiguations) {
		this.disambiguations = disambiguations;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setReplaceCategoryLocationKey(String replaceCategoryLocationKey) {
		this.replaceCategoryLocationKey = replaceCategoryLocationKey;
	}

	public String getReplaceCategoryLocationKey() {
		return replaceCategoryLocationKey;
	}
	
	
}
