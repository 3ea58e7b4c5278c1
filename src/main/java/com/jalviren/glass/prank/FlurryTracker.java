/*
 * Static helpers that each do nothing unless a.a() returns true. Otherwise they pass an event name
 * and a map containing package_name to a.a, or call a.b() in endSession.
 */
package com.jalviren.glass.prank;

import com.flurry.android.a;

import java.util.HashMap;
import java.util.Map;

public final class FlurryTracker {
    public static void sendPageView(String activityName) {
        if (a.a()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("package_name", "com.jalviren.glass.prank");
            // activity_type is added only for a non-null, non-empty name; a null or empty name
            // sends the map with package_name alone.
            if (activityName != null && !activityName.equals("")) {
                params.put("activity_type", activityName);
            }
            a.a("page_view", params);
        }
    }

    public static boolean isEnabled() {
        return a.a();
    }

    public static void endSession() {
        if (a.a()) {
            a.b();
        }
    }

    public static void sendBannerAd() {
        if (a.a()) {
            Map<String, String> params = new HashMap<>();
            params.put("package_name", "com.jalviren.glass.prank");
            a.a("banner_ad", params);
        }
    }
}
