/*
 * Store ad section made of a base URL plus ad items. The list starts empty, but setAds stores the
 * caller's list itself, even null.
 */
package com.syvinor.studio.model2.store;

import java.util.ArrayList;

public class AdsSection {

    private String baseUrl;
    private ArrayList<StoreItem> ads = new ArrayList<>();

    public ArrayList<StoreItem> getAds() {
        return ads;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setAds(ArrayList<StoreItem> ads) {
        this.ads = ads;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
