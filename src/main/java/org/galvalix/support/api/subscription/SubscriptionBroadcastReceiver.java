/*
 * Turns an update broadcast that carries an array of source URI strings into per-subscription
 * callbacks. onReceive parses the strings into a Uri set and fetches all subscriptions from a
 * lazily obtained SubscriptionManager. It then calls onUpdateAvailable once for each subscription
 * whose source URI is in the set and that is not currently syncing. The manager is kept in a
 * static field, so all receiver instances in the process share the first one obtained.
 */
package org.galvalix.support.api.subscription;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.galvalix.support.api.ApiManager;
import org.galvalix.support.utils.Guard;

/**
 * 当订阅源有更新时，进行广播的Receiver。
 *
 * 继承此Receiver，并实现onUpdateAvailable回调，当有订阅更新时，将会收到回调消息。
 *
 */
public abstract class SubscriptionBroadcastReceiver extends BroadcastReceiver {

    //带有更新 URI List 的广播消息ACTION。拥有此ACTION的消息会触发检查订阅更新操作。
    public static final String ACTION_SUBSCRIPTION_UPDATE = "org.galvalix.support.api.subscriptionUpdate";

    //存放在 ACTION_SUBSCRIPTION_UPDATE Intent 中更新 URI List 的Key。
    public static final String KEY_URI_LIST = "uriList";

    /**
     * 唯一的回调函数。
     *
     * 当订阅内容有更新时，将会回调该函数。上层可以通过Subscription ID来访问对应的数据。
     *
     * @param manager 订阅管理器。
     * @param subscription 有内容更新的订阅。
     */
    public abstract void onUpdateAvailable(SubscriptionManager manager, Subscription subscription);

    /**
     * 此函数具体实现一个回调操作。
     *
     * 该函数解读了整套订阅更新回调逻辑，实际上，直接继承回调函数已经可以实现你所期望的功能。
     * 特殊情况下，你可以尝试重写此函数。
     *
     * @param context 当前Context，用于获取订阅管理器。
     * @param intent 消息Intent，包含订阅更新的信息。
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action, or with no URI list extra, are ignored with no
        // callback at all.
        if (intent.getAction().equals(ACTION_SUBSCRIPTION_UPDATE) && intent.hasExtra(KEY_URI_LIST)) {
            // 1. 获取对应的 URI 列表
            Set<Uri> updatedUris = getUriSet(intent.getStringArrayExtra(KEY_URI_LIST));

            // 2. 获取所有订阅关系
            SubscriptionManager manager = getSubscriptionManager(context);
            List<Subscription> subscriptions = manager.getAllSubscriptions();

            // 3. 判断每一个订阅项目
            for (Subscription subscription : subscriptions) {
                // Matching uses Uri equality on the parsed strings, so a subscription matches only
                // if its exact source URI was listed. Subscriptions already syncing are skipped
                // for this broadcast.
                if (updatedUris.contains(subscription.getSourceUri())
                        && !subscription.isSyncInProgress()) {
                    onUpdateAvailable(manager, subscription);
                }
            }
        }
    }

    /**
     * 内部使用，从一个全部的String数组中获取Uri列表的封装。
     * @param uriList String数组，其中包含多个可以被解析的URI。
     * @return 封装的 URI 集合。
     */
    private Set<Uri> getUriSet(String[] uriList) {
        // A HashSet drops duplicate URIs, so a URI listed twice still triggers at most one
        // callback per subscription.
        HashSet<Uri> uriSet = new HashSet<Uri>();
        for (String uriString : uriList) {
            uriSet.add(Uri.parse(uriString));
        }
        return uriSet;
    }

    private static SubscriptionManager mSubscriptionManager;
    /**
     * 内部使用，获取 SubscriptionManager 的通用接口。
     * @param context Context。
     * @return SubscriptionManager 对象。
     */
    private SubscriptionManager getSubscriptionManager(Context context) {
        // The manager is fetched only once. If ApiManager returns null, Guard throws and the field
        // stays null, so the next broadcast tries again.
        if (mSubscriptionManager == null) {
            mSubscriptionManager = ApiManager.getInstance(context).getSubscriptionManager();
            Guard.assertNotNull(mSubscriptionManager);
        }
        return mSubscriptionManager;
    }
}
