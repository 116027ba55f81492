/*
 * Holds per-opco settings: default coordinates as strings and three Boolean feature flags, with a
 * multi-line toString for display.
 */
package com.veltenia.ed.domain;

public class GetOpcoSettingsResponse {
	private String defaultLatitude;
	private String defaultLongitude;
	/**
	 * The flags are Boolean objects, so each can be true, false or null when never set, and code
	 * that unboxes them has to handle null first.
	 */
	private Boolean wpSupported;
	private Boolean userSelectedSearchTypeSupported;
	private Boolean directoryEnquiresCallButtonSupported;

	public String getDefaultLatitude() {
		return defaultLatitude;
	}

	public void setDefaultLatitude(String defaultLatitude) {
		this.defaultLatitude = defaultLatitude;
	}

	public String getDefaultLongitude() {
		return defaultLongitude;
	}

	public void setDefaultLongitude(String defaultLongitude) {
		this.defaultLongitude = defaultLongitude;
	}

	public Boolean getWpSupported() {
		return wpSupported;
	}

	public void setWpSupported(Boolean wpSupported) {
		this.wpSupported = wpSupported;
	}

	public Boolean getUserSelectedSearchTypeSupported() {
		return userSelectedSearchTypeSupported;
	}

	public void setUserSelectedSearchTypeSupported(Boolean userSelectedSearchTypeSupported) {
		this.userSelectedSearchTypeSupported = userSelectedSearchTypeSupported;
	}

	public Boolean getDirectoryEnquiresCallButtonSupported() {
		return directoryEnquiresCallButtonSupported;
	}

	public void setDirectoryEnquiresCallButtonSupported(Boolean directoryEnquiresCallButtonSupported) {
		this.directoryEnquiresCallButtonSupported = directoryEnquiresCallButtonSupported;
	}

	@Override
	public String toString() {
		// Each line begins with a newline, so the text starts with a line break; an unset flag
		// prints as null, for example wpSupported:null.
		StringBuilder sb = new StringBuilder();
		sb.append("\ndefaultLatitude:").append(this.defaultLatitude);
		sb.append("\ndefaultLongitude:").append(this.defaultLongitude);
		sb.append("\nwpSupported:").append(this.wpSupported);
		sb.append("\nuserSelectedSearchTypeSupported:").append(this.userSelectedSearchTypeSupported);
		sb.append("\ndirectoryEnquiresCallButtonSupported:").append(this.directoryEnquiresCallButtonSupported);

		return sb.toString();
	}

}
