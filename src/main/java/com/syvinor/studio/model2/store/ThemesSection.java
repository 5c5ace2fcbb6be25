/*
 * Store themes section made of a base URL plus theme items. The list starts empty; setTheme stores
 * the caller's list itself, so null is kept too.
 */
package com.syvinor.studio.model2.store;

import java.util.ArrayList;

public class ThemesSection {
    private String baseUrl;
    ArrayList<StoreItem> theme=new ArrayList<>();

    public String getBaseUrl() {
        return baseUrl;
    }

    public ArrayList<StoreItem> getTheme() {
        return theme;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setTheme(ArrayList<StoreItem> theme) {
        this.theme = theme;
    }
}
