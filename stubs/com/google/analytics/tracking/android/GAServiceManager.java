// Stand-in for Google Analytics v3's GAServiceManager: dispatching moves the queued hits to an
// in-memory "dispatched" list in place of sending them to the server.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GAServiceManager {
    private static final GAServiceManager INSTANCE = new GAServiceManager();

    private final List<Map<String, String>> dispatched = new ArrayList<Map<String, String>>();
    private int localDispatchPeriod = 1800;

    private GAServiceManager() {
    }

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }

    /** Only stored; nothing is dispatched on a schedule. */
    public synchronized void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public synchronized void dispatchLocalHits() {
        GoogleAnalytics analytics = GoogleAnalytics.peekInstance();
        if (analytics != null) {
            dispatched.addAll(analytics.takeHits());
        }
    }

    /** For tests: every hit dispatched so far, oldest first. */
    public synchronized List<Map<String, String>> getDispatchedHits() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(dispatched));
    }
}
