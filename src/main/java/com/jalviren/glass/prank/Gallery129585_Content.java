/*
 * Shows a fixed set of bundled photos in a swipeable pager and lets the user toggle captions,
 * share the current photo or set it as wallpaper. A string array resource lists the photo files,
 * and each index maps to an asset path under one folder; the pager adapter and the share and
 * wallpaper actions all use that mapping. Setting a wallpaper first checks external-storage write
 * permission, then copies the asset into the public Pictures folder, registers it with the media
 * store and offers a "set as" chooser. A direct WallpaperManager write is used on older systems or
 * when no app handles the chooser. Caption visibility lives in one activity field, is saved across
 * restarts and is pushed to the live page fragments.
 */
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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own page-change listener, so swipes refresh the caption state of the pages coming
 * into view.
 */
public class Gallery129585_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;

	/**
	 * Static, so one instance is shared by every instance of this activity; only isParentReachable
	 * uses it.
	 */
	static private AndromoActivity.NavigationHelper helper = new AndromoActivity.NavigationHelper();

	int lastIndex = -1;

	private boolean useIntentIndex = true;
	/**
	 * Computed once, when the activity is constructed. When false, both wallpaper menu entries are
	 * left out and setPhotoAsWallpaper does nothing.
	 */
	private boolean wallpaperEnabled = !DeviceUtils.isWallpaperUnsupported();
	/**
	 * Set to 2 in requestStoragePermission; onRequestPermissionsResult matches on that same value.
	 */
	private int storagePermissionRequestCode;
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set to true just before a direct WallpaperManager write and cleared on failure or by the
	 * receiver, so the success toast appears only for sets started here and not for the chooser
	 * route.
	 */
	private boolean wallpaperSetPending = false;

	/**
	 * Starts from captionsEnabled, then onCreate overwrites it from saved state, where a missing
	 * key defaults to true.
	 */
	private boolean captionsVisible = captionsEnabled;
	private ImageLoader imageLoader = null;

	private Uri exportPhotoUri(int index, boolean useForWallpaper) {
		String photoUrl = getPhotoPath(index);
		if (photoUrl != "") {
			Uri parsed = Uri.parse(photoUrl);
			if (parsed != null) {
				String filename = parsed.getLastPathSegment();
				// The extension keeps its dot, e.g. ".png", so it can be appended directly to the
				// base name.
				String extension = filename.substring(filename.lastIndexOf("."));

				if (useForWallpaper) {
					if (filename == null || "".equals(filename)) {
						filename = "wallpaper";
						extension = ".jpg";
					} else {
						extension = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					}
				} else {
					if (filename == null || "".equals(filename)) {
						filename = "image";
						extension = ".jpg";
					}
				}

				File destinationPathFile = null;
				// From Froyo on, the platform's public Pictures directory is used; earlier
				// versions build the same path by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					destinationPathFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Broken Glass Prank");
				} else {
					destinationPathFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Broken Glass Prank");
				}
				// The folder chain is created on the first export and reused by later ones.
				if (destinationPathFile != null && !destinationPathFile.exists()) {
					destinationPathFile.mkdirs();
				}

				String destinationPath = destinationPathFile.getAbsolutePath();
				Uri destinationUri = null;
				if (destinationPath != null) {
					destinationPath = uniqueFileUrl(destinationPath, filename, extension);
				}

				File destFile = null;
				if (destinationPath != null) {
					destinationUri = Uri.parse(destinationPath);
					if (destinationUri != null) {
						destFile = new File(destinationUri.getPath());
					}
				}

				// The URI is returned whether or not the copy succeeds, so a caller has to check
				// that the file exists. A failed copy is removed and the user is told.
				if (destFile != null) {
					try {
						copyAsset(getResources().getAssets().openFd(photoUrl), destFile);
						// The scanner broadcast is only reached after a complete copy, so the
						// media store indexes a finished file.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
					} catch (IOException e) {
						e.printStackTrace();
						destFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

				return destinationUri;
			}
		}

		return null;
	}

	private static String uniqueFileUrl(String dir, String prefix, String suffix) {
		String fileName = prefix + suffix;
		File destFile = new File(dir, fileName);
		int counter = 0;
		while (destFile.exists()) {
			++counter;
			fileName = prefix + counter + suffix;
			destFile = new File(dir, fileName);
		}

		return "file://" + dir + File.separator + fileName;
	}

	/**
	 * Both wallpaper menus enter here. If permission is already held, the current page is set at
	 * once. Otherwise a request is made and the answer arrives in onRequestPermissionsResult.
	 */
	private void requestStoragePermission() {
		storagePermissionRequestCode = 2;

		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// The positive button starts the system request with the stored
								// code; the negative button only dismisses, so no wallpaper is
								// set.
								ActivityCompat.requestPermissions(Gallery129585_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, storagePermissionRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};
				new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
			} else {

				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			}
		} else {
			setPhotoAsWallpaper(viewPager.getCurrentItem());
		}
	}

	/**
	 * A grant sets the page shown when the answer arrives, which can differ from the page shown
	 * when asked if the user swiped meanwhile. A denial does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// Permission was granted, set the wallpaper.
					setPhotoAsWallpaper(viewPager.getCurrentItem());

				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * instantiateItem hands back the fragment the adapter already holds for that page, so this
	 * updates pages in place. Out-of-range ids, such as position+1 on the last page, are ignored.
	 */
	private void refreshFragment(int id, boolean captionsVisible, boolean redraw) {
		if (id < 0 || id >= pagerAdapter.getCount()) {
			return;
		}

		PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, id);
		if (fragment != null) {
			fragment.setCaptionsVisible(captionsVisible, redraw);
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a drag, the page at position and the one to its right can both be on screen, so
		// both are refreshed without a redraw.
		refreshFragment(position, captionsVisible, false);
		refreshFragment(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		viewPager.selectedView = null;
		refreshFragment(position, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	/**
	 * Wraps an ACTION_SEND intent in a chooser. Its stream is a content URI made by appending the
	 * asset path to the provider authority, so the receiving app reads the asset through that
	 * provider. Returns null when sharing is off or the index has no photo.
	 */
	private Intent createShareIntent(int index) {
		Intent shareIntent = null;
		if (shareEnabled) {
			if (shareEnabled) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				String photoUrl = getPhotoPath(index);
				if (photoUrl != "") {
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.jalviren.glass.prank.provider.FileAssetProvider/" + photoUrl));
				} else {
					shareIntent = null;
				}
			}

			if (shareIntent != null) {
				shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}

		return shareIntent;
	}

	/**
	 * Maps an index to an asset path. Returns an empty string for an index outside the array or a
	 * blank entry, and callers treat that as "no photo".
	 */
	private String getPhotoPath(int index) {
		Resources resources = getResources();
		String[] photos = resources.getStringArray(R.array.Gallery129585_photo_files);
		String photoUrl = "";
		if (index >= 0 && index < photos.length) {
			String filename = photos[index];
			if (!"".equals(filename)) {
				photoUrl = "Gallery129585/gallery_749434_693820_129585/" + filename;
			}
		}

		return photoUrl;
	}

	/**
	 * Has two routes. On Gingerbread or later, or when the chooser is preferred, the photo is
	 * exported, given a media store URI and handed to other apps through an ACTION_ATTACH_DATA
	 * chooser. Otherwise the asset is streamed straight into WallpaperManager.
	 */
	private void setPhotoAsWallpaper(int index) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.isChooserPreferred()) {
				if (wallpaperEnabled) {
					String photoUrl = getPhotoPath(index);
					if (photoUrl != "") {
						Uri uri = exportPhotoUri(index, wallpaperEnabled);
						File imageFile = new File(uri.getPath());
						String path = imageFile.getAbsolutePath();

						Uri contentUri = null;
						// Looks for an existing media store row by absolute path. On a hit, the
						// row id is appended to the external images URI, so id 42 gives that URI
						// with "/42" on the end.
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[]{ path }, null);
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
							contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (imageFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, path);
							contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
							cursor.close();
						}

						if (contentUri != null) {
							Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							wallpaperIntent.setDataAndType(contentUri, "image/*");
							wallpaperIntent.putExtra("mimeType", "image/*");
							// These flags let the chosen app open the content URI.
							wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							wallpaperIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
							wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Analytics.sendEvent("Photo", "Set picture as", photoUrl);
							Analytics.trackEvent("Photo", "Set picture as");

							try {
								startActivity(wallpaperIntent);
							} catch (ActivityNotFoundException ex) {
								// If no activity can handle the chooser, the fallback is used when
								// WallpaperCompat reports one. Otherwise the asset is written
								// directly, as on the older route.
								if (WallpaperCompat.hasFallback()) {
									WallpaperCompat.startFallback(this);
								} else if (wallpaperEnabled) {
									try {
										if (photoUrl != "") {
											try {
												// The flag is raised before the write, so the
												// WALLPAPER_CHANGED broadcast that setStream causes
												// is recognised and shows the success toast.
												wallpaperSetPending = true;
												InputStream inputStream = getResources().getAssets().open(photoUrl);
												WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
												try {
													wallpaperManager.setStream(inputStream);
												} finally {
													inputStream.close();
												}

												Analytics.sendEvent("Photo", "Set as wallpaper", photoUrl);
												Analytics.trackEvent("Photo", "Set as wallpaper");
											} catch (IOException ex2) {
												// Clearing the flag on failure keeps a later,
												// unrelated wallpaper change from showing the
												// success toast.
												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException ignored) {
										// the wallpaper is simply left unchanged
									}
								}
							}
						}
					}
				}
			} else {
				// Older route: no export, media store entry or chooser; the asset stream goes
				// directly to WallpaperManager.
				String photoUrl = getPhotoPath(index);
				if (photoUrl != "") {
					try {
						wallpaperSetPending = true;
						InputStream inputStream = getResources().getAssets().open(photoUrl);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						try {
							wallpaperManager.setStream(inputStream);
						} finally {
							inputStream.close();
						}

						Analytics.sendEvent("Photo", "Set as wallpaper", photoUrl);
						Analytics.trackEvent("Photo", "Set as wallpaper");
					} catch (IOException ex) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Swaps each of the two unpinned detail styles for its pinned counterpart; any other style
	 * passes through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int overridesResId = super.getDetailOverridesResId();
		if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
			overridesResId = R.style.DetailOverrides_PinnedNoImage;
		}

		return overridesResId;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery129585_activity_title);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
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
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return helper.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Runs for every wallpaper change while registered, from onCreate to onDestroy. It acts only
	 * while a direct set is pending, so changes made by other apps stay silent.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery129585_activity_title);

		if (savedInstanceState != null) {
			// This is restored before the adapter is built, so getItem hands new fragments the
			// right initial caption state.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsEnabled;
		}
		imageLoader = ImageLoader.create(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; the two calls must stay matched.
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = findViewById(R.id.pager);

		// A 16dp gap between pages is converted to pixels, e.g. 32 px at density 2.0.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		if (useIntentIndex) {
			int itemIndex = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// The launching intent may name a start page; -1 means none, which leaves the
				// pager on its first page.
				itemIndex = extras.getInt("index_position", -1);
			}

			if (itemIndex != -1) {
				viewPager.setCurrentItem(itemIndex, false);
			}
		}

		AdLoader.loadAds(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			// Share is added in code rather than from the menu resource, always shown as an action
			// with an icon.
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case R.id.share: {
				startActivity(createShareIntent(viewPager.getCurrentItem()));
				break;
			}
			case R.id.captions: {
				// Toggles the state, redraws the current page, then updates every other cached
				// fragment that is still alive without a redraw. Pages not alive pick up
				// captionsVisible later through getItem.
				captionsVisible = !captionsVisible;

				int position = viewPager.getCurrentItem();
				refreshFragment(position, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); ++i) {
					// The weak reference may have been cleared by destroyItem or by garbage
					// collection, so a null fragment is skipped.
					WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentCache.get(i);
					PhotoViewerFragment fragment = (PhotoViewerFragment) (fragmentRef != null ? fragmentRef.get() : null);
					if (i != position) {
						if (fragment != null) {
							fragment.setCaptionsVisible(captionsVisible, false);
						}
					}
				}

				break;
			}
			case R.id.set_as_wallpaper: {
				requestStoragePermission();

				break;
			}
			default: {
				result = super.onOptionsItemSelected(item);

				break;
			}
		}

		return result;
	}

	/**
	 * Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2
	 * is consumed with no action.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		int position = viewPager.getCurrentItem();
		if (position != -1) {
			switch (item.getGroupId()) {
				case 1: { // Set as wallpaper
					if (wallpaperEnabled) {
						requestStoragePermission();
					}

					break;
				}
				case 2: {
					break;
				}
				case 3: { // Share
					if (shareEnabled) {
						Intent shareIntent = createShareIntent(position);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}

					break;
				}
				default: {
					result = super.onContextItemSelected(item);

					break;
				}
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			// The group id, not the item id, is what onContextItemSelected switches on.
			menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled) {
			menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
		}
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
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState != null) {
			// The key "CaptionState" must match the reads in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Repeats the restore done in onCreate, with the same default of true when the key is
		// missing.
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * FragmentStatePagerAdapter destroys off-screen fragments and keeps their saved state.
	 * fragmentCache holds weak references by position, so the activity can reach live fragments
	 * without keeping them in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> fragmentCache;
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);

			fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
		}

		@Override
		public final int getCount() {
			// The count is the length of the photo files array. getItem indexes the titles and
			// captions arrays with the same position, so they must be at least as long.
			return getResources().getStringArray(R.array.Gallery129585_photo_files).length;
		}

		@Override
		public final Fragment getItem(int index) {
			PhotoViewerFragment result = null;

			Resources resources = getResources();
			if (resources != null) {
				String[] photos = resources.getStringArray(R.array.Gallery129585_photo_files);
				String[] titles = resources.getStringArray(R.array.Gallery129585_photo_titles);
				String[] captions = resources.getStringArray(R.array.Gallery129585_photo_captions);
				if (photos != null && titles != null && captions != null) {
					// Each fragment gets the caption state current at creation and the activity's
					// shared image loader.
					result = PhotoViewerFragment.newInstance("Gallery129585/gallery_749434_693820_129585/" + photos[index], titles[index], captions[index], captionsVisible, imageLoader);
				}
			}

			return result;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			// Clears the weak reference so the cache does not return a fragment the adapter has
			// removed; the map entry itself stays.
			WeakReference<Fragment> fragmentRef = fragmentCache.get(position);
			if (fragmentRef != null) {
				fragmentRef.clear();
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// Each call replaces the cached reference for that position with whatever fragment the
			// base adapter returned.
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
				WeakReference<Fragment> fragmentRef = fragmentCache.get(position);
				if (fragmentRef != null) {
					fragmentRef.clear();
				}
				fragmentCache.put(position, new WeakReference<Fragment>(fragment));
			}

			return obj;
		}
	}

	/**
	 * Streams the asset into outFile, creating or truncating it. Errors are logged and rethrown so
	 * exportPhotoUri can delete the partial file. Both streams are closed in the finally block,
	 * input first.
	 */
	private static void copyAsset(AssetFileDescriptor assetFd, File outFile) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(assetFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outFile));
			int read;
			// 8 * 1024 = 8192 bytes per read.
			byte[] buffer = new byte[8 * 1024];
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw(ex);
		} finally {
			try {
				if (in != null) {
					in.close();
				}

				if (out != null) {
					out.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				throw(ex);
			}
		}
	}
}
