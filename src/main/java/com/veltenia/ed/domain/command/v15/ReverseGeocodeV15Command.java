/*
 * Adds one locale String, null until set, to the fields inherited from ReverseGeocodeCommand.
 */
package com.veltenia.ed.domain.command.v15;

import com.veltenia.ed.domain.command.ReverseGeocodeCommand;

/**
 * Reverse geocode request for v15: the fields of ReverseGeocodeCommand and a locale.
 */
public class ReverseGeocodeV15Command extends ReverseGeocodeCommand {
	private String locale;

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}
}
