/*
 * Drives share and set-as-wallpaper on both galleries, from their grid and pager screens, under
 * Robolectric. It checks what leaves the app: chooser intents, the content provider's answers, the
 * copied picture file and its MediaStore row. Helpers open a screen, pick a long-press item by
 * group or click a menu item, then read the next started activity. Each read consumes that
 * activity, so checks must follow actions in order. Tests swap or remove the MediaStore provider
 * and grant or deny WRITE_EXTERNAL_STORAGE to steer the app's path.
 */
package com.jalviren.glass.prank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareAndWallpaperTest {
    /**
     * Base of the provider's URIs; appending an asset path such as FOLDERS[1] + "photo_2.jpg"
     * gives the URI the app shares, and the provider serves that same asset.
     */
    static final String AUTHORITY = "content://com.jalviren.glass.prank.provider.FileAssetProvider/";
    /**
     * Asset folders, indexed like the gallery argument of grid and pager: 0 for the Gallery129585
     * screens, 1 for Gallery129589.
     */
    static final String[] FOLDERS = {"Gallery129585/gallery_749434_693820_129585/", "Gallery129589/gallery_749434_693820_129589/"};
    /**
     * Context-menu group ids, not item ids: longPressSelect compares them with
     * MenuItem.getGroupId.
     */
    static final int SHARE = 3;
    static final int WALLPAPER = 1;

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The field is static and outlives an activity, so clearing it before each test keeps one
        // test's value from reaching the next.
        AdLoader.interstitial = null;
    }

    /**
     * Reads to end of stream in 4096-byte chunks and closes the stream, so callers hand it over;
     * an empty stream gives an empty array.
     */
    static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    byte[] asset(String path) throws IOException {
        return bytes(app.getAssets().open(path));
    }

    /** Builds the long-press menu of a view as the framework does, and selects the item of a group. */
    static void longPressSelect(Activity activity, View view, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        view.createContextMenu(menu);
        // Only the first item of the group is selected, and it goes straight to
        // onContextItemSelected as a tap would; no menu is shown.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() == group) {
                activity.onContextItemSelected(item);
                return;
            }
        }
        fail("no item of group " + group);
    }

    static Activity grid(int gallery) throws InterruptedException {
        // Gallery 0 opens Gallery129585 and any other value opens Gallery129589.
        Class<? extends Activity> type = gallery == 0 ? Gallery129585.class : Gallery129589.class;
        Activity activity = Robolectric.buildActivity(type).setup().get();
        GalleryScreensTest.loadedGrid(activity);
        return activity;
    }

    static Activity pager(int gallery, int position) {
        Class<? extends Activity> type = gallery == 0 ? Gallery129585_Content.class : Gallery129589_Content.class;
        // The "index_position" extra picks the page; pager(g, 2) opens the third photo,
        // photo_3.jpg.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("index_position", position);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work posted during setup before the test clicks a menu item or looks up a page.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static View photoView(Activity pager, int position) {
        return GalleryScreensTest.page(pager, position).getView().findViewById(R.id.photo);
    }

    static Uri sharedStream(Activity activity) {
        // Removes what it returns, so successive calls read successive launches; if nothing was
        // started, getAction throws NullPointerException.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void shareFromGridAndPagerStreamsThatPhotosProviderUri() throws Exception {
        for (int g = 0; g < 2; g++) {
            Activity grid = grid(g);
            // Grid child 1 is the second photo, photo_2.jpg; pager position 2 is photo_3.jpg, both
            // from the menu and from the photo's long-press.
            longPressSelect(grid, GalleryScreensTest.loadedGrid(grid).getChildAt(1), SHARE);
            assertEquals(Uri.parse(AUTHORITY + FOLDERS[g] + "photo_2.jpg"), sharedStream(grid));

            Activity pager = pager(g, 2);
            shadowOf(pager).clickMenuItem(R.id.share);
            assertEquals(Uri.parse(AUTHORITY + FOLDERS[g] + "photo_3.jpg"), sharedStream(pager));
            longPressSelect(pager, photoView(pager, 2), SHARE);
            assertEquals(Uri.parse(AUTHORITY + FOLDERS[g] + "photo_3.jpg"), sharedStream(pager));
        }
    }

    @Test
    public void providerServesTheSharedAsset() throws Exception {
        String path = FOLDERS[1] + "photo_2.jpg";
        Uri uri = Uri.parse(AUTHORITY + path);
        // Comparing with the asset at the same path shows that the URI path after the authority is
        // the asset path.
        byte[] expected = asset(path);

        AssetFileDescriptor open = app.getContentResolver().openAssetFileDescriptor(uri, "r");
        assertArrayEquals(expected, bytes(open.createInputStream()));
        AssetFileDescriptor typed = app.getContentResolver().openTypedAssetFileDescriptor(uri, "image/*", null);
        assertArrayEquals(expected, bytes(typed.createInputStream()));
        assertEquals("image/jpeg", app.getContentResolver().getType(uri));

        // A query with no projection must still give the OpenableColumns: the name is the last
        // path segment and the size is the asset's byte count.
        Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("photo_2.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(expected.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
    }

    @Test
    public void providerRefusesAMissingAsset() {
        Uri missing = Uri.parse(AUTHORITY + FOLDERS[0] + "none.jpg");
        try {
            app.getContentResolver().openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // A missing asset fails the open with FileNotFoundException; the message is the
            // unable_to_open_file resource formatted with the whole URI.
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
        // The query still returns a cursor, but one with no SIZE column.
        Cursor cursor = app.getContentResolver().query(missing, null, null, null, null);
        assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
    }

    /**
     * Robolectric's fake MediaStore refuses the "_data" column that this targetSdk 28 app inserts;
     * without it the resolver records each insert and answers a new row's URI.
     */
    static void withoutFakeMediaStore() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    }

    File picturesFile(String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Broken Glass Prank"), name);
    }

    /** Checks the copy's bytes, its MediaStore row, and that the ATTACH_DATA chooser got the row's URI. */
    void assertSetAs(Activity activity, String copy, String assetPath) throws IOException {
        File file = picturesFile(copy);
        assertArrayEquals(asset(assetPath), bytes(new FileInputStream(file)));
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // The resolver's latest insert must hold the copy's absolute path in DATA, which is
        // recorded only after withoutFakeMediaStore.
        assertEquals(file.getAbsolutePath(), resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1)
                .getContentValues().getAsString(MediaStore.Images.Media.DATA));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attach data must be a row URI under EXTERNAL_CONTENT_URI, not a file or provider
        // URI.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    @Test
    public void setAsWallpaperUsesTheRowOfAnAlreadyIndexedCopy() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One-slot holder, because the anonymous provider can capture only effectively final
        // locals; it receives the app's first selection argument.
        final String[] lookedUp = new String[1];
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                lookedUp[0] = args[0];
                // Answers every query with one row holding 7; MatrixCursor.addRow throws unless
                // the app's projection has exactly one column.
                MatrixCursor indexed = new MatrixCursor(projection);
                indexed.addRow(new Object[] {7});
                return indexed;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                // Throwing shows that the app reuses the found row and inserts nothing.
                throw new AssertionError("already indexed");
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        Activity pager = pager(0, 0);
        shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper);
        // The lookup's argument is the first copy's path, wallpaper.jpg, and the found value 7
        // becomes the id appended to EXTERNAL_CONTENT_URI.
        assertEquals(picturesFile("wallpaper.jpg").getAbsolutePath(), lookedUp[0]);
        Intent attach = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), attach.getData());
    }

    @Test
    public void setAsWallpaperWithPermissionCopiesThePhotoAndOffersIt() throws Exception {
        withoutFakeMediaStore();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Counts the files written; the expected names run wallpaper.jpg, wallpaper1.jpg,
        // wallpaper2.jpg and on, so no copy overwrites another.
        int copies = 0;
        for (int g = 0; g < 2; g++) {
            Activity grid = grid(g);
            longPressSelect(grid, GalleryScreensTest.loadedGrid(grid).getChildAt(2), WALLPAPER);
            // First pass: copies++ == 0 gives wallpaper.jpg and leaves copies at 1; second
            // gallery: copies goes from 3 to 4, giving wallpaper3.jpg. Grid child 2 is
            // photo_3.jpg.
            assertSetAs(grid, copies++ == 0 ? "wallpaper.jpg" : "wallpaper" + (copies - 1) + ".jpg", FOLDERS[g] + "photo_3.jpg");

            Activity pager = pager(g, 1);
            shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper);
            // Pager position 1 is photo_2.jpg; the menu and the long-press each make a copy,
            // wallpaper1.jpg and wallpaper2.jpg in gallery 0.
            assertSetAs(pager, "wallpaper" + copies++ + ".jpg", FOLDERS[g] + "photo_2.jpg");
            longPressSelect(pager, photoView(pager, 1), WALLPAPER);
            assertSetAs(pager, "wallpaper" + copies++ + ".jpg", FOLDERS[g] + "photo_2.jpg");
        }
    }

    @Test
    public void setAsWallpaperAsksForPermissionThenCarriesOnWithTheSamePhoto() throws Exception {
        withoutFakeMediaStore();
        for (int g = 0; g < 2; g++) {
            Activity grid = grid(g);
            longPressSelect(grid, GalleryScreensTest.loadedGrid(grid).getChildAt(1), WALLPAPER);
            // Without the permission the grid requests it with code 2, the code later passed to
            // onRequestPermissionsResult.
            assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
            // Cleared so assertSetAs reads the chooser, not an intent started before the grant.
            shadowOf(grid).clearNextStartedActivities();

            Activity pager = pager(g, 2);
            // With a rationale due, the pager shows an AlertDialog first and requests the
            // permission only after its positive button is clicked.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper);
            AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
            rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(pager).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
            shadowOf(pager).clearNextStartedActivities();

            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            int[] granted = {PackageManager.PERMISSION_GRANTED};
            // The grant makes each screen finish with the photo chosen before asking: grid child 1
            // is photo_2.jpg, pager position 2 is photo_3.jpg. The names are wallpaper.jpg and
            // wallpaper1.jpg in gallery 0, then wallpaper2.jpg and wallpaper3.jpg in gallery 1.
            grid.onRequestPermissionsResult(2, permission, granted);
            assertSetAs(grid, g == 0 ? "wallpaper.jpg" : "wallpaper2.jpg", FOLDERS[g] + "photo_2.jpg");
            pager.onRequestPermissionsResult(2, permission, granted);
            assertSetAs(pager, g == 0 ? "wallpaper1.jpg" : "wallpaper3.jpg", FOLDERS[g] + "photo_3.jpg");
            // Denied again, so the next gallery starts without the permission.
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Test
    public void withoutAChooserAppTheWallpaperIsSetDirectlyAndReportedOnce() throws Exception {
        withoutFakeMediaStore();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checking on, starting an intent that nothing resolves throws; the test
        // expects the app to set the wallpaper itself then.
        shadowOf(app).checkActivities(true);
        for (int g = 0; g < 2; g++) {
            Activity pager = pager(g, 0);
            shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper);
            assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

            // The first ACTION_WALLPAPER_CHANGED must add exactly one wallpaper_set_successfully
            // toast, and a second broadcast must add none.
            int toasts = ShadowToast.shownToastCount();
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void withoutAChooserAppTheWallpaperPickerIsTheFallback() throws Exception {
        withoutFakeMediaStore();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).checkActivities(true);
        ComponentName picker = new ComponentName("com.example.picker", "com.example.picker.Pick");
        // Adds an activity that resolves ACTION_SET_WALLPAPER; the filter needs CATEGORY_DEFAULT
        // because an implicit startActivity matches only filters that carry it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        for (int g = 0; g < 2; g++) {
            Activity grid = grid(g);
            longPressSelect(grid, GalleryScreensTest.loadedGrid(grid).getChildAt(0), WALLPAPER);
            assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(grid).getNextStartedActivity().getAction());
        }
    }
}
