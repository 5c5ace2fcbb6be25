package com.syvinor.studio.model.weather;

import java.io.Serializable;

/**
 * The "coord" part of a weather report: where the reading was asked for, in degrees.
 */
public class Coordinates implements Serializable {
    private String lon;

    private String lat;
}
