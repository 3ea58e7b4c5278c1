/*
 * Robolectric tests of the two galleries. They cover the launcher entries and their grids, the
 * image loader's answers, Glide's decode format, opening and swiping photos, the captions toggle
 * across recreation, and Up navigation. The other tests also use loadedGrid, page and text to wait
 * for thumbnails and to read a pager's fragments. Each test clears AdLoader.interstitial first, so
 * the first grid a test builds creates and loads a fresh interstitial.
 */
package com.jalviren.glass.prank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryScreensTest {
    @Before
    public void freshInterstitial() {
        AdLoader.interstitial = null;
    }

    /** Runs the main looper until every thumbnail has its decoded drawable, or fails after 5 s. */
    static RecyclerView loadedGrid(Activity activity) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.recycler);
        int loaded = 0;
        for (int tries = 0; tries < 500; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            loaded = 0;
            for (int i = 0; i < grid.getChildCount(); i++) {
                ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
                loaded += thumbnail.getDrawable() != null ? 1 : 0;
            }
            if (grid.getChildCount() > 0 && loaded == grid.getAdapter().getItemCount()) {
                return grid;
            }
            Thread.sleep(10);
        }
        // The message gives the last loaded count against the child count.
        throw new AssertionError("thumbnails not loaded: " + loaded + " of " + grid.getChildCount());
    }

    static PhotoViewerFragment page(Activity activity, int position) {
        // The two content screens keep their pagers in differently named fields; any other
        // activity fails the cast below with ClassCastException.
        if (activity instanceof Gallery129585_Content) {
            Gallery129585_Content content = (Gallery129585_Content) activity;
            return (PhotoViewerFragment) content.pagerAdapter.instantiateItem(content.viewPager, position);
        }
        Gallery129589_Content content = (Gallery129589_Content) activity;
        return (PhotoViewerFragment) content.pagerAdapter.instantiateItem(content.photoPager, position);
    }

    static String text(PhotoViewerFragment page, int id) {
        // The page's view must exist, so the pager must already have created that page.
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void eachLauncherEntryShowsItsGridOfDecodedThumbnails() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The package has exactly two launcher activities, each one a gallery grid.
        assertEquals(2, entries.size());
        for (ResolveInfo entry : entries) {
            Class<? extends Activity> gallery = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
            RecyclerView grid = loadedGrid(Robolectric.buildActivity(gallery).setup().get());
            // Each grid shows three thumbnails.
            assertEquals(3, grid.getChildCount());
        }
    }

    @Test
    public void loaderAnswersARequestMadeAsItsThreadEnds() {
        String folder = "Gallery129585/gallery_749434_693820_129585/";
        for (int round = 0; round < 200; round++) {
            // A new loader each round, so every round covers a loader's first two requests.
            ImageLoader loader = ImageLoader.create(RuntimeEnvironment.getApplication());
            BitmapDrawable[] loaded = new BitmapDrawable[2];
            loader.getDrawable(folder + "photo_1.jpg", drawable -> loaded[0] = drawable);
            // One 2 s deadline covers both waits of the round.
            long end = System.currentTimeMillis() + 2000;
            while (loaded[0] == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The second request comes right after the first answer, the timing the test name
            // refers to; 200 rounds repeat it so a loss that depends on timing shows up.
            loader.getDrawable(folder + "photo_2.jpg", drawable -> loaded[1] = drawable);
            while (loaded[1] == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The round number in the message tells which round lost its answer.
            assertNotNull("round " + round, loaded[1]);
        }
    }

    @Test
    public void glideDecodesArgb8888AsTheManifestModuleSays() throws Exception {
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        // setAccessible lets the call through even if the getter is not public.
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void tapOnSecondThumbnailOpensThatPhotoAndSwipingShowsTheNext() throws Exception {
        Class<?>[][] screens = {{Gallery129585.class, Gallery129585_Content.class}, {Gallery129589.class, Gallery129589_Content.class}};
        // titles[g] holds the first opened page's title, its caption, and then the next page's
        // title.
        String[][] titles = {{"Green crack", "A green screen with a crack", "Blue crack"}, {"Purple shatter", "A purple screen, shattered", "Teal shatter"}};
        for (int g = 0; g < 2; g++) {
            Activity grid = Robolectric.buildActivity(screens[g][0].asSubclass(Activity.class)).setup().get();
            // With the fresh interstitial loaded, the tap only shows the ad and no screen starts
            // yet.
            loadedGrid(grid).getChildAt(1).performClick();
            assertNull(shadowOf(grid).getNextStartedActivity());
            // Closing the ad and idling the looper runs the pending start, as the provider's
            // default AFTER_AD_OR_FAILURE timing requires.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(grid).getNextStartedActivity();
            assertEquals(screens[g][1].getName(), opened.getComponent().getClassName());

            // The content screen is built from the started intent, so it opens at the tapped
            // position.
            Activity content = Robolectric.buildActivity(screens[g][1].asSubclass(Activity.class), opened).setup().get();
            android.support.v4.view.ViewPager pager = content.findViewById(R.id.pager);
            // Position 1 matches the second thumbnail, the one that was tapped.
            assertEquals(1, pager.getCurrentItem());
            assertEquals(titles[g][0], text(page(content, 1), R.id.title));
            assertEquals(titles[g][1], text(page(content, 1), R.id.caption));

            pager.setCurrentItem(2);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[g][2], text(page(content, 2), R.id.title));
        }
    }

    @Test
    public void captionsMenuItemHidesAndShowsCaptionsAcrossRecreation() {
        for (Class<? extends Activity> screen : new Class[] {Gallery129585_Content.class, Gallery129589_Content.class}) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            shadowOf(controller.get()).clickMenuItem(R.id.captions);
            // Page 0 is the page first shown, and its caption layout must be hidden right after
            // the menu click.
            assertEquals(View.GONE, page(controller.get(), 0).getView().findViewById(R.id.caption_layout).getVisibility());

            // The hidden state must survive recreation; PhotoViewerFragment keeps the flag in its
            // arguments for this.
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, page(controller.get(), 0).getView().findViewById(R.id.caption_layout).getVisibility());

            shadowOf(controller.get()).clickMenuItem(R.id.captions);
            assertEquals(View.VISIBLE, page(controller.get(), 0).getView().findViewById(R.id.caption_layout).getVisibility());
        }
    }

    @Test
    public void upGoesToTheFirstGalleryWhichHasNoUp() {
        // Every screen except the first gallery must show Up and lead to that gallery.
        for (Class<? extends Activity> screen : new Class[] {Gallery129585_Content.class, Gallery129589.class, Gallery129589_Content.class}) {
            AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(screen).setup().get();
            assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            shadowOf(activity).clickMenuItem(android.R.id.home);
            Intent up = shadowOf(activity).getNextStartedActivity();
            assertNotNull(up);
            assertEquals(Gallery129585.class.getName(), up.getComponent().getClassName());
            // CLEAR_TOP and finishing come from onOptionsItemSelected in AndromoActivity.
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(activity.isFinishing());
        }
        AppCompatActivity first = Robolectric.buildActivity(Gallery129585.class).setup().get();
        // findParent finds no loadable class other than Gallery129585 itself in that screen's
        // parent array, so its Up stays off.
        assertFalse((first.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }
}
