// Stand-in for Google Analytics v3's GoogleAnalytics: holds the app opt-out flag and an in-memory
// queue of hits in place of the local store and the server.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private boolean appOptOut;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The instance if one was made, else null; used by GAServiceManager, which has no context. */
    static synchronized GoogleAnalytics peekInstance() {
        return instance;
    }

    public synchronized void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public synchronized boolean getAppOptOut() {
        return appOptOut;
    }

    /** One tracker per name; the tracking id is not used. */
    public synchronized Tracker getTracker(String trackingId, String name) {
        Tracker tracker = trackers.get(name);
        if (tracker == null) {
            tracker = new Tracker(this);
            trackers.put(name, tracker);
        }
        return tracker;
    }

    /** For tests: the queued hits that have not been dispatched yet, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(hits));
    }

    /** Queues a hit unless the app is opted out. */
    synchronized void queueHit(Map<String, String> hit) {
        if (!appOptOut) {
            hits.add(Collections.unmodifiableMap(new HashMap<String, String>(hit)));
        }
    }

    /** Empties the queue and returns what was in it. */
    synchronized List<Map<String, String>> takeHits() {
        List<Map<String, String>> taken = new ArrayList<Map<String, String>>(hits);
        hits.clear();
        return taken;
    }
}
