/*
 * Exposes files bundled in the app's assets through content URIs, taking the URI path without its
 * leading slash as the asset name. The open methods return a descriptor from the AssetManager
 * captured in onCreate, turning open failures into FileNotFoundException; query reports name, size
 * when known and a JPEG type for the same asset.
 */
package com.jalviren.glass.prank;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

	/**
	 * Set in onCreate; every open and query call reads it.
	 */
	private AssetManager assets;

	/**
	 * Formats a string resource with the URI, using the application instance as context.
	 */
	private static String createOpenErrorMessage(Uri uri) {
		Context context = AndromoApplication.getInstance();
		return context.getString(R.string.unable_to_open_file, uri);
	}

	@Override
	public boolean onCreate() {
		assets = getContext().getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode)
			throws FileNotFoundException {
		// A path of "/images/a.jpg" gives the asset name "images/a.jpg".
		String filePath = uri.getPath().substring(1);
		if (filePath == null) {
			throw new FileNotFoundException(createOpenErrorMessage(uri));
		}

		try {
			// Any IOException, such as a missing asset, surfaces as FileNotFoundException.
			return assets.openFd(filePath);
		} catch (IOException e) {
			throw new FileNotFoundException(createOpenErrorMessage(uri));
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
			throws FileNotFoundException {
		// The MIME filter and options are not consulted.
		String filePath = uri.getPath().substring(1);
		if (filePath == null) {
			throw new FileNotFoundException(createOpenErrorMessage(uri));
		}

		try {
			return assets.openFd(filePath);
		} catch (IOException e) {
			throw new FileNotFoundException(createOpenErrorMessage(uri));
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		String filePath = uri.getPath().substring(1);
		// Stays 0 when the asset can't be opened, which drops the size column below.
		long fileSize = 0;

		if (null != filePath) {

			try {
				AssetFileDescriptor fileDescriptor = assets.openFd(filePath);

				if (null != fileDescriptor) {
					fileSize = fileDescriptor.getLength();
					fileDescriptor.close();
				}
			} catch (IOException e) {
				// ok, then do nothing
			}
		}

		// A 2048-byte asset gives four columns: name, 2048, image/jpeg, name; size 0 omits the
		// size column.
		String[] finalProjection = fileSize == 0 ?
				new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA} :
				new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};

		MatrixCursor cursor = new MatrixCursor(finalProjection);

		if (fileSize == 0) {
			// Name and data both use the last path segment, so "/images/a.jpg" shows as "a.jpg".
			cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
		} else {
			cursor.addRow(new Object[]{uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()});
		}

		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Same type for every URI, matching query.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		return 0;
	}
}
