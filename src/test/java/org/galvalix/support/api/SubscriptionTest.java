package org.galvalix.support.api;

import static org.galvalix.support.TestHost.daemon;
import static org.galvalix.support.TestHost.resetStatics;
import static org.galvalix.support.TestHost.serverFile;
import static org.galvalix.support.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.galvalix.support.api.impl.daemon.DaemonApiBuilder;
import org.galvalix.support.api.impl.daemon.contracts.ApiContract;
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

    private static final Uri NEWS = Uri.parse("http://api.sun.web/feeds/news.json");

    private final Application mApp = daemon(ApiContract.AUTHORITY);
    private final SubscriptionManager mManager =
            new ApiManager(new DaemonApiBuilder(mApp)).getSubscriptionManager();

    private static class Listener implements SubscriptionDataListener {
        final List<String> data = Collections.synchronizedList(new ArrayList<String>());
        final boolean failing;
        volatile Boolean success;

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
        }
    }

    private Listener fetch(Subscription subscription, boolean failing) throws Exception {
        Listener listener = new Listener(failing);
        assertTrue(mManager.fetchData(subscription, listener));
        waitFor(() -> listener.success != null);
        return listener;
    }

    @Test
    public void subscriptionHandsOverItsSourceOnceUntilTheSourceChanges() throws Exception {
        serverFile("feeds/news.json", "{\"items\":[1,2]}");
        Subscription subscription = mManager.getOrCreateNewSubscription(new SubscriptionRequest(NEWS));
        assertSame(subscription, mManager.getOrCreateNewSubscription(new SubscriptionRequest(NEWS)));
        assertEquals(1, mManager.getAllSubscriptions().size());
        assertEquals(NEWS, mManager.getAllSubscriptions().get(0).getSourceUri());

        Listener first = fetch(subscription, false);
        assertEquals(Arrays.asList("{\"items\":[1,2]}"), first.data);
        assertTrue(first.success);

        Listener second = fetch(subscription, false);
        assertTrue(second.data.isEmpty());
        assertTrue(second.success);
    }

    @Test
    public void fetchFailsForUnknownSubscriptionsAndThrowingListenersAndResetForgetsAll()
            throws Exception {
        assertFalse(mManager.fetchData(new DaemonSubscription(99, NEWS), new Listener(false)));

        serverFile("feeds/news.json", "{}");
        assertFalse(fetch(mManager.getOrCreateNewSubscription(new SubscriptionRequest(NEWS)), true).success);

        mManager.reset();
        assertTrue(mManager.getAllSubscriptions().isEmpty());
    }

    @Test
    public void receiverReportsOnlySubscriptionsWhoseSourceIsInTheUpdateBroadcast() throws Exception {
        resetStatics();
        ApiManager.getInstance(mApp).getSubscriptionManager()
                .getOrCreateNewSubscription(new SubscriptionRequest(NEWS));
        final List<Uri> heard = new ArrayList<Uri>();
        SubscriptionBroadcastReceiver receiver = new SubscriptionBroadcastReceiver() {
            @Override
            public void onUpdateAvailable(SubscriptionManager manager, Subscription subscription) {
                heard.add(subscription.getSourceUri());
            }
        };
        String action = SubscriptionBroadcastReceiver.ACTION_SUBSCRIPTION_UPDATE;
        String key = SubscriptionBroadcastReceiver.KEY_URI_LIST;
        String other = "http://api.sun.web/feeds/other.json";

        receiver.onReceive(mApp, new Intent(action).putExtra(key, new String[] {NEWS.toString(), other}));
        receiver.onReceive(mApp, new Intent("org.example.other").putExtra(key, new String[] {NEWS.toString()}));
        receiver.onReceive(mApp, new Intent(action).putExtra(key, new String[] {other}));
        assertEquals(Arrays.asList(NEWS), heard);
    }
}
