/*
 * Holds a SearchV15Response under getDetailsResponse, which is why the accessors are named
 * getGetDetailsResponse and setGetDetailsResponse.
 */
package com.veltenia.ed.domain.response.v15;

/**
 * The one-key JSON wrapper of a v15 details answer.
 */
public class GetDetailsV15ResponseWrapper {
	private SearchV15Response getDetailsResponse;

	public SearchV15Response getGetDetailsResponse() {
		return getDetailsResponse;
	}

	public void setGetDetailsResponse(SearchV15Response getDetailsResponse) {
		this.getDetailsResponse = getDetailsResponse;
	}
}
