package com.jalviren.glass.prank;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;

/**
 * Reads the app's stored settings.
 */
public final class AppSettings {
    private AppSettings() {
    }

    /**
     * The stored analytics id, 0 when none was stored.
     */
    public static int getAnalyticsId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("analytics_id", 0);
    }
}
