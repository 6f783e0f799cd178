/*
 * Builds a DBHandler for the database named by DB_NAME at version DB_VERSION, using the given
 * Context.
 */
package org.galvalix.support.api.impl.daemon.database;

import android.content.Context;

import org.galvalix.support.utils.database.DBHandler;

public class DaemonApiDBHandlerFactory {
	
	private static final String DB_NAME = "_api";
	
	private static final int DB_VERSION = 1000;
	
	public static DBHandler newDaemonApiDBHandler(Context context) {
		return new DBHandler(context, DB_NAME, DB_VERSION);
	}
	
}
