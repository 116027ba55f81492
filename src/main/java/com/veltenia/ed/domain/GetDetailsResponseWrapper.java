/*
 * Envelope whose details payload is typed SearchResponse, so detail results share the search
 * response type.
 */
package com.veltenia.ed.domain;

public class GetDetailsResponseWrapper {
	private SearchResponse getDetailsResponse;

	public void setGetDetailsResponse(SearchResponse getDetailsResponse) {
		this.getDetailsResponse = getDetailsResponse;
	}
	
	public SearchResponse getGetDetailsResponse() {
		return getDetailsResponse;
	}
}
