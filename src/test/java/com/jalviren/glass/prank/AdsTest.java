package com.jalviren.glass.prank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        AdLoader.interstitial = null;
    }

    @Test
    public void everyScreenShowsTheBannerAndReportsIt() {
        for (Class<? extends Activity> screen : new Class[] {Gallery129585.class, Gallery129585_Content.class, Gallery129589.class, Gallery129589_Content.class}) {
            int from = AnalyticsTest.hitCount();
            int banners = AnalyticsTest.flurry("banner_ad").size();
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            LinearLayout adLayout = activity.findViewById(R.id.contentAdLayout);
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
        AdMobInterstitialProvider unloaded = new AdMobInterstitialProvider(grid);
        AdLoader.interstitial = unloaded;
        GalleryScreensTest.loadedGrid(grid).getChildAt(2).performClick();
        Intent opened = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery129589_Content.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("index_position", -1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(unloaded.isAdLoaded());
    }

    /** Runs the action through a loaded interstitial; counts after showAdThen, after showAd, after closing. */
    static int[] runs(Activity activity, int state, boolean loadFails) {
        final int[] runs = new int[4];
        AdMobInterstitialProvider provider = new AdMobInterstitialProvider(activity);
        provider.adState = state;
        provider.loadAd();
        boolean ready = provider.showAdThen(new Runnable() {
            @Override
            public void run() {
                runs[3]++;
            }
        });
        runs[0] = runs[3];
        if (loadFails) {
            provider.onAdLoadFailed();
            return new int[] {runs[3]};
        }
        assertTrue(ready);
        provider.showAd(activity);
        runs[1] = runs[3];
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        runs[2] = runs[3];
        return new int[] {runs[0], runs[1], runs[2]};
    }

    @Test
    public void eachAdStateRunsThePendingActionOnceAtItsMoment() {
        Activity activity = Robolectric.buildActivity(Gallery129585.class).setup().get();
        assertEquals("[1, 1, 1]", java.util.Arrays.toString(runs(activity, AdState.BEFORE_AD, false)));
        assertEquals("[1, 1, 1]", java.util.Arrays.toString(runs(activity, AdState.WITH_AD, false)));
        assertEquals("[0, 0, 1]", java.util.Arrays.toString(runs(activity, AdState.AFTER_AD, false)));
        assertEquals("[0, 0, 1]", java.util.Arrays.toString(runs(activity, AdState.AFTER_AD_OR_FAILURE, false)));
        assertEquals(0, runs(activity, AdState.AFTER_AD, true)[0]);
        assertEquals(1, runs(activity, AdState.AFTER_AD_OR_FAILURE, true)[0]);
    }
}
