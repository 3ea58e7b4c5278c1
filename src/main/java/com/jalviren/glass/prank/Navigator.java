/*
 * Routes a screen start through the shared interstitial. The start becomes the pending action of
 * showAdThen, and the ad is shown only when that call returns true. When no ad is loaded, the
 * tests expect the screen to open at once.
 */
package com.jalviren.glass.prank;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the next screen behind the interstitial ad.
 */
public final class Navigator {
    private Navigator() {
    }

    public static void startActivity(final Activity activity, final Intent intent) {
        InterstitialHelperBase interstitial = AdLoader.getInterstitial(activity);
        boolean ready = interstitial.showAdThen(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
        if (ready) {
            interstitial.showAd(activity);
        }
    }
}
