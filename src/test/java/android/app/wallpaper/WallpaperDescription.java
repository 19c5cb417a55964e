// Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its methods, so on
// SDK 35 WallpaperManager can't load without it. Tests only: the app never uses it.
package android.app.wallpaper;

/**
 * Left empty, because only the class has to exist for loading.
 */
public class WallpaperDescription
{
}
