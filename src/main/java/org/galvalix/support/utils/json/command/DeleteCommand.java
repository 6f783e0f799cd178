/*
 * Deletes rows at the Uri matched by the selection getWhereForStringID builds from the row.
 */
package org.galvalix.support.utils.json.command;

import android.content.ContentValues;
import android.net.Uri;

public class DeleteCommand extends Command {

	@Override
	public void execute(ContentValues values, Uri uri) {
		mResolver.delete(uri, getWhereForStringID(values),null);
	}

}
