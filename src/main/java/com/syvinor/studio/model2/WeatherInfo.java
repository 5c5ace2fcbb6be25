/*
 * Mutable weather snapshot of four strings for condition text, icon, temperature and location,
 * each with a getter and setter.
 */
package com.syvinor.studio.model2;

public class WeatherInfo {
    /**
     * Every field starts null and stays null until its setter runs. Temperature is kept as text,
     * so no number conversion happens here.
     */
    private String weatherConditiongString;
    private String weatherIcon;
    private String temprature;
    private String location;

    public String getLocation() {
        return location;
    }

    public String getTemprature() {
        return temprature;
    }

    public String getWeatherConditiongString() {
        return weatherConditiongString;
    }

    public String getWeatherIcon() {
        return weatherIcon;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTemprature(String temprature) {
        this.temprature = temprature;
    }

    public void setWeatherConditiongString(String weatherConditiongString) {
        this.weatherConditiongString = weatherConditiongString;
    }

    public void setWeatherIcon(String weatherIcon) {
        this.weatherIcon = weatherIcon;
    }
}
