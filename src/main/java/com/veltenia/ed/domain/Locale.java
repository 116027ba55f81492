/*
 * Holds a language code and its name as two Strings, null until set; it is a different type from
 * java.util.Locale, so imports must pick the right one.
 */
package com.veltenia.ed.domain;

/**
 * A language a listing can be translated into: its code and display name.
 */
public class Locale {
	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
