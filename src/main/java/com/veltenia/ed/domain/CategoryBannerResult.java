/*
 * Pairs a banner's external link and image URL with a NormalResult through plain getters and
 * setters with no checks, so any field may be null.
 */
package com.veltenia.ed.domain;

public class CategoryBannerResult {
	private String externalURL;
	private String bannerImangeURL;
	/**
	 * Held by reference; the setter does not copy it.
	 */
	private NormalResult normalResult;

	public String getExternalURL() {
		return externalURL;
	}

	public void setExternalURL(String externalURL) {
		this.externalURL = externalURL;
	}

	public String getBannerImangeURL() {
		return bannerImangeURL;
	}

	public void setBannerImangeURL(String bannerImangeURL) {
		this.bannerImangeURL = bannerImangeURL;
	}

	public NormalResult getNormalResult() {
		return normalResult;
	}

	public void setNormalResult(NormalResult normalResult) {
		this.normalResult = normalResult;
	}
}
