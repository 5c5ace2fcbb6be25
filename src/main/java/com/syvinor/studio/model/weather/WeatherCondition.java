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

    public String getId() {
        return id;
    }

    public String getMain() {
        return main;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
