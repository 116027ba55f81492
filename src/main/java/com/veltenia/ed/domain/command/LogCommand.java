/*
 * Collects the data of a batch of usage-log events: the application and channel fields describe
 * the whole batch once, while each per-event value sits at the same index in its own array.
 */
package com.veltenia.ed.domain.command;

/**
 * The usage-log events sent in one request, as parallel arrays, one element per event.
 */
public class LogCommand extends BaseCommand {
	/**
	 * These five single values cover the whole batch rather than any one event.
	 */
	private String applicationId;
	private String applicationVersion;
	private String applicationType;
	private String channelId;
	private String opco;
	/**
	 * Event i is latitudes[i], longitudes[i], locales[i], sessionIds[i], actionIds[i], times[i]
	 * and extraParameters[i]; nothing here checks that the arrays have the same length, so the
	 * caller must keep them aligned.
	 */
	private String[] latitudes;
	private String[] longitudes;
	private String[] locales;
	private String[] sessionIds;
	private String[] actionIds;
	private String[] times;
	/**
	 * One inner array per event, so extraParameters[i] may hold any number of extra values for
	 * event i, including none.
	 */
	private String[][] extraParameters;

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getApplicationVersion() {
		return applicationVersion;
	}

	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getOpco() {
		return opco;
	}

	public void setOpco(String opco) {
		this.opco = opco;
	}

	public String[] getLatitudes() {
		return latitudes;
	}

	/**
	 * Setters keep the caller's array, not a copy, so changing that array later also changes this
	 * command.
	 */
	public void setLatitudes(String[] latitudes) {
		this.latitudes = latitudes;
	}

	public String[] getLongitudes() {
		return longitudes;
	}

	public void setLongitudes(String[] longitudes) {
		this.longitudes = longitudes;
	}

	public String[] getLocales() {
		return locales;
	}

	public void setLocales(String[] locales) {
		this.locales = locales;
	}

	public String[] getSessionIds() {
		return sessionIds;
	}

	public void setSessionIds(String[] sessionIds) {
		this.sessionIds = sessionIds;
	}

	public String[] getActionIds() {
		return actionIds;
	}

	public void setActionIds(String[] actionIds) {
		this.actionIds = actionIds;
	}

	public String[] getTimes() {
		return times;
	}

	public void setTimes(String[] times) {
		this.times = times;
	}

	public String[][] getExtraParameters() {
		return extraParameters;
	}

	public void setExtraParameters(String[][] extraParameters) {
		this.extraParameters = extraParameters;
	}
}
