// Stand-in for Google Analytics v3's ExceptionReporter: sends an exception hit through the
// tracker, dispatches, then hands the exception on to the wrapped handler.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final GAServiceManager serviceManager;
    private final Thread.UncaughtExceptionHandler originalHandler;

    /** The context is accepted for the caller's sake and not used. */
    public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager,
            Thread.UncaughtExceptionHandler originalHandler, Context context) {
        this.tracker = tracker;
        this.serviceManager = serviceManager;
        this.originalHandler = originalHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "exception");
        hit.put("&exd", describe(thread, throwable));
        hit.put("&exf", "1");
        tracker.send(hit);
        serviceManager.dispatchLocalHits();
        if (originalHandler != null) {
            originalHandler.uncaughtException(thread, throwable);
        }
    }

    /** e.g. "IllegalStateException: boom (thread main)". */
    private static String describe(Thread thread, Throwable throwable) {
        String text = throwable.getClass().getSimpleName();
        if (throwable.getMessage() != null) {
            text += ": " + throwable.getMessage();
        }
        if (thread != null) {
            text += " (thread " + thread.getName() + ")";
        }
        return text;
    }
}
