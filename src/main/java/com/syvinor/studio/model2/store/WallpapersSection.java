package com.syvinor.studio.model2.store;

import java.util.ArrayList;

/**
 * wallpapers starts as an empty list. setWallpapers stores the caller's list itself, so a null
 * argument makes getWallpapers return null.
 */
public class WallpapersSection {
    private String baseUrl;
    ArrayList<StoreItem> wallpapers = new ArrayList<>();

    public String getBaseUrl() {
        return baseUrl;
    }

    public ArrayList<StoreItem> getWallpapers() {
        return wallpapers;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setWallpapers(ArrayList<StoreItem> wallpapers) {
        this.wallpapers = wallpapers;
    }
}
