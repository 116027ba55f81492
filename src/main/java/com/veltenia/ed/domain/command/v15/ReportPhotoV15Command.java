/*
 * Carries a report about one photo: the photo id, the id and username of the reported user, and an
 * opco value, each with a plain getter and setter.
 */
package com.veltenia.ed.domain.command.v15;

import com.veltenia.ed.domain.command.BaseCommand;

public class ReportPhotoV15Command extends BaseCommand {

	/**
	 * Boxed Long, so an unset photo id reads as null rather than 0.
	 */
	private Long photoId;
	private String reportedUserId;
	private String reportedUsername;
	private String opco;

	public Long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(Long photoId) {
		this.photoId = photoId;
	}

	public String getReportedUserId() {
		return reportedUserId;
	}

	public void setReportedUserId(String reportedUserId) {
		this.reportedUserId = reportedUserId;
	}

	public String getReportedUsername() {
		return reportedUsername;
	}

	public void setReportedUsername(String reportedUsername) {
		this.reportedUsername = reportedUsername;
	}

	public String getOpco() {
		return opco;
	}

	public void setOpco(String opco) {
		this.opco = opco;
	}
}
