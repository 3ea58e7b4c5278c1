/*
 * When a() is called, it passes package_name with the package string to a.a, then passes
 * app_launch with a map holding the same pair.
 */
package com.jalviren.glass.prank;

import com.flurry.android.a;
import com.flurry.android.b;

import java.util.HashMap;
import java.util.Map;

final class FlurryLaunchListener implements b {
    @Override
    public final void a() {
        a.a("package_name", "com.jalviren.glass.prank");
        Map<String, String> params = new HashMap<String, String>();
        params.put("package_name", "com.jalviren.glass.prank");
        a.a("app_launch", params);
    }
}
