/*
 * Finds each activity in the app's own package that answers MAIN with CATEGORY_LAUNCHER, starts it
 * with the intent a launcher would send, and prints its title and its grid's item count. It
 * asserts nothing, so it passes when no entry is found. It fails when a start throws, or when a
 * screen has no R.id.recycler view with an adapter.
 */
package com.jalviren.glass.prank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The app's start under Robolectric: does what a launcher does with each MAIN/LAUNCHER entry of
 * the manifest, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {
    @Test
    public void startEachLauncherEntry() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        for (ResolveInfo entry : entries) {
            Intent intent = new Intent(main).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
            // The manifest gives the class only by name, so it is loaded reflectively; asSubclass
            // throws ClassCastException if that class is not an Activity.
            Class<? extends Activity> type = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs work the screen posted while starting, so the adapter count is read after that
            // work is done.
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView grid = activity.findViewById(R.id.recycler);
            System.out.println(activity.getTitle() + ": " + grid.getAdapter().getItemCount() + " photos");
        }
    }
}
