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
}
