/*
 * Holds the inputs for one map image: application id and type, opco, a central latitude and
 * longitude, and the image width and height. It also holds three arrays of POI image ids,
 * latitudes and longitudes. Coordinates stay strings, and nothing here checks that the three
 * arrays have the same length. All accessors store or return their field unchanged.
 */
package com.veltenia.ed.domain.command;

/**
 * Gets a map image with POIs placed on it. 
 */
public class MapPOIsCommand extends BaseCommand {	
	
	// request variables
    private String applicationId;
	private String applicationType;
	private String opco;

	private String centralLatitude;
	private String centralLongitude;

    /**
     * Primitive ints, so an unset width or height reads 0; no bounds are enforced.
     */
    private int imageWidth;
	private int imageHeight;
	
	/**
	 * Arrays are kept by reference as passed, so later changes to the caller's array show up here
	 * and in what the getters return.
	 */
	private String[] poiImageIds;
	private String[] poiLatitudes;
	private String[] poiLongitudes;

	public int getImageWidth() {
		return imageWidth;
	}
	
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}
	
	public int getImageHeight() {
		return imageHeight;
	}
	
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}
	
	public String[] getPoiLatitudes() {
		return poiLatitudes;
	}
	
	public void setPoiLatitudes(String[] poiLatitudes) {
		this.poiLatitudes = poiLatitudes;
	}
	
	public String[] getPoiLongitudes() {
		return poiLongitudes;
	}
	
	public void setPoiLongitudes(String[] poiLongitudes) {
		this.poiLongitudes = poiLongitudes;
	}
	
	public String[] getPoiImageIds() {
		return poiImageIds;
	}
	
	public void setPoiImageIds(String[] poiImageIds) {
		this.poiImageIds = poiImageIds;
	}
	
	/**
	 * Builds a multi-line debug string. It starts with "w=..&h=..", then adds one section per
	 * array giving its length and each entry followed by ", ", e.g. ids {"a","b"} become "ids:2:a,
	 * b, ". A null array adds a fixed null marker instead.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("w="+imageWidth+"&h="+imageHeight).append("\n");
		
		if(poiImageIds!=null)
		{
			sb.append("ids:").append(poiImageIds.length).append(":");
			for(String t:poiImageIds)
				sb.append(t).append(", ");
		}
		else
			sb.append("ids:null");
		// Line break after the ids section and, below, after the latitudes; the longitudes section
		// comes last, so the result has no trailing newline.
		sb.append("\n");

		
		if(poiLatitudes!=null)
		{
			sb.append("lats:").append(poiLatitudes.length).append(":");
			for(String t:poiLatitudes)
				sb.append(t).append(", ");
		}
		else
			sb.append("ids:null");
		sb.append("\n");

		
		if(poiLongitudes!=null)
		{
			sb.append("lons:").append(poiLongitudes.length).append(":");
			for(String t:poiLongitudes)
				sb.append(t).append(", ");
		}
		else
			sb.append("ids:null");
		
		
		return sb.toString();
	}

    public void setOpco(String opco){
        this.opco = opco;
    }

    public String getOpco(){
        return this.opco;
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
    
    public void setCentralLatitude(String centralLatitude){
        this.centralLatitude = centralLatitude;
    }
    
    public String getCentralLatitude(){
        return this.centralLatitude;
    }
    
    public void setCentralLongitude(String centralLongitude){
        this.centralLongitude = centralLongitude;
    }
    
    public String getCentralLongitude(){
        return this.centralLongitude;
    }
}
