/*
 * Stand-in, a piece of the host: Robolectric's WallpaperManager shadow names this SDK 36 class,
 * which SDK 35's android-all lacks, so WallpaperManager would not load without it. Empty on purpose.
 */
package android.app.wallpaper

class WallpaperDescription
