/*
 * Checks the JSON text that JSONStringBuilder writes from in-memory MatrixCursors. Every column
 * value comes out as a JSON string, numbers included, and a null column becomes an empty string.
 * Child rows nest under their father by a join column, and a table field can be filtered by a
 * Selection. The last test covers JSONUtils, whose parse gives null and parseArray an empty array
 * for null or malformed text.
 */
package org.galvalix.support.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONStringBuilderTest {

    /**
     * Adds the rows in the order given; each row needs one value per column.
     */
    private static MatrixCursor cursor(String[] columns, Object[]... rows) {
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * User 2 has a null name, so the expected output can show it as "".
     */
    private final MatrixCursor mUsers = cursor(new String[] {"_id", "name"},
            new Object[] {1, "ann"}, new Object[] {2, null});
    /**
     * Tasks 7 and 9 belong to user 1 and task 8 to user 2, so grouping must gather rows that are
     * not adjacent.
     */
    private final MatrixCursor mTasks = cursor(new String[] {"_id", "user_id"},
            new Object[] {7, 1}, new Object[] {8, 2}, new Object[] {9, 1});

    @Test
    public void tableIsWrittenAsAnArrayOfStringValuedRowsAndKeepsThePosition() {
        // Leaves the cursor at row 1 before writing. Output still starts at row 0, and the last
        // assertion checks the position is back at 1 afterwards.
        mUsers.moveToPosition(1);
        assertEquals("[{\"_id\":\"1\",\"name\":\"ann\"},{\"_id\":\"2\",\"name\":\"\"}]",
                new JSONStringBuilder().appendJSONArrayByTable(mUsers).toString());
        assertEquals(1, mUsers.getPosition());
    }

    @Test
    public void fathersCarryTheirChildrenAndATableFieldKeepsOnlyFilteredRows() {
        // Matches father _id against child user_id: user 1 collects tasks 7 and 9 under "tasks",
        // and user 2 collects task 8.
        JSONStringBuilder builder = new JSONStringBuilder().startObject()
                .appendJSONArrayByMultipleFathersAndTheirChildren(mUsers, mTasks, "users", "tasks",
                        "_id", "user_id");
        // Selection is an inner class of the builder, hence builder.new. Only row 8 has user_id
        // "2", so "mine" holds that single row.
        builder.appendTableField(mTasks, builder.new Selection("user_id", "2"), "mine").endObject();
        assertEquals("{\"users\":["
                + "{\"_id\":\"1\",\"name\":\"ann\",\"tasks\":["
                + "{\"_id\":\"7\",\"user_id\":\"1\"},{\"_id\":\"9\",\"user_id\":\"1\"}]},"
                + "{\"_id\":\"2\",\"name\":\"\",\"tasks\":[{\"_id\":\"8\",\"user_id\":\"2\"}]}],"
                + "\"mine\":[{\"_id\":\"8\",\"user_id\":\"2\"}]}", builder.toString());
    }

    @Test
    public void jsonUtilsGiveNullOrAnEmptyArrayForMissingOrInvalidText() throws Exception {
        assertNull(JSONUtils.parse(null));
        assertNull(JSONUtils.parse("{oops"));
        assertEquals(2, JSONUtils.parse("{\"a\":1,\"b\":[]}").length());
        // Round trip: text built by JSONStringBuffer.appendNameAndValue parses back to the same
        // value.
        assertEquals("b", JSONUtils.parse(new JSONStringBuffer().append("{")
                .appendNameAndValue("a", "b").append("}").toString()).getString("a"));
        assertEquals(0, JSONUtils.parseArray(null).length());
        assertEquals(0, JSONUtils.parseArray("[oops").length());
        assertEquals(2, JSONUtils.parseArray("[1,2]").length());
    }
}
