/* Stand-in of the device's media provider, not part of the app: the host (Robolectric) has none. */
package com.telnonix.stub.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Stand-in of the device's media provider ("media"), not part of the app: starting the camera Intent
 * with a file as its output asks it to scan that file; it answers with the file's Uri. AppHost
 * registers it.
 */
public class MediaProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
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

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// The method name and extras are ignored: any call gets back a file Uri built from arg,
		// whereas the device's provider acts on the method named.
		Bundle result = new Bundle();
		result.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return result;
	}
}
