/*
 * Gives every request holder that extends it one shared field, a user agent String, with a plain
 * getter and setter.
 */
package com.veltenia.ed.domain.command;

/**
 * Base of every request holder. The user agent it carries goes out in the request headers;
 * null keeps the client's default.
 */
public class BaseCommand {
	private String userAgent;

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
}
