/*
 * Sends analytics through up to three paths, each guarded by a private static flag: EasyTracker
 * (analyticsEnabled), the AnalyticsTracker singleton (trackerEnabled), and a branch that only
 * fetches the AnalyticsConfig singleton (secondaryTrackerEnabled). setContext stores the context
 * that sendEvent and sendScreenName need, so it must run before them. The user's choice is stored
 * under the enable_analytics preference, where true means enabled, and is applied to
 * GoogleAnalytics as the inverse opt-out. Ad and preference events go through trackEventAndFlush,
 * which feeds both event paths and then dispatches.
 */
package com.jalviren.glass.prank;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GAUsage;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public final class Analytics {
    /**
     * The three flags are private and assigned nowhere else in this class, so with these values
     * only the branches guarded by analyticsEnabled run, and isEnabled returns true.
     */
    private static boolean analyticsEnabled = true;
    private static boolean trackerEnabled = false;
    private static boolean secondaryTrackerEnabled = false;
    /**
     * Set only by setContext; while it is null, sendEvent and sendScreenName drop their hits.
     */
    private static Context appContext;

    static boolean isEnabled() {
        return (analyticsEnabled || trackerEnabled || secondaryTrackerEnabled);
    }

    /**
     * Reads enable_analytics, which defaults to true when it was never saved; a null context or
     * null preferences object reports false, which updateOptOut turns into opt-out true.
     */
    static boolean isAnalyticsEnabled(Context appContext) {
        if (appContext != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
            if (sharedPref != null) {
                return sharedPref.getBoolean("enable_analytics", true);
            }
        }
        return false;
    }

    static void ensureInitialized() {
        if (secondaryTrackerEnabled) {
            AnalyticsConfig config = AnalyticsConfig.ConfigHolder.INSTANCE;
        }
    }

    /**
     * A later call replaces the stored context and, when trackerEnabled, calls init again; init's
     * one-time setup runs only on the call that first creates its tracker.
     */
    static void setContext(Context context) {
        appContext = context;
        if (trackerEnabled) {
            AnalyticsTracker.getInstance().init(context);
        }
        if (secondaryTrackerEnabled) {
            AnalyticsConfig config = AnalyticsConfig.ConfigHolder.INSTANCE;
        }
    }

    static void dispatchHits() {
        if (secondaryTrackerEnabled) {
            AnalyticsConfig config = AnalyticsConfig.ConfigHolder.INSTANCE;
        }
    }

    /**
     * Sends one event on both paths, EasyTracker with a null label and AnalyticsTracker, which
     * substitutes the package name for the null label, then calls dispatchHits; each path checks
     * its own flag, so a disabled path is skipped silently.
     */
    private static void trackEventAndFlush(String category, String action) {
        sendEvent(category, action, null);
        trackEvent(category, action);
        dispatchHits();
    }

    /**
     * The three ad callbacks share the category AdMob and differ only in their action text.
     */
    static void onAdReceived() {
        trackEventAndFlush("AdMob", "Received");
    }

    static void onAdFailed() {
        trackEventAndFlush("AdMob", "Failed (Nothing Received)");
    }

    static void onAdClicked() {
        trackEventAndFlush("AdMob", "Clicked");
    }

    /**
     * The GoogleAnalytics opt-out is set first; then trackerEnabled takes precedence over
     * secondaryTrackerEnabled. For the chosen path, opting out sends Disabled in Prefs and
     * dispatches local hits before that path's own opt-out is applied, and opting in sends Enabled
     * in Prefs only afterwards. With both flags false only the first step runs.
     */
    static void handlePreferenceChange(Context context, boolean appOptOut) {
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
        googleAnalytics.setAppOptOut(appOptOut);
        if (trackerEnabled) {
            if (appOptOut) {
                trackEventAndFlush("Analytics", "Disabled in Prefs");
                GAServiceManager.getInstance().dispatchLocalHits();
            }
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            if (tracker.googleAnalytics != null) {
                tracker.googleAnalytics.setAppOptOut(appOptOut);
            }
            if (!appOptOut) {
                trackEventAndFlush("Analytics", "Enabled in Prefs");
            }
        } else if (secondaryTrackerEnabled) {
            if (appOptOut) {
                trackEventAndFlush("Analytics", "Disabled in Prefs");
                GAServiceManager.getInstance().dispatchLocalHits();
            }
            AnalyticsConfig config = AnalyticsConfig.ConfigHolder.INSTANCE;
            if (!appOptOut) {
                trackEventAndFlush("Analytics", "Enabled in Prefs");
            }
        }
    }

    /**
     * Does nothing when isEnabled is false; otherwise the opt-out is the inverse of the
     * preference, so enable_analytics true gives opt-out false.
     */
    static void updateOptOut(Context context) {
        if (isEnabled()) {
            boolean optOut = !isAnalyticsEnabled(context);
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
            googleAnalytics.setAppOptOut(optOut);
        }
    }

    /**
     * commit writes synchronously and its result is ignored; a null context or null preferences
     * object skips the write. AnalyticsTracker.init stores the inverse of the library opt-out
     * here.
     */
    static void savePreference(Context context, boolean newSetting) {
        if (context != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            if (sharedPref != null) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("enable_analytics", newSetting);
                editor.commit();
            }
        }
    }

    static void trackActivity(String activityName) {
        if (trackerEnabled) {
            AnalyticsTracker.getInstance().sendScreen(activityName);
        }
    }

    /**
     * Pair each call with activityStopped for the same activity, because field b is raised here
     * and lowered there.
     */
    static void activityStarted(Activity activity, String activityName) {
        if (analyticsEnabled) {
            EasyTracker gaTracker = EasyTracker.getInstance(activity);
            GAUsage.getInstance().setUsage(GAUsage.Field.EASY_TRACKER_ACTIVITY_START);
            gaTracker.a();
            // Start a new session when none is active or the previous one has timed out
            if (!gaTracker.j && gaTracker.b == 0
                    && (gaTracker.c == 0L || (gaTracker.c > 0L && gaTracker.g.a() > gaTracker.d + gaTracker.c))) {
                gaTracker.k = true;
            }
            gaTracker.j = true;
            gaTracker.b++;
            // An appview hit is sent only when the tracker's field a is true. The screen name
            // comes from the tracker's map keyed by the activity's canonical class name; on a miss
            // it comes from f.a, and the canonical name itself is used when that returns null. The
            // result is stored in the map, so later starts of the same class skip the lookup.
            if (gaTracker.a) {
                Map<String, String> params = new HashMap<>();
                params.put("&t", "appview");
                GAUsage.getInstance().setDisableUsage(true);
                String canonicalName = activity.getClass().getCanonicalName();
                String screenName;
                if (gaTracker.e.containsKey(canonicalName)) {
                    screenName = gaTracker.e.get(canonicalName);
                } else {
                    screenName = gaTracker.f.a(canonicalName);
                    if (screenName == null) {
                        screenName = canonicalName;
                    }
                    gaTracker.e.put(canonicalName, screenName);
                }
                // &cd carries the screen name; it stays set on the tracker and applies to its
                // later hits until it is set again.
                gaTracker.set("&cd", screenName);
                gaTracker.send(params);
                GAUsage.getInstance().setDisableUsage(false);
            }
        }
        if (trackerEnabled) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            if (!AnalyticsTracker.isOptedOut()) {
                tracker.sendScreen(activityName);
            }
        }
        if (secondaryTrackerEnabled) {
            AnalyticsConfig config = AnalyticsConfig.ConfigHolder.INSTANCE;
        }
    }

    /**
     * Field b is lowered and clamped at zero, so an unmatched stop cannot drive it negative, and d
     * is reset on every stop. Example: start, start, stop moves b 0, 1, 2, 1 and schedules
     * nothing; a second stop brings it to 0 and schedules a one-shot task after 1000 ms on a new
     * timer named waitForActivityStart.
     */
    static void activityStopped(Activity activity) {
        if (analyticsEnabled) {
            EasyTracker gaTracker = EasyTracker.getInstance(activity);
            GAUsage.getInstance().setUsage(GAUsage.Field.EASY_TRACKER_ACTIVITY_STOP);
            gaTracker.b--;
            gaTracker.b = Math.max(0, gaTracker.b);
            gaTracker.d = gaTracker.g.a();
            if (gaTracker.b == 0) {
                gaTracker.a();
                gaTracker.i = gaTracker.new a((byte) 0);
                gaTracker.h = new Timer("waitForActivityStart");
                gaTracker.h.schedule(gaTracker.i, 1000L);
            }
        }
        if (trackerEnabled) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            if (!AnalyticsTracker.isOptedOut()) {
                tracker.sendEvent("", "", "", Long.valueOf(0L));
            }
        }
        if (secondaryTrackerEnabled) {
            AnalyticsConfig config = AnalyticsConfig.ConfigHolder.INSTANCE;
        }
    }

    /**
     * The label may be null and the value is always null; hits are dropped until setContext has
     * stored a context.
     */
    static void sendEvent(String category, String action, String label) {
        if (analyticsEnabled && appContext != null) {
            EasyTracker.getInstance(appContext)
                    .send(MapBuilder.createEvent(category, action, label, null).build());
        }
    }

    static void trackEvent(String category, String action) {
        if (trackerEnabled) {
            AnalyticsTracker.getInstance();
            if (!AnalyticsTracker.isOptedOut()) {
                AnalyticsTracker.getInstance().sendEvent(category, action, null, null);
            }
        }
    }

    /**
     * Uses the same EasyTracker as sendEvent, so the screen name set here also rides on later
     * event hits from that tracker.
     */
    static void sendScreenName(String screenName) {
        if (analyticsEnabled && appContext != null) {
            Tracker gaTracker = EasyTracker.getInstance(appContext);
            gaTracker.set("&cd", screenName);
            gaTracker.send(MapBuilder.createAppView().build());
        }
    }
}
