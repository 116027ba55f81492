/*
 * Static helpers that append a command's fields, in a fixed order, to a list of name/value pairs
 * supplied by the caller. RequestAPIImpl calls the search, getDetails, geocode and reverseGeoCode
 * builders and then sends the filled list. Primitive fields are turned into strings with
 * Integer.toString or Long.toString, and string fields are added unchanged. Array fields go
 * through the private addParams overloads, which add one pair per element under a repeated name.
 * Nothing is returned; each builder mutates the list it is given.
 */
package com.veltenia.ed.client;

import com.veltenia.ed.domain.command.GeocodeCommand;
import com.veltenia.ed.domain.command.GetDetailsCommand;
import com.veltenia.ed.domain.command.ReverseGeocodeCommand;
import com.veltenia.ed.domain.command.SearchCommand;
import com.veltenia.ed.domain.command.v15.GetProfileV15Command;
import com.veltenia.ed.domain.command.v15.ProfileV15Command;
import com.veltenia.ed.domain.command.v15.RnRV15Command;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no state, so each builder depends only on its two arguments.
 */
public class RequestParameters {

    /**
     * Adds five pairs for a forward geocoding query; maxNumberOfAddresses is a primitive int and
     * is always present.
     */
    public static void geocode(
            List<NameValuePair> params, GeocodeCommand command) {
        params.add(new BasicNameValuePair("applicationId", command.getApplicationId()));
        params.add(new BasicNameValuePair("applicationType", command.getApplicationType()));
        params.add(new BasicNameValuePair("freeText", command.getFreeText()));
        params.add(new BasicNameValuePair("opco", command.getOpco()));
        params.add(new BasicNameValuePair("maxNumberOfAddresses", Integer.toString(command.getMaxNumberOfAddresses())));
    }

    /**
     * Reverse geocoding sends latitude, longitude and radius as the command's strings, unchanged,
     * so any formatting or precision has to be applied before the command reaches this method.
     */
    public static void reverseGeoCode(
            List<NameValuePair> params, ReverseGeocodeCommand command) {
        params.add(new BasicNameValuePair("applicationId", command.getApplicationId()));
        params.add(new BasicNameValuePair("applicationType", command.getApplicationType()));
        params.add(new BasicNameValuePair("opco", command.getOpco()));
        params.add(new BasicNameValuePair("latitude", command.getLatitude()));
        params.add(new BasicNameValuePair("longitude", command.getLongitude()));
        params.add(new BasicNameValuePair("radius", command.getRadius()));
        params.add(new BasicNameValuePair("maxNumberOfAddresses", Integer.toString(command.getMaxNumberOfAddresses())));
    }

    /**
     * Adds the scalar fields first, each one every time, and then the array fields, which are
     * added only when non-null.
     */
    public static void search(List<NameValuePair> params, SearchCommand searchCommand) {
        params.add(new BasicNameValuePair("applicationId", searchCommand.getApplicationId()));
        params.add(new BasicNameValuePair("applicationType", searchCommand.getApplicationType()));
        params.add(new BasicNameValuePair("applicationVersion", searchCommand.getApplicationVersion()));
        params.add(new BasicNameValuePair("channelId", searchCommand.getChannelId()));
        params.add(new BasicNameValuePair("clientTime", searchCommand.getClientTime()));
        params.add(new BasicNameValuePair("context", searchCommand.getContext()));
        params.add(new BasicNameValuePair("latitude", searchCommand.getLatitude()));
        params.add(new BasicNameValuePair("locale", searchCommand.getLocale()));
        params.add(new BasicNameValuePair("longitude", searchCommand.getLongitude()));
        params.add(new BasicNameValuePair("opco", searchCommand.getOpco()));
        params.add(new BasicNameValuePair("searchType", searchCommand.getSearchType()));
        params.add(new BasicNameValuePair("sessionId", searchCommand.getSessionId()));
        params.add(new BasicNameValuePair("showInView", searchCommand.getShowInView()));
        params.add(new BasicNameValuePair("showSearchType", searchCommand.getShowSearchType()));
        params.add(new BasicNameValuePair("bbNwLatitude", searchCommand.getBbNwLatitude()));
        params.add(new BasicNameValuePair("bbNwLongitude", searchCommand.getBbNwLongitude()));
        params.add(new BasicNameValuePair("bbSeLatitude", searchCommand.getBbSeLatitude()));
        params.add(new BasicNameValuePair("bbSeLongitude", searchCommand.getBbSeLongitude()));
        // The int fields are always sent, even when zero: a pageNumber of 0 becomes "0".
        params.add(new BasicNameValuePair("attributeSetVersion", Integer.toString(searchCommand.getAttributeSetVersion())));
        params.add(new BasicNameValuePair("detailScreenWidth", Integer.toString(searchCommand.getDetailScreenWidth())));
        params.add(new BasicNameValuePair("detailScrollbarWidth", Integer.toString(searchCommand.getDetailScrollbarWidth())));
        params.add(new BasicNameValuePair("pageNumber", Integer.toString(searchCommand.getPageNumber())));
        params.add(new BasicNameValuePair("resultsPerPage", Integer.toString(searchCommand.getResultsPerPage())));
        // The search radius is a long and is converted with Long.toString, unlike the int fields
        // above it.
        params.add(new BasicNameValuePair("searchRadius", Long.toString(searchCommand.getSearchRadius())));
        params.add(new BasicNameValuePair("deviceLatitude", searchCommand.getDeviceLatitude()));
        params.add(new BasicNameValuePair("deviceLongitude", searchCommand.getDeviceLongitude()));
        params.add(new BasicNameValuePair("bbCenterLatitude", searchCommand.getBbCenterLatitude()));
        params.add(new BasicNameValuePair("bbCenterLongitude", searchCommand.getBbCenterLongitude()));

        // Each array adds one pair per element under a repeated key, and a null array adds
        // nothing.
        addParams(params, "verticalHeaderIds", searchCommand.getVerticalHeaderIds());
        addParams(params, "attributeValues", searchCommand.getAttributeValues());
        addParams(params, "categoryKeys", searchCommand.getCategoryKeys());
        addParams(params, "keywords", searchCommand.getKeywords());
        addParams(params, "locations", searchCommand.getLocations());
        addParams(params, "categoryKeys", searchCommand.getCategoryKeys());
        addParams(params, "locationKeys", searchCommand.getLocationKeys());
        addParams(params, "refineOptionIds", searchCommand.getRefineOptionIds());
        addParams(params, "refineTexts", searchCommand.getRefineTexts());
    }

    /**
     * Adds the detail request's scalar fields and then its two arrays.
     */
    public static void getDetails(
            List<NameValuePair> params, GetDetailsCommand command) {
        params.add(new BasicNameValuePair("advertType", command.getAdvertType()));
        params.add(new BasicNameValuePair("applicationId", command.getApplicationId()));
        params.add(new BasicNameValuePair("applicationType", command.getApplicationType()));
        params.add(new BasicNameValuePair("applicationVersion", command.getApplicationVersion()));
        params.add(new BasicNameValuePair("channelId", command.getChannelId()));
        params.add(new BasicNameValuePair("clientTime", command.getClientTime()));
        params.add(new BasicNameValuePair("context", command.getContext()));
        params.add(new BasicNameValuePair("detailScreenWidth", Integer.toString(command.getDetailScreenWidth())));
        params.add(new BasicNameValuePair("detailScrollbarWidth", Integer.toString(command.getDetailScrollbarWidth())));
        params.add(new BasicNameValuePair("detailsId", command.getDetailsId()));
        params.add(new BasicNameValuePair("locale", command.getLocale()));
        params.add(new BasicNameValuePair("deviceLatitude", command.getDeviceLatitude()));
        params.add(new BasicNameValuePair("deviceLongitude", command.getDeviceLongitude()));
        params.add(new BasicNameValuePair("opco", command.getOpco()));
        params.add(new BasicNameValuePair("ranking", command.getRanking()));
        params.add(new BasicNameValuePair("searchType", command.getSearchType()));
        params.add(new BasicNameValuePair("sessionId", command.getSessionId()));
        // The user agent is sent here as a form parameter, and RequestAPIImpl also sends it as a
        // User-Agent header.
        params.add(new BasicNameValuePair("userAgent", command.getUserAgent()));
        params.add(new BasicNameValuePair("deviceLocale", command.getDeviceLocale()));
        params.add(new BasicNameValuePair("translateLocale", command.getTranslateLocale()));

        addParams(params, "verticalHeaderIds", command.getVerticalHeaderIds());
        addParams(params, "detailExtraParams", command.getDetailExtraParams());
    }

    /**
     * Private helper for int arrays: a null array adds nothing, and {4, 9} adds name=4 and then
     * name=9.
     */
    private static void addParams(List<NameValuePair> params, String name, int[] values) {
        if (values != null) {
            for (int value : values) {
                params.add(new BasicNameValuePair(name, Integer.toString(value)));
            }
        }
    }

    /**
     * Private helper for string arrays that keeps array order and adds nothing for null.
     */
    private static void addParams(List<NameValuePair> params, String name, String[] values) {
        if (values != null) {
            for (String value : values) {
                params.add(new BasicNameValuePair(name, value));
            }
        }
    }

    /**
     * Adds the fields of a review-and-rating command.
     */
    public static void createRnR(List<NameValuePair> params, RnRV15Command command) {
        params.add(new BasicNameValuePair("listingId", command.getListingId()));
        params.add(new BasicNameValuePair("title", command.getTitle()));
        params.add(new BasicNameValuePair("excerpt", command.getExcerpt()));
        params.add(new BasicNameValuePair("text", command.getText()));
        // The rating is converted with toString(), so the command must carry a non-null rating or
        // this line throws NullPointerException.
        params.add(new BasicNameValuePair("rating", command.getRating().toString()));
        params.add(new BasicNameValuePair("opco", command.getOpco()));
        params.add(new BasicNameValuePair("authorUserId", command.getAuthorUserId()));
    }

    /**
     * This builder and createProfile use the key "opCo", while every other builder uses "opco".
     */
    public static void getProfile(List<NameValuePair> params, GetProfileV15Command command) {
        params.add(new BasicNameValuePair("provider", command.getProvider()));
        params.add(new BasicNameValuePair("providerUserId", command.getProviderUserId()));
        params.add(new BasicNameValuePair("opCo", command.getOpCo()));
    }

    /**
     * Adds profile fields; phoneNumbers is added between homeAddress and providerId, one pair per
     * number.
     */
    public static void createProfile(List<NameValuePair> params, ProfileV15Command command) {
        params.add(new BasicNameValuePair("nickName", command.getNickName()));
        params.add(new BasicNameValuePair("description", command.getDescription()));
        params.add(new BasicNameValuePair("firstName", command.getFirstName()));
        params.add(new BasicNameValuePair("lastName", command.getLastName()));
        params.add(new BasicNameValuePair("genderId", command.getGenderId()));
        // The birth date is converted with toString() and has no null check, so it must be set
        // before this is called.
        params.add(new BasicNameValuePair("birthDate", command.getBirthDate().toString()));
        params.add(new BasicNameValuePair("email", command.getEmail()));
        params.add(new BasicNameValuePair("websiteUrl", command.getWebsiteUrl()));
        params.add(new BasicNameValuePair("homeAddress", command.getHomeAddress()));
        RequestParameters.addParams(params, "phoneNumbers", command.getPhoneNumbers());
        params.add(new BasicNameValuePair("providerId", command.getProviderId()));
        params.add(new BasicNameValuePair("providerUserId", command.getProviderUserId()));
        params.add(new BasicNameValuePair("accessToken", command.getAccessToken()));
        params.add(new BasicNameValuePair("displayName", command.getDisplayName()));
        // The only optional scalar here: a null expire time leaves the expireTime key out of the
        // request instead of throwing.
        if (command.getExpireTime() != null) {
            params.add(new BasicNameValuePair("expireTime", command.getExpireTime().toString()));
        }
        params.add(new BasicNameValuePair("imageUrl", command.getImageUrl()));
        params.add(new BasicNameValuePair("profileUrl", command.getProfileUrl()));
        params.add(new BasicNameValuePair("refreshToken", command.getRefreshToken()));
        params.add(new BasicNameValuePair("secret", command.getSecret()));
        params.add(new BasicNameValuePair("opCo", command.getOpCo()));
    }
}
