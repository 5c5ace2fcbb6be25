/*
 * Serializable holder for one weather report: coordinates, location id and name, a list of weather
 * conditions, main readings, wind, clouds, visibility, system info, a timestamp and a code. Each
 * field has a plain getter and setter with no checks or defaults, so any field left unset reads
 * back as null. Timestamp, code, id and visibility are kept as Strings.
 */
package com.syvinor.studio.model.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of a report fails with NotSerializableException if any non-null nested
 * object's class is not itself Serializable.
 */
public class WeatherReport implements Serializable {
    private String base;

    private Clouds clouds;

    /**
     * cod, dt, id, name and sys have package access, so classes in this package can write them
     * directly without the setters.
     */
    String cod;

    private Coordinates coord;

    String dt;

    String id;

    private MainWeather main;

    String name;

    SysInfo sys;

    private String visibility;

    /**
     * Stored and returned by reference, so a caller that changes the list from getWeather changes
     * this report too.
     */
    private ArrayList<WeatherCondition> weather;

    private Wind wind;

    public String getBase() {
        return base;
    }

    public Clouds getClouds() {
        return clouds;
    }

    public String getCod() {
        return cod;
    }

    public Coordinates getCoord() {
        return coord;
    }

    public String getDt() {
        return dt;
    }

    public String getId() {
        return id;
    }

    public MainWeather getMain() {
        return main;
    }

    public String getName() {
        return name;
    }

    public SysInfo getSys() {
        return sys;
    }

    public String getVisibility() {
        return visibility;
    }

    public ArrayList<WeatherCondition> getWeather() {
        return weather;
    }

    public Wind getWind() {
        return wind;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public void setClouds(Clouds clouds) {
        this.clouds = clouds;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public void setCoord(Coordinates coord) {
        this.coord = coord;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMain(MainWeather main) {
        this.main = main;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSys(SysInfo sys) {
        this.sys = sys;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public void setWeather(ArrayList<WeatherCondition> weather) {
        this.weather = weather;
    }

    public void setWind(Wind wind) {
        this.wind = wind;
    }
}
