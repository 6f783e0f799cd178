/*
 * Runs SubscriptionManager and SubscriptionBroadcastReceiver against DaemonProvider. A source URI
 * keeps one subscription, whose data is handed over once and not again while the source is
 * unchanged. Fetches fail for an unknown subscription, a throwing listener or a source that is not
 * JSON. A change heard while the listener reads repeats neither data nor completion. Another
 * package's row is neither listed nor reused. The receiver reports only subscriptions whose source
 * is in the broadcast's list. fetch is the shared step: it starts a sync and waits for completion
 * and a cleared sync flag.
 */
package org.galvalix.support.api;

import static org.galvalix.support.TestHost.daemon;
import static org.galvalix.support.TestHost.insert;
import static org.galvalix.support.TestHost.resetStatics;
import static org.galvalix.support.TestHost.serverFile;
import static org.galvalix.support.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.galvalix.support.api.impl.daemon.DaemonApiBuilder;
import org.galvalix.support.api.impl.daemon.contracts.ApiContract;
import org.galvalix.support.api.impl.daemon.contracts.SubscriptionContract;
import org.galvalix.support.api.impl.daemon.subscription.DaemonSubscription;
import org.galvalix.support.api.subscription.Subscription;
import org.galvalix.support.api.subscription.SubscriptionBroadcastReceiver;
import org.galvalix.support.api.subscription.SubscriptionDataListener;
import org.galvalix.support.api.subscription.SubscriptionManager;
import org.galvalix.support.api.subscription.SubscriptionRequest;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * These match the server paths feeds/news.json and feeds/bad.json that the tests write.
     */
    private static final Uri NEWS = Uri.parse("http://api.sun.web/feeds/news.json");
    private static final Uri BAD = Uri.parse("http://api.sun.web/feeds/bad.json");

    /**
     * Field order matters: the daemon is registered before the manager below is built.
     */
    private final Application mApp = daemon(ApiContract.AUTHORITY);
    private final SubscriptionManager mManager =
            new ApiManager(new DaemonApiBuilder(mApp)).getSubscriptionManager();

    /**
     * Callbacks come from another thread, hence the synchronized list and volatile flag; failing
     * makes onDataReceived throw so the error path can be exercised.
     */
    private static class Listener implements SubscriptionDataListener {
        final List<String> data = Collections.synchronizedList(new ArrayList<String>());
        final boolean failing;
        volatile Boolean success;
        /**
         * Counts completions so that a repeated onSyncComplete shows up.
         */
        final AtomicInteger completions = new AtomicInteger();

        Listener(boolean failing) {
            this.failing = failing;
        }

        @Override
        public void onDataReceived(Subscription subscription, JSONObject json) throws Exception {
            if (failing) {
                throw new Exception("listener failed");
            }
            data.add(json.toString());
        }

        @Override
        public void onSyncComplete(Subscription subscription, boolean successful) {
            success = successful;
            completions.incrementAndGet();
        }
    }

    private Listener fetch(SubscriptionManager manager, Subscription subscription, boolean failing)
            throws Exception {
        Listener listener = new Listener(failing);
        // fetchData returns true when the sync started; it returns false for a subscription the
        // manager does not know.
        assertTrue(manager.fetchData(subscription, listener));
        // The sync has ended once the listener heard it and the subscription is free again.
        waitFor(() -> listener.success != null && !subscription.isSyncInProgress());
        return listener;
    }

    @Test
    public void subscriptionHandsOverItsSourceOnceUntilTheSourceChanges() throws Exception {
        serverFile("feeds/news.json", "{\"items\":[1,2]}");
        Subscription subscription = mManager.getOrCreateNewSubscription(new SubscriptionRequest(NEWS));
        // A second request for the same URI returns the same object, and only one subscription is
        // listed.
        assertSame(subscription, mManager.getOrCreateNewSubscription(new SubscriptionRequest(NEWS)));
        assertEquals(1, mManager.getAllSubscriptions().size());
        assertEquals(NEWS, mManager.getAllSubscriptions().get(0).getSourceUri());

        Listener first = fetch(mManager, subscription, false);
        assertEquals(Arrays.asList("{\"items\":[1,2]}"), first.data);
        assertTrue(first.success);

        // The source has not changed since the first fetch, so no data comes, yet the sync still
        // counts as successful.
        Listener second = fetch(mManager, subscription, false);
        assertTrue(second.data.isEmpty());
        assertTrue(second.success);
    }

    @Test
    public void fetchFailsForUnknownSubscriptionsAndThrowingListenersAndResetForgetsAll()
            throws Exception {
        // id 99 was never created through this manager.
        assertFalse(mManager.fetchData(new DaemonSubscription(99, NEWS), new Listener(false)));

        serverFile("feeds/news.json", "{}");
        // A listener that throws makes the sync end unsuccessful.
        assertFalse(fetch(mManager,
                mManager.getOrCreateNewSubscription(new SubscriptionRequest(NEWS)), true).success);

        serverFile("feeds/bad.json", "not json");
        // A source that is not valid JSON also ends unsuccessful.
        assertFalse(fetch(mManager,
                mManager.getOrCreateNewSubscription(new SubscriptionRequest(BAD)), false).success);

        // After reset, the manager lists no subscriptions.
        mManager.reset();
        assertTrue(mManager.getAllSubscriptions().isEmpty());
    }

    @Test
    public void changesHeardWhileTheListenerReadsRepeatNeitherTheDataNorTheCompletion()
            throws Exception {
        serverFile("feeds/news.json", "{\"n\":1}");
        Subscription subscription = mManager.getOrCreateNewSubscription(new SubscriptionRequest(NEWS));
        // reading signals that the listener is inside onDataReceived, and release keeps it there
        // while a change notification arrives.
        final CountDownLatch reading = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        Listener listener = new Listener(false) {
            @Override
            public void onDataReceived(Subscription subscription, JSONObject json) throws Exception {
                reading.countDown();
                release.await();
                super.onDataReceived(subscription, json);
            }
        };
        assertTrue(mManager.fetchData(subscription, listener));
        waitFor(() -> reading.getCount() == 0);
        // Notifies a change on the subscription's URI while the first read is still blocked.
        mApp.getContentResolver().notifyChange(
                SubscriptionContract.getInstance().getSubscriptionUri(subscription.getID()), null);
        // Delivers the notification to the content observers on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        release.countDown();
        waitFor(() -> listener.success != null);
        shadowOf(Looper.getMainLooper()).idle();
        // Gives any repeated delivery time to appear before the counts are checked.
        Thread.sleep(300);

        assertEquals(Arrays.asList("{\"n\":1}"), listener.data);
        // Exactly one completion, in spite of the change heard during the read.
        assertEquals(1, listener.completions.get());
        assertTrue(listener.success);
    }

    @Test
    public void anotherPackagesSubscriptionIsNeitherListedNorTaken() throws Exception {
        // A row for another package, written straight into the daemon's table; the manager is
        // built after it, so that row is present when the manager is first asked.
        insert(SubscriptionContract.getInstance().getContentUri(),
                "source_uri", NEWS.toString(), "package_name", "org.other");
        SubscriptionManager manager = new ApiManager(new DaemonApiBuilder(mApp)).getSubscriptionManager();
        assertTrue(manager.getAllSubscriptions().isEmpty());

        serverFile("feeds/news.json", "{}");
        // getOrCreateNewSubscription makes its own subscription for NEWS rather than taking the
        // other package's row, and that one syncs.
        assertTrue(fetch(manager,
                manager.getOrCreateNewSubscription(new SubscriptionRequest(NEWS)), false).success);
    }

    @Test
    public void receiverReportsOnlySubscriptionsWhoseSourceIsInTheUpdateBroadcast() throws Exception {
        // Clears ApiManager's singleton and the receiver's static manager, so that both are built
        // anew in this test; the NEWS subscription is then created through the singleton.
        resetStatics();
        ApiManager.getInstance(mApp).getSubscriptionManager()
                .getOrCreateNewSubscription(new SubscriptionRequest(NEWS));
        final List<Uri> heard = new ArrayList<Uri>();
        // Records the source URI of each subscription reported.
        SubscriptionBroadcastReceiver receiver = new SubscriptionBroadcastReceiver() {
            @Override
            public void onUpdateAvailable(SubscriptionManager manager, Subscription subscription) {
                heard.add(subscription.getSourceUri());
            }
        };
        String action = SubscriptionBroadcastReceiver.ACTION_SUBSCRIPTION_UPDATE;
        String key = SubscriptionBroadcastReceiver.KEY_URI_LIST;
        String other = "http://api.sun.web/feeds/other.json";

        // Both URIs are listed, but only NEWS has a subscription.
        receiver.onReceive(mApp, new Intent(action).putExtra(key, new String[] {NEWS.toString(), other}));
        // A broadcast with another action is not reported.
        receiver.onReceive(mApp, new Intent("org.example.other").putExtra(key, new String[] {NEWS.toString()}));
        // A list without NEWS reports nothing.
        receiver.onReceive(mApp, new Intent(action).putExtra(key, new String[] {other}));
        // NEWS was heard exactly once, from the first broadcast.
        assertEquals(Arrays.asList(NEWS), heard);
    }
}
