/*
 * Pairs a resource name with an int resource id; the constructor takes the name first.
 */
package com.syvinor.studio.model2;

public class ThemeResource {
    public int resId;
    public String themResIdName;

    public ThemeResource(String themResIdName, int resId) {
        this.themResIdName = themResIdName;
        this.resId = resId;
    }
}
