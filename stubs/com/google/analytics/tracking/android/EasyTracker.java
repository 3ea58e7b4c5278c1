// Stand-in for Google Analytics v3's EasyTracker: the process-wide tracker whose short-named
// session fields the app reads and writes directly; hits stay in memory in place of the server.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EasyTracker extends Tracker {
    private static EasyTracker instance;

    /** Automatic screen tracking; on by default. */
    public boolean a = true;
    /** Count of started activities. */
    public int b;
    /** Session timeout in ms. */
    public long c = 30L * 60L * 1000L;
    /** Time of the last activity stop, in ms. */
    public long d;
    /** Screen names cached by canonical class name. */
    public Map<String, String> e = new HashMap<String, String>();
    /** Screen-name lookup. */
    public ScreenNameLookup f;
    /** Clock. */
    public Clock g = new Clock();
    /** Pending timer started when the last activity stops. */
    public Timer h;
    /** Task of the pending timer. */
    public TimerTask i;
    /** App is in the foreground. */
    public volatile boolean j;
    /** Start a new session with the next hit. */
    public boolean k;

    private EasyTracker(Context context) {
        super(GoogleAnalytics.getInstance(context));
        f = new ScreenNameLookup(context);
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new EasyTracker(appContext != null ? appContext : context);
        }
        return instance;
    }

    /** Cancels and clears the pending timer, if any. */
    public synchronized void a() {
        if (i != null) {
            i.cancel();
            i = null;
        }
        if (h != null) {
            h.cancel();
            h = null;
        }
    }

    /** A pending new session adds "&sc"="start" to this hit. */
    @Override
    public synchronized void send(Map<String, String> params) {
        if (k) {
            Map<String, String> withStart = new HashMap<String, String>();
            if (params != null) {
                withStart.putAll(params);
            }
            withStart.put("&sc", "start");
            params = withStart;
            k = false;
        }
        super.send(params);
    }

    /** Marks the app as in the background, then stops its own timer's thread. */
    public class a extends TimerTask {
        public a(byte unused) {
        }

        @Override
        public void run() {
            j = false;
            synchronized (EasyTracker.this) {
                if (i == this) {
                    EasyTracker.this.a();
                }
            }
        }
    }

    /** Finds the screen name for an activity class in the app's string resources. */
    public static class ScreenNameLookup {
        private final Context context;

        ScreenNameLookup(Context context) {
            this.context = context;
        }

        /** The string resource named like the class with '.' as '_', or null if there is none. */
        public String a(String canonicalClassName) {
            if (context == null || canonicalClassName == null) {
                return null;
            }
            String name = canonicalClassName.replace('.', '_');
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            return id == 0 ? null : context.getString(id);
        }
    }

    /** Wall clock. */
    public static class Clock {
        public long a() {
            return System.currentTimeMillis();
        }
    }
}
