// Stand-in for Google Analytics v3's GAUsage: records which usage fields were set while
// recording was not disabled, in memory only.
package com.google.analytics.tracking.android;

import java.util.EnumSet;
import java.util.Set;

public class GAUsage {
    public enum Field {
        EASY_TRACKER_ACTIVITY_START,
        EASY_TRACKER_ACTIVITY_STOP
    }

    private static final GAUsage INSTANCE = new GAUsage();

    private final Set<Field> used = EnumSet.noneOf(Field.class);
    private boolean disableUsage;

    private GAUsage() {
    }

    public static GAUsage getInstance() {
        return INSTANCE;
    }

    public synchronized void setUsage(Field field) {
        if (!disableUsage) {
            used.add(field);
        }
    }

    public synchronized void setDisableUsage(boolean disable) {
        disableUsage = disable;
    }
}
