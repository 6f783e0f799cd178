/*
 * Exercises helper queries of an Operation against the items table of the test app. They collect
 * distinct column values, either filtered by a Condition or limited to the children of given
 * parents, merge lists, and read and rewrite the download_finish status. The anonymous Operation
 * has an empty execute, since only the helpers are under test.
 */
package org.galvalix.support.utils;

import static org.galvalix.support.TestHost.insert;
import static org.galvalix.support.TestHost.items;
import static org.galvalix.support.TestHost.rows;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

import org.galvalix.support.utils.operation.Operation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperationTest {

    private static ArrayList<String> list(String... values) {
        return new ArrayList<String>(Arrays.asList(values));
    }

    private final Uri mItems = items();

    private final Operation mOperation = new Operation() {
        @Override
        public void execute() {
        }
    };

    @Test
    public void collectionsKeepSelectedDistinctNonEmptyValuesOfTheParentsChildren() {
        insert(mItems, "id", "p1", "name", "keep");
        // The quote in "p'2" checks that such ids still match. The empty id and the repeated c1
        // row check that blanks are dropped and duplicates collapse.
        insert(mItems, "id", "p'2");
        insert(mItems, "id", "p3", "name", "drop");
        insert(mItems, "id", "");
        insert(mItems, "id", "c1", "parent", "p1");
        insert(mItems, "id", "c1", "parent", "p1");
        insert(mItems, "id", "c2", "parent", "p'2");
        insert(mItems, "id", "c3", "parent", "p3");
        // extraColumn names the column that selected reads. Here it drops p3, whose name is
        // "drop"; rows without a name, such as c1, stay.
        Operation.Condition notDropped = new Operation.Condition() {
            @Override
            public String extraColumn() {
                return "name";
            }

            @Override
            public boolean selected(Cursor cursor) {
                return !CursorUtils.getString(cursor, "name").equals("drop");
            }
        };

        ArrayList<String> parents = mOperation.getCollection(mItems, "id", "id", notDropped);
        // The values come out sorted and distinct. Since ' sorts before 1, "p'2" precedes "p1".
        assertEquals(list("c1", "c2", "c3", "p'2", "p1"), parents);
        // c3 is left out because its parent p3 was not asked for; c1 appears once despite its two
        // rows.
        assertEquals(list("c1", "c2"),
                mOperation.getChildCollection(list("p1", "p'2"), mItems, "id", "parent", "id", null));
        // An empty parent list gives an empty result.
        assertEquals(list(), mOperation.getChildCollection(list(), mItems, "id", "parent", "id", null));
        // Keeps the first list's order and adds only the new values of the second.
        assertEquals(list("a", "b", "c"), mOperation.combine(list("a", "b"), list("b", "c")));
    }

    @Test
    public void downloadStatusHelpersMoveAndFindRowsByStatus() {
        String[] statuses = {"none", "1", "waiting", "downloading", "half"};
        for (int i = 0; i < statuses.length; i++) {
            insert(mItems, "id", "r" + i, "download_finish", statuses[i]);
        }
        // Both "downloading" and "half" count as downloading; "none", "1" and "waiting" do not.
        assertEquals(list("r3", "r4"), mOperation.getDownloadingIDs(mItems));
        assertEquals(list("r2"), mOperation.getIDsByDownloadStatus(mItems, "waiting"));

        mOperation.updateDownloadStatusById(mItems, "r0", "downloading");
        // Rewrites every row whose status is "1", which here is only r1.
        mOperation.updateDownloadStatusByStatus(mItems, "1", "waiting");
        assertEquals("r0|downloading;r1|waiting;r2|waiting;r3|downloading;r4|half",
                rows(mItems, null, "id", "download_finish"));

        mOperation.updateDownloadStatusById(mItems, "r1", "1");
        mOperation.clearDownloadingStatus(mItems);
        // Clearing sets every status to "none" except "1", so r1 keeps its value while r2's
        // "waiting" and r4's "half" are reset.
        assertEquals("r0|none;r1|1;r2|none;r3|none;r4|none", rows(mItems, null, "id", "download_finish"));
    }
}
