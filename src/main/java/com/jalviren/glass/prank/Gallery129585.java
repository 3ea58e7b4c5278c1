package com.jalviren.glass.prank;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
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

public class Gallery129585 extends AndromoActivity {
    /** Helper used to check whether the parent activity is reachable. */
    private static AndromoActivity.NavigationHelper activityHelper = new AndromoActivity.NavigationHelper();
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    /**
     * -1 means not yet set. onCreate fills it from the app settings.
     */
    int sourceId = -1;
    private int selectedIndex = -1;
    /** Whether the set as wallpaper option is enabled. */
    private boolean wallpaperEnabled = !DeviceUtils.isWallpaperUnsupported();
    /** Whether the share option is enabled. */
    private boolean shareEnabled = true;
    /**
     * Boolean flag indicating that a wallpaper operation initiated by this
     * activity is being processed. Wallpaper broadcast receiver will show
     * appropriate messages when this flag is set.
     */
    private boolean wallpaperPending = false;
    /** Wallpaper broadcast receiver used for showing success message when it completes. */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid layout, and 0 or any other value selects a list.
     */
    private int layoutType = 1;
    int permissionRequestCode;
    /**
     * The position waiting on the storage permission request, read back when the result arrives.
     */
    private int pendingItemId;

    /**
     * Copies a picture to an external storage location and returns its URI.
     *
     * @param index    index of the picture
     * @param wallpaper indicates whether the file name should use 'wallpaper' as base name
     * @return full file URI
     */
    private Uri exportPhoto(int index, boolean wallpaper) {
        Uri destinationFileUri = null;
        String filePath = getPhotoPath(index);
        if (filePath == "") {
            return null;
        }

        Uri fileUri = Uri.parse(filePath);
        if (fileUri != null) {
            String fileName = fileUri.getLastPathSegment();
            String baseName = fileName;
            // The extension keeps its leading dot, so "a.png" gives ".png".
            String ext = fileName.substring(fileName.lastIndexOf("."));

            if (wallpaper) {
                if (fileName == null || "".equals(fileName)) {
                    baseName = "wallpaper";
                    ext = ".jpg";
                } else {
                    // Wallpaper copies always use the base name "wallpaper" with the picture's own
                    // extension, for example wallpaper.png. Repeats get numbered.
                    baseName = "wallpaper";
                    ext = fileName.substring(fileName.lastIndexOf("."));
                }
            } else {
                if (fileName == null || "".equals(fileName)) {
                    baseName = "image";
                    ext = ".jpg";
                }
            }

            // Get absolute path of the external file directory.
            File dir;
            // From API 8 on, use the shared Pictures directory. Older releases build the same path
            // by hand under the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                dir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), File.separator + "Broken Glass Prank");
            } else {
                dir = new File(Environment.getExternalStorageDirectory() +
                        File.separator + "Pictures" + File.separator + "Broken Glass Prank");
            }

            // Create directory, if necessary.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String dirPath = dir.getAbsolutePath();
            String destinationFilePath = null;
            if (dirPath != null) {
                destinationFilePath = buildUniqueFileUri(dirPath, baseName, ext);
            }

            File copyFile = null;
            if (destinationFilePath != null) {
                destinationFileUri = Uri.parse(destinationFilePath);
                if (destinationFileUri != null) {
                    copyFile = new File(destinationFileUri.getPath());
                }
            }

            // Copy asset to external storage path.
            if (copyFile != null) {
                AssetManager assetManager = getResources().getAssets();
                try {
                    // openFd works only for assets stored uncompressed. Otherwise an IOException
                    // lands in the catch below, which removes a partial copy and tells the user; the
                    // URI is still returned.
                    AssetFileDescriptor afd = assetManager.openFd(filePath);
                    copyAsset(afd, copyFile);

                    // Notify the system that a new file is available.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            destinationFileUri));

                } catch (IOException e) {
                    e.printStackTrace();
                    copyFile.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }

        // Null only when the picture has no file name.
        return destinationFileUri;
    }

    /**
     * Returns full file path to an asset.
     *
     * @param position index of the asset
     * @return full file path or an empty string, if file name not found
     */
    private String getPhotoPath(int position) {
        Resources resources = getResources();
        String fileName = "";

        // The index array used by the adapter and this file array are read by the same position.
        // Both must list the same pictures in the same order, or a tap acts on a different picture
        // than the one shown.
        String[] fileList = resources.getStringArray(R.array.Gallery129585_photo_files);
        if (!"".equals(fileList[position])) {
            // Build asset file name.
            fileName = "Gallery129585" + "/" +
                    "gallery_749434_693820_129585" + "/" + fileList[position];
        }

        return fileName;
    }

    /**
     * Creates unique file URI by appending a counter to the base name.
     *
     * @param dir  file path for the destination file
     * @param baseName destination file base name
     * @param ext  destination file extension
     * @return file URI string of a file that does not exist yet
     */
    private static String buildUniqueFileUri(String dir, String baseName, String ext) {
        int count = 0;
        String baseCandidate = baseName + ext;
        File candidate = new File(dir, baseCandidate);

        while (candidate.exists()) {
            // Pre-increment, so the first retry gets suffix 1: wallpaper.jpg, then wallpaper1.jpg,
            // then wallpaper2.jpg. The loop ends only at a name not yet on disk.
            baseCandidate = baseName + ++count + ext;
            candidate = new File(dir, baseCandidate);
        }

        // Returned as a file URI string. Callers parse it and use getPath to get back the plain
        // file path.
        return "file://" + dir + File.separator + baseCandidate;
    }

    /**
     * Copies an asset to a new file.
     *
     * @param afd source asset file descriptor
     * @param dst destination file
     * @throws IOException if reading, writing or closing fails
     */
    private static void copyAsset(AssetFileDescriptor afd, File dst) throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        try {
            // Copy in 8 KB chunks, writing only the count actually read on each pass.
            byte[] buf = new byte[8192];
            bis = new BufferedInputStream(afd.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(dst));
            int c;
            while ((c = bis.read(buf)) != -1) {
                bos.write(buf, 0, c);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrow after logging so exportPhoto skips the media scan broadcast for a failed
            // copy.
            throw e;
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }

                if (bos != null) {
                    // Closing the buffered output stream flushes the last buffered bytes. The file
                    // is complete only after this returns.
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * If wallpaper option is enabled, sets a picture as wallpaper.
     *
     * @param index image file index
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            // Before Gingerbread, unless the chooser is preferred, the asset stream goes straight
            // into WallpaperManager without a copy on disk.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                    && !WallpaperCompat.isChooserPreferred()) {
                final String path = getPhotoPath(index);
                if (path != "") {
                    try {
                        // Set flag to true. Wallpaper broadcast receiver
                        // will show success message after receiving a broadcast.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(path);
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        try {
                            wpm.setStream(is);
                        } finally {
                            is.close();
                        }
                        final String category = "Photo";
                        Analytics.sendEvent(category, "Set as wallpaper", path);
                        Analytics.trackEvent(category, "Set as wallpaper");
                    } catch (IOException e) {
                        // Clear the flag on failure, so a later wallpaper change made elsewhere
                        // shows no success message.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                ContentResolver cr = getContentResolver();
                Uri uri = null;

                final String path = getPhotoPath(index);
                if (path != "") {
                    // Passing wallpaperEnabled, which is true on this path, names the copy
                    // "wallpaper".
                    Uri exportedUri = exportPhoto(index, wallpaperEnabled);
                    File exportedFile = new File(exportedUri.getPath());
                    String absolutePath = exportedFile.getAbsolutePath();

                    // Look up the exported file's MediaStore id by its absolute path. The scan
                    // requested in exportPhoto may not have finished yet.
                    Cursor c = cr.query(Media.EXTERNAL_CONTENT_URI,
                            new String[] { Images.Media._ID }, Images.Media.DATA + "=? ",
                            new String[] { absolutePath }, null);
                    if (c != null && c.moveToFirst()) {
                        int id = c.getInt(c.getColumnIndex(Images.Media._ID));
                        Uri baseUri = Media.EXTERNAL_CONTENT_URI;
                        uri = Uri.withAppendedPath(baseUri, String.valueOf(id));
                    } else {
                        // Not indexed yet, so insert a row for the file ourselves. This is done
                        // only if the copy exists on disk.
                        if (exportedFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(Images.Media.DATA, absolutePath);
                            uri = cr.insert(Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }

                    if (c != null) {
                        c.close();
                    }

                    if (uri != null) {
                        // ATTACH_DATA lets the user pick which app uses the image, such as a
                        // wallpaper setter. The grant flags let that app open the MediaStore URI.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        String chooserTitle = getString(R.string.set_as_chooser_title);
                        Intent chooserIntent = Intent.createChooser(intent, chooserTitle);
                        // The chooser may be started outside the current task, so it needs a new
                        // task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        final String category = "Photo";
                        Analytics.sendEvent(category, "Set picture as", path);
                        Analytics.trackEvent(category, "Set picture as");

                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // No app handles the chooser. Use the compatibility fallback if there
                            // is one, otherwise set the wallpaper directly from the asset stream,
                            // as on older releases.
                            if  (WallpaperCompat.hasFallback()) {
                                WallpaperCompat.startFallback(this);
                            } else {
                                try {
                                    if (path != "") {
                                        try {
                                            // Set flag to true. Wallpaper broadcast
                                            // receiver will show success message
                                            // after receiving a broadcast.
                                            wallpaperPending = true;
                                            InputStream is = getResources().getAssets()
                                                    .open(path);
                                            WallpaperManager wpm = WallpaperManager
                                                    .getInstance(this);
                                            try {
                                                wpm.setStream(is);
                                            } finally {
                                                is.close();
                                            }
                                            final String category1 = "Photo";
                                            Analytics.sendEvent(category1,
                                                    "Set as wallpaper", path);
                                            Analytics.trackEvent(category1, "Set as wallpaper");
                                        } catch (IOException e1) {
                                            wallpaperPending = false;
                                            Toast.makeText(this,
                                                    R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e1) {
                                    // Ignored.
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery129585_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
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
    public boolean onContextItemSelected(MenuItem menuItem) {
        boolean result = true;

        // The item id carries the adapter position set in onCreateContextMenu. Group 1 means set
        // as wallpaper, group 3 means share, and group 2 does nothing.
        int index = menuItem.getItemId();
        if (index != RecyclerView.NO_POSITION) {
            int groupId = menuItem.getGroupId();
            switch (groupId) {
                // Set as wallpaper.
                case 1: {
                    if (wallpaperEnabled) {
                        // This request code must match the case in onRequestPermissionsResult, and
                        // the literal 2 used when no rationale is shown.
                        permissionRequestCode = 2;
                        // Keep the position, because the permission result arrives later in
                        // onRequestPermissionsResult, which reads it back.
                        pendingItemId = index;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Explain the reason first only when the user has denied the
                            // permission before. The dialog's positive button then asks again with
                            // the same request code.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                                String rationale = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener diaListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery129585.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                builder.setMessage(rationale)
                                        .setPositiveButton(android.R.string.ok, diaListener)
                                        .setNegativeButton(android.R.string.cancel, diaListener)
                                        .create()
                                        .show();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // Permission already held, so act at once on the stored position.
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    break;
                }
                case 2:
                    break;
                // Share.
                case 3: {
                    Intent shareIntent = null;
                    // Share current image.
                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String filePath = getPhotoPath(index);
                        if (filePath != "") {
                            // The asset path is appended to a content URI on this app's own
                            // provider authority, so sharing makes no copy in external storage.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.jalviren.glass.prank.provider.FileAssetProvider/" + filePath));
                            String chooserTitle = getString(R.string.share_using);
                            shareIntent = Intent.createChooser(shareIntent, chooserTitle);
                        } else {
                            // Without a file name there is nothing to share, and no activity is
                            // started.
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    break;
                }
                default:
                    result = super.onContextItemSelected(menuItem);
                    break;
            }
        } else {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register wallpaper receiver.
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole activity lifetime and paired with the unregister in onDestroy.
        // Registering twice or skipping the unregister would leak the receiver.
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

        // -1 means no source id was set yet, so fall back to the stored app setting.
        if (sourceId == -1) {
            sourceId = AppSettings.getAnalyticsId(this);
        }

        // Set the toolbar title.
        setToolbarTitle(R.string.Gallery129585_activity_title);

        // Initialize the recycler view.
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Compute the number of columns required. If there is a remainder, add a column.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Pick the column count that makes each tile at most thumbnailSize wide, then stretch
            // tiles to fill the width. For a 1080x1920 display: min(360, 640) = 360, 1080 / 360 =
            // 3 with no remainder, so 3 columns of 360. For 1920x1080: min(640, 360) = 360, 1920 /
            // 360 = 5, but 5 < 5.33, so 6 columns.
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < ((double) display.getWidth()) / thumbnailSize) {
                ++columnCount;
            }

            // Recompute the tile size so the columns fill the width. In the 1920 example, 1920 / 6
            // = 320, and square thumbnails of 320 are used.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            // layoutType 1 gives the grid. Any other value gives a single-column list.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this);
            // Spacing applies only to the grid, matching the layout manager chosen above.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // Set up ad view.
        AdLoader.loadAds(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister wallpaper receiver.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions,grantResults);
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

    // Override setContentView to specify the index layout file.
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Adapter class for photo index.
     *
     * <p>Provides the binding from a photo list to views that are displayed within
     * a {@link RecyclerView}.</p>
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        /** Application or activity context. */
        private Context context;
        /** Layout inflater. */
        private final LayoutInflater inflater;
        /** Image loader resource cache. */
        private ImageLoader imageCache = null;
        /** Photo array resource identifier. */
        int photoArrayId = R.array.Gallery129585_photo_index_files;
        /** Resources object for accessing asset files. */
        Resources resources;
        /** Photo file names. */
        String[] photoFiles;

        /**
         * Instantiates a new photo adapter.
         *
         * @param context application context.
         */
        public PhotoAdapter(Context context) {
            super();

            this.context = context;
            inflater = LayoutInflater.from(context);
            imageCache = ImageLoader.create(context);
            resources = getResources();
            photoFiles = resources.getStringArray(photoArrayId);
        }

        /**
         * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
         */
        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        /**
         * Called by RecyclerView to display the data at the specified position. This method
         * should update the contents of the View. This method should update the contents of the
         * {@link RecyclerView.ViewHolder#itemView} to reflect
         * the item at the given position.
         *
         * @param holder   ViewHolder which should be updated to represent the
         *                 contents of the item at the given position in the data set
         * @param position The position of the item within the adapter's data set
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder pvh = (PhotoViewHolder) holder;
            if (pvh != null && pvh.thumbnail !=null) {
                // Same asset folder as getPhotoPath, but read from the index file array. A
                // position outside either array throws.
                String fullPath = "Gallery129585/gallery_749434_693820_129585/" + photoFiles[position];
                // Post the loading task.
                ImageLoadingTask task = new
                        ImageLoadingTask(pvh.thumbnail, fullPath);
                // The tag marks the view as waiting for this path, so a recycled view can be
                // matched to its load. It is cleared when the cache returns a drawable at once.
                pvh.thumbnail.setTag(fullPath);

                BitmapDrawable thumbnail = imageCache.getDrawable(fullPath, task);
                // A cached drawable is shown at once. Otherwise the view keeps its current image
                // until the posted task fills it.
                if (thumbnail != null) {
                    pvh.thumbnail.setImageDrawable(thumbnail);
                    pvh.thumbnail.setTag(null);
                }
            }
        }

        /**
         * Called when RecyclerView needs a new {@link PhotoViewHolder} of the
         * given type to represent an item.
         *
         * <p>This new PhotoViewHolder should be constructed with a new View that can represent the
         * items of the given type. You can either create a new View manually or inflate it from an
         * XML layout file.</p>
         *
         * <p>The new PhotoViewHolder will be used to display items of the adapter using
         * {@link #onBindViewHolder(RecyclerView.ViewHolder, int)}. Since it will be re-used to display
         * different items in the data set, it is a good idea to cache references to sub views of
         * the View to avoid unnecessary {@link View#findViewById(int)} calls.</p>
         *
         * @param viewGroup The ViewGroup into which the new View will be added after it is bound to
         *                  an adapter position.
         * @param viewType  The view type of the new View.
         *
         * @return A new ViewHolder that holds a View of the given view type.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View item = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);
            return new PhotoViewHolder(item);
        }

        /**
         * Caches references to grid entry related controls.
         *
         * <p>{@link RecyclerView.ViewHolder} implements {@code OnClickListener} to directly pass the click
         * event to the adapter.</p>
         *
         * @see android.support.v7.widget.RecyclerView.ViewHolder
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            /** Grid entry thumbnail image. */
            ImageView thumbnail = null;

            /**
             * Instantiates a new photo view holder.
             *
             * @param view item view.
             */
            public PhotoViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);

                // Register the context menu only if these features are enabled.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Thumbnails are square at the size computed in onCreate. That value must be
                    // set before the adapter is attached, or every tile gets a size of 0.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            /**
             * Changes activity on item click.
             *
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public final void onClick(View v) {
                // The position is passed to the content activity, which shows the matching
                // picture.
                int position = getAdapterPosition();
                try {
                    // Looked up by name. If the class is absent, the click does nothing.
                    Class<?> clazz = Class.forName("com.jalviren.glass.prank.Gallery129585_Content");
                    Intent intent = new Intent(Gallery129585.this, clazz);
                    // CLEAR_TOP reuses an existing content activity in the back stack instead of
                    // stacking another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);

                    Navigator.startActivity(Gallery129585.this, intent);
                } catch (ClassNotFoundException e) {
                    // Nothing to do.
                }
            }

            /**
             * Context menu handler: adds the set as wallpaper and share options
             * when they are enabled.
             *
             * @see android.view.View.OnCreateContextMenuListener#onCreateContextMenu(android.view.ContextMenu,
             *      android.view.View, android.view.ContextMenu.ContextMenuInfo)
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                                                  ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                // Set wallpaper.
                if (wallpaperEnabled) {
                    // The adapter position becomes the menu item id, and the group id picks the
                    // action. If the holder has no position, the id is -1, and
                    // onContextItemSelected hands the item to the superclass instead.
                    menu.add(1, position,
                            Menu.NONE, R.string.photo_context_menu_wallpaper);
                }

                // Share photo.
                if (shareEnabled) {
                    menu.add(3, position,
                            Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only operations started here show the message. The flag is cleared so each operation
            // shows it once.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                wallpaperPending = false;
            }
        }
    }
}
