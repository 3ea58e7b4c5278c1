package com.jalviren.glass.prank;

import android.app.Application;

/**
 * Keeps the application instance for code without a context, and starts analytics.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Analytics.setContext(this);
        Analytics.updateOptOut(this);
        com.flurry.android.a.a(this, new FlurryLaunchListener());
    }
}
