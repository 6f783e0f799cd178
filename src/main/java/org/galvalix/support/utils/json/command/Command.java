package org.galvalix.support.utils.json.command;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;

import org.galvalix.support.utils.ApplicationInterface;
import org.galvalix.support.utils.CursorUtils;

/**
 * One write of a JSON row into a table of the application's own content provider.
 */
public abstract class Command {

	protected ContentResolver mResolver = ApplicationInterface.getInstance().getContentResolver();

	public abstract void execute(ContentValues values, Uri uri);

	/**
	 * Selects the row whose id column equals the id of the values.
	 */
	protected String getWhereForStringID(ContentValues values) {
		return CursorUtils.generateSelectionStringForStringID("id",
				new ArrayList<String>(Collections.singletonList(values.getAsString("id"))));
	}
}
