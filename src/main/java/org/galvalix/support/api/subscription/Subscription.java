package org.galvalix.support.api.subscription;

import android.net.Uri;

/**
 * 一个订阅关系，负责潜在内容的下载和读取操作。
 *
 */
public interface Subscription {
    /**
     * 获取唯一的订阅ID。
     * @return 订阅ID
     */
    public int getID();

    /**
     * 获取订阅的内容源。
     * @return 内容源的URI
     */
    public Uri getSourceUri();

    /**
     * 返回该订阅中存储的内容最近更新的时间。
     *
     * @return 最近更新的时间戳。
     */
    public long getCurrentTimestamp();

    /**
     * 查看目前此订阅是否正在同步远程交换数据。
     * @return 同步进行标志
     */
    public boolean isSyncInProgress();
}
