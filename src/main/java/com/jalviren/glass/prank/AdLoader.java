/*
 * Builds each screen's banner and keeps the single interstitial that navigation shows, held in a
 * static field that all screens share. loadAds first makes sure the interstitial exists, then adds
 * a banner. The banner's load, failure and click go to Analytics, and a successful load also goes
 * to FlurryTracker. The interstitial is created lazily with the application context and is
 * reloaded only when it reports no loaded ad.
 */
package com.jalviren.glass.prank;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Puts the banner into a screen's ad layout and keeps the interstitial shown before navigation.
 */
public final class AdLoader {
    /**
     * Package-private so tests can reset it to null or put in their own provider; it stays null
     * until the first getInterstitial call.
     */
    static InterstitialHelperBase interstitial;

    private AdLoader() {
    }

    public static void loadAds(Activity activity, LinearLayout layout, AdSettings.Placement placement) {
        getInterstitial(activity);
        AdView adView = new AdView(activity);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Analytics.onAdReceived();
                FlurryTracker.sendBannerAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Analytics.onAdFailed();
            }

            @Override
            public void onAdClicked() {
                Analytics.onAdClicked();
            }
        });
        layout.addView(adView);
        adView.loadAd();
    }

    /**
     * The interstitial, created and loaded on first use.
     */
    static InterstitialHelperBase getInterstitial(Context context) {
        if (interstitial == null) {
            // The application context, not the activity, is stored so the long-lived shared helper
            // holds no screen.
            InterstitialHelperBase.appContext = context.getApplicationContext();
            interstitial = new AdMobInterstitialProvider(InterstitialHelperBase.appContext);
            interstitial.loadAd();
        }
        return interstitial;
    }

    /**
     * Loads the next interstitial once the last one is done.
     */
    static void onInterstitialFinished() {
        // Does nothing before the first getInterstitial call, and skips the load while an ad is
        // already waiting.
        if (interstitial != null && !interstitial.isAdLoaded()) {
            interstitial.loadAd();
        }
    }
}
