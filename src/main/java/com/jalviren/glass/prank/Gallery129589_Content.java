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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;


import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity that displays a series of photos. When a photo is displayed full-screen, it may optionally overlay photo captions
 * and support sharing. A photo can also be set as the wallpaper.
 * See {@link AndromoActivity} for more information on base class functionality.
 */
public class Gallery129589_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    
    /**
     * Checks whether the parent screen can be reached.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    
    /**
     * The {@link PhotoPagerAdapter} for this activity's view pager.
     */
    PhotoPagerAdapter pagerAdapter;

    /**
     * The {@link PhotoViewPager} used in this activity.
     */
    PhotoViewPager photoPager;
    
    /**
     * The pending position for the photo to be displayed.
     */
    int pendingPosition = -1;
    
    /**
     * Indicates whether or not to use the photo position passed in on the intent for the current photo index.
     */
    private boolean useIntentPosition = true;
    
    /**
     * Indicates whether or not wallpaper operations are enabled.
     */
    private boolean wallpaperEnabled = !DeviceUtils.isWallpaperUnsupported();

    /**
     * Indicates whether or not to support a share operation for photos.
     */
    private boolean shareEnabled = true;
    
    /**
     * Indicates whether or not photo captions should be shown.
     */
    private boolean captionsEnabled = true;

    /**
     * Indicates the request code to use when asking for permissions.
     */
    private int permissionRequestCode;

    /**
     * The receiver used to process the WALLPAPER_CHANGED event.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    
    /**
     * Indicates whether or not a set wallpaper operation started by this activity is pending, so that the success toast
     * is shown when the WALLPAPER_CHANGED event arrives.
     */
    private boolean wallpaperSetPending = false;
    
    /**
     * Indicates whether or not the captions are currently being shown.
     */
    private boolean captionsShown = captionsEnabled;
    
    /**
     * The {@link ImageLoader} passed to each photo fragment.
     */
    private ImageLoader imageLoader = null;
    
    /**
     * Get the path to the photo resource at the specified index.
     * @param currentIndex The index of the photo to retrieve.
     * @return The photo resource path or "" if the path couldn't be built or the index is invalid.
     */
    private String getPhotoPath(int currentIndex) {
        // getItem builds the same asset prefix, so both must change together. For a file name
        // "a.jpg" the result is the prefix followed by "a.jpg".
        final String assetPath = "Gallery129589" + File.separator + "gallery_749434_693820_129589" + File.separator;
        String  result = "";
        String[] fileNames = getResources().getStringArray(R.array.Gallery129589_photo_files);
        // An index outside the photo files array yields "", which every caller treats as no photo.
        if(currentIndex >= 0 && currentIndex < fileNames.length && !"".equals(fileNames[currentIndex])) {
            result = assetPath + fileNames[currentIndex];
        }
        return result;
    }

    /**
     * Copy the given photo to the images directory in the file system to a unique file name and notify the media scanner of the change.
     * @param photoIndex The index of the photo to copy.
     * @param forWallpaper Indicates whether or not the photo will be used for setting the wallpaper.
     * @return The Uri of the copied file or null if it couldn't be copied.
     */
    private Uri copyPhotoToPictures(int photoIndex, boolean forWallpaper) {
        Uri destinationUri = null;
        File destinationFile = null;
        String photoPath = getPhotoPath(photoIndex);
        if(photoPath != "") {
            final Uri photoUri = Uri.parse(photoPath);
            if(photoUri != null) {
                String photoFileName = photoUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "a.jpg" gives ".jpg", as uniqueFileUri
                // expects.
                String photoFileExtension = photoFileName.substring(photoFileName.lastIndexOf("."));
                String photoFileShortName = photoFileName;
                // Share copies keep the asset's own name; wallpaper copies are named "wallpaper"
                // with the asset's extension.
                if(!forWallpaper) {
                    if(photoFileName == null || "".equals(photoFileName)) {
                        photoFileShortName = "image";
                        photoFileExtension = ".jpg";
                    }
                } else {
                    photoFileShortName = "wallpaper";
                    if(photoFileName == null || "".equals(photoFileName)) {
                        photoFileExtension = ".jpg";
                    }
                }
                File path;
                // getExternalStoragePublicDirectory exists only from FROYO on; older devices build
                // the same Pictures subfolder from the storage root.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Broken Glass Prank");
                } else {
                    path = new File(Environment.getExternalStorageDirectory() + File.separator + 
                                    Environment.DIRECTORY_PICTURES + File.separator + 
                                    "Broken Glass Prank");
                }
                // The mkdirs result is not checked; if the folder cannot be made, opening the
                // output file fails with an IOException, which is logged below.
                if(!path.exists()) {
                    path.mkdirs();
                }
                String   tempPath = path.getAbsolutePath();
                if(tempPath != null) {
                    // Existing files are never overwritten; uniqueFileUri always picks a free
                    // name.
                    tempPath = uniqueFileUri(tempPath, photoFileShortName, photoFileExtension);
                }
                if(tempPath != null) {
                    destinationUri = Uri.parse(tempPath);
                    if(destinationUri != null) {
                        destinationFile = new File(destinationUri.getPath());
                    }
                }
                if(destinationFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed; otherwise it throws an
                        // IOException, and neither the copy nor the scan happens.
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), destinationFile);
                        // The scan makes the copy visible to the gallery and lets the MediaStore
                        // query in setPhotoAsWallpaper find it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        destinationFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return destinationUri;
    }

    /**
     * Generate a unique file URI inside the specified parent directory given the specified file short (no extension) name and extension.
     * @param parentPath The parent directory to use.
     * @param fileShortName The file short (no extension) name, e.g. "ImageFileName".
     * @param fileExtension The file extension (including dot extension character), e.g. ".jpg".
     * @return The unique file's URI as String.
     */
    private static String uniqueFileUri(String parentPath, String fileShortName, String fileExtension) {
        // Names are tried as name, name1, name2 and so on. If "wallpaper.jpg" and "wallpaper1.jpg"
        // exist, the result ends in "wallpaper2.jpg".
        int       uniqueIndex = 0;
        String    filename = fileShortName + fileExtension;
        File      file = new File(parentPath, filename);
        while(file.exists()) {
            uniqueIndex++;
            filename = fileShortName + uniqueIndex + fileExtension;
            file = new File(parentPath, filename);
        }
        return "file://" + parentPath + File.separator + filename;
    }

    /**
     * Copy the contents of the specified asset file descriptor to the specified destination file.
     * @param assetFd The asset file descriptor to read from.
     * @param destFile The file to copy to.
     * @throws IOException Thrown if reading or writing fails.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(assetFd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destFile));
            int read;
            while (( read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            // Closing here flushes the buffered output, so a failed final write surfaces as an
            // IOException. Nulling the fields stops the finally block from closing the streams
            // twice.
            input.close();
            input = null;
            output.close();
            output = null;
        } catch (IOException io) {
            io.printStackTrace();
            throw io;
        } finally {
            // This only closes streams left open by an exception in the copy loop.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException io) {
                io.printStackTrace();
                throw io;
            }
        }
    }

    /**
     * Ensures that we have the ability to write to external storage before attempting to set the wallpaper.
     * This causes a permission check and request handled in onRequestPermissionsResult().
     */
    private void ensureStoragePermission() {
        // Request code 2 must match the literal used below and the case in
        // onRequestPermissionsResult.
        permissionRequestCode = 2;
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When permission is already held, the wallpaper is set at once. Otherwise it is set only
        // when the grant arrives.
        if(permission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener response = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Only the positive button asks for the permission; any other button
                            // ends the flow without setting a wallpaper.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery129589_Content.this, 
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 
                                        permissionRequestCode);
                                break;
                            default:
                                break;
                        } 
                    }
                };
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, response).setNegativeButton(android.R.string.cancel, response).create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        } else {
            setPhotoAsWallpaper(photoPager.getCurrentItem());
        }
    }
    
    /**
     * Process the onRequestPermissionsResult for this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A denial or a cancelled request, which gives empty arrays, does nothing. The page used
        // is the one current when the result arrives.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhotoAsWallpaper(photoPager.getCurrentItem());
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Handle the onResume event for this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Handle the onPause event for this activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    /**
     * Handle the onStart event for this activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    /**
     * Handle the onStop event for this activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Handle the onDestroy event for this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }
    
	/**
	 * Handle the creation of this activity.
	 * 
	 * @param savedInstanceState A Bundle containing the activity state from a saved instance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery129589_activity_title);
		// Saved state wins over captionsEnabled; a missing key means captions are shown.
		if(savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsEnabled;
        }
		// The loader must exist before the adapter, since getItem passes it to every fragment.
		imageLoader = ImageLoader.create(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(this.wallpaperReceiver, filter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        photoPager = findViewById(R.id.pager);
        // The 16dp gap between pages is converted to pixels, e.g. 32px at a density of 2.0.
        photoPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		photoPager.setAdapter(pagerAdapter);
		photoPager.setOnPageChangeListener(this);
		// The "index_position" extra picks the starting photo; when it is absent or -1 the pager
		// stays on its first page.
		if(this.useIntentPosition) {
		    int position = -1;
		    Bundle bundle = getIntent().getExtras();
		    if(bundle != null) {
		        position = bundle.getInt("index_position", -1);
		    }
		    if(position != -1) {
                photoPager.setCurrentItem(position, false);
            }
		}
		// The banner goes into contentAdLayout, below the pager in the same layout.
		LinearLayout adWrapper = findViewById(R.id.contentAdLayout);
		AdLoader.loadAds(this, adWrapper, AdSettings.Placement.CONTENT);
	}
	
    /**
	 * Set the visibility of the photo captions for the fragment at the specified index.
	 * @param index the index of the fragment to update.
	 * @param visible Indicates whether or not to show the caption overlay.
	 * @param animate Indicates whether or not the change is animated.
	 */
	private void setFragmentCaptions(int index, boolean visible, boolean animate) {
	    // The range check lets callers pass position + 1 on the last page, or -1, without effect.
	    if(index >= 0 && index < pagerAdapter.getCount()) {
	        // instantiateItem returns the adapter's fragment for this index, making one if needed,
	        // and records it in fragmentRefs.
	        PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(photoPager, index);
	        if(fragment != null) {
	            fragment.setCaptionsVisible(visible, animate);
	        }
	    }
	}

	/**
	 * Handle the saving instance state of this activity.
	 * 
	 * @param savedInstanceState A Bundle containing the activity state from a saved instance.
	 */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // "CaptionState" is the key read back in onCreate and onRestoreInstanceState.
            savedInstanceState.putBoolean("CaptionState", captionsShown);
        }
    }

	/**
	 * Handle the restoring instance state of this activity.
	 * 
	 * @param savedInstanceState A Bundle containing the activity state from a saved instance.
	 */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The flag is set before the base restore runs, so it is already in place during that
        // restore.
        if(savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } 
        super.onRestoreInstanceState(savedInstanceState); 
    }
	
	/**
	 * Handle the creation of options menu for this activity.
	 * 
	 * @param menu The options menu.
	 * 
	 * @returns Indicates whether or not the menu was handled.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if(menu != null) {
		    if(!this.captionsEnabled) {
		        menu.removeItem(R.id.captions);
		    }
            if(!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
		}
	    // The share item is added in code under R.id.share, which onOptionsItemSelected handles;
	    // it always shows as an action with an icon.
	    if(this.shareEnabled) {
	        MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
	        if(shareItem != null) {
		        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	            if (shareItem != null) {
	                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	                shareItem.setIcon(R.drawable.ic_share_black_24dp);
	            }
	        }
	    }
		return super.onCreateOptionsMenu(menu);
	}

    /**
	 * Handle an item selection from options menu for this activity.
	 * 
	 * @param item The selected menu item to use.
	 * 
	 * @returns Indicates whether or not the menu selection was handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = true;
		switch (item.getItemId()) {
			case R.id.captions:
			    // The flag is flipped first. The current page animates, and the other live pages
			    // change without animation through their weak references. Pages made later read
			    // captionsShown in getItem.
			    this.captionsShown = !this.captionsShown;
			    int index = photoPager.getCurrentItem();
			    setFragmentCaptions(index, this.captionsShown, true);
			    for(int i = 0; i < pagerAdapter.getCount(); i++) {
			        WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
			        PhotoViewerFragment fragment = (PhotoViewerFragment)(ref != null ? ref.get() : null);
			        if(i != index && fragment != null) {
	                    fragment.setCaptionsVisible(this.captionsShown, false);
			        }
			    }
				break;
			case R.id.set_as_wallpaper:
			    ensureStoragePermission();
				break;
            case R.id.share:
                Intent chooser = createShareIntent(photoPager.getCurrentItem());
                startActivity(chooser);
                break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override 
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group 1 is wallpaper and group 3 is share; onContextItemSelected dispatches on these
        // group ids, since every item id is Menu.NONE.
        if(this.wallpaperEnabled) {
            menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }
        if(this.shareEnabled) {
            menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
        }
	}
	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        final int position = photoPager.getCurrentItem();
        if(position != -1) {
            // The group ids match those assigned in onCreateContextMenu.
            switch(item.getGroupId()) {
                case 1:
                    if(this.wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                case 2:
                    break;
                case 3:
                    if(this.shareEnabled) {
                        Intent chooser = createShareIntent(position);
                        if(chooser != null) {
                            startActivity(chooser);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
	public final void onPageScrollStateChanged(int state) {
	}

	/**
	 * Update the captions of the pages being scrolled.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	    // Both the page at position and the next one are updated; past the last page the second
	    // call is ignored.
	    setFragmentCaptions(position, this.captionsShown, false);
	    setFragmentCaptions(position + 1, this.captionsShown, false);
	}

	/**
	 * Update the captions of the page at the given position.
	 */
	@Override
	public final void onPageSelected(int position) {
	    photoPager.selectedView = null;
	    setFragmentCaptions(position, this.captionsShown, false);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery129589_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// "material" is the app's navigation style.
		return navigationHelper.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    /**
     * {@inheritDoc}
     */
	@Override
    protected boolean isToolbarEnabled() {
        return true;
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Unpinned detail styles are replaced with their pinned variants.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int overridesResId = super.getDetailOverridesResId();
		if(overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if(overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
			overridesResId = R.style.DetailOverrides_PinnedNoImage;
		}
		return overridesResId;
	}

    /**
     * Handle the back button being pressed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed(); 
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }
    
    /**
     * Create a share intent for the given photo position.
     * @param position The photo at the position to use for the share.
     * @return An Intent to share the photo or null.
     */
    private Intent createShareIntent(int position) {
        Intent resultIntent = null;
        if(this.shareEnabled) {
            Intent shareIntent = null;
            if(this.shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                // The type is always "image/jpeg", whatever the asset's extension.
                shareIntent.setType("image/jpeg");
                String photoPath = getPhotoPath(position);
                if(photoPath != "") {
                    // Shares the asset in place through the app's FileAssetProvider, with the
                    // asset path appended, so no copy to storage is needed, unlike the wallpaper
                    // path.
                    Uri previewUri = Uri.parse("content://com.jalviren.glass.prank.provider.FileAssetProvider/" + photoPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, previewUri);
                } else {
                    // An invalid position yields no chooser, and createShareIntent returns null.
                    shareIntent = null;
                }
            }
            if(shareIntent != null) {
                resultIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return resultIntent;
    }
    
    /**
     * Set the photo at the given position as the wallpaper if possible.
     * @param position The position of the photo to use.
     */
    @SuppressWarnings("deprecation")
    private void setPhotoAsWallpaper(int position) {
        if(this.wallpaperEnabled) {
            // On GINGERBREAD and later, or when WallpaperCompat reports support, the photo is
            // offered through an ACTION_ATTACH_DATA chooser. Otherwise the asset is written
            // straight to the wallpaper.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.isChooserPreferred()) {
                if(this.wallpaperEnabled) {
                    String photoPath = getPhotoPath(position);
                    if(photoPath != "") {
                        // wallpaperEnabled is always true here, so the copy is named "wallpaper"
                        // plus the asset's extension.
                        final Uri imageUri = copyPhotoToPictures(position, this.wallpaperEnabled);
                        final File imageFile = new File(imageUri.getPath());
                        final String absoluteImagePath = imageFile.getAbsolutePath();
                        Uri contentUri = null;
                        // Looks up the MediaStore row for the copied file by its absolute path.
                        // The scan broadcast may not have indexed the file yet, so when no row
                        // exists and the file is present a row is inserted with that path.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] {absoluteImagePath}, null);
                        if(cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // Builds a content URI from the row id, e.g. id 42 gives the images
                            // media URI with "/42" appended.
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if(imageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absoluteImagePath);
                            contentUri= getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if(cursor != null) {
                            cursor.close();
                        }

                        if(contentUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let the chosen app open the content URI without
                            // storage permission of its own.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent activityIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            Analytics.sendEvent("Photo", "Set picture as", photoPath);
                            Analytics.trackEvent("Photo", "Set picture as");

                            // When no app handles the attach request, WallpaperCompat's fallback
                            // is tried first, then a direct setStream from the asset.
                            try {
                                startActivity(activityIntent);
                            } catch (ActivityNotFoundException e) {
                                // No activity handles the attach request, so fall back.
                                if(WallpaperCompat.hasFallback()) {
                                    WallpaperCompat.startFallback(this);
                                } else {
                                    try {
                                        if(photoPath != "") {
                                            try {
                                                // The flag is set before setStream, because setting
                                                // the wallpaper raises WALLPAPER_CHANGED and the
                                                // receiver shows the success toast only while this
                                                // flag is true. It is reset on failure so an
                                                // unrelated later change shows no toast.
                                                wallpaperSetPending = true;
                                                InputStream s = getResources().getAssets().open(photoPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(s);
                                                } finally {
                                                    s.close();
                                                }

                                                Analytics.sendEvent("Photo", "Set as wallpaper", photoPath);
                                                Analytics.trackEvent("Photo", "Set as wallpaper");

                                            } catch (IOException e1) {
                                                wallpaperSetPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                        // A failure of the direct fallback is ignored.
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                String photoPath = getPhotoPath(position);
                if(photoPath != "") {
                    try {
                        // Same pending-flag rule as the fallback above: set before setStream,
                        // cleared with a failure toast on IOException.
                        wallpaperSetPending = true;
                        InputStream s = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(s);
                        } finally {
                            s.close();
                        }
                        Analytics.sendEvent("Photo", "Set as wallpaper", photoPath);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
    
    /**
     * Adapter providing access to photo viewer fragments.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        
        /**
         * The references to fragments allocated for this gallery.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        /**
         * Create a new instance of PhotoPagerAdapter.
         * @param fm The FragmentManager for managing this object.
         */
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // The entry stays in the map but its reference is cleared, so the caption loop skips
            // destroyed pages.
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if(fragmentRef != null) {
                fragmentRef.clear();
            }
        }
        
        /**
         * Get the total number of photos in this gallery.
         * @return The number of photos this gallery provides.
         */
        @Override
        public int getCount() {
            // getItem indexes the titles and captions arrays by the same position, so they need at
            // least this many entries.
            return getResources().getStringArray(R.array.Gallery129589_photo_files).length;
        }

        /**
         * Get a fragment using the given position index.
         * @param position The position index to use as an input argument to the fragment.
         * @return The fragment at the specified position or null if one cannot be found.
         */
        @Override
        public Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;

            Resources res = getResources();
            if(res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery129589_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery129589_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery129589_photo_captions);
                if(photoFiles != null && photoTitles != null && photoCaptions != null) {
                    String assetFilename = "Gallery129589" + File.separator + "gallery_749434_693820_129589" + File.separator + photoFiles[position];
                    fragment = PhotoViewerFragment.newInstance(assetFilename, photoTitles[position], photoCaptions[position], captionsShown, imageLoader);
                }
            }

            return fragment;
        }

        /**
         * Instantiate a fragment using the ViewPager as a container (parent view) at a specified position.
         * @param container The ViewPager object to use as an overall container for the fragment.
         * @param position The position in the ViewPager to place the fragment.
         */
		@Override
        public Object instantiateItem (ViewGroup container, int position) {
			// The cast assumes getItem only ever makes PhotoViewerFragment instances. Each call
			// replaces the stored reference, so the map holds the latest fragment per position.
			Object obj = super.instantiateItem(container, position);
			if(obj != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
				WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
				if(fragmentRef != null) {
					fragmentRef.clear();
				}
				fragmentRef = new WeakReference<Fragment>(fragment);
				fragmentRefs.put(position, fragmentRef);
			}
			return obj;
        }
    }    
    
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only wallpaper changes started here, with wallpaperSetPending set, raise the toast;
            // other changes are ignored.
            if(wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
