/*
 * Carries request parameters: application id and type, opco, a free-text query and a maximum
 * number of addresses, each stored and returned without checks.
 */
package com.veltenia.ed.domain.command;

public class GeocodeCommand extends BaseCommand {
	// request variables
    private String applicationId;
	private String applicationType;
    private String opco;
	private String freeText;
	/**
	 * Primitive int, so an unset maximum reads as 0 rather than null.
	 */
	private int maxNumberOfAddresses;
    
    public int getMaxNumberOfAddresses() {
        return maxNumberOfAddresses;
    }
    
    public void setMaxNumberOfAddresses(int maxNumberOfAddresses) {
        this.maxNumberOfAddresses = maxNumberOfAddresses;
    }
    
    /**
     * Shows only the free text, e.g. "freeText:null" before it is set; the other fields are left
     * out.
     */
    @Override
    public String toString() {
        return "freeText:"+freeText;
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

	public void setFreeText(String freeText){
		this.freeText = freeText;
	}
	
	public String getFreeText(){
		return this.freeText;
	}

}
