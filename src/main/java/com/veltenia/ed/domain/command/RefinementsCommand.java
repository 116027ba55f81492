/*
 * Carries request parameters: opco, application type and id, an if-modified-since value, an icon
 * size and an array of vertical header ids. All are stored and returned unchanged.
 */
package com.veltenia.ed.domain.command;

public class RefinementsCommand extends BaseCommand {
	private String opco;
	private String applicationType;
	private String applicationId;
	/**
	 * Held as a raw string; nothing here parses it as a date.
	 */
	private String ifModifiedSince;
	private String iconSize;

	/**
	 * The caller's array is stored and returned as the same object, not a copy, and may be null.
	 */
	private int[] verticalHeaderIds;
	
	public String getIconSize() {
		return iconSize;
	}

	public void setIconSize(String iconSize) {
		this.iconSize = iconSize;
	}

	public String getOpco() {
		return opco;
	}

	public void setOpco(String opco) {
		this.opco = opco;
	}

	public int[] getVerticalHeaderIds() {
		return verticalHeaderIds;
	}

	public void setVerticalHeaderIds(int[] verticalHeaderIds) {
		this.verticalHeaderIds = verticalHeaderIds;
	}
	
	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getIfModifiedSince() {
		return ifModifiedSince;
	}

	public void setIfModifiedSince(String ifModifiedSince) {
		this.ifModifiedSince = ifModifiedSince;
	}
}
