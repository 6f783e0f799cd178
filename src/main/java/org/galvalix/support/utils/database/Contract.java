package org.galvalix.support.utils.database;

import android.net.Uri;

import org.galvalix.support.utils.ApplicationInterface;

/**
 * The application's own content provider, into whose tables JsonHandler writes. Its authority is
 * the application's package name.
 */
public class Contract {

	public static Uri getAuthorityUri() {
		return new Uri.Builder()
				.scheme("content")
				.authority(ApplicationInterface.getInstance().getPackageName()).build();
	}
}
