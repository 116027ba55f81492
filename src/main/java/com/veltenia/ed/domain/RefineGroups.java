/*
 * Describes one refine group: English and native labels, a type string, an optional default option
 * id and the RefineOption list it contains.
 */
package com.veltenia.ed.domain;

import java.util.List;

public class RefineGroups {
	private String displayTextEnglish;
	private String displayTextNative;
	private String refineType;
	/**
	 * Integer rather than int, so it can be null; nothing here checks that it matches the id of
	 * any entry in refineOptions.
	 */
	private Integer defaultOptionId;
	private List<RefineOption> refineOptions;
	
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
	public String getRefineType() {
		return refineType;
	}
	public void setRefineType(String refineType) {
		this.refineType = refineType;
	}
	public Integer getDefaultOptionId() {
		return defaultOptionId;
	}
	public void setDefaultOptionId(Integer defaultOptionId) {
		this.defaultOptionId = defaultOptionId;
	}
	public List<RefineOption> getRefineOptions() {
		return refineOptions;
	}
	public void setRefineOptions(List<RefineOption> refineOptions) {
		this.refineOptions = refineOptions;
	}

}
