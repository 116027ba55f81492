/*
 * Pairs an image URL with its image format string.
 */
package com.veltenia.ed.domain;

public class PhotoURL {
	private String url;
	private String imageFormat;

	/**
	 * The no-argument constructor leaves both fields null until the setters run.
	 */
	public PhotoURL() {}

	public PhotoURL(String url, String imageFormat) {
		this.url = url;
		this.imageFormat = imageFormat;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageFormat() {
		return imageFormat;
	}

	public void setImageFormat(String imageFormat) {
		this.imageFormat = imageFormat;
	}

}
