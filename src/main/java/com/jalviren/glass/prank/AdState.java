package com.jalviren.glass.prank;

/**
 * When the pending action of an interstitial runs, relative to the ad.
 */
public final class AdState {
    public static final int BEFORE_AD = 0;
    public static final int WITH_AD = 1;
    public static final int AFTER_AD = 2;
    public static final int AFTER_AD_OR_FAILURE = 3;

    private AdState() {
    }
}
