package android.app.wallpaper;

/** Robolectric 4.18.1's wallpaper shadow names this class, which the SDK 35 jar lacks. */
public final class WallpaperDescription {}
