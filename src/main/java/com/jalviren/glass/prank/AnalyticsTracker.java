/*
 * Wraps a single GoogleAnalytics Tracker in a lazily built singleton. init binds it to the
 * application context and configures it, and sendScreen and sendEvent return at once until init
 * has created the tracker while enabled is true. The first init that creates the tracker also
 * copies the library opt-out into the preference, sets the local dispatch period and installs an
 * ExceptionReporter as the default uncaught-exception handler.
 */
package com.jalviren.glass.prank;

import android.content.Context;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public final class AnalyticsTracker {
    /**
     * sendEvent requires enabled; sendScreen also requires optedOut to be false.
     */
    private static boolean enabled = false;
    private static boolean optedOut = true;
    GoogleAnalytics googleAnalytics;
    private Context appContext;
    private Tracker tracker;

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() { return TrackerHolder.INSTANCE; }

    public static boolean isOptedOut() {
        return optedOut;
    }

    public final void init(Context context) {
        // Computed before appContext is assigned, and tracker is set only alongside appContext, so
        // the setup block below runs only on the call that first creates the tracker.
        boolean firstInit = (appContext == null);
        if (context != null && enabled) {
            appContext = context.getApplicationContext();
            googleAnalytics = GoogleAnalytics.getInstance(context);
            tracker = googleAnalytics.getTracker("", "");
            // &aip set to 1 asks Google Analytics to anonymize the sender's IP address on every
            // hit from this tracker.
            tracker.set("&aip", "1");
            tracker.set("&av", "5.0.11");
        }
        if (firstInit && tracker != null) {
            boolean optOut = GoogleAnalytics.getInstance(appContext).getAppOptOut();
            // The preference stores enabled, which is the inverse of opt-out: a library opt-out of
            // false saves enable_analytics as true.
            Analytics.savePreference(appContext, !optOut);
            GAServiceManager.getInstance().setLocalDispatchPeriod(300);
            // The reporter gets the current default handler, so the handler installed before it
            // still receives the exception after reporting.
            ExceptionReporter exceptionReporter = new ExceptionReporter(tracker, GAServiceManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler(), appContext);
            Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
        }
    }

    public final void sendScreen(String screenName) {
        if (tracker == null || !enabled || optedOut) {
            return;
        }
        tracker.set("&cd", screenName);
        tracker.send(MapBuilder.createAppView().build());
    }

    public final void sendEvent(String category, String action, String label, Long value) {
        if (tracker == null || !enabled) {
            return;
        }
        // A null label is replaced by the package name string; category, action and value pass
        // through unchanged.
        if (label == null) {
            label = "com.jalviren.glass.prank";
        }
        tracker.send(MapBuilder.createEvent(category, action, label, value).build());
    }

    private static final class TrackerHolder {
        public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    }
}
