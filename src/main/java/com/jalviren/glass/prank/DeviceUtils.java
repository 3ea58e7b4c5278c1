package com.jalviren.glass.prank;

import android.app.WallpaperManager;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * True when this device has no wallpaper or does not let the app set it.
     */
    public static boolean isWallpaperUnsupported() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
    }
}
