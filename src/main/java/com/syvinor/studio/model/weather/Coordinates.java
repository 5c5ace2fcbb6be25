package com.syvinor.studio.model.weather;

import java.io.Serializable;

/**
 * The "coord" part of a weather report: where the reading was asked for, in degrees.
 */
public class Coordinates implements Serializable {
    private String lon;

    private String lat;

    public String getLon() {
        return lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }
}
