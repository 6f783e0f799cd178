/*
 * Feeds JsonHandler.parse objects whose created, updated and deleted sections name the items table
 * and list its rows by id. The table is then read back through TestHost.rows, which joins columns
 * with "|" and rows with ";".
 */
package org.galvalix.support.utils;

import static org.galvalix.support.TestHost.items;
import static org.galvalix.support.TestHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.galvalix.support.utils.json.JsonHandler;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonHandlerTest {

    @Test
    public void parseCreatesUpdatesAndDeletesRowsOfTheApplicationsTables() throws Exception {
        Uri items = items();
        // The file_id 4102444800000 exceeds the int range, so keeping it intact shows the value is
        // stored as a long.
        assertTrue(JsonHandler.parse(new JSONObject("{\"created\":{\"items\":["
                + "{\"id\":\"a\",\"name\":\"A\"},{\"id\":\"b\",\"name\":\"B\"},{\"id\":\"c\",\"file_id\":3},"
                + "{\"id\":\"d\",\"file_id\":4102444800000}]}}")));

        // An updated row whose id is missing is inserted; a quote in an id stays in the literal.
        assertTrue(JsonHandler.parse(new JSONObject("{\"updated\":{\"items\":["
                + "{\"id\":\"a\",\"name\":\"A2\"},{\"id\":\"it's\",\"name\":\"new\"}]},"
                + "\"deleted\":{\"items\":[{\"id\":\"b\"}]}}")));

        // Row b is deleted and row a updated. The new id "it's" is inserted, and columns never
        // given read back as null.
        assertEquals("a|A2|null;c|null|3;d|null|4102444800000;it's|new|null",
                rows(items, null, "id", "name", "file_id"));
    }
}
