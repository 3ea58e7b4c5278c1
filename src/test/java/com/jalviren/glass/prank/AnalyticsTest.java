/*
 * Robolectric tests of the analytics calls. They cover app views on screen start and after a
 * session timeout, the wallpaper event, the stored opt-out, and the Flurry launch and page views.
 * The hits, hitCount and flurry helpers read what GoogleAnalytics and a.events() have recorded.
 * Records pile up across a run, so tests read hitCount first and look only at later hits or at the
 * last events.
 */
package com.jalviren.glass.prank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.support.v7.preference.PreferenceManager;

import com.flurry.android.a;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shared interstitial is cleared so ads from earlier tests do not carry over.
        AdLoader.interstitial = null;
    }

    /** The hits recorded from index "from" on whose fields include all the given key/value pairs. */
    static List<Map<String, String>> hits(int from, String... fields) {
        List<Map<String, String>> all = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getHits();
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> hit : all.subList(from, all.size())) {
            boolean match = true;
            for (int i = 0; i < fields.length; i += 2) {
                // &= keeps match false once any pair fails.
                match &= fields[i + 1].equals(hit.get(fields[i]));
            }
            if (match) {
                found.add(hit);
            }
        }
        return found;
    }

    /**
     * Read before acting and passed to hits as "from".
     */
    static int hitCount() {
        return GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getHits().size();
    }

    static List<a.Event> flurry(String name) {
        List<a.Event> found = new ArrayList<>();
        for (a.Event event : a.events()) {
            if (event.name.equals(name)) {
                found.add(event);
            }
        }
        return found;
    }

    @Test
    public void screenStartRecordsItsAppViewAndLastStopStartsTheBackgroundTimer() throws Exception {
        EasyTracker tracker = EasyTracker.getInstance(app);
        tracker.b = 0; // screens that other tests left started
        int from = hitCount();
        ActivityController<Gallery129589> controller = Robolectric.buildActivity(Gallery129589.class).setup();
        // The screen start records exactly one app view named by the screen's class.
        assertEquals(1, hits(from, "&t", "appview", "&cd", Gallery129589.class.getName()).size());

        controller.pause().stop();
        assertEquals(0, tracker.b);
        assertNotNull(tracker.h);
        // Waits up to 300 times 10 ms, about 3 s, while tracker.j stays true; the assert below
        // fails if it never turns false.
        for (int tries = 0; tries < 300 && tracker.j; tries++) {
            Thread.sleep(10);
        }
        assertFalse(tracker.j);

        tracker.d -= tracker.c; // the stop was a session timeout ago
        from = hitCount();
        controller.start();
        // After the timeout, the restart's app view carries &sc "start".
        assertEquals(1, hits(from, "&t", "appview", "&sc", "start").size());
    }

    @Test
    public void settingAWallpaperRecordsItsPhotoEvent() throws Exception {
        ShareAndWallpaperTest.withoutFakeMediaStore();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int from = hitCount();
        Activity pager = ShareAndWallpaperTest.pager(1, 2);
        shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper);
        // The label joins the folder at FOLDERS[1] with the file name.
        assertEquals(1, hits(from, "&t", "event", "&ec", "Photo", "&ea", "Set picture as",
                "&el", ShareAndWallpaperTest.FOLDERS[1] + "photo_3.jpg").size());
    }

    @Test
    public void storedOptOutStopsAllHits() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_analytics", false).commit();
        // Running onCreate again makes AndromoApplication call Analytics.updateOptOut, which reads
        // the stored flag.
        app.onCreate();
        assertTrue(GoogleAnalytics.getInstance(app).getAppOptOut());
        int from = hitCount();
        Robolectric.buildActivity(Gallery129585.class).setup();
        Analytics.onAdClicked();
        // Neither the screen nor the ad click may add a hit.
        assertEquals(from, hitCount());
    }

    @Test
    public void flurrySessionHasOneLaunchAndEachScreensPageView() {
        assertEquals(1, flurry("app_launch").size());
        assertEquals(app.getPackageName(), flurry("app_launch").get(0).params.get("package_name"));
        Robolectric.buildActivity(Gallery129585.class).setup();
        Robolectric.buildActivity(Gallery129585_Content.class).setup();
        List<a.Event> views = flurry("page_view");
        // Only the last two page views are checked, because earlier tests add their own; the grid
        // reports "Photo Index" and the content screen reports "Photo".
        assertEquals("Photo Index", views.get(views.size() - 2).params.get("activity_type"));
        assertEquals("Photo", views.get(views.size() - 1).params.get("activity_type"));
    }
}
