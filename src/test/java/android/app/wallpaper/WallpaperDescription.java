package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this API 36 class, which android-all 15
 * lacks; without it every wallpaper set in a test fails to load the shadow.
 */
public final class WallpaperDescription {
}
