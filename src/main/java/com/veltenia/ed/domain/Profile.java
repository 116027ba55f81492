/*
 * Adds a read-only id to the profile request fields it inherits.
 */
package com.veltenia.ed.domain;

import com.veltenia.ed.domain.command.v15.ProfileV15Command;

/**
 * A user profile as the directory service returns it: the fields a profile is created with, and
 * its id.
 */
public class Profile extends ProfileV15Command {
	/**
	 * No setter is declared, so callers can read the id but this class gives no way to set it.
	 */
	private String id;

	public String getId() {
		return id;
	}
}
