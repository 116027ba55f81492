/*
 * Carries every field of one listing as the answer supplies it, with a getter and setter per field
 * and no logic. Text fields are Strings, coordinates included; the two background colours are
 * ints; distance is a float beside a separate display string. Nested parts are
 * CommunicationOption, Category, Locale, PhotoURL, ReviewAndRatingV15 and TextFormat objects, or
 * lists of them. Setters keep the reference they receive, so lists and nested objects are shared
 * with the caller rather than copied, and NormalResult inherits all of this unchanged.
 */
package com.veltenia.ed.domain.response.v15;

import java.util.List;
import com.veltenia.ed.domain.Category;
import com.veltenia.ed.domain.Locale;
import com.veltenia.ed.domain.PhotoURL;

/**
 * One listing of a v15 search or details answer.
 */
public class NormalResultV15 {
	/**
	 * detailsId, uId and headQuarterId are three separate identifiers; nothing in this class links
	 * one to another.
	 */
	private String detailsId;
	private String displayName;
	private String displayShortAddress;
	private String displayLongAddress;
	/**
	 * The share, follow and coupon fields are title and URL Strings kept as given; nothing here
	 * checks that a URL is well formed.
	 */
	private String shareOnFacebookURL;
	private String logo;
	private String extraText;
	private String detailURL;
	/**
	 * contentBitmask is kept as a String; no bit of it is read in this class.
	 */
	private String contentBitmask;
	private String uId;
	/**
	 * translatedBy, advertType, itemGroup and dataSource are free Strings with no fixed set of
	 * values here.
	 */
	private String translatedBy;
	private String advertType;
	/**
	 * Coordinates stay decimal strings, as in Address and DisambiguationV15, so a caller must
	 * parse them before any maths and must handle null.
	 */
	private String latitude;
	private String longitude;
	private String itemGroup;
	private String dataSource;
	private String couponTitle;
	private String couponURL;
	private String followOnFacebookTitle;
	private String followOnFacebookURL;
	private String headQuarterId;
	/**
	 * The colours are primitive ints, so an answer without them reads as 0 rather than null.
	 */
	private int selectedBgColor;
	private int unselectedBgColor;
	/**
	 * distance and displayDistance are set independently and nothing keeps them in step; an unset
	 * distance reads as 0.
	 */
	private float distance;
	private String displayDistance;
	/**
	 * Each TextFormat pairs with the String field of the same stem, displayName with
	 * displayNameFormat and so on; a null format means none was given for that text.
	 */
	private TextFormat displayNameFormat;
	private TextFormat displayShortAddressFormat;
	private TextFormat displayLongAddressFormat;
	private TextFormat distanceFormat;
	private TextFormat extraTextFormat;
	/**
	 * The list fields start as null, not empty, so readers must check for null before iterating.
	 */
	private List<Category> categories;
	private ReviewAndRatingV15 reviewAndRating;
	private List<PhotoURL> photoURLs;
	private List<String> videoURLs;
	private List<String> creditCardsAccepted;
	/**
	 * mainCommOption is one option and additionalCommOptions a list of further ones; this class
	 * neither merges nor deduplicates them.
	 */
	private CommunicationOption mainCommOption;
	private List<CommunicationOption> additionalCommOptions;
	private List<String> formattedText;
	private List<String> detailExtraParams;
	/**
	 * currentTranslateLocale holds one Locale and translateLocales the available ones; nothing
	 * here checks that the current one is in the list.
	 */
	private Locale currentTranslateLocale;
	private List<Locale> translateLocales;

	public String getDetailsId() {
		return detailsId;
	}

	public void setDetailsId(String detailsId) {
		this.detailsId = detailsId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayShortAddress() {
		return displayShortAddress;
	}

	public void setDisplayShortAddress(String displayShortAddress) {
		this.displayShortAddress = displayShortAddress;
	}

	public String getDisplayLongAddress() {
		return displayLongAddress;
	}

	public void setDisplayLongAddress(String displayLongAddress) {
		this.displayLongAddress = displayLongAddress;
	}

	public String getShareOnFacebookURL() {
		return shareOnFacebookURL;
	}

	public void setShareOnFacebookURL(String shareOnFacebookURL) {
		this.shareOnFacebookURL = shareOnFacebookURL;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getExtraText() {
		return extraText;
	}

	public void setExtraText(String extraText) {
		this.extraText = extraText;
	}

	public String getDetailURL() {
		return detailURL;
	}

	public void setDetailURL(String detailURL) {
		this.detailURL = detailURL;
	}

	public String getContentBitmask() {
		return contentBitmask;
	}

	public void setContentBitmask(String contentBitmask) {
		this.contentBitmask = contentBitmask;
	}

	/**
	 * getuId and setuId keep the lower-case u of the field uId; a bean-based mapper derives its
	 * property name from these accessor names, so renaming them can change which key fills the
	 * field.
	 */
	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getTranslatedBy() {
		return translatedBy;
	}

	public void setTranslatedBy(String translatedBy) {
		this.translatedBy = translatedBy;
	}

	public String getAdvertType() {
		return advertType;
	}

	public void setAdvertType(String advertType) {
		this.advertType = advertType;
	}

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

	public String getItemGroup() {
		return itemGroup;
	}

	public void setItemGroup(String itemGroup) {
		this.itemGroup = itemGroup;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getCouponTitle() {
		return couponTitle;
	}

	public void setCouponTitle(String couponTitle) {
		this.couponTitle = couponTitle;
	}

	public String getCouponURL() {
		return couponURL;
	}

	public void setCouponURL(String couponURL) {
		this.couponURL = couponURL;
	}

	public String getFollowOnFacebookTitle() {
		return followOnFacebookTitle;
	}

	public void setFollowOnFacebookTitle(String followOnFacebookTitle) {
		this.followOnFacebookTitle = followOnFacebookTitle;
	}

	public String getFollowOnFacebookURL() {
		return followOnFacebookURL;
	}

	public void setFollowOnFacebookURL(String followOnFacebookURL) {
		this.followOnFacebookURL = followOnFacebookURL;
	}

	public String getHeadQuarterId() {
		return headQuarterId;
	}

	public void setHeadQuarterId(String headQuarterId) {
		this.headQuarterId = headQuarterId;
	}

	public int getSelectedBgColor() {
		return selectedBgColor;
	}

	public void setSelectedBgColor(int selectedBgColor) {
		// Stores the int as given; no colour format is checked.
		this.selectedBgColor = selectedBgColor;
	}

	public int getUnselectedBgColor() {
		return unselectedBgColor;
	}

	public void setUnselectedBgColor(int unselectedBgColor) {
		this.unselectedBgColor = unselectedBgColor;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		// Stores the float as given; displayDistance is not updated to match.
		this.distance = distance;
	}

	public String getDisplayDistance() {
		return displayDistance;
	}

	public void setDisplayDistance(String displayDistance) {
		this.displayDistance = displayDistance;
	}

	public TextFormat getDisplayNameFormat() {
		return displayNameFormat;
	}

	public void setDisplayNameFormat(TextFormat displayNameFormat) {
		this.displayNameFormat = displayNameFormat;
	}

	public TextFormat getDisplayShortAddressFormat() {
		return displayShortAddressFormat;
	}

	public void setDisplayShortAddressFormat(TextFormat displayShortAddressFormat) {
		this.displayShortAddressFormat = displayShortAddressFormat;
	}

	public TextFormat getDisplayLongAddressFormat() {
		return displayLongAddressFormat;
	}

	public void setDisplayLongAddressFormat(TextFormat displayLongAddressFormat) {
		this.displayLongAddressFormat = displayLongAddressFormat;
	}

	public TextFormat getDistanceFormat() {
		return distanceFormat;
	}

	public void setDistanceFormat(TextFormat distanceFormat) {
		this.distanceFormat = distanceFormat;
	}

	public TextFormat getExtraTextFormat() {
		return extraTextFormat;
	}

	public void setExtraTextFormat(TextFormat extraTextFormat) {
		this.extraTextFormat = extraTextFormat;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		// Stores the caller's list itself, so later changes to that list show here.
		this.categories = categories;
	}

	public ReviewAndRatingV15 getReviewAndRating() {
		return reviewAndRating;
	}

	public void setReviewAndRating(ReviewAndRatingV15 reviewAndRating) {
		this.reviewAndRating = reviewAndRating;
	}

	public List<PhotoURL> getPhotoURLs() {
		return photoURLs;
	}

	public void setPhotoURLs(List<PhotoURL> photoURLs) {
		// Stores the caller's list itself, as the other list setters do.
		this.photoURLs = photoURLs;
	}

	public List<String> getVideoURLs() {
		return videoURLs;
	}

	public void setVideoURLs(List<String> videoURLs) {
		this.videoURLs = videoURLs;
	}

	public List<String> getCreditCardsAccepted() {
		return creditCardsAccepted;
	}

	public void setCreditCardsAccepted(List<String> creditCardsAccepted) {
		this.creditCardsAccepted = creditCardsAccepted;
	}

	public CommunicationOption getMainCommOption() {
		return mainCommOption;
	}

	public void setMainCommOption(CommunicationOption mainCommOption) {
		// A null option is stored as is; readers of the main option must allow for it.
		this.mainCommOption = mainCommOption;
	}

	public List<CommunicationOption> getAdditionalCommOptions() {
		return additionalCommOptions;
	}

	public void setAdditionalCommOptions(List<CommunicationOption> additionalCommOptions) {
		this.additionalCommOptions = additionalCommOptions;
	}

	public List<String> getFormattedText() {
		return formattedText;
	}

	public void setFormattedText(List<String> formattedText) {
		this.formattedText = formattedText;
	}

	public List<String> getDetailExtraParams() {
		return detailExtraParams;
	}

	public void setDetailExtraParams(List<String> detailExtraParams) {
		this.detailExtraParams = detailExtraParams;
	}

	public Locale getCurrentTranslateLocale() {
		return currentTranslateLocale;
	}

	public void setCurrentTranslateLocale(Locale currentTranslateLocale) {
		// Stores the Locale as given, without checking it against translateLocales.
		this.currentTranslateLocale = currentTranslateLocale;
	}

	public List<Locale> getTranslateLocales() {
		return translateLocales;
	}

	public void setTranslateLocales(List<Locale> translateLocales) {
		this.translateLocales = translateLocales;
	}
}
