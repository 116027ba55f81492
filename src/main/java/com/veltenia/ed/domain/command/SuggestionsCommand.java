/*
 * Describes a request for suggestion data by lists of suggestion types, locales and header ids,
 * plus the calling application and an if-modified-since value kept as a string.
 */
package com.veltenia.ed.domain.command;

public class SuggestionsCommand extends BaseCommand {

	private String[] suggestionTypes;
	private String[] locales;
	private String[] headerIds;

	private String applicationId;
	private String applicationType;

	private String ifModifiedSince;

	public void setSuggestionTypes(String[] suggestionTypes) {
		this.suggestionTypes = suggestionTypes;
	}

	public String[] getSuggestionTypes() {
		return this.suggestionTypes;
	}

	public void setLocales(String[] locales) {
		this.locales = locales;

	}

	public String[] getLocales() {
		return this.locales;
	}

	@Override
	public String toString() {
		// Lists every locale and then every suggestion type, each followed by ", ", then cuts off
		// the last separator: locales {"en","nl"} and types {"what"} give "en, nl, what". Header
		// ids and the application fields are left out. With both arrays null or empty the buffer
		// stays empty, lastIndexOf returns -1 and the result is the empty string.
		StringBuffer sb = new StringBuffer();

		if (this.locales != null) {
			for (String locale : this.locales) {
				sb.append(locale).append(", ");
			}
		}

		if (this.suggestionTypes != null) {
			for (String type : this.suggestionTypes) {
				sb.append(type).append(", ");
			}
		}
		return sb.substring(0, sb.lastIndexOf(", ") > 0 ? sb.lastIndexOf(", ") : sb.length());
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setIfModifiedSince(String ifModifiedSince) {
		this.ifModifiedSince = ifModifiedSince;
	}

	public String getIfModifiedSince() {
		return ifModifiedSince;
	}

	public String[] getHeaderIds() {
		return headerIds;
	}

	public void setHeaderIds(String[] headerIds) {
		this.headerIds = headerIds;
	}
}
