/*
 * One-field envelope around a CompressedSuggestionsResponse, the same shape as the V15 wrappers
 * the client unwraps by calling their single getter.
 */
package com.veltenia.ed.domain;

public class CompressedSuggestionsResponseWrapper {
	private CompressedSuggestionsResponse compressedSuggestionsResponse;

	public void setCompressedSuggestionsResponse(CompressedSuggestionsResponse compressedSuggestionsResponse) {
		this.compressedSuggestionsResponse = compressedSuggestionsResponse;
	}
	
	public CompressedSuggestionsResponse getCompressedSuggestionsResponse() {
		return compressedSuggestionsResponse;
	}
}
