/*
 * Records user actions as numbered event-log entries in the application database. Most public
 * methods build an ordered list of text parameters from their arguments and from database lookups
 * such as the search batch, the page count, stored results, categories and communication options.
 * They wrap that list with a numeric event code and the application's current location in a
 * LogInfo, then pass it to log. Each search-type switch logs the switch itself and also logs a
 * search entry while the search is not yet marked as switched, then calls updateSearch with true.
 * The private and public helpers format ids, coordinates, transport modes and route points into
 * text, writing "-" where a value is missing.
 */
package com.veltenia.ed.verticals.log;

import android.database.Cursor;
import android.location.Location;
import android.os.Build;

import com.veltenia.ed.domain.response.v15.CommunicationOption;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.CommunicationTable;
import com.veltenia.ed.verticals.database.ResultDetails;
import com.veltenia.ed.verticals.database.ResultTable;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.database.SearchDetails;
import com.veltenia.ed.verticals.util.FiksuTrackingUtil;
import com.veltenia.ed.verticals.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no state of its own besides the application, so each call reads the database and the
 * current location again.
 */
public class VerticalLog {

    /**
     * Supplies the database, the current location and the logger that the logging methods use.
     */
    private VerticalApplication application;

    public VerticalLog(VerticalApplication application) {
        this.application = application;
    }

    /**
     * Inserts a log into the database.
     *
     * @param logInfo This contains the information for the log to be inserted.
     */
    void log(LogInfo logInfo) {
        // Every record built here reaches the database through this method, either directly or
        // through application.getLog().log, and the application itself is passed along as the
        // first argument.
        application.getDatabase().insertLog(application, logInfo);
    }

    // ===================================================================
    // Switch search type functionality.
    // ===================================================================

    public void switchYPToWP(SearchDetails searchDetails) {

        // The switch record is written on every call. The four switch methods build the same
        // parameter list and differ only in context and codes: 21 for this direction and 11 for
        // the reverse.
        List<String> switchLogParams = getSwitchLogParams(searchDetails, "result");
        log(new LogInfo(21, switchLogParams, application.getLocation()));

        // The search entry is written only while the passed SearchDetails reports not switched.
        // After that, updateSearch is called with true for the same search id.
        if (!searchDetails.isSwitched()) {

            List<String> searchLogParams = getSearchLogParams(searchDetails, "result");
            // Search code 20 pairs with switch code 21 here, and switchWPToYP pairs 10 with 11.
            log(new LogInfo(20, searchLogParams, application.getLocation()));

            application.getDatabase().updateSearch(searchDetails.getSearchId(), true);

        }

    }

    /**
     * Same sequence as switchYPToWP, with switch code 11 and search code 10.
     */
    public void switchWPToYP(SearchDetails searchDetails) {

        List<String> switchLogParams = getSwitchLogParams(searchDetails, "result");
        log(new LogInfo(11, switchLogParams, application.getLocation()));

        if (!searchDetails.isSwitched()) {

            List<String> searchLogParams = getSearchLogParams(searchDetails, "result");
            log(new LogInfo(10, searchLogParams, application.getLocation()));

            application.getDatabase().updateSearch(searchDetails.getSearchId(), true);

        }

    }

    /**
     * Map variant of switchYPToWP: the context is "map" and the search entry uses code 25 instead
     * of 20.
     */
    public void switchYPToWPMap(SearchDetails searchDetails) {

        List<String> switchLogParams = getSwitchLogParams(searchDetails, "map");
        log(new LogInfo(21, switchLogParams, application.getLocation()));

        if (!searchDetails.isSwitched()) {

            List<String> searchLogParams = getSearchLogParams(searchDetails, "map");
            log(new LogInfo(25, searchLogParams, application.getLocation()));

            application.getDatabase().updateSearch(searchDetails.getSearchId(), true);

        }

    }

    /**
     * Map variant of switchWPToYP: switch code 11 with context "map", and search entry code 15.
     */
    public void switchWPToYPMap(SearchDetails searchDetails) {

        List<String> switchLogParams = getSwitchLogParams(searchDetails, "map");
        log(new LogInfo(11, switchLogParams, application.getLocation()));

        if (!searchDetails.isSwitched()) {

            List<String> searchLogParams = getSearchLogParams(searchDetails, "map");
            log(new LogInfo(15, searchLogParams, application.getLocation()));

            application.getDatabase().updateSearch(searchDetails.getSearchId(), true);

        }

    }

    // ===================================================================
    // Switch to map functionality.
    // ===================================================================

    public void switchToMap(String searchType) {
        // Any value other than "wp", null included, is treated as a yellow-pages search.
        if ("wp".equals(searchType)) {
            switchWPToMap();
        } else {
            switchYPToMap();
        }
    }

    public void switchYPToMap() {
        // Map switches carry no parameters, and LogInfo receives null rather than an empty list.
        log(new LogInfo(12, null, application.getLocation()));
    }

    public void switchWPToMap() {
        log(new LogInfo(22, null, application.getLocation()));
    }

    /**
     * Switching back from the map uses codes 27 and 17, again without parameters.
     */
    public void switchMapToWP() {
        log(new LogInfo(27, null, application.getLocation()));
    }

    public void switchMapToYP() {
        log(new LogInfo(17, null, application.getLocation()));
    }

    /**
     * Returns eight fields in fixed order: context, page count, full search type, keyword,
     * category key, location name, location key and response status. Example for a wp search with
     * page count 2 and no category key: ["result", "2", "WHITEPAGES", keyword, "-", locationName,
     * locationKey, "SUBSCR_LIST"].
     */
    private List<String> getSwitchLogParams(SearchDetails searchDetails, String context) {

        List<String> params = new ArrayList<String>();

        // The keyword and location name from the batch are added as returned, with no "-"
        // substitution.
        SearchBatch searchBatch = application.getDatabase().selectSearchBatch(searchDetails.getSearchBatchId());
        // Called with the constant 10 plus batch id, vertical header id and search type, the same
        // call getSearchLogParams makes.
        int resultPageCur = application.getDatabase()
                .getPageCount(10, searchDetails.getSearchBatchId(),
                        searchDetails.getVerticalHeaderId(), searchDetails.getSearchType());

        params.add(context);
        params.add(String.valueOf(resultPageCur));
        params.add(getFullSearchType(searchDetails.getSearchType()));
        params.add(searchBatch.getKeyword());

        // A category or location key that StringUtil.isNotEmptyString rejects is written as "-".
        params.add((!StringUtil.isNotEmptyString(searchBatch.getCategoryKey())) ? "-" : searchBatch.getCategoryKey());
        params.add(searchBatch.getLocationName());
        params.add((!StringUtil.isNotEmptyString(searchBatch.getLocationKey())) ? "-" : searchBatch.getLocationKey());
        params.add(getResponseStatus(searchDetails.getSearchType()));

        return params;

    }

    /**
     * Returns three fields: the page count, a "[Y:n,W:m]" total summary, and a bracketed list of
     * the stored results for the batch, header and search type.
     */
    private List<String> getSearchLogParams(SearchDetails searchDetails, String context) {

        List<String> params = new ArrayList<String>();

        int resultPageCur = application.getDatabase()
                .getPageCount(10, searchDetails.getSearchBatchId(),
                        searchDetails.getVerticalHeaderId(), searchDetails.getSearchType());
        params.add(String.valueOf(resultPageCur));
        // Example: 4 yellow items and 7 white items give "[Y:4,W:7]".
        params.add("[Y:" + searchDetails.getTotalYellowItems() + ",W:" + searchDetails.getTotalWhiteItems() + "]");

        // Stays "-" when the results cursor has no rows.
        String listOfResults = "-";
        Cursor cursor = application.getDatabase().getSearchResults(searchDetails.getSearchBatchId(),
                searchDetails.getVerticalHeaderId(), searchDetails.getSearchType());
        if (cursor.moveToFirst()) {
            StringBuffer resultsList = new StringBuffer();
            resultsList.append("[");
            do {
                ResultDetails resultDetail = ResultTable.buildResultDetailsFromCursor(cursor);
                // A stored ranking of 0 is written as "-", and any other ranking as its digits.
                int ranking = cursor.getInt(cursor.getColumnIndex("RankingPosition"));
                String rankText = (ranking == 0) ? "-" : String.valueOf(ranking);
                // Each row becomes "(id,advertType,rank)". Two rows, for example, give
                // "[(id1,type1,1),(id2,type2,-)]".
                resultsList.append("(" + getDetailId(resultDetail) + "," + resultDetail.getAdvertType() + "," + rankText
                        + ")");
                // isLast is checked before moving on, so commas go only between entries and never
                // after the last one.
                if (!cursor.isLast()) {
                    resultsList.append(",");
                }
            } while (cursor.moveToNext());
            resultsList.append("]");

            listOfResults = resultsList.toString();
        }
        // Closed after the read whether or not any rows were found.
        cursor.close();
        params.add(listOfResults);

        return params;

    }

    // ===================================================================
    // Detail item functionality.
    // ===================================================================

    public void saveToContact(ResultDetails resultDetail, String context) {
        // The first three fields are context, rank and log content, with "-" when the content is
        // null. The remaining fields depend on the business type.
        List<String> params = new ArrayList<String>();
        params.add(context);
        params.add("" + resultDetail.getRank());
        params.add((resultDetail.getLogContent() == null) ? "-" : resultDetail.getLogContent());

        // Loaded before the branch because both branches read the "mainPhone" value from these
        // options.
        List<CommunicationOption> commOpts = application.getDatabase()
                .selectAllCommunications(resultDetail.getListingId());

        // Only exactly "yp" takes code 104, which adds advert type, business classification and
        // detail id. Any other type takes code 204 with only the detail id and main phone.
        if (resultDetail.getListingBusinessType().equals("yp")) {

            // Insert the YP logs.
            params.add(resultDetail.getAdvertType());
            Cursor categories = application.getDatabase().selectCategories(resultDetail.getListingId());
            params.add(LogInfo.getBusinessClassification(categories));
            params.add(getDetailId(resultDetail));
            params.add(CommunicationTable.getContactOptionValue(commOpts, "mainPhone"));

            log(new LogInfo(104, params, application.getLocation()));

        } else {

            params.add(getDetailId(resultDetail));
            params.add(CommunicationTable.getContactOptionValue(commOpts, "mainPhone"));

            log(new LogInfo(204, params, application.getLocation()));

        }
    }

    public void sendToFriend(ResultDetails resultDetail, String context, String sendingMethod) {

        List<String> params = new ArrayList<String>();
        // A null detail writes no record.
        if (resultDetail != null) {
            params.add(context);
            params.add(getDetailId(resultDetail));
            params.add(sendingMethod);

            // The test here is for "wp", which gets 205. Every other type, null included, gets
            // 105.
            if ("wp".equals(resultDetail.getListingBusinessType())) {
                log(new LogInfo(205, params, application.getLocation()));
            } else {
                log(new LogInfo(105, params, application.getLocation()));
            }

        }
    }

    public void shareFacebook(ResultDetails resultDetail, String context) {
        List<String> params = new ArrayList<String>();
        // A null detail writes no record. The URL is added as returned, without "-" substitution.
        if (resultDetail != null) {
            params.add(context);
            params.add(resultDetail.getAdvertType());
            Cursor categories = application.getDatabase().selectCategories(resultDetail.getListingId());
            params.add(LogInfo.getBusinessClassification(categories));
            params.add(getDetailId(resultDetail));
            params.add(resultDetail.getFacebookUrl());
            log(new LogInfo(109, params, application.getLocation()));

        }

    }

    public void shareTwitter(ResultDetails resultDetail, String context) {
        List<String> params = new ArrayList<String>();
        // A null detail writes no record. A null URL is written as "-", and the entry uses code
        // 110.
        if (resultDetail != null) {
            params.add(context);
            params.add(resultDetail.getAdvertType());
            Cursor categories = application.getDatabase().selectCategories(resultDetail.getListingId());
            params.add(LogInfo.getBusinessClassification(categories));
            params.add(getDetailId(resultDetail));
            params.add((resultDetail.getFacebookUrl() == null) ? "-" : resultDetail.getFacebookUrl());
            log(new LogInfo(110, params, application.getLocation()));
        }
    }

    public void call(ResultDetails resultDetail, String context) {

        // The tracking utility is called first, before any parameters or database lookups.
        FiksuTrackingUtil.logCall(application);

        // Fields in order: context, rank, log content ("-" when null), advert type, business
        // classification, detail id and main phone.
        List<String> params = new ArrayList<String>();
        params.add(context);
        params.add(String.valueOf(resultDetail.getRank()));
        params.add((resultDetail.getLogContent() == null) ? "-" : resultDetail.getLogContent());
        params.add(resultDetail.getAdvertType());
        Cursor categories = application.getDatabase().selectCategories(resultDetail.getListingId());
        params.add(LogInfo.getBusinessClassification(categories));
        params.add(getDetailId(resultDetail));

        // Get the phone number.
        params.add(CommunicationTable.getContactOptionValue(
                application.getDatabase().selectAllCommunications(resultDetail.getListingId()),
                "mainPhone"));

        // Code 101 is chosen when the business type is "yp" or when the application is not in
        // classic vertical mode. Only a non-"yp" listing in classic mode gets 201. A null type is
        // checked explicitly and falls through to the mode test.
        if ((resultDetail.getListingBusinessType() != null && resultDetail.getListingBusinessType().equals("yp"))
                || !application.isVerticalClassic()) {

            // Log as a YP call.
            log(new LogInfo(101, params, application.getLocation()));

        } else {

            // Log as a WP call.
            log(new LogInfo(201, params, application.getLocation()));

        }

    }

    public void email(ResultDetails resultDetail, String context, String email) {
        List<String> params = new ArrayList<String>();
        params.add(context);
        params.add(getDetailId(resultDetail));
        params.add(email);

        // Only "wp" gives 203. Anything else, null included, gives 103.
        if ("wp".equals(resultDetail.getListingBusinessType())) {
            log(new LogInfo(203, params, application.getLocation()));
        } else {
            log(new LogInfo(103, params, application.getLocation()));
        }
    }

    public void web(ResultDetails resultDetail, String context, String url) {
        List<String> params = new ArrayList<String>();
        params.add(context);
        params.add(resultDetail.getAdvertType());
        Cursor categories = application.getDatabase().selectCategories(resultDetail.getListingId());
        params.add(LogInfo.getBusinessClassification(categories));
        params.add(getDetailId(resultDetail));
        params.add(url);

        // Only "wp" gives 202. Any other type gives 102, after the same five fields as the coupon
        // and follow links.
        if ("wp".equals(resultDetail.getListingBusinessType())) {
            log(new LogInfo(202, params, application.getLocation()));
        } else {
            log(new LogInfo(102, params, application.getLocation()));
        }
    }

    public void webCouponLink(ResultDetails resultDetail, String context, String url) {
        List<String> params = new ArrayList<String>();
        params.add(context);
        params.add(resultDetail.getAdvertType());
        Cursor categories = application.getDatabase().selectCategories(resultDetail.getListingId());
        params.add(LogInfo.getBusinessClassification(categories));
        params.add(getDetailId(resultDetail));
        params.add(url);

        // Only "yp" listings produce a record, with code 111. For any other type nothing is
        // logged.
        if ("yp".equals(resultDetail.getListingBusinessType())) {
            log(new LogInfo(111, params, application.getLocation()));
        }
    }

    public void webFollowOnFacebookLink(ResultDetails resultDetail, String context, String url) {
        List<String> params = new ArrayList<String>();
        params.add(context);
        params.add(resultDetail.getAdvertType());
        Cursor categories = application.getDatabase().selectCategories(resultDetail.getListingId());
        params.add(LogInfo.getBusinessClassification(categories));
        params.add(getDetailId(resultDetail));
        params.add(url);

        // As with coupon links, only "yp" listings are logged, here with code 106.
        if ("yp".equals(resultDetail.getListingBusinessType())) {
            log(new LogInfo(106, params, application.getLocation()));
        }
    }

    /**
     * Logged with code 108 whatever the business type is.
     */
    public void logWriteReview(String context, ResultDetails resultDetail, String writeUrl) {
        List<String> params = new ArrayList<String>();
        params.add(context);
        params.add(resultDetail.getAdvertType());
        Cursor categories = application.getDatabase().selectCategories(resultDetail.getListingId());
        params.add(LogInfo.getBusinessClassification(categories));
        params.add(getDetailId(resultDetail));
        params.add(writeUrl);

        log(new LogInfo(108, params, application.getLocation()));
    }

    public void logCallCenterAccess() {
        log(new LogInfo(8000, null, application.getLocation()));
    }

    /**
     * The phone number is the only field, logged with code 8001.
     */
    public void logCallCenterCall(String phoneNumber) {
        List<String> params = new ArrayList<String>();
        params.add(phoneNumber);
        log(new LogInfo(8001, params, application.getLocation()));
    }

    public void logHelpPageAccess(String context) {
        log(new LogInfo(9000, null, application.getLocation()));
    }

    /**
     * Walks every row of a cursor the caller supplies. The cursor is moved from its current
     * position to the first row and is left open here.
     */
    public void logPublishingResultsToUniversalSearch(String searchTerm, Cursor resultDetails) {
        List<String> params = new ArrayList<String>();

        params.add(searchTerm);

        StringBuffer listingIds = new StringBuffer();

        if (resultDetails.moveToFirst()) {
            // Column indexes are looked up once, before the loop, and reused for each row.
            int queryIndex = resultDetails.getColumnIndex("Query");
            int uidIndex = resultDetails.getColumnIndex("uid");
            do {
                // Each id is followed by a comma, so rows with ids "a", "b" and "c" build
                // "a,b,c,".
                listingIds.append(getDetailId(resultDetails, queryIndex, uidIndex)).append(',');

            } while (resultDetails.moveToNext());
        }

        // An empty cursor leaves the string empty, and "-" is logged in its place. Otherwise
        // "a,b,c," becomes "a,b,c".
        String ids = listingIds.toString();
        // Drop the trailing comma.
        params.add(ids.length() > 0 ? ids.substring(0, ids.length() - 1) : "-");

        log(new LogInfo(7030, params, application.getLocation()));

    }

    /**
     * The detail id is the single field, with code 7031.
     */
    public void logDisplayingResultFromUniversalSearch(ResultDetails resultDetail) {
        List<String> params = new ArrayList<String>();

        params.add(getDetailId(resultDetail));

        log(new LogInfo(7031, params, application.getLocation()));
    }

    public void logDisplayReviewAndRating(String context, ResultDetails resultDetail) {

        // Same first six fields as call, without the phone number, logged with code 107 for any
        // business type.
        List<String> params = new ArrayList<String>();
        params.add(context);
        params.add(String.valueOf(resultDetail.getRank()));
        params.add((resultDetail.getLogContent() == null) ? "-" : resultDetail.getLogContent());
        params.add(resultDetail.getAdvertType());
        Cursor categories = application.getDatabase().selectCategories(resultDetail.getListingId());
        params.add(LogInfo.getBusinessClassification(categories));
        params.add(getDetailId(resultDetail));

        log(new LogInfo(107, params, application.getLocation()));

    }

    public void logGotoMapFromDetail(String context, ResultDetails resultDetail) {

        List<String> params = new ArrayList<String>();
        params.add(context);
        params.add(String.valueOf(resultDetail.getRank()));
        params.add(resultDetail.getAdvertType());
        Cursor categories = application.getDatabase().selectCategories(resultDetail.getListingId());
        params.add(LogInfo.getBusinessClassification(categories));
        params.add(getDetailId(resultDetail));

        // Exactly "yp" gives 150, and any other value gives 250.
        if (resultDetail.getListingBusinessType().equals("yp")) {
            log(new LogInfo(150, params, application.getLocation()));
        } else {
            log(new LogInfo(250, params, application.getLocation()));
        }

    }

    /**
     * Only the searched coordinate goes into the parameters, as "(lat,lon)". The device location
     * is passed separately as the third LogInfo argument.
     */
    public void logLocationSearchOnMap(Location searchLocation) {
        List<String> params = new ArrayList<String>();

        // Add in coordinate.
        params.add("(" + searchLocation.getLatitude() + "," + searchLocation.getLongitude() + ")");

        log(new LogInfo(55, params, application.getLocation()));

    }

    public void logStartup() {

        List<String> params = new ArrayList<String>();

        // Get the system properties.
        params.add(Build.MODEL);
        // The second and fourth fields are fixed as "-". Build.VERSION.SDK is the platform API
        // level as a string.
        params.add("-");
        params.add(Build.VERSION.SDK);
        params.add("-");

        // Log startup.
        log(new LogInfo(0, params, application.getLocation()));

    }

    public void logLockLocation() {

        log(new LogInfo(1000, null, application.getLocation()));

    }

    /**
     * Three fields (model, "-" and SDK level) sent through application.getLog() with code 8500.
     */
    public void logRegistration() {

        List<String> logParams = new ArrayList<String>();
        logParams.add(Build.MODEL);
        logParams.add("-");
        logParams.add(Build.VERSION.SDK);

        // Log the registration.
        application.getLog().log(new LogInfo(8500, logParams, application.getLocation()));

    }

    public void logGetRoute(String context, String direction, int transportMode, Location fromCoordinate,
            Location toCoordinate, ResultDetails resultDetail) {

        // Eight fields in order: context, direction, transport mode, start point, end point,
        // advert type, classification and detail id.
        List<String> logParams = new ArrayList<String>();
        logParams.add(context);
        logParams.add(direction); // Direction.
        logParams.add(getTransportMode(transportMode)); // Transport mode.
        logParams.add(getCoordinateLogString(fromCoordinate)); // Point A
        logParams.add(getCoordinateLogString(toCoordinate)); // Point B
        logParams.add(resultDetail.getAdvertType());
        Cursor categories = application.getDatabase().selectCategories(resultDetail.getListingId());
        logParams.add(LogInfo.getBusinessClassification(categories));
        logParams.add(getDetailId(resultDetail));

        // Exactly "yp" gives 160, and any other type gives 260.
        if (resultDetail.getListingBusinessType().equals("yp")) {
            application.getLog().log(new LogInfo(160, logParams, application.getLocation()));
        } else {
            application.getLog().log(new LogInfo(260, logParams, application.getLocation()));
        }

    }

    /**
     * Logs detail id and both points. Exactly "yp" gives 161, and other types give 261.
     */
    public void logAddRoute(ResultDetails resultDetail, Location fromCoordinate, Location toCoordinate) {

        List<String> logParams = new ArrayList<String>();
        logParams.add(getDetailId(resultDetail));
        logParams.add(getCoordinateLogString(fromCoordinate)); // Point A
        logParams.add(getCoordinateLogString(toCoordinate)); // Point B

        if (resultDetail.getListingBusinessType().equals("yp")) {
            application.getLog().log(new LogInfo(161, logParams, application.getLocation()));
        } else {
            application.getLog().log(new LogInfo(261, logParams, application.getLocation()));
        }

    }

    /**
     * Route additions for a plain location use code 561, with the Y/N user-location flag first.
     */
    public void logLocationAddRoute(boolean isUserLocation, Location fromCoordinate, Location toCoordinate) {

        List<String> logParams = new ArrayList<String>();
        logParams.add(isUserLocationLogString(isUserLocation)); // Location is user location (Y or N).
        logParams.add(getCoordinateLogString(fromCoordinate)); // Point A
        logParams.add(getCoordinateLogString(toCoordinate)); // Point B

        application.getLog().log(new LogInfo(561, logParams, application.getLocation()));

    }

    /**
     * Mirrors logAddRoute with codes 162 and 262.
     */
    public void logRemoveRoute(ResultDetails resultDetail, Location fromCoordinate, Location toCoordinate) {
        List<String> logParams = new ArrayList<String>();
        logParams.add(getDetailId(resultDetail));
        logParams.add(getCoordinateLogString(fromCoordinate)); // Point A
        logParams.add(getCoordinateLogString(toCoordinate)); // Point B

        if (resultDetail.getListingBusinessType().equals("yp")) {
            application.getLog().log(new LogInfo(162, logParams, application.getLocation()));
        } else {
            application.getLog().log(new LogInfo(262, logParams, application.getLocation()));
        }

    }

    /**
     * Mirrors logLocationAddRoute with code 562.
     */
    public void logLocationRemoveFromRoute(boolean isUserLocation, Location fromCoordinate, Location toCoordinate) {
        List<String> logParams = new ArrayList<String>();
        logParams.add(isUserLocationLogString(isUserLocation)); // Location is user location (Y or N).
        logParams.add(getCoordinateLogString(fromCoordinate)); // Point A
        logParams.add(getCoordinateLogString(toCoordinate)); // Point B

        application.getLog().log(new LogInfo(562, logParams, application.getLocation()));
    }

    /**
     * Route view switches carry no parameters: 6003 from map to list, and 6004 the other way.
     */
    public void logSwitchRouteFromMapToList() {
        application.getLog().log(new LogInfo(6003, null, application.getLocation()));
    }

    public void logSwitchRouteFromListToMap() {
        application.getLog().log(new LogInfo(6004, null, application.getLocation()));
    }

    /**
     * Five fields (direction, Y/N flag, transport mode and both points) logged with code 560.
     */
    public void logLocationGetRoute(String direction, boolean isUserLocation, int transportMode,
            Location fromCoordinate, Location toCoordinate) {

        List<String> logParams = new ArrayList<String>();
        logParams.add(direction); // Direction.
        logParams.add(isUserLocationLogString(isUserLocation)); // Location is user location (Y or N).
        logParams.add(getTransportMode(transportMode)); // Transport mode.
        logParams.add(getCoordinateLogString(fromCoordinate)); // Point A
        logParams.add(getCoordinateLogString(toCoordinate)); // Point B
        application.getLog().log(new LogInfo(560, logParams, application.getLocation()));

    }

    public void logRequestRoute(List<Location> routePoints, int transportMode, int distance, String status) {

        List<String> logParams = new ArrayList<String>();
        logParams.add(getLogRoutePointsString(routePoints));
        logParams.add(getTransportMode(transportMode));
        // The integer is divided by 1000 as a float and suffixed with " km". For example, 2500
        // gives "2.5 km" and 800 gives "0.8 km".
        logParams.add(String.valueOf((float) distance / 1000) + " km");
        logParams.add(status);

        application.getLog().log(new LogInfo(6000, logParams, application.getLocation()));

    }

    /**
     * Prefers the query when StringUtil accepts it as non-empty, and otherwise uses the uid. If
     * neither is usable the result is "-". Example: an empty query with uid "123" gives "123".
     */
    private String getDetailId(ResultDetails resultDetail) {
        String detailId = "";
        if (StringUtil.isNotEmptyString(resultDetail.getQuery())) {
            detailId = resultDetail.getQuery();
        } else {
            detailId = resultDetail.getuId();
        }

        if (!StringUtil.isNotEmptyString(detailId)) {
            detailId = "-";
        }

        return detailId;
    }

    /**
     * Cursor form of getDetailId. It reads the columns by the given indexes and trims before
     * testing, so a query of "  " falls back to the uid.
     */
    private String getDetailId(Cursor resultDetail, int queryIndex, int uidIndex) {
        String detailId = resultDetail.getString(queryIndex);
        // The assignment inside the condition keeps the trimmed value, so a non-blank id is
        // returned without surrounding spaces.
        if (detailId == null || (detailId = detailId.trim()).length() == 0) {
            detailId = resultDetail.getString(uidIndex);
        }

        if (detailId == null || (detailId = detailId.trim()).length() == 0) {
            detailId = "-";
        }

        return detailId;
    }

    /**
     * Any type other than "wp", null included, maps to YELLOWPAGES. getResponseStatus follows the
     * same split.
     */
    private String getFullSearchType(String searchType) {
        return ("wp".equals(searchType)) ? "WHITEPAGES" : "YELLOWPAGES";
    }

    private String getResponseStatus(String searchType) {
        return ("wp".equals(searchType)) ? "SUBSCR_LIST" : "COMPANY_LIST";
    }

    /**
     * Only 0 means walking. Any other value, such as 1 or -1, is logged as driving.
     */
    private String getTransportMode(int transportMode) {
        return (transportMode == 0) ? "Walking" : "Driving";
    }

    /**
     * Writes latitude and longitude as default double text inside parentheses, for example
     * "(52.37,4.89)".
     */
    public String getCoordinateLogString(Location location) {

        StringBuffer buffer = new StringBuffer();
        buffer.append("(");
        buffer.append(location.getLatitude());
        buffer.append(",");
        buffer.append(location.getLongitude());
        buffer.append(")");

        return buffer.toString();

    }

    /**
     * Y for true and N for false, used as the first field of the location route records.
     */
    public String isUserLocationLogString(boolean isUserLocation) {

        return (isUserLocation) ? "Y" : "N";

    }

    /**
     * Returns "-" for a null or empty list, and otherwise the points' "(lat,lon)" texts joined by
     * commas inside brackets.
     */
    public String getLogRoutePointsString(List<Location> routePoints) {

        String result = "-";

        if (routePoints != null && routePoints.size() > 0) {

            StringBuffer buffer = new StringBuffer();

            for (Location location : routePoints) {

                buffer.append(getCoordinateLogString(location));
                buffer.append(",");
            }

            // The trailing comma is cut before bracketing, so two points give
            // "[(1.0,2.0),(3.0,4.0)]".
            result = "[" + buffer.substring(0, buffer.length() - 1) + "]";
        }

        return result;

    }

}
