/*
 * Adapts an AdMob InterstitialAd to InterstitialHelperBase. Loading and showing reach the SDK only
 * while the inherited enabled flag is set. The SDK's close and load-failure callbacks are
 * forwarded to the base class hooks. adState tells the base class when a pending action runs, and
 * by default that is after the ad or after a failed load.
 */
package com.jalviren.glass.prank;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Interstitial helper over the AdMob interstitial.
 */
final class AdMobInterstitialProvider extends InterstitialHelperBase {
    private final InterstitialAd interstitialAd;
    /**
     * Package-private and mutable so tests can pick the timing; the base class reads it through
     * getAdState.
     */
    int adState = AdState.AFTER_AD_OR_FAILURE;

    AdMobInterstitialProvider(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                onAdLoadFailed();
            }

            @Override
            public void onAdClosed() {
                // Closing fires both hooks, with dismissal first.
                onAdDismissed();
                onAdCompleted();
            }
        });
    }

    @Override
    protected boolean showAd(Activity activity) {
        if (!enabled || !interstitialAd.isLoaded()) {
            return false;
        }
        interstitialAd.show(activity);
        return true;
    }

    @Override
    protected void loadAd() {
        if (enabled) {
            interstitialAd.loadAd();
        }
    }

    @Override
    protected boolean isAdLoaded() {
        // Unlike isAdReady, this ignores the enabled flag.
        return interstitialAd.isLoaded();
    }

    @Override
    protected boolean isAdReady() {
        return enabled && interstitialAd.isLoaded();
    }

    @Override
    protected int getAdState() {
        return adState;
    }
}
