package android.app.wallpaper;

/**
 * Test-only placeholder for a platform class of API 36. Robolectric 4.18.1's WallpaperManager
 * shadow names it in its method signatures, so with the SDK 35 jar loading that shadow fails and
 * no WallpaperManager call can run (the widget configure screens show the wallpaper). Nothing
 * uses the class itself.
 */
public final class WallpaperDescription {
}
