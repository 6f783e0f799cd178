package org.galvalix.support.api.subscription;

import android.net.Uri;

/**
 * 订阅需要的参数的封装。
 *
 * 目前的参数就是简单的sourceUri。
 * 请在应用工作流程中填充好 Source Uri 这一重要的参数。
 *
 */
public class SubscriptionRequest {

    /**
     * Stored exactly as given; no null or format check is made here.
     */
    public final Uri sourceUri;

    /**
     * 构造函数。
     *
     * @param sourceUri 订阅需要的Uri。
     */
    public SubscriptionRequest(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }
}
