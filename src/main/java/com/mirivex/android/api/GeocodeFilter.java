/*
 * Pairs a filter ID with its chain of values. The list is stored by reference, so later changes to
 * it show through getInitChain.
 */
package com.mirivex.android.api;

import java.util.List;

/**
 * A geocode filter, sent as "id:c1:c2": the filter's ID and the values of its chain.
 */
public class GeocodeFilter {

    private String id;
    private List<String> initChain;

    public GeocodeFilter(String id, List<String> initChain) {
        this.id = id;
        this.initChain = initChain;
    }

    public String getID() {
        return id;
    }

    public List<String> getInitChain() {
        return initChain;
    }
}
