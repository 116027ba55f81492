/*
 * Carries three request strings: opco, application type and application id. Each is stored and
 * returned without checks.
 */
package com.veltenia.ed.domain.command;

/**
 * Gets the settings for an opco.
 */
public class GetOpcoSettingsCommand extends BaseCommand {
    // request variables
    private String opco;
    private String applicationType;
    private String applicationId;
    
    /**
     * Reports only the opco, after a leading newline, e.g. "\nopco:xyz"; both application fields
     * are left out.
     */
    @Override
    public String toString() {
        return "\nopco:"+opco;
    }
    
    public String getOpco(){
        return this.opco;
    }
    
    public void setOpco(String opco){
        this.opco = opco;
    }

    public void setApplicationType(String applicationType){
        this.applicationType = applicationType;
    }
    
    public String getApplicationType(){
        return this.applicationType;
    }
    
    public void setApplicationId(String applicationId){
        this.applicationId = applicationId;
    }
    
    public String getApplicationId(){
        return this.applicationId;
    }

}
