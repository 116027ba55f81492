/*
 * One disambiguation choice as five Strings: a key, the value to use, the text to show and the
 * coordinates; Disambiguation extends it without adding fields.
 */
package com.veltenia.ed.domain.response.v15;

/**
 * One choice of a disambiguation answer.
 */
public class DisambiguationV15 {
	private String key;
	private String useValue;
	private String displayText;
	/**
	 * Coordinates are kept as unparsed decimal strings and may be null.
	 */
	private String latitude;
	private String longitude;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUseValue() {
		return useValue;
	}

	public void setUseValue(String useValue) {
		this.useValue = useValue;
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
