/*
 * Parses JSON text with org.json and logs any parse error. parse returns null for null or
 * malformed input. parseArray returns an empty JSONArray in both cases, so callers can iterate
 * over its result without a null check.
 */
package org.galvalix.support.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    private static final String TAG = "JSONUtils";

    public static JSONObject parse(String str) {
        try {
            return str == null ? null : new JSONObject(str);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON String: " + str, e);
            return null;
        }
    }
    public static JSONArray parseArray(String str) {
        try {
            return str == null ? new JSONArray() : new JSONArray(str);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON String: " + str, e);
            return new JSONArray();
        }
    }
}
