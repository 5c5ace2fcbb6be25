package com.syvinor.studio.model.weather;

import java.io.Serializable;

/**
 * The "clouds" part of a weather report: cloud cover in percent.
 */
public class Clouds implements Serializable {
    private String all;
}
