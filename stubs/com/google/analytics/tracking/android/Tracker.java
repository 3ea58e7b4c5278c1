// Stand-in for Google Analytics v3's Tracker: keeps the fields set on it and queues each hit,
// merged with those fields, in GoogleAnalytics' in-memory queue.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    /** The hit's own params win over the fields set on the tracker. */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        if (params != null) {
            hit.putAll(params);
        }
        analytics.queueHit(hit);
    }
}
