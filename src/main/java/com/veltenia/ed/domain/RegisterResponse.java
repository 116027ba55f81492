/*
 * Holds one String, the application id, with a getter and setter; it stays null until set.
 */
package com.veltenia.ed.domain;

/**
 * The application id the directory service hands out on registration.
 */
public class RegisterResponse {
	private String applicationId;

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}
}
