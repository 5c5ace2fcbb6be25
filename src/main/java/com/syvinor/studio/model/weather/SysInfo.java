package com.syvinor.studio.model.weather;

import java.io.Serializable;

/**
 * The "sys" part of a weather report: country code and sunrise and sunset as Unix times.
 */
public class SysInfo implements Serializable {
    private String type;

    private String id;

    private String message;

    private String country;

    private String sunrise;

    private String sunset;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getCountry() {
        return country;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }
}
