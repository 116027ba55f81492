/*
 * Holds per-search values in plain fields with no persistence of its own. Callers set the yellow
 * and white result counts and the search type, and isLessThanTotalItem picks which count to
 * compare against from the type. getTotalItems sums the two counts.
 */
package com.veltenia.ed.verticals.database;

/**
 * Holder for search details e.g. status, type, vertical, search event.
 */
public class SearchDetails {
    private long searchId;
    private long searchBatchId;
    private String searchType;
    private int status;
    private int responseType;
    private int totalYellowItems;
    private int totalWhiteItems;
    private int locationType;
    private int verticalHeaderId;
    /**
     * Both flags start false until a caller sets them.
     */
    private boolean locationImproved = false;
    private boolean switched = false;

    public SearchDetails() {
    }

    public void setSearchType(final String searchType) {
        this.searchType = searchType;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setResponseType(int responseType) {
        this.responseType = responseType;
    }

    public int getResponseType() {
        return responseType;
    }

    /**
     * Sums both counts; for example, 3 yellow and 5 white gives 8.
     */
    public int getTotalItems() {
        return getTotalWhiteItems() + getTotalYellowItems();
    }

    public void setTotalYellowItems(int yellowItems) {
        this.totalYellowItems = yellowItems;
    }

    public int getTotalYellowItems() {
        return totalYellowItems;
    }

    public void setTotalWhiteItems(int whiteItems) {
        this.totalWhiteItems = whiteItems;
    }

    public int getTotalWhiteItems() {
        return totalWhiteItems;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setSearchId(long searchId) {
        this.searchId = searchId;
    }

    public long getSearchId() {
        return searchId;
    }

    public void setSearchBatchId(long searchBatchId) {
        this.searchBatchId = searchBatchId;
    }

    public long getSearchBatchId() {
        return searchBatchId;
    }

    public void setVerticalHeaderId(int id) {
        this.verticalHeaderId = id;
    }

    public int getVerticalHeaderId() {
        return this.verticalHeaderId;
    }

    public boolean isLocationImproved() {
        return locationImproved;
    }

    public void setLocationImproved(boolean locationImproved) {
        this.locationImproved = locationImproved;
    }

    public void setSwitched(boolean switched) {
        this.switched = switched;
    }

    public boolean isSwitched() {
        return switched;
    }

    /**
     * Check if the given count is less than the total items for this search type
     * (white items for "wp", yellow items otherwise).
     */
    public boolean isLessThanTotalItem(int countResult) {
        // The literal is the receiver, so a null searchType takes the yellow branch instead of
        // throwing. For example, with type "wp" and 10 white items, a count of 9 returns true and
        // 10 returns false.
        if ("wp".equals(searchType)) {
            return countResult < getTotalWhiteItems();
        } else {
            return countResult < getTotalYellowItems();
        }
    }
}
