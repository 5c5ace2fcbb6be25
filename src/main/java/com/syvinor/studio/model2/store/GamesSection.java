/*
 * Store games section made of a base URL plus game items. The list starts empty; setGames stores
 * the caller's list itself, so null is kept too.
 */
package com.syvinor.studio.model2.store;

import java.util.ArrayList;

public class GamesSection {
    private String baseUrl;
    ArrayList<StoreItem> games=new ArrayList<>();

    public String getBaseUrl() {
        return baseUrl;
    }

    public ArrayList<StoreItem> getGames() {
        return games;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setGames(ArrayList<StoreItem> games) {
        this.games = games;
    }
}
