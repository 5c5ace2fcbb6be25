/*
 * Top-level store layout that groups seven sections (header, themes, ads, apps, games, wallpapers
 * and lock), each behind a plain getter and setter.
 */
package com.syvinor.studio.model2.store;

public class StoreConfig {

    /**
     * Every section field starts null and nothing here creates a default, so callers must check
     * each getter's result before using it.
     */
    private HeaderSection headerObj;
    private ThemesSection themesObj;
    private AdsSection appAds;
    private AppsSection apps;
    private GamesSection games;
    private WallpapersSection wallpapers;
    private LockSection lockObj;

    public AdsSection getAppAds() {
        return appAds;
    }

    public AppsSection getApps() {
        return apps;
    }

    public GamesSection getGames() {
        return games;
    }

    public HeaderSection getHeaderObj() {
        return headerObj;
    }

    public LockSection getLockObj() {
        return lockObj;
    }

    public ThemesSection getThemesObj() {
        return themesObj;
    }

    public WallpapersSection getWallpapers() {
        return wallpapers;
    }

    /**
     * Setters store the reference as given, so a section changed after being set is seen through
     * its getter.
     */
    public void setAppAds(AdsSection appAds) {
        this.appAds = appAds;
    }

    public void setApps(AppsSection apps) {
        this.apps = apps;
    }

    public void setGames(GamesSection games) {
        this.games = games;
    }

    public void setHeaderObj(HeaderSection headerObj) {
        this.headerObj = headerObj;
    }

    public void setLockObj(LockSection lockObj) {
        this.lockObj = lockObj;
    }

    public void setThemesObj(ThemesSection themesObj) {
        this.themesObj = themesObj;
    }

    public void setWallpapers(WallpapersSection wallpapers) {
        this.wallpapers = wallpapers;
    }

}
