package com.syvinor.studio.model.weather;

import java.io.Serializable;

/**
 * The "wind" part of a weather report: speed in metres per second and direction in degrees.
 */
public class Wind implements Serializable {
    private String speed;

    private String deg;

    public String getSpeed() {
        return speed;
    }

    public String getDeg() {
        return deg;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setDeg(String deg) {
        this.deg = deg;
    }
}
