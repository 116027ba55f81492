/*
 * Adds an int[] overload of setHeaderIds that converts the ids to the inherited String[] form.
 */
package com.veltenia.ed.domain.command;

/**
 * Request holder for refine suggestions: the fields of SuggestionsCommand, with the vertical
 * header ids given as ints.
 */
public class RefineSuggestionsCommand extends SuggestionsCommand {

	public void setHeaderIds(int[] headerIds) {
		String[] ids = null;

		// A null input stays null; {3, 17} becomes {"3", "17"}.
		if (headerIds != null) {
			ids = new String[headerIds.length];
			for (int i = 0; i < headerIds.length; i++) {
				ids[i] = Integer.toString(headerIds[i]);
			}
		}
		setHeaderIds(ids);
	}
}
