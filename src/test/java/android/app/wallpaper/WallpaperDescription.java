package android.app.wallpaper;

/**
 * Stand-in for Android 16's WallpaperDescription, which android-all 15 lacks: Robolectric 4.18.1's
 * WallpaperManager shadow names it in its fields and methods, so without it WallpaperManager
 * cannot load under SDK 35. The app and the shadow's SDK 35 paths never create one.
 */
public final class WallpaperDescription {
}
