/*
 * Store apps section made of a base URL plus app items. The list starts empty; setApps stores the
 * caller's list itself, so null is kept too.
 */
package com.syvinor.studio.model2.store;

import java.util.ArrayList;

public class AppsSection {
    private String baseUrl;
    ArrayList<StoreItem> apps=new ArrayList<>();

    public ArrayList<StoreItem> getApps() {
        return apps;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setApps(ArrayList<StoreItem> apps) {
        this.apps = apps;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
