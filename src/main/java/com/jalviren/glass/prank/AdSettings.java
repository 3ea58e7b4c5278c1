package com.jalviren.glass.prank;

public final class AdSettings {
    private AdSettings() {
    }

    /** Where on a screen an ad goes. */
    public enum Placement {
        CONTENT
    }
}
