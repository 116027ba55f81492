/*
 * Carries request parameters for a point lookup: application id and type, opco, and latitude,
 * longitude and radius kept as strings. It also holds a maximum number of addresses.
 */
package com.veltenia.ed.domain.command;

public class ReverseGeocodeCommand extends BaseCommand {
	// request variables
    private String applicationId;
	private String applicationType;
    private String opco;
	/**
	 * Latitude, longitude and radius stay unparsed strings; nothing here checks their format or
	 * range.
	 */
	private String latitude;
	private String longitude;
	private String radius;
	/**
	 * Primitive int, so it reads 0 when never set.
	 */
	private int maxNumberOfAddresses;
	
    
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public int getMaxNumberOfAddresses() {
	    return maxNumberOfAddresses;
	}

	public void setMaxNumberOfAddresses(int maxNumberOfAddresses) {
	    this.maxNumberOfAddresses = maxNumberOfAddresses;
	}

	/**
	 * One-line summary of the lookup fields only, e.g. "lat:52.1|lon:4.3|r:500|max:5". Application
	 * id, type and opco are left out, and unset strings print as "null".
	 */
	@Override
    public String toString() {
        return "lat:"+latitude+"|lon:"+longitude+"|r:"+radius+"|max:"+maxNumberOfAddresses;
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
	
    public void setOpco(String opco){
        this.opco = opco;
    }

    public String getOpco(){
        return this.opco;
    }

}
