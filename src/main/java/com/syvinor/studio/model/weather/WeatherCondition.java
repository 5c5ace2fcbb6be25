package com.syvinor.studio.model.weather;

import java.io.Serializable;

/**
 * One entry of a weather report's "weather" list: a condition id, its group ("Clouds",
 * "Rain", "Smoke"...), a description and the icon code ("01d" to "50n").
 */
public class WeatherCondition implements Serializable {
    private String id;

    private String main;

    private String description;

    private String icon;

    public String getMain() {
        return main;
    }

    public String getIcon() {
        return icon;
    }
}
