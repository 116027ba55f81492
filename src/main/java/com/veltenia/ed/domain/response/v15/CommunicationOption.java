/*
 * Six String fields with plain accessors and no logic; every field stays null until its setter
 * runs.
 */
package com.veltenia.ed.domain.response.v15;

/**
 * One way to contact a listing (phone, email, url, ...): useValue is dialled, mailed or opened, displayText shown.
 */
public class CommunicationOption {
	/**
	 * displayText and useValue are set independently, so changing the shown text leaves the value
	 * that is acted on as it was.
	 */
	private String displayText;
	private String useValue;
	/**
	 * type is a free String; nothing here limits it to a known set, so readers must handle values
	 * they do not expect.
	 */
	private String type;
	private String info;
	private String infoAdd;
	private String headLine;

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public String getUseValue() {
		return useValue;
	}

	public void setUseValue(String useValue) {
		this.useValue = useValue;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getInfoAdd() {
		return infoAdd;
	}

	public void setInfoAdd(String infoAdd) {
		this.infoAdd = infoAdd;
	}

	public String getHeadLine() {
		return headLine;
	}

	public void setHeadLine(String headLine) {
		this.headLine = headLine;
	}
}
