/*
 * Store lock section made of a base URL plus lock items. The list starts empty; setLock stores the
 * caller's list itself, so null is kept too.
 */
package com.syvinor.studio.model2.store;

import java.util.ArrayList;

public class LockSection {

    private String baseUrl;
    ArrayList<StoreItem> lock = new ArrayList<>();

    public String getBaseUrl() {
        return baseUrl;
    }

    public ArrayList<StoreItem> getLock() {
        return lock;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setLock(ArrayList<StoreItem> lock) {
        this.lock = lock;
    }
}
