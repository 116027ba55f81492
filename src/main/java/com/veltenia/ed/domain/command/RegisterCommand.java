/*
 * Carries screen width and height, application type and version, opco and channel id as request
 * fields, each stored and returned without checks.
 */
package com.veltenia.ed.domain.command;

/**
 * Registers the device. 
 */
public class RegisterCommand extends BaseCommand {
	
	// request variables
	private int screenWidth;
	/**
	 * Like screenWidth just above, a primitive int, so an unset height reads 0.
	 */
	private int screenHeight;
	private String applicationType;
    private String opco;
	private String applicationVersion;
	private String channelId;
	
	
	/**
	 * Prints each field after its own newline, so the text begins with a line break. The channel
	 * id is read through its getter, and a null string prints as "null".
	 */
	@Override
	public String toString() {
		return "\nscreenWidth:"+screenWidth+"\nscreenHeight:"+screenHeight+"\napplicationType:"+applicationType+"\nopco:"+opco
				+"\nchannelID:"+getChannelId()+"\napplicationVersion:"+ applicationVersion; 
	}	
	
	public int getScreenWidth(){
		return this.screenWidth;
	}
	
	public void setScreenWidth(int screenWidth){
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}	
	
	public String getApplicationType(){
		return applicationType;
	}
	
	public void setApplicationType(String applicationType){
		this.applicationType = applicationType;
	}

    public String getOpco(){
        return this.opco;
    }
    
    public void setOpco(String opco){
        this.opco = opco;
    }

	public String getApplicationVersion() {
		return applicationVersion;
	}

	public void setAppicationVersion(String appicationVersion) {
		this.applicationVersion = appicationVersion;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelId() {
		return channelId;
	}

}
