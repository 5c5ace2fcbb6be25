package com.syvinor.studio.model.weather;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "main" part of a weather report. Temperatures are in Kelvin, pressure in hPa and humidity
 * in percent, kept as the text the service sent.
 */
public class MainWeather implements Serializable {
    private String temp;

    @SerializedName("feels_like")
    private String feelsLike;

    @SerializedName("temp_min")
    private String tempMin;

    @SerializedName("temp_max")
    private String tempMax;

    private String pressure;

    private String humidity;

    public String getTemp() {
        return temp;
    }
}
