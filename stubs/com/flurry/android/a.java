// Stand-in for Flurry's static agent: keeps the session state, session properties and events in
// memory in place of the server.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class a {
    /** One recorded event: its name and a copy of its parameters. */
    public static final class Event {
        public final String name;
        public final Map<String, String> params;

        Event(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }
    }

    private static boolean sessionActive;
    private static final Map<String, String> properties = new HashMap<String, String>();
    private static final List<Event> events = new ArrayList<Event>();

    private a() {
    }

    /** Begins a session (clearing the previous session's properties and events), then calls the listener. */
    public static void a(Context context, b listener) {
        synchronized (a.class) {
            sessionActive = true;
            properties.clear();
            events.clear();
        }
        if (listener != null) {
            listener.a();
        }
    }

    /** Sets a session property; ignored when no session is active. */
    public static synchronized void a(String key, String value) {
        if (sessionActive) {
            properties.put(key, value);
        }
    }

    /** Records an event; ignored when no session is active. */
    public static synchronized void a(String eventName, Map<String, String> params) {
        if (sessionActive) {
            Map<String, String> copy = params == null
                    ? new HashMap<String, String>() : new HashMap<String, String>(params);
            events.add(new Event(eventName, Collections.unmodifiableMap(copy)));
        }
    }

    public static synchronized boolean a() {
        return sessionActive;
    }

    /** Ends the session; its properties are dropped, its events are kept until the next session. */
    public static synchronized void b() {
        sessionActive = false;
        properties.clear();
    }

    /** For tests: the events recorded in the current (or last) session, oldest first. */
    public static synchronized List<Event> events() {
        return Collections.unmodifiableList(new ArrayList<Event>(events));
    }
}
