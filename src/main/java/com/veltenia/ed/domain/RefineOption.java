/*
 * Describes one selectable refine option by int id, English and native display text and an icon
 * URL.
 */
package com.veltenia.ed.domain;

public class RefineOption {
	/**
	 * A primitive int, so an option built without setId has id 0, a value that RefineGroups'
	 * defaultOptionId can also hold.
	 */
	private int id;
	private String displayTextEnglish;
	private String displayTextNative;
	private String iconUrl;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDisplayTextEnglish() {
		return displayTextEnglish;
	}
	public void setDisplayTextEnglish(String displayTextEnglish) {
		this.displayTextEnglish = displayTextEnglish;
	}
	public String getDisplayTextNative() {
		return displayTextNative;
	}
	public void setDisplayTextNative(String displayTextNative) {
		this.displayTextNative = displayTextNative;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
}
