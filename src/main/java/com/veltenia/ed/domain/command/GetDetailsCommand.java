/*
 * Collects the request parameters for one details lookup. These cover application and channel
 * identity, opco, three locale strings, the details id, vertical header ids and extra detail
 * parameters. They also hold context, ranking, search type, device position, session id, screen
 * and scrollbar widths, client time and advert type. Every accessor stores or returns its field as
 * is, with no parsing or validation, so coordinates and client time stay strings.
 */
package com.veltenia.ed.domain.command;

/**
 * Gets the details for a POI.
 */
public class GetDetailsCommand extends BaseCommand {
	// request variables
	private String applicationId;
	private String applicationType;
	private String applicationVersion;
	private String channelId;
	private String opco;
	private String deviceLocale;
	private String locale;
	private String translateLocale;
	private String detailsId;
	/**
	 * Arrays are kept by reference: the setter stores the caller's array and the getter hands back
	 * that same array, not a copy, so a change made on either side shows through. Either array may
	 * be null.
	 */
	private int[] verticalHeaderIds; 
	private String[] detailExtraParams;
	private String context;
	private String ranking;
	private String searchType;
	/**
	 * Coordinates stay unparsed strings; nothing here checks that they are numbers or within
	 * range.
	 */
	private String deviceLatitude;
	private String deviceLongitude;
	private String sessionId;
	/**
	 * Primitive ints, so both widths read 0 when the request did not set them; nothing here checks
	 * that they are positive or that the scrollbar fits inside the screen width.
	 */
	private int detailScreenWidth;
	private int detailScrollbarWidth; 
	private String clientTime;
	private String advertType;

	public String getDeviceLocale() {
		return deviceLocale;
	}

	public void setDeviceLocale(String deviceLocale) {
		this.deviceLocale = deviceLocale;
	}
	
	public String getAdvertType() {
		return advertType;
	}

	public void setAdvertType(String advertType) {
		this.advertType = advertType;
	}

	public String getClientTime() {
		return clientTime;
	}

	public void setClientTime(String clientTime) {
		this.clientTime = clientTime;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getDetailScreenWidth() {
		return detailScreenWidth;
	}

	public void setDetailScreenWidth(int detailScreenWidth) {
		this.detailScreenWidth = detailScreenWidth;
	}

	public int getDetailScrollbarWidth() {
		return detailScrollbarWidth;
	}

	public void setDetailScrollbarWidth(int detailScrollbarWidth) {
		this.detailScrollbarWidth = detailScrollbarWidth;
	}

	public String getApplicationId(){
		return this.applicationId;
	}
	
	public void setApplicationId(String applicationId){
		this.applicationId = applicationId;
	}
	
	public String getApplicationType(){
		return this.applicationType;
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

	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setLocale(String locale){
		this.locale = locale;
	}
	
	public String getLocale(){
		return this.locale;
	}
	
	public void setDetailsId(String detailsId){
		this.detailsId = detailsId;
	}
	
	public String getDetailsId(){
		return this.detailsId;
	}
	
	public void setContext(String context){
		this.context = context;
	}
	
	public String getContext(){
		return this.context;
	}
	
	public void setRanking(String ranking){
		this.ranking = ranking;
	}
	
	public String getRanking(){
		return this.ranking;
	}
	
	public void setSearchType(String searchType){
		this.searchType = searchType;
	}
	
	public String getSearchType(){
		return this.searchType;
	}
	
	public void setDeviceLatitude(String deviceLatitude){
		this.deviceLatitude = deviceLatitude;
	}
	
	public String getDeviceLatitude(){
		return this.deviceLatitude;
	}
	
	public void setDeviceLongitude(String deviceLongitude){
		this.deviceLongitude = deviceLongitude;
	}
	
	public String getDeviceLongitude(){
		return this.deviceLongitude;
	}
	
	/**
	 * Joins detailsId and searchType with a bar, e.g. "abc|yp"; a null field prints as "null", so
	 * a fresh command gives "null|null".
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(detailsId).append("|").append(searchType);
		return sb.toString();
	}

	public String getTranslateLocale() {
		return translateLocale;
	}

	public void setTranslateLocale(String translateLocale) {
		this.translateLocale = translateLocale;
	}

	public int[] getVerticalHeaderIds() {
		return verticalHeaderIds;
	}

	public void setVerticalHeaderIds(int[] verticalHeaderIds) {
		this.verticalHeaderIds = verticalHeaderIds;
	}

	public String[] getDetailExtraParams() {
		return detailExtraParams;
	}

	public void setDetailExtraParams(String[] detailExtraParams) {
		this.detailExtraParams = detailExtraParams;
	}	
}
