/*
 * Store header section made of a base URL plus header items.
 */
package com.syvinor.studio.model2.store;

import java.util.ArrayList;

public class HeaderSection {

    private String baseUrl;
    ArrayList<StoreItem> header = new ArrayList<>();


    public String getBaseUrl() {
        return baseUrl;
    }

    public ArrayList<StoreItem> getHeader() {
        return header;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Copies into the one existing list, so getHeader keeps returning the same object. A null
     * argument empties the list and then throws NullPointerException.
     */
    public void setHeader(ArrayList<StoreItem> header) {
        this.header.clear();
        this.header.addAll(header);
    }
}
