/*
 * Inserts each row's values unchanged at the table Uri.
 */
package org.galvalix.support.utils.json.command;

import android.content.ContentValues;
import android.net.Uri;

public class InsertCommand extends Command {

	@Override
	public void execute(ContentValues values, Uri uri) {
		mResolver.insert(uri, values);
	}

}
