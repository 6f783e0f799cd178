/*
 * Checks the order and arguments of the schema callbacks a DBHandler makes. Each call of open
 * builds a handler over the same "schema.db" file with one recording view and two recording
 * tables, opens the database and closes it. Every callback lands in the shared mCalls list.
 * Opening at version 1 and then at version 3 therefore covers both a fresh create and an upgrade.
 */
package org.galvalix.support.utils;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.galvalix.support.TestHost;
import org.galvalix.support.utils.database.DBHandler;
import org.galvalix.support.utils.database.Table;
import org.galvalix.support.utils.database.TableView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

    /**
     * Holds calls in the order they were made. It is shared by every recorder and both opens, so
     * the test clears it between them.
     */
    private final List<String> mCalls = new ArrayList<String>();

    /** A table or view that records the schema calls it gets, with their int arguments. */
    private <T> T recorder(Class<T> type, final String name) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    String call = name + "." + method.getName();
                    // Starts at 1, so the first argument is left out and only the later ones are
                    // appended: upgradeTable(db, 1, 3) on t1 becomes "t1.upgradeTable 1 3".
                    for (int i = 1; i < args.length; i++) {
                        call += " " + args[i];
                    }
                    mCalls.add(call);
                    return null;
                }));
    }

    private DBHandler open(int version) {
        DBHandler handler = new DBHandler(TestHost.app(), "schema.db", version);
        handler.addTableView("v", recorder(TableView.class, "v"));
        handler.addTable("t1", recorder(Table.class, "t1"));
        handler.addTable("t2", recorder(Table.class, "t2"));
        // The test relies on this call to run the create or upgrade callbacks. Closing right after
        // lets the next open meet the file at its stored version.
        handler.getWritableDatabase();
        handler.close();
        return handler;
    }

    @Test
    public void tablesAreCreatedBeforeViewsAndEachTableIsUpgradedWithBothVersions() {
        open(1);
        // The view must come third, after both tables. The tables' own order is left free by
        // sorting the first two entries.
        assertEquals("v.createView", mCalls.get(2));
        assertEquals(Arrays.asList("t1.createTable", "t2.createTable"), mCalls.subList(0, 2).stream().sorted().toList());

        mCalls.clear();
        open(3);
        mCalls.sort(null);
        // Only the tables are upgraded, each from 1 to 3; the view gets no call on upgrade.
        assertEquals(Arrays.asList("t1.upgradeTable 1 3", "t2.upgradeTable 1 3"), mCalls);
    }
}
