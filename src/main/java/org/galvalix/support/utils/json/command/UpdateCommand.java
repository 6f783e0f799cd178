/*
 * Writes a row as an upsert: if getWhereForStringID's selection matches an existing row, it is
 * updated without its "id" value; otherwise the whole record is inserted.
 */
package org.galvalix.support.utils.json.command;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class UpdateCommand extends Command {

	@Override
	public void execute(ContentValues values, Uri uri) {
		String selection = getWhereForStringID(values);
		Cursor temp_cursor = mResolver.query(uri, null, selection, null, null);
		if(temp_cursor.moveToFirst()){
			values.remove("id");
			mResolver.update(uri, values, selection, null);
		}else{
			mResolver.insert(uri, values);
		}
		temp_cursor.close();
	}

}
