package com.syvinor.studio.model.weather;

import java.io.Serializable;

/**
 * The "wind" part of a weather report: speed in metres per second and direction in degrees.
 */
public class Wind implements Serializable {
    private String speed;

    private String deg;
}
