package com.jalviren.glass.prank;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery129589 extends AndromoActivity {
    /** Request code used when asking for the file write permission for the "set as" action. */
    private static final int REQUEST_ID_FILEPERMISSION_SET_AS = 2;

    /** The request code of the pending permission request. */
    int permissionRequestCode;

    /** The ID of the associated analytics tracker. */
    int mAnalyticsId = -1;

    /** Do we have an item pending for a context menu action? */
    private int mPendingContextItemId;

    private int mSelectedPhotoIndex = -1;

    /** We use this checker to determine which parent activity type to present. */
    private static AndromoActivity.NavigationHelper sParentChecker = new AndromoActivity.NavigationHelper();

    /** Is the WallpaperManager available on this device? */
    private boolean mCanSetWallpaper = !(DeviceUtils.isWallpaperUnsupported());

    /** Is the share feature available on this device? */
    private boolean mCanShare = true;

    /** Set to true if the wallpaper set was successful. */
    private boolean mWallpaperSetPending = false;

    /** Receiver that listens to wallpaper change events. */
    private final BroadcastReceiver mWallpaperChangeReceiver = new WallpaperReceiver();

    /** The size of the thumbnails to show for the image and album grids. */
    private int mThumbnailSize = 0;

    /** The number of grid columns to show in the grids. */
    private int mColumnCount = 0;

    /** Layout type for this activity: 0 = one-column list, 1 = multi-column grid. */
    private int mLayoutType = 1;

    /** Skeleton receiver that listens to wallpaper change events. */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // This receiver fires for every wallpaper change on the device. The flag limits the
            // toast to changes started from this screen.
            if (mWallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                mWallpaperSetPending = false;
            }
        }
    }

    /**
     * Save this photo to the public pictures directory.
     *
     * @param index       The photo's index number in the photo file listing.
     * @param asWallpaper If set, the photo's file name will start with the text "wallpaper" to make it
     *                    easier to identify.
     * @return Returns the URI of the file created.
     */
    private Uri saveAssetToGallery(final int index, final boolean asWallpaper) {
        final String assetPath = getPhotoAssetPath(index);
        Uri newUri = null;
        if (assetPath != "") {
            final Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                /* Determine base name and extension for saved file name. */
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "beach.png" gives ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (asWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                    else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        // Wallpaper saves keep the source extension but replace the base name.
                        // "beach.png" is saved as "wallpaper.png", or "wallpaper1.png" when that
                        // name is taken.
                        fileName = "wallpaper";
                    }
                }
                else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                /* Ensure that the storage directory exists. */
                File externalStoredImageDirectory = null;
                // getExternalStoragePublicDirectory exists only from API 8. Older devices get the
                // same Pictures/Broken Glass Prank path built by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    externalStoredImageDirectory = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Broken Glass Prank");
                }
                else {
                    //noinspection deprecation
                    externalStoredImageDirectory = new File(
                            Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator
                                    + "Broken Glass Prank");
                }

                if (!externalStoredImageDirectory.exists()) {
                    // mkdirs also creates any missing parent directories.
                    externalStoredImageDirectory.mkdirs();
                }

                /* Determine a unique filename for the new file to save. */
                String saveUriPath = externalStoredImageDirectory.getAbsolutePath();
                if (saveUriPath != null) {
                    saveUriPath = uniqueFileUri(saveUriPath, fileName, extension);
                }

                if (saveUriPath != null) {
                    newUri = Uri.parse(saveUriPath);
                }

                File newFile = null;
                if (newUri != null) {
                    newFile = new File(newUri.getPath());
                }

                /* Copy the source asset file to the generated destination file. */
                if (newFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package. Any
                        // IOException from it or from the copy is caught here: a partial copy is
                        // removed, the user is told, and newUri is still returned.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), newFile);
                        // The scan request asks the media scanner to index the new file.
                        // setPhotoAs then looks the file up in MediaStore by this same absolute
                        // path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
                    }
                    catch (final IOException e) {
                        e.printStackTrace();
                        newFile.delete();
                        Toast.makeText(Gallery129589.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return newUri;
    }

    /**
     * Return the asset path of the photo at the specified index.
     *
     * @param index The photo's index number in the photo file listing.
     * @return Returns the path under the application asset directory to be loaded as the photo's resource file.
     */
    private String getPhotoAssetPath(final int index) {
        // This reads the full-size file list, not the thumbnail list the adapter shows. The same
        // position in each array must name the same photo.
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery129589_photo_files);
        final String photoAssetPath = "Gallery129589/gallery_749434_693820_129589/";

        // An empty entry in the array maps to an empty path, which callers check before touching
        // assets. Indexes here come from the adapter, which lists
        // R.array.Gallery129589_photo_index_files. The two arrays must stay in the same order and
        // length.
        return !"".equals(photoFiles[index]) ? photoAssetPath + photoFiles[index] : "";
    }

    /**
     * Determine a unique file name and path based on the specified one that is not taken by some other file.
     *
     * @param path      The path to check.
     * @param prefix    The default name of the file
     * @param extension The filename extension of the file to return (in form e.g. ".jpg")
     * @return Returns the new unique file name.
     */
    private static String uniqueFileUri(final String path, final String prefix, final String extension) {
        // The counter starts after the bare name. "wallpaper.jpg" is tried first, then
        // "wallpaper1.jpg", "wallpaper2.jpg" and so on until no file with that name exists.
        String newFileName = prefix + extension;
        int appendIndex = 0;
        File checkFile = new File(path, newFileName);

        while (checkFile.exists()) {
            appendIndex = appendIndex + 1;
            newFileName = prefix + appendIndex + extension;
            checkFile = new File(path, newFileName);
        }
        return "file://" + path + File.separator + newFileName;
    }

    /**
     * Copy the contents of the specified AssetFileDescriptor object to the specified File object.
     *
     * @param inputFile  The source file to copy as an AssetFileDescriptor.
     * @param outputFile The destination file as a file reference.
     */
    private static void copyAssetToFile(final AssetFileDescriptor inputFile, final File outputFile)
            throws IOException {
        InputStream inputReadStream = null;
        OutputStream outputWriteStream = null;

        try {
            inputReadStream = new BufferedInputStream(inputFile.createInputStream());
            outputWriteStream = new BufferedOutputStream(new FileOutputStream(outputFile));

            // The copy runs in 8192-byte chunks. read returns -1 only at end of stream, and a
            // short final chunk is written with its real length.
            final byte[] buffer = new byte[8192];
            int length;

            while ((length = inputReadStream.read(buffer)) != -1) {
                outputWriteStream.write(buffer, 0, length);
            }

            /* Close the streams upon successful copy. */
            inputReadStream.close();
            // Closing the buffered output flushes its last partial buffer. Without it, up to 8192
            // trailing bytes would never reach the file.
            outputWriteStream.close();
        }
        catch (final IOException copyException) {
            /* Whoops. Display error and forward exception (likely to cause copy to abort). */
            copyException.printStackTrace();
            // Rethrowing lets saveAssetToGallery see the failure. The finally block still runs and
            // closes whatever stream was opened.
            throw copyException;
        }
        finally {
            try {
                /* Since we're in a "finally" clause, make sure we close the streams in case of an error. */
                if (inputReadStream != null) {
                    inputReadStream.close();
                }
                if (outputWriteStream != null) {
                    outputWriteStream.close();
                }
            }
            catch (final IOException closeException) {
                /* Whoops. Display error and forward exception (likely to cause copy to abort). */
                closeException.printStackTrace();
                // An exception thrown from finally replaces any exception already propagating from
                // the try block.
                throw closeException;
            }
        }
    }

    /**
     * Set this photo as the system wallpaper if possible.
     *
     * @param index The photo's index number in the photo file listing.
     */
    private void setPhotoAs(final int index) {
        /*
         * Bestow upon this photo the sacred duty of being the system wallpaper.
         */
        Uri uri = null;
        if (mCanSetWallpaper) {
            // WallpaperManager.setStream is used directly only below API 9, and only when
            // WallpaperCompat does not prefer the intent. Every other case saves a copy to the
            // gallery and hands it to a "set as" chooser.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperCompat.isChooserPreferred()) {
                final String assetPath = getPhotoAssetPath(index);
                if (assetPath != "") {
                    try {
                        // The flag is raised before setStream so the ACTION_WALLPAPER_CHANGED
                        // receiver shows the success toast. It is cleared on failure so a later
                        // unrelated wallpaper change shows no toast.
                        mWallpaperSetPending = true;
                        final InputStream inputReadStream = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(Gallery129589.this).setStream(inputReadStream);
                        } finally {
                            inputReadStream.close();
                        }
                        Analytics.sendEvent(
                                "Photo", "Set as wallpaper", assetPath);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    }
                    catch (final IOException e) {
                        /* Something went wrong. Reset the state and get out! */
                        mWallpaperSetPending = false;
                        Toast.makeText(
                                Gallery129589.this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (mCanSetWallpaper) {
                final String assetPath = getPhotoAssetPath(index);
                if (assetPath != "") {
                    /* Save this current file to the standard path if it isn't there already. */
                    final Uri assetUri = saveAssetToGallery(index, mCanSetWallpaper);

                    File newFile = new File(assetUri.getPath());
                    final String absolutePath = newFile.getAbsolutePath();
                    final String[] projection = {MediaStore.Images.Media._ID};

                    /* Check if this media is already in the MediaStore. If it is, set its URI. */
                    /* Query the media store for this image file. */
                    Cursor thisCursor = Gallery129589.this.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                            MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);

                    if (thisCursor != null && thisCursor.moveToFirst()) {
                        /* The photo is in the MediaStore. Set its URI. */
                        final int imageId = thisCursor.getInt(thisCursor.getColumnIndex(MediaStore.Images.Media._ID));
                        // This builds the MediaStore content URI from the row id. For example, id
                        // 42 gives EXTERNAL_CONTENT_URI + "/42".
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                    }
                    else {
                        /* Put this file in MediaStore. Then, retrieve its URI. */
                        if (newFile.exists()) {
                            // Only the DATA path is supplied, which registers the existing file
                            // rather than copying it. insert may return null, and then no chooser
                            // is shown.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absolutePath);
                            uri = Gallery129589.this.getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }

                    if (thisCursor != null) {
                        thisCursor.close();
                    }

                    /* Offer this uri to the apps that can set it as a picture. */
                    if (uri != null) {
                        final Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachIntent.setDataAndType(uri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        // The grant flags let whichever app the user picks open the content URI,
                        // since it is not readable by other apps on its own.
                        attachIntent.addFlags(
                                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        /* Wrap the attach intent in a chooser. */
                        final Intent chooserIntent = Intent
                                .createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chosen setter app start in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        Analytics
                                .sendEvent("Photo", "Set picture as", assetPath);
                        Analytics
                                .trackEvent("Photo", "Set picture as");

                        try {
                            startActivity(chooserIntent);
                        }
                        catch (final ActivityNotFoundException ave) {
                            // startActivity throws ActivityNotFoundException when nothing can
                            // handle the intent. The fallbacks are, in order, WallpaperCompat's
                            // alternative setter, then a direct setStream of the asset.
                            if (WallpaperCompat.hasFallback()) {
                                WallpaperCompat.startFallback(Gallery129589.this);
                            }
                            else {
                                /* We can't chooser this. However, try a direct approach and set the wallpaper directly. */
                                try {
                                    if (assetPath != "") {
                                        try {
                                            mWallpaperSetPending = true;
                                            final InputStream inputReadStream = getResources().getAssets().open(assetPath);
                                            try {
                                                WallpaperManager.getInstance(Gallery129589.this).setStream(inputReadStream);
                                            } finally {
                                                inputReadStream.close();
                                            }
                                            Analytics
                                                    .sendEvent(
                                                            "Photo", "Set as wallpaper",
                                                            assetPath);
                                            Analytics
                                                    .trackEvent(
                                                            "Photo",
                                                            "Set as wallpaper");
                                        }
                                        catch (final IOException e) {
                                            /* Something went wrong. Reset the state and get out! */
                                            mWallpaperSetPending = false;
                                            Toast.makeText(
                                                    Gallery129589.this, R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (final NullPointerException npe) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return (super.onOptionsItemSelected(item));
    }

    /**
     * Get this activity's title.
     *
     * @return Returns the name of this activity.
     */
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery129589_activity_title);
    }

    /**
     * Get this activity's type.
     *
     * @return Returns the name of this activity.
     */
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    /**
     * Required to handle the "Up" button presses in the ActionBar.
     *
     * @return Returns an array with the parent activity class names.
     */
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        /*
         * React to an item selected from this item's context menu.
         */
        boolean returnValue;
        // The item id carries the photo's adapter position, set in onCreateContextMenu.
        // RecyclerView.NO_POSITION goes to the base class.
        final int photoIndex = item.getItemId();
        if (photoIndex != RecyclerView.NO_POSITION) {
            returnValue = true;
            // Group ids must match those used in onCreateContextMenu: 1 means wallpaper and 3
            // means share. Group 2 is consumed with no action.
            switch (item.getGroupId()) {
                case 1:
                    /* Set as wallpaper. */
                    if (mCanSetWallpaper) {
                        // The dialog handler below reads this field when it requests the
                        // permission.
                        permissionRequestCode = REQUEST_ID_FILEPERMISSION_SET_AS;
                        // The index is kept because, when permission must be asked first,
                        // setPhotoAs runs later from onRequestPermissionsResult.
                        mPendingContextItemId = photoIndex;
                        /* Check for permissions on Marshmallow and newer Android versions. */
                        final int permissionCheckResult = ContextCompat.checkSelfPermission(
                                this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheckResult != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    ) {
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, execute the request again.
                                final String explanationText = getString(R.string.file_save_permission_request);
                                final DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        switch (which) {
                                            // Only the positive button requests the permission.
                                            // Any other button drops the pending action.
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(
                                                        Gallery129589.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                            default:
                                                /* No action. */
                                                break;
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(Gallery129589.this)
                                        .setMessage(explanationText).setPositiveButton(android.R.string.ok, handler).setNegativeButton(android.R.string.cancel, handler).create().show();
                            }
                            else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(
                                        this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_ID_FILEPERMISSION_SET_AS);
                            }
                        }
                        else {
                            /* Permission is already granted. */
                            setPhotoAs(mPendingContextItemId);
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    /* Share this photo Intent. */
                    Intent shareIntent = null;
                    if (mCanShare) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        // The share always declares image/jpeg, whatever the asset's extension.
                        shareIntent.setType("image/jpeg");
                        final String assetPath = getPhotoAssetPath(photoIndex);
                        if (assetPath != "") {
                            // The stream is served from the app's own FileAssetProvider authority,
                            // with the asset path appended. For example,
                            // ".../FileAssetProvider/Gallery129589/gallery_749434_693820_129589/"
                            // + file name.
                            shareIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.jalviren.glass.prank.provider.FileAssetProvider/" + assetPath));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                        else {
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    break;
                default:
                    returnValue = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            returnValue = super.onContextItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Listen to the wallpaper change intent for informing the user when it's set. */
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver registered here is unregistered in onDestroy. The two calls must stay
        // paired, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        registerReceiver(mWallpaperChangeReceiver, filter);

        // -1 marks "not loaded yet", so the id is fetched from AppSettings only once.
        if (mAnalyticsId == -1) {
            mAnalyticsId = AppSettings.getAnalyticsId(Gallery129589.this);
        }

        setToolbarTitle(R.string.Gallery129589_activity_title);

        /* Configure the main UI widgets of this activity. */
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            /* Calculate thumbnail sizes. */
            final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Thumbnails start at a third of the shorter screen side. For example, a 1080x1920
            // portrait screen gives min(360, 640) = 360, and a 1920x1080 landscape screen also
            // gives 360.
            mThumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            /* Calculate number of columns. */
            mColumnCount = display.getWidth() / mThumbnailSize;
            /* Add +1 to column count if they are uneven. This way thumbnails are reduced slightly in size. */
            if (mColumnCount < ((double) display.getWidth() / mThumbnailSize)) {
                // Integer division rounds the column count down, so a remainder adds one column.
                // For example, in landscape 1920 / 360 = 5, but 5.33 > 5, so 6 columns are used.
                // In portrait 1080 / 360 is exactly 3, so it stays 3.
                mColumnCount = mColumnCount + 1;
            }
            /* Recalculate the thumbnail size based on the column count. */
            mThumbnailSize = display.getWidth() / mColumnCount;

            // The final size is the width divided by the columns, so thumbnails fill the row
            // exactly: 1920 / 6 = 320. That also means mColumnCount is at least 1 before this
            // point.
            recyclerView.setHasFixedSize(true);

            /*
             * Choose a type of layout manager.
             * Available choices are:
             *   0: a simple list
             * [ 1: a grid with several columns ]
             */
            switch (mLayoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // The grid uses the column count computed above, which matches the square
                    // thumbnail size set in PhotoViewHolder.
                    layoutManager = new GridLayoutManager(this, mColumnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            /* Set the adapter for the data. */
            adapter = new PhotoAdapter(this);
            if (mLayoutType == 1) {
                // Spacing is added only to the grid layout. The one-column list has none.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        /* Set up the content ad layout. */
        final LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAds(Gallery129589.this, contentAdLayout, AdSettings.Placement.CONTENT);
    }

    /**
     * Adapter to display photo entries in the RecyclerView.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;

        private Context context = null;
        private ImageLoader imageCache = null;

        int photoArrayRes = R.array.Gallery129589_photo_index_files;
        Resources resources = getResources();
        /**
         * This array decides getItemCount, and each position becomes the index later passed to
         * getPhotoAssetPath for wallpaper and share.
         */
        String[] photoFiles = resources.getStringArray(photoArrayRes);

        /**
         * Instantiates a new list entry adapter.
         *
         * @param c The context to pass to the layout inflater to inflate views.
         */
        public PhotoAdapter(Context c) {
            this.context = c;
            this.inflater = LayoutInflater.from(c);

            imageCache = ImageLoader.create(this.context);
        }

        @Override
        public final int getItemCount() {
            return (photoFiles.length);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder vh = (PhotoViewHolder) holder;
            if ((vh != null) && (vh.thumbnail != null)) {
                final String assetFolder = "Gallery129589/gallery_749434_693820_129589/";

                /* Spawn a ImageLoadTask to populate this entry's thumbnail ImageView asynchronously. */
                final ImageLoadingTask imageLoadTask = new ImageLoadingTask(vh.thumbnail, assetFolder + photoFiles[position]);
                /* Set image tag. It is needed to handle ImageLoadTask. */
                vh.thumbnail.setTag(assetFolder + photoFiles[position]);

                BitmapDrawable drawable = imageCache.getDrawable(assetFolder + photoFiles[position], imageLoadTask);

                if (drawable != null) {
                    /* Set the thumbnail and reset the tag as there is no need to be in the queue anymore. */
                    vh.thumbnail.setImageDrawable(drawable);
                    vh.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(itemView);
        }

        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {
            /** The ImageView containing this entry's thumbnail. */
            ImageView thumbnail = null;

            public PhotoViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                // The context menu is attached only when at least one action it could offer is
                // available.
                if (mCanSetWallpaper || mCanShare) {
                    view.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // This reads mThumbnailSize, so onCreate must compute it before the adapter
                    // creates any holder.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(mThumbnailSize, mThumbnailSize));
                }
            }

            /**
             * Handle clicks on this photo item.
             */
            public final void onClick(View v) {
                int itemPosition = getAdapterPosition();
                /* Pass this location to the activity hosting the photo fragment. */
                try {
                    // The detail activity is looked up by name at runtime. If the class is
                    // missing, the click is ignored.
                    Class<?> c = Class.forName("com.jalviren.glass.prank.Gallery129589_Content");
                    final Intent intent = new Intent(Gallery129589.this, c);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The adapter position is passed as the "index_position" extra. It indexes the
                    // same photo arrays used here.
                    intent.putExtra("index_position", itemPosition);
                    Navigator.startActivity(Gallery129589.this, intent);
                } catch (ClassNotFoundException e) {
                    return;
                }
            }

            /* Context menu creation listener. */
            @Override
            public final void onCreateContextMenu(
                    final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
                final int photoIndex = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (mCanSetWallpaper) {
                    // The group id selects the action in onContextItemSelected, and the item id
                    // carries the photo position.
                    menu.add(1, photoIndex, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (mCanShare) {
                    menu.add(3, photoIndex, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mWallpaperChangeReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            // If the permission is denied, nothing happens and mPendingContextItemId keeps its
            // value until the next request.
            case REQUEST_ID_FILEPERMISSION_SET_AS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    /* Permission was granted. Go ahead. */
                    setPhotoAs(mPendingContextItemId);
                }
            }
            break;

            default:
                /* Pass this request up to the base class. */
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected boolean isParentReachable() {
        return sParentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Layout manager for the RecyclerView.
     */
    protected RecyclerView.LayoutManager layoutManager;
    
    /**
     * RecyclerView element.
     */
    protected RecyclerView recyclerView;

    /**
     * List display adapter.
     */
    protected PhotoAdapter adapter;
}
