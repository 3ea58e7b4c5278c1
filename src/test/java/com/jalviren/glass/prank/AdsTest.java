/*
 * Robolectric tests of the ads. They check every screen's banner and its analytics, a tap made
 * while no interstitial is loaded, and the moment each AdState runs a pending action. Each test
 * first clears AdLoader.interstitial, because the static field outlives a test. Analytics are
 * counted from the hit index read before acting. The shown interstitial is closed by dismissing
 * the latest alert dialog.
 */
package com.jalviren.glass.prank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    public void freshInterstitial() {
        // Without this reset, a provider built by an earlier test would be reused with its ad
        // already loaded.
        AdLoader.interstitial = null;
    }

    @Test
    public void everyScreenShowsTheBannerAndReportsIt() {
        for (Class<? extends Activity> screen : new Class[] {Gallery129585.class, Gallery129585_Content.class, Gallery129589.class, Gallery129589_Content.class}) {
            // Hits and banner events recorded before this screen are excluded, so each loop turn
            // checks only its own screen.
            int from = AnalyticsTest.hitCount();
            int banners = AnalyticsTest.flurry("banner_ad").size();
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            LinearLayout adLayout = activity.findViewById(R.id.contentAdLayout);
            // The banner is the first child, the one loadAds added to the layout.
            AdView banner = (AdView) adLayout.getChildAt(0);
            assertEquals(1, AnalyticsTest.hits(from, "&ec", "AdMob", "&ea", "Received").size());
            assertEquals(banners + 1, AnalyticsTest.flurry("banner_ad").size());

            banner.performClick();
            assertEquals(1, AnalyticsTest.hits(from, "&ec", "AdMob", "&ea", "Clicked").size());
        }
    }

    @Test
    public void withNoAdLoadedATapOpensThePhotoAtOnce() throws Exception {
        Activity grid = Robolectric.buildActivity(Gallery129589.class).setup().get();
        // Built without loadAd, so the shared interstitial has no ad when the thumbnail is tapped.
        AdMobInterstitialProvider unloaded = new AdMobInterstitialProvider(grid);
        AdLoader.interstitial = unloaded;
        GalleryScreensTest.loadedGrid(grid).getChildAt(2).performClick();
        // The photo screen started during the tap with no dialog, so the missing ad did not hold
        // it back.
        Intent opened = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery129589_Content.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("index_position", -1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The tap also leaves a loaded ad for the next navigation.
        assertTrue(unloaded.isAdLoaded());
    }

    /** Runs the action through a loaded interstitial; counts after showAdThen, after showAd, after closing. */
    static String runs(Activity activity, int state) {
        // A one-element array lets the anonymous Runnable raise a count that the method reads
        // back.
        final int[] count = new int[1];
        AdMobInterstitialProvider provider = new AdMobInterstitialProvider(activity);
        // Set before loading and showAdThen so the chosen timing applies to this action.
        provider.adState = state;
        provider.loadAd();
        assertTrue(provider.showAdThen(new Runnable() {
            @Override
            public void run() {
                count[0]++;
            }
        }));
        int afterShowAdThen = count[0];
        provider.showAd(activity);
        int afterShowAd = count[0];
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Example: AFTER_AD gives "0 0 1", because neither showAdThen nor showAd runs the action
        // and closing the ad runs it once; BEFORE_AD gives "1 1 1".
        return afterShowAdThen + " " + afterShowAd + " " + count[0];
    }

    /** Counts the runs of an action left pending by a loaded ad whose next load then fails. */
    static int runsAfterLoadFailure(int state) {
        final int[] count = new int[1];
        AdMobInterstitialProvider provider = new AdMobInterstitialProvider(RuntimeEnvironment.getApplication());
        provider.adState = state;
        provider.loadAd();
        provider.showAdThen(new Runnable() {
            @Override
            public void run() {
                count[0]++;
            }
        });
        // The failure is reported directly while the action is still pending, as a failed next
        // load would report it.
        provider.onAdLoadFailed();
        return count[0];
    }

    @Test
    public void eachAdStateRunsThePendingActionOnceAtItsMoment() {
        Activity activity = Robolectric.buildActivity(Gallery129585.class).setup().get();
        assertEquals("1 1 1", runs(activity, AdState.BEFORE_AD));
        assertEquals("1 1 1", runs(activity, AdState.WITH_AD));
        assertEquals("0 0 1", runs(activity, AdState.AFTER_AD));
        assertEquals("0 0 1", runs(activity, AdState.AFTER_AD_OR_FAILURE));
        assertEquals(0, runsAfterLoadFailure(AdState.AFTER_AD));
        // Only the state that also covers failure runs the action; AFTER_AD leaves it unrun.
        assertEquals(1, runsAfterLoadFailure(AdState.AFTER_AD_OR_FAILURE));
    }
}
