/*
 * Stand-in for the phone's gallery: the media store under the authority "media". Robolectric's
 * own media provider does not serve the files URI that the app deletes from, so this one keeps
 * every media row (images, files) in one in-memory SQLite table. A row inserted without _data
 * gets its file under Pictures/, as the real media store gives it.
 */
package com.raldeza.meter.live.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

public class Gallery extends ContentProvider {
	SQLiteDatabase db;

	/** Puts the gallery in place of Robolectric's media provider. */
	public static Gallery plugIn() {
		return Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT)");
		return true;
	}

	// A URI that ends in an id names that row alone: its id becomes the first argument.
	static boolean isRow(Uri uri) {
		return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
	}

	static String selection(Uri uri, String selection) {
		return !isRow(uri) ? selection : selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	static String[] args(Uri uri, String[] args) {
		if (!isRow(uri)) return args;
		String[] all = new String[args == null ? 1 : args.length + 1];
		all[0] = uri.getLastPathSegment();
		if (args != null) System.arraycopy(args, 0, all, 1, args.length);
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query("files", projection, selection(uri, selection), args(uri, args), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!values.containsKey(MediaStore.MediaColumns.DATA))
			values.put(MediaStore.MediaColumns.DATA, "/storage/emulated/0/Pictures/"
					+ values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
		return ContentUris.withAppendedId(uri, db.insert("files", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("files", selection(uri, selection), args(uri, args));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
