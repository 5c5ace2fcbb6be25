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

    public String getFeelsLike() {
        return feelsLike;
    }

    public String getTempMin() {
        return tempMin;
    }

    public String getTempMax() {
        return tempMax;
    }

    public String getPressure() {
        return pressure;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public void setFeelsLike(String feelsLike) {
        this.feelsLike = feelsLike;
    }

    public void setTempMin(String tempMin) {
        this.tempMin = tempMin;
    }

    public void setTempMax(String tempMax) {
        this.tempMax = tempMax;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }
}
