/*
 * Carries an application id and type plus an array of locales.
 */
package com.veltenia.ed.domain.command;

public class GetUrlsCommand extends BaseCommand {
	// request variables
	private String applicationId;
	private String applicationType;
	private String[] locales;
	
	/**
	 * Stores the caller's locale array itself, not a copy, and getLocales hands back that same
	 * array; null is kept as is.
	 */
	public void setLocals(String[] locales){
		this.locales = locales;
	}
	
	public String[] getLocales(){
		return locales;
	}
	
	public void setApplicationId(String applicationId){
        this.applicationId = applicationId;
	}
	
	public String getApplicationId(){
		return this.applicationId;
	}
	
	public void setApplicationType(String applicationType){
		this.applicationType = applicationType;
	}
	
	public String getApplicationType(){
		return this.applicationType;
	}	
}
