/*
 * A mutable bean with no logic: each field is read and written through its own getter and setter,
 * and nothing checks or converts values. Any field may be null until it is set, and the id starts
 * at 0.
 */
package com.veltenia.ed.verticals.database;

/**
 * One stored choice of a disambiguation answer, as the did-you-mean dialog and list read it.
 */
public class Disambiguation {
	private long id;
	private String key;
	private String useValue;
	/**
	 * The coordinates are kept as text, unlike MapBoundingBox, so a caller must parse them before
	 * using them as numbers.
	 */
	private String latitude;
	private String longitude;
	private String displayText;
	private String type;
	private String replaceKey;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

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

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getReplaceKey() {
		return replaceKey;
	}

	public void setReplaceKey(String replaceKey) {
		this.replaceKey = replaceKey;
	}
}
