/*
 * Stateless singleton, built when ConfigHolder is first touched, with no methods.
 */
package com.jalviren.glass.prank;

public final class AnalyticsConfig {
    private AnalyticsConfig() {
    }

    static final class ConfigHolder {
        public static final AnalyticsConfig INSTANCE = new AnalyticsConfig();
    }
}
