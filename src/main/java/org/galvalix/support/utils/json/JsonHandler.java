/*
 * Applies a JSON sync payload to content-provider tables: the top-level keys "created", "updated"
 * and "deleted" each map table names to arrays of row objects. parse streams the text with a
 * Jackson parser, SyncTables walks one action's tables, JsonToContentValues turns each row into
 * ContentValues, and the matching Command writes it to a Uri built by getUri. An IOException
 * anywhere makes parse return false.
 */
package org.galvalix.support.utils.json;

import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

import org.json.JSONObject;
import org.galvalix.support.utils.database.Contract;
import org.galvalix.support.utils.json.command.Command;
import org.galvalix.support.utils.json.command.DeleteCommand;
import org.galvalix.support.utils.json.command.InsertCommand;
import org.galvalix.support.utils.json.command.UpdateCommand;

public class JsonHandler {
	private static final String TAG = "JsonHandler";

	// Action "created" "updated" "deleted" for each json operation
	private static final String INSERT = "created";
	private static final String UPDATE = "updated";
	private static final String DELETE = "deleted";
	
	// parse content from given JSONObject.
	public static boolean parse(JSONObject json_object) {
		Log.i(TAG, "Json parse start: " + json_object.toString());
		try {
			JsonParser jp = new JsonFactory().createParser(json_object.toString());
			jp.nextToken(); // skip '{'

			// Each pass reads one action key, then hands the parser, positioned on its '{', to
			// SyncTables, which consumes through the matching '}'.
			while (jp.nextToken() != JsonToken.END_OBJECT) { // for each operation
				String operation = jp.getCurrentName();
				jp.nextToken(); // point to '{'
				if (INSERT.equals(operation)) {
					SyncTables(jp, new InsertCommand());
				} else if (UPDATE.equals(operation)) {
					SyncTables(jp, new UpdateCommand());
				} else if (DELETE.equals(operation)) {
					SyncTables(jp, new DeleteCommand());
				}
			}
			jp.close();
		} catch (IOException io_error) {
			Log.e(TAG, "Parsing Json error occurs.");
			return false;
		}
		Log.i(TAG, "Parsing json succeed.");
		return true;
	}
	/**
	 * translate one json object to values.
	 */
	public static void JsonToContentValues(JsonParser jp, ContentValues values) throws IOException { 
		values.clear();
		 // Reads field-value pairs until the row's closing '}'; floats are narrowed to float,
		 // whole numbers kept as long, and null values leave the field out of values.
		 while (jp.nextToken() != JsonToken.END_OBJECT){ 
			 String	field =jp.getText();
			 JsonToken jt=jp.nextToken();
			 if(jt==JsonToken.VALUE_STRING){
				 values.put(field, jp.getText());
			 }
			 else if(jt==JsonToken.VALUE_NUMBER_FLOAT){
				 values.put(field, jp.getFloatValue());
			 }
			 else if(jt==JsonToken.VALUE_NUMBER_INT){
				 values.put(field, jp.getLongValue());
			 }
			 else if(jt==JsonToken.VALUE_NULL){
				 Log.i(TAG,"field: "+field+" value: "+jp.getText());
			 }else{
				Log.e(TAG,"error type" + jt.toString() +jp.getText());
			}
		}
	}
	
	/**
	 * perform Insert, Update and Delete operations.
	 */
	public static void SyncTables(JsonParser jp, Command command) throws IOException {
		// One ContentValues is reused for every row; JsonToContentValues clears it first, so no
		// field carries over from the previous row.
		ContentValues content = new ContentValues();
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			Uri uri = getUri(jp.getText());
			jp.nextToken();
			// Each token here is a row's '{'; for example "files": [{...},{...}] runs the command
			// twice on the same Uri.
			while (jp.nextToken() != JsonToken.END_ARRAY){
				JsonToContentValues(jp, content);
				command.execute(content, uri);
			} 
		}
	}

	/**
	 * get uri from tableName.
	 */
	public static Uri getUri(String text) {		
		return Contract.getAuthorityUri().buildUpon().appendPath(text).build();
	}
}
