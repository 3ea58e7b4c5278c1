package com.jalviren.glass.prank;

import android.app.Activity;
import android.content.Intent;

/**
 * Chooses how a wallpaper is set: through an app that takes the picture (ATTACH_DATA), or through
 * the system's wallpaper picker as the fallback.
 */
public final class WallpaperCompat {
    private WallpaperCompat() {
    }

    /**
     * True when some app takes an image through ACTION_ATTACH_DATA.
     */
    public static boolean isChooserPreferred() {
        return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * True when some app takes ACTION_SET_WALLPAPER.
     */
    public static boolean hasFallback() {
        return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void startFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean isHandled(Intent intent) {
        return !AndromoApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
