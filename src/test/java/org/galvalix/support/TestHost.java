/*
 * Shared setup for the Robolectric tests: registering providers, resetting process-wide statics,
 * writing server files, inserting and reading provider rows, and waiting on the main looper. Every
 * helper goes through app(), so each one also leaves ApplicationInterface pointing at the current
 * test's application. items() and daemon() register providers at an authority. serverFile writes
 * under the directory DaemonProvider serves from, and insert and rows work on any provider URI.
 * resetStatics clears singletons so that one test's ApiManager or authority does not carry into
 * the next.
 */
package org.galvalix.support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.galvalix.support.api.ApiManager;
import org.galvalix.support.api.impl.daemon.contracts.ApiContract;
import org.galvalix.support.api.subscription.SubscriptionBroadcastReceiver;
import org.galvalix.support.daemon.DaemonProvider;
import org.galvalix.support.daemon.SimpleTable;
import org.galvalix.support.daemon.TableProvider;
import org.galvalix.support.utils.ApplicationInterface;
import org.galvalix.support.utils.database.Contract;
import org.galvalix.support.utils.database.DBHandler;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part in the tests: the application's own provider (one table, "items"), the
 * stand-in daemon at its authority, and the statics that the library keeps for the process.
 */
public class TestHost {

    /**
     * Its DBHandler has the single table "items", whose columns include the id, file_id and path
     * that FileTest reads back after a FileRequest.
     */
    public static class AppProvider extends TableProvider {
        @Override
        protected DBHandler createDBHandler() {
            DBHandler handler = new DBHandler(getContext(), null, 1);
            handler.addTable("items", new SimpleTable(handler, "items", "id TEXT", "name TEXT",
                    "parent TEXT", "download_finish TEXT", "file_id INTEGER", "path TEXT"));
            return handler;
        }
    }

    /**
     * Robolectric gives each test a new application, so the static is set again on every call
     * rather than once.
     */
    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInterface.setApplication(app);
        return app;
    }

    /** Registers the application's provider; returns its table "items". */
    public static Uri items() {
        Robolectric.setupContentProvider(AppProvider.class, app().getPackageName());
        return Contract.getAuthorityUri().buildUpon().appendPath("items").build();
    }

    /**
     * Returns the application so that callers can build an ApiManager or DaemonApiBuilder on it
     * straight away.
     */
    public static Application daemon(String authority) {
        Robolectric.setupContentProvider(DaemonProvider.class, authority);
        return app();
    }

    /** Starts ApiManager.getInstance and the receiver's manager afresh, on the daemon's authority. */
    public static void resetStatics() throws Exception {
        // Both fields are private statics; nulling them through reflection makes the next
        // ApiManager.getInstance and the receiver build new managers.
        for (Field field : new Field[] {ApiManager.class.getDeclaredField("sManager"),
                SubscriptionBroadcastReceiver.class.getDeclaredField("mSubscriptionManager")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        // Puts back the default authority, which a mock-package test may have switched to
        // MOCK_AUTHORITY.
        ApiContract.setAuthority(ApiContract.AUTHORITY);
    }

    public static File serverFile(String path, String text) throws Exception {
        // The path is relative to the daemon's server directory; parent directories such as
        // download/media are created first.
        File file = new File(DaemonProvider.getServerDir(app()), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    public static void insert(Uri uri, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments alternate column and value, so an odd count throws on the last index; every
        // value is stored as a string.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        app().getContentResolver().insert(uri, values);
    }

    /** The rows as "a|b;a|b" in the order of the first column. */
    public static String rows(Uri uri, String selection, String... columns) {
        // The first column is also the sort order, so at least one column must be given.
        Cursor cursor = app().getContentResolver().query(uri, columns, selection, null, columns[0]);
        StringBuilder text = new StringBuilder();
        while (cursor.moveToNext()) {
            for (int i = 0; i < columns.length; i++) {
                // With columns id and path and two rows, the result is "a|p1;b|p2": ";" goes
                // before every row but the first, and "|" before every column after the first.
                text.append(i == 0 ? (text.length() == 0 ? "" : ";") : "|").append(cursor.getString(i));
            }
        }
        cursor.close();
        return text.toString();
    }

    /** Runs the main looper, where content observers hear changes, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The same bound as the example's loop: 500 looper passes with 10 ms sleeps.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the condition still does not hold once the time has run out.
        assertTrue(condition.getAsBoolean());
    }
}
