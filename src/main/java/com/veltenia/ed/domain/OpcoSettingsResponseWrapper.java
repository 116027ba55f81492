/*
 * Envelope for a GetOpcoSettingsResponse; its getter reads getGetOpcoSettingsResponse because the
 * field name itself begins with get.
 */
package com.veltenia.ed.domain;

public class OpcoSettingsResponseWrapper {
	private GetOpcoSettingsResponse getOpcoSettingsResponse;

	public void setGetOpcoSettingsResponse(GetOpcoSettingsResponse getOpcoSettingsResponse) {
		this.getOpcoSettingsResponse = getOpcoSettingsResponse;
	}

	public GetOpcoSettingsResponse getGetOpcoSettingsResponse() {
		return this.getOpcoSettingsResponse;
	}
}
